/*
 * Shows one lift repair order, identified by the guid passed to newInstance, together with its
 * paged list of notes, and lets the user add notes and rate the finished repair. onRefresh runs
 * once after the view is laid out, and again on pull-to-refresh, after a note is sent and after a
 * rating is accepted. It fetches the order detail and the first note page as two parallel
 * requests. bindData fills the sections and picks a read-only rating, an editable rating form, or
 * no rating section. A signature drawn in SignatureFragment comes back through the FinishSignature
 * event as a local path; on send it is uploaded first and its URL goes into the rating request.
 */
package com.dalrozo.propertymanagement.fragment.repair;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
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
import com.dalrozo.propertymanagement.network.RepairApi;
import com.dalrozo.propertymanagement.network.UserApi;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.note.GetLeaveMessageResult;
import com.dalrozo.propertymanagement.network.result.repair.GetLiftGzDetialResult;
import com.dalrozo.propertymanagement.pop.CommentsDialogFragment;
import com.dalrozo.propertymanagement.thirdlibrary.ImageLoaderProxy;
import com.dalrozo.propertymanagement.util.bos.CommanBosUploadUtil;
import com.dalrozo.propertymanagement.view.RatingBar;
import com.dalrozo.propertymanagement.view.swipetoload.OnLoadMoreListener;
import com.dalrozo.propertymanagement.view.swipetoload.OnRefreshListener;
import com.dalrozo.propertymanagement.view.swipetoload.SwipeToLoadLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPagerActivity;

public class RepairOverHaulDetailFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener {
    /**
     * Argument key under which newInstance stores the repair order guid that onViewCreated reads
     * back into gzGuid.
     */
    private static final String GZGUID = "GZGUID";
    private static final String FINISHED = "FINISHED";
    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivRight;
    private com.dalrozo.propertymanagement.view.swipetoload.SwipeToLoadLayout swipeToLoadLayout;
    private android.support.v4.widget.NestedScrollView swipeTarget;
    private android.widget.LinearLayout llL1;
    private android.widget.TextView tvLiftAddress;
    private android.widget.TextView tvLiftId;
    private android.widget.TextView tvMonitorId;
    private android.widget.TextView tvLiftDoTime;
    private android.widget.TextView tvErrorType;
    private android.widget.TextView tvErrorDes;
    private android.widget.LinearLayout llL2;
    private android.widget.TextView tvLiftMember;
    private android.widget.TextView tvCompany;
    private android.widget.TextView tvArriveTime;
    private android.widget.TextView tvFinishedTime;
    private android.widget.TextView tvRepairStatus;
    private android.widget.LinearLayout llL3;
    private android.widget.TextView tvRepairType;
    private android.widget.TextView tvRepairReason;
    private android.widget.TextView tvRepairDes;
    private android.widget.TextView tvRepairChangePart;
    private android.widget.LinearLayout llPhoto;
    private android.support.v7.widget.RecyclerView recyclePhoto;
    private android.widget.LinearLayout llL4;
    private android.widget.LinearLayout llPerson;
    private android.widget.TextView tvRepairAppUserName;
    private android.widget.LinearLayout llTime;
    private android.widget.TextView tvRepairAppTime;
    private android.widget.LinearLayout llPj;
    private com.dalrozo.propertymanagement.view.RatingBar rbar1;
    private com.dalrozo.propertymanagement.view.RatingBar rbar2;
    private android.widget.TextView tvDes;
    private android.widget.EditText etDes;
    private android.widget.ImageView ivSign;
    private android.widget.ImageView ivAddSign;
    private android.widget.LinearLayout llSend;
    private android.widget.TextView tvSend;
    private String gzGuid;
    private android.support.v7.widget.RecyclerView recycleNote;
    private android.widget.LinearLayout llNote;
    /**
     * Current scores for the two rating bars, read by submitE. They start at 5 to match the
     * setStar(5) calls in the editable form, so a user who never touches the bars submits 5 and 5.
     */
    private double star1 = 5;
    private double star2 = 5;

