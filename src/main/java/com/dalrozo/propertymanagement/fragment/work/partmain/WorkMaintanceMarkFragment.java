/*
 * Builds the signature step of a lift maintenance record. It reads the item list and lift ID from
 * its arguments and shows the signing users as a horizontal strip of signature images, which the
 * user can change. It then submits everything together with a remark and the current coordinates.
 * The logged-in user is fetched and appended to wbUserList at start, and a
 * MaintanceMarkFragmentChangeMember event from ChangeMaintanceMemberFragment later replaces that
 * list. On submit, images are uploaded first, either through BosUploadUtil's BOS path or through
 * the app's own server. sendRequest posts the record only after an upload succeeds, while a
 * location listener keeps mLatitude and mLongitude current until onStop.
 */
package com.dalrozo.propertymanagement.fragment.work.partmain;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.dalrozo.propertymanagement.App;
import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.BaseActivity;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.core.EventTag;
import com.dalrozo.propertymanagement.core.MyEvent;
import com.dalrozo.propertymanagement.fragment.work.ChangeMaintanceMemberFragment;
import com.dalrozo.propertymanagement.model.MaintanceModel;
import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.WorkApi;
import com.dalrozo.propertymanagement.network.request.SubmitLiftWbRecordRequest;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.user.UserInfoResult;
import com.dalrozo.propertymanagement.network.result.work.GetWbItemListResult;
import com.dalrozo.propertymanagement.network.result.work.GetWbUserListResult;
import com.dalrozo.propertymanagement.service.LocationService;
import com.dalrozo.propertymanagement.thirdlibrary.ImageLoaderProxy;
import com.dalrozo.propertymanagement.util.bos.BosUploadUtil;
import com.dalrozo.propertymanagement.util.logger.MyLog;

import java.util.ArrayList;
import java.util.List;

public class WorkMaintanceMarkFragment extends BaseFragment {
    /**
     * Argument key for the lift ID; newInstance stores it and onViewCreated reads it back with
     * getString.
     */
    private static final String LIFTID = "LIFTID";
    public static final String GETWBITEMLISTRESULT = "GetWbItemListResult";

    /**
     * Packs the item list result and lift ID into the argument Bundle; onViewCreated reads both
     * and dereferences result directly.
     */
    public static WorkMaintanceMarkFragment newInstance(GetWbItemListResult result, String liftID) {
        Bundle args = new Bundle();
        args.putSerializable(GETWBITEMLISTRESULT, result);
        args.putSerializable(LIFTID, liftID);
        WorkMaintanceMarkFragment fragment = new WorkMaintanceMarkFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_work_maintance_mark;
    }

    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivRight;
    private TextView tvNames;
    private TextView tvAdd;
    private RecyclerView recycle;
    private EditText et;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        result = (GetWbItemListResult) getArguments().getSerializable(GETWBITEMLISTRESULT);
        liftID = getArguments().getString(LIFTID);
        // A missing or empty item list means there is nothing to sign for, so cached maintenance
        // data and the working lift are cleared and the host activity is asked to finish.
        if (result.WbItemList == null || result.WbItemList.size() == 0) {
            toast("状态异常，请重新填写维保数据");
            MaintanceModel.clearMaintanceData();
            MaintanceModel.clearWoringLift();
            getHostActivity().finish();
        }
        // Collects and requests location and optional permissions before the location service is
        // started at the end of this method.
        getPersimmions();
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        tvNames = (TextView) findViewById(R.id.tv_names);
        tvAdd = (TextView) findViewById(R.id.tv_add);
        recycle = (RecyclerView) findViewById(R.id.recycle);
        et = (EditText) findViewById(R.id.et);

        setPopOrFinish();

