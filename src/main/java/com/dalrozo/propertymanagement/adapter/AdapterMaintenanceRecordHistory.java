/*
 * Shows a list of dated history entries, each row holding a date label and a three-column grid of
 * records nested inside it. The outer list comes in through the constructor and is never copied.
 * Each bind takes the entry at that position and builds a new AdapterMaintenanceRecord from its
 * WbRecordList for the nested grid. The click listener is only stored here and handed back by its
 * getter.
 */
package com.dalrozo.propertymanagement.adapter;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.MyItemClickListener;
import com.dalrozo.propertymanagement.network.result.maintenance.GetHistoryWbRecordResult;
import com.dalrozo.propertymanagement.view.SpaceItemDecoration;

import java.util.List;

/**
 * 历史维保记录
 */
public class AdapterMaintenanceRecordHistory extends RecyclerView.Adapter<AdapterMaintenanceRecordHistory.ViewHolerMaintenanceRecordHistory> {

    /**
     * Used for inflating rows, for the nested grid's layout manager and as the context of each
     * inner adapter.
     */
    private Activity context;
    private List<GetHistoryWbRecordResult.WbHistoryItem> wbHistoryItemList;
    private MyItemClickListener itemClickListener;

    public AdapterMaintenanceRecordHistory(Activity context, List<GetHistoryWbRecordResult.WbHistoryItem> wbHistoryItemList) {
        this.wbHistoryItemList = wbHistoryItemList;
        this.context = context;
    }

    @Override
    public ViewHolerMaintenanceRecordHistory onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params resolve.
        return new ViewHolerMaintenanceRecordHistory(LayoutInflater.from(context).inflate(R.layout.adapter_recycle, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolerMaintenanceRecordHistory holder, int position) {
        GetHistoryWbRecordResult.WbHistoryItem item = wbHistoryItemList.get(position);
        // A fresh inner adapter on every bind means a recycled row never shows the previous
        // entry's records.
        AdapterMaintenanceRecord adapterMaintenanceRecord = new AdapterMaintenanceRecord(context, item.WbRecordList);
        holder.recyclerView.setAdapter(adapterMaintenanceRecord);
        holder.tvDate.setText(item.WbData);
    }



    @Override
    public int getItemCount() {
        // The list must not be null, since its size is read with no check.
        return wbHistoryItemList.size();
    }

    public MyItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(MyItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Non-static so the constructor can reach the adapter's context for the GridLayoutManager.
     */
    class ViewHolerMaintenanceRecordHistory extends RecyclerView.ViewHolder {

        public TextView tvDate;
        public RecyclerView recyclerView;

        public ViewHolerMaintenanceRecordHistory(View itemView) {
            super(itemView);

            recyclerView = (RecyclerView) itemView.findViewById(R.id.recycle1);
            // The layout manager and decoration are set once per holder rather than per bind;
            // adding the decoration in onBindViewHolder would stack another spacing on each
            // rebind.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
            recyclerView.setLayoutManager(gridLayoutManager);
            // Turning off nested scrolling lets the outer list handle the scroll gestures instead
            // of the inner grid.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.addItemDecoration(new SpaceItemDecoration(12));

            tvDate = (TextView) itemView.findViewById(R.id.tv_date);


        }

    }
}
