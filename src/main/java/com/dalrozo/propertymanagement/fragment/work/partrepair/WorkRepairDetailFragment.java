/*
 * Shows one lift fault fetched by the id passed in the arguments, collects a repair record for it,
 * and posts that record to the server. All user input is written into result.recordRequest:
 * pickers set the fault class, stop and complete flags, and text watchers set the remark and
 * analysis. That request object is null until the detail call in fetchData succeeds. Repair
 * members start as the current user and can be replaced through a member picker event. Picked
 * photo paths live in photos. submit validates the input, adds the members and the last known
 * coordinates, then uploads the photos (in bulk or one by one) into picIds before sendRequest
 * posts the record.
 */
package com.dalrozo.propertymanagement.fragment.work.partrepair;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.dalrozo.propertymanagement.App;
import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.BaseActivity;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.core.EventTag;
import com.dalrozo.propertymanagement.core.MyEvent;
import com.dalrozo.propertymanagement.fragment.repair.PurchaseApplyFragment;
import com.dalrozo.propertymanagement.fragment.work.ChangeMaintanceMemberFragment;
import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.OtherAPI;
import com.dalrozo.propertymanagement.network.RepairApi;
import com.dalrozo.propertymanagement.network.WorkApi;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.liftstatus.GetLiftListResult;
import com.dalrozo.propertymanagement.network.result.other.AddImgResult;
import com.dalrozo.propertymanagement.network.result.repair.GetLiftGzDetialResult;
import com.dalrozo.propertymanagement.network.result.user.UserInfoResult;
import com.dalrozo.propertymanagement.network.result.work.GetGzClassListResult;
import com.dalrozo.propertymanagement.network.result.work.GetWbItemListResult;
import com.dalrozo.propertymanagement.network.result.work.GetWbUserListResult;
import com.dalrozo.propertymanagement.service.LocationService;
import com.dalrozo.propertymanagement.thirdlibrary.ImageLoaderProxy;
import com.dalrozo.propertymanagement.util.bos.BosUploadUtil;
import com.dalrozo.propertymanagement.util.common.DateUtil;
import com.dalrozo.propertymanagement.util.compresshelper.CompressHelper;
import com.dalrozo.propertymanagement.util.logger.MyLog;
import com.dalrozo.propertymanagement.view.PickerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

/**
 * Must be created through newInstance. The location service is started in onCreate, and its
 * listener keeps mLatitude and mLongitude current for submit.
 */
public class WorkRepairDetailFragment extends BaseFragment {

    /**
     * Argument key under which newInstance stores the fault id; onViewCreated reads it back into
     * gzGuid.
     */
    private static final String GZGUID = "LIFTID";
    /**
     * Request code given to the photo picker; onActivityResult accepts only results that carry it
     * with RESULT_OK.
     */
    private static final int REQUESTCOD = 10001;
    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivRight;
    private NestedScrollView swipeTarget;
    private LinearLayout llL1;
    private TextView tvLiftAddress;
    private TextView tvLiftId;
    private TextView tvMonitorId;
    private TextView tvLiftDoTime;
    private TextView tvErrorType;
    private TextView tvErrorDes;
    private LinearLayout llL2;
    private TextView tvNames;
    private TextView tvTime;
    private TextView tvAdd;
    private LinearLayout llL3;
    private TextView tvErrorTypeSelect;
    private LinearLayout llL4;
    private EditText et;
    private EditText etFault;
    private RecyclerView recycle;
    private LinearLayout llL5;
    private TextView tvStopSelect;
    private LinearLayout llL6;
    private TextView tvCompleteSelect;
    private TextView tvSubmit;

