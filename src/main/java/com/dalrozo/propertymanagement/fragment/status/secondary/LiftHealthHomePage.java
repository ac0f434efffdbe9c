/*
 * Shows one lift's health score and a grouped list of its status items. onViewCreated reads the
 * lift id and name, wires the rating view and list, and calls getData. getData fetches details for
 * the current user and lift; on status 0, joinList flattens four categories into detailList with a
 * header row before each group, and refreshUI starts the rating animation and redraws the list.
 * The rating view reports each progress step back through its listener to refreshRating, which
 * updates the score text on every step and the verdict text when the animation ends. Tapping the
 * rating view runs getData again.
 */
package com.dalrozo.propertymanagement.fragment.status.secondary;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.model.UserModelItf;
import com.dalrozo.propertymanagement.network.LiftStatusApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.liftstatus.GetLiftHealthDetailResult;
import com.dalrozo.propertymanagement.util.logger.MyLog;
import com.dalrozo.propertymanagement.view.CircleRatingView2;

import java.util.ArrayList;
import java.util.List;

/*
    电梯健康状态分值 及 状态（点击以重新获取健康状态分数）
    详细 按大分类 列出安全状态、保养状态、监控状态、黑匣子状态
* */
public class LiftHealthHomePage extends BaseFragment {

    private static final String TAG = "LiftHealthHomePage";
    private static final String LIFTID = "LIFTID";
    private static final String LIFTNAME = "LIFTNAME";
    private String liftId;
    private String liftName;
    private TextView tvHealthProgress;
    private TextView tvHealthResult;
    private CircleRatingView2 crvRating;

    private RecyclerView recycle;// 电梯状态信息
    private MyLiftSafeStatusAdapter mAdapter;
    /**
     * A flat list mixing header rows (detailType 1) and item rows; it is rebuilt on each
     * successful fetch and read directly by the adapter.
     */
    private List<GetLiftHealthDetailResult.HealthDetail> detailList = new ArrayList<>();

    public static LiftHealthHomePage newInstance(String liftId, String liftName) {
        Bundle args = new Bundle();
        args.putString(LIFTID, liftId);
        args.putString(LIFTNAME, liftName);
        LiftHealthHomePage fragment = new LiftHealthHomePage();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_lift_health_homepage;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        liftId = getArguments().getString(LIFTID);
        liftName = getArguments().getString(LIFTNAME);
        setTitleStr(liftName);

        setPopOrFinish();

        tvHealthProgress = findViewById(R.id.tv_lift_health_progress);
        tvHealthResult = findViewById(R.id.tv_lift_health_hint);
        crvRating = findViewById(R.id.crv_rating);
        // Each tap re-runs the whole fetch, which resets the hint text to "checking" and rebuilds
        // the list.
        crvRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        // Intermediate steps update only the number; the final step also sets the verdict text for
        // the target score.
        crvRating.setOnProgressChangeListener(new CircleRatingView2.onProgressChangeListener() {
            @Override
            public void onProgressChanged(int curProgress) {
                refreshRating(curProgress,false);
            }

            @Override
            public void onRatFinished(int targetProgress) {
                refreshRating(targetProgress,true);
            }
        });
        // Shows "0分" until the first rating animation reports progress.
        setScoreTxt(0);
        recycle = this.findViewById(R.id.rv_lift_status);
        recycle.setNestedScrollingEnabled(false);
        recycle.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        mAdapter = new MyLiftSafeStatusAdapter();
        recycle.setAdapter(mAdapter);
        getData();
    }

