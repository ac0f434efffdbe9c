/*
 * Holds the child views of one row that reports an error or a warning. It finds them once per
 * inflated row so that an adapter can fill in text and toggle the three RelativeLayout sections
 * without looking them up again. Every field is public because binding happens in the adapter, not
 * here.
 */
package com.dalrozo.propertymanagement.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;

public class HolderErrorAndWarn extends RecyclerView.ViewHolder {
    public TextView tvAddress;
    public TextView tvSource;
    public TextView tvType;
    public LinearLayout llCode;
    public TextView tvCode;
    public TextView tvTime;
    public TextView tvRecentErrorTime;
    public TextView tvDes;
    public RelativeLayout rlReward;
    public RelativeLayout rlNoAct;
    public RelativeLayout rlToRepair;

    /**
     * The layout must contain every one of these ids with a matching view type. A wrong type
     * throws ClassCastException on the cast, and a missing id leaves that field null.
     */
    public HolderErrorAndWarn(View itemView) {
        super(itemView);
        tvAddress = (TextView) itemView.findViewById(R.id.tv_address);
        tvSource = (TextView) itemView.findViewById(R.id.tv_source);
        tvType = (TextView) itemView.findViewById(R.id.tv_type);
        llCode = (LinearLayout) itemView.findViewById(R.id.ll_code);
        tvCode = (TextView) itemView.findViewById(R.id.tv_code);
        tvTime = (TextView) itemView.findViewById(R.id.tv_time);
        tvRecentErrorTime = (TextView) itemView.findViewById(R.id.tv_recent_error_time);
        tvDes = (TextView) itemView.findViewById(R.id.tv_des);
        rlReward = (RelativeLayout) itemView.findViewById(R.id.rl_reward);
        rlNoAct = (RelativeLayout) itemView.findViewById(R.id.rl_no_act);
        rlToRepair = (RelativeLayout) itemView.findViewById(R.id.rl_to_repair);
    }
}
