/*
 * Shows one lift's maintenance summary. It reads the lift id from its arguments and requests that
 * lift's overdue-maintenance record through MaintenanceApi. On success, bindData fills the
 * labelled rows, the last-maintenance time and a horizontal list of maintenance staff. The shared
 * data list is what MyAdapter renders; tapping a person opens the dialer with their number, and
 * tapping the time opens MaintenanceDetailFragment for the record's WbGuid. A server failure only
 * shows a toast with the returned description.
 */
package com.dalrozo.propertymanagement.fragment.maintencance;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.network.MaintenanceApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.maintenance.GetLiftWbOverdueByIDResult;
import com.dalrozo.propertymanagement.view.common.LeftRightView;

import java.util.ArrayList;
import java.util.List;

public class MaintenanceDetailBaseInfoFragment extends BaseFragment {
    /**
     * Bundle key under which newInstance stores the lift id and onViewCreated reads it back.
     */
    private static final String LIFTID = "LIFTID";
    private LeftRightView part11;
    private LeftRightView part12;
    private TextView tvTime;
    private LeftRightView part13;
    private RecyclerView recycle;
    private LeftRightView part14;
    private String liftId;
    /**
     * Backing list for MyAdapter, read by position. bindData clears and refills it on each
     * successful response.
     */
    private List<GetLiftWbOverdueByIDResult.WbPersonBean> data = new ArrayList<>();
    private MyAdapter adapter;

    /**
     * Passes the lift id through fragment arguments, so it is available again if the framework
     * recreates the fragment.
     */
    public static MaintenanceDetailBaseInfoFragment newInstance(String liftId) {
        Bundle args = new Bundle();
        args.putString(LIFTID, liftId);
        MaintenanceDetailBaseInfoFragment fragment = new MaintenanceDetailBaseInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_maintenance_detai_basel;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read before the request below, which sends this id.
        liftId = getArguments().getString(LIFTID);
        part11 = findViewById(R.id.part1_1);
        part12 = findViewById(R.id.part1_2);
        tvTime = findViewById(R.id.tv_time);
        part13 = findViewById(R.id.part1_3);
        recycle = findViewById(R.id.recycle);
        part14 = findViewById(R.id.part1_4);

        setPopOrFinish();
        // The subscription is registered with addToList, and its subscriber is given the dialog
        // controller. Results arrive in onSuccess and onServerFail.
        addToList(MaintenanceApi.GetLiftWbOverdueByID(liftId).
                subscribeWith(new MyDisposableSubscriber<GetLiftWbOverdueByIDResult>(getDialogController()) {

            @Override
            public void onServerFail(BaseResult baseResult) {
                toast(baseResult.des);
            }

            @Override
            public void onSuccess(final GetLiftWbOverdueByIDResult result) {
                bindData(result);
            }
        }));

        adapter = new MyAdapter();
        // Horizontal layout, so staff names sit side by side and scroll sideways.
        recycle.setLayoutManager(new LinearLayoutManager(getHostActivity(), LinearLayoutManager.HORIZONTAL, false));
        recycle.setAdapter(adapter);
    }

    /**
     * Copies the response fields into the views and sets the title to the lift address. It then
     * replaces the staff list and refreshes the adapter.
     */
    private void bindData(final GetLiftWbOverdueByIDResult result) {
        part11.setData("电梯位置", result.Address);
        setTitleStr(result.Address);
        part12.setData("注册代码", result.RegisterCode);
        tvTime.setText(result.LastWbTime);
        tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the WbGuid captured from this response, not any later one.
                startFragmentAcitivty(MaintenanceDetailFragment.newInstance(result.WbGuid));
            }
        });
        // The value mixes the next planned date with font markup and non-breaking spaces. With
        // OverdueDays 3, it ends in the coloured text 超期3天.
        part13.setData("维保计划", result.NextWbDate + "<font color='#FF7B88'> &nbsp; &nbsp; &nbsp; 超期" + result.OverdueDays + "天</font>");
        part14.setData("维保公司", result.LastWbUnitName);
        // Clearing first keeps a repeated response from listing the same people twice.
        data.clear();
        data.addAll(result.WbPerson);
        adapter.notifyDataSetChanged();
    }

    /**
     * Holds a staff row's clickable container and name view.
     */
    private static class VH extends RecyclerView.ViewHolder {

        private LinearLayout llContainer;
        private TextView tvName;

        public VH(View itemView) {
            super(itemView);
            llContainer = itemView.findViewById(R.id.ll_container);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }

    private class MyAdapter extends RecyclerView.Adapter<VH> {
        @Override
        public MaintenanceDetailBaseInfoFragment.VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_member, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, final int position) {
            // Looks the item up by getAdapterPosition rather than the position argument.
            final GetLiftWbOverdueByIDResult.WbPersonBean item = data.get(holder.getAdapterPosition());
            holder.tvName.setText(item.Name);
            holder.llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The DIAL action with a tel: URI opens the dialer with the number filled in,
                    // without placing the call. The new-task flag is set on the intent.
                    Intent localIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + item.Telephone));
                    localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(localIntent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Row count follows the shared list, so it is zero until the first successful bind.
            return data.size();
        }
    }
}
