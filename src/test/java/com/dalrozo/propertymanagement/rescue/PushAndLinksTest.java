package com.dalrozo.propertymanagement.rescue;

import static com.dalrozo.propertymanagement.TestSupport.LEADER_PASSWORD;
import static com.dalrozo.propertymanagement.TestSupport.LEADER_PHONE;
import static com.dalrozo.propertymanagement.TestSupport.WORKER_PASSWORD;
import static com.dalrozo.propertymanagement.TestSupport.WORKER_PHONE;
import static com.dalrozo.propertymanagement.TestSupport.follow;
import static com.dalrozo.propertymanagement.TestSupport.idle;
import static com.dalrozo.propertymanagement.TestSupport.signIn;
import static com.dalrozo.propertymanagement.TestSupport.top;
import static com.dalrozo.propertymanagement.TestSupport.typeAndSignIn;
import static com.dalrozo.propertymanagement.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.TestSupport;
import com.dalrozo.propertymanagement.activity.ConstantlyMonitorActivity;
import com.dalrozo.propertymanagement.activity.JPushActivity;
import com.dalrozo.propertymanagement.activity.LoginActivity;
import com.dalrozo.propertymanagement.activity.MainActivity;
import com.dalrozo.propertymanagement.activity.SchemeLandActivity;
import com.dalrozo.propertymanagement.activity.SplashActivity;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.fragment.repair.RepairDetailFragment;
import com.dalrozo.propertymanagement.fragment.status.LiftTrappedDetailFragment;
import com.dalrozo.propertymanagement.fragment.trapped.TrappedWaitingFragment;
import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;