    private void getData() {
        // The progress bar and "checking" text are shown first; every branch below closes the
        // progress bar, including the empty-id branch that never sends a request.
        startProgressBar("");
        tvHealthResult.setText(getText(R.string.lift_safe_status_checking));

        if (TextUtils.isEmpty(liftId)) {
            closePrograssBar();
            toast("无效的电梯ID");
        } else {
            // The request pairs the current user's id with this fragment's lift id.
            LiftStatusApi.getLiftHealthDetail(UserModelItf.getInstance().getUserId(), liftId)
                    .subscribe(new MyDisposableSubscriber<GetLiftHealthDetailResult>(getDialogController()) {
                        @Override
                        public void onNetWorkFail(Throwable t) {
                            MyLog.e(TAG,"getLiftHealthDetail onNetWorkFail!");
                            closePrograssBar();
                        }

                        @Override
                        public void onServerFail(BaseResult baseResult) {
                            closePrograssBar();
                            toast(baseResult.des);
                        }

                        @Override
                        public void onSuccess(GetLiftHealthDetailResult getLiftHealthDetailResult) {
                            closePrograssBar();
                            if (getLiftHealthDetailResult != null) {
                                // Only status 0 counts as data; any other status logs it and
                                // toasts des, leaving the list and rating as they were.
                                if (getLiftHealthDetailResult.status == 0) {
                                    detailList.clear();
                                    detailList.addAll(joinList(getLiftHealthDetailResult));
                                    String score = getLiftHealthDetailResult.getScore();
                                    // Defaults to 0 when the score is not an integer, e.g. "85"
                                    // gives 85 while null or "" throw inside parseInt, are caught,
                                    // and give 0.
                                    int sc = 0;
                                    try {
                                        sc = Integer.parseInt(score);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    refreshUI(sc);
                                } else {
                                    MyLog.e(TAG, "GetLiftHealthDetail Return " + getLiftHealthDetailResult.status);
                                    toast(getLiftHealthDetailResult.des);
                                }
                            } else {
                                MyLog.e(TAG, "GetLiftHealthDetail Is NULL!");
                            }
                        }
                    });
        }
    }

    /**
     * Both updates are posted to the UI thread. startRating animates toward rating, and its
     * progress comes back through the listener set in onViewCreated.
     */
    private void refreshUI(final int rating){
        getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (crvRating != null){
                    crvRating.startRating(rating);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * isFinished is true only when called from onRatFinished, so the verdict text changes once per
     * animation while the number follows every step.
     */
    private void refreshRating(final int rating,final boolean isFinished){
        getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinished){
                    tvHealthResult.setText(CircleRatingView2.getRatedText(rating));
                }
                setScoreTxt(rating);
            }
        });
    }

    /**
     * The number part gets a 90dip span, e.g. rating 85 gives "85分" with indexOf at 2, so
     * characters 0 to 2 ("85") are enlarged.
     */
    private void setScoreTxt(int rating){
        String score = rating + "分";
        SpannableString ss = new SpannableString(score);
        int index = score.indexOf("分");
        ss.setSpan(new AbsoluteSizeSpan(90,true),0,index,SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(15,true),index + 1,score.length(),SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvHealthProgress.setText(ss);
    }

    /**
     * Two row layouts are chosen by detailType: 1 is a category header and any other value is an
     * item row.
     */
    private class MyLiftSafeStatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public static final int TYPE_CONTENT = 0;
        public static final int TYPE_HEAD = 1;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater mInflater = LayoutInflater.from(getHostActivity());
            // Stays null only for a view type outside the two cases, but getItemViewType returns
            // only 0 or 1.
            RecyclerView.ViewHolder holder = null;
            ViewGroup vContent;
            ViewGroup vHead;
            switch (viewType) {
                case TYPE_CONTENT:
                    vContent = (ViewGroup) mInflater.inflate(R.layout.adapter_lift_status_content, parent, false);
                    StatusContentVH vContentHolder = new StatusContentVH(vContent);
                    holder = vContentHolder;
                    break;
                case TYPE_HEAD:
                    vHead = (ViewGroup) mInflater.inflate(R.layout.adapter_lift_status_head, parent, false);
                    holder = new StatusHeadVH(vHead);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast below relies on onCreateViewHolder having built the holder type matching
            // this row's detailType, the same test getItemViewType uses.
            GetLiftHealthDetailResult.HealthDetail hd = detailList.get(position);
            boolean isOK = hd.isOK();
            if (hd.getDetailType() == 1) {
                StatusHeadVH headHolder = (StatusHeadVH) holder;
                headHolder.tvCategoryTitle.setText(hd.getItemText());
                headHolder.tvCategoryStatus.setText(hd.getItemValue());
                if (isOK) {
                    headHolder.tvCategoryStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    headHolder.tvCategoryStatus.setTextColor(getResources().getColor(R.color.health_fail_red));
                }
            } else {
                StatusContentVH contentHolder = (StatusContentVH) holder;
                contentHolder.tvItemContent.setText(hd.getItemText());
                contentHolder.tvItemStatus.setText(hd.getItemValue());
                // The score text is cleared when AddScore is empty, because a recycled holder
                // would otherwise keep the previous row's score.
                if (!TextUtils.isEmpty(hd.AddScore)){
                    contentHolder.tvScore.setText(hd.AddScore + "分");
                }else{
                    contentHolder.tvScore.setText("");
                }
                // Icon and color are set in both branches so a recycled holder never keeps the
                // other state.
                if (isOK) {
                    contentHolder.ivItemStatus.setBackgroundResource(R.drawable.lift_status_ok);
                    contentHolder.tvItemStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    contentHolder.ivItemStatus.setBackgroundResource(R.drawable.lift_status_fail);
                    contentHolder.tvItemStatus.setTextColor(getResources().getColor(R.color.health_fail_red));
                }
            }
        }

        @Override
        public int getItemCount() {
            return detailList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Must make the same detailType-1 test as onBindViewHolder, or the casts there would
            // receive the wrong holder type.
            int type = 0;
            GetLiftHealthDetailResult.HealthDetail hd = detailList.get(position);
            if (hd.getDetailType() != 1) {
                type = TYPE_CONTENT;
            } else {
                type = TYPE_HEAD;
            }
            return type;
        }
    }

    private class StatusContentVH extends RecyclerView.ViewHolder {
        private ImageView ivItemStatus;
        private TextView tvItemContent;
        private TextView tvItemStatus;
        private TextView tvScore;

        public StatusContentVH(View itemView) {
            super(itemView);
            ivItemStatus = (ImageView) itemView.findViewById(R.id.iv_lift_safe_status);
            tvItemContent = (TextView) itemView.findViewById(R.id.tv_lift_safe_item_content);
            tvItemStatus = (TextView) itemView.findViewById(R.id.tv_lift_safe_item_status);
            tvScore = itemView.findViewById(R.id.tv_score);
        }
    }

    private class StatusHeadVH extends RecyclerView.ViewHolder {
        private TextView tvCategoryTitle;
        private TextView tvCategoryStatus;

        public StatusHeadVH(View itemView) {
            super(itemView);
            tvCategoryTitle = (TextView) itemView.findViewById(R.id.tv_status_title);
            tvCategoryStatus = (TextView) itemView.findViewById(R.id.lift_safe_status);
        }
    }

    /**
     * Builds rows in fixed order: safety, maintenance, monitoring, black box. Safety and
     * maintenance appear only when their lists are non-empty. Monitoring and black box always get
     * a header, marked not OK when their list is null or empty. A header is OK only when none of
     * its items fail, e.g. a safety list of 3 items with one failing gives a not-OK header
     * followed by those 3 rows. A null result returns an empty list.
     */
    private List<GetLiftHealthDetailResult.HealthDetail> joinList(GetLiftHealthDetailResult getLiftHealthDetailResult) {
        List<GetLiftHealthDetailResult.HealthDetail> joinedList = new ArrayList<>();
        if (getLiftHealthDetailResult != null) {
            if (getLiftHealthDetailResult.getAqList() != null && getLiftHealthDetailResult.getAqList().size() > 0) {
                // 安全状态
                GetLiftHealthDetailResult.HealthDetail hda = new GetLiftHealthDetailResult.HealthDetail();
                hda.setDetailType(1);
                hda.setItemText(getString(R.string.lift_safe_status));
                // Only the failure count at index 0 decides the header state; the total at index 1
                // is not read.
                int[] eArray = getExceptionCount(getLiftHealthDetailResult.getAqList());
                if (eArray[0] <= 0) {
                    hda.setOK(true);
                } else {
                    hda.setOK(false);
                }
                hda.setItemValue(getLiftHealthDetailResult.getAqRemark());
                joinedList.add(hda);
                joinedList.addAll(getLiftHealthDetailResult.getAqList());
            }
            // 保养状态
            if (getLiftHealthDetailResult.getWbList() != null && getLiftHealthDetailResult.getWbList().size() > 0) {
                GetLiftHealthDetailResult.HealthDetail hdb = new GetLiftHealthDetailResult.HealthDetail();
                hdb.setDetailType(1);
                hdb.setItemText(getString(R.string.lift_maintenance_status));
                int[] eArray = getExceptionCount(getLiftHealthDetailResult.getWbList());
                if (eArray[0] <= 0) {
                    hdb.setOK(true);
                } else {
                    hdb.setOK(false);
                }
                hdb.setItemValue(getLiftHealthDetailResult.getWbRemark());
                joinedList.add(hdb);
                joinedList.addAll(getLiftHealthDetailResult.getWbList());
            }
            // 监控状态
            GetLiftHealthDetailResult.HealthDetail hdc = new GetLiftHealthDetailResult.HealthDetail();
            if (getLiftHealthDetailResult.getWatchList() != null && getLiftHealthDetailResult.getWatchList().size() > 0) {
                hdc.setDetailType(1);
                hdc.setItemText(getString(R.string.lift_watch_status));
                int[] eArray = getExceptionCount(getLiftHealthDetailResult.getWatchList());
                if (eArray[0] <= 0){
                    hdc.setOK(true);
                }else{
                    hdc.setOK(false);
                }
                hdc.setItemValue(getLiftHealthDetailResult.getWatchRemark());
                joinedList.add(hdc);
                joinedList.addAll(getLiftHealthDetailResult.getWatchList());
            }else{
                hdc.setDetailType(1);
                hdc.setItemText(getString(R.string.lift_watch_status));
                hdc.setOK(false);
                hdc.setItemValue(getLiftHealthDetailResult.getWatchRemark());
                joinedList.add(hdc);
            }
            // 黑匣子状态
            GetLiftHealthDetailResult.HealthDetail hdd = new GetLiftHealthDetailResult.HealthDetail();
            if (getLiftHealthDetailResult.getBaList() != null && getLiftHealthDetailResult.getBaList().size() > 0) {
                hdd.setDetailType(1);
                hdd.setItemText(getString(R.string.lift_black_box_status));
                int[] eArray = getExceptionCount(getLiftHealthDetailResult.getBaList());
                if (eArray[0] <= 0){
                    hdd.setOK(true);
                }else{
                    hdd.setOK(false);
                }
                hdd.setItemValue(getLiftHealthDetailResult.getBaRemark());
                joinedList.add(hdd);
                joinedList.addAll(getLiftHealthDetailResult.getBaList());
            }else{
                hdd.setDetailType(1);
                hdd.setItemText(getString(R.string.lift_black_box_status));
                hdd.setOK(false);
                hdd.setItemValue(getLiftHealthDetailResult.getBaRemark());
                joinedList.add(hdd);
            }
        }
        return joinedList;
    }

    // eCount[0] 异常计数，eCount[1] 总计数
    private int[] getExceptionCount(List<GetLiftHealthDetailResult.HealthDetail> dList) {
        // Null or empty input yields {0, 0}; e.g. 4 items with 1 not OK yields {1, 4}.
        int eCount[] = {0, 0};
        if (dList != null && dList.size() > 0) {
            eCount[1] = dList.size();
            for (GetLiftHealthDetailResult.HealthDetail detail : dList) {
                if (!detail.isOK()) {
                    eCount[0]++;
                }
            }
        }
        return eCount;
    }
}
