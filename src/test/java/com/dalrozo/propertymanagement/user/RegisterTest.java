/*
 * Exercises sign-up, waiting for approval, password recovery and the storage permission guide,
 * each starting from the splash screen against a new stub server. Sign-up has two steps on one
 * holder activity: phone, code and password create the user, then a second step names a leader,
 * after which the login screen signs the new account in. Codes are read from the stub's smsCodes
 * table, so the test can type the one the server sent. Each step also checks the screen's own
 * refusals and that a refused step leaves the store unchanged.
 */
package com.dalrozo.propertymanagement.user;

import static com.dalrozo.propertymanagement.TestSupport.follow;
import static com.dalrozo.propertymanagement.TestSupport.idle;
import static com.dalrozo.propertymanagement.TestSupport.text;
import static com.dalrozo.propertymanagement.TestSupport.top;
import static com.dalrozo.propertymanagement.TestSupport.typeAndSignIn;
import static com.dalrozo.propertymanagement.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.TestSupport;
import com.dalrozo.propertymanagement.activity.LoginActivity;
import com.dalrozo.propertymanagement.activity.MainActivity;
import com.dalrozo.propertymanagement.activity.SplashActivity;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.fragment.membermanager.WaittingForVerifyFragment;
import com.dalrozo.propertymanagement.fragment.other.PerMissionFragment;
import com.dalrozo.propertymanagement.fragment.user.FindPasswordFragment;
import com.dalrozo.propertymanagement.fragment.user.RegisterFragment;
import com.dalrozo.propertymanagement.fragment.user.UserRegisterCompleteFragment;
import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.stubserver.StubServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * The stub's leader account that registration must store as the new user's LeaderID.
     */
    private static final String LEADER_ID = "6f1c2a30-0002-4d1e-9a51-000000000002";
    /**
     * A number with no account in the stub's data, which is why password recovery refuses it.
     */
    private static final String NEW_PHONE = "13900000009";

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.start();
    }

    private static LoginActivity loginScreen() {
        // The splash screen leads to the login screen, which follow hands back; starting it again
        // later makes the login screen check permissions again.
        Robolectric.buildActivity(SplashActivity.class).setup();
        return follow(LoginActivity.class);
    }

    /** A view of the screen on top (the register form keeps its first step under the second). */
    private static View find(FragmentHolderActivity form, int id) {
        // Both steps use the same ids (et_phone, tv_submit), so a lookup over the whole activity
        // could hit the hidden first step.
        return top(form).getView().findViewById(id);
    }

    private static void type(FragmentHolderActivity form, int id, String text) {
        ((TextView) find(form, id)).setText(text);
    }

    private static void waitForToast(String toast) {
        waitUntil("the toast " + toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Asks for a code for the form's phone and returns the code the server sent. */
    private String sendCode(FragmentHolderActivity form, String phone) {
        type(form, R.id.et_phone, phone);
        find(form, R.id.tv_get_code).performClick();
        waitForToast("验证码已发送");
        // The code is read from the stub's row for this phone, not from the screen.
        return server.store.find("smsCodes", "Telephone", phone).get("Code").getAsString();
    }

    @Test
    public void registeringWithACodeAndChoosingALeaderWaitsForApproval() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.bt_register).performClick();
        FragmentHolderActivity form = follow(FragmentHolderActivity.class);
        assertTrue(top(form) instanceof RegisterFragment);

        // the screen's own checks come before any request
        find(form, R.id.tv_get_code).performClick();
        waitForToast("请输入手机号!");
        type(form, R.id.et_phone, NEW_PHONE);
        find(form, R.id.tv_submit).performClick();
        waitForToast("请输入验证码!");
        // No row in smsCodes shows that neither refused click sent a request for a code.
        assertEquals(0, server.store.table("smsCodes").size());
        // a number that already has an account gets no code
        type(form, R.id.et_phone, TestSupport.WORKER_PHONE);
        find(form, R.id.tv_get_code).performClick();
        waitForToast("该手机号已注册");

        String code = sendCode(form, NEW_PHONE);
        // A code sure to differ from the one sent: "111111" if the real one is "000000", else
        // "000000".
        type(form, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        type(form, R.id.et_password, "abc123");
        find(form, R.id.tv_submit).performClick();
        waitForToast("验证码错误");
        // A wrong code creates no user.
        assertNull(server.store.find("users", "Telephone", NEW_PHONE));
        type(form, R.id.et_code, code);
        find(form, R.id.tv_submit).performClick();
        waitUntil("the leader form", () -> top(form) instanceof UserRegisterCompleteFragment);
        // The user row exists after the first step, before a leader is chosen.
        assertEquals("abc123", server.store.find("users", "Telephone", NEW_PHONE).get("Password").getAsString());

        // The second step checked empty first: the name is asked for before anything is sent.
        find(form, R.id.tv_submit).performClick();
        waitForToast("请输入您的名字!");
        type(form, R.id.et_name, "赵小六");
        type(form, R.id.et_m_name, "李海燕");
        // On this step et_phone takes the leader's number, looked up in the top fragment's view.
        type(form, R.id.et_phone, TestSupport.LEADER_PHONE);
        find(form, R.id.tv_submit).performClick();
        // the company's one leader is chosen, the form closes and the login screen signs in
        waitUntil("the form to close", form::isFinishing);
        // The login screen has signed the new account in; as it is not yet verified, it gets the
        // waiting screen.
        FragmentHolderActivity waiting = follow(FragmentHolderActivity.class);
        assertTrue(top(waiting) instanceof WaittingForVerifyFragment);
        waitUntil("the leader's number", () -> text(waiting, R.id.tv_tips).contains(TestSupport.LEADER_PHONE));
        JsonObject user = server.store.find("users", "Telephone", NEW_PHONE);
        assertEquals("赵小六", user.get("UserName").getAsString());
        assertEquals(LEADER_ID, user.get("LeaderID").getAsString());
        assertEquals("宏达电梯维保有限公司", user.get("UnitName").getAsString());
        // Verified stays false until the leader approves.
        assertFalse(user.get("Verified").getAsBoolean());
    }

    @Test
    public void waitingAccountReachesMainOnceItsLeaderApproves() {
        // An account in the stub's data that is not yet verified, so sign-in ends on the waiting
        // screen.
        typeAndSignIn(loginScreen(), "13800000003", "111111");
        FragmentHolderActivity waiting = follow(FragmentHolderActivity.class);
        assertTrue(top(waiting) instanceof WaittingForVerifyFragment);
        // the leader approves (the approve screen is the staff-management issue's)
        server.store.find("users", "Telephone", "13800000003").addProperty("Verified", true);
        // A new start from the splash screen now reaches main instead of the waiting screen.
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = follow(MainActivity.class);
        waitUntil("the user's name", () -> "王新".equals(text(main, R.id.tv_name)));
    }

    @Test
    public void foundPasswordReplacesTheOldOneAndSignsIn() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.tv_zhaopassword).performClick();
        FragmentHolderActivity form = follow(FragmentHolderActivity.class);
        assertTrue(top(form) instanceof FindPasswordFragment);
        // a number without an account gets no code
        type(form, R.id.et_phone, NEW_PHONE);
        find(form, R.id.tv_get_code).performClick();
        waitForToast("该手机号未注册");

        String code = sendCode(form, TestSupport.WORKER_PHONE);
        type(form, R.id.et_code, code);
        find(form, R.id.tv_submit).performClick();
        // A correct code alone is refused without a new password.
        waitForToast("请输入密码!");
        type(form, R.id.et_password, "new654");
        find(form, R.id.tv_submit).performClick();
        // the login screen signs in with the new password
        MainActivity main = follow(MainActivity.class);
        // The project name shows that the main screen loaded the signed-in user's data.
        waitUntil("the project summary", () -> "金色家园小区".equals(text(main, R.id.tv_project_name)));
        assertEquals("new654", server.store.find("users", "Telephone", TestSupport.WORKER_PHONE).get("Password").getAsString());

        // the old password no longer signs in
        UserModel.getInstance().logout();
        typeAndSignIn(loginScreen(), TestSupport.WORKER_PHONE, TestSupport.WORKER_PASSWORD);
        waitForToast("手机号或密码错误");
    }

    @Test
    public void deniedPermissionOpensTheGuideWhoseButtonLeadsToTheAppsSettings() {
        // granted: nothing is asked and no guide opens
        LoginActivity login = loginScreen();
        assertNull(shadowOf(login).getLastRequestedPermission());
        // No guide was started either, since the permission was held.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Denied before the next start, so the login screen asks for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        login = loginScreen();
        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // the user refuses in the system prompt
        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        FragmentHolderActivity guide = follow(FragmentHolderActivity.class);
        assertTrue(top(guide) instanceof PerMissionFragment);
        RecyclerView list = guide.findViewById(R.id.recycle);
        assertEquals("额外存储功能  未开启", ((TextView) list.getChildAt(0).findViewById(R.id.tv_des)).getText().toString());

        guide.findViewById(R.id.tv_go).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(guide).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The settings page of this app, named by a "package:" URI with the app's package.
        assertEquals("package:" + guide.getPackageName(), settings.intent.getDataString());
        // still refused in the settings: the guide stays; granted: it closes and answers OK
        shadowOf(guide).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(guide.isFinishing());
        guide.findViewById(R.id.tv_go).performClick();
        settings = shadowOf(guide).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result is cancelled both times, so the guide closes here because the permission is
        // now held, not because of the result code.
        shadowOf(guide).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(guide.isFinishing());
        // The guide answers OK to the screen that opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
    }
}
