/*
 * Implements a feedback form: the user types content, may pick one photo and enter a link, then
 * submits. On submit, any chosen photo is uploaded first, and the feedback is then posted through
 * OtherAPI.AddOpinion with the resulting picture reference, or with an empty string when there is
 * no photo. The photo goes through BosUploadUtil when the user model's isBos value is 1, falling
 * back to the direct sendPics upload when that path reports a key failure; otherwise sendPics is
 * used directly. The chosen photo arrives from the picker via onActivityResult and is held in
 * selectedPhotos, which every upload path reads.
 */
package com.dalrozo.propertymanagement.fragment.other;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.BaseActivity;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.core.SPUtils;
import com.dalrozo.propertymanagement.core.SpConstant;
import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.OtherAPI;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.other.AddImgResult;
import com.dalrozo.propertymanagement.network.result.work.GetWbItemListResult;
import com.dalrozo.propertymanagement.thirdlibrary.ImageLoaderProxy;
import com.dalrozo.propertymanagement.util.bos.BosUploadUtil;
import com.dalrozo.propertymanagement.util.compresshelper.CompressHelper;
import com.dalrozo.propertymanagement.util.logger.MyLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

public class RewordFragment extends BaseFragment {
    private LinearLayout content;
    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivRight;
    private EditText etContent;
    private ImageView ivPhoto;
    private EditText etLink;
    private LinearLayout llQq;
    private TextView tvQq;
    private TextView tvGo;
    /**
     * Holds at most one path because the picker is limited to one photo. It is replaced on each
     * successful picker result and passed back to the picker as the preselection.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();
    private static final int REQUESTCOD = 10001;

    public static RewordFragment newInstance() {
        Bundle args = new Bundle();
        RewordFragment fragment = new RewordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_reword;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleStr("意见反馈");
        setPopOrFinish();
        content = (LinearLayout) findViewById(R.id.content);
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        etContent = (EditText) findViewById(R.id.et_content);
        ivPhoto = (ImageView) findViewById(R.id.iv_photo);
        etLink = (EditText) findViewById(R.id.et_link);
        llQq = (LinearLayout) findViewById(R.id.ll_qq);
        tvQq = (TextView) findViewById(R.id.tv_qq);
        tvGo = (TextView) findViewById(R.id.tv_go);
        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is started on the host activity with REQUESTCOD, which
                // onActivityResult below matches.
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setGridColumnCount(3)
                        .setSelected(selectedPhotos)
                        .setPreviewEnabled(false)
                        .startCode(getHostActivity(), REQUESTCOD);
            }
        });

        // The contact text shown here and the key appended to the URI below are both read from
        // SPUtils.
        tvQq.setText(SPUtils.getString(SpConstant.Fkqq));
        llQq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a deep-link URI by appending the stored key to a fixed encoded URL.
                // startActivity throws when no app can handle it; the catch swallows that, so the
                // click then does nothing.
                Intent intent = new Intent();
                intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + SPUtils.getString(SpConstant.FkQQKey)));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    //未安装手Q或安装的版本不支持
                }
            }
        });

        tvGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Content that is empty or only whitespace is rejected before any progress dialog
                // starts.
                if (TextUtils.isEmpty(etContent.getText().toString().trim())) {
                    toast("写点什么吧...");
                    return;
                }
                startProgressBar("发送中....");
                // Without a photo, the feedback is sent straight away with an empty picture
                // reference.
                if(selectedPhotos.size()==0){
                    send("");
                }else{
                    // The progress bar is started again with a processing message because an
                    // upload step now comes before the send.
                    startProgressBar("处理中...");
                    // An isBos value of 1 selects the BOS path. prepare must report success before
                    // uploadUtil.send is called, and a key failure at either step falls back to
                    // sendPics.
                    if(UserModel.getInstance().getIsBos()==1){ //bos 上传
                        final BosUploadUtil uploadUtil = new BosUploadUtil(getDialogController(), (BaseActivity) getHostActivity());
                        uploadUtil.prepare(new BosUploadUtil.BosCallBack() {
                            @Override
                            public void onGetkeyFail() {
                                sendPics();
                            }

                            @Override
                            public void onSendSuccess(GetWbItemListResult result) {
                                uploadUtil.send(selectedPhotos, new BosUploadUtil.BosCallBack1() {
                                    @Override
                                    public void onGetkeyFail() {
                                        closePrograssBar();
                                        sendPics();
                                    }

                                    @Override
                                    public void onSendSuccess(List<String> result) {
                                        // Only the first returned reference is posted, matching
                                        // the one-photo limit.
                                        send(result.get(0));
                                    }
                                });
                            }
                        });
                    }else {
                        sendPics();
                    }
                }

            }
        });

    }

    /**
     * Posts the feedback with the given picture reference. It is the last step of every submit
     * path and closes the progress bar on both success and server failure.
     */
    private void send(String pics) {
        String link = etLink.getText().toString();
        // An empty link is replaced by a single space, so the API never receives an empty link. A
        // non-empty link is sent untrimmed.
        if (TextUtils.isEmpty(link)) link = " ";
        addToList(OtherAPI.AddOpinion(UserModel.getInstance().getUserId(), etContent.getText().toString(), pics, link)
                .subscribeWith(new MyDisposableSubscriber<BaseResult>(getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        toast(baseResult.des);
                        closePrograssBar();
                    }

                    @Override
                    public void onSuccess(BaseResult baseResult) {
                        toast("发送成功!");
                        closePrograssBar();
                        findViewById(R.id.iv_left).performClick(); //模仿返回
                    }
                }));
    }

    /**
     * Compresses the first selected photo to a new file, uploads it with type "3", and deletes the
     * compressed copy whether the upload succeeds or fails. On success it hands the returned
     * picture id to send. selectedPhotos must be non-empty when this is called.
     */
    private void sendPics() {
        File img = new File(selectedPhotos.get(0));
        final File target = CompressHelper.getDefault(getHostActivity()).compressToFile(img);
        addToList(OtherAPI.uploadImg(target, "3").subscribeWith(new MyDisposableSubscriber<AddImgResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                toast(baseResult.des);
                try {target.delete();} catch (Exception e) {e.printStackTrace();}
                closePrograssBar();
            }

            @Override
            public void onSuccess(AddImgResult addImgResult) {
                try {target.delete();} catch (Exception e) {e.printStackTrace();closePrograssBar();}
                send(addImgResult.getPicGuidID());
            }
        }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the previous selection untouched. A successful result replaces
        // the selection and previews its first path in ivPhoto.
        if (requestCode == REQUESTCOD) {
            if (resultCode == Activity.RESULT_OK) {
                List<String> photos = null;
                if (data != null) {
                    photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                }
                selectedPhotos.clear();
                selectedPhotos.addAll(photos);
                if (selectedPhotos.size() > 0) {
                    ImageLoaderProxy.displayUrl(getHostActivity().getApplicationContext(), selectedPhotos.get(0), ivPhoto);
                }
                MyLog.d(selectedPhotos);
            }
        }
    }
}
