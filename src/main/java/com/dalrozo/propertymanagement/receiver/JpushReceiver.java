/*
 * Turns JPush SDK broadcasts into app behaviour, choosing a branch by the intent action and doing
 * nothing when the intent has no extras. A custom message is logged field by field. If PushHelper
 * reports JPush as the active platform, the message's JSON body is parsed into JPushData and
 * re-posted as a local notification, but only for a logged-in user. When a notification is opened,
 * its extras go to toActivity. That method starts SplashActivity, after saving the extras to
 * SPUtils, if the app is not on top, and otherwise opens JPushActivity directly.
 */
package com.dalrozo.propertymanagement.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.dalrozo.propertymanagement.App;
import com.dalrozo.propertymanagement.activity.JPushActivity;
import com.dalrozo.propertymanagement.activity.SplashActivity;
import com.dalrozo.propertymanagement.core.PushHelper;
import com.dalrozo.propertymanagement.core.SPUtils;
import com.dalrozo.propertymanagement.core.SpConstant;
import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.network.RetrofitHolder;
import com.dalrozo.propertymanagement.util.logger.MyLog;

import java.util.List;

/**
 * 自定义接收器
 */

public class JpushReceiver extends BroadcastReceiver {
	/**
	 * Tag for the android.util.Log calls only; MyLog calls pick their own tag.
	 */
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		// Every branch sits inside this check, so an action with no extras, even a connection
		// change whose flag is read from the intent, is ignored silently.
		if(null != bundle){
			// Logs the ID the SDK currently holds for the application; the branch below logs the
			// ID carried in this broadcast instead.
			if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
				MyLog.d(JPushInterface.getRegistrationID(App.getInstance()));
			}
			if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
				String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
				Log.d(TAG, "[JpushReceiver] 接收Registration Id : " + regId);

			} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
				Log.d(TAG, "[JpushReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
				Log.d(TAG, "[JpushReceiver] 接收到推送下来的通知");
				int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
				Log.d(TAG, "[JpushReceiver] 接收到推送下来的通知的ID: " + notifactionId);
				String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
				Log.d(TAG, "[JpushReceiver] 接收到推送下来的通知的内容: " + extra);
				String title = bundle.getString(JPushInterface.EXTRA_TITLE);
				Log.d(TAG, "[JpushReceiver] title: " + title);

				String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
				Log.d(TAG, "[JpushReceiver] message: " + message);

				String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
				Log.d(TAG, "[JpushReceiver] extras: " + extras);

				String content = bundle.getString(JPushInterface.EXTRA_ALERT);
				Log.d(TAG, "[JpushReceiver] content: " + content);

				String type = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
				Log.d(TAG, "[JpushReceiver] type: " + type);

				// Only the JPush platform turns the message into a local notification; on any
				// other platform the message is logged as an error and dropped.
				PushHelper.PUSH_PLATFORM platform = PushHelper.getSysPlatform();
				Log.d(TAG, "[JpushReceiver] platform: " + platform);
				if(platform == PushHelper.PUSH_PLATFORM.PLAT_JPUSH){
					receivingNotification(context,bundle);
				}else{
					Log.e(TAG,"["+platform+"]平台,忽略JPush推送");
				}

			} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
				// 收到的通知不做处理

			} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
				Log.d(TAG, "[JpushReceiver] 用户点击打开了消息");
				Log.d(TAG, "[JpushReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
				Log.d(TAG, "[JpushReceiver] 接收到推送下来的通知");
				int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
				Log.d(TAG, "[JpushReceiver] 接收到推送下来的通知的ID: " + notifactionId);
				String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
				Log.d(TAG, "[JpushReceiver] 接收到推送下来的通知的内容: " + extra);
				String title = bundle.getString(JPushInterface.EXTRA_TITLE);
				Log.d(TAG, "[JpushReceiver] title: " + title);

				String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
				Log.d(TAG, "[JpushReceiver] message: " + message);

				String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
				Log.d(TAG, "[JpushReceiver] extras: " + extras);

				String content = bundle.getString(JPushInterface.EXTRA_ALERT);
				Log.d(TAG, "[JpushReceiver] content: " + content);

				String type = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
				Log.d(TAG, "[JpushReceiver] type: " + type);
				// Only EXTRA_EXTRA is routed; the other fields read above are just logged.
				toActivity(context,extras);
			} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
				Log.d(TAG, "[JpushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

			} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
				// False when the extra is absent.
				boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
				Log.w(TAG, "[JpushReceiver]" + intent.getAction() +" connected state change to "+connected);
			} else {
				Log.d(TAG, "[JpushReceiver] Unhandled intent - " + intent.getAction());
			}
		}

	}

	/**
	 * 实时接收推送
     */
	private void receivingNotification(Context context, Bundle bundle){

		// Runs only when UserModel reports a user; otherwise the message is dropped without a
		// trace.
		if(UserModel.getInstance().userExits()){
			// EXTRA_MESSAGE must hold JSON matching JPushData, e.g.
			// {"Type":1,"KrData":{"Title":"t","Content":"c"}}, which gives title "t" and content
			// "c".
			String extra = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			MyLog.d(extra);
			// A malformed body, a missing KrData or a null message (Gson returns null for null
			// input) throws here and is caught, so no notification is posted.
			try{
				JPushData jPushData =  RetrofitHolder.getGsonInstance().fromJson(extra,JPushData.class);
				JPushLocalNotification ln = new JPushLocalNotification();
				ln.setBuilderId(0);
				ln.setContent(jPushData.KrData.Content);
				ln.setTitle(jPushData.KrData.Title);
				// The current time in milliseconds is used as the ID so that successive messages
				// get different IDs.
				ln.setNotificationId(System.currentTimeMillis());
				ln.setBroadcastTime(300);
				// The whole raw JSON, not just KrData, travels as the notification's extras.
				ln.setExtras(extra);
				JPushInterface.addLocalNotification(context,ln);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

	}

	/**
	 * Gson fills fields by their exact names, so the capitalised names must match the JSON keys;
	 * the static constants are not serialized by Gson.
	 */
	public static class JPushData {
		public int Type;
		public static final int LIFTTRAPPED = 1;
		public static final int WARNNING = 2;
		public JPushContent KrData;
	}

	/**
	 * Every payload value is kept as a String, including the time and the IDs.
	 */
	public static class JPushContent {
		public String Content;
		public String Title;
		public String LiftID;
		public String HappenTime;
		public String GzGuid;
	}

	/**
	 * Decides whether the app is on top by comparing the top activity of the first running task
	 * with this application's package name; a null or empty task list counts as not on top.
	 */
	private void toActivity(Context context, String extras) {
		boolean isFrontAppRuning = false;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> topTasks = am.getRunningTasks(1);
		ComponentName cn = (topTasks == null || topTasks.isEmpty()) ? null : topTasks.get(0).topActivity;
		MyLog.d(extras);
		String currentPackageName = cn == null ? null : cn.getPackageName();
		if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(App.getInstance().getPackageName())) {
			isFrontAppRuning = true;
		}
		final String MY_PKG_NAME = "com.dalrozo.propertymanagement";
		final List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
		for (ActivityManager.RunningTaskInfo info : list) {
			if ((info.topActivity.getPackageName().equals(MY_PKG_NAME))
					&& (info.baseActivity.getPackageName().equals(MY_PKG_NAME))) {
				break;
			}
		}
		// A receiver context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed; the extras
		// are saved under notifyInfo before the launch so SplashActivity can read them.
		if (!isFrontAppRuning) { //当前app没有在运行,调用启动app
			Intent i = new Intent(context, SplashActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			SPUtils.putString(SpConstant.notifyInfo, extras);
			context.startActivity(i);
		}else{
			 // The app is already on top, so the extras go straight to JPushActivity with the flag
			 // true.
			 JPushActivity.startMyself(context,extras,true);
		}
	}

}
