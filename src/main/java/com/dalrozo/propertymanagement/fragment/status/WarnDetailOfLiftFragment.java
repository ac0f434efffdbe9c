/*
 * Shows a lift's health warnings. The lift id and screen title come from the arguments. The
 * warning list is fetched once when the view is created, with swipe refresh and load-more turned
 * off. For each item a card is inflated, filled with its rank, dates, type, code, meaning and fix,
 * and appended to the ll_all container in the order the server returns them.
 */
package com.dalrozo.propertymanagement.fragment.status;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.network.LiftStatusApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.liftstatus.GetLiftHealthyWarnListResult;
import com.dalrozo.propertymanagement.view.common.LeftRightView;
import com.dalrozo.propertymanagement.view.swipetoload.SwipeToLoadLayout;

import io.reactivex.disposables.Disposable;

/**
 * 预警详情
 */

public class WarnDetailOfLiftFragment extends BaseFragment {
    private static final String TITLE = "TITLE";
    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivRight;
    private SwipeToLoadLayout swipeToLoadLayout;
    private LinearLayout llAll;
    private RecyclerView recycle;
    private LinearLayout llBasicInfo;
    private LeftRightView line1;
    private LeftRightView line2;
    private LeftRightView line3;
    private LeftRightView line4;
    private LeftRightView line5;
    private ImageView rlCall;
    private ImageView rlMonitor;
    private String lefitId;
    private String title;

    /**
     * The lift id is stored under the literal key "liftID", and onViewCreated must read it with
     * exactly that key.
     */
    public static WarnDetailOfLiftFragment newInstance(String lefitId, String title) {
        Bundle args = new Bundle();
        args.putString("liftID", lefitId);
        args.putString(TITLE, title);
        WarnDetailOfLiftFragment fragment = new WarnDetailOfLiftFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_warn_detail_of_lift;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads back the values newInstance stored. A missing key gives null, which is then sent
        // to the request as the lift id.
        lefitId = (String) getArguments().getString("liftID");
        title = (String) getArguments().getString(TITLE);
        setTitleStr(title);
        setPopOrFinish();
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        llAll = (LinearLayout) findViewById(R.id.ll_all);
        llBasicInfo = (LinearLayout) findViewById(R.id.ll_basic_info);
        recycle = (RecyclerView) findViewById(R.id.recycle);
        line1 = (LeftRightView) findViewById(R.id.line1);
        line2 = (LeftRightView) findViewById(R.id.line2);
        line3 = (LeftRightView) findViewById(R.id.line3);
        line4 = (LeftRightView) findViewById(R.id.line4);
        line5 = (LeftRightView) findViewById(R.id.line5);
        rlCall = (ImageView) findViewById(R.id.rl_call);
        rlMonitor = (ImageView) findViewById(R.id.rl_monitor);
        // The request starts before swipe refresh and load-more are turned off. Cards are added
        // from the callback, so calling fetchData again would append a duplicate set of cards.
        fetchData();
        swipeToLoadLayout.setLoadMoreEnabled(false);
        swipeToLoadLayout.setRefreshEnabled(false);
        rlCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        rlMonitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void fetchData() {
        Disposable subscribeWith = LiftStatusApi.GetLiftHealthyWarnList(lefitId)
                .subscribeWith(new MyDisposableSubscriber<GetLiftHealthyWarnListResult>(getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult response) {
                        // Server errors only toast the returned description. No progress bar is
                        // shown for this request.
                        toast(response.des);
                    }

                    @Override
                    public void onSuccess(GetLiftHealthyWarnListResult response) {
                        // A null or empty list adds no cards and shows no message, so the
                        // container keeps only its static content.
                        if (response.list != null && response.list.size() > 0) {
                            for (GetLiftHealthyWarnListResult.GetLiftHealthyWarnListResultItem item : response.list) {
                                addView(llAll, item);
                            }
                        }
                    }
                });
        addToList(subscribeWith);
    }

    private void addView(LinearLayout llAll, GetLiftHealthyWarnListResult.GetLiftHealthyWarnListResultItem item) {
        // Inflates with attachToRoot false so the card gets llAll's layout parameters, then adds
        // it explicitly at the end of the method.
        ViewGroup child = (ViewGroup) LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_warn, llAll, false);
        ImageView ivMark = (ImageView) child.findViewById(R.id.iv_mark);
        TextView tvMark = (TextView) child.findViewById(R.id.tv_mark);
        LeftRightView line1 = (LeftRightView) child.findViewById(R.id.line1);
        LeftRightView line2 = (LeftRightView) child.findViewById(R.id.line2);
        LeftRightView line3 = (LeftRightView) child.findViewById(R.id.line3);
        LeftRightView line4 = (LeftRightView) child.findViewById(R.id.line4);
        LeftRightView line5 = (LeftRightView) child.findViewById(R.id.line5);
        LeftRightView line6 = (LeftRightView) child.findViewById(R.id.line6);
        if (item.GzRank.equals("S")){
            ivMark.setImageResource(R.drawable.mark_red);
        }else {
            ivMark.setImageResource(R.drawable.mark_red);
        }
        // The rank is shown with the 级故障 suffix, so rank "S" shows as "S级故障".
        tvMark.setText(item.GzRank+"级"+"故障");
        line1.setData("开始时间", item.BeginDate);
        // The day count is wrapped in an HTML font tag. It appears colored only if
        // LeftRightView.setData renders HTML.
        line2.setData("持续天数", "<font color='#FF7B88'>" + item.KeepDays + "</font>天");
        line3.setData("部位类型", item.GzType);
        line4.setData("故障代码", item.GzCode);
        line5.setData("故障说明", item.GzMeaning);
        line6.setData("解决方案", item.GzWay);
        // Each card goes after the existing children, which keeps the order of the server's list.
        llAll.addView(child);
    }
}
