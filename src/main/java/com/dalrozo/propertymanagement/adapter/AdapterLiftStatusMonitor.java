/*
 * Binds lift summaries to list rows. Each row has a status strip with red or green dots for the
 * black box and the alarm device, and the address with the lift's internal number. Black-box
 * details (S or E rank warning, travel direction, door state and floor) appear only when the black
 * box has a MAC and reports the normal text. A row also shows an icon for the maintenance and
 * repair flags and an inspection badge. Because rows are recycled, each branch sets visibility and
 * content explicitly. A row click passes the row view to the listener, and the bound item is kept
 * on that view as its tag.
 */
package com.dalrozo.propertymanagement.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.AdapterItemClickListener;
import com.dalrozo.propertymanagement.network.result.liftstatus.GetLiftListResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 电梯列表
 */
public class AdapterLiftStatusMonitor extends RecyclerView.Adapter<AdapterLiftStatusMonitor.LiftMonitorVH> {

    /**
     * Used to inflate rows and, from inside the holder, to load the red and green dot drawables.
     */
    private Context context;
    //是否显示状态栏
    private boolean hasStatus = true;
    /**
     * A null list becomes an empty list, so getItemCount returns 0. A non-null list is held as
     * given, so the caller's later changes show after a notify call.
     */
    private List<GetLiftListResult.LiftListItem> liftList;
    /**
     * May stay null, in which case row clicks are ignored.
     */
    private AdapterItemClickListener itemClickListener = null;

    public AdapterLiftStatusMonitor(Context context, List<GetLiftListResult.LiftListItem> dataList) {
        this.context = context;
        if (dataList == null) {
            liftList = new ArrayList<>();
        } else {
            liftList = dataList;
        }
    }

