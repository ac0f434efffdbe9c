/*
 * Shows lift fault and stop percentages: overall totals at the top and one row per lift below,
 * filtered by an option chosen from a server-supplied list. onViewCreated starts two requests, one
 * for the filter options and one for the summary with filter "0", without waiting for either.
 * Picking an option in the bottom dialog, or pulling to refresh, calls fetchData, which resends
 * the summary request with the selected option's value. chooseList, select and data are the shared
 * state: the dialog reads the first two, and the adapter renders data.
 */
package com.dalrozo.propertymanagement.fragment.error;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.fragment.record.RecordMaintanceFragment;
import com.dalrozo.propertymanagement.model.UserModelItf;
import com.dalrozo.propertymanagement.network.LiftStatusApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.liftstatus.GetLiftBaWarnSumListResult;
import com.dalrozo.propertymanagement.network.result.liftstatus.GetLiftBaWarnTimeSpanResult;
import com.dalrozo.propertymanagement.view.PickerView;
import com.dalrozo.propertymanagement.view.swipetoload.OnLoadMoreListener;
import com.dalrozo.propertymanagement.view.swipetoload.OnRefreshListener;
import com.dalrozo.propertymanagement.view.swipetoload.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

public class ErrorStopPercentFragment extends BaseFragment implements OnRefreshListener,OnLoadMoreListener {

    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivRight;
    private RecyclerView swipeTarget;
    private SwipeToLoadLayout swipeToLoadLayout;
    private LinearLayout llFilter;
    private TextView tvFilter;
    private TextView tvErrorPercent;
    private TextView tvStopPercent;

    Dialog mDialogwindow;
    PickerView mPickerView;
    /**
     * Filter options from the time-span request; the dialog and the OK handler both read from it,
     * and it is replaced whole on each successful load.
     */
    private List<GetLiftBaWarnTimeSpanResult.GetLiftBaWarnTimeSpanListBean> chooseList = new ArrayList<>();
    /**
     * Currently chosen filter option; null until the options load, in which case fetchData falls
     * back to "0".
     */
    private GetLiftBaWarnTimeSpanResult.GetLiftBaWarnTimeSpanListBean select = null;
    private MyAdapter adapter;
    /**
     * Rows backing MyAdapter; cleared and refilled on every successful summary response, never
     * appended to.
     */
    private List<GetLiftBaWarnSumListResult.GetLiftBaWarnSumListListBean> data = new ArrayList<>();

    public ErrorStopPercentFragment() {
    }

