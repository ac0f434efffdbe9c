/*
 * Base for fragments that need the shared screen plumbing without the lift, project and monitoring
 * helpers. It inflates the subclass's layout as the root that findViewById searches. It registers
 * on the default EventBus in onStart; in onDestroyView it closes the progress dialog, clears
 * subscriptions added through addToList and unregisters. It acts as its own IDialogController,
 * with a reusable custom dialog and a spinner progress dialog, plus title, back-button and
 * error-toast helpers. Its main-thread event handler is empty, so posted events have no effect
 * unless a subclass overrides it.
 */
package com.dalrozo.propertymanagement.core;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.dalrozo.propertymanagement.R;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

abstract public class BaseFragmentNoSwipe extends SupportFragment implements IDialogController {

    private ViewGroup mRootViewGroup;
    /**
     * Simple name of the runtime subclass, so each screen logs under its own tag.
     */
    private String TAG = getClass().getSimpleName();

    private ProgressDialog progressDialog;
    /**
     * Created on the first showDialog and reused afterwards; package-private.
     */
    Dialog dialog;
    private IDialogController dialogController;
    protected String getTAG() {
        return TAG;
    }

    protected IDialogController getDialogController(){
        return this;
    }
    public static final String SWIPBACKENABLE = "SWIPBACKENABLE";
    /**
     * Holds subscriptions registered through addToList until onDestroyView clears them. Clearing
     * keeps the container usable for a later view.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    protected void addToList(Disposable disposable){
        compositeDisposable.add(disposable);
    }

    public static final int PAGESIZE = 15;

    private Activity activity;

    protected Activity getHostActivity() {
        return activity;
    }

    protected abstract int getLayoutResId();

    /**
     * Stores a non-null host Activity from the Activity overload; onCreate fills it from
     * getActivity() if it is still unset.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity != null){
            dialogController = this;
            this.activity = activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (activity == null) {
            activity = getActivity();
        }

    }

    protected void toast(String messsage) {
        ToastTool.toast(messsage);

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // Adds the slide transition on the host after starting; this throws while detached, since
        // getActivity() is then null.
        getActivity().overridePendingTransition(R.anim.umeng_fb_slide_in_from_right,
                R.anim.umeng_fb_slide_out_from_left);
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Final, with a null parent, so the container's layout params are not applied and every
        // subclass's view comes from getLayoutResId.
        mRootViewGroup = (ViewGroup) inflater.inflate(getLayoutResId(), null);
        return mRootViewGroup;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Returns a plain View, so callers cast. The result is null before the view is inflated or
     * when the id is missing.
     */
    protected View findViewById(int id) {
        return mRootViewGroup == null ? null : mRootViewGroup.findViewById(id);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The guard avoids the EventBus error on a repeated register. Unregistering waits until
        // onDestroyView, so a stopped fragment whose view still exists keeps receiving events.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

    }


    @Override
    public void onResume() {
        super.onResume();
        JAnalyticsInterface.onPageStart(getActivity(), getClass().getCanonicalName());
    }

