/*
 * Lists a project's past maintenance records in a paged RecyclerView, five items per request.
 * onRefresh fetches page 1 and replaces the list, and onLoadMore appends the next page. The page
 * counter mPageNum and the list are shared by both calls. A MaintanceRecordChangeProject event
 * swaps the project guid and starts again from page 1.
 */
package com.dalrozo.propertymanagement.fragment.maintencance.planpart;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.dalrozo.propertymanagement.adapter.AdapterMaintenanceRecordHistory;
import com.dalrozo.propertymanagement.core.MyEvent;
import com.dalrozo.propertymanagement.fragment.RecycleFragment;
import com.dalrozo.propertymanagement.model.UserModelItf;
import com.dalrozo.propertymanagement.network.MaintenanceApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.maintenance.GetHistoryWbRecordResult;
import com.dalrozo.propertymanagement.network.result.project.ProjectInfo;

import java.util.ArrayList;
import java.util.List;

public class HistoryMaintenanceFragment extends RecycleFragment {
    private static final String YZGUID = "YzGuid";

    /**
     * A null or empty guid is allowed; onCreate then substitutes the default project's guid.
     */
    public static HistoryMaintenanceFragment newInstance(String YzGuid) {

        Bundle args = new Bundle();
        args.putString(YZGUID, YzGuid);
        HistoryMaintenanceFragment fragment = new HistoryMaintenanceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private volatile String YzGuid;
    /**
     * Last page fetched successfully; it is reset to 1 by each refresh, and load-more asks for the
     * page after it.
     */
    private volatile int mPageNum = 1;
    AdapterMaintenanceRecordHistory adapter;
    List<GetHistoryWbRecordResult.WbHistoryItem> WbHistoryList = new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YzGuid = getArguments().getString(YZGUID);
        // TextUtils.isEmpty treats both null and "" as empty, so either falls back to the user's
        // default project.
        if(TextUtils.isEmpty(YzGuid)){
            YzGuid = UserModelItf.getInstance().getDefaultProjectInfo().getYzGuid();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //不要侧滑pop
        setSwipeBackEnable(false);
        // The layout manager is set before the first refresh, so the list already has one when an
        // adapter is attached.
        swipeTarget.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        onRefresh();
    }

    @Override
    public void onMainThreadEvent(MyEvent noEvent) {
        switch (noEvent.getTag()) {
            case MaintanceRecordChangeProject:
                ProjectInfo projectInfo = (ProjectInfo) noEvent.getObject();
                // Switching project refetches from page 1, dropping any later pages loaded for the
                // previous project.
                YzGuid = projectInfo.getYzGuid();
                onRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A refresh always requests page 1 with 5 items.
        addToList(MaintenanceApi.GetHistoryWbRecord(UserModelItf.getInstance().getUserId(),YzGuid,1,5).subscribeWith(new MyDisposableSubscriber<GetHistoryWbRecordResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                stopRefresh();
                swipeTarget.showError();
            }

            @Override
            public void onSuccess(GetHistoryWbRecordResult getHistoryWbRecordResult) {
                // The list is emptied and refilled and mPageNum goes back to 1, so the next
                // load-more asks for page 2 again.
                WbHistoryList.clear();
                WbHistoryList.addAll(getHistoryWbRecordResult.WbHistoryList);
                mPageNum = 1;
                // The adapter is created on the first successful response; later responses only
                // notify it.
                if (adapter == null) {
                    adapter = new AdapterMaintenanceRecordHistory(getHostActivity(), WbHistoryList);
                    swipeTarget.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                stopRefresh();
                // The empty check runs only after a refresh, not after load-more appends.
                checkEmpty(WbHistoryList, swipeTarget);
            }
        }));
    }

    @Override
    public void onLoadMore() {
        // Example: after a refresh mPageNum is 1, so this asks for page 2; on success it becomes 2
        // and the next call asks for page 3. The counter moves only on success, so a failed load
        // asks for the same page next time.
        addToList(MaintenanceApi.GetHistoryWbRecord(UserModelItf.getInstance().getUserId(),YzGuid,mPageNum + 1,5).subscribeWith(new MyDisposableSubscriber<GetHistoryWbRecordResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                // A failed load-more only stops the loading indicator; rows already shown stay and
                // no error view is set.
                stopRefresh();
            }

            @Override
            public void onSuccess(GetHistoryWbRecordResult getHistoryWbRecordResult) {
                mPageNum ++;
                WbHistoryList.addAll(getHistoryWbRecordResult.WbHistoryList);
                if (adapter == null) {
                    adapter = new AdapterMaintenanceRecordHistory(getHostActivity(), WbHistoryList);
                    swipeTarget.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                stopRefresh();
            }
        }));
    }

}
