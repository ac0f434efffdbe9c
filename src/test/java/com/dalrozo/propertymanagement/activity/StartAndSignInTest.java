/*
 * Robolectric tests of how the app starts and signs in, run against the StubServer that
 * TestSupport.start() hands each test. The splash screen leads either to the login screen or
 * straight to the main screen. A test often calls signIn first to leave a stored user behind, then
 * launches the splash screen again to exercise auto-login. Results are read from the screens, from
 * the UserModel singleton, from the local GreenDao tables, from the IM client, and from
 * Robolectric's record of toasts and started activities.
 */
package com.dalrozo.propertymanagement.activity;

import static com.dalrozo.propertymanagement.TestSupport.WORKER_PASSWORD;
import static com.dalrozo.propertymanagement.TestSupport.WORKER_PHONE;
import static com.dalrozo.propertymanagement.TestSupport.follow;
import static com.dalrozo.propertymanagement.TestSupport.signIn;
import static com.dalrozo.propertymanagement.TestSupport.text;
import static com.dalrozo.propertymanagement.TestSupport.typeAndSignIn;
import static com.dalrozo.propertymanagement.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.TestSupport;
import com.dalrozo.propertymanagement.core.EventTag;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.database.GreenDaoUtils;
import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.im.android.api.JMessageClient;

@RunWith(RobolectricTestRunner.class)
public class StartAndSignInTest {
    /**
     * The IM user name checked after auto-login is this id with its dashes removed.
     */
    private static final String WORKER_ID = "6f1c2a30-0001-4d1e-9a51-000000000001";

    /**
     * Assigned in setUp; tests edit its store to change what the server answers between steps.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.start();
    }

    /**
     * setup() runs the full lifecycle of the splash screen; callers then use follow to pick up the
     * activity it started.
     */
    private static void launch() {
        Robolectric.buildActivity(SplashActivity.class).setup();
    }

    @Test
    public void freshStartGoesFromSplashToLogin() {
        launch();
        LoginActivity login = follow(LoginActivity.class);
        // With no stored user the login fields start empty.
        assertEquals("", text(login, R.id.et_userid));
        assertEquals("", text(login, R.id.et_password));
    }

    @Test
    public void signInLandsOnMainWithTheUsersProjectAndStartsTheImSync() {
        MainActivity main = signIn(WORKER_PHONE, WORKER_PASSWORD);
        assertEquals("金色家园小区", text(main, R.id.tv_project_name));
        assertEquals("3台", text(main, R.id.tv_lift_count));
        // The default project kept in UserModel is the one whose name the main screen shows.
        assertEquals("金色家园小区", UserModel.getInstance().getDefaultProjectInfo().getYzName());
        // the project group's messages were fetched and kept
        waitUntil("the group messages", () -> GreenDaoUtils.getSingleTon().getmDaoSession().getTableIMmsgDao().count() == 2);
    }

    @Test
    public void wrongPasswordStaysOnLoginAndShowsTheServersMessage() {
        launch();
        LoginActivity login = follow(LoginActivity.class);
        // "000000" is not the worker's password, so the server rejects the sign-in.
        typeAndSignIn(login, WORKER_PHONE, "000000");
        waitUntil("the server's message", () -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected sign-in leaves the login screen open, starts nothing and stores no user.
        assertFalse(login.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(UserModel.getInstance().userExits());
    }

    @Test
    public void storedUserGoesFromSplashToMainWithoutTheLoginScreen() {
        // The first sign-in stores the user, so the splash launch below takes the auto-login path.
        signIn(WORKER_PHONE, WORKER_PASSWORD);
        launch();
        follow(MainActivity.class);
        // the IM account registered at the first sign-in is now signed in
        waitUntil("the IM login", () -> JMessageClient.getMyInfo() != null);
        // The IM account's user name is the user id with dashes stripped.
        assertEquals(WORKER_ID.replace("-", ""), JMessageClient.getMyInfo().getUserName());
    }

    @Test
    public void notYetApprovedAccountWaitsForItsLeaderAndTheNextStartGoesToLogin() {
        launch();
        LoginActivity login = follow(LoginActivity.class);
        // This account has not been approved yet; the waiting screen names the leader who must
        // approve it.
        typeAndSignIn(login, "13800000003", "111111");
        FragmentHolderActivity waiting = follow(FragmentHolderActivity.class);
        waitUntil("the leader's number", () -> text(waiting, R.id.tv_tips).contains("13800000002"));
        // the stored user gets status 5 on auto-login: back to the login screen
        launch();
        follow(LoginActivity.class);
    }

    @Test
    public void storedUserWhoseSignInFailsIsLoggedOutAndGoesToLogin() {
        signIn(WORKER_PHONE, WORKER_PASSWORD);
        // the password was changed elsewhere
        server.store.find("users", "Telephone", WORKER_PHONE).addProperty("Password", "999999");
        // Auto-login now fails with the stored password.
        launch();
        LoginActivity login = follow(LoginActivity.class);
        // The failed auto-login clears the stored user but keeps the phone number in the login
        // form.
        assertFalse(UserModel.getInstance().userExits());
        assertEquals(WORKER_PHONE, text(login, R.id.et_userid));
        assertEquals("", text(login, R.id.et_password));
    }

    @Test
    public void loginScreenTakesTheGivenNumberClearsFieldsAndAnswersACallerThatAsked() {
        // The phone extra pre-fills the number field. With a request tag, a successful sign-in
        // finishes the login screen with a result instead of starting another screen, as the last
        // assertions check.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra(LoginActivity.DEFAULTPHONENUM, WORKER_PHONE)
                .putExtra(LoginActivity.REQUESTTAG, EventTag.SchemeAcitvity);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertEquals(WORKER_PHONE, text(login, R.id.et_userid));
        // The clear control empties the number field and hides itself.
        login.findViewById(R.id.login_clear_account_ll).performClick();
        assertEquals("", text(login, R.id.et_userid));
        assertEquals(View.INVISIBLE, login.findViewById(R.id.login_clear_account_ll).getVisibility());

        typeAndSignIn(login, WORKER_PHONE, WORKER_PASSWORD);
        waitUntil("the login to finish", login::isFinishing);
        // The caller gets LOGINSUCCESS as the result code, and no new activity is started.
        assertEquals(LoginActivity.LOGINSUCCESS, shadowOf(login).getResultCode());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(UserModel.getInstance().userExits());
    }
}
