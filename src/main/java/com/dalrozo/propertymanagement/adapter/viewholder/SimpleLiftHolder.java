package com.dalrozo.propertymanagement.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;

/**
 * Keeps the child views of one row, found once per inflated row, so that the binding adapter can
 * set the image, texts and labels directly.
 */
public class SimpleLiftHolder extends RecyclerView.ViewHolder {

    public RelativeLayout rlContainer;
    public ImageView liftImg;
    public TextView tvTips;
    public TextView tvOverMark;
    public TextView tvLiftAddress;
    public TextView tvTime;
    /**
     * Typed as plain View, so this id may be any view type in the layout.
     */
    public View tvHold;

    /**
     * Each cast assumes the id exists with that type; a missing id leaves its field null.
     */
    public SimpleLiftHolder(View itemView) {
        super(itemView);
        rlContainer = (RelativeLayout) itemView.findViewById(R.id.rl_container);
        liftImg = (ImageView) itemView.findViewById(R.id.lift_img);
        tvTips = (TextView) itemView.findViewById(R.id.tv_tips);
        tvOverMark = (TextView) itemView.findViewById(R.id.tv_over_mark);
        tvLiftAddress = (TextView) itemView.findViewById(R.id.tv_lift_address);
        tvTime = (TextView) itemView.findViewById(R.id.tv_time);
        tvHold = itemView.findViewById(R.id.tv_hold);
    }
}