        setTitleStr("签名");
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the IDs of the current signers are passed so the member picker can
                // preselect them; the picked list comes back as an event handled in
                // onMainThreadEvent.
                ArrayList<String> userIDs = new ArrayList<>();
                for (GetWbUserListResult.WbUserItem item : wbUserList) {
                    userIDs.add(item.UserID);
                }
                start(ChangeMaintanceMemberFragment.newInstance(userIDs, EventTag.MaintanceMarkFragmentChangeMember));
            }
        });
        // Horizontal layout so the signature images line up in one scrolling row.
        recycle.setLayoutManager(new LinearLayoutManager(getHostActivity(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new MarkAdapter();
        recycle.setAdapter(adapter);

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendData();
            }
        });
        // When user info arrives, the logged-in user is appended as a checked signer, with the
        // Dzqm field used as the signature image URL.
        UserModel.getInstance().getUserInfo().subscribeWith(new MyDisposableSubscriber<UserInfoResult>(getDialogController()) {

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
        // Prefills the remark box with the text gathered from the item list, if there is any.
        if (!TextUtils.isEmpty(result.getAllText())) {
            et.setText(result.getAllText());
        }
        // Location fixes flow into mListener, which overwrites the default coordinates; onStop
        // unregisters it and stops the service.
        locationService = App.getInstance().locationService;
        locationService.registerListener(mListener);
        locationService.setLocationOption(locationService.getOption());
        locationService.start();
    }

    /**
     * Submit entry point: when the user's isBos flag is 1, BosUploadUtil first prepares its
     * parameters. A failure there falls back to the own-server upload, and success moves on to
     * sendImgToBaiduYun; any other flag value goes straight to the own-server upload.
     */
    private void sendData() {
        // This progress bar stays up through the upload chain; the own-server path closes it, and
        // sendRequest shows its own message.
        startProgressBar("正在发送图片...");
        if (UserModel.getInstance().getIsBos() == 1) {
            final BosUploadUtil uploadUtil = new BosUploadUtil(getDialogController(),(BaseActivity) getHostActivity());
            uploadUtil.prepare(new BosUploadUtil.BosCallBack() {
                @Override
                public void onGetkeyFail() {
                    toast("获取百度云参数失败");
                    sendImgToOurServer();
                }

                @Override
                public void onSendSuccess(GetWbItemListResult urls) {
                    sendImgToBaiduYun(uploadUtil);
                }
            });
        } else {
            sendImgToOurServer();
        }


    }

    /**
     * Uploads the result's images through the prepared BosUploadUtil; on failure the same images
     * are retried against the app's own server, and on success the record is submitted.
     */
    private void sendImgToBaiduYun(final BosUploadUtil uploadUtil) {
        uploadUtil.send(result, new BosUploadUtil.BosCallBack() {
            @Override
            public void onGetkeyFail() {
                toast("上传百度云失败");
                sendImgToOurServer();
            }

            @Override
            public void onSendSuccess(GetWbItemListResult result) {
                sendRequest();
            }
        });
    }

    /**
     * Builds the request from the item list, lift ID, chosen signers, trimmed remark text and the
     * latest coordinates, which are still the defaults if no fix has arrived.
     */
    private void sendRequest() {
        startProgressBar("提交保养中....");
        addToList(WorkApi.SubmitLiftWbRecord(SubmitLiftWbRecordRequest.getRequest(result, liftID, wbUserList, et.getText().toString().trim(), mLongitude, mLatitude)).subscribeWith(
                new MyDisposableSubscriber<BaseResult>(getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        toast(baseResult.des);
                        closePrograssBar();
                    }

                    @Override
                    public void onSuccess(BaseResult baseResult) {
                        // After a successful submit, the working lift, cached maintenance data and
                        // cache files are cleared and two refresh events are posted so other
                        // screens reload before the activity closes.
                        closePrograssBar();
                        MaintanceModel.clearWoringLift();
                        MaintanceModel.clearMaintanceData();
                        MaintanceModel.clearCacheFiles(getHostActivity());
                        postEvent(EventTag.RefreshWorkFragmentState);
                        postEvent(EventTag.HomeFragmentNeedRefresh);

                        getActivity().finish();
                    }
                }
        ));
    }

    /**
     * On failure this path ends the chain with a toast and no record is submitted; on success the
     * progress bar is closed before sendRequest reopens it.
     */
    private void sendImgToOurServer() {
        BosUploadUtil.sendToOurServer(result, new BosUploadUtil.BosCallBack() {
            @Override
            public void onGetkeyFail() {
                toast("图片上传失败！请检查网络是否通畅");
                closePrograssBar();
            }

            @Override
            public void onSendSuccess(GetWbItemListResult result) {
                closePrograssBar();
                sendRequest();
            }

        }, getHostActivity());


    }

    /**
     * Joins signer names, each followed by a space, so users A and B give "A B ", then refreshes
     * the image strip.
     */
    private void showData() {
        String temp = "";
        for (GetWbUserListResult.WbUserItem item : wbUserList) {
            temp += item.UserName + " ";
        }
        tvNames.setText(temp);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onMainThreadEvent(MyEvent noEvent) {
        super.onMainThreadEvent(noEvent);
        switch (noEvent.getTag()) {
            case MaintanceMarkFragmentChangeMember:
                // Replaces the signer list in place, keeping the same list instance that the
                // adapter, showData and sendRequest read from.
                ArrayList<GetWbUserListResult.WbUserItem> temp = (ArrayList<GetWbUserListResult.WbUserItem>) noEvent.getObject();
                wbUserList.clear();
                wbUserList.addAll(temp);
                showData();
                adapter.notifyDataSetChanged();
                break;
        }
    }

    private GetWbItemListResult result;
    private LocationService locationService;
    private String liftID;


    /********************
     * 定位
     *************************************/
    private String mLongitude = "114.35084";
    /**
     * Fallback coordinates that are sent when no fix has arrived; MyLocationListener also restores
     * them when a reading comes out in exponent form.
     */
    private String mLatitude = "30.563043";

    public BDLocationListener mListener = new MyLocationListener();
    private MarkAdapter adapter;
    /**
     * Shared by the adapter, the name label, the member picker launch and sendRequest.
     */
    private List<GetWbUserListResult.WbUserItem> wbUserList = new ArrayList<>();

    /**
     * Configures a LocationClientOption for high accuracy, with a 1000 ms request interval and GPS
     * on, and with no address, description or POI results.
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // 设置定位模式为高精度
        int span = 1000;
        option.setScanSpan(span);
        // 设置发起定位请求的间隔，单位ms
        option.setIsNeedAddress(false);
        // 设置是否需要地址信息
        option.setOpenGps(true);
        // 设置是否使用gps
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(false);
        // 设置是否需要位置语义化结果
        option.setIsNeedLocationPoiList(false);
        // 设置是否需要POI结果
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        // 设置是否需要过滤GPS仿真结果
    }

    /**
     * Request code used to recognise this fragment's permission answer in
     * onRequestPermissionsResult.
     */
    private static int RequestCode = 100;

    @TargetApi(23)
    private void getPersimmions() {
        // Runtime permissions exist only from API 23; on older versions this method does nothing.
        if (Build.VERSION.SDK_INT >= 23) {
            ArrayList<String> permissions = new ArrayList<>();
    /*
     * 定位权限为必须权限，用户如果禁止，则每次进入都会申请
     */
            // 定位精确位置
            if (ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager
                    .PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager
                    .PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
    /*
     * 读写权限和电话状态权限非必要权限，用户同意或者禁止后不再申请
     */
            // 读写权限
            if (addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            }
            // 读取电话状态权限
            if (addPermission(permissions, Manifest.permission.READ_PHONE_STATE)) {
            }

            // Requests only the collected permissions, in a single batch.
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), RequestCode);
            }
        }
    }

    @TargetApi(23)
    private boolean addPermission(ArrayList<String> permissionsList, String permission) {
        // Returns false only when the permission is missing and no rationale is due, and in that
        // case it adds the permission to the batch. If the permission is granted or a rationale is
        // due, it returns true and adds nothing.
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
        // Starts location again after any answer to this request, whether granted or denied.
        if (requestCode == RequestCode) {
            locationService.start();// 定位SDK
        }
    }

    @Override
    public void onStop() {
        // Unregistering before stopping means no late fix updates the coordinates after the
        // fragment stops.
        locationService.unregisterListener(mListener); // 注销掉监听
        locationService.stop(); // 停止定位服务
        super.onStop();
    }

    class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            MyLog.d("location");
            // A fix with no address string starts the service again, but the coordinates are still
            // taken from this fix.
            if (location.getAddrStr() == null) {
                locationService.start();
            }
            // Converting a double to text gives exponent form for very small or large values, so
            // 0.0001 becomes "1.0E-4". Any reading containing E falls back to the default
            // coordinate.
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
     * Shows one signature image for each entry in wbUserList, in list order.
     */
    class MarkAdapter extends RecyclerView.Adapter<PhotoVH> {

        @Override
        public PhotoVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PhotoVH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_iv, parent, false));
        }

        @Override
        public void onBindViewHolder(PhotoVH holder, int position) {
            // Reads the holder's current adapter position, so the image matches the list entry at
            // bind time.
            ImageLoaderProxy.display(getHostActivity(), wbUserList.get(holder.getAdapterPosition()).QmImgUrl, holder.iv);
        }

        @Override
        public int getItemCount() {
            return wbUserList.size();
        }
    }

    /**
     * Holds the single ImageView from adapter_iv that shows a signer's image.
     */
    class PhotoVH extends RecyclerView.ViewHolder {
        ImageView iv;

        public PhotoVH(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
        }
    }
}