    /**
     * Puts the guid into the fragment arguments so it survives recreation; onViewCreated expects
     * the argument set here, and getString yields null if the key is absent.
     */
    public static RepairOverHaulDetailFragment newInstance(String gzGuid) {
        Bundle args = new Bundle();
        args.putString(GZGUID, gzGuid);
        RepairOverHaulDetailFragment fragment = new RepairOverHaulDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_repair_overhaul_detail;
    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read before any request is made, because onRefresh, onLoadMore, sendNote and submitE all
        // send gzGuid to the server.
        gzGuid = getArguments().getString(GZGUID);
        setPopOrFinish();
        setTitleStr("维修单");

        ivLeft = findViewById(R.id.iv_left);
        tvTitle = findViewById(R.id.tv_title);
        tvRight = findViewById(R.id.tv_right);
        ivRight = findViewById(R.id.iv_right);
        swipeToLoadLayout = findViewById(R.id.swipeToLoadLayout);
        swipeTarget = findViewById(R.id.swipe_target);
        llL1 = findViewById(R.id.ll_l1);
        tvLiftAddress = findViewById(R.id.tv_lift_address);
        tvLiftId = findViewById(R.id.tv_lift_id);
        tvMonitorId = findViewById(R.id.tv_monitor_id);
        tvLiftDoTime = findViewById(R.id.tv_lift_do_time);
        tvErrorType = findViewById(R.id.tv_error_type);
        tvErrorDes = findViewById(R.id.tv_error_des);
        llL2 = findViewById(R.id.ll_l2);
        tvLiftMember = findViewById(R.id.tv_lift_member);
        tvCompany = findViewById(R.id.tv_company);
        tvArriveTime = findViewById(R.id.tv_arrive_time);
        tvFinishedTime = findViewById(R.id.tv_finished_time);
        tvRepairStatus = findViewById(R.id.tv_repair_status);
        llL3 = findViewById(R.id.ll_l3);
        tvRepairType = findViewById(R.id.tv_repair_type);
        tvRepairReason = findViewById(R.id.tv_repair_reason);
        tvRepairDes = findViewById(R.id.tv_repair_des);
        tvRepairChangePart = findViewById(R.id.tv_repair_change_part);
        llPhoto = findViewById(R.id.ll_photo);
        recyclePhoto = findViewById(R.id.recycle_photo);
        llL4 = findViewById(R.id.ll_l4);
        llPerson = findViewById(R.id.ll_person);
        tvRepairAppUserName = findViewById(R.id.tv_repair_app_user_name);
        llTime = findViewById(R.id.ll_time);
        tvRepairAppTime = findViewById(R.id.tv_repair_app_time);
        llPj = findViewById(R.id.ll_pj);
        rbar1 = findViewById(R.id.rbar_1);
        rbar2 = findViewById(R.id.rbar_2);
        tvDes = findViewById(R.id.tv_des);
        etDes = findViewById(R.id.et_des);
        ivSign = findViewById(R.id.iv_sign);
        ivAddSign = findViewById(R.id.iv_add_sign);
        llSend = findViewById(R.id.ll_send);
        tvSend = findViewById(R.id.tv_send);

        recycleNote = findViewById(R.id.recycle_note);
        llNote = findViewById(R.id.ll_note);
        // Tapping the note bar opens an input dialog anchored to it; the callback hands non-empty
        // text to sendNote, which posts it and then refreshes the list.
        llNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentsDialogFragment inputPopWindow = new CommentsDialogFragment(new CommentsDialogFragment.InputCallBack() {
                    @Override
                    public void onSendAciton(String result) {
                        // Empty input is dropped here, so no request is made for a blank note.
                        if(!TextUtils.isEmpty(result)){
                            sendNote(result);
                        }
                    }
                }, llNote, getHostActivity());
                inputPopWindow.pop();
                // toggleSoftInput flips the keyboard state rather than forcing it open, so the
                // result depends on whether the keyboard was already showing.
                InputMethodManager imm = (InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        swipeToLoadLayout = view.findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        swipeToLoadLayout.setLoadMoreEnabled(true);
        // Posting defers the first load until the layout has been attached and measured, so
        // onRefresh can safely drive the swipe layout's refresh state.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                onRefresh();
            }
        });
        // The adapter is backed by messageItems from the start, so bindNoteData and onLoadMore
        // only need to notify it.
        adapterNote =  new AdapterNote(getHostActivity(), messageItems);
        recycleNote.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        recycleNote.setAdapter(adapterNote);
        recycleNote.setNestedScrollingEnabled(false);
        // When the remark box gains focus the keyboard is toggled; losing focus does nothing here.
        etDes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    InputMethodManager imm = (InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
    }


    GetLiftGzDetialResult result;
    /**
     * Signature URL taken from UserModel.getDzqm() when the fragment is constructed. The editable
     * form shows it as the default signature, and a successful upload in the send handler replaces
     * it before submitE sends it.
     */
    private String defaultQm = UserModel.getInstance().getDzqm();
    /**
     * Keeps the response in the result field and redraws every section from it. It runs on each
     * successful refresh, so listeners and visibility are reset each time rather than accumulated.
     */
    private void bindData(GetLiftGzDetialResult getLiftGzDetialResult) {
        this.result =  getLiftGzDetialResult;
        // Address line joins YzName, Address and InternalNum with the suffix 号梯; the fields are
        // concatenated without separators, e.g. InternalNum "3" ends the line with "3号梯".
        tvLiftAddress.setText(getLiftGzDetialResult.YzName + result.Address + getLiftGzDetialResult.InternalNum + "号梯");
        tvLiftId.setText(result.RegisterCode);
        tvMonitorId.setText(result.WatchDevice);
        tvLiftDoTime.setText(result.GzTime);
        tvErrorType.setText(result.GzRemark);
        tvErrorDes.setText(result.GzTitle);
        // An existing signature URL is shown and opens full-screen on tap. INVISIBLE rather than
        // GONE keeps the add-signature slot's space in the layout.
        if(!TextUtils.isEmpty(result.WYQMURL)){
            ivSign.setVisibility(View.VISIBLE);
            ImageLoaderProxy.display(getContext(), result.WYQMURL, ivSign);
            final ArrayList<String> imageUrls = new ArrayList<>();
            imageUrls.add(result.WYQMURL);
            ivSign.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotoPagerActivity.startMySelf(getHostActivity(), 0, imageUrls, false);
                }
            });
            ivAddSign.setVisibility(View.INVISIBLE);
        }else {
            ivSign.setVisibility(View.INVISIBLE);
            ivAddSign.setVisibility(View.INVISIBLE);
        }
        // A non-empty WbUserNames is the test for showing the repair worker and repair result
        // sections. When it is empty both sections are hidden and their text views keep whatever
        // they held before.
        if(!TextUtils.isEmpty(result.WbUserNames)){
            llL2.setVisibility(View.VISIBLE);
            llL3.setVisibility(View.VISIBLE);
            tvLiftMember.setText(result.WbUserNames);
            tvCompany.setText(result.WbUnitName);
            tvArriveTime.setText(result.ReachTime);
            tvFinishedTime.setText(result.FinishTime);
            tvRepairStatus.setText(result.WXJG);
            tvRepairType.setText(result.GzClass);
            tvRepairReason.setText(result.GzFX);
            tvRepairDes.setText(result.CompleteRemark);
            StringBuilder part = new StringBuilder();
            // Part names are joined with a space after each, so parts A and B display as "A B "
            // with a trailing space. An empty list shows the fixed text 未更换配件 instead.
            if(result.PjList.size()>0){
                for (GetLiftGzDetialResult.PjItem item : result.PjList) {
                    part.append(item.PartName).append(" ");
                }
                tvRepairChangePart.setText(part.toString());
            }else {
                tvRepairChangePart.setText("未更换配件");
            }
            // The photo strip is shown only for a non-null, non-empty PicList; setPics builds a
            // fresh adapter over that list each time.
            if (result.PicList != null && result.PicList.size() > 0) {
                findViewById(R.id.ll_photo).setVisibility(View.VISIBLE);
                setPics(result.PicList);
            } else {
                findViewById(R.id.ll_photo).setVisibility(View.GONE);
            }
        }else {
            llL2.setVisibility(View.GONE);
            llL3.setVisibility(View.GONE);
        }
        // An empty PjUserName means the order has no rating yet; otherwise the else branch shows
        // the stored rating read-only.
        if(TextUtils.isEmpty(result.PjUserName)){
            // With no rating yet, isMain decides whether the editable form appears at all; when it
            // is true the whole rating section is hidden.
            if (!isMain) {
                findViewById(R.id.ll_l4).setVisibility(View.VISIBLE);
                llPerson.setVisibility(View.GONE);
                llTime.setVisibility(View.GONE);
                rbar1.setClickable(true);
                rbar2.setClickable(true);
                tvDes.setVisibility(View.GONE);
                etDes.setVisibility(View.VISIBLE);
                etDes.setFocusable(true);
                llSend.setVisibility(View.VISIBLE);
                // Resets both bars to 5 on every bind; the listeners below copy later changes into
                // star1 and star2, which submitE reads.
                rbar1.setStar(5);
                rbar2.setStar(5);
                rbar1.setOnRatingChangeListener(new com.dalrozo.propertymanagement.view.RatingBar.OnRatingChangeListener() {
                    @Override
                    public void onRatingChange(float ratingCount) {
                        star1 = ratingCount;
                    }
                });
                rbar2.setOnRatingChangeListener(new com.dalrozo.propertymanagement.view.RatingBar.OnRatingChangeListener() {
                    @Override
                    public void onRatingChange(float ratingCount) {
                        star2 = ratingCount;
                    }
                });
                // The user's saved signature (defaultQm) is preferred over the order's WYQMURL
                // here, replacing the image and tap handler set earlier in bindData. With no saved
                // signature the image is hidden and only the add button remains.
                if (!TextUtils.isEmpty(defaultQm)) {
                    ImageLoaderProxy.display(getContext(), defaultQm, ivSign);
                    ivSign.setVisibility(View.VISIBLE);
                    final ArrayList<String> imageUrls = new ArrayList<>();
                    imageUrls.add(defaultQm);
                    ivSign.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PhotoPagerActivity.startMySelf(getHostActivity(), 0, imageUrls, false);
                        }
                    });
                } else {
                    ivSign.setVisibility(View.GONE);
                }
                ivAddSign.setVisibility(View.VISIBLE);
                // Opens SignatureFragment with the FinishSignature tag, so the drawn signature
                // comes back through onMainThreadEvent rather than as a return value.
                ivAddSign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        start(SignatureFragment.newInstance(EventTag.FinishSignature));
                    }
                });

                // Send goes through one of two paths. With a newly drawn signature it uploads the
                // file, stores the returned URL in defaultQm, calls changeQm, and submits the
                // rating. Without one it submits straight away with the current defaultQm.
                tvSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isChange is set only by the FinishSignature event, so it is true only
                        // after the user has drawn a signature in this fragment.
                        if (isChange) {
                            final ArrayList<String> urls = new ArrayList<>();
                            urls.add(sigName);
                            startProgressBar("发送中...");
                            // The upload runs with sigName, the local file path from the signature
                            // event, as its single entry. On success the first returned URL is
                            // taken as the new signature.
                            new CommanBosUploadUtil(getDialogController(), (BaseActivity) getHostActivity()).sendToBosOnly(new CommanBosUploadUtil.BosCallBack() {
                                @Override
                                public void onGetkeyFail() {
                                    // A failure to obtain the upload key ends the flow here: the
                                    // progress bar opened above is closed and no rating is
                                    // submitted.
                                    closePrograssBar();
                                    toast("发送签名失败");
                                }

                                @Override
                                public void onSendSuccess(List<String> result) {
                                    // defaultQm must be replaced before changeQm and submitE run,
                                    // because both read it to send the new signature URL.
                                    defaultQm = result.get(0);
                                    changeQm();
                                    submitE();
                                }
                            }, urls, true);
                        } else {
                            // No new signature, so submitE runs directly with defaultQm as loaded
                            // at construction or set by an earlier upload.
                            submitE();
                        }
                    }
                });
            }else {
                findViewById(R.id.ll_l4).setVisibility(View.GONE);
            }
        }else {
            findViewById(R.id.ll_l4).setVisibility(View.VISIBLE);
            tvRepairAppUserName.setText(result.PjUserName);
            tvRepairAppTime.setText(result.PjTime);
            rbar1.setClickable(false);
            rbar2.setClickable(false);
            tvDes.setVisibility(View.VISIBLE);
            tvDes.setText(result.PjRemark);
            etDes.setVisibility(View.GONE);
            llSend.setVisibility(View.GONE);
            // The bars are filled crosswise: rbar1 shows Score2 and rbar2 shows Score1. This
            // matches submitE, which sends star2 (rbar2) before star1 (rbar1).
            rbar1.setStar(result.Score2);
            rbar2.setStar(result.Score1);
            if(!TextUtils.isEmpty(result.WYQMURL)){
                ivSign.setVisibility(View.VISIBLE);
                ImageLoaderProxy.display(getContext(), result.WYQMURL, ivSign);
                ivAddSign.setVisibility(View.INVISIBLE);
                final ArrayList<String> imageUrls = new ArrayList<>();
                imageUrls.add(result.WYQMURL);
                ivSign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PhotoPagerActivity.startMySelf(getHostActivity(), 0, imageUrls, false);
                    }
                });
            }else {
                ivSign.setVisibility(View.INVISIBLE);
                ivAddSign.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Posts the rating for gzGuid with the trimmed remark, both scores, the constant 1 and
     * defaultQm. On success it reloads the order, so the next bindData takes the read-only branch
     * once PjUserName is set.
     */
    private void submitE() {
        // Scores are cast to int before becoming strings, so a bar value of 4.5 is sent as "4". A
        // server failure shows its message only when one is present.
        addToList(MaintenanceApi.WYPJ(UserModelItf.getInstance().getUserId(), gzGuid, etDes.getText().toString().trim(), (int) star2 + "", (int) star1 + "", 1 + "", defaultQm).subscribeWith(new MyDisposableSubscriber<BaseResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                if (!TextUtils.isEmpty(baseResult.des)) {
                    toast(baseResult.des);
                }
            }

            @Override
            public void onSuccess(BaseResult baseResult) {
                toast("评价成功");
                onRefresh();
            }
        }));
    }

    /**
     * Set by the FinishSignature event and read by the send handler to decide whether an upload is
     * needed before submitting.
     */
    private boolean isChange = false;
    /**
     * Local file path of the most recently drawn signature, used both for display and as the
     * upload source.
     */
    private String sigName;
    /**
     * Sends the new signature URL in defaultQm through updateUserInfo, with empty strings for the
     * other fields. It runs alongside submitE, so the progress bar from the send handler closes
     * when this request ends, whichever way it ends.
     */
    private void changeQm() {
        UserApi.updateUserInfo(UserModel.getInstance().getUserId(), "", "", "", "", "", defaultQm).subscribeWith(new MyDisposableSubscriber<BaseResult>(getDialogController()) {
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
     * Handles events on the main thread after the base class has seen them; only FinishSignature
     * is acted on here.
     */
    @Override
    public void onMainThreadEvent(MyEvent noEvent) {
        super.onMainThreadEvent(noEvent);
        switch (noEvent.getTag()) {
            case FinishSignature:
                // The event object is the local path of the saved signature image, which is shown
                // at once and opens full-screen on tap.
                sigName = (String) noEvent.getObject();
                File file = new File(sigName);
                // Marks the signature as new, so the next send uploads the file before submitting
                // the rating.
                isChange = true;
                ivSign.setVisibility(View.VISIBLE);
                ImageLoaderProxy.display(getContext(), sigName, ivSign);
                Glide.with(getHostActivity()).load(file).fitCenter().dontAnimate().thumbnail(0.5f).placeholder(R.drawable.holder).error(R.drawable.holder).into(ivSign);
                final ArrayList<String> imageUrls = new ArrayList<>();
                imageUrls.add(sigName);
                ivSign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PhotoPagerActivity.startMySelf(getHostActivity(), 0, imageUrls, false);
                    }
                });
                break;
        }
    }
    /**
     * Photo list for the current order, set by setPics and read by PhotoAdapter; it stays null
     * until an order with photos is bound.
     */
    List<GetLiftGzDetialResult.PicItem> picList;

    /**
     * Lays the photos out in a horizontal row and attaches a new PhotoAdapter that reads the
     * picList field just assigned.
     */
    private void setPics(List<GetLiftGzDetialResult.PicItem> picList) {
        this.picList = picList;
        recyclePhoto.setLayoutManager(new LinearLayoutManager(getHostActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclePhoto.setAdapter(new PhotoAdapter());
    }

    /**
     * Fires two independent requests, one for the order detail and one for note page 1. Each
     * clears the refresh spinner on success and on failure, so the spinner stops when the first of
     * them finishes.
     */
    @Override
    public void onRefresh() {
        // On success bindData redraws the whole detail view; on failure only the server message is
        // shown and the old content stays.
        addToList(RepairApi.GetLiftGzDetial(UserModelItf.getInstance().getUserId(), gzGuid).subscribeWith(new MyDisposableSubscriber<GetLiftGzDetialResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                toast(baseResult.des);
                swipeToLoadLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(GetLiftGzDetialResult getLiftGzDetialResult) {
                swipeToLoadLayout.setRefreshing(false);
                bindData(getLiftGzDetialResult);
            }
        }));
        // Reloads notes from page 1, replacing the list instead of appending, so a refresh after
        // sendNote shows the new note.
        addToList(NoteApi.GetLeaveMessage(UserModelItf.getInstance().getUserId(), gzGuid, 1, PAGESIZE).subscribeWith(new MyDisposableSubscriber<GetLeaveMessageResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                closePrograssBar();
                swipeToLoadLayout.setRefreshing(false);
                toast(baseResult.des);
            }

            @Override
            public void onSuccess(GetLeaveMessageResult getLeaveMessageResult) {
                // Resetting pageNum to 1 makes the next onLoadMore ask for page 2 again, whatever
                // had been loaded before.
                pageNum = 1;
                bindNoteData(getLeaveMessageResult);
                swipeToLoadLayout.setRefreshing(false);
                // Load-more is enabled only while the server reports HasMore, so the swipe layout
                // stops offering it after the last page.
                swipeToLoadLayout.setLoadMoreEnabled(getLeaveMessageResult.HasMore);
            }
        }));
    }
    /**
     * Last note page loaded; onLoadMore requests pageNum + 1 and onRefresh resets it to 1.
     */
    private volatile int pageNum = 1;
    private List<GetLeaveMessageResult.MessageItem> messageItems = new ArrayList<>();
    AdapterNote adapterNote;
    /**
     * The list is cleared and refilled in place so the adapter keeps its reference to it. The
     * adapter is normally created in onViewCreated, so calls here just notify it.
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
        // Requests the page after pageNum. On failure pageNum is unchanged, so the next attempt
        // asks for the same page again.
        addToList(NoteApi.GetLeaveMessage(UserModelItf.getInstance().getUserId(), gzGuid, pageNum+1, PAGESIZE).subscribeWith(new MyDisposableSubscriber<GetLeaveMessageResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                closePrograssBar();
                swipeToLoadLayout.setLoadingMore(false);
                toast(baseResult.des);
            }

            @Override
            public void onSuccess(GetLeaveMessageResult getLeaveMessageResult) {
                // Advanced only on success, e.g. after page 1 a successful load moves pageNum from
                // 1 to 2, and the next call requests page 3.
                pageNum++;
                // Each new page is appended to the shared list, which adapterNote reads.
                messageItems.addAll(getLeaveMessageResult.MessageList);
                swipeToLoadLayout.setLoadingMore(false);
                swipeToLoadLayout.setLoadMoreEnabled(getLeaveMessageResult.HasMore);
                adapterNote.notifyDataSetChanged();
            }
        }));
    }

    /**
     * Shows a progress bar, posts the note for gzGuid, and on success schedules a refresh with the
     * spinner showing so the list is rebuilt from page 1.
     */
    private void sendNote(String content) {
        startProgressBar("正在发送...");
        addToList(NoteApi.LeaveMessage(UserModelItf.getInstance().getUserId(),gzGuid,content).subscribeWith(new MyDisposableSubscriber<BaseResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                toast(baseResult.des);
                closePrograssBar();
            }

            @Override
            public void onSuccess(BaseResult baseResult) {
                closePrograssBar();
                toast("发送成功!");
                // Posting lets the progress bar close before the refresh spinner starts;
                // setRefreshing(true) runs first so the refresh callbacks have a spinner to clear.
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
     * Holds the single ImageView inflated from adapter_iv for one photo cell.
     */
    class PhotoVH extends RecyclerView.ViewHolder {
        ImageView iv;

        public PhotoVH(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
        }
    }

    /**
     * Adapter over the fragment's picList field. It reads the field live, so it sees whatever list
     * setPics last assigned.
     */
    class PhotoAdapter extends RecyclerView.Adapter<PhotoVH> {


        @Override
        public PhotoVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PhotoVH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_iv, parent, false));
        }

        @Override
        public void onBindViewHolder(final PhotoVH holder, int position) {
            // All photo URLs are collected for every bound cell, so the pager opened on tap can
            // swipe through the whole set, starting at the tapped photo.
            GetLiftGzDetialResult.PicItem wbPic = picList.get(position);
            final ArrayList<String> pics = new ArrayList<>();
            for (GetLiftGzDetialResult.PicItem item : picList) {
                pics.add(item.PicURL);
            }
            ImageLoaderProxy.display(getHostActivity(), wbPic.PicURL, holder.iv);
            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at tap time, so the pager opens on the cell's
                    // current position rather than the one captured at bind.
                    PhotoPagerActivity.startMySelf(getHostActivity(), holder.getAdapterPosition(), pics, false);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null picList counts as zero photos, so the adapter shows nothing before setPics
            // has supplied a list.
            return picList != null ? picList.size() : 0;
        }
    }

}
