/*
 * Base class for a network request tracked by msgId in RequestRegistry.pendingTasks. Subclasses
 * build the outgoing packet, send it and handle replies. buildRequest wraps the packet with its
 * id. dispatchResponse looks up the registered task and sends a reply either to onResponse or to
 * onSessionExpired. notifyError reports a failure to the callback and drops the registry entry.
 * The callback also decides which executor runs the work.
 */
package cn.jpush.im.android.network.request;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import cn.jpush.im.android.async.AsyncResult;
import cn.jpush.im.android.async.DeferredCallback;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.android.helpers.RequestRegistry;
import cn.jpush.im.android.message.CommonUtils;
import cn.jpush.im.android.message.Logger;
import cn.jpush.im.android.network.protocol.request.result.RequestResult;
import cn.jpush.im.api.BasicCallback;

import com.google.gson.jpush.annotations.Expose;

import java.util.concurrent.Executor;

public abstract class RequestTask {
	
	protected int taskType;
	@Expose
	protected long msgId = 0L;
	@Expose
	protected long targetId = 0L;
	protected BasicCallback callback;
	/**
	 * buildRequest passes the task's msgId as the sequence argument.
	 */
	abstract Packet createPacket(long sequence, String extra);
	public abstract void execute();
	public abstract void onResponse(Packet response);
	public abstract void onSessionExpired(final String errorDesc);
	
	/**
	 * The callback is invoked before the registry entry is removed; a reply for this msgId that
	 * arrives afterwards finds no task and is only logged.
	 */
	protected final void notifyError(int code, String message)
	{
		CommonUtils.invokeCallback(this.callback, code, message);
		RequestRegistry.pendingTasks.remove(Long.valueOf(this.msgId));
	}
	
	public final void setCallback(BasicCallback callback)
	{
		this.callback = callback;
	}
	
	/**
	 * With msgId 42, this calls createPacket(42, extra) and returns RequestResult(42, packet).
	 */
	public final RequestResult buildRequest(String extra)
	{
		long msgId = this.msgId;
		Packet request = createPacket(msgId, extra);
		return new RequestResult(msgId, request);
	}
	
	/**
	 * A null callback and a callback that asks for the UI thread both get the UI executor; all
	 * other callbacks get the background executor.
	 */
	public final Executor getExecutor()
	{
		Executor executor;
		if (this.callback != null) {
			if (this.callback.isRunInUIThread()) {
				executor = AsyncResult.UI_THREAD_EXECUTOR;
			}
			else {
				executor = AsyncResult.BACKGROUND_EXECUTOR;
			}
		}
		else {
			executor = AsyncResult.UI_THREAD_EXECUTOR;
		}
		return executor;
	}
	
	/**响应请求返回的数据
	 * 参数为解析之后的返回数据包
	 **/
	public final void dispatchResponse(Packet packet)
	{
		// The lookup uses this task's msgId, not the msgId carried in the packet.
		RequestTask task = RequestRegistry.pendingTasks.get(Long.valueOf(this.msgId));
		if (task == null) {
			Logger.warn(STRINGS[3], STRINGS[0]);
		} else {
			// The meta code is read for every packet, including type 2, before the type check.
			int metaCode = packet.meta.getCode();
			boolean expired = false;
			String sessionExpireMsg = null;
			if (packet.type != 2) {
				switch (metaCode) {
				case 800016:
					// getMyInfo() runs before logout(), so the event carries the user as it was
					// before the logout.
					EventBus.getDefault().post(new LoginStateChangeEvent(JMessageClient.getMyInfo(), LoginStateChangeEvent.Reason.user_login_status_unexpected));
					JMessageClient.logout();
					expired = true;
					sessionExpireMsg = STRINGS[1];
					break;
				// Code 800013 takes the same path as 800016; any other code goes on to onResponse.
				case 800013: 
					EventBus.getDefault().post(new LoginStateChangeEvent(JMessageClient.getMyInfo(), LoginStateChangeEvent.Reason.user_login_status_unexpected));
					JMessageClient.logout();
					expired = true;
					sessionExpireMsg = STRINGS[1];
					break;
				}
			}
			// A packet treated as expired goes only to onSessionExpired and never reaches
			// onResponse.
			if (expired) {
				Logger.info(STRINGS[3], STRINGS[2]);
				task.onSessionExpired(sessionExpireMsg);
			} else {
			    	task.onResponse(packet);
			}
		}
	}
	
	public final int getTaskType()
	{
		return this.taskType;
	}
	
	public final BasicCallback getCallback()
	{
		return this.callback;
	}
	
	/**
	 * Lets notifyError run as an AsyncResult continuation; the incoming result is ignored and call
	 * returns null.
	 */
	public static final class FailureCallable implements DeferredCallback
	{
		private RequestTask task;
		private int code;
		private String message;
		
		public FailureCallable(RequestTask task, int code, String message)
		{
			this.task = task;
			this.code = code;
			this.message = message;
		}
		
		@Override
		public final Object call(AsyncResult result)
		  throws Exception
		{
			this.task.notifyError(this.code, this.message);
			return null;
		}
	}
	
	/**
	 * Four-entry text table for the log messages above; entry 1 is the message passed to
	 * onSessionExpired.
	 */
	private static final String[] STRINGS;
	static {
		String[] strings = new String[4];
		int slot = 0;
		String s = "";
		int index = -1;
		outer:
		while (true) {
			char[] stringsArray = s.toCharArray();
			int length = stringsArray.length;
			int pos = 0;
			boolean readyToCheck = length > 1;
			while (true) {
				if (!readyToCheck) {
					int keyIndex = pos;
					char[] target = stringsArray;
					// XOR-decode one character with a rolling five-value key
					while (true) {
						char ch = target[pos];
						int key;
						switch (keyIndex % 5) {
						case 0:
							key = 0x5;
							break;
						case 1:
							key = 0x19;
							break;
						case 2:
							key = 0x74;
							break;
						case 3:
							key = 0x68;
							break;
						default:
							key = 0x68;
							break;
						}
						target[pos] = (char) (key ^ ch);
						pos = keyIndex + 1;
						if (length != 0) {
							break;
						}
						target = stringsArray;
						keyIndex = pos;
						pos = length;
					}
					readyToCheck = true;
					continue;
				}
				if (length <= pos) {
					String str = new String(stringsArray).intern();
					// The fill order is: the starting index -1 fills slot 0, index 0 fills slot 1,
					// and index 1 fills slot 2; index 2 fills slot 3, publishes the table and ends
					// the loop.
					switch (index) {
					case 0:
						strings[slot] = str;
						s = "";
						slot = 2;
						index = 1;
						continue outer;
					case 1:
						strings[slot] = str;
						slot = 3;
						s = "";
						index = 2;
						continue outer;
					case 2:
						strings[slot] = str;
						STRINGS = strings;
						break outer;
					default:
						strings[slot] = str;
						s = "";
						slot = 1;
						index = 0;
						continue outer;
					}
				}
				readyToCheck = false;
			} // end while
		}// end while
	}
}
