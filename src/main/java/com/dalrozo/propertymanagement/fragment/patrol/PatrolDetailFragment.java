/*
 * Shows one patrol record read-only, loaded one of two ways depending on which argument the
 * factory stored. With a non-empty lift id it adds a modify action and loads through GetXjItems;
 * otherwise it loads by record id through GetXjDetail. Both success handlers fill the same header
 * text views, rebuild the card list and switch the bottom status panels on the result's done flag.
 * The views are bound in onViewCreated before either request starts, so the callbacks can write to
 * them.
 */
package com.dalrozo.propertymanagement.fragment.patrol;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.model.UserModelItf;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.PatrolApi;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.repair.GetXjDetailResult;
import com.dalrozo.propertymanagement.network.result.repair.GetXjItemsResult;
import com.dalrozo.propertymanagement.view.PatrolCardView;

import java.util.List;

/**
 * 巡检项目明细页面(只读)
 */

public class PatrolDetailFragment extends BaseFragment {




    /**
     * Stores only the record id, so mLiftID later reads null and onViewCreated takes the
     * GetXjDetail branch.
     */
    public static PatrolDetailFragment newInstance(String id) {
        Bundle args = new Bundle();
        args.putString(XJID, id);
        PatrolDetailFragment fragment = new PatrolDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores only the lift id, which selects the editable-entry branch in onViewCreated.
     */
    public static PatrolDetailFragment newInstanceByLift(String id) {
        Bundle args = new Bundle();
        args.putString(LIFTID, id);
        PatrolDetailFragment fragment = new PatrolDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_patrol_detail;
    }

    private LinearLayout llItemContainer,llBottom,llBottomNoData;
    private TextView tvRemark, tvPerson, tvTime, tvXjRemark;
    /**
     * These keys are shared by the two factories and onViewCreated and must match for the
     * arguments to be found.
     */
    private static final String XJID = "XJID";
    private static final String LIFTID = "LIFTID";
    private String mXjID, mLiftID;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When built through a factory, one of these two holds the id and the other reads null.
        mXjID = getArguments().getString(XJID);
        mLiftID = getArguments().getString(LIFTID);
        llItemContainer = (LinearLayout) findViewById(R.id.ll_detail_container);
        llBottom = (LinearLayout) findViewById(R.id.ll_bottom_status);
        llBottomNoData = (LinearLayout) findViewById(R.id.ll_bottom_status_no_data);
        tvRemark = (TextView) findViewById(R.id.tv_remark);
        tvPerson = (TextView) findViewById(R.id.tv_person);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvXjRemark = (TextView) findViewById(R.id.tv_xj_remark);
        setTitleStr("巡检详情");
        setPopOrFinish();
        // TextUtils.isEmpty treats null and "" alike, so the lift branch wins whenever a non-empty
        // lift id is present, even if a record id were also set.
        if (!TextUtils.isEmpty(mLiftID)) {
            // A lift's latest patrol can be changed from here.
            TextView tvRight = (TextView) findViewById(R.id.tv_right);
            tvRight.setText("修改");
            tvRight.setVisibility(View.VISIBLE);
            tvRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The edit screen is keyed by the same lift id, not by a record id.
                    start(PatrolDetailModifyFragment.newInstance(mLiftID));
                }
            });
            requestDetailByLift(mLiftID);
        } else {
            requestDetail(mXjID);
        }

    }

    /**
     * The two bottom panels are mutually exclusive: done shows llBottom and hides the no-data
     * panel, and not done does the reverse. INVISIBLE keeps their space in the layout. An empty
     * remark leaves whatever text tvXjRemark already had.
     */
    private void refreshXjStatus(String xjRemark, boolean isXj) {
        if (llBottom != null && llBottomNoData != null) {
            llBottom.setVisibility(isXj ? View.VISIBLE : View.INVISIBLE);
            llBottomNoData.setVisibility(isXj ? View.INVISIBLE : View.VISIBLE);
            if (tvXjRemark != null && !TextUtils.isEmpty(xjRemark)) {
                tvXjRemark.setText(xjRemark);
            }
        }

    }

    /**
     * 初始化巡检项目列表
     *
     * @param list
     */
    private void constructLayout(List<GetXjDetailResult.XjPartDetailBean> list, boolean isXj) {
        // Clearing first means a repeated load replaces the cards instead of appending duplicates;
        // a null list leaves the container empty.
        llItemContainer.removeAllViews();
        if (list != null) {
            for (GetXjDetailResult.XjPartDetailBean part : list) {
                PatrolCardView pcv = new PatrolCardView(getHostActivity());
                // The done flag is passed to every card, so all parts render in the same mode.
                pcv.setData(part, isXj);
                llItemContainer.addView(pcv);
            }
        }
    }

    private void requestDetail(String id) {
        // The subscription goes to addToList, and the subscriber receives the fragment's dialog
        // controller. A server failure only shows the returned description as a toast.
        addToList(PatrolApi.GetXjDetail(UserModelItf.getInstance().getUserId(), id)
                .subscribeWith(new MyDisposableSubscriber<GetXjDetailResult>(getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        toast(baseResult.des);
                    }

                    @Override
                    public void onSuccess(GetXjDetailResult result) {
                        // A null or not-OK result changes nothing on screen and shows no message
                        // from this handler.
                        if (result != null && result.isOK()) {
                            tvRemark.setText("备注: " + result.xjRemark);
                            tvPerson.setText(result.xjPerson);
                            tvTime.setText(result.xjTime);
                            constructLayout(result.list, result.done);
                            // The header uses xjRemark while the bottom panel uses the separate
                            // remark field.
                            refreshXjStatus(result.remark, result.done);
                        }
                    }
                }));
    }

    /**
     * Same flow as requestDetail, but the lift id goes to GetXjItems and the response type is
     * GetXjItemsResult.
     */
    private void requestDetailByLift(String id) {
        addToList(PatrolApi.GetXjItems(UserModelItf.getInstance().getUserId(), id)
                .subscribeWith(new MyDisposableSubscriber<GetXjItemsResult>(getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        toast(baseResult.des);
                    }

                    @Override
                    public void onSuccess(GetXjItemsResult result) {
                        if (result != null && result.isOK()) {
                            tvRemark.setText("备注: " + result.xjRemark);
                            tvPerson.setText(result.xjPerson);
                            tvTime.setText(result.xjTime);
                            constructLayout(result.list, result.done);
                            refreshXjStatus(result.remark, result.done);

                        }
                    }
                }));
    }

}
