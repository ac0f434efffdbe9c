// Stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface (push service): init gives the
// device a registration id, setAliasAndTags keeps the alias and tags and answers 0, local
// notifications are posted to the platform NotificationManager; tapping one broadcasts
// ACTION_NOTIFICATION_OPENED to the app with the notification's extras.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import cn.jpush.android.data.JPushLocalNotification;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_CONTENT_TYPE = "cn.jpush.android.CONTENT_TYPE";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static final String CHANNEL = "jpush";
    private static boolean debugMode;
    private static String registrationId = "";
    private static String alias;
    private static Set<String> tags = new HashSet<>();

    public static void setDebugMode(boolean debug) {
        // Only stored and read nowhere here; the JPush SDK turns on its log output with it.
        debugMode = debug;
    }

    public static void init(Context context) {
        if (registrationId.isEmpty()) {
            // A random 18-character id made on the device and broadcast at once, only on the first
            // init; the SDK gets the id from its servers after registering.
            registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 18);
            context.sendBroadcast(new Intent(ACTION_REGISTRATION_ID).setPackage(context.getPackageName())
                    .putExtra(EXTRA_REGISTRATION_ID, registrationId));
        }
    }

    public static String getRegistrationID(Context context) {
        return registrationId;
    }

    /** A null alias or null tags leave the kept value as it is; the answer comes on the main thread. */
    public static void setAliasAndTags(Context context, final String newAlias, final Set<String> newTags, final TagAliasCallback callback) {
        if (newAlias != null) {
            alias = newAlias;
        }
        if (newTags != null) {
            tags = new HashSet<>(newTags);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // The answer is 0 (success) on every call, as nothing reaches a server; the
                    // SDK reports an error code when setting fails.
                    callback.gotResult(0, newAlias, newTags);
                }
            }
        });
    }

    /** Shows the notification at its broadcast time (at once when that time has passed). */
    public static void addLocalNotification(final Context context, final JPushLocalNotification n) {
        long delay = Math.max(0, n.getBroadcastTime() - System.currentTimeMillis());
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                show(context.getApplicationContext(), n);
            }
        }, delay);
    }

    private static void show(Context context, JPushLocalNotification n) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int id = (int) n.getNotificationId();
        Intent opened = new Intent(ACTION_NOTIFICATION_OPENED).setPackage(context.getPackageName())
                .putExtra(EXTRA_NOTIFICATION_ID, id).putExtra(EXTRA_TITLE, n.getTitle())
                .putExtra(EXTRA_ALERT, n.getContent()).putExtra(EXTRA_EXTRA, n.getExtras());
        PendingIntent tap = PendingIntent.getBroadcast(context, id, opened,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "JPush", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(n.getTitle()).setContentText(n.getContent())
                .setContentIntent(tap).setAutoCancel(true);
        nm.notify(id, builder.build());
    }
}
