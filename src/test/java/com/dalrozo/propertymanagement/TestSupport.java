package com.dalrozo.propertymanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrozo.propertymanagement.activity.LoginActivity;
import com.dalrozo.propertymanagement.activity.MainActivity;
import com.dalrozo.propertymanagement.activity.SplashActivity;
import com.dalrozo.propertymanagement.model.IMMsgModel;
import com.dalrozo.propertymanagement.stubserver.StubServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;

/**
 * Shared test steps: the back-end stand-in, the device's state, the main looper, following the
 * activities the app starts, signing in.
 */
public final class TestSupport {
    /**
     * These must match the back end's seed accounts, or sign-in fails.
     */
    public static final String WORKER_PHONE = "13800000001";
    public static final String WORKER_PASSWORD = "123456";
    public static final String LEADER_PHONE = "13800000002";
    public static final String LEADER_PASSWORD = "654321";

    /**
     * Starts the back end with fresh seed data and points the app and its BOS uploads at it; the
     * device has the permissions the app asks for granted and sees no Wi-Fi networks.
     */
    public static StubServer start() throws Exception {
        StubServer server = StubServer.start();
        // Set before any activity is built, so the first request already uses this URL.
        System.setProperty("server.url", server.url());
        System.setProperty("bos.endpoint", server.url());
        App.host = server.url();
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // Every permission in the manifest is granted, so the app's permission checks pass without
        // a dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
        // what the last test left does not reach this one: a message fetch still in flight never
        // answers, and its screens (never destroyed) leave the event buses
        field(IMMsgModel.class, "isWorking").setBoolean(null, false);
        // With defaultInstance at null, EventBus.getDefault() builds a fresh bus on its next call.
        field(org.greenrobot.eventbus.EventBus.class, "defaultInstance").set(null, null);
        ((List<?>) field(cn.jpush.im.android.eventbus.EventBus.class, "subscribers").get(cn.jpush.im.android.eventbus.EventBus.getDefault())).clear();
        return server;
    }

    /**
     * getDeclaredField sees only fields declared on owner. A renamed field fails start() with
     * NoSuchFieldException.
     */
    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        // This runs only tasks due now and does not advance the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network replies arrive on it). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        // A 15 s wall-clock limit. poll(50) waits up to 50 ms for work posted from other threads,
        // and idle() then runs it.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            looper.poll(50);
            looper.idle();
        }
    }

    /** Waits for the next activity the app starts, checks its class and creates it. */
    public static <T extends Activity> T follow(Class<T> expected) {
        // A one-element array, because the lambda cannot assign a local.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each follow consumes one start.
        waitUntil("an activity to start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        // The started activity is not launched by itself; it is built from the captured intent so
        // its extras arrive.
        T activity = Robolectric.buildActivity(expected, next[0]).setup().get();
        idle();
        return activity;
    }

    /** Types the credentials into the login screen and taps the login button. */
    public static void typeAndSignIn(LoginActivity login, String phone, String password) {
        ((TextView) login.findViewById(R.id.et_userid)).setText(phone);
        ((TextView) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.bt_longin).performClick();
    }

    /**
     * From the launcher through the login screen to the main screen, signed in with the given
     * account, once the chosen project's summary from the back end shows.
     */
    public static MainActivity signIn(String phone, String password) {
        Robolectric.buildActivity(SplashActivity.class).setup();
        typeAndSignIn(follow(LoginActivity.class), phone, password);
        MainActivity main = follow(MainActivity.class);
        // the cached sign-in fills Home first; the summary's lift count comes with its unit
        waitUntil("the project summary", () -> text(main, R.id.tv_lift_count).endsWith("台"));
        return main;
    }

    /** The fragment on top of a Fragmentation stack (the screen the user sees). */
    public static Fragment top(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Searched from the end, since later fragments lie on top. Hidden ones are skipped, and
        // null means none is showing.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i).isAdded() && !fragments.get(i).isHidden()) {
                return fragments.get(i);
            }
        }
        return null;
    }

    /** The texts of the TextViews shown under a view, in order, one a line, after a layout pass. */
    public static String shown(View root) {
        StringBuilder text = new StringBuilder();
        for (View view : laidOut(root)) {
            if (view instanceof TextView && view.isShown()) {
                text.append(((TextView) view).getText()).append('\n');
            }
        }
        return text.toString();
    }

    /** The first TextView shown under a view whose text holds the given text, or null. */
    public static View withText(View root, String text) {
        for (View view : laidOut(root)) {
            if (view instanceof TextView && ((TextView) view).getText().toString().contains(text) && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    /** Clicks the nearest clickable view holding the text. */
    public static void click(View root, String text) {
        View view = withText(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in\n" + shown(root));
        }
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** The view and all under it, after its window is measured and laid out on a phone screen. */
    public static List<View> laidOut(View root) {
        View top = root.getRootView();
        // A fixed 1080 × 1920 px pass, so isShown() and the texts reflect a full phone screen.
        top.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        top.layout(0, 0, 1080, 1920);
        idle();
        List<View> all = new ArrayList<>();
        collect(root, all);
        return all;
    }

    private static void collect(View view, List<View> all) {
        all.add(view);
        // Depth-first and parent before children, so shown() lists texts in layout order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), all);
        }
    }

    /** The text of a TextView of the activity. */
    public static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // A missing id fails as an assertion, not as a NullPointerException.
        assertNotNull(view);
        return view.getText().toString();
    }

    private TestSupport() {
    }
}