    /**
     * Arguments are an empty bundle; the fragment reads no parameters.
     */
    public static ErrorStopPercentFragment newInstance() {
        Bundle args = new Bundle();
        ErrorStopPercentFragment fragment = new ErrorStopPercentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_error_stop_percent;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        llFilter = (LinearLayout) findViewById(R.id.ll_filter);
        tvFilter = (TextView) findViewById(R.id.tv_filter);
        tvErrorPercent = (TextView) findViewById(R.id.tv_error_percent);
        tvStopPercent = (TextView) findViewById(R.id.tv_stop_percent);
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipeTarget = (RecyclerView) findViewById(R.id.swipe_target);

        setTitleStr("电梯故障统计");
        setPopOrFinish();

        swipeTarget.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        adapter = new MyAdapter();
        swipeTarget.setAdapter(adapter);

        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        // Load-more stays off because onLoadMore is empty and each summary response already
        // carries the whole list.
        swipeToLoadLayout.setLoadMoreEnabled(false);

        llFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popFilter();
            }
        });
        // On success the first option becomes the selection and its label is shown, but no new
        // summary request is made, so rows come from the "0" request below until the next refresh
        // or pick.
        addToList(LiftStatusApi.GetLiftBaWarnTimeSpan().subscribeWith(new MyDisposableSubscriber<GetLiftBaWarnTimeSpanResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                toast(baseResult.des);
            }

            @Override
            public void onSuccess(GetLiftBaWarnTimeSpanResult getLiftBaWarnTimeSpanResult) {
                chooseList.clear();
                chooseList.addAll(getLiftBaWarnTimeSpanResult.list);
                if (!chooseList.isEmpty()) {
                    select = chooseList.get(0);
                    tvFilter.setText(select.item);
                }
            }
        }));
        // Runs immediately rather than after the options arrive, so it cannot depend on select and
        // passes the "0" default.
        fetchDetail("0");
    }

    private void popFilter() {
        // Needed because popDialog falls back to temp.get(0) when nothing is selected, which would
        // throw on an empty option list.
        if (chooseList.size()==0){
            return;
        }
        popDialog();
    }

    private void popDialog() {
        // The dialog is built once and reused; its content view is reset on each opening, so the
        // click listeners and picker are bound again every time.
        if (mDialogwindow == null) {
            mDialogwindow = new Dialog(getHostActivity(),
                    R.style.ActionSheetDialogStyle);
        }
        Window window = mDialogwindow.getWindow();
        window.setGravity(Gravity.BOTTOM);

        mDialogwindow.setContentView(R.layout.dialog_trap_picker);
        window.getDecorView().setPadding(28, 0, 28, 20);
        // 获得窗口管理器
        WindowManager manager = getHostActivity().getWindowManager();
        // 获得屏幕宽和高
        Display display = manager.getDefaultDisplay();
        WindowManager.LayoutParams lp = mDialogwindow.getWindow()
                .getAttributes();
        // Stretches the dialog to the full display width; together with the bottom gravity and
        // decor padding it sits as a sheet along the screen's lower edge.
        lp.width = display.getWidth();
        mDialogwindow.getWindow().setAttributes(lp);

        mDialogwindow.findViewById(R.id.dialog_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialogwindow.dismiss();
                    }
                });
        mPickerView = (PickerView) mDialogwindow.findViewById(R.id.pv_trap_sum);
        ((TextView) mDialogwindow.findViewById(R.id.dialog_title)).setText("故障类型");
        mDialogwindow.findViewById(R.id.dialog_ok).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Matches the picker's text against option labels. Each match sets select
                        // and refetches, so if two options share a label the request goes out
                        // twice and the last match wins.
                        String type = mPickerView.getPickerText();
                        for (GetLiftBaWarnTimeSpanResult.GetLiftBaWarnTimeSpanListBean item:chooseList){
                            if (item.item.equals(type)){
                                select = item;
                                fetchData();
                                tvFilter.setText(type);
                            }
                        }
                        mDialogwindow.dismiss();
                    }
                });

        List<String> temp = new ArrayList<>();
        for (GetLiftBaWarnTimeSpanResult.GetLiftBaWarnTimeSpanListBean item : chooseList) {
            temp.add(item.item);
        }

        String type = null;
        if (null != select) {
            type = select.item;
        }
        // The picker starts on the current selection's label, or on the first label when select is
        // null or its label is empty; for labels ["A","B"] and no selection it opens on "A".
        mPickerView.setArray(temp.toArray(new String[temp.size()]), TextUtils.isEmpty(type) ? temp.get(0) : type);

        mDialogwindow.show();
    }

    @Override
    public void onRefresh() {
        fetchData();
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Sends the selected option's value, or "0" when options have not loaded yet.
     */
    private void fetchData() {
        if (null!=select){
            fetchDetail(select.value);
        }else {
            fetchDetail("0");
        }
    }

    /**
     * Requests the summary for the current user and the given filter value. Success writes both
     * totals, replaces data and redraws the list; failure toasts the server's description. Both
     * paths end the refresh spinner so a pull-to-refresh never stays stuck.
     */
    private void fetchDetail(String type) {
        addToList(LiftStatusApi.GetLiftBaWarnSumList(UserModelItf.getInstance().getYzGuid(),type).subscribeWith(new MyDisposableSubscriber<GetLiftBaWarnSumListResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                toast(baseResult.des);
                swipeToLoadLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(GetLiftBaWarnSumListResult getLiftBaWarnSumListResult) {
                tvErrorPercent.setText(getLiftBaWarnSumListResult.allWarnPercent);
                tvStopPercent.setText(getLiftBaWarnSumListResult.allStopPercent);
                swipeToLoadLayout.setRefreshing(false);
                data.clear();
                data.addAll(getLiftBaWarnSumListResult.list);
                adapter.notifyDataSetChanged();
            }
        }));
    }

    private class MyAdapter extends RecyclerView.Adapter<VH> {

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_error_stop_percent, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // Reads the row through getAdapterPosition, and the item is captured as final so this
            // row's click listener keeps its own liftID.
            final GetLiftBaWarnSumListResult.GetLiftBaWarnSumListListBean item = data.get(holder.getAdapterPosition());
            // The label joins the address, the internal number and a lift suffix with no
            // separator.
            holder.tvAddress.setText(item.address+item.internalNum+"号梯");
            holder.tvErrorPercent.setText(item.warnPercent);
            holder.tvStopTime.setText(item.stopDays);
            holder.tvStopPercent.setText(item.stopPercent);
            // Concatenating with "" yields a String, so the text overload of setText is called
            // whatever type wbTimes has.
            holder.tvStopTimes.setText(""+item.wbTimes);
            holder.tvMainRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens this lift's maintenance records in a new host activity, keyed by the
                    // row's liftID.
                    startFragmentAcitivty(RecordMaintanceFragment.newInstance(item.liftID));
                }
            });
        }

        @Override
        public int getItemCount() {
            // Row count follows data directly, so notifyDataSetChanged after a refill is enough to
            // redraw.
            return data.size();
        }
    }

    /**
     * Holds the row's views, looked up once per inflated row so that binding only sets text and
     * listeners.
     */
    private class VH extends RecyclerView.ViewHolder {
        private LinearLayout llContainer;
        private TextView tvAddress;
        private TextView tvErrorPercent;
        private TextView tvStopTime;
        private TextView tvStopPercent;
        private TextView tvStopTimes;
        private TextView tvMainRecord;

        public VH(View itemView) {
            super(itemView);
            llContainer = (LinearLayout) itemView.findViewById(R.id.ll_container);
            tvAddress = (TextView) itemView.findViewById(R.id.tv_address);
            tvErrorPercent = (TextView) itemView.findViewById(R.id.tv_error_percent);
            tvStopTime = (TextView) itemView.findViewById(R.id.tv_stop_time);
            tvStopPercent = (TextView) itemView.findViewById(R.id.tv_stop_percent);
            tvStopTimes = (TextView) itemView.findViewById(R.id.tv_stop_times);
            tvMainRecord = (TextView) itemView.findViewById(R.id.tv_main_record);

        }
    }
}
