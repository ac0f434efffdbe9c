/*
 * Runs the main screen: onCreate builds or recovers the three tab fragments, wires the four tab
 * labels and the me-page rows, then shows tab 0 with the stored name, role and picture before
 * loadUserInfo refreshes them from the server. showTab is the one place that switches tabs; index
 * 3 hides every fragment and shows the me panel instead. EventBus events, scan results and
 * resume/pause feed state back into the fragments, chiefly WorkFragment in slot 1.
 */
package com.dalrozo.propertymanagement.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrozo.propertymanagement.App;
import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.BaseActivity;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.core.EventTag;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.core.MyEvent;
import com.dalrozo.propertymanagement.core.SPUtils;
import com.dalrozo.propertymanagement.core.SpConstant;
import com.dalrozo.propertymanagement.fragment.HomeFragment;
import com.dalrozo.propertymanagement.fragment.WorkFragment;
import com.dalrozo.propertymanagement.fragment.other.AboutFragment;
import com.dalrozo.propertymanagement.fragment.other.MessageFragment;
import com.dalrozo.propertymanagement.fragment.other.RewordFragment;
import com.dalrozo.propertymanagement.fragment.other.UserMyProjectListFragment;
import com.dalrozo.propertymanagement.fragment.user.SysSetFragment;
import com.dalrozo.propertymanagement.fragment.user.UserEditUserInfoFragment;
import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.project.ProjectInfo;
import com.dalrozo.propertymanagement.network.result.user.UserInfoResult;
import com.dalrozo.propertymanagement.thirdlibrary.ImageLoaderProxy;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * Main screen after login: four tabs, home, work, messages and the user's own page. The first
 * three are fragments kept in the container and shown or hidden; the "me" page is part of this
 * layout and opens the profile, project, settings, feedback and about screens.
 */
public class MainActivity extends BaseActivity {
    /**
     * Fragment tags in the same order as fragments and the first three tabs; a recreated activity
     * uses them to find the fragments the FragmentManager restored.
     */
    private static final String[] TAGS = {"home", "work", "message"};
    /**
     * Only three slots for four tabs: the fourth tab (index 3) has no fragment, its content is
     * svMe in this layout.
     */
    private final BaseFragment[] fragments = new BaseFragment[3];
    private TextView[] tabs;
    private View ivMessageDot;
    private View svMe;
    private ImageView ivHead;
    private TextView tvName;
    private TextView tvRole;
    private TextView tvProject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSwipeBackEnable(false);
        // Order matters: a tab's position here is the index passed to showTab, so 0..2 match the
        // fragments and 3 is the me page.
        tabs = new TextView[]{(TextView) findViewById(R.id.tv_tab_home), (TextView) findViewById(R.id.tv_tab_work),
                (TextView) findViewById(R.id.tv_tab_message), (TextView) findViewById(R.id.tv_tab_me)};
        ivMessageDot = findViewById(R.id.iv_message_dot);
        svMe = findViewById(R.id.sv_me);
        ivHead = (ImageView) findViewById(R.id.iv_head);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvRole = (TextView) findViewById(R.id.tv_role);
        tvProject = (TextView) findViewById(R.id.tv_project);

        FragmentManager fm = getSupportFragmentManager();
        // Fresh start: all three fragments are created and added at once, then only shown or
        // hidden, so each keeps its state while the user switches tabs.
        if (savedInstanceState == null) {
            fragments[0] = HomeFragment.newInstance();
            fragments[1] = WorkFragment.newInstance();
            fragments[2] = MessageFragment.newInstance();
            FragmentTransaction transaction = fm.beginTransaction();
            for (int i = 0; i < fragments.length; i++) {
                transaction.add(R.id.fl_container, fragments[i], TAGS[i]);
            }
            transaction.commit();
        } else {
            // Recreated: the FragmentManager has already re-added the fragments, so they are
            // looked up by tag; adding new ones would stack duplicates in the container.
            for (int i = 0; i < fragments.length; i++) {
                fragments[i] = (BaseFragment) fm.findFragmentByTag(TAGS[i]);
            }
        }
        for (int i = 0; i < tabs.length; i++) {
            // Copied into a final local so each listener keeps its own index.
            final int index = i;
            tabs[i].setOnClickListener(v -> showTab(index));
        }
        findViewById(R.id.tv_me_info).setOnClickListener(v -> openScreen(UserEditUserInfoFragment.newInstance()));
        findViewById(R.id.tv_me_project).setOnClickListener(v -> openScreen(UserMyProjectListFragment.newInstance()));
        findViewById(R.id.tv_me_set).setOnClickListener(v -> openScreen(SysSetFragment.newInstance()));
        findViewById(R.id.tv_me_reword).setOnClickListener(v -> openScreen(RewordFragment.newInstance()));
        findViewById(R.id.tv_me_about).setOnClickListener(v -> openScreen(AboutFragment.newInstance()));
        // Starts on home every time, recreation included.
        showTab(0);
        // Fills the me page at once from locally stored values; loadUserInfo then overwrites them
        // with the server's answer.
        showUserInfo(UserModel.getInstance().getRealName(), SPUtils.getString(SpConstant.RoleName), UserModel.getInstance().getUserPic());
        loadUserInfo();