    @Override
    public LiftMonitorVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.adapter_lift_list_item, parent, false);
        // Set once per created view rather than on each bind. The listener gets the row view and
        // reads the current item from its tag, which onBindViewHolder refreshes on every bind.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v);
                }
            }
        });
        return new LiftMonitorVH(rootView);
    }

    @Override
    public void onBindViewHolder(LiftMonitorVH holder, int position) {
        GetLiftListResult.LiftListItem item = liftList.get(position);
        if (hasStatus) {
            holder.llLiftItemStatus.setVisibility(View.VISIBLE);
            // No black-box MAC means no black-box indicator.
            if (TextUtils.isEmpty(item.getBaMac())) {
                holder.rlBlackBox.setVisibility(View.GONE);
            } else {
                holder.rlBlackBox.setVisibility(View.VISIBLE);
                // Only the exact text 正常 gives the green dot; null or any other text gives red.
                if (item.getBaOK() != null && "正常".equals(item.getBaOK())) {
                    // setCompoundDrawables draws the drawable at its current bounds, so the bounds
                    // are set to its minimum size first. Without this the dot would have empty
                    // bounds and would not appear.
                    holder.greenDrawable.setBounds(0, 0, holder.greenDrawable.getMinimumWidth(), holder.greenDrawable.getMinimumHeight());
                    holder.tvBlackBox.setCompoundDrawables(holder.greenDrawable, null, null, null);
                } else {
                    holder.redDrawable.setBounds(0, 0, holder.redDrawable.getMinimumWidth(), holder.redDrawable.getMinimumHeight());
                    holder.tvBlackBox.setCompoundDrawables(holder.redDrawable, null, null, null);
                }
            }
            // Without a watch device the model itself is marked offline, so the check below shows
            // red. The alarm indicator is also hidden.
            if (TextUtils.isEmpty(item.getWatchDevice())) {
                item.setIsOnline(0);
                holder.rlAlarm.setVisibility(View.GONE);
            } else {
                holder.rlAlarm.setVisibility(View.VISIBLE);
            }
            // isOnline 1 shows green; 0 and any other value show red.
            if (item.getIsOnline() == 0) {
                holder.redDrawable.setBounds(0, 0, holder.redDrawable.getMinimumWidth(), holder.redDrawable.getMinimumHeight());
                holder.tvAlarm.setCompoundDrawables(holder.redDrawable, null, null, null);
            } else if (item.getIsOnline() == 1) {
                holder.greenDrawable.setBounds(0, 0, holder.greenDrawable.getMinimumWidth(), holder.greenDrawable.getMinimumHeight());
                holder.tvAlarm.setCompoundDrawables(holder.greenDrawable, null, null, null);
            } else {
                holder.redDrawable.setBounds(0, 0, holder.redDrawable.getMinimumWidth(), holder.redDrawable.getMinimumHeight());
                holder.tvAlarm.setCompoundDrawables(holder.redDrawable, null, null, null);
            }
            // Example: an empty MAC and an empty watch device hide both indicators, so the strip
            // becomes INVISIBLE and still keeps its space in the row.
            if (holder.rlBlackBox.getVisibility() == View.GONE && holder.rlAlarm.getVisibility() == View.GONE) {
                holder.llLiftItemStatus.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.llLiftItemStatus.setVisibility(View.INVISIBLE);
        }
        String liftNum;
        // Example: internal number 3 appends 3 and the lift suffix to the address. An empty or
        // null number appends nothing.
        if (TextUtils.isEmpty(item.getInternalNum())) {
            liftNum = "";
        } else {
            liftNum = item.getInternalNum() + "号梯";
        }
        holder.tvLiftAddress.setText(item.getAddress() + liftNum);
        // Stored as the row's tag so the click listener can find the item.
        holder.setTag(liftList.get(position));
        //根据黑匣子设备号是否为空和黑匣子是否正常来觉得是否显示运行S和E状态相关的控件
        if (TextUtils.isEmpty(item.getBaMac()) || !"正常".equals(item.getBaOK())) {
            holder.tvSWarn.setVisibility(View.GONE);
            holder.tvEWarn.setVisibility(View.GONE);
            holder.llBoxState.setVisibility(View.INVISIBLE);
        } else {
            // Rank S and rank E each show their own warning; any other rank, null included, shows
            // neither.
            if ("S".equals(item.Rank)) {
                holder.tvSWarn.setVisibility(View.VISIBLE);
            } else {
                holder.tvSWarn.setVisibility(View.GONE);
            }
            if ("E".equals(item.Rank)) {
                holder.tvEWarn.setVisibility(View.VISIBLE);
            } else {
                holder.tvEWarn.setVisibility(View.GONE);
            }
            //显示黑匣子状态（运行状态，开关门状态）
            holder.llBoxState.setVisibility(View.VISIBLE);
            //运行状态
            if (1 == item.UpOrDown) {
                // UpOrDown 1 shows up and -1 shows down; any other value is shown as stopped.
                holder.ivUpDownState.setImageResource(R.drawable.ic_up);
            } else if (-1 == item.UpOrDown) {
                holder.ivUpDownState.setImageResource(R.drawable.ic_down);
            } else {
                holder.ivUpDownState.setImageResource(R.drawable.ic_stop);
            }
            //开关门状态
            if (item.Open == 0) {
                // Open 0 shows a closed door; any other value shows an open one.
                holder.ivOpenState.setImageResource(R.drawable.ic_close);
            } else {
                holder.ivOpenState.setImageResource(R.drawable.ic_open);
            }
            //楼层显示
            if (!TextUtils.isEmpty(item.Disp)) {
                holder.tvFloor.setText(item.Disp);
            } else {
                // Set to empty rather than skipped, so a recycled row does not keep another lift's
                // floor.
                holder.tvFloor.setText("");
            }
        }
        //显示电梯维修维保状态（1表示维修/维保中）
        if ("1".equals(item.getWbSign()) && "1".equals(item.getBzSign())) {
            // The case where both flags are 1 must be tested first. Otherwise the single-flag
            // branches below would take it and the combined icon would not show.
            holder.ivLift.setImageResource(R.drawable.icon_lift_item_wb_repair);
        } else if ("1".equals(item.getWbSign())) {
            holder.ivLift.setImageResource(R.drawable.icon_lift_item_wb);
        } else if ("1".equals(item.getBzSign())) {
            holder.ivLift.setImageResource(R.drawable.icon_lift_item_repair);
        } else {
            holder.ivLift.setImageResource(R.drawable.icon_lift_item);
        }

        String xjSign = item.getXjSign();
        // Made visible first because a recycled row may have been hidden by the last branch.
        holder.tvXjStatus.setVisibility(View.VISIBLE);
        // Inspection sign 0 shows the remark on green, and 1 shows the abnormal-inspection prefix
        // with the count on red. Any other value, null included, hides the badge.
        if ("0".equals(xjSign)) {
            holder.tvXjStatus.setText(item.getXjRemark());
            holder.tvXjStatus.setBackgroundResource(R.drawable.shape_text_round_bg_green);
        } else if ("1".equals(xjSign)) {
            holder.tvXjStatus.setText("巡检异常" + item.getUnnormalNum());
            holder.tvXjStatus.setBackgroundResource(R.drawable.shape_text_round_bg_red);
        } else {
            holder.tvXjStatus.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return liftList.size();
    }

    public void setItemClickListener(AdapterItemClickListener l) {
        this.itemClickListener = l;
    }

    class LiftMonitorVH extends RecyclerView.ViewHolder {
        /**
         * Each holder loads its own dot drawables from the adapter's context, and the bounds set
         * during binding apply to these instances.
         */
        Drawable redDrawable = context.getResources().getDrawable(R.drawable.red_point);

        Drawable greenDrawable = context.getResources().getDrawable(R.drawable.green_point);
        private LinearLayout llLiftItem;
        private LinearLayout llLiftItemStatus;
        private RelativeLayout rlBlackBox;
        private RelativeLayout rlAlarm;
        private TextView tvBlackBox;
        private TextView tvAlarm;
        private TextView tvSWarn;
        private TextView tvEWarn;
        private LinearLayout llBoxState;
        private ImageView ivUpDownState;
        private ImageView ivOpenState;
        private ImageView ivLift;
        private TextView tvFloor;
        private TextView tvLiftAddress;
        private TextView tvXjStatus;

        public LiftMonitorVH(View itemView) {
            super(itemView);
            llLiftItem = (LinearLayout) itemView.findViewById(R.id.ll_lift_item);
            llLiftItemStatus = (LinearLayout) itemView.findViewById(R.id.ll_lift_item_status);
            rlBlackBox = (RelativeLayout) itemView.findViewById(R.id.rl_black_box);
            rlAlarm = (RelativeLayout) itemView.findViewById(R.id.rl_alarm);
            tvBlackBox = (TextView) itemView.findViewById(R.id.tv_black_box);
            tvAlarm = (TextView) itemView.findViewById(R.id.tv_alarm);
            tvSWarn = (TextView) itemView.findViewById(R.id.tv_s_warn);
            tvEWarn = (TextView) itemView.findViewById(R.id.tv_e_warn);
            llBoxState = (LinearLayout) itemView.findViewById(R.id.ll_box_state);
            ivUpDownState = (ImageView) itemView.findViewById(R.id.iv_up_down_state);
            ivOpenState = (ImageView) itemView.findViewById(R.id.iv_open_state);
            ivLift = (ImageView) itemView.findViewById(R.id.iv_lift_item);
            tvFloor = (TextView) itemView.findViewById(R.id.tv_floor);
            tvLiftAddress = (TextView) itemView.findViewById(R.id.tv_lift_address);
            tvXjStatus = (TextView) itemView.findViewById(R.id.tv_xj_status);
        }

        /**
         * The tag is the link from a clicked view back to its item, since the click listener
         * receives only the view.
         */
        private void setTag(Object obj) {
            this.itemView.setTag(obj);
        }
    }

}