    private PhotoAdapter adapter;
    /**
     * Fetched fault detail. Its recordRequest is the object every input writes into and the one
     * sendRequest posts. It stays null until the detail call succeeds, which is why each writer
     * checks it first.
     */
    private GetLiftGzDetialResult result;
    /**
     * Local paths of the picked photos, at most 9 through the picker. Their order is the upload
     * order, so picIds lines up with it index by index.
     */
    private ArrayList<String> photos = new ArrayList<>();
    /**
     * Options for the stop and complete pickers, with yes first. Both dialogs preselect index 0.
     */
    private ArrayList<String> YesOrNo = new ArrayList<>();
    /**
     * Fault class names from the server; while it is empty the fault type dialog does not open.
     */
    private ArrayList<String> GzClasses = new ArrayList<>();
    /**
     * Repair members sent as WxUserID. Starts with the current user from getUserInfo and is
     * replaced wholesale by the RepairFragmentChangeMember event.
     */
    private ArrayList<GetWbUserListResult.WbUserItem> wbUserList = new ArrayList<>();

    PickerView stopLiftPickView;
    Dialog stopLiftDialog;
    PickerView completPickView;
    Dialog completeDialog;
    private LocationService locationService;
    PickerView gzTypePickView;
    Dialog gzTypeDialog;
    String gzType, stopLift, complet;
    /**
     * Request code for the runtime permission request; onRequestPermissionsResult restarts
     * location only for this code.
     */
    private static int RequestCode = 100;
    /**
     * Registered with the location service in onCreate and unregistered in onStop.
     */
    public BDLocationListener mListener = new MyLocationListener();
    private String gzGuid;
    /**
     * Server ids of the uploaded photos, in photo order. In sendImg its size is also the index of
     * the next photo to upload.
     */
    private ArrayList<String> picIds = new ArrayList<>();
    /**
     * Default coordinates used until a fix arrives, and restored by the listener whenever a
     * reading would print in exponent form.
     */
    private String mLatitude = "30.563043";
    private String mLongitude = "114.35084";

    public WorkRepairDetailFragment() {
    }

