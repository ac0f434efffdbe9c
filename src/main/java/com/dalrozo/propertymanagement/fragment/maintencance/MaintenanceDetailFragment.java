/*
 * Shows one lift maintenance record and lets the user rate it, sign it and leave notes on it. The
 * record's GUID travels in the fragment arguments, and a pull-to-refresh reloads two things at
 * once: the record detail, which bindData spreads over the header, the score rings, the photo
 * strips and the evaluation form, and the first page of notes. Load-more then appends further note
 * pages. Submitting an evaluation may first upload a newly drawn signature, and that signature
 * arrives through the FinishSignature event. Sending a note, or a successful evaluation, triggers
 * a fresh refresh so the screen shows what the server now holds.
 */
package com.dalrozo.propertymanagement.fragment.maintencance;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.mikephil.charting.charts.BarChart;
import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.adapter.AdapterNote;
import com.dalrozo.propertymanagement.core.BaseActivity;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.core.EventTag;
import com.dalrozo.propertymanagement.core.MyEvent;
import com.dalrozo.propertymanagement.fragment.user.SignatureFragment;
import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.model.UserModelItf;
import com.dalrozo.propertymanagement.network.MaintenanceApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.NoteApi;
import com.dalrozo.propertymanagement.network.UserApi;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.maintenance.MaintenanceDetailResult;
import com.dalrozo.propertymanagement.network.result.note.GetLeaveMessageResult;
import com.dalrozo.propertymanagement.pop.CommentsDialogFragment;
import com.dalrozo.propertymanagement.thirdlibrary.ImageLoaderProxy;
import com.dalrozo.propertymanagement.util.bos.CommanBosUploadUtil;
import com.dalrozo.propertymanagement.view.CircleProgressView;
import com.dalrozo.propertymanagement.view.LinearCircle;
import com.dalrozo.propertymanagement.view.RatingBar;
import com.dalrozo.propertymanagement.view.common.LeftRightView;
import com.dalrozo.propertymanagement.view.swipetoload.OnLoadMoreListener;
import com.dalrozo.propertymanagement.view.swipetoload.OnRefreshListener;
import com.dalrozo.propertymanagement.view.swipetoload.SwipeToLoadLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPagerActivity;

/**
 * Also acts as the swipe layout's refresh and load-more listener, so onRefresh and onLoadMore
 * below are driven both by user gestures and by explicit calls from this class.
 */
public class MaintenanceDetailFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener {
    private ImageView ivLeft;
    private TextView tvTitle, tvRight;
    private ImageView ivRight;
    private RecyclerView recyclePhoto;
    private RecyclerView recycleMark;
    private RecyclerView recyclePoint;
    private LeftRightView part11;
    private LeftRightView part12;
    private LeftRightView part13;
    private LeftRightView part14;
    private TextView tvPart21;
    private LinearLayout llChart;
    private BarChart chart1;
    private TextView tvOkCount, tvBadCount, tvUndoCount;
    private TextView tvPart22;
    private LinearLayout llBaResultDes;

    private CircleProgressView proTime;
    private CircleProgressView proPoint;
    private CircleProgressView proList;
    private CircleProgressView proScore;
    private LinearCircle proAllScore;
    private TextView tvScore;
    private LeftRightView part31;
    private LeftRightView part35;
    private LeftRightView part32;
    private LeftRightView part33;
    private LeftRightView part34;
    private LeftRightView part36;
    private LeftRightView part37;
    private LinearLayout llMark, llPhoto, llBaResult;
    private TextView tvResultOk, tvResultError;
    private TextView tvGoDetail, tvKeyPoints;
    private LinearLayout llEvaluate;
    private LeftRightView part41;
    private LeftRightView part42;
    private RatingBar rbar1;
    private RatingBar rbar2;
    private TextView tvDes;
    private EditText etDes;
    private ImageView ivSign;
    private ImageView ivAddSign;
    private LinearLayout llSend;
    private TextView tvSend;
    private RecyclerView recycleNote;
    private LinearLayout llNote;
    private SwipeToLoadLayout swipeToLoadLayout;

    PhotoAdapter adapter;
    MarkAdapter markAdapter;
    PointAdapter pointAdapter;
    /**
     * Bundle key under which newInstance stores the maintenance GUID and onViewCreated reads it
     * back.
     */
    private static final String WBGUID = "WBGUID";
    private String WbGuid;

