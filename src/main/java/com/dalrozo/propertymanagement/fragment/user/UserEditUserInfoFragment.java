/*
 * Edits the signed-in user's profile. fetchData fills the form from the server. A head image comes
 * back from PhotoPicker through onActivityResult into selectedPhotos. A new signature comes back
 * from SignatureFragment as a FinishSignature event, which sets sigName and isChange. send()
 * validates the form, then runs a chain of uploads: the compressed head image (giving headPic),
 * then the signature to BOS (giving sigPic), then updatePersonalInfo. Each step is skipped when
 * there is nothing new for it. On success it posts UserInfoUpdated and finishes the host activity.
 */
package com.dalrozo.propertymanagement.fragment.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.BaseActivity;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.core.EventTag;
import com.dalrozo.propertymanagement.core.MyEvent;
import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.OtherAPI;
import com.dalrozo.propertymanagement.network.UserApi;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.other.AddImgResult;
import com.dalrozo.propertymanagement.network.result.other.GetAllWyUnitInfoResult;
import com.dalrozo.propertymanagement.network.result.user.UserInfoResult;
import com.dalrozo.propertymanagement.thirdlibrary.ImageLoaderProxy;
import com.dalrozo.propertymanagement.util.bos.CommanBosUploadUtil;
import com.dalrozo.propertymanagement.util.compresshelper.CompressHelper;
import com.dalrozo.propertymanagement.util.logger.MyLog;
import com.dalrozo.propertymanagement.view.PickerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

import org.greenrobot.eventbus.EventBus;

/**
 * 编辑个人信息
 */
public class UserEditUserInfoFragment extends BaseFragment {
    /**
     * Request code given to PhotoPicker and matched in onActivityResult.
     */
    private static final int REQUESTCOD = 10001;
    private CircleImageView ivPersonalHead;
    /**
     * Local paths of the chosen head image. It holds at most one entry because the picker is
     * limited to one photo. A non-empty list makes send() start with the image upload.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();
    private TextView tvSignature;
    private TextView tvSend;
    private TextView etUnitName;
    private EditText etCardNum;
    private EditText etName;
    private EditText etNickname;
    /**
     * Set true only when a signature comes back from SignatureFragment. It decides whether the
     * chain uploads the signature.
     */
    private boolean isChange = false;
    private LinearLayout content;
    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivSignature;
    private ImageView ivSignatureShow;
    /**
     * Local image path from SignatureFragment, used as the upload source in sendSigPic.
     */
    private String sigName;
    /**
     * BOS path of the uploaded signature. It stays null when no new signature was drawn and is
     * passed to updatePersonalInfo as it stands.
     */
    private String sigPic;
    /**
     * Image id returned by the head upload. It stays null when no new image was picked and is
     * passed to updatePersonalInfo as it stands.
     */
    private String headPic;

    public UserEditUserInfoFragment() {

    }