    /**
     * onViewCreated reads the id with getArguments(), which is null for a fragment built with the
     * bare constructor. Creating the fragment here keeps that read valid.
     */
    public static WorkRepairDetailFragment newInstance(String liftId) {

        Bundle args = new Bundle();

        args.putString(GZGUID, liftId);
        WorkRepairDetailFragment fragment = new WorkRepairDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_work_repair_detail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -----------location config ------------
        locationService = App.getInstance().locationService;
        // The listener is registered before start so the first fix already reaches mListener; the
        // option comes from the service's own getOption.
        locationService.registerListener(mListener);
        locationService.setLocationOption(locationService.getOption());
        locationService.start();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The id is needed both by the detail request in fetchData and by submit, which sets it as
        // GzGuid.
        gzGuid = getArguments().getString(GZGUID);
        // Asks for missing location, storage and phone permissions. The location service is
        // already running from onCreate and is restarted once the request returns.
        getPersimmions();
        setSwipeBackEnable(false);
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        swipeTarget = (NestedScrollView) findViewById(R.id.swipe_target);
        llL1 = (LinearLayout) findViewById(R.id.ll_l1);
        tvLiftAddress = (TextView) findViewById(R.id.tv_lift_address);
        tvLiftId = (TextView) findViewById(R.id.tv_lift_id);
        tvMonitorId = (TextView) findViewById(R.id.tv_monitor_id);
        tvLiftDoTime = (TextView) findViewById(R.id.tv_lift_do_time);
        tvErrorType = (TextView) findViewById(R.id.tv_error_type);
        tvErrorDes = (TextView) findViewById(R.id.tv_error_des);
        llL2 = (LinearLayout) findViewById(R.id.ll_l2);
        tvNames = (TextView) findViewById(R.id.tv_names);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvAdd = (TextView) findViewById(R.id.tv_add);
        llL3 = (LinearLayout) findViewById(R.id.ll_l3);
        tvErrorTypeSelect = (TextView) findViewById(R.id.tv_error_type_select);
        llL4 = (LinearLayout) findViewById(R.id.ll_l4);
        et = (EditText) findViewById(R.id.et);
        etFault=(EditText)findViewById(R.id.et_fault_analysis);
        recycle = (RecyclerView) findViewById(R.id.recycle);
        llL5 = (LinearLayout) findViewById(R.id.ll_l5);
        tvStopSelect = (TextView) findViewById(R.id.tv_stop_select);
        llL6 = (LinearLayout) findViewById(R.id.ll_l6);
        tvCompleteSelect = (TextView) findViewById(R.id.tv_complete_select);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the ids of the current members so the member picker can mark them. Its
                // choice comes back as a RepairFragmentChangeMember event handled in
                // onMainThreadEvent.
                ArrayList<String> userIds = new ArrayList<String>();
                for (GetWbUserListResult.WbUserItem item : wbUserList) {
                    userIds.add(item.UserID);
                }
                start(ChangeMaintanceMemberFragment.newInstance(userIds, EventTag.RepairFragmentChangeMember));
            }
        });
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Writes straight into the fetched request. Until bindData runs, result is null and
                // nothing is stored.
                if (result != null)
                    result.recordRequest.CompleteRemark = s.toString().trim();
            }
        });
        etFault.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stores the trimmed fault analysis as GzFX. check does not require it, so it may
                // be sent empty.
                if (result != null)
                    result.recordRequest.GzFX=s.toString().trim();
            }
        });
        setPopOrFinish();
        setTitleStr("维修单");
        // Photos scroll in a single horizontal row; the adapter adds an extra add tile after them.
        recycle.setLayoutManager(new LinearLayoutManager(getHostActivity(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new PhotoAdapter();
        recycle.setAdapter(adapter);
        // Starts the detail and fault class calls together. Only the detail call sets result, so
        // inputs made before it returns are not stored.
        fetchData();
        //get userinfo
        UserModel.getInstance().getUserInfo().subscribeWith(new MyDisposableSubscriber<UserInfoResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                toast(baseResult.des);
            }

            @Override
            public void onSuccess(UserInfoResult userInfoResult) {
                // The current user becomes a member marked checked, with the signature image URL
                // taken from Dzqm. A later member event replaces the whole list, including this
                // entry.
                GetWbUserListResult.WbUserItem item = new GetWbUserListResult.WbUserItem();
                item.checked = true;
                item.QmImgUrl = userInfoResult.Dzqm;
                item.UserName = userInfoResult.UserName;
                item.UserID=userInfoResult.UserID;
                wbUserList.add(item);
                showData();
            }
        });
        // The yes option must stay first: the stop and complete dialogs map exactly this text to
        // "1" and preselect it.
        YesOrNo.add("是");
        YesOrNo.add("否");
        tvStopSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStopLiftDialog();
            }
        });
        tvCompleteSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCompleteDialog();
            }
        });
    }

    /**
     * Runs check first, then fills the request fields that come from outside the fetched detail,
     * then uploads the photos. The upload path ends in sendRequest.
     */
    private void submit() {
        if (!check()) {
            return;
        }
        // The id comes from the fragment arguments, not from the fetched detail.
        result.recordRequest.GzGuid = gzGuid;
        // WxUserID is cleared first, so a second submit after a server failure sends each member
        // once.
        result.recordRequest.WxUserID.clear();
        for (GetWbUserListResult.WbUserItem item : wbUserList) {
            result.recordRequest.WxUserID.add(item.UserID);
        }
        // These are the last values the location listener stored, or the defaults if no fix has
        // arrived yet.
        result.recordRequest.Longitude = mLongitude;
        result.recordRequest.Latitude = mLatitude;
        startProgressBar("发送图片中...");
        // Clearing picIds makes sendImg start again at the first photo, so each submit uploads
        // every photo anew.
        picIds.clear();
        // When getIsBos returns 1, photos go up in bulk through BosUploadUtil. Failing to get a
        // key in either step falls back to uploading one by one in sendImg.
        if (UserModel.getInstance().getIsBos() == 1) {
            final BosUploadUtil uploadUtil = new BosUploadUtil(getDialogController(), (BaseActivity) getHostActivity());
            uploadUtil.prepare(new BosUploadUtil.BosCallBack() {
                @Override
                public void onGetkeyFail() {
                    sendImg();
                }

                @Override
                public void onSendSuccess(GetWbItemListResult result) {
                    uploadUtil.send(photos, new BosUploadUtil.BosCallBack1() {
                        @Override
                        public void onGetkeyFail() {
                            sendImg();
                        }

                        @Override
                        public void onSendSuccess(List<String> result) {
                            // Takes the bulk upload's ids as the full list, replacing anything
                            // gathered before.
                            picIds.clear();
                            picIds.addAll(result);
                            sendRequest();
                        }
                    });
                }
            });

        } else {
            sendImg();
        }
    }

    /**
     * Replaces WxPicIds instead of appending, so a resubmit after a failure does not repeat ids.
     * On success it posts RefreshWorkFragmentState, finishes the host activity, then posts
     * RepairRecordNeedRefresh. On a server failure the request is kept and the user can submit
     * again.
     */
    private void sendRequest() {
        result.recordRequest.WxPicIds.clear();
        result.recordRequest.WxPicIds.addAll(picIds);
        startProgressBar("正在提交维修单...");
        addToList(WorkApi.SubmitLiftWxRecord(result.recordRequest).subscribeWith(new MyDisposableSubscriber<BaseResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                closePrograssBar();
                toast(baseResult.des);
            }

            @Override
            public void onSuccess(BaseResult baseResult) {
                closePrograssBar();
                postEvent(EventTag.RefreshWorkFragmentState);
                toast("提交成功!");
                getHostActivity().finish();
                postEvent(EventTag.RepairRecordNeedRefresh);
            }
        }));
    }

    /**
     * Uploads one photo per call and calls itself again from the success callback. For example,
     * with three photos: picIds sizes 0, 1 and 2 pick photos 0, 1 and 2, and at size 3 the sizes
     * match and sendRequest runs. A failure stops the chain, and a new submit restarts from the
     * first photo.
     */
    private void sendImg() {
        if (picIds.size() == photos.size()) {
            closePrograssBar();
            sendRequest();
        } else {
            String temp = photos.get(picIds.size());
            final File file = new File(temp);
            // Uploads a compressed copy instead of the original. The copy is deleted after either
            // outcome, and the picked file is left alone.
            final File tempFile = CompressHelper.getDefault(getHostActivity()).compressToFile(file);
            addToList(OtherAPI.uploadImg(tempFile, "2").subscribeWith(new MyDisposableSubscriber<AddImgResult>(getDialogController()) {
                @Override
                public void onServerFail(BaseResult baseResult) {
                    toast(baseResult.des);
                    try {
                        tempFile.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    closePrograssBar();
                }

                @Override
                public void onSuccess(AddImgResult baseResult) {
                    // Appending here keeps ids in photo order and moves the next call on to the
                    // following photo.
                    picIds.add(baseResult.getPicGuidID());

                    try {
                        tempFile.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    sendImg();
                }
            }));
        }
    }

    /**
     * Checks are chained with else-if, so only the first missing item is reported. A null result
     * counts as a missing fault type, because no picker value can be stored before the detail
     * arrives. The fault analysis is not checked.
     */
    private boolean check() {
        boolean ok = true;
        if (photos.size() == 0) {
            toast("请至少上传一张现场图片!");
            ok = false;
        } else if (result == null || TextUtils.isEmpty(result.recordRequest.GzClass)) {
            toast("请选择故障类型!");
            ok = false;
        } else if (TextUtils.isEmpty(result.recordRequest.Stop)) {
            toast("请选择是否停梯!");
            ok = false;
        } else if (TextUtils.isEmpty(result.recordRequest.Complete)) {
            toast("请选择是否完成!");
            ok = false;
        } else if (TextUtils.isEmpty(result.recordRequest.CompleteRemark)) {
            toast("请填写维修描述!");
            ok = false;
        }
        return ok;
    }

    /**
     * Joins member names with a space after each, trailing space included. An empty list shows an
     * empty string.
     */
    private void showData() {
        String temp = "";
        for (GetWbUserListResult.WbUserItem item : wbUserList) {
            temp += item.UserName + " ";
        }
        tvNames.setText(temp);
    }


    private void fetchData() {
        // Success hands the detail to bindData; a server failure only shows its message, and
        // result stays null.
        addToList(RepairApi.GetLiftGzDetial(UserModel.getInstance().getUserId(), gzGuid).subscribeWith(new MyDisposableSubscriber<GetLiftGzDetialResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                toast(baseResult.des);
            }

            @Override
            public void onSuccess(GetLiftGzDetialResult getLiftGzDetialResult) {
                bindData(getLiftGzDetialResult);
            }
        }));
        // A failure here is silent. The click listener on the fault type field is only attached on
        // success, so until then tapping it does nothing.
        addToList(WorkApi.GetGzClassList(UserModel.getInstance().getUserId()).subscribeWith(new MyDisposableSubscriber<GetGzClassListResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {

            }

            @Override
            public void onSuccess(GetGzClassListResult getGzClassListResult) {
                // A null list keeps the previous classes. The listener is still attached, and
                // showGzTypePickView returns at once while the list is empty.
                if (getGzClassListResult != null && getGzClassListResult.GzClass != null) {
                    GzClasses.clear();
                    GzClasses.addAll(getGzClassListResult.GzClass);
                }
                tvErrorTypeSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showGzTypePickView();
                    }
                });
            }
        }));
    }

    /**
     * result is assigned before any view is filled, so the watchers, pickers and check can use it
     * from here on.
     */
    private void bindData(GetLiftGzDetialResult lift) {
        this.result = lift;
        // Community name, address and internal number are joined with no separator, followed by
        // the lift suffix.
        tvLiftAddress.setText(lift.YzName + lift.Address + lift.InternalNum + "号梯");
        tvLiftId.setText(lift.RegisterCode);
        tvMonitorId.setText(lift.WatchDevice);
        tvLiftDoTime.setText(lift.GzTime);
        tvErrorType.setText(lift.GzRemark);
        tvErrorDes.setText(lift.GzTitle);
        // Shows the current time of binding, not a time from the server.
        tvTime.setText(DateUtil.getSimpleStringFormLong(new Date().getTime()));
        // Opens the purchase application for this lift. Nothing happens while LiftID is empty. The
        // lift item is built from the detail's own fields.
        findViewById(R.id.tv_go_part).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (result != null && !TextUtils.isEmpty(result.LiftID)) {
                    GetLiftListResult.LiftListItem item = new GetLiftListResult.LiftListItem();
                    item.setAddress(result.Address);
                    item.setLiftID(result.LiftID);
                    item.setLiftType(result.LiftType);
                    item.setRegisterCode(result.RegisterCode);
                    item.setInternalNum(result.InternalNum);
                    start(PurchaseApplyFragment.newInstance(result.YzGuid, result.YzName, result.GzGuid, item, EventTag.ExitApplyPurchase, false));
                }
            }
        });
    }

    /**
     * Only RepairFragmentChangeMember is handled. Its payload replaces the member list, so the
     * current user stays only if the picker returned them.
     */
    @Override
    public void onMainThreadEvent(MyEvent noEvent) {
        super.onMainThreadEvent(noEvent);
        switch (noEvent.getTag()) {
            case RepairFragmentChangeMember:
                ArrayList<GetWbUserListResult.WbUserItem> temp = (ArrayList<GetWbUserListResult.WbUserItem>) noEvent.getObject();
                wbUserList.clear();
                wbUserList.addAll(temp);
                showData();
                break;
        }
    }

    /**
     * The picker was opened with the current selection, so it returns the full new selection; the
     * list is replaced, not appended to. Null data or a missing extra leaves photos as they were.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUESTCOD && resultCode == Activity.RESULT_OK) {
            List<String> temp = null;
            if (data != null) {
                temp = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
            }
            if (temp != null) {
                photos.clear();
                photos.addAll(temp);
            }
            MyLog.d(photos);
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    class PhotoVH extends RecyclerView.ViewHolder {
        ImageView iv;
        ImageView ivDelete;

        public PhotoVH(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
            ivDelete = (ImageView) itemView.findViewById(R.id.iv_delete);
        }
    }

    /**
     * Rows below photos.size() show photos, and one more add tile follows while there are fewer
     * than 9. For example, 4 photos give 5 rows with the add tile last, and 9 photos give 9 rows
     * with no add tile.
     */
    class PhotoAdapter extends RecyclerView.Adapter<PhotoVH> {

        @Override
        public PhotoVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PhotoVH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_photo_pick, parent, false));
        }

        @Override
        public void onBindViewHolder(final PhotoVH holder, int position) {
            if (position < photos.size()) {
                // Looks up the path by the holder's current adapter position, which matches
                // position at bind time.
                ImageLoaderProxy.displayUrl(getHostActivity(), photos.get(holder.getAdapterPosition()), holder.iv);
                holder.ivDelete.setVisibility(View.VISIBLE);
                holder.iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes by the holder's current position, so the right photo goes even
                        // after earlier deletions shifted rows. The full refresh restores the add
                        // tile once the count drops below 9.
                        photos.remove(holder.getAdapterPosition());
                        PhotoAdapter.this.notifyDataSetChanged();
                    }
                });
            } else {
                // The add tile shows the add image and hides the delete icon set visible on photo
                // rows.
                holder.iv.setImageDrawable(WorkRepairDetailFragment.this.getHostActivity().getResources().getDrawable(R.drawable.add_photo));
                holder.iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the picker with a limit of 9 and the current photos preselected.
                        // The result is handled in onActivityResult under REQUESTCOD.
                        PhotoPicker.builder()
                                .setPhotoCount(9)
                                .setGridColumnCount(3)
                                .setSelected(photos)
                                .setPreviewEnabled(false)
                                .startCode(getHostActivity(), REQUESTCOD);
                    }
                });
                holder.ivDelete.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // Caps the row count at 9, so the add tile disappears exactly when 9 photos are held.
            return photos.size() < 9 ? photos.size() + 1 : 9;
        }
    }


    /**
     * Builds a new bottom dialog on each tap, as wide as the display, with the fetched classes;
     * the first class is preselected.
     */
    private void showGzTypePickView() {
        if (GzClasses.isEmpty()) return;
        gzTypeDialog = new Dialog(getHostActivity(), R.style.ActionSheetDialogStyle);
        android.view.Window window = gzTypeDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        gzTypeDialog.setContentView(R.layout.dialog_trap_picker);
        window.getDecorView().setPadding(28, 0, 28, 20);
        WindowManager windowManager = getHostActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = gzTypeDialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        gzTypeDialog.getWindow().setAttributes(lp);
        gzTypeDialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gzTypeDialog.dismiss();
            }
        });
        gzTypePickView = ((PickerView) gzTypeDialog.findViewById(R.id.pv_trap_sum));
        ((TextView) gzTypeDialog.findViewById(R.id.dialog_title)).setText("故障类型");
        gzTypeDialog.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked class name is shown and also stored as GzClass exactly as displayed.
                tvErrorTypeSelect.setText(gzTypePickView.getPickerText());
                if (result != null)
                    result.recordRequest.GzClass = gzTypePickView.getPickerText();
                gzTypeDialog.dismiss();
            }
        });
        // GzClasses is not empty here: an empty list returns at the top.
        gzTypePickView.setArray(GzClasses.toArray(new String[GzClasses.size()]), GzClasses.get(0));
        gzTypeDialog.show();
    }

    /**
     * Builds a new yes/no bottom dialog on each tap. Only the yes text maps to "1"; any other pick
     * stores "0".
     */
    private void showStopLiftDialog() {
        stopLiftDialog = new Dialog(getHostActivity(), R.style.ActionSheetDialogStyle);
        android.view.Window window = stopLiftDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        stopLiftDialog.setContentView(R.layout.dialog_trap_picker);
        window.getDecorView().setPadding(28, 0, 28, 20);
        WindowManager windowManager = getHostActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = stopLiftDialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        stopLiftDialog.getWindow().setAttributes(lp);
        stopLiftDialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopLiftDialog.dismiss();
            }
        });
        stopLiftPickView = ((PickerView) stopLiftDialog.findViewById(R.id.pv_trap_sum));
        ((TextView) stopLiftDialog.findViewById(R.id.dialog_title)).setText("是否停梯");
        stopLiftDialog.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvStopSelect.setText(stopLiftPickView.getPickerText());
                if (result != null)
                    result.recordRequest.Stop = stopLiftPickView.getPickerText().equals("是") ? "1" : "0";
                stopLiftDialog.dismiss();
            }
        });
        stopLiftPickView.setArray(YesOrNo.toArray(new String[YesOrNo.size()]), YesOrNo.get(0));
        stopLiftDialog.show();
    }

    /**
     * Same layout and mapping as the stop dialog, but the result is stored in Complete.
     */
    private void showCompleteDialog() {
        completeDialog = new Dialog(getHostActivity(), R.style.ActionSheetDialogStyle);
        android.view.Window window = completeDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        completeDialog.setContentView(R.layout.dialog_trap_picker);
        window.getDecorView().setPadding(28, 0, 28, 20);
        WindowManager windowManager = getHostActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = completeDialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        completeDialog.getWindow().setAttributes(lp);
        completeDialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeDialog.dismiss();
            }
        });
        completPickView = ((PickerView) completeDialog.findViewById(R.id.pv_trap_sum));
        ((TextView) completeDialog.findViewById(R.id.dialog_title)).setText("是否完成维修");
        completeDialog.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvCompleteSelect.setText(completPickView.getPickerText());
                if (result != null)
                    result.recordRequest.Complete = completPickView.getPickerText().equals("是") ? "1" : "0";
                completeDialog.dismiss();
            }
        });
        completPickView.setArray(YesOrNo.toArray(new String[YesOrNo.size()]), YesOrNo.get(0));
        completeDialog.show();
    }


    /**
     * 动态权限申请
     */
    @TargetApi(23)
    private void getPersimmions() {
        // Runtime permissions exist only from API 23. Fine and coarse location are added whenever
        // they are not granted. Storage and phone state go through addPermission. Everything
        // missing is asked for in a single request.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            ArrayList<String> permissions = new ArrayList<String>();
            /***
             * 定位权限为必须权限，用户如果禁止，则每次进入都会申请
             */
            // 定位精确位置
            if (ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        // 读写权限
            if (addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            }

        // 读取电话状态权限
            if (addPermission(permissions, Manifest.permission.READ_PHONE_STATE)) {
            }

            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), RequestCode);
            }
        }
    }

    @TargetApi(23)
    private boolean addPermission(ArrayList<String> permissionsList, String permission) {
        // Adds the permission only when it is not granted and no rationale is due. It returns
        // false in that case and true when the permission is granted or a rationale should be
        // shown, and in both of those cases nothing is added.
        if (ContextCompat.checkSelfPermission(getHostActivity(), permission) != PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
            if (shouldShowRequestPermissionRationale(permission)) {
                return true;
            } else {
                permissionsList.add(permission);
                return false;
            }

        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Restarts location whatever the grant results are, so a fix can arrive once access has
        // been allowed.
        if (requestCode == RequestCode) {
            locationService.start();
        }
    }

    @Override
    public void onStop() {
        // After this no more fixes reach mLatitude and mLongitude, and submit uses the last stored
        // values.
        locationService.unregisterListener(mListener); //注销掉监听
        locationService.stop(); //停止定位服务
        super.onStop();

    }

    /**
     * Turns each fix into the coordinate strings sent with the record.
     */
    class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            MyLog.d("location");
            // A fix without an address string restarts the service, but its coordinates are still
            // stored below.
            if (bdLocation.getAddrStr() == null) locationService.start();
            // String concatenation uses Double.toString, which switches to exponent form for
            // magnitudes below 0.001 or from 10 million up. For example, 1.0E-4 contains "E" and
            // is replaced by the default; 30.5 is kept.
            mLatitude = "" + bdLocation.getLatitude();
            if (mLatitude.contains("E")) {// fall back to the default when the value is in exponent form
                mLatitude = "30.563043";
            }
            mLongitude = "" + bdLocation.getLongitude();
            if (mLongitude.contains("E")) {// fall back to the default when the value is in exponent form
                mLongitude = "114.35084";

            }
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {
            // Hotspot messages are only logged; they do not affect the stored coordinates.
            MyLog.d(s + "----" + i);
        }
    }
}