    @Override
    public void onPause() {
        super.onPause();
        JAnalyticsInterface.onPageEnd(getActivity(), getClass().getCanonicalName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tears down the dialog, then subscriptions, then the bus registration, so no callback
        // reaches a destroyed view.
        closePrograssBar();
        compositeDisposable.clear();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private TextView tv_title;

    protected void setTitleStr(String title) {
        tv_title = (TextView) findViewById(R.id.tv_title);
        if (tv_title != null)
            tv_title.setText(title);
    }

    /**
     * The back icon pops within this fragment stack when a previous fragment exists, and otherwise
     * finishes the host activity.
     */
    protected void setPopOrFinish() {
        ImageView ivback = (ImageView) findViewById(R.id.iv_left);
        if (ivback != null) {
            ivback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getPreFragment() != null)
                        pop();
                    else
                        getHostActivity().finish();
                }
            });
        }
    }

    /**
     * Empty default that receives every MyEvent on the main thread while registered; override it
     * to react.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThreadEvent(MyEvent noEvent) {

    }

    protected void postEvent(MyEvent event) {
        EventBus.getDefault().post(event);
    }

    protected void postEvent(EventTag tag) {
        EventBus.getDefault().post(new MyEvent(tag));
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBackgroundTheadEvent(MyEvent noEvent) {

    }

    /**
     * Toasts only while isVisible, so hidden or detached fragments stay quiet.
     */
    protected void showErrorDataToast() {
        if (isVisible())
            toast("数据获取失败，请稍后再试！");
    }

    protected void showNoNetworkToast() {
        if (isVisible())
            toast("暂无网络连接，请稍后再试！");
    }

    protected void showErrorNetworkToast() {
        if (isVisible())
            toast("连接网络失败，请稍后再试！");
    }

    /**
     * No-op when not added. A single spinner that the back key cannot cancel is created lazily
     * against the host and reused, and a null or empty message uses a fixed default text.
     */
    protected void startProgressBar(String message) {
        if (isAdded()) {
            if (this.progressDialog == null) {
                this.progressDialog = new ProgressDialog(activity);
                this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                this.progressDialog.setCancelable(false);
            }

            if (!TextUtils.isEmpty(message)) {
                this.progressDialog.setMessage(message);
            } else {
                this.progressDialog.setMessage("请稍等....");
            }

            if (!this.progressDialog.isShowing()) {
                this.progressDialog.show();
            }
        }
    }

    protected void closePrograssBar() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();

        }
    }
    /**
     * Ignored while the shared dialog is already showing. Otherwise it hides the title when it is
     * null and the hint when null or empty, hides buttons whose flag is false, and keeps the
     * layout's labels for null strings. Null listeners leave buttons without handlers, and
     * touching outside dismisses the dialog.
     */
    @Override
    public void showDialog(String title, String hint, final String positiveButtonString, final String negativeButtonString, boolean showSureButton, boolean showCancelButton, final View.OnClickListener sureButtOnClickListener, final View.OnClickListener cancelButtOnClickListener)
    {
        if(dialog == null) {
            dialog = new Dialog(getActivity(), R.style.dialog);
        }
        if (!dialog.isShowing()) {

            final ViewGroup layout_mainLayout = (ViewGroup) LayoutInflater.from(getHostActivity()).inflate(R.layout.dialog_userdefined_common_style, null);
            LinearLayout alertView = (LinearLayout) layout_mainLayout.findViewById(R.id.dialog_layout_common);

            TextView titleTextView = (TextView) alertView.findViewById(R.id.dialog_title_common);
            // The title hides only when it is null.
            if (title == null) {
                titleTextView.setVisibility(View.GONE);
            } else {
                titleTextView.setText(title);
                titleTextView.getPaint().setFakeBoldText(true);
            }

            TextView txt_hint = (TextView) alertView.findViewById(R.id.txt_hint_common);
            if (hint == null || hint.equals("")) {
                txt_hint.setVisibility(View.GONE);
            } else
                txt_hint.setText(hint);

            Button sureButton = (Button) alertView.findViewById(R.id.surebutton_common);
            Button cancelButton = (Button) alertView.findViewById(R.id.cancelbutton_common);
            if (!showCancelButton)
                cancelButton.setVisibility(View.GONE);
            else if (negativeButtonString != null)
                cancelButton.setText(negativeButtonString);

            if (!showSureButton)
                sureButton.setVisibility(View.GONE);
            else if (positiveButtonString != null)
                sureButton.setText(positiveButtonString);

            dialog.setContentView(layout_mainLayout);

            dialog.setCanceledOnTouchOutside(true);

            if (sureButtOnClickListener != null) {

                sureButton.setOnClickListener(sureButtOnClickListener);
            }

            if (cancelButtOnClickListener != null) {
                cancelButton.setOnClickListener(cancelButtOnClickListener);
            }

            dialog.show();
        }
    }

    @Override
    public void dismissDialog(){
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    @Override
    public boolean isShowing(){
        // Reports the fragment's resumed state for the controller's isShowing.
        return isResumed();
    }

    @Override
    public boolean isVisibled(){
        return isVisible();
    }

    /**
     * Gray background for checked views, white otherwise; needs the fragment to be attached for
     * getResources.
     */
    protected  void changeBackGround(View view,boolean checked){
        if (checked){
            view.setBackgroundColor(getResources().getColor(R.color.gray_text_back));
        }else {
            view.setBackgroundColor(getResources().getColor(R.color.white));
        }
    }

}
