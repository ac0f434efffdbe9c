/*
 * Base for the app's screen fragments. It inflates the subclass's layout into a root view that its
 * own view lookups search. It registers on the default EventBus in onStart; in onDestroyView it
 * closes the progress dialog, clears the subscriptions gathered through addToList and unregisters.
 * It also acts as the dialog controller handed to network subscribers, with one reusable custom
 * dialog and a spinner progress dialog. It carries shared helpers for titles, back navigation,
 * project info, error toasts and opening lift monitoring or record screens, and routes a posted
 * ChangeProject event to onProjectChanged on the main thread.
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
import com.dalrozo.propertymanagement.activity.ConstantlyMonitorActivity;
import com.dalrozo.propertymanagement.activity.LoginActivity;
import com.dalrozo.propertymanagement.fragment.OneLiftOneRecordFragment;
import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.model.UserModelItf;
import com.dalrozo.propertymanagement.network.LiftStatusApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.OtherAPI;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.other.GetDynamicKeyResult;
import com.dalrozo.propertymanagement.network.result.project.ProjectInfo;
import com.dalrozo.propertymanagement.util.common.HtmlUtil;
import com.dalrozo.propertymanagement.util.logger.MyLog;
import com.dalrozo.propertymanagement.view.common.EmptyRecycleView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.reactivestreams.Publisher;

abstract public class BaseFragment extends SupportFragment implements IDialogController {

    private ViewGroup mRootViewGroup;
    /**
     * Taken from the runtime class, so each subclass logs under its own simple name rather than
     * the base class name.
     */
    private String TAG = getClass().getSimpleName();

    private ProgressDialog progressDialog;
    /**
     * Package-private and created lazily by showDialog; the same Dialog instance is reused for
     * every call, with its content view replaced each time.
     */
    Dialog dialog;
    private IDialogController dialogController;
    protected String getTAG() {
        return TAG;
    }

    /**
     * Always returns this fragment, so a subscriber built with it shows and dismisses dialogs
     * through this class's showDialog and dismissDialog.
     */
    protected IDialogController getDialogController(){
        return this;
    }
    public static final String SWIPBACKENABLE = "SWIPBACKENABLE";
    protected static final String LIFTID = "liftID";
    protected static final String ON_RUN_STATE = "1";
    protected static final String ON_MAINTANANCE_STATE = "2";
    protected static final String ON_REPAIR_STATE = "3";
    protected static final String ON_BIG_REPAIR_STATE = "4";
    protected static final String ON_RESCUE_STATE = "5";
    protected static final String ON_SCRAP_STATE = "6";
    /**
     * Holds every subscription added through addToList until onDestroyView clears it. Clearing
     * disposes those still running but keeps the container usable, so subscriptions made for a
     * later view are tracked again.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    protected static final int LEADER = 2;

    /**
     * Register any RxJava subscription here so it is disposed when the view is destroyed;
     * startMonitorVideo wraps its whole chain this way.
     */
    protected void addToList(Disposable disposable){
        compositeDisposable.add(disposable);
    }

    protected void setSwipeBackEnable(boolean enable) {

    }

    protected static final int PAGESIZE = 15;


    protected boolean isMain = true;

    private Activity activity;

    /**
     * Returns the Activity stored in onAttach, or the one taken from getActivity() in onCreate; it
     * is null before the fragment is attached.
     */
    protected Activity getHostActivity() {
        return activity;
    }

    /**
     * Subclasses return the layout resource; onCreateView inflates it, and the result becomes the
     * root that findViewById searches.
     */
    protected abstract int getLayoutResId();

    /**
     * Overrides the Activity overload of onAttach; a non-null activity is stored as the host and
     * this fragment becomes its own dialog controller.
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

        // Fallback in case onAttach(Activity) stored no host, so getHostActivity has a value once
        // the fragment is created.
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
        // Every startActivityForResult from these fragments also applies a slide transition on the
        // host; this throws while detached, because getActivity() is then null.
        getActivity().overridePendingTransition(R.anim.umeng_fb_slide_in_from_right,
                R.anim.umeng_fb_slide_out_from_left);
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root. The method is final, so every subclass's view comes from getLayoutResId.
        mRootViewGroup = (ViewGroup) inflater.inflate(getLayoutResId(), null);
        return mRootViewGroup;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    protected <T extends View> T findViewById(int id) {
        // The generic return lets callers skip the cast. It returns null before onCreateView has
        // run or when the id is absent from the layout, so callers null-check.
        return mRootViewGroup == null ? null : mRootViewGroup.findViewById(id);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The check avoids EventBus throwing on a second register when onStart runs again after
        // onStop. Registration lasts until onDestroyView, not onStop.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, both keyed by the concrete class's canonical name.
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
        // Closing the progress dialog and clearing subscriptions here stops pending network
        // callbacks from reaching views that no longer exist.
        closePrograssBar();
        compositeDisposable.clear();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Fills the project name and lift count from the given info and skips either view the layout
     * lacks; projectInfo must not be null.
     */
    protected void showProjectInfo(ProjectInfo projectInfo){
        TextView tvProjectName = (TextView) findViewById(R.id.tv_project_name);
        TextView tvLiftCount = (TextView) findViewById(R.id.tv_lift_count);

        if (tvProjectName != null)
            tvProjectName.setText(projectInfo.getYzName());

        if (tvLiftCount != null)
            tvLiftCount.setText(projectInfo.getLiftCount());
    }


    /**
     * Same display as the overload above, but it reads the default project from UserModelItf and
     * does nothing when none is set.
     */
    protected void showProjectInfo(){
        ProjectInfo projectInfo = UserModelItf.getInstance().getDefaultProjectInfo();
        if (projectInfo != null){
            TextView tvProjectName = (TextView) findViewById(R.id.tv_project_name);
            TextView tvLiftCount = (TextView) findViewById(R.id.tv_lift_count);

            if (tvProjectName != null)
                tvProjectName.setText(projectInfo.getYzName());

            if (tvLiftCount != null)
                tvLiftCount.setText(projectInfo.getLiftCount());
        }

    }


    private TextView tv_title;

    /**
     * Looks up R.id.tv_title on each call, so it works on any layout that has that id and does
     * nothing otherwise.
     */
    protected void setTitleStr(String title) {
        tv_title = (TextView) findViewById(R.id.tv_title);
        if (tv_title != null)
            tv_title.setText(title);
    }

    /**
     * Wires the left icon: it pops back to the previous fragment in this stack when one exists,
     * and otherwise finishes the host activity.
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
     * Runs on the main thread for each MyEvent posted while registered; only the ChangeProject tag
     * is acted on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThreadEvent(MyEvent noEvent) {
        switch (noEvent.getTag()) {
            case ChangeProject:
                onProjectChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Empty hook called when a ChangeProject event arrives; subclasses override it to refresh for
     * the newly chosen project.
     */
    protected void onProjectChanged(){

    }

    protected String formartHtmlTitleAndcontent(String title, String content) {
        return HtmlUtil.formartHtml(title, content);
    }

    protected void postEvent(MyEvent event) {
        EventBus.getDefault().post(event);
    }

    /**
     * Wraps the tag in a new MyEvent. Every registered fragment receives it on both handlers, the
     * sender included.
     */
    protected void postEvent(EventTag tag) {
        EventBus.getDefault().post(new MyEvent(tag));
    }

    /**
     * Empty background-thread handler. An override runs off the main thread, so it must not touch
     * views.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBackgroundTheadEvent(MyEvent noEvent) {

    }

    /**
     * The isVisible check keeps hidden or detached fragments from toasting, for example when a
     * request fails after the user has left the screen.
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
     * Does nothing unless the fragment is added. The dialog is built once against the host
     * activity as a spinner that the back key cannot cancel, then reused. A null or empty message
     * falls back to a fixed default text, and a call while it is showing only updates the message.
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

    /**
     * Can be called when nothing is showing; the dialog object is kept for the next
     * startProgressBar.
     */
    protected void closePrograssBar() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();

        }
    }
    /**
     * Reuses one Dialog but inflates a fresh layout on each call. A call made while the dialog is
     * showing is ignored entirely, so the first content and listeners stay. A false show flag
     * hides its button, a null label keeps the layout's default text, and a null listener leaves
     * that button without a click handler.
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
            // The title is hidden only when it is null, whatever the hint.
            if (title == null) {
                titleTextView.setVisibility(View.GONE);
            } else {
                titleTextView.setText(title);
                titleTextView.getPaint().setFakeBoldText(true);
            }

            TextView txt_hint = (TextView) alertView.findViewById(R.id.txt_hint_common);
            // Unlike the title, an empty hint is hidden as well.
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

            // Touching outside the dialog dismisses it, so it can close even when neither button
            // has a listener.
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
        // Answers the controller's isShowing with this fragment's resumed state.
        return isResumed();
    }

    @Override
    public boolean isVisibled(){
        return isVisible();
    }

    /**
     * Checked views get the gray background color and others white; getResources needs the
     * fragment to be attached.
     */
    protected  void changeBackGround(View view,boolean checked){
        if (checked){
            view.setBackgroundColor(getResources().getColor(R.color.gray_text_back));
        }else {
            view.setBackgroundColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * A null list and an empty list both switch the view to its empty state.
     */
    protected void checkEmpty(List data,EmptyRecycleView swipeTarget){
        if (data==null||data.size()==0){
            swipeTarget.showEmpty();
        }else {
            swipeTarget.showData();
        }
    }

    /**
     * Opens the fragment in a new holder activity started from the current host, rather than
     * pushing it onto this fragment stack.
     */
    protected void startFragmentAcitivty(BaseFragment fragment){
        FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(),fragment);
    }

    /**
     * Two-step chain: SendJms with the logged-in user's credentials and the register code, then,
     * only when the status is 0, a dynamic-key request for mac. When the returned map has a
     * non-empty channelkey and appID_encrypt, it opens ConstantlyMonitorActivity with the lift
     * fields, the channel key and the timeout. The subscription goes through addToList, so leaving
     * the view cancels it.
     */
    protected void startMonitorVideo(final String RegisterCode, final boolean iscall, final String liftName, final  String brand, final String mac) {

        addToList(LiftStatusApi.SendJms(UserModel.getInstance().getUserName(), UserModel.getInstance().getPassword(), RegisterCode, iscall)
                .filter(new Predicate<BaseResult>() {
                    @Override
                    public boolean test(BaseResult baseResult) throws Exception {
                        boolean result = false;
                        if (baseResult.status == 0) {
                            result = true;
                        } else if (baseResult.status == 405) {
                            UserModel.getInstance().logout();
                            Intent intent = new Intent(getHostActivity(), LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else if (baseResult.status == 401) {
                            toast("未安装报警机");
                        } else {
                            toast(baseResult.des);
                        }
                        return result;
                    }
                })
                .flatMap(new Function<BaseResult, Publisher<GetDynamicKeyResult>>() {
                    @Override
                    public Publisher<GetDynamicKeyResult> apply(BaseResult baseResult) throws Exception {
                        return OtherAPI.getDynamicKey(mac);
                    }
                })
                .subscribeWith(new MyDisposableSubscriber<GetDynamicKeyResult>(getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        toast(baseResult.des);
                    }

                    @Override
                    public void onSuccess(GetDynamicKeyResult getDynamicKeyResult) {
                        MyLog.d(getDynamicKeyResult.para);
                        // A null para map is only logged. When para is present but either key is
                        // empty, nothing happens and no message is shown.
                        if (getDynamicKeyResult.para != null) {
                            String channleKey = getDynamicKeyResult.para.get("channelkey");
                            String key = getDynamicKeyResult.para.get("appID_encrypt");
                            String timeout = getDynamicKeyResult.para.get("timeout");
                            if (!TextUtils.isEmpty(channleKey) && !TextUtils.isEmpty(key)) {

                                Intent intent = new Intent(getHostActivity(), ConstantlyMonitorActivity.class);
                                ConstantlyMonitorActivity.MonitorData monitorData = new ConstantlyMonitorActivity.MonitorData();
                                monitorData.mac = mac;
                                monitorData.liftName = liftName;
                                monitorData.brand = brand;
                                monitorData.channlekey = channleKey;
                                monitorData.timeout = timeout;
                                monitorData.registerCode = RegisterCode;
                                monitorData.iscall = iscall;
                                intent.putExtra("DATA", monitorData);
                                startActivity(intent);
                            }
                        } else {
                            MyLog.d("error");
                        }
                    }
                }));
    }

    /**
     * Builds the record fragment for this lift and opens it in its own holder activity.
     */
    protected void gotoOneLiftOneRecord(String liftId, String liftName) {
        startFragmentAcitivty(OneLiftOneRecordFragment.newInstance(liftId, liftName));
    }
}