    /**
     * These three lists are the same instances the photo, signature and key-point adapters read.
     * bindData refills them with clear and addAll and never reassigns them, so the adapters keep
     * seeing the current data.
     */
    private List<MaintenanceDetailResult.WbPic> wbPics = new ArrayList<>();
    private List<MaintenanceDetailResult.QmImg> qmImgs = new ArrayList<>();
    private List<MaintenanceDetailResult.KeyPoint> keyPoints = new ArrayList<>();


    /**
     * Stores the GUID in the arguments rather than in a field, so the value is still present when
     * onViewCreated runs after the fragment is recreated.
     */
    public static MaintenanceDetailFragment newInstance(String WbGuid) {

        Bundle args = new Bundle();
        args.putString(WBGUID, WbGuid);
        MaintenanceDetailFragment fragment = new MaintenanceDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_maintenance_detail;
    }

    /**
     * WbGuid must be read from the arguments before the posted onRefresh runs, because both
     * network calls send it. Every view is looked up here, and the horizontal lists get adapters
     * bound to the still-empty lists. The first load is posted so that it starts only after this
     * method returns and the layout is attached.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WbGuid = getArguments().getString(WBGUID);
        setPopOrFinish();
        setTitleStr("保养详情");
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        ivRight = (ImageView) findViewById(R.id.iv_right);

        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        part11 = (LeftRightView) findViewById(R.id.part1_1);
        part12 = (LeftRightView) findViewById(R.id.part1_2);
        part13 = (LeftRightView) findViewById(R.id.part1_3);
        part14 = (LeftRightView) findViewById(R.id.part1_4);
        llBaResult = (LinearLayout) findViewById(R.id.ll_ba_result);
        tvPart21 = (TextView) findViewById(R.id.tv_part2_1);
        llChart = (LinearLayout) findViewById(R.id.ll_chart);
        chart1 = (BarChart) findViewById(R.id.chart1);
        tvOkCount = (TextView) findViewById(R.id.tv_ok_count);
        tvBadCount = (TextView) findViewById(R.id.tv_bad_count);
        tvUndoCount = (TextView) findViewById(R.id.tv_undo_count);
        tvPart22 = (TextView) findViewById(R.id.tv_part2_2);
        llBaResultDes = (LinearLayout) findViewById(R.id.ll_ba_result_des);
        proAllScore = (LinearCircle) findViewById(R.id.pro_all_score);
        tvScore = (TextView) findViewById(R.id.tv_score);
        proTime = (CircleProgressView) findViewById(R.id.pro_time);
        proPoint = (CircleProgressView) findViewById(R.id.pro_point);
        proList = (CircleProgressView) findViewById(R.id.pro_list);
        proScore = (CircleProgressView) findViewById(R.id.pro_score);

        tvKeyPoints = (TextView) findViewById(R.id.tv_key_points);
        part31 = (LeftRightView) findViewById(R.id.part3_1);
        part32 = (LeftRightView) findViewById(R.id.part3_2);
        part33 = (LeftRightView) findViewById(R.id.part3_3);
        part34 = (LeftRightView) findViewById(R.id.part3_4);
        recyclePoint = (RecyclerView) findViewById(R.id.recycle_point);
        part35 = (LeftRightView) findViewById(R.id.part3_5);
        part36 = (LeftRightView) findViewById(R.id.part3_6);
        part37 = (LeftRightView) findViewById(R.id.part3_7);
        llMark = (LinearLayout) findViewById(R.id.ll_mark);
        recycleMark = (RecyclerView) findViewById(R.id.recycle_mark);
        llPhoto = (LinearLayout) findViewById(R.id.ll_photo);
        recyclePhoto = (RecyclerView) findViewById(R.id.recycle_photo);
        tvResultOk = (TextView) findViewById(R.id.tv_result_ok);
        tvResultError = (TextView) findViewById(R.id.tv_result_error);
        tvGoDetail = (TextView) findViewById(R.id.tv_go_detail);

        llEvaluate = (LinearLayout) findViewById(R.id.ll_evaluate);
        part41 = (LeftRightView) findViewById(R.id.part4_1);
        part42 = (LeftRightView) findViewById(R.id.part4_2);
        rbar1 = (RatingBar) findViewById(R.id.rbar_1);
        rbar2 = (RatingBar) findViewById(R.id.rbar_2);
        tvDes = (TextView) findViewById(R.id.tv_des);
        etDes = (EditText) findViewById(R.id.et_des);
        ivSign = (ImageView) findViewById(R.id.iv_sign);
        ivAddSign = (ImageView) findViewById(R.id.iv_add_sign);
        llSend = (LinearLayout) findViewById(R.id.ll_send);
        tvSend = (TextView) findViewById(R.id.tv_send);

        recycleNote = (RecyclerView) findViewById(R.id.recycle_note);
        llNote = (LinearLayout) findViewById(R.id.ll_note);

        // The title-bar right text becomes the history button, whose click handler is installed
        // later in bindData once the lift ID is known.
        tvRight.setText("历史保养");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        tvRight.setTextColor(getResources().getColor(R.color.white));
        // Opens the comment input popup anchored on the send row and toggles the soft keyboard.
        // Blank input is dropped, and any other text goes to sendNote.
        llSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentsDialogFragment inputPopWindow = new CommentsDialogFragment(
                        new CommentsDialogFragment.InputCallBack() {
                            @Override
                            public void onSendAciton(String result) {
                                if (!TextUtils.isEmpty(result)) {
                                    sendNote(result);
                                }
                            }
                        }, llSend, getHostActivity());
                inputPopWindow.pop();
                InputMethodManager imm = (InputMethodManager) getHostActivity().getSystemService
                        (Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        adapter = new PhotoAdapter();
        recyclePhoto.setAdapter(adapter);
        recyclePhoto.setLayoutManager(new LinearLayoutManager(getHostActivity(), LinearLayoutManager.HORIZONTAL, false));

        markAdapter = new MarkAdapter();
        recycleMark.setAdapter(markAdapter);
        recycleMark.setLayoutManager(new LinearLayoutManager(getHostActivity(), LinearLayoutManager.HORIZONTAL, false));

        pointAdapter = new PointAdapter();
        recyclePoint.setAdapter(pointAdapter);
        recyclePoint.setLayoutManager(new LinearLayoutManager(getHostActivity(), LinearLayoutManager.HORIZONTAL, false));

        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        swipeToLoadLayout.setLoadMoreEnabled(true);
        // Posting rather than calling directly lets the swipe layout finish its own setup before
        // refresh starts; the first refresh loads both the detail and note page one.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                onRefresh();
            }
        });

        // Each of the four progress rings gets a fixed colour; only the overall score ring changes
        // colour by score, in bindData.
        proTime.setCircle_color("#696DF7");
        proPoint.setCircle_color("#FEB912");
        proList.setCircle_color("#FF445C");
        proScore.setCircle_color("#07DD8F");

        setClickEvent();
    }

    /**
     * Gives the note row the same popup-and-keyboard behaviour as the send row, so either one
     * leads to sendNote with non-blank text.
     */
    private void setClickEvent() {
        llNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentsDialogFragment inputPopWindow = new CommentsDialogFragment(
                        new CommentsDialogFragment.InputCallBack() {
                            @Override
                            public void onSendAciton(String result) {
                                if (!TextUtils.isEmpty(result)) {
                                    sendNote(result);
                                }
                            }
                        }, llNote, getHostActivity());
                inputPopWindow.pop();
                InputMethodManager imm = (InputMethodManager) getHostActivity().getSystemService
                        (Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
    }

    /**
     * Joins the key point names with the "、" separator. Each name is prefixed with the separator,
     * and the leading one is then removed: for names A and B the loop builds "、A、B", which becomes
     * "A、B". A null or empty list returns "".
     */
    private String genKeyPoints(List<MaintenanceDetailResult.KeyPoint> points) {
        String kp = "";
        if (points != null) {
            for (MaintenanceDetailResult.KeyPoint p : points) {
                kp = kp + "、" + p.KeyPointName;
            }
            kp = kp.replaceFirst("、", "");
        }
        return kp;
    }

    /**
     * Fills the whole screen from one detail result, and runs again on every refresh. Each click
     * handler set here captures that result, so it is replaced on each bind and always uses the
     * latest record.
     */
    private void bindData(MaintenanceDetailResult result) {
        wbPics.clear();
        wbPics.addAll(result.WbPicList);
        qmImgs.clear();
        qmImgs.addAll(result.QmImgList);

        keyPoints.clear();
        keyPoints.addAll(result.KeyPointList);

        // Each photo strip is hidden when its list is empty, so a record with no maintenance
        // photos shows no empty photo section.
        llPhoto.setVisibility(wbPics.size() > 0 ? View.VISIBLE : View.GONE);
        llMark.setVisibility(qmImgs.size() > 0 ? View.VISIBLE : View.GONE);

        adapter.notifyDataSetChanged();
        markAdapter.notifyDataSetChanged();
        // The key point list is rebound by setting its adapter again instead of notifying it,
        // which forces all its rows to be recreated from keyPoints.
        recyclePoint.setAdapter(pointAdapter);

        recycleNote.setNestedScrollingEnabled(false);
        // The location line joins the estate name, address and internal number followed by a lift
        // suffix; the same string is passed to both detail screens opened below.
        part11.setData("电梯位置", result.YzName + result.Address + result.InternalNum + "号梯");
        part12.setData("注册代码", result.RegisterCode);
        part13.setVisibility(View.GONE);
        part14.setVisibility(View.GONE);

        // When the attendance block is absent, none of the score views are touched, so they keep
        // whatever a previous bind put there.
        if (result.WbAttendance != null) {
            proAllScore.setScore(result.WbAttendance.Score);
            proAllScore.setLineColor(getColorByScore(result.WbAttendance.Score));
            tvScore.setText("" + result.WbAttendance.Score);

            proTime.setmTxtHint1(result.WbAttendance.JdWorkTime);
            // Work time arrives as a "done/total" fraction turned into a percent: "3/4" gives
            // 0.75, shown as progress 75. Text that does not split into exactly two parts leaves
            // the ring unchanged, and so does a part that is not an integer, because the parse
            // exception is swallowed.
            String[] temp = result.WbAttendance.WorkTime.split("/");
            if (temp.length == 2) {
                try {
                    double pro = (Integer.parseInt(temp[0]) * 1.0) / (Integer.parseInt(temp[1]));
                    proTime.setProgress((int) (pro * 100));
                } catch (Exception e) {

                }
            }

            proPoint.setmTxtHint1(result.WbAttendance.PicCount);
            // The joined key point names replace the label text only when there is at least one
            // name; otherwise the layout's own text stays.
            String kp = genKeyPoints(keyPoints);
            if (!TextUtils.isEmpty(kp)) {
                tvKeyPoints.setText(kp);
            }

            // The photo count uses the same "done/total" parsing as work time: "5/8" gives 0.625,
            // which is cast to progress 62.
            temp = result.WbAttendance.PicCount.split("/");
            if (temp.length == 2) {
                try {
                    double pro = (Integer.parseInt(temp[0]) * 1.0) / (Integer.parseInt(temp[1]));
                    proPoint.setProgress((int) (pro * 100));
                } catch (Exception e) {

                }
            }

            // The item count follows the same fraction-to-percent rule, for example "20/20" gives
            // 100.
            proList.setmTxtHint1(result.WbAttendance.ItemCount);
            temp = result.WbAttendance.ItemCount.split("/");
            if (temp.length == 2) {
                try {
                    double pro = (Integer.parseInt(temp[0]) * 1.0) / (Integer.parseInt(temp[1]));
                    proList.setProgress((int) (pro * 100));
                } catch (Exception e) {

                }
            }

            // The safety score is a single integer divided by 30 rather than a fraction, so "24"
            // gives 0.8 and progress 80. A value that does not parse leaves the ring as it was.
            proScore.setmTxtHint1(result.WbAttendance.SafeRemark);
            try {
                double pro = (Integer.parseInt(result.WbAttendance.SafeScore) * 1.0) / 30;
                proScore.setProgress((int) (pro * 100));
            } catch (Exception e) {

            }
        }
        // The status code picks the scan type label: "0" or "1" maps to the electronic code label,
        // "2" to the paper code label, and any other value, null included, keeps the unknown
        // label.
        String scanType = "未知二维码";
        if ("0".equals(result.QrStatus) || "1".equals(result.QrStatus)) {
            scanType = "电子二维码";
        } else if ("2".equals(result.QrStatus)) {
            scanType = "纸质二维码";
        }
        part31.setData("保养类型", result.WbType);
        part37.setData("扫码类型", scanType);
        part32.setData("保养时间", result.WbStartTime);
        part33.setData("完成时间", result.WbEndTime);
        part34.setData("保养用时", result.WbUsingTime);
        part35.setData("维保人员", result.WbPersonName);
        part36.setData("维保公司", result.WbUnitName);
        tvResultOk.setText(result.NormalItemCount + "项正常");
        tvResultError.setText(result.AbNormalItemCount + "项异常");

        // History is opened by lift ID, not by maintenance GUID, so it lists all maintenance of
        // this lift.
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(MaintenanceHistoryDetailFragment.newInstance(result.LiftID, result
                        .YzName + result.Address + result.InternalNum + "号梯"));

            }
        });
        // The detail button opens the itemised view of this one maintenance by its GUID.
        tvGoDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(MaintenanceDetaildetail.newInstance(result.WbGuid, result.YzName + result
                        .Address + result.InternalNum + "号梯"));

            }
        });
        // The black box's part of this maintenance: the lift's S-level warnings after it.
        llBaResult.setVisibility(View.VISIBLE);
        // The chart block stays hidden; this section only offers the link below.
        llChart.setVisibility(View.GONE);
        tvPart21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(ErrorSWarnOfLiftAfterMaintanceFragment.newInstance(result.WbGuid));
            }
        });

        // When an evaluation already exists, the form turns read-only. The bars are made
        // unclickable, the typed remark is shown as text in place of the edit box, and the send
        // row is hidden. The first bar shows PjScore2 and the second PjScore1, which matches
        // submitE, where the second bar's value is sent before the first's.
        if (result.HasDone) {
            rbar1.setStar(result.PjScore2);
            rbar1.setClickable(false);
            rbar2.setClickable(false);
            rbar2.setStar(result.PjScore1);
            tvDes.setVisibility(View.VISIBLE);
            etDes.setVisibility(View.GONE);
            llSend.setVisibility(View.GONE);
            tvDes.setText(result.PjRemark);
            part41.setData("评价人", result.PjUserName);
            part42.setData("评价时间", result.PjTime);
            // The stored signature image can be tapped to open it in the full-screen pager. The
            // add-signature button is made invisible but keeps its space, so the layout does not
            // shift.
            if (!TextUtils.isEmpty(result.WYQMURL)) {
                ivSign.setVisibility(View.VISIBLE);
                ImageLoaderProxy.display(getContext(), result.WYQMURL, ivSign);
                ArrayList<String> temp = new ArrayList<>();
                temp.add(result.WYQMURL);
                ivSign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PhotoPagerActivity.startMySelf(getHostActivity(), 0, temp, false);
                    }
                });
                ivAddSign.setVisibility(View.INVISIBLE);
            } else {
                ivSign.setVisibility(View.INVISIBLE);
                ivAddSign.setVisibility(View.INVISIBLE);
            }
        } else {
            // Without an evaluation, the form appears only when the inherited isMain flag is
            // false; otherwise the whole evaluation section is hidden.
            if (isMain) {
                llEvaluate.setVisibility(View.GONE);
            } else {
                part41.setVisibility(View.GONE);
                part42.setVisibility(View.GONE);
                // Both bars start at five stars, matching the initial star1 and star2 values, so a
                // submit made without touching the bars sends 5 for each.
                rbar1.setStar(5);
                rbar2.setStar(5);
                rbar1.setClickable(true);
                rbar2.setClickable(true);
                rbar1.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
                    @Override
                    public void onRatingChange(float ratingCount) {
                        star1 = ratingCount;
                    }
                });
                rbar2.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
                    @Override
                    public void onRatingChange(float ratingCount) {
                        star2 = ratingCount;
                    }
                });
                tvDes.setVisibility(View.GONE);
                etDes.setVisibility(View.VISIBLE);
                llSend.setVisibility(View.VISIBLE);
                // defaultQm holds the user's saved signature URL, read from UserModel when the
                // fragment was built. When it is present, it is shown and can be tapped open, so
                // the user can submit without drawing a new one.
                if (!TextUtils.isEmpty(defaultQm)) {
                    ImageLoaderProxy.display(getContext(), defaultQm, ivSign);
                    ivSign.setVisibility(View.VISIBLE);
                    ArrayList<String> temp = new ArrayList<>();
                    temp.add(defaultQm);
                    ivSign.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PhotoPagerActivity.startMySelf(getHostActivity(), 0, temp, false);
                        }
                    });
                } else {
                    ivSign.setVisibility(View.GONE);
                }

                // Drawing a new signature opens SignatureFragment with the FinishSignature tag,
                // and the result comes back through onMainThreadEvent, which sets sigName and
                // isChange.
                ivAddSign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        start(SignatureFragment.newInstance(EventTag.FinishSignature));
                    }
                });

                // A newly drawn signature must be uploaded before submitting. Its local path is
                // sent to storage, the first returned URL becomes defaultQm and is saved to the
                // user's profile through changeQm, and only then is submitE called. If the upload
                // cannot get its key, nothing is submitted. Without a new drawing, submitE runs
                // straight away with the existing defaultQm.
                tvSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isChange) {
                            final ArrayList<String> urls = new ArrayList<>();
                            urls.add(sigName);
                            startProgressBar("发送中...");
                            new CommanBosUploadUtil(getDialogController(), (BaseActivity) getHostActivity()).sendToBosOnly(new
                                    CommanBosUploadUtil.BosCallBack() {

                                @Override
                                public void onGetkeyFail() {
                                    closePrograssBar();
                                    toast("发送签名失败");
                                }

                                @Override
                                public void onSendSuccess(List<String> result) {
                                    defaultQm = result.get(0);
                                    changeQm();
                                    submitE();
                                }
                            }, urls, true);
                        } else {
                            submitE();
                        }

                    }
                });
            }

        }

    }

    /**
     * Latest ratings from the two bars, updated by their change listeners; submitE sends them cast
     * to int, so 4.5 becomes 4.
     */
    private double star1 = 5, star2 = 5;

    /**
     * Refuses to submit until some signature URL exists. The progress bar is closed on that path
     * too, because the upload path opened one before calling here. On success it posts the
     * appraisal event for other screens and refreshes, so the form switches to its read-only
     * state. A server failure refreshes only when the result carries a message.
     */
    private void submitE() {
         if (TextUtils.isEmpty(defaultQm)) {
            closePrograssBar();
            toast("请先签名!");
        } else {
            startProgressBar("发送中...");
            addToList(MaintenanceApi.WYPJ(UserModelItf.getInstance().getUserId(), WbGuid,
                    etDes.getText().toString().trim(), "" + (int) star2, "" +
                            (int) star1, "0", defaultQm)
                    .subscribeWith(new MyDisposableSubscriber<BaseResult>(getDialogController()) {
                        @Override
                        public void onServerFail(BaseResult baseResult) {
                            closePrograssBar();
                            if (!TextUtils.isEmpty(baseResult.des)) {
                                toast(baseResult.des);
                                onRefresh();
                            }
                        }

                        @Override
                        public void onSuccess(BaseResult baseResult) {
                            closePrograssBar();
                            toast("评价成功");
                            postEvent(new MyEvent(EventTag.AppraisalSuccess));
                            tvSend.post(new Runnable() {
                                @Override
                                public void run() {
                                    onRefresh();
                                }
                            });

                        }
                    }));
        }
    }

    /**
     * 修改个人签名
     */
    private void changeQm() {
        // Only the signature argument carries a value here; the other profile fields are passed as
        // empty strings. It runs alongside submitE, and both paths close the progress bar when
        // they finish.
        UserApi.updateUserInfo(UserModel.getInstance().getUserId(), "", "", "", "", "",
                defaultQm).subscribeWith(new MyDisposableSubscriber<BaseResult>
                (getDialogController()) {

            @Override
            public void onServerFail(BaseResult baseResult) {
                toast(baseResult.des);
                closePrograssBar();
            }

            @Override
            public void onSuccess(BaseResult baseResult) {
                closePrograssBar();
            }
        });
    }

    /**
     * Set once a new signature has been drawn; it tells the send handler to upload sigName before
     * submitting.
     */
    private boolean isChange = false;

    @Override
    public void onMainThreadEvent(MyEvent noEvent) {
        super.onMainThreadEvent(noEvent);
        switch (noEvent.getTag()) {
            //                修改签名
            case FinishSignature:
                sigName = (String) noEvent.getObject();
                final File file = new File(sigName);
                isChange = true;
                ivSign.setVisibility(View.VISIBLE);
                ImageLoaderProxy.display(getContext(), sigName, ivSign);
                // Glide loads the local file into the same view last, with the holder drawable as
                // placeholder and error image, a half-size thumbnail first and no fade animation.
                Glide.with(getHostActivity()).load(file)
                        .fitCenter()
                        .dontAnimate()
                        .thumbnail(0.5f)
                        .placeholder(R.drawable.holder)
                        .error(R.drawable.holder)
                        .into(ivSign);
                final ArrayList<String> temp = new ArrayList<>();
                temp.add(sigName);
                ivSign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PhotoPagerActivity.startMySelf(getHostActivity(), 0, temp, false);
                    }
                });
                break;
        }
    }

    /**
     * Local file path of the most recently drawn signature. It is set only by the FinishSignature
     * event and uploaded by the send handler when isChange is true.
     */
    private String sigName;


    /**
     * Colour for the overall score ring: 80 and above gives the green value, 60 to 79 gives the
     * amber value, and anything lower, negatives included, gives the red value. For example, 85 is
     * green, 60 is amber and 59 is red.
     */
    private String getColorByScore(int score) {
        return score >= 80 ? "#00CC00" : score < 80 && score >= 60 ? "#FFCC00" : "#FF3300";
    }


    @Override
    public void onRefresh() {
        addToList(MaintenanceApi.GetWbDetialByWbGuid(UserModelItf.getInstance().getUserId(), WbGuid)
                .subscribeWith(new MyDisposableSubscriber<MaintenanceDetailResult>(getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        toast(baseResult.des);
                        closePrograssBar();
                        swipeToLoadLayout.setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(MaintenanceDetailResult maintenanceDetailResult) {
                        closePrograssBar();
                        bindData(maintenanceDetailResult);
                        swipeToLoadLayout.setRefreshing(false);
                    }
                }));

        addToList(NoteApi.GetLeaveMessage(UserModelItf.getInstance().getUserId(), WbGuid,
                1, PAGESIZE).subscribeWith(new MyDisposableSubscriber<GetLeaveMessageResult>(getDialogController
                ()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                closePrograssBar();
                swipeToLoadLayout.setRefreshing(false);
                toast(baseResult.des);
            }

            @Override
            public void onSuccess(GetLeaveMessageResult getLeaveMessageResult) {
                pageNum = 1;
                bindNoteData(getLeaveMessageResult);
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadMoreEnabled(getLeaveMessageResult.HasMore);
            }
        }));
    }

    /**
     * Last note page loaded so far. A refresh resets it to 1, and onLoadMore advances it only
     * after a page arrives.
     */
    private volatile int pageNum = 1;
    /**
     * Same list instance the note adapter was built with, so it is refilled in place and never
     * replaced.
     */
    private List<GetLeaveMessageResult.MessageItem> messageItems = new ArrayList<>();
    AdapterNote adapterNote;

    /**
     * The first call builds the note adapter over messageItems and disables nested scrolling, so
     * the notes scroll with the page. Later calls only notify, because the adapter already holds
     * this list.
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

    @Override
    public void onLoadMore() {
        addToList(NoteApi.GetLeaveMessage(UserModelItf.getInstance().getUserId(), WbGuid,
                pageNum + 1, PAGESIZE).subscribeWith(new MyDisposableSubscriber<GetLeaveMessageResult>(getDialogController
                ()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                closePrograssBar();
                swipeToLoadLayout.setLoadingMore(false);
                toast(baseResult.des);
            }

            @Override
            public void onSuccess(GetLeaveMessageResult getLeaveMessageResult) {
                pageNum++;
                messageItems.addAll(getLeaveMessageResult.MessageList);
                swipeToLoadLayout.setLoadingMore(false);
                swipeToLoadLayout.setLoadMoreEnabled(getLeaveMessageResult.HasMore);
                if (adapterNote != null) {
                    adapterNote.notifyDataSetChanged();
                }
            }
        }));
    }

    /**
     * After a note is accepted, it shows the refresh spinner and reruns onRefresh on the next
     * frame, so the note list restarts from page one and includes the new note.
     */
    private void sendNote(String content) {
        startProgressBar("正在发送...");
        addToList(NoteApi.LeaveMessage(UserModelItf.getInstance().getUserId(), WbGuid,
                content
        ).subscribeWith(new MyDisposableSubscriber<BaseResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                toast(baseResult.des);
                closePrograssBar();

            }

            @Override
            public void onSuccess(BaseResult loginResult) {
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
     * Shows the maintenance photos. Each bind rebuilds the full URL list, so a tap opens the pager
     * on every photo, starting at the tapped position as read at click time.
     */
    class PhotoAdapter extends RecyclerView.Adapter<PhotoVH> {
        @Override
        public PhotoVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PhotoVH(LayoutInflater.from(getHostActivity()).inflate(R.layout
                    .adapter_iv, parent, false));
        }

        @Override
        public void onBindViewHolder(final PhotoVH holder, int position) {
            // Indexing wbPics directly relies on getItemCount returning that list's size, which
            // keeps position within range.
            final MaintenanceDetailResult.WbPic wbPic = wbPics.get(position);
            final ArrayList<String> pics = new ArrayList<>();
            for (MaintenanceDetailResult.WbPic item : wbPics) {
                pics.add(item.PicURL);
            }
            ImageLoaderProxy.display(getHostActivity(), wbPic.PicURL, holder.iv);
            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PhotoPagerActivity.startMySelf(getHostActivity(), holder.getAdapterPosition
                            (), pics, false);
                }
            });

        }

        @Override
        public int getItemCount() {
            return wbPics != null ? wbPics.size() : 0;
        }
    }

    /**
     * Same behaviour as the photo adapter, but it reads the signature image list and opens the
     * pager over all signature URLs.
     */
    class MarkAdapter extends RecyclerView.Adapter<PhotoVH> {
        @Override
        public PhotoVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PhotoVH(LayoutInflater.from(getHostActivity()).inflate(R.layout
                    .adapter_iv, parent, false));
        }

        @Override
        public void onBindViewHolder(final PhotoVH holder, int position) {
            final MaintenanceDetailResult.QmImg wbPic = qmImgs.get(position);
            ImageLoaderProxy.display(getHostActivity(), wbPic.QMURL, holder.iv);
            final ArrayList<String> pics = new ArrayList<>();
            for (MaintenanceDetailResult.QmImg item : qmImgs) {
                pics.add(item.QMURL);
            }
            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PhotoPagerActivity.startMySelf(getHostActivity(), holder.getAdapterPosition
                            (), pics, false);
                }
            });

        }

        @Override
        public int getItemCount() {
            return qmImgs != null ? qmImgs.size() : 0;
        }
    }

    /**
     * Shows one key point name per row from keyPoints. bindData rebinds it by setting the adapter
     * again instead of notifying it.
     */
    class PointAdapter extends RecyclerView.Adapter<PointVH> {
        @Override
        public PointVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PointVH(LayoutInflater.from(getHostActivity()).inflate(R.layout
                    .adapter_keypint, parent, false));
        }

        @Override
        public void onBindViewHolder(final PointVH holder, int position) {
            final MaintenanceDetailResult.KeyPoint keyPoint = keyPoints.get(position);
            holder.tvPoint.setText(keyPoint.KeyPointName);

        }

        @Override
        public int getItemCount() {
            return keyPoints != null ? keyPoints.size() : 0;
        }
    }


    /**
     * Holds the text view of a key point row.
     */
    class PointVH extends RecyclerView.ViewHolder {
        TextView tvPoint;

        public PointVH(View itemView) {
            super(itemView);
            tvPoint = (TextView) itemView.findViewById(R.id.tv_point);
        }
    }

    /**
     * Holds the single image view of the shared adapter_iv row, which both the photo adapter and
     * the signature adapter use.
     */
    class PhotoVH extends RecyclerView.ViewHolder {
        ImageView iv;

        public PhotoVH(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
        }

    }

    /**
     * Initialised from the signed-in user's stored signature when the fragment object is built. It
     * is replaced by the uploaded URL after a new signature is sent, and submitE requires it to be
     * non-empty.
     */
    private String defaultQm = UserModel.getInstance().getDzqm();


}
