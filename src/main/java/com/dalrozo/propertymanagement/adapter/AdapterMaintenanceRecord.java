/*
 * Lists past maintenance records. Each row shows the record's remark as a tip, colored by whether
 * it contains the character 已, and a two-line text with the address, internal number and time
 * used. Tapping a row opens MaintenanceDetailFragment for the record's WbGuid in a new activity
 * through FragmentHolderActivity.
 */
package com.dalrozo.propertymanagement.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.core.MyItemClickListener;
import com.dalrozo.propertymanagement.fragment.maintencance.MaintenanceDetailFragment;
import com.dalrozo.propertymanagement.network.result.maintenance.GetHistoryWbRecordResult;

import java.util.List;

public class AdapterMaintenanceRecord extends RecyclerView.Adapter<AdapterMaintenanceRecord.ViewHolerMaintenanceRecord> {

    /**
     * Held as given, so the caller's later changes show after a notify call.
     */
    private List<GetHistoryWbRecordResult.WbRecordItem> recordItemList;
    private MyItemClickListener itemClickListener;
    /**
     * Used to inflate rows, to read the tip colors and to start the detail screen.
     */
    private Activity context;

    public AdapterMaintenanceRecord(Activity context, List<GetHistoryWbRecordResult.WbRecordItem> recordItemList) {
        this.recordItemList = recordItemList;
        this.context = context;
    }

    @Override
    public ViewHolerMaintenanceRecord onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with the parent for its layout params but not attached, since
        // RecyclerView attaches rows itself.
        return new ViewHolerMaintenanceRecord(LayoutInflater.from(context).inflate(R.layout.adapter_day_over, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolerMaintenanceRecord holder, int position) {
        final GetHistoryWbRecordResult.WbRecordItem item = recordItemList.get(position);
        holder.tvTips.setText(item.PjRemark);
        // Any remark containing 已 gets the light gray color; every other remark gets the waiting
        // color.
        if (item.PjRemark.contains("已")) {
            holder.tvTips.setTextColor(context.getResources().getColor(R.color.commonTextGrayLight));
        } else {
            holder.tvTips.setTextColor(context.getResources().getColor(R.color.text_wait));
        }
        // Example: address X, internal number 2 and time used 45 give X2 followed by the lift
        // suffix, then a new line with the time label and 45.
        holder.tvLiftAddress.setText(item.Address + item.InternalNum + "号梯" + "\n用时:" + item.WbUsingTime);
        // The listener is replaced on each bind, so a recycled row opens the record it currently
        // shows. The final item is captured for use in the click.
        holder.rlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentHolderActivity.startFragmentInNewActivity(context, MaintenanceDetailFragment.newInstance(item.WbGuid));
            }
        });
    }

    @Override
    public int getItemCount() {
        return recordItemList.size();
    }

    public MyItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(MyItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    class ViewHolerMaintenanceRecord extends RecyclerView.ViewHolder {
        private RelativeLayout rlContainer;
        private ImageView liftImg;
        private TextView tvTips;
        private LinearLayout llUsetime;
        private TextView tvUsetime;
        private TextView tvOverMark;
        private TextView tvLiftAddress;
        private TextView tvTime;
        private View tvHold;

        /**
         * Looks up the row views once. The lift image is the same for every row, so it is set here
         * rather than on each bind.
         */
        public ViewHolerMaintenanceRecord(View view) {
            super(view);
            rlContainer = (RelativeLayout) itemView.findViewById(R.id.rl_container);
            liftImg = (ImageView) itemView.findViewById(R.id.lift_img);
            tvTips = (TextView) itemView.findViewById(R.id.tv_tips);
            llUsetime = (LinearLayout) itemView.findViewById(R.id.ll_usetime);
            tvUsetime = (TextView) itemView.findViewById(R.id.tv_usetime);
            tvOverMark = (TextView) itemView.findViewById(R.id.tv_over_mark);
            tvLiftAddress = (TextView) itemView.findViewById(R.id.tv_lift_address);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvHold = itemView.findViewById(R.id.tv_hold);
            liftImg.setImageResource(R.drawable.lift_blue);
        }
    }
}
