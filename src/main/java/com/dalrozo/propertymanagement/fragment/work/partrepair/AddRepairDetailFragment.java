/*
 * Collects a lift repair record: it loads the lift's details and the list of fault types, adds the
 * signed-in user as the first repair worker, and lets the user pick up to nine photos, a fault
 * type, stop and completion flags, and two free texts. Text watchers and picker dialogs write the
 * input straight into the shared recordRequest, and check() reads those fields back before
 * submitting. Photos are uploaded either through BosUploadUtil or one at a time through
 * OtherAPI.uploadImg. Both routes end in sendRequest, which copies the returned picture IDs into
 * the request and posts it. A location listener keeps mLatitude and mLongitude current from
 * onCreate until onStop, and their values are sent with the record.
 */
package com.dalrozo.propertymanagement.fragment.work.partrepair;

import android.Manifest;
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
import android.view.Window;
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
import com.dalrozo.propertymanagement.model.UserModelItf;
import com.dalrozo.propertymanagement.network.ForumApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.OtherAPI;
import com.dalrozo.propertymanagement.network.WorkApi;
import com.dalrozo.propertymanagement.network.request.SubmitLiftWxRecordRequest;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.lift.LiftDetailResult;
import com.dalrozo.propertymanagement.network.result.liftstatus.GetLiftListResult;
import com.dalrozo.propertymanagement.network.result.other.AddImgResult;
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

public class AddRepairDetailFragment extends BaseFragment {

    /**
     * Request code given to the photo picker; onActivityResult acts only on results carrying this
     * code with RESULT_OK.
     */
    private static final int REQUESTCOD = 10001;
    /**
     * Argument key under which newInstance stores the lift ID and onViewCreated reads it back.
     */
    private static final String LIFTID = "LIFTID";
    /**
     * Permission request code used by getPersimmions and matched in onRequestPermissionsResult; it
     * is only read, never changed.
     */
    private static int RequestCode = 100;
    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivRight;
    private NestedScrollView swipeTarget;
    private LinearLayout llL1;
    private TextView tvLiftAddress;
    private TextView tvLiftId;
    private TextView tvMonitorId;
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
    /**
     * Created in bindView; onActivityResult checks it for null because a picker result could
     * arrive before the view exists.
     */
    private PhotoAdapter adapter;
    String gzType;
    /**
     * A new dialog and picker are built on every showGzTypePickView call, so these hold only the
     * most recent ones.
     */
    Dialog gzTypeDialog;
    PickerView gzTypePickView;
    private String GzClass;
    /**
     * Set by bindView's bindData call. The three picker OK handlers write into recordRequest only
     * when this is non-null, so a choice made before the lift details arrive shows in the field
     * but is not stored, and check() then still rejects the form.
     */
    private LiftDetailResult result;
    private String liftId;
    private LocationService locationService;
    /**
     * Kept at nine entries or fewer by the picker limit. The list order is the upload order,
     * because sendImg uses picIds.size() as the index of the next photo.
     */
    private ArrayList<String> photos = new ArrayList<>();//本地图片路径
    private ArrayList<String> YesOrNo = new ArrayList<>();//是否选项
    private ArrayList<String> GzClasses = new ArrayList<>();
    /**
     * Starts with the signed-in user once getUserInfo succeeds. It is replaced as a whole when the
     * member-change event arrives, and submit copies its UserIDs into the request.
     */
    private ArrayList<GetWbUserListResult.WbUserItem> wbUserList = new ArrayList<>();//已有维修人员
    //定位
    public BDLocationListener mListener = new MyLocationListener();
    /**
     * Filled field by field as the user edits. Because it lives for the whole fragment, a failed
     * submit keeps every value for the next attempt.
     */
    SubmitLiftWxRecordRequest recordRequest = new SubmitLiftWxRecordRequest();//上传数据
    /**
     * Grows in step with photos during the one-by-one upload, so its size equals the count of
     * photos already uploaded.
     */
    private ArrayList<String> picIds = new ArrayList<>();//上传图片后返回的id列表
    private List<String> bosUrls = new ArrayList<>();//bos返回的图片url
    /**
     * Fallback coordinates, kept as strings because the request takes strings. They are sent
     * unchanged if no location fix arrives before submit.
     */
    private String mLatitude = "30.563043";
    private String mLongitude = "114.35084";