    public static UserEditUserInfoFragment newInstance() {
        Bundle args = new Bundle();
        UserEditUserInfoFragment fragment = new UserEditUserInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_useredituserinfo;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        content = (LinearLayout) findViewById(R.id.content);
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        etName = (EditText) findViewById(R.id.et_name);
        etNickname = (EditText) findViewById(R.id.et_nickname);
        ivPersonalHead = (CircleImageView) findViewById(R.id.iv_personal_head);
        ivSignature = (ImageView) findViewById(R.id.iv_personal_signature);
        ivSignatureShow = (ImageView) findViewById(R.id.iv_personal_signature_show);
        tvSignature = (TextView) findViewById(R.id.tv_personal_signature);
        etCardNum = (EditText) findViewById(R.id.et_card_num);
        etUnitName = (TextView) findViewById(R.id.et_unit_name);
        tvSend = (TextView) findViewById(R.id.tv_send);
        setPopOrFinish();
        setTitleStr("编辑个人信息");
        ivPersonalHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current selection is passed in so the picker opens with it already marked.
                // The result arrives in onActivityResult under REQUESTCOD, started through the
                // host activity.
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setGridColumnCount(3)
                        .setSelected(selectedPhotos)
                        .setPreviewEnabled(false)
                        .startCode(getHostActivity(), REQUESTCOD);
            }
        });
        tvSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The FinishSignature tag makes the drawn signature come back through
                // onMainThreadEvent below.
                start(SignatureFragment.newInstance(EventTag.FinishSignature));
            }
        });
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        etUnitName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(UnitID)) {
                }
            }
        });
        // Called after every view is bound, because its success callback writes straight into
        // those views.
        fetchData();
    }

    /**
     * 1.先发图片，成功回调，得到PicGuidID，头像
     * 2.再上传电子签章，回调，得到电子签章路径
     * 3.成功回调，修改个人信息
     */
    private void send() {
        // Checks run in a fixed order: empty name, nickname longer than 10, empty nickname. Only
        // when all pass is the first upload step chosen. Lengths are counted after trim, so "
        // abcdefghij  " (10 characters) passes and 11 characters fail.
        String name = etName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            toast("用户名不能为空!");
        } else if (etNickname.getText().toString().trim().length() > 10 && !TextUtils.isEmpty(etNickname.getText().toString().trim())) {
            toast("昵称长度不能超过10");
        } else if (TextUtils.isEmpty(etNickname.getText().toString().trim())) {
            toast("昵称不能为空!");
        } else if (selectedPhotos.size() > 0) {
            startProgressBar("处理中...");
            sendPics();
        } else if (isChange) {
            startProgressBar("处理中...");
            sendSigPic();
        } else {
            sendUpdateInfo();
        }


    }

    /**
     * 发送头像
     */
    private void sendPics() {
        // Only the first selected path is used, matching the one-photo limit of the picker.
        File oldFile = new File(selectedPhotos.get(0));
        // The compressed copy is a separate file from the user's original, and it is deleted in
        // both callbacks once the upload ends.
        File target = CompressHelper.getDefault(getHostActivity()).compressToFile(oldFile);

        // The request is added to the fragment's disposable list, so it is tied to the fragment's
        // subscriptions. "7" is passed to the upload call as given.
        addToList(OtherAPI.uploadImg(target, "7").subscribeWith(new MyDisposableSubscriber<AddImgResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                toast(baseResult.des);
                try {
                    target.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                closePrograssBar();
            }

            @Override
            public void onSuccess(AddImgResult addImgResult) {
                // Stored for sendUpdateInfo, which sends it as the new head image.
                headPic = addImgResult.getPicGuidID();
                try {
                    target.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                    closePrograssBar();
                }
                // Continues the chain: upload the signature first when one was drawn, otherwise go
                // straight to the profile update.
                if (isChange) {
                    sendSigPic();
                } else {
                    sendUpdateInfo();
                }
            }
        }));

    }

    private void sendSigPic() {
        // The upload helper takes a list, so the single signature path is wrapped in a one-element
        // list.
        ArrayList<String> files = new ArrayList<>();
        files.add(sigName);
        // The host is cast to BaseActivity, so this screen must sit in a BaseActivity or a
        // ClassCastException is thrown here.
        new CommanBosUploadUtil(getDialogController(), (BaseActivity) getHostActivity())
                .sendToBosOnly(new CommanBosUploadUtil.BosCallBack() {
                                   @Override
                                   public void onGetkeyFail() {
                                       closePrograssBar();
                                       toast("上传电子签名失败");
                                   }

                                   @Override
                                   public void onSendSuccess(List<String> bosPaths) {
                                       // One file was sent, so the first returned path is the
                                       // signature. The chain then ends with the profile update.
                                       sigPic = bosPaths.get(0);
                                       sendUpdateInfo();
                                   }
                               }
                        , files, true, false);
    }

    private void sendUpdateInfo() {
        String UnitId = "";
        for (GetAllWyUnitInfoResult.YzItem item : items) {
            if (item.YzName.equals(type)) {
                UnitId = item.YzGuid;
                break;
            }
        }
        if (TextUtils.isEmpty(UnitId)) {
            UnitId = UnitID;
            if (TextUtils.isEmpty(UnitId)) {
                UnitId = "";
            }
        }
        // Sends the user id, the trimmed name, nickname and ID number, and whatever headPic and
        // sigPic the earlier steps set.
        addToList(UserApi.updatePersonalInfo(UserModel.getInstance().getUserId(),
                etName.getText().toString().trim(),
                etNickname.getText().toString().trim(),
                headPic,
                etCardNum.getText().toString().trim(),
                sigPic)
                .subscribeWith(new MyDisposableSubscriber<BaseResult>(getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        toast(baseResult.des);
                        closePrograssBar();
                    }

                    @Override
                    public void onSuccess(BaseResult baseResult) {
                        // On success the progress bar is closed and UserInfoUpdated is posted so
                        // other screens can reload. The whole host activity is then finished, not
                        // just this fragment.
                        closePrograssBar();
                        toast("个人信息修改成功");
                        EventBus.getDefault().post(new MyEvent(EventTag.UserInfoUpdated));
                        getHostActivity().finish();
                    }
                }));
    }

    private void fetchData() {
        addToList(UserApi.getUserInfo(UserModel.getInstance().getUserId())
                .subscribeWith(new MyDisposableSubscriber<UserInfoResult>(getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {


                    }

                    @Override
                    public void onSuccess(UserInfoResult userInfoResult) {
                        // Fills the form with the server values so an unchanged field is sent back
                        // as it was loaded.
                        etName.setText(userInfoResult.UserName);
                        etNickname.setText(userInfoResult.NickName);
                        ImageLoaderProxy.display(getHostActivity(), userInfoResult.UserPic, ivPersonalHead);
                        etCardNum.setText(userInfoResult.IdNumber);
                        // Server unit id, kept in a field of this fragment.
                        UnitID = userInfoResult.UnitID;
                        // With a stored signature, the image is shown and the button reads "修改".
                        // Without one, the image views are hidden and the button reads "增加".
                        // INVISIBLE keeps their space in the layout.
                        if (!TextUtils.isEmpty(userInfoResult.Dzqm)) {
                            ImageLoaderProxy.display(getHostActivity(), userInfoResult.Dzqm, ivSignature);
                            ivSignature.setVisibility(View.VISIBLE);
                            ivSignatureShow.setVisibility(View.VISIBLE);
                            tvSignature.setText("修改");
                        } else {
                            ivSignature.setVisibility(View.INVISIBLE);
                            ivSignatureShow.setVisibility(View.INVISIBLE);
                            tvSignature.setText("增加");
                        }

                    }
                }));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the picker's own request with RESULT_OK is handled. A cancelled pick leaves the
        // earlier selection as it was.
        if (requestCode == REQUESTCOD && resultCode == Activity.RESULT_OK) {
            List<String> photos = null;
            if (data != null) {
                photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
            }
            // Clearing first makes the new pick replace the old one instead of adding to it.
            selectedPhotos.clear();
            selectedPhotos.addAll(photos);
            if (selectedPhotos.size() > 0) {
                // Shows the picked local image at once as a preview. It is uploaded only when
                // send() runs.
                ImageLoaderProxy.displayUrl(getHostActivity().getApplicationContext(), selectedPhotos.get(0), ivPersonalHead);
            }
            MyLog.d(selectedPhotos);
        }
    }

    Dialog mDialogwindow;
    PickerView mPickerView;

    private GetAllWyUnitInfoResult.YzItem selectUnit;
    private String UnitID;

    @Override
    public void onResume() {
        super.onResume();
    }

    private String type;

    List<GetAllWyUnitInfoResult.YzItem> items = new ArrayList<>();
    List<String> names = new ArrayList<>();

    private void popDialog() {
        if (names.size() == 0) {
            toast("没有可选的企业");
            return;
        }
        if (mDialogwindow == null) {
            mDialogwindow = new Dialog(getHostActivity(), R.style.ActionSheetDialogStyle);
        }
        Window window = mDialogwindow.getWindow();
        window.setGravity(Gravity.BOTTOM);//设置对话框位置
        mDialogwindow.setContentView(R.layout.dialog_trap_picker);
        window.getDecorView().setPadding(28, 0, 28, 20);
        //获得window窗口的属性
        WindowManager windowManager = getHostActivity().getWindowManager();
        //获得窗口当前的屏幕宽度
        Display display = windowManager.getDefaultDisplay();
        //设置窗口宽度为手机屏幕的宽度
        WindowManager.LayoutParams lp = mDialogwindow.getWindow().getAttributes();
        lp.width = display.getWidth();
        mDialogwindow.getWindow().setAttributes(lp);
        mDialogwindow.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogwindow.dismiss();
            }
        });
        TextView dialog_title = (TextView) mDialogwindow.findViewById(R.id.dialog_title);
        dialog_title.setText("请选择");
        mPickerView = (PickerView) mDialogwindow.findViewById(R.id.pv_trap_sum);
        mDialogwindow.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = mPickerView.getPickerText();
                mDialogwindow.dismiss();
            }
        });
        mPickerView.setArray(names.toArray(new String[names.size()]), TextUtils.isEmpty(type) ? names.get(0) : type);
        mDialogwindow.show();
    }

    @Override
    public void onMainThreadEvent(MyEvent noEvent) {
        super.onMainThreadEvent(noEvent);
        switch (noEvent.getTag()) {
            // A signature drawn in SignatureFragment arrives here. Its string payload is the local
            // image path.
            case FinishSignature:
                sigName = (String) noEvent.getObject();
                Log.e("UserActivity", "name = 16842755");
                File file = new File(sigName);
                // Marks the signature for upload on the next send() and shows it in place of any
                // server copy.
                isChange = true;
                ivSignature.setVisibility(View.VISIBLE);
                ivSignatureShow.setVisibility(View.VISIBLE);
                // Loads the local file into ivSignature, falling back to the holder drawable while
                // loading and on error.
                Glide.with(getHostActivity())
                        .load(file)
                        .fitCenter()
                        .dontAnimate()
                        .thumbnail(0.5f)
                        .placeholder(R.drawable.holder)
                        .error(R.drawable.holder)
                        .into(ivSignature);
                break;
            default:
                break;
        }
    }
}
