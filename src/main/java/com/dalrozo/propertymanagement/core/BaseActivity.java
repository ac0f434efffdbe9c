/*
 * Base Activity that subclasses extend to get shared lifecycle plumbing, dialogs and a permission
 * flow. Rx work registered through addToList is disposed together in onStop. The resume/pause flag
 * decides whether progress dialogs, error dialogs and EventBus-driven fetches may run. The
 * activity stays registered on the default EventBus from onStart until onDestroy.
 * requestPermission stores a callback, asks only for the missing permissions under request code
 * 998, and falls back to a guide screen under code 999. onRequestPermissionsResult and
 * onActivityResult then call that stored callback on success.
 */
package com.dalrozo.propertymanagement.core;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v13.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.activity.NoticeActivity;
import com.dalrozo.propertymanagement.fragment.other.PerMissionFragment;
import com.dalrozo.propertymanagement.network.IMApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.im.GetMessageResult;
import com.dalrozo.propertymanagement.util.logger.MyLog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends SupportActivity implements IDialogController {
    /**
     * Holds the runtime subclass's simple name, not "BaseActivity".
     */
    private String TAG = getClass().getSimpleName();
    protected boolean isMain = true;
    /**
     * One custom dialog per activity, created on first showDialog and reused afterwards.
     */
    private Dialog dialog;
    private ProgressDialog progressDialog;
    /**
     * Stays null until onCreate runs, so getHostActivity must not be used earlier.
     */
    private BaseActivity host;
    /**
     * Collects the work added through addToList so that onStop can dispose it in one step.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Request code for the system permission prompt; 999 is used separately for the guide screen's
     * result.
     */
    private static final int GETPERMISSION = 998;
    /**
     * Holds the full permission list from the latest requestPermission call, whether or not each
     * one is already granted.
     */
    private ArrayList<String> requestPermissions = new ArrayList<>();
    /**
     * Set by requestPermission and invoked later from either onRequestPermissionsResult or
     * onActivityResult.
     */
    private PermissionCallBack callBack;
    private boolean backAble = false;


    protected String getTAG() {
        return TAG;
    }

    protected IDialogController getDialogController() {
        return this;
    }


    /**
     * 添加到异步任务列表中
     *
     * @param disposable 异步任务
     */
    protected void addToList(Disposable disposable) {
        // Anything added here is disposed when the activity stops, so a request in flight at
        // onStop never delivers its result.
        compositeDisposable.add(disposable);
    }

    /**
     * 从异步任务中移除
     *
     * @param disposable 异步任务
     */
    protected void removeFromList(Disposable disposable) {
        compositeDisposable.remove(disposable);
    }

    /**
     * Used as the Context for dialogs, analytics and permission calls.
     */
    protected BaseActivity getHostActivity() {
        return host;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host = this;

    }

    /**
     * 是否可以滑动
     *
     * @param swipeBackEnable
     */
    protected void setSwipeBackEnable(boolean swipeBackEnable) {
    }

    /**
     * True only between onResume and onPause; isShowing and isVisibled both report this flag.
     */
    private boolean mIsShown;


    @Override
    protected void onResume() {
        super.onResume();
        mIsShown = true;
        // The page is keyed by the concrete subclass's canonical name, so each subclass is tracked
        // separately.
        JAnalyticsInterface.onPageStart(getHostActivity(), getClass().getCanonicalName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsShown = false;
        JAnalyticsInterface.onPageEnd(getHostActivity(), getClass().getCanonicalName());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The check prevents a double registration, because onStart runs again after every onStop
        // while the instance stays registered until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        // clear() disposes every tracked Disposable but keeps the container usable, so work added
        // after a later onStart is tracked again.
        compositeDisposable.clear();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Between onStop and onDestroy the activity still receives events, which is why handlers
        // check isVisibled.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 显示进度条
     *
     * @param message
     */
    protected void startProgressBar(String message) {
        // Calls made while the activity is paused or stopped are silently dropped.
        if (isVisibled()) {
            // The dialog is built once and cannot be dismissed by the user; only closePrograssBar
            // hides it.
            if (null == progressDialog) {
                progressDialog = new ProgressDialog(getHostActivity());
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
            }
            // Both null and an empty message fall back to the default waiting text.
            if (!TextUtils.isEmpty(message)) {
                progressDialog.setMessage(message);
            } else {
                progressDialog.setMessage("请稍等....");
            }
            // A repeated call while the dialog is up only replaces the message.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

    }

    /**
     * 关闭进度
     */
    protected void closePrograssBar() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    protected void toast(String messsage) {
        ToastTool.toast(messsage);

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainTheadEvent(final MyEvent event) {
        switch (event.getTag()) {
            // Every live BaseActivity subscribes, but only the visible one starts a fetch and
            // opens a NoticeActivity.
            case MissonComing:
                if (!isVisibled()) {
                    break;
                }
                // Tracking the subscription lets onStop cancel the fetch, so no NoticeActivity
                // opens after the screen has stopped.
                addToList(IMApi.GetRecentTask()
                        .subscribeWith(new MyDisposableSubscriber<GetMessageResult>(null) {

                                           // Server failures are ignored, so nothing is shown to
                                           // the user.
                                           @Override
                                           public void onServerFail(BaseResult baseResult) {

                                           }

                                           @Override
                                           public void onSuccess(GetMessageResult getMessageResult) {
                                               if (getMessageResult != null && getMessageResult.Data != null && getMessageResult.Data.size() > 0) {
                                                   // Reverses the returned list in place and opens the
                                                   // first element, which is the last one received; for
                                                   // Data [a, b, c] the notice shows c.
                                                   Collections.reverse(getMessageResult.Data);
                                                   Intent i = new Intent(BaseActivity.this, NoticeActivity.class);
                                                   i.putExtra("DATA", getMessageResult.Data.get(0));
                                                   startActivity(i);
                                               }

                                           }

                                       }

                        ));

                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBackgroundTheadEvent(MyEvent event) {

    }

    //EventBus事件发送端
    protected void postEvent(MyEvent event) {
        // Delivery goes to every registered subscriber, including this activity and any other live
        // BaseActivity.
        EventBus.getDefault().post(event);
    }


    /*-------------------------动画------------------------------*/

    @Override
    public void finish() {
        super.finish();
        // Runs after super so the closing screen slides out to the right.
        overridePendingTransition(R.anim.umeng_fb_slide_in_from_left, R.anim.umeng_fb_slide_out_from_right);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // Opening animation mirrors finish(): the new screen comes in from the right.
        overridePendingTransition(R.anim.umeng_fb_slide_in_from_right,
                R.anim.umeng_fb_slide_out_from_left);
    }

    /**
     * @param title                 标题
     * @param hint                  提示信息
     * @param positiveButtonString      确认按钮的文本信息
     * @param negativeButtonString    取消按钮的文本信息
     * @param showSureButton        是否显示确认按钮
     * @param showCancelButton      显示取消按钮
     * @param sureButtOnClickListener     确认按钮的点击事件
     * @param cancelButtOnClickListener    取消按钮的点击事件
     */
    @Override
    public void showDialog(String title, String hint, String positiveButtonString,
                           String negativeButtonString, boolean showSureButton,
                           boolean showCancelButton, View.OnClickListener sureButtOnClickListener,
                           View.OnClickListener cancelButtOnClickListener) {
        // The same Dialog object is reused, but its content is rebuilt on each call that actually
        // shows it.
        if (dialog == null) {
            dialog = new Dialog(getHostActivity(), R.style.dialog);
        }
        // While the dialog is already visible the whole call is ignored, including its new title,
        // text and listeners.
        if (!dialog.isShowing()) {

            // Freshly inflated views carry no listeners from earlier calls.
            LinearLayout layout_mainLayout = (LinearLayout) LayoutInflater
                    .from(getHostActivity()).inflate(
                            R.layout.dialog_userdefined_common_style, null);
            LinearLayout alertView = (LinearLayout) layout_mainLayout
                    .findViewById(R.id.dialog_layout_common);

            TextView titleTextView = (TextView) alertView
                    .findViewById(R.id.dialog_title_common);
            // Title is hidden only when title is null.
            if (title == null) {
                titleTextView.setVisibility(View.GONE);
            } else {
                titleTextView.setText(title);
                titleTextView.getPaint().setFakeBoldText(true);
            }

            TextView txt_hint = (TextView) alertView
                    .findViewById(R.id.txt_hint_common);
            // Unlike the title, an empty hint is hidden as well as a null one.
            if (hint == null || hint.equals("")) {
                txt_hint.setVisibility(View.GONE);
            } else {
                txt_hint.setText(hint);
            }

            Button sureButton = (Button) alertView.findViewById(R.id.surebutton_common);
            Button cancelButton = (Button) alertView.findViewById(R.id.cancelbutton_common);
            if (showCancelButton == false) {
                cancelButton.setVisibility(View.GONE);
            } else {
                // A null label keeps the button text defined in the layout.
                if (negativeButtonString != null) {
                    cancelButton.setText(negativeButtonString);
                }
            }
            if (showSureButton == false) {
                sureButton.setVisibility(View.GONE);
            } else {
                if (positiveButtonString != null) {
                    sureButton.setText(positiveButtonString);
                }
            }
            dialog.setContentView(layout_mainLayout);
            // Touching outside closes the dialog without calling either listener.
            dialog.setCanceledOnTouchOutside(true);

            // Neither listener dismisses the dialog on its own; callers must call dismissDialog
            // themselves, and a null listener leaves that button with no action set here.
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
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean isShowing() {
        // Reports the activity's resume/pause flag, not whether any dialog is on screen.
        return mIsShown;
    }

    @Override
    public boolean isVisibled() {
        return mIsShown;
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        // Fragment transitions inside this activity use horizontal slides.
        return new DefaultHorizontalAnimator();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        MyLog.d("onRequestPermissionsResult");
        // Only responses to requestPermission are handled; super is still called for every request
        // code.
        if (requestCode == GETPERMISSION) {
            List<String> unget = new ArrayList<String>();
            for (String item : requestPermissions) {
                // Each permission is checked again rather than read from grantResults, so ones
                // granted earlier also count as granted.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), item) != PackageManager.PERMISSION_GRANTED) {
                    unget.add(item);
                }
            }
            // Any permission still missing opens the guide screen with the full requested list;
            // it finishes with RESULT_OK under code 999 once all are granted.
            if (unget.size() > 0) {
                //启用引导页
                FragmentHolderActivity.startFragmentActivityForResult(getHostActivity(), PerMissionFragment.newInstance(requestPermissions, backAble, getResources().getString(R.string.tip_app_per), true)
                        , 999, backAble);

            } else {
                if (callBack != null)
                    callBack.onSuccess();
            }

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 999 is consumed here and never forwarded to super; any result other than RESULT_OK
        // leaves the callback uncalled.
        if (requestCode == 999) {
            if (resultCode == RESULT_OK) {
                if (callBack != null)
                    callBack.onSuccess();

            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }


    }

    /**
     * 申请权限
     *
     * @param callBack
     * @param backAble 是否自动返回
     * @param args
     */
    public void requestPermission(PermissionCallBack callBack, boolean backAble, String... args) {
        // A new call replaces the callback and flag of any request still pending.
        this.callBack = callBack;
        this.backAble = backAble;
        // Clearing first ensures the later result check looks only at this call's permissions.
        requestPermissions.clear();//清除上一次缓存
        requestPermissions.addAll(Arrays.asList(args));
        List<String> unget = new ArrayList<String>();
        for (String item : requestPermissions) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), item) != PackageManager.PERMISSION_GRANTED) {
                unget.add(item);
            }
        }
        // Only missing permissions go to the system prompt; for example, with CAMERA granted and
        // LOCATION missing, only LOCATION is requested under 998.
        if (unget.size() > 0) {
            String[] strings = new String[unget.size()];
            MyLog.d(unget);
            ActivityCompat.requestPermissions(getHostActivity(), unget.toArray(strings), GETPERMISSION);
        } else {
            // Unlike the other paths this call is not null-checked, so callBack must be non-null
            // when everything is already granted; an empty args list also lands here.
            callBack.onSuccess();
        }

    }

    public interface PermissionCallBack {
        void onSuccess();
    }

    /**
     * Built once together with its layout and reused, so each call rewrites its text and
     * listeners.
     */
    private Dialog errorDialog;


    public void dismissErrorDialog() {
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
    }

    /**
     * 显示消息对话框
     *
     * @param message 消息
     */
    public void showErrorDialog(String message, boolean showCancle, View.OnClickListener clickListener) {

        if (isVisibled()) {
            // Like startProgressBar, the call does nothing unless the activity is resumed.
            if (errorDialog == null) {
                errorDialog = new Dialog(getHostActivity(), R.style.dialog);
                ViewGroup layout_mainLayout = (ViewGroup) LayoutInflater
                        .from(getHostActivity()).inflate(
                                R.layout.dialog_coutom, null);
                errorDialog.setContentView(layout_mainLayout);
            }
            TextView tvMessage = (TextView) errorDialog
                    .findViewById(R.id.tv_message);
            TextView tvLeft = (TextView) errorDialog
                    .findViewById(R.id.tv_left);
            TextView tvRight = (TextView) errorDialog
                    .findViewById(R.id.tv_right);
            if (!TextUtils.isEmpty(message)) {
                tvMessage.setText(message);
            }

            // The left button always only dismisses; showCancle controls whether it appears at
            // all.
            tvLeft.setVisibility(showCancle ? View.VISIBLE : View.GONE);
            tvLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorDialog.dismiss();
                }
            });
            // A supplied listener replaces the default dismiss, so it must close the dialog itself
            // if that is wanted.
            if (clickListener != null) {
                tvRight.setOnClickListener(clickListener);
            } else {
                tvRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        errorDialog.dismiss();
                    }
                });
            }
            // Back presses and outside touches cannot close this dialog, so its buttons are the
            // only way out.
            errorDialog.setCancelable(false);
            errorDialog.setCanceledOnTouchOutside(false);
            TextView tv = (TextView) errorDialog
                    .findViewById(R.id.tv_message);
            // A null or empty message shows the default network-timeout text instead of the
            // previous call's message.
            if (!TextUtils.isEmpty(message)) {
                tv.setText(message);
            } else {
                tv.setText("操作超时，请检查网络后重试");
            }
            // When the dialog is already visible, only its text and listeners are updated.
            if (!errorDialog.isShowing()) {
                errorDialog.show();
            }
        }
    }
}