    /**
     * Puts the lift ID in the arguments Bundle so that it survives fragment recreation;
     * onViewCreated reads it before any request uses it.
     */
    public static AddRepairDetailFragment newInstance(String liftId) {

        Bundle args = new Bundle();
        args.putString(LIFTID, liftId);
        AddRepairDetailFragment fragment = new AddRepairDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_add_repair_detail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locationService = App.getInstance().locationService;
        //注册监听函数
        locationService.registerListener(mListener);
        //通过option设置定位参数
        locationService.setLocationOption(locationService.getOption());
        locationService.start();// 定位SDK
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        liftId = getArguments().getString(LIFTID);
        bindView();
    }

    /**
     * Does nothing unless check() passes. It then fills the lift, worker and location fields and
     * uploads the photos. The route depends on getIsBos(): when it is 1, BosUploadUtil is tried
     * first, and either of its key failures falls back to the per-image sendImg path.
     */
    private void submit() {
        if (check()) {
            recordRequest.LiftID = liftId;
            // WxUserID is cleared and then each person in wbUserList is appended, so a second
            // submit after a failed attempt sends each ID only once.
            recordRequest.WxUserID.clear();
            for (GetWbUserListResult.WbUserItem item : wbUserList) {
                recordRequest.WxUserID.add(item.UserID);
            }
            recordRequest.Longitude = mLongitude;
            recordRequest.Latitude = mLatitude;
            startProgressBar("发送图片中...");
            // Clearing here makes sendImg start at photos[0] again. For example, if an earlier
            // attempt uploaded 2 of 3 photos and then failed, all 3 are uploaded again.
            picIds.clear();
            //开始提交请求
            if (UserModel.getInstance().getIsBos() == 1) {
                //bos方式上传图片
                //先获取授权，请求时长令牌
                final BosUploadUtil temp = new BosUploadUtil(getDialogController(), (BaseActivity) getHostActivity());
                temp.prepare(new BosUploadUtil.BosCallBack() {
                    @Override
                    public void onGetkeyFail() {
                        sendImg();
                    }

                    @Override
                    public void onSendSuccess(GetWbItemListResult result) {
                        //得到时长令牌，执行发送
                        temp.send(photos, new BosUploadUtil.BosCallBack1() {
                            @Override
                            public void onGetkeyFail() {
                                sendImg();
                            }

                            @Override
                            public void onSendSuccess(List<String> result) {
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
    }

    /**
     * 开始提交数据
     */
    private void sendRequest() {
        recordRequest.WxPicIds.clear();
        recordRequest.WxPicIds.addAll(picIds);
        startProgressBar("正在提交维修单...");
        addToList(WorkApi.SubmitLiftWxRecord(recordRequest).subscribeWith(new MyDisposableSubscriber<BaseResult>(getDialogController()) {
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
            }
        }));
    }

    /**
     * Uploads the photos one at a time as a chain. Each success appends its ID and calls sendImg
     * again. With 3 photos it uploads photos[0], photos[1] and photos[2] as picIds grows from 0 to
     * 3, and then the sizes match and sendRequest runs. A failure ends the chain with the IDs
     * gathered so far, and the next submit clears them.
     */
    private void sendImg() {
        if (picIds.size() == photos.size()) {
            // Closes the "sending images" progress bar so that sendRequest can open its own.
            closePrograssBar();
            //发送请求
            sendRequest();
        } else {
            // The next photo to send is the one at index picIds.size(), which is the first photo
            // without an ID yet.
            String temp = photos.get(picIds.size());
            File file = new File(temp);
            //对图片进行压缩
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
     * Tests the fields in a fixed order and shows only the first message that applies, for example
     * photos before fault type. The fault-analysis text and the worker list are not required.
     */
    private boolean check() {
        boolean ok = true;
        if (photos.size() == 0) {
            toast("请至少上传一张现场图片!");
            ok = false;
        } else if (TextUtils.isEmpty(recordRequest.GzClass)) {
            toast("请选择故障类型!");
            ok = false;
        } else if (TextUtils.isEmpty(recordRequest.Stop)) {
            toast("请选择是否停梯!");
            ok = false;
        } else if (TextUtils.isEmpty(recordRequest.Complete)) {
            toast("请选择是否完成!");
            ok = false;
        } else if (TextUtils.isEmpty(recordRequest.CompleteRemark)) {
            toast("请填写维修描述!");
            ok = false;
        }
        return ok;
    }

    /**
     * Joins the worker names with a trailing space each; for workers A and B the field shows "A B
     * ".
     */
    private void showData() {
        String temp = "";
        for (GetWbUserListResult.WbUserItem item : wbUserList) {
            temp = temp + item.UserName + " ";
        }
        tvNames.setText(temp);
    }

    /**
     * Sends two independent requests that may finish in either order. The fault-type field gets
     * its click listener only when the class-list request succeeds, so before that, or after a
     * failure, tapping it does nothing.
     */
    private void fetchData() {
        addToList(ForumApi.getLiftDetail(UserModel.getInstance().getUserId(), liftId).subscribeWith(new MyDisposableSubscriber<LiftDetailResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                toast(baseResult.des);
            }

            @Override
            public void onSuccess(LiftDetailResult getLiftGzDetialResult) {
                bindData(getLiftGzDetialResult);
            }
        }));
        addToList(WorkApi.GetGzClassList(UserModel.getInstance().getUserId()).subscribeWith(new MyDisposableSubscriber<GetGzClassListResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
            }

            @Override
            public void onSuccess(GetGzClassListResult getGzClassListResult) {
                // If the response has no GzClass list, the old contents are kept. If the list is
                // empty, tapping the field does not open the picker.
                if (getGzClassListResult != null && getGzClassListResult.GzClass != null) {
                    GzClasses.clear();
                    GzClasses.addAll(getGzClassListResult.GzClass);
                }
                tvErrorTypeSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!GzClasses.isEmpty()) {
                            showGzTypePickView();
                        }
                    }
                });
            }
        }));
    }

    /**
     * Stores the detail that enables the picker handlers to write to recordRequest, and fills the
     * header fields. The record time shown is the moment the details arrived, not the moment of
     * submit.
     */
    private void bindData(LiftDetailResult lift) {
        result = lift;
        // Joins the parts with no separators, for example YzName "A", Address "B", InternalNum "3"
        // gives "AB3号梯".
        tvLiftAddress.setText(lift.YzName + lift.Address + lift.InternalNum + "号梯");
        tvLiftId.setText(lift.RegisterCode);
        tvMonitorId.setText(lift.WatchDevice);
        tvTime.setText(DateUtil.getSimpleStringFormLong(new Date().getTime()));

        // Opens the purchase-apply screen with a lift item copied field by field from the loaded
        // detail. It only does so when a detail with a non-empty LiftID is present.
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
                    start(PurchaseApplyFragment.newInstance(
                            UserModelItf.getInstance().getYzGuid(), result.YzName,
                            null, item, EventTag.ExitApplyPurchase,false));
                }
            }
        });
    }

    @Override
    public void onMainThreadEvent(MyEvent noEvent) {
        super.onMainThreadEvent(noEvent);
        switch (noEvent.getTag()) {
            case RepairFragmentChangeMember:
                // The event object is cast without checks; the sender must post an ArrayList of
                // WbUserItem under this tag.
                ArrayList<GetWbUserListResult.WbUserItem> temp = (ArrayList<GetWbUserListResult.WbUserItem>) noEvent.getObject();
                wbUserList.clear();
                wbUserList.addAll(temp);
                showData();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUESTCOD && resultCode == Activity.RESULT_OK) {
            //从图片选择返回
            List<String> temp = null;
            if (data != null) {
                temp = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
            }
            if (temp != null) {
                photos.clear();
                photos.addAll(temp);
            }
            MyLog.d(photos);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds a full-width bottom sheet holding a PickerView filled with the fault types. OK copies
     * the chosen text to the field and, once the lift detail is loaded, to recordRequest.GzClass.
     * Cancel only dismisses.
     */
    private void showGzTypePickView() {
        gzTypeDialog = new Dialog(getHostActivity(), R.style.ActionSheetDialogStyle);
        Window window = gzTypeDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        gzTypeDialog.setContentView(R.layout.dialog_trap_picker);
        // Padding values are in pixels, not dp.
        window.getDecorView().setPadding(28, 0, 28, 20);
        WindowManager windowManager1 = getHostActivity().getWindowManager();
        Display display1 = windowManager1.getDefaultDisplay();
        WindowManager.LayoutParams lp1 = gzTypeDialog.getWindow().getAttributes();
        // Setting the window width to the display width makes the sheet span the screen, apart
        // from the decor padding set above.
        lp1.width = display1.getWidth();
        gzTypeDialog.getWindow().setAttributes(lp1);
        gzTypeDialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gzTypeDialog.dismiss();
            }
        });
        gzTypePickView = (PickerView) gzTypeDialog.findViewById(R.id.pv_trap_sum);
        TextView title = (TextView) gzTypeDialog.findViewById(R.id.dialog_title);
        title.setText("故障类型");
        gzTypeDialog.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tvErrorTypeSelect.setText(gzTypePickView.getPickerText());
                if (result != null) {
                    recordRequest.GzClass = gzTypePickView.getPickerText();
                }
                gzTypeDialog.dismiss();
            }
        });
        // The picker starts on the first fault type; the field opens it only when GzClasses is
        // not empty.
        gzTypePickView.setArray(GzClasses.toArray(new String[GzClasses.size()]), GzClasses.get(0));
        gzTypeDialog.show();// 显示底部菜单
    }


    /**
     * 是否停梯
     */
    String stopLift;
    Dialog stopLiftDialog;
    PickerView stopLiftPickView;

    /**
     * Works the same way as the fault-type sheet, but offers YesOrNo and stores "1" when "是" is
     * chosen and "0" otherwise in recordRequest.Stop.
     */
    private void showStopLiftDialog() {
        stopLiftDialog = new Dialog(getHostActivity(), R.style.ActionSheetDialogStyle);
        Window window = stopLiftDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        stopLiftDialog.setContentView(R.layout.dialog_trap_picker);
        window.getDecorView().setPadding(28, 0, 28, 20);
        WindowManager windowManager1 = getHostActivity().getWindowManager();
        Display display1 = windowManager1.getDefaultDisplay();
        WindowManager.LayoutParams lp1 = stopLiftDialog.getWindow().getAttributes();
        lp1.width = display1.getWidth();
        stopLiftDialog.getWindow().setAttributes(lp1);
        stopLiftDialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopLiftDialog.dismiss();
            }
        });
        stopLiftPickView = (PickerView) stopLiftDialog.findViewById(R.id.pv_trap_sum);
        TextView title = (TextView) stopLiftDialog.findViewById(R.id.dialog_title);
        title.setText("是否停梯");
        stopLiftDialog.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tvStopSelect.setText(stopLiftPickView.getPickerText());
                if (result != null) {
                    recordRequest.Stop = stopLiftPickView.getPickerText().equals("是") ? "1" : "0";
                }
                stopLiftDialog.dismiss();
            }
        });
        // YesOrNo is filled in bindView before this dialog's click listener is attached, so get(0)
        // has an item to select by default.
        stopLiftPickView.setArray(YesOrNo.toArray(new String[YesOrNo.size()]), YesOrNo.get(0));
        stopLiftDialog.show();// 显示底部菜单
    }

    /**
     * Shows one tile per chosen photo plus an add tile at the end while there are fewer than nine
     * photos.
     */
    class PhotoAdapter extends RecyclerView.Adapter<PhotoVH> {

        @Override
        public PhotoVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PhotoVH(
                    LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_photo_pick, parent, false)
            );
        }

        @Override
        public void onBindViewHolder(final PhotoVH holder, int position) {
            // Positions past the last photo can only be the trailing add tile, because
            // getItemCount adds at most one extra item.
            if (position >= photos.size()) {
                //最后一个
                holder.iv.setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.add_photo));
                holder.iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Limits the selection to nine so the list matches the adapter's cap. It
                        // passes the current photos as preselected, which is why onActivityResult
                        // can replace the list.
                        PhotoPicker.builder()
                                .setPhotoCount(9)
                                .setGridColumnCount(3)
                                .setSelected(photos)
                                .setPreviewEnabled(false)
                                .startCode(getHostActivity(), REQUESTCOD);
                    }
                });
                holder.ivDelete.setVisibility(View.GONE);
            } else {
                // Reads the holder's current adapter position rather than the bound position, so
                // the tile tracks its photo after items shift.
                ImageLoaderProxy.display(getHostActivity(), photos.get(holder.getAdapterPosition()), holder.iv);
                holder.ivDelete.setVisibility(View.VISIBLE);
                holder.iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes by current position and redraws everything. With 9 photos,
                        // deleting one leaves 8 photos, and the add tile comes back as the ninth
                        // item.
                        photos.remove(holder.getAdapterPosition());
                        notifyDataSetChanged();
                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            // The count is photos plus the add tile, capped at nine. 0 photos gives 1 item, 3
            // gives 4, and 9 gives 9 with no add tile.
            return photos.size() < 9 ? photos.size() + 1 : 9;
        }
    }

    /**
     * Holds the image view and its delete button, looked up once when the holder is built.
     */
    class PhotoVH extends RecyclerView.ViewHolder {
        public PhotoVH(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
            ivDelete = (ImageView) itemView.findViewById(R.id.iv_delete);
        }

        ImageView iv, ivDelete;


    }

    /**
     * 是否完成
     */

    String complet;
    Dialog completeDialog;
    PickerView completPickView;

    /**
     * Works the same way as the stop sheet, but maps "是" to "1" and anything else to "0" in
     * recordRequest.Complete.
     */
    private void showCompleteDialog() {
        completeDialog = new Dialog(getHostActivity(), R.style.ActionSheetDialogStyle);
        Window window = completeDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        completeDialog.setContentView(R.layout.dialog_trap_picker);
        window.getDecorView().setPadding(28, 0, 28, 20);
        WindowManager windowManager1 = getHostActivity().getWindowManager();
        Display display1 = windowManager1.getDefaultDisplay();
        WindowManager.LayoutParams lp1 = completeDialog.getWindow().getAttributes();
        lp1.width = display1.getWidth();
        completeDialog.getWindow().setAttributes(lp1);
        completeDialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeDialog.dismiss();
            }
        });
        completPickView = (PickerView) completeDialog.findViewById(R.id.pv_trap_sum);
        TextView title = (TextView) completeDialog.findViewById(R.id.dialog_title);
        title.setText("是否完成维修");
        completeDialog.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tvCompleteSelect.setText(completPickView.getPickerText());
                if (result != null) {
                    recordRequest.Complete = completPickView.getPickerText().equals("是") ? "1" : "0";
                }
                completeDialog.dismiss();
            }
        });
        completPickView.setArray(YesOrNo.toArray(new String[YesOrNo.size()]), YesOrNo.get(0));
        completeDialog.show();// 显示底部菜单
    }

    /**
     * Updates the coordinates on every fix and starts the service again when the fix has no
     * address string. A value whose string form contains "E" is replaced with the fallback. Java
     * writes doubles with magnitude below 10^-3 in E-notation, for example 0.0001 becomes
     * "1.0E-4".
     */
    class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            MyLog.d("location");
            if (location.getAddrStr() == null) {
                locationService.start();
            }
            // The coordinates are stored even when the address is null; only the E-notation check
            // replaces them.
            mLatitude = location.getLatitude() + "";
            if (mLatitude.contains("E")) {
                mLatitude = "30.563043";
            }
            mLongitude = location.getLongitude() + "";
            if (mLongitude.contains("E")) {
                mLongitude = "114.35084";
            }
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {
            MyLog.d(s + "----" + i);
        }
    }

    /**
     * Runs only on API 23 and above. Both location permissions are added whenever they are
     * missing. Storage and phone state are added through addPermission, which skips a permission
     * when a rationale should be shown. Everything is requested in one call under RequestCode, and
     * nothing is requested when the list is empty.
     */
    private void getPersimmions() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<>();
            /**
             * 定位权限为必须权限，用户如果禁止，则每次进入都会申请
             */
            // 定位精确位置
            if (ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            /*
             * 读写权限和电话状态权限非必要权限(建议授予)只会申请一次，用户同意或者禁止，只会弹一次
             */
            // 读写权限
            if (addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            }

            if (addPermission(permissions, Manifest.permission.READ_PHONE_STATE)) {
            }

            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]),
                        RequestCode);
            }
        }
    }

    /**
     * Adds the permission and returns false only when it is not granted and no rationale is due.
     * It returns true both when the permission is granted and when a rationale is due; the callers
     * ignore the result.
     */
    private boolean addPermission(ArrayList<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(getHostActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
            if (!shouldShowRequestPermissionRationale(permission)) {
                permissionsList.add(permission);
                // 进入到这里代表没有权限.
                return false;
            }
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RequestCode) {
            locationService.start();
        }
    }

    @Override
    public void onStop() {
        //取消监听函数
        locationService.unregisterListener(mListener);
        locationService.stop();
        super.onStop();
    }

    /**
     * Requests permissions, binds the views and wires the listeners, then starts loading the lift,
     * fault-type and user data. YesOrNo is filled before the stop and complete listeners that read
     * it are attached.
     */
    private void bindView() {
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
        llL2 = (LinearLayout) findViewById(R.id.ll_l2);
        tvNames = (TextView) findViewById(R.id.tv_names);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvAdd = (TextView) findViewById(R.id.tv_add);
        llL3 = (LinearLayout) findViewById(R.id.ll_l3);
        tvErrorTypeSelect = (TextView) findViewById(R.id.tv_error_type_select);
        llL4 = (LinearLayout) findViewById(R.id.ll_l4);
        et = (EditText) findViewById(R.id.et);
        etFault = (EditText) findViewById(R.id.et_fault_analysis);
        recycle = (RecyclerView) findViewById(R.id.recycle);
        llL5 = (LinearLayout) findViewById(R.id.ll_l5);
        tvStopSelect = (TextView) findViewById(R.id.tv_stop_select);
        llL6 = (LinearLayout) findViewById(R.id.ll_l6);
        tvCompleteSelect = (TextView) findViewById(R.id.tv_complete_select);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
        //提交按钮
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        //添加维修人员
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current worker IDs so the member screen can preselect them; the new
                // list comes back through onMainThreadEvent.
                ArrayList<String> userIds = new ArrayList<>();
                for (GetWbUserListResult.WbUserItem item : wbUserList) {
                    userIds.add(item.UserID);
                }
                start(ChangeMaintanceMemberFragment.newInstance(userIds, EventTag.RepairFragmentChangeMember));
            }
        });
        //维修内容
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stored trimmed on every edit, so recordRequest always holds the latest text
                // without a read at submit time.
                recordRequest.CompleteRemark = s.toString().trim();
            }
        });
        //故障分析
        etFault.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stored the same way as the repair description; check() does not require it.
                recordRequest.GzFX = s.toString().trim();
            }
        });
        setPopOrFinish();
        setTitleStr("维修单");
        recycle.setLayoutManager(new LinearLayoutManager(getHostActivity(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new PhotoAdapter();
        recycle.setAdapter(adapter);
        fetchData();

        // Appends the signed-in user as a checked worker, so a record names this user unless the
        // member screen replaces the list.
        UserModel.getInstance().getUserInfo()
                .subscribeWith(new MyDisposableSubscriber<UserInfoResult>(getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        toast(baseResult.des);
                    }

                    @Override
                    public void onSuccess(UserInfoResult userInfoResult) {
                        GetWbUserListResult.WbUserItem item = new GetWbUserListResult.WbUserItem();
                        item.checked = true;
                        item.QmImgUrl = userInfoResult.Dzqm;
                        item.UserName = userInfoResult.UserName;
                        item.UserID = userInfoResult.UserID;
                        wbUserList.add(item);
                        showData();
                    }
                });

        YesOrNo.add("是");
        YesOrNo.add("否");
        //停梯选择
        tvStopSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //是否停梯
                showStopLiftDialog();
            }
        });
        //是否完成
        tvCompleteSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCompleteDialog();
            }
        });
    }
}
