/*
 * Collects a lift-part purchase request and submits it to the server. The form takes a category
 * chosen in a bottom picker dialog, name, brand, model, quantity, notes and photos. On submit it
 * checks the fields, then uploads any photos first, either through BosUploadUtil when the user's
 * Bos flag is 1 or one at a time through OtherAPI.uploadImg. The returned image ids are gathered
 * comma-separated in buffer, and sendPost sends them with the lift and project fields from the
 * arguments. A successful submit posts a MyEvent carrying the argument tag on EventBus and pops
 * this fragment.
 */
package com.dalrozo.propertymanagement.fragment.repair;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.base.Joiner;
import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.adapter.PostPhotoAdapter;
import com.dalrozo.propertymanagement.core.BaseActivity;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.core.EventTag;
import com.dalrozo.propertymanagement.core.MyEvent;
import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.OtherAPI;
import com.dalrozo.propertymanagement.network.RepairApi;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.liftstatus.GetLiftListResult;
import com.dalrozo.propertymanagement.network.result.other.AddImgResult;
import com.dalrozo.propertymanagement.network.result.work.GetWbItemListResult;
import com.dalrozo.propertymanagement.util.bos.BosUploadUtil;
import com.dalrozo.propertymanagement.util.compresshelper.CompressHelper;
import com.dalrozo.propertymanagement.view.AmountView;
import com.dalrozo.propertymanagement.view.PickerView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PurchaseApplyFragment extends BaseFragment {
    /**
     * Bundle key under which the EventTag is stored; it is read back in onViewCreated and sent in
     * the success event.
     */
    private static final String FINISH_APPLY_PURCHASE = "finishApplyPurchase";
    private String yzGuid;
    private String yzName;
    private String GzGuid;
    private GetLiftListResult.LiftListItem mListItem;
    private PostPhotoAdapter photoAdapter;
    private ArrayList<String> selectedPhotos;
    /**
     * Index of the next photo in the sequential upload chain; reset to 0 on each submit and
     * advanced only after a successful upload.
     */
    private int imgCount;
    /**
     * Comma-separated image ids sent as the picture field of the request; stays empty when no
     * photos are selected.
     */
    private StringBuilder buffer;
    private Dialog mDialogwindow;
    private boolean isFinish;
    /*
     * 控件
     */
    private EditText etName, etBrand, etType, etContent, fragment_purchase_apply_et_model;
    private AmountView av;
    private PickerView mPickerView;

    private RecyclerView rv;
    private TextView btn;
    private EventTag tag;

    /**
     * The list is created once and shared with PostPhotoAdapter, so onActivityResult refills this
     * same instance instead of replacing it, and the adapter keeps seeing changes.
     */
    public PurchaseApplyFragment() {
        selectedPhotos = new ArrayList<>();
    }

    /**
     * The arguments must be set here, because onViewCreated reads every field from them;
     * RepairBuyReplacementFragment passes null for GzGuid.
     */
    public static PurchaseApplyFragment newInstance(String yzGuid, String yzName, String GzGuid, GetLiftListResult.LiftListItem listItem, EventTag tag, boolean isFinish) {
        PurchaseApplyFragment fragment = new PurchaseApplyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("yzGuid", yzGuid);
        bundle.putString("yzName", yzName);
        bundle.putString("GzGuid", GzGuid);
        bundle.putSerializable("listItem", listItem);
        bundle.putSerializable(FINISH_APPLY_PURCHASE, tag);
        bundle.putSerializable("isFinish", isFinish);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_purchase_apply;
    }

    /**
     * The four category labels offered in the picker; the chosen label is written into the model
     * field and sent as the last request argument.
     */
    private static final String[] types = {"日常耗材", "急修配件", "大修配件", "其他"};

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Relies on getArguments() being non-null, which holds only when the fragment was built
        // through newInstance.
        yzGuid = getArguments().getString("yzGuid");
        yzName = getArguments().getString("yzName");
        GzGuid = getArguments().getString("GzGuid");
        mListItem = (GetLiftListResult.LiftListItem) getArguments().getSerializable("listItem");
        tag = (EventTag) getArguments().getSerializable(FINISH_APPLY_PURCHASE);
        isFinish = getArguments().getBoolean("isFinish");
        setTitleStr("采购申请");
        setPopOrFinish();
        etName =  (EditText) findViewById(R.id.fragment_purchase_apply_et_name);
        etBrand =  (EditText) findViewById(R.id.fragment_purchase_apply_et_brand);
        etType =  (EditText) findViewById(R.id.fragment_purchase_apply_et_type);
        fragment_purchase_apply_et_model =  (EditText) findViewById(R.id.fragment_purchase_apply_et_model);
        av = (AmountView)  findViewById(R.id.fragment_purchase_apply_av);
        etContent =  (EditText)  findViewById(R.id.fragment_purchase_apply_et_content);
        rv = (RecyclerView) findViewById(R.id.fragment_purchase_apply_rv);
        btn = (TextView) findViewById(R.id.fragment_purchase_apply_btn);
        // The category field is filled by choosing in the picker dialog opened on click.
        fragment_purchase_apply_et_model.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popDialog();
            }
        });
        // Starts with an empty buffer so a submit without photos sends an empty picture string.
        buffer = new StringBuilder();
        photoAdapter = new PostPhotoAdapter(getHostActivity(), selectedPhotos);
        // Photos are laid out in a vertical grid of 3 columns.
        rv.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        rv.setAdapter(photoAdapter);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order (category, name, brand, model) and only the first empty
                // field is reported; the notes, quantity and photos are not checked.
                if (TextUtils.isEmpty(fragment_purchase_apply_et_model.getText().toString())) {
                    toast("请选择配件类型");
                }else if (TextUtils.isEmpty(etName.getText().toString())) {
                    toast("请输入配件名称");
                }else if (TextUtils.isEmpty(etBrand.getText().toString())) {
                    toast("请输入配件品牌");
                }else if (TextUtils.isEmpty(etType.getText().toString())) {
                    toast("请输入配件型号");
                }else {
                    // The progress bar opened here is closed only by the server-fail handlers or
                    // by a status-0 success in sendPost.
                    startProgressBar("提交中");
                    if (selectedPhotos.size() == 0) {
                        sendPost();
                    } else {
                        // Resets the counter and ids so a second submit after a failure does not
                        // append to ids left from the earlier attempt.
                        imgCount = 0;
                        buffer = new StringBuilder();
                        // With the Bos flag set to 1, prepare is tried first. If either prepare or
                        // send reports onGetkeyFail, the code falls back to the sequential
                        // uploadImages path, which starts from the counter and buffer reset above.
                        if (UserModel.getInstance().getIsBos() == 1) {
                            BosUploadUtil uploadUtil = new BosUploadUtil(getDialogController(), (BaseActivity) getHostActivity());
                            uploadUtil.prepare(new BosUploadUtil.BosCallBack() {
                                @Override
                                public void onGetkeyFail() {
                                    uploadImages();
                                }

                                @Override
                                public void onSendSuccess(GetWbItemListResult result) {
                                    uploadUtil.send(selectedPhotos, new BosUploadUtil.BosCallBack1() {
                                        @Override
                                        public void onGetkeyFail() {
                                            uploadImages();
                                        }

                                        @Override
                                        public void onSendSuccess(List<String> result) {
                                            // Joiner with skipNulls drops null entries, so ["a",
                                            // null, "b"] becomes "a,b" in buffer before posting.
                                            buffer = new StringBuilder();
                                            Joiner joiner = Joiner.on(",").skipNulls();
                                            buffer.append(joiner.join(result));
                                            sendPost();
                                        }
                                    });
                                }
                            });
                        } else {
                            uploadImages();
                        }
                    }
                }
            }
        });
    }

    /**
     * Reuses one Dialog instance but sets its content view on every call, so the picker and button
     * listeners are rebound each time. The window is pinned to the bottom at the full display
     * width, and the picker is preselected with the field's current text.
     */
    private void popDialog() {
        if (mDialogwindow == null) {
            mDialogwindow = new Dialog(getHostActivity(), R.style.ActionSheetDialogStyle);
        }
        Window window = mDialogwindow.getWindow();
        window.setGravity(Gravity.BOTTOM);
        mDialogwindow.setContentView(R.layout.dialog_trap_picker);
        window.getDecorView().setPadding(28, 0, 28, 20);
        WindowManager windowManager = getHostActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = mDialogwindow.getWindow().getAttributes();
        lp.width = display.getWidth();
        mDialogwindow.getWindow().setAttributes(lp);
        mDialogwindow.findViewById(R.id.dialog_cancel).setOnClickListener(dialogClick);
        mDialogwindow.findViewById(R.id.dialog_ok).setOnClickListener(dialogClick);
        ((TextView) mDialogwindow.findViewById(R.id.dialog_title)).setText("采购类型");
        mPickerView = (PickerView) mDialogwindow.findViewById(R.id.pv_trap_sum);
        mDialogwindow.findViewById(R.id.dialog_ok).setOnClickListener(dialogClick);
        mPickerView.setArray(types, fragment_purchase_apply_et_model.getText().toString());
        mDialogwindow.show();
    }
    /**
     * OK copies the picker's current text into the category field; any other click only dismisses.
     * Both paths close the dialog.
     */
    View.OnClickListener dialogClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_ok:
                    fragment_purchase_apply_et_model.setText(mPickerView.getPickerText());
                    break;
                default:
                    break;
            }
            mDialogwindow.dismiss();
        }
    };

    /**
     * Uploads one photo per call and chains itself from the success handler. With 2 photos the
     * chain is: upload index 0, buffer "id0,", then upload index 1, buffer "id0,id1", imgCount 2
     * equals size, then sendPost. Calling it with imgCount already at or past the size does
     * nothing.
     */
    private void uploadImages() {
        if (imgCount < selectedPhotos.size()) {
            File img = new File(selectedPhotos.get(imgCount));
            // Uploads a compressed copy; the copy is deleted in both the fail and the status-0
            // handler.
            final File target = CompressHelper.getDefault(getHostActivity()).compressToFile(img);
            addToList(OtherAPI.uploadImg(target, "5")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new MyDisposableSubscriber<AddImgResult>(getDialogController()) {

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
                            // Only status 0 advances the chain; any other status ends it here
                            // without calling sendPost.
                            if (addImgResult != null && addImgResult.status == 0) {
                                try {
                                    target.delete();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // A null id appends nothing, though the separator below is still
                                // added when more photos follow.
                                if (addImgResult.getPicGuidID() != null) {
                                    buffer.append(addImgResult.getPicGuidID());
                                }
                                imgCount++;
                                if (imgCount < selectedPhotos.size()) {
                                    buffer.append(",");
                                    uploadImages();
                                }
                                // Reached only after the last photo succeeds, so sendPost runs
                                // once per chain.
                                if (imgCount == selectedPhotos.size()) {
                                    sendPost();
                                }
                            }
                        }

                    }));

        }
    }

    /**
     * Sends the form together with the lift fields from mListItem, which must be non-null. The
     * quantity is sent as a decimal string, and buffer is sent as built by whichever upload path
     * ran.
     */
    private void sendPost() {

        addToList(RepairApi
                .partPurchaseApply(UserModel.getInstance().getUserId(), GzGuid,yzGuid,yzName, mListItem.getLiftID(),
                        mListItem.getLiftType(), mListItem.getAddress(), mListItem.getRegisterCode(),
                        mListItem.getInternalNum(),etName.getText().toString(),etBrand.getText().toString(), etType.getText().toString(), av.getAmount()+"",
                        etContent.getText().toString(), buffer.toString(),
                        fragment_purchase_apply_et_model.getText().toString())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new MyDisposableSubscriber<BaseResult>(getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        closePrograssBar();
                        toast(baseResult.des);
                    }

                    @Override
                    public void onSuccess(BaseResult forumPostSendResult) {
                        // On status 0 the progress bar closes, a MyEvent with the argument tag is
                        // posted on EventBus, and the fragment pops; both isFinish branches pop.
                        if (forumPostSendResult.status == 0) {
                            closePrograssBar();
                            toast("提交成功");
                            MyEvent event = new MyEvent(tag);
                            EventBus.getDefault().post(event);
                            if (isFinish) {
                                pop();
                            } else {
                                pop();
                            }

                        }
                    }
                }));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles request 233 with RESULT_OK, reading the chosen paths from the "SELECTED_PHOTOS"
        // extra.
        if (resultCode == Activity.RESULT_OK && requestCode == 233) {
            List<String> photos = null;
            if (data != null) {
                photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            }

            if (photos != null) {
                for (String s : photos) {
                    Log.e("Photo", "s = " + s);
                }
            }

            // Replaces the selection instead of appending to it; a missing extra leaves the
            // selection empty.
            selectedPhotos.clear();
            if (photos != null) {
                selectedPhotos.addAll(photos);
            }
            photoAdapter.notifyDataSetChanged();
        }

    }
}