        // A push tapped while the app was not running is kept by JpushReceiver for this screen.
        String notifyInfo = SPUtils.getString(SpConstant.notifyInfo);
        if (!TextUtils.isEmpty(notifyInfo)) {
            // Cleared before JPushActivity opens, so the stored push is handled only once and not
            // again by a later MainActivity.
            SPUtils.putString(SpConstant.notifyInfo, "");
            JPushActivity.startMyself(this, notifyInfo, false);
        }
    }

    /**
     * Each me-page row opens its screen in a FragmentHolderActivity of its own, started from
     * getHostActivity().
     */
    private void openScreen(BaseFragment fragment) {
        FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), fragment);
    }

    /**
     * Shows fragments[index] and hides the other two in one transaction; with index 3 no slot
     * matches, so all three are hidden. Example: showTab(1) shows WorkFragment, hides home and
     * message, colours tab 1 colorPrimary and the other three grey, and hides svMe.
     */
    private void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commit();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.colorPrimary : R.color.commonTextGrayLight));
        }
        svMe.setVisibility(index == 3 ? View.VISIBLE : View.GONE);
        // The project name is read again each time the me tab opens; a missing default project or
        // name leaves the line empty.
        if (index == 3) {
            ProjectInfo project = UserModel.getInstance().getDefaultProjectInfo();
            tvProject.setText(project == null || project.getYzName() == null ? "" : project.getYzName());
        }
    }

    /**
     * Shows or hides the unread mark on the message tab.
     */
    public void setMessageState(boolean hasUnread) {
        ivMessageDot.setVisibility(hasUnread ? View.VISIBLE : View.GONE);
    }

    /**
     * Used both for the stored values at start and for the server's result.
     */
    private void showUserInfo(String name, String role, String pic) {
        tvName.setText(name);
        tvRole.setText(role);
        ImageLoaderProxy.display(this, pic, ivHead);
    }

    private void loadUserInfo() {
        addToList(UserModel.getInstance().getUserInfo().subscribeWith(new MyDisposableSubscriber<UserInfoResult>(getDialogController()) {
            // A server failure does nothing, so the stored name, role and picture stay on screen.
            @Override
            public void onServerFail(BaseResult baseResult) {
            }

            @Override
            public void onSuccess(UserInfoResult info) {
                showUserInfo(info.UserName, info.RoleName, info.UserPic);
            }
        }));
    }

    @Override
    public void onMainTheadEvent(MyEvent event) {
        // Only UserInfoUpdated is handled here, by fetching the user again; every other tag goes
        // on to BaseActivity.
        switch (event.getTag()) {
            case UserInfoUpdated:
                loadUserInfo();
                break;
            default:
                super.onMainTheadEvent(event);
                break;
        }
    }

    /** The QR scanner WorkFragment started answers here; its text goes to WorkFragment. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult gives null for request codes that are not the scanner's, and a
        // cancelled scan gives null contents; both fall through to the normal handling.
        IntentResult scan = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scan != null && scan.getContents() != null) {
            // The scanned text travels as the event's object.
            postEvent(new MyEvent(EventTag.ScanCodeSuccess, scan.getContents()));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        // On every resume WorkFragment is told the screen is in front; the cast relies on slot 1
        // always holding the work fragment, which the tag lookup also keeps after recreation.
        super.onResume();
        // once per sign-in: a task or announcement not yet read opens NoticeActivity (BaseActivity)
        if (!App.getInstance().noticeHasShow) {
            // Set before posting, so the event goes out once even though onResume runs on every
            // return to this screen.
            App.getInstance().noticeHasShow = true;
            postEvent(new MyEvent(EventTag.MissonComing));
        }
        ((WorkFragment) fragments[1]).setActivtyShowing(true);
    }

    @Override
    protected void onPause() {
        // Paired with onResume, so WorkFragment knows this screen is no longer in front.
        super.onPause();
        ((WorkFragment) fragments[1]).setActivtyShowing(false);
    }
}