import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class PushAndLinksTest {
    /**
     * The signed-in worker's user id. With its hyphens removed it is the push alias, so
     * 6f1c2a30-0001-… is expected as 6f1c2a300001….
     */
    private static final String WORKER_ID = "6f1c2a30-0001-4d1e-9a51-000000000001";
    /**
     * The project id that the rescue link passes as yzGuid. It selects a project other than the
     * worker's own.
     */
    private static final String BINJIANG = "a7e0c5d2-0002-4b8f-8c11-000000000102";
    /**
     * Push payload template: %d fills Type and %s fills GzGuid. Type 1 opens the trapped-lift
     * alarm, 2 opens a repair's detail, and 9 matches no screen.
     */
    private static final String ALARM = "{\"Type\":%d,\"KrData\":{\"Title\":\"困人报警\",\"Content\":\"1栋2单元困人\","
            + "\"LiftID\":\"L-102\",\"HappenTime\":\"2026-12-14 08:40:00\",\"GzGuid\":\"%s\"}}";

    private Context app;

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** The task the device shows in front: the app's screen, or the launcher's. */
    private void inFront(ComponentName top) {
        // The app decides whether it is in front by checking the top activity of its running task,
        // so one task with that component is enough to steer it.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = task.baseActivity = top;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** JPush's broadcast for a notification the user tapped. */
    private void tapNotification(int type, String gzGuid) {
        // The broadcast is restricted to the app's package so that only the app's JPush receiver
        // gets it. EXTRA_EXTRA carries the JSON that selects the screen.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7).putExtra(JPushInterface.EXTRA_TITLE, "困人报警")
                .putExtra(JPushInterface.EXTRA_EXTRA, String.format(ALARM, type, gzGuid)));
    }

    /**
     * Reads a static field only (get is passed null) and ignores its access modifier. An unknown
     * name throws NoSuchFieldException and fails the test.
     */
    private static Object field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Writes a static field by name. This lets a test clear what an earlier run registered before
     * it checks what sign-in sets.
     */
    private static void setField(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * swipe_target is the EmptyRecycleView wrapper, and the RecyclerView inside it is recycle.
     */
    private static RecyclerView rows(FragmentHolderActivity holder) {
        return top(holder).getView().findViewById(R.id.swipe_target).findViewById(R.id.recycle);
    }

    @Test
    public void pushRegistersWithTheUsersAliasAndATappedNotificationOpensItsScreenByTypeThroughTheSplashWhenNeeded() throws Exception {
        // App registered with JPush (this device is no Xiaomi) and JPush broadcast the id
        assertFalse(JPushInterface.getRegistrationID(app).isEmpty());
        // The alias is cleared so that the assertion below proves sign-in registered it, not some
        // earlier state.
        setField(JPushInterface.class, "alias", null);
        MainActivity main = signIn(WORKER_PHONE, WORKER_PASSWORD);
        idle();
        // Sign-in registers the user id without hyphens as the JPush alias.
        assertEquals(WORKER_ID.replace("-", ""), field(JPushInterface.class, "alias"));

        // With the app in front, the tap skips the splash and goes straight through the
        // JPushActivity trampoline.
        inFront(main.getComponentName());
        tapNotification(2, "gz-102-1");
        follow(JPushActivity.class);
        assertTrue(top(follow(FragmentHolderActivity.class)) instanceof RepairDetailFragment);

        // an unknown type only closes the trampoline
        tapNotification(9, "kr-102-1");
        // Type 9 has no target, so the trampoline finishes and nothing further is started.
        assertTrue(follow(JPushActivity.class).isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // the app is in the background: splash, the main screen, then the alarm
        inFront(new ComponentName("com.android.launcher", "com.android.launcher.Launcher"));
        tapNotification(1, "kr-102-1");
        // The order matters: each follow takes the next started activity, so splash, main,
        // trampoline and then the holder must come in exactly this sequence.
        follow(SplashActivity.class);
        follow(MainActivity.class);
        follow(JPushActivity.class);
        FragmentHolderActivity holder = follow(FragmentHolderActivity.class);
        assertTrue(top(holder) instanceof LiftTrappedDetailFragment);
        // The alarm's floor arrives from the server after the screen opens, hence the wait.
        waitUntil("the alarm", () -> "6层".equals(((TextView) top(holder).getView().findViewById(R.id.tv_lift_floor)).getText().toString()));
    }

    @Test
    public void aCustomMessageShowsALocalNotificationThatOpensTheAlarmButXiaomiDevicesLeaveItToXiaomi() throws Exception {
        // a Xiaomi device: the alias goes to Xiaomi push, and JPush's custom messages are ignored
        ShadowBuild.setManufacturer("Xiaomi");
        ((Set<?>) field(MiPushClient.class, "aliases")).clear();
        MainActivity main = signIn(WORKER_PHONE, WORKER_PASSWORD);
        idle();
        assertTrue(((Set<?>) field(MiPushClient.class, "aliases")).contains(WORKER_ID.replace("-", "")));
        inFront(main.getComponentName());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent message = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, String.format(ALARM, 1, "kr-102-1"));
        // On a Xiaomi manufacturer the custom message must produce no local notification. idle()
        // lets the receiver finish before the count is checked.
        app.sendBroadcast(message);
        idle();
        assertEquals(0, shadowOf(notifications).size());

        // The same intent, sent again as a non-Xiaomi device, must now raise exactly one
        // notification.
        ShadowBuild.setManufacturer("Google");
        app.sendBroadcast(message);
        waitUntil("the notification", () -> shadowOf(notifications).size() == 1);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("困人报警", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("1栋2单元困人", shown.extras.getString(Notification.EXTRA_TEXT));
        // tapping it
        shown.contentIntent.send();
        idle();
        follow(JPushActivity.class);
        assertTrue(top(follow(FragmentHolderActivity.class)) instanceof LiftTrappedDetailFragment);
    }

    @Test
    public void aRescueLinkOpensThatProjectsWaitingRescuesAfterTheLoginScreenWhenSignedOut() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("propertymanagement://traped?yzGuid=" + BINJIANG));
        // The manifest's intent filter must route the scheme to SchemeLandActivity.
        assertEquals(SchemeLandActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // Signed out, setup() lets SchemeLandActivity start the login screen for a result.
        SchemeLandActivity land = Robolectric.buildActivity(SchemeLandActivity.class, link).setup().get();
        // peek leaves the intent queued so follow can still take it. It also serves as the request
        // intent that receiveResult matches.
        Intent toLogin = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        LoginActivity login = follow(LoginActivity.class);
        typeAndSignIn(login, LEADER_PHONE, LEADER_PASSWORD);
        waitUntil("the login", login::isFinishing);
        // Hands the login's result code back to SchemeLandActivity's onActivityResult, after which
        // it opens the waiting rescues.
        shadowOf(land).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
        FragmentHolderActivity holder = follow(FragmentHolderActivity.class);
        assertTrue(top(holder) instanceof TrappedWaitingFragment);
        // Exactly one open rescue is expected for that project's id.
        waitUntil("滨江花园's open rescue", () -> rows(holder).getChildCount() == 1);
        assertEquals("滨江花园A座A座1梯号梯", ((TextView) rows(holder).getChildAt(0).findViewById(R.id.tv_address)).getText().toString());
    }

    @Test
    public void linksWithoutParametersDoWhatTheCodeSaysWithoutACrash() {
        signIn(WORKER_PHONE, WORKER_PASSWORD);
        // no project: the user's own
        Robolectric.buildActivity(SchemeLandActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("propertymanagement://traped"))).setup();
        FragmentHolderActivity holder = follow(FragmentHolderActivity.class);
        waitUntil("金色家园小区's open rescue", () -> rows(holder).getChildCount() == 1);
        assertEquals("金色家园小区1栋2单元1号楼2梯号梯", ((TextView) rows(holder).getChildAt(0).findViewById(R.id.tv_address)).getText().toString());
        // a video link without its type closes; with lift and type it opens nothing yet
        Activity video = Robolectric.buildActivity(SchemeLandActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("propertymanagement://video"))).setup().get();
        // A video link with no type finishes at once.
        assertTrue(video.isFinishing());
        Activity typed = Robolectric.buildActivity(SchemeLandActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("propertymanagement://video?liftID=L-102&type=1"))).setup().get();
        // With liftID and type the activity stays open, but nothing is started.
        assertFalse(typed.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theMiniProgramsLaunchMessageOpensTheLiftsVideoAndSignedOutTheLoginScreen() {
        signIn(WORKER_PHONE, WORKER_PASSWORD);
        WXAppExtendObject ext = new WXAppExtendObject();
        ext.extInfo = "{\"name\":\"金色家园小区\",\"address\":\"1栋2单元\",\"internalNum\":\"1号楼2梯\",\"floor\":\"6\","
                + "\"registerCode\":\"31104201002017000102\",\"watchDevice\":\"WD-0102\",\"types\":\"monitor\",\"brand\":\"奥的斯\"}";
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage(ext);
        Bundle bundle = new Bundle();
        // Serialises the request the way the WX SDK reads it back in WXEntryActivity.
        req.toBundle(bundle);
        // as WeChat sends it
        String content = "weixin://sendreq?appid=wx0000000000000000";
        Intent fromWx = new Intent(app, WXEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 0x27000D00)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x27000D00, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWx).setup().get();
        // The entry activity finishes as soon as it has handed the launch message on.
        assertTrue(entry.isFinishing());
        ConstantlyMonitorActivity monitor = follow(ConstantlyMonitorActivity.class);
        assertEquals("实时监控", TestSupport.text(monitor, R.id.tv_title));
        // The lift name is built from the extInfo fields name, address, internalNum and floor.
        assertEquals("金色家园小区1栋2单元1号楼2梯单元6号梯", TestSupport.text(monitor, R.id.tv_lift_name));
        assertEquals("31104201002017000102", TestSupport.text(monitor, R.id.tv_register_code));

        // signed out: the server refuses the call and the app goes to the login screen
        UserModel.getInstance().logout();
        Robolectric.buildActivity(WXEntryActivity.class, fromWx).setup();
        follow(LoginActivity.class);
    }
}
