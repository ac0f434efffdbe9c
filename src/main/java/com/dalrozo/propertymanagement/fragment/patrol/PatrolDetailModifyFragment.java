/*
 * Editable patrol form for one lift: it loads the lift's items through GetXjItems, shows them as
 * editable cards and submits the chosen states with a remark. Each card reports changes through
 * one shared listener. The listener calls refreshBtnStatus, which re-reads every card, rebuilds
 * submitParam and enables submit only under the rule in refreshPatrolData. Submission sends the
 * remark and the last rebuilt submitParam. On success it posts a PatrolLiftRefresh event carrying
 * the lift id, then leaves by pop or by finishing the host activity.
 */
package com.dalrozo.propertymanagement.fragment.patrol;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.core.EventTag;
import com.dalrozo.propertymanagement.core.MyEvent;
import com.dalrozo.propertymanagement.model.UserModelItf;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.PatrolApi;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.repair.GetXjDetailResult;
import com.dalrozo.propertymanagement.network.result.repair.GetXjItemsResult;
import com.dalrozo.propertymanagement.network.result.repair.SubmitXjItemsResult;
import com.dalrozo.propertymanagement.view.PatrolCardView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 巡检项目明细页面(可修改)
 */

public class PatrolDetailModifyFragment extends BaseFragment {
    private static final String TAG = PatrolDetailModifyFragment.class.getSimpleName();
    private LinearLayout llItemContainer;
    private EditText etRemark;
    private Button btnSubmit;
    /**
     * Rebuilt from scratch by every refreshPatrolData call and sent as is by submitDetail, so it
     * reflects the cards as of the last button refresh.
     */
    private List<GetXjItemsResult.XjPartBean> submitParam = new ArrayList<>();

    public static PatrolDetailModifyFragment newInstance(String liftID) {
        Bundle args = new Bundle();
        args.putString(LIFTID, liftID);
        PatrolDetailModifyFragment fragment = new PatrolDetailModifyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_patrol_detail_modify;
    }

    private static final String LIFTID = "LIFTID";
    private String liftID;
    /**
     * The tag and detail arguments are ignored; any change triggers a full rescan of all cards.
     */
    private PatrolCardView.onDataChangedListener listener = new PatrolCardView.onDataChangedListener() {
        @Override
        public void onDataChanged(String tag, GetXjDetailResult.XjItemDetailBean detail) {
            refreshBtnStatus();
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The same lift id is used to load the items, to build the submit request and as the
        // payload of the refresh event.
        liftID = getArguments().getString(LIFTID);
        llItemContainer = (LinearLayout) findViewById(R.id.ll_detail_container);
        etRemark = (EditText) findViewById(R.id.et_remark);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitDetail();
            }
        });
        setTitleStr("巡检详情");
        setPopOrFinish();
        requestDetail(liftID);
    }

    /**
     * 提交数据
     */
    private void submitDetail() {
        // The remark is read at tap time from the edit box, which requestDetail pre-fills with the
        // server's xjRemark.
        String remark = etRemark.getText().toString();
        // The progress bar opened here is closed in both the failure and the success callback.
        startProgressBar("提交中...");
        GetXjItemsResult.XjSubmitRequest request = new GetXjItemsResult.XjSubmitRequest(UserModelItf.getInstance().getUserId()
                , liftID, remark, submitParam);
        addToList(PatrolApi.SubmitXjItems(request)
                .subscribeWith(new MyDisposableSubscriber<SubmitXjItemsResult>(getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        toast(baseResult.des);
                        closePrograssBar();
                    }

                    @Override
                    public void onSuccess(SubmitXjItemsResult result) {
                        closePrograssBar();
                        if (result != null && result.isOK()) {
                            toast("提交成功");
                            // Subscribers to PatrolLiftRefresh receive the lift id, so other
                            // screens can reload data for this lift.
                            EventBus.getDefault().post(new MyEvent(EventTag.PatrolLiftRefresh, liftID));
                            // If there is a fragment below this one it pops back to it; otherwise
                            // this is the first fragment, and the whole host activity is closed.
                            if (getPreFragment() != null) {
                                pop();
                            } else {
                                getHostActivity().finish();
                            }
                        } else {
                            // A not-OK result shows the server's description, and a null result
                            // shows a fixed failure text.
                            toast(result == null ? "提交失败" : result.des);
                        }
                    }
                }));
    }

    /**
     * The null check skips the work when the submit button has not been bound yet.
     */
    private void refreshBtnStatus() {
        if (btnSubmit != null) {
            boolean enable = refreshPatrolData();
            btnSubmit.setEnabled(enable);
        }
    }

    /**
     * @return true-所有不正常项已处理完， 且必须选择正常或不正常
     */
    private boolean refreshPatrolData() {
        // refresh stays true unless some item has state "3"; needChoose becomes true once any item
        // has state "0" or "1".
        boolean refresh = true;
        boolean needChoose = false;
        // Cleared on each call so items are never counted twice across repeated rescans.
        submitParam.clear();
        if (llItemContainer instanceof ViewGroup) {
            ViewGroup parent = llItemContainer;
            int cnt = parent.getChildCount();
            for (int i = 0; i < cnt; i++) {
                View child = parent.getChildAt(i);
                if (child instanceof PatrolCardView) {
                    PatrolCardView pcv = (PatrolCardView) child;
                    List<GetXjDetailResult.XjItemDetailBean> list = pcv.getData();
                    for (GetXjDetailResult.XjItemDetailBean item : list) {
                        // A single "3" anywhere disables submit, whatever the other items hold.
                        if ("3".equals(item.state)) {
                            refresh = false;
                        }
                        if ("0".equals(item.state) || "1".equals(item.state)) {
                            needChoose = true;
                        }
                        // Every item is added whatever its state, in card order and then item
                        // order, so submitParam holds one entry per item.
                        submitParam.add(new GetXjItemsResult.XjPartBean(item.code, item.state));
                    }
                }
            }
        }
        // Example: states "1","2" give true and true, so the button is enabled; "1","3" give
        // false; "2","2" give needChoose false, so the button is disabled.
        return refresh && needChoose;
    }


    /**
     * 初始化巡检项目列表
     *
     * @param list
     */
    private void constructLayout(List<GetXjDetailResult.XjPartDetailBean> list) {
        llItemContainer.removeAllViews();
        llItemContainer.setTag(list);
        if (list != null) {
            for (GetXjDetailResult.XjPartDetailBean part : list) {
                PatrolCardView pcv = new PatrolCardView(getHostActivity());
                // The listener is attached to each card here, so card edits reach
                // refreshBtnStatus.
                pcv.setData(part, true, true);
                pcv.setOnDataChangedListener(listener);
                llItemContainer.addView(pcv);
            }
            // Computes the initial button state and submitParam from the loaded data before any
            // edit. It sits inside the null check, so a null list leaves the button as the layout
            // set it.
            refreshBtnStatus();
        }
    }

    private void requestDetail(String code) {
        addToList(PatrolApi.GetXjItems(UserModelItf.getInstance().getUserId(), code)
                .subscribeWith(new MyDisposableSubscriber<GetXjItemsResult>(getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        toast(baseResult.des);
                    }

                    @Override
                    public void onSuccess(GetXjItemsResult result) {
                        if (result != null && result.isOK()) {
                            // The remark box starts with the previously saved patrol remark so the
                            // user edits it rather than retyping it.
                            etRemark.setText(result.xjRemark);
                            constructLayout(result.list);
                        }
                    }
                }));
    }

}
