/*
 * Sends a text message after asking for the send permission, and tracks one pending send in static
 * fields: the listener, its parameter and the registered result receiver. sendSms stores the
 * listener, registers the receiver and then requests permission. On grant, the message is split
 * into parts and each part is sent with a broadcast for its result. The outcome is reported at
 * most once: by the first result broadcast, by a delayed success, or by notifyFailure. Each report
 * unregisters the receiver and clears the listener, while cancel drops it silently. A new sendSms
 * replaces any pending one.
 */
package com.torbedor.iReader.app;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.telephony.SmsManager;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.R;
import permission.PermissionHelper;

import java.util.ArrayList;

/**
 * 短信发送
 */
public class SmsSender {
	private static final int RESEND_DELAY_MS = 5000;
	public static final int	RESULT_FAILED = 0;
	public static final int RESULT_SUCCESS = 1;
	public interface ResultListener {
		void onResult(int result, Object param);
	}
	private static BroadcastReceiver sentResultReceiver;
	private static ResultListener listener;
	private static Object listenerParam;

	/**
	 * 发送短信，通过注册短信状态广播来监测短信结果
	 * @param resultListener 短信结果回调监听器，参考ResultListener定义
	 * @param permissionDeniedRunnable 当权限未通过时，会回调此Runnable
	 */
	public static void sendSms(String phone, String msg, ResultListener resultListener, Object listenerParam, Runnable permissionDeniedRunnable) {
		listener = resultListener;
		SmsSender.listenerParam = listenerParam;
		// The receiver must be registered before requestPermissionAndSend, because
		// createSendRunnable captures it. If it were null there, the delayed success check could
		// never pass.
		registerResultReceiver();
		// Errors here are reported as a failure to the listener, and the receiver is unregistered.
		try {
			requestPermissionAndSend(phone, msg, permissionDeniedRunnable);
        } catch (Throwable t) {
			// Any Throwable, including a missing permission helper or a send error, ends the
			// pending send as a failure.
			notifyFailure();
        }
    }

	/**
	 * 通知短信发送失败，取消状态广播接收并回调监听器结果
	 */
	public static void notifyFailure() {
		// If no listener is pending, this only unregisters the receiver.
		unregisterResultReceiver();
		if (listener != null) {
			listener.onResult(RESULT_FAILED, listenerParam);
			listener = null;
			listenerParam = null;
		}
	}

	/**
	 * 取消短信发送监听
	 */
	public static void cancel() {
		unregisterResultReceiver();
		listener = null;
		listenerParam = null;
	}

	private static void notifySuccess() {
		unregisterResultReceiver();
		if (listener != null) {
			listener.onResult(RESULT_SUCCESS, listenerParam);
			listener = null;
			listenerParam = null;
		}
	}

	private static void requestPermissionAndSend(final String phone, final String msg, Runnable permissionDeniedRunnable) {
		Runnable permissionGranted = createSendRunnable(phone, msg);
		Runnable doRunnable=createOkRunnable();
		Runnable cancelRunnable=createCancelRunnable();
		// Four runnables are handed over: send on grant, the caller's denial callback, opening app
		// settings when the prompt is confirmed, and logging when it is cancelled.
		PermissionHelper.requestPermission("", "android.permission.SEND_SMS", APP.getString(R.string.zz_tip_msg_permission_request_sendsms), permissionGranted, permissionDeniedRunnable, doRunnable,cancelRunnable);
	}

	/**
	 * 打开系统短信发送框，不返回结果回调
     */
	public static void openSmsComposer(String phone, String msg) {
		// Opens the composer with the number in a "smsto:" URI and the text as "sms_body". No
		// receiver or listener is involved.
		Uri smsUri = Uri.parse("smsto:"+ phone);
		Intent it = new Intent(Intent.ACTION_SENDTO, smsUri);
		it.putExtra("sms_body", msg);
		APP.startActivity(it);
	}

	private static void registerResultReceiver() {
		// The earlier receiver is removed first, so at most one stays registered. A stale delayed
		// success then no longer matches the new one.
		unregisterResultReceiver();
		sentResultReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Unregistering first means only the first part's broadcast is handled. Results
				// for later parts of a multipart message are never received.
				unregisterResultReceiver();
				if (listener != null) {
					if (intent.getAction().equals("com.torbedor.iReader.smssendresult")) {
						if (getResultCode() == Activity.RESULT_OK) { //整个短信发送成功
							listener.onResult(RESULT_SUCCESS, listenerParam);
						} else { //短信发送失败
							listener.onResult(RESULT_FAILED, listenerParam);
						}
					}
					listener = null;
					listenerParam = null;
				}
			}
		};
		APP.getAppContext().registerReceiver(sentResultReceiver, new IntentFilter("com.torbedor.iReader.smssendresult"));
	}

	private static void unregisterResultReceiver() {
		if (sentResultReceiver != null) {
			// Android throws if a receiver that is not registered is unregistered. Clearing the
			// field makes repeated calls harmless.
			APP.getAppContext().unregisterReceiver(sentResultReceiver);
			sentResultReceiver = null;
		}
	}

	private static Runnable createSendRunnable(final String phone, final String msg) {
		// The receiver registered for this send is captured here, so each delayed success can tell
		// whether its own send is still pending.
		final BroadcastReceiver sendReceiver = sentResultReceiver;
		Runnable permissionGranted = new Runnable() {
			@Override
			public void run() {
				SmsManager smsManager = SmsManager.getDefault();
				Intent sentIntent = new Intent("com.torbedor.iReader.smssendresult");
				//将字符串短信切割成条
				ArrayList<String> contents = smsManager.divideMessage(msg);
				//循环将每条短信发送出去
				for (String content : contents) {
					smsManager.sendTextMessage(phone, null, content, null, PendingIntent.getBroadcast(APP.getAppContext(), 0, sentIntent, 0));
					// One delayed success is posted per part. The first to run that still finds the
					// receiver of its own send registered reports success. Once a broadcast, an
					// earlier timeout or a newer send has replaced or cleared
					// the listener, the later ones do nothing, so a failure broadcast is never
					// overturned.
					APP.getCurrHandler().postDelayed(new Runnable() {
						public void run() {
							if (sendReceiver != null && sentResultReceiver == sendReceiver) {
								notifySuccess();
							}
						}
					}, RESEND_DELAY_MS); //超过延时没有短信发送回结果，认为发送成功
				}
			}
		};
		return permissionGranted;
	}

	//提示权限对话框确认并提交时执行
	private static Runnable createOkRunnable(){
		Runnable doRunnable=new Runnable() {
			@Override
			public void run() {
				// Opens the app's settings page, then logs the click with tg "1". The cancel
				// runnable logs tg "0" instead.
				PermissionHelper.openAppSettings(APP.getCurrActivity(), APP.getPackageName());

				ArrayMap<String, String> pargram=new ArrayMap<String, String>();
				pargram.put("tg", "1");
				pargram.put("pos", "2");
				BEvent.event("usPe_popup_click",pargram);
			}
		};
		return doRunnable;
	}

	//提示权限对话框取消时执行
	private static Runnable createCancelRunnable(){
		Runnable doRunnable=new Runnable() {
			@Override
			public void run() {
				ArrayMap<String, String> pargram=new ArrayMap<String, String>();
				pargram.put("tg", "0");
				pargram.put("pos", "2");
				BEvent.event("usPe_popup_click",pargram);
			}
		};
		return doRunnable;
	}

}
