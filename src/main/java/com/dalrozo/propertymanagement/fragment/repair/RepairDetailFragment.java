/*
 * Shows one fault report, chosen by the gzGuid in the arguments, with its lift details, its status
 * and a paged list of messages. onViewCreated binds the views, records the view through
 * OtherAPI.ViewBzDetail, wires the reject and transfer buttons to SetBzStatus and the note bar to
 * a comment dialog, then posts the first onRefresh. onRefresh sends two independent requests:
 * GetBzInfo, which bindData displays, and page 1 of GetLeaveMessage, which bindNoteData displays.
 * onLoadMore appends later message pages and advances pageNum. Sending a note or changing the
 * status refreshes the screen again, so it shows what the server returns.
 */
package com.dalrozo.propertymanagement.fragment.repair;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.adapter.AdapterNote;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.model.UserModelItf;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.NoteApi;
import com.dalrozo.propertymanagement.network.OtherAPI;
import com.dalrozo.propertymanagement.network.RepairApi;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.note.GetLeaveMessageResult;
import com.dalrozo.propertymanagement.network.result.repair.GetLiftGzDetialResult;
import com.dalrozo.propertymanagement.pop.CommentsDialogFragment;
import com.dalrozo.propertymanagement.view.swipetoload.OnLoadMoreListener;
import com.dalrozo.propertymanagement.view.swipetoload.OnRefreshListener;
import com.dalrozo.propertymanagement.view.swipetoload.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

public class RepairDetailFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener {

    /**
     * Argument key for the report id, written by newInstance.
     */
    private static final String GZGUID = "GZGUID";
    private String gzGuid;
    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivRight;
    private SwipeToLoadLayout swipeToLoadLayout;
    private LinearLayout llL1;
    private TextView tvLiftAddress;
    private TextView tvLiftId;
    private TextView tvMonitorId;
    private TextView tvLiftDoTime;
    private TextView tvErrorType;
    private LinearLayout llCode;
    private TextView tvCode;
    private TextView tvErrorResource;
    private TextView tvErrorDes;
    private TextView tvStatus;
    private TextView tvReject;
    private TextView tvTransToRepair;
    private RecyclerView recycleNote;
    private LinearLayout llNote;
    private LinearLayout ll_note;


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_repair_detail;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read first because every request below sends it.
        gzGuid = getArguments().getString(GZGUID);
        setPopOrFinish();
        setTitleStr("报障单");
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        llL1 = (LinearLayout) findViewById(R.id.ll_l1);
        tvLiftAddress = (TextView) findViewById(R.id.tv_lift_address);
        tvLiftId = (TextView) findViewById(R.id.tv_lift_id);
        tvMonitorId = (TextView) findViewById(R.id.tv_monitor_id);
        tvLiftDoTime = (TextView) findViewById(R.id.tv_lift_do_time);
        tvErrorType = (TextView) findViewById(R.id.tv_error_type);
        llCode = (LinearLayout) findViewById(R.id.ll_code);
        tvCode = (TextView) findViewById(R.id.tv_code);
        tvErrorResource = (TextView) findViewById(R.id.tv_error_resource);
        tvErrorDes = (TextView) findViewById(R.id.tv_error_des);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        tvReject = (TextView) findViewById(R.id.tv_reject);
        tvTransToRepair = (TextView) findViewById(R.id.tv_trans_to_repair);
        recycleNote = (RecyclerView) findViewById(R.id.recycle_note);
        llNote = (LinearLayout) findViewById(R.id.ll_note);
        tvReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reject button sends BzType 0 and the transfer button below sends 1.
                SetBzStatus(0);
            }
        });
        tvTransToRepair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetBzStatus(1);
            }
        });

        // Both callbacks are empty, so the outcome of this request does not affect the screen.
        sendView(gzGuid);

        setClickEvent();
        // Looks the layout up again from the root view and overwrites the field assigned above.
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        // Enabled at the start; the first message response then sets it from HasMore.
        swipeToLoadLayout.setLoadMoreEnabled(true);
        // Posting delays the first load until the layout's message queue runs, after this method
        // has returned.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                onRefresh();
            }
        });
        // When isMain is set the action buttons are hidden here, but bindData sets their
        // visibility again from HasDone.
        if(isMain){
            tvReject.setVisibility(View.GONE);
            tvTransToRepair.setVisibility(View.GONE);
        }

    }

    /**
     * The note bar opens the comment dialog and toggles the soft keyboard so the user can type;
     * empty text is not sent.
     */
    private void setClickEvent() {
        llNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentsDialogFragment inputPopWindow = new CommentsDialogFragment(new CommentsDialogFragment.InputCallBack() {
                    @Override
                    public void onSendAciton(String result) {
                        if (!TextUtils.isEmpty(result))
                            sendNote(result);
                    }
                }, llNote, getHostActivity());
                inputPopWindow.pop();
                ((InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
    }

    /**
     * On success it shows the refresh spinner and reloads page 1, so the new message appears in
     * the list.
     */
    private void sendNote(String content) {
        startProgressBar("正在发送...");
        addToList(NoteApi.LeaveMessage(UserModelItf.getInstance().getUserId(), gzGuid, content).subscribeWith(new MyDisposableSubscriber<BaseResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                toast(baseResult.des);
                closePrograssBar();
            }
            @Override
            public void onSuccess(BaseResult baseResult) {
                closePrograssBar();
                toast("发送成功!");
                swipeToLoadLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeToLoadLayout.setRefreshing(true);
                        onRefresh();
                    }
                });
            }
        }));
    }

    /**
     * Passed to AdapterNote when it is created; each change here is followed by
     * notifyDataSetChanged.
     */
    private List<GetLeaveMessageResult.MessageItem> messageItems = new ArrayList<>();
    /**
     * Number of the last message page loaded; refresh sets it to 1 and load-more advances it.
     */
    private volatile int pageNum = 1;

    /**
     * The same list object is refilled rather than replaced. Nested scrolling is turned off so the
     * message list moves with the layout around it.
     */
    private void bindNoteData(GetLeaveMessageResult result) {
        messageItems.clear();
        messageItems.addAll(result.MessageList);
        if (adapterNote == null) {
            adapterNote = new AdapterNote(getHostActivity(), messageItems);
            recycleNote.setLayoutManager(new LinearLayoutManager(getHostActivity()));
            recycleNote.setAdapter(adapterNote);
            recycleNote.setNestedScrollingEnabled(false);
        } else {
            adapterNote.notifyDataSetChanged();
        }
    }

    private AdapterNote adapterNote;

    private void sendView(String gzGuid) {
        addToList(OtherAPI.ViewBzDetail(UserModelItf.getInstance().getUserId(), gzGuid).subscribeWith(new MyDisposableSubscriber<BaseResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {

            }

            @Override
            public void onSuccess(BaseResult baseResult) {

            }
        }));
    }

    /**
     * On success the progress bar stays up; the GetBzInfo callbacks in onRefresh close it.
     */
    private void SetBzStatus(int BzType) {
        startProgressBar("处理中....");
        addToList(RepairApi.SetBzStatus(UserModelItf.getInstance().getUserId(), gzGuid, BzType, "noRemark").subscribeWith(new MyDisposableSubscriber<BaseResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                closePrograssBar();
                toast(baseResult.des);
            }

            @Override
            public void onSuccess(BaseResult baseResult) {
                toast("处理成功");
                onRefresh();
            }
        }));
    }

    /**
     * The detail bound most recently, kept after bindData returns.
     */
    private GetLiftGzDetialResult result;

    private void bindData(GetLiftGzDetialResult getLiftGzDetialResult) {
        result = getLiftGzDetialResult;
        // The suffix is left out when InternalNum is empty; for example, "3" adds "3号梯" after the
        // address.
        tvLiftAddress.setText(result.YzName + result.Address + (TextUtils.isEmpty(result.InternalNum) ? "" : result.InternalNum + "号梯"));
        tvLiftId.setText(result.RegisterCode);
        tvMonitorId.setText(result.WatchDevice);
        tvLiftDoTime.setText(result.GzTime);
        tvErrorType.setText(result.GzType);
        tvErrorDes.setText(result.GzRemark);
        tvErrorResource.setText(result.GzResource);
        // HasDone chooses the status text and hides both action buttons once the report has been
        // handled.
        tvStatus.setText(result.HasDone ? "已处理" : "未处理");
        tvReject.setVisibility(result.HasDone ? View.GONE : View.VISIBLE);
        tvTransToRepair.setVisibility(result.HasDone ? View.GONE : View.VISIBLE);
        // The rank row is shown only when GzRank is not empty.
        if (!TextUtils.isEmpty(result.GzRank)) {
            llCode.setVisibility(View.VISIBLE);
            tvCode.setText(result.GzRank);
        } else {
            llCode.setVisibility(View.GONE);
        }
    }

    /**
     * The two requests run independently and can finish in either order; only the message request
     * stops the refresh spinner.
     */
    @Override
    public void onRefresh() {
        addToList(RepairApi.GetBzInfo(UserModelItf.getInstance().getUserId(), gzGuid).subscribeWith(new MyDisposableSubscriber<GetLiftGzDetialResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                toast(baseResult.des);
                closePrograssBar();
            }

            @Override
            public void onSuccess(GetLiftGzDetialResult getLiftGzDetialResult) {
                bindData(getLiftGzDetialResult);
                closePrograssBar();
            }
        }));
        addToList(NoteApi.GetLeaveMessage(UserModelItf.getInstance().getUserId(), gzGuid, 1, PAGESIZE).subscribeWith(new MyDisposableSubscriber<GetLeaveMessageResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                closePrograssBar();
                swipeToLoadLayout.setRefreshing(false);
                toast(baseResult.des);
            }

            @Override
            public void onSuccess(GetLeaveMessageResult getLeaveMessageResult) {
                // Reset on success, because page 1 has just replaced the whole message list.
                pageNum = 1;
                bindNoteData(getLeaveMessageResult);
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadMoreEnabled(getLeaveMessageResult.HasMore);
            }
        }));
    }


    @Override
    public void onLoadMore() {
        // Requests the next page; for example, with pageNum at 1 it asks for page 2.
        addToList(NoteApi.GetLeaveMessage(UserModelItf.getInstance().getUserId(), gzGuid, pageNum + 1, PAGESIZE).subscribeWith(new MyDisposableSubscriber<GetLeaveMessageResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                closePrograssBar();
                swipeToLoadLayout.setLoadingMore(false);
                toast(baseResult.des);
            }

            @Override
            public void onSuccess(GetLeaveMessageResult getLeaveMessageResult) {
                // Advanced only on success, so it always matches the last page appended.
                pageNum++;
                messageItems.addAll(getLeaveMessageResult.MessageList);
                swipeToLoadLayout.setLoadingMore(false);
                swipeToLoadLayout.setLoadMoreEnabled(getLeaveMessageResult.HasMore);
                if (adapterNote != null)
                    adapterNote.notifyDataSetChanged();
            }
        }));
    }

    /**
     * Stores the report id in the arguments, where onViewCreated reads it.
     */
    public static RepairDetailFragment newInstance(String gzGuid) {
        Bundle args = new Bundle();
        args.putString(GZGUID, gzGuid);
        RepairDetailFragment fragment = new RepairDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
