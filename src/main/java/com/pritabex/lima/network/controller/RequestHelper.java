/*
 * Routes each server call, named by a string key, to one worker and keeps the last key so that
 * call can be cancelled later. requestSgw compares the key with a fixed list of literals in order.
 * It hands id, pw, listener, parameter map and handler unchanged to the matching worker's request,
 * then stores the key in currentMessage and returns the worker's result. cancel reads that stored
 * key and calls cancel on the worker found by the same literal. Both static fields are public,
 * shared by every caller and not locked in this code, so cancel reaches only the worker of the
 * most recently stored key.
 */
package com.pritabex.lima.network.controller;

import android.app.Activity;
import android.os.Handler;

import com.pritabex.lima.network.listener.IContentListListener;
import com.pritabex.lima.network.worker.AccountGetWorker;
import com.pritabex.lima.network.worker.AccountLangSetWorker;
import com.pritabex.lima.network.worker.AccountNotificationModifyWorker;
import com.pritabex.lima.network.worker.AccountNotificationSetWorker;
import com.pritabex.lima.network.worker.AuthEmailWorker;
import com.pritabex.lima.network.worker.BlackboxCreateWorker;
import com.pritabex.lima.network.worker.BlackboxDeleteWorker;
import com.pritabex.lima.network.worker.BlackboxGetWorker;
import com.pritabex.lima.network.worker.BlackboxListWorker;
import com.pritabex.lima.network.worker.BlackboxModifyWorker;
import com.pritabex.lima.network.worker.BlackboxStreamCheckWorker;
import com.pritabex.lima.network.worker.BlackboxStreamReportingWorker;
import com.pritabex.lima.network.worker.BlackboxStreamWorker;
import com.pritabex.lima.network.worker.CheckRecordPlayWorker;
import com.pritabex.lima.network.worker.CountDownloadRecordWorker;
import com.pritabex.lima.network.worker.DeleteRecordListWorker;
import com.pritabex.lima.network.worker.DeviceCreateWorker;
import com.pritabex.lima.network.worker.DeviceGetWorker;
import com.pritabex.lima.network.worker.DeviceLangWorker;
import com.pritabex.lima.network.worker.DeviceNotificationWorker;
import com.pritabex.lima.network.worker.DevicePushWorker;
import com.pritabex.lima.network.worker.DriveLogWorker;
import com.pritabex.lima.network.worker.FindEmailByUuidWorker;
import com.pritabex.lima.network.worker.GeoFenceCreateWorker;
import com.pritabex.lima.network.worker.GeoFenceDeleteWorker;
import com.pritabex.lima.network.worker.GeoFenceListWorker;
import com.pritabex.lima.network.worker.GeoFenceMonitoringModifyWorker;
import com.pritabex.lima.network.worker.InitWorker;
import com.pritabex.lima.network.worker.LeaveAccountWorker;
import com.pritabex.lima.network.worker.LocationTermsAgreeInfoWorker;
import com.pritabex.lima.network.worker.LocationTermsGetWorker;
import com.pritabex.lima.network.worker.LocationTermsRegistWorker;
import com.pritabex.lima.network.worker.PasswordChangeWorker;
import com.pritabex.lima.network.worker.PasswordResetWorker;
import com.pritabex.lima.network.worker.PushAlramGetWorker;
import com.pritabex.lima.network.worker.PushAlramSetWorker;
import com.pritabex.lima.network.worker.RecordListWorker;
import com.pritabex.lima.network.worker.RecordOptionGetWorker;
import com.pritabex.lima.network.worker.RecordOptionSetWorker;
import com.pritabex.lima.network.worker.ServiceUsageInfoListWorker;
import com.pritabex.lima.network.worker.SignInWorker;
import com.pritabex.lima.network.worker.SignOutWorker;
import com.pritabex.lima.network.worker.SignUpWorker;
import com.pritabex.lima.network.worker.TermsWorker;
import com.pritabex.lima.network.worker.VersionWorker;

import java.util.HashMap;

/**
 * Holds only static members, so it is used without an instance; all of its state lives in the two
 * static fields below.
 */
public class RequestHelper
{
	/**
	 * Key of the most recent call passed to requestSgw or setCurrentMessage, and the value cancel
	 * switches on. It starts empty, which matches no branch in cancel, so cancelling before any
	 * request does nothing. Nothing here resets it after a cancel.
	 */
	public static String currentMessage = "";

	/**
	 * Host and port with no scheme, read through getServerUrl. Being public and non-final, any
	 * code can replace it, and later reads see the new value.
	 */
	public static String serverUrl = "cloud.example:19190";

	/**
	 * Cancels the worker for the stored key by testing currentMessage against the same literals
	 * requestSgw uses, each tied to the same worker class there. At most one branch runs, and an
	 * unknown key runs none. Because currentMessage is left as it is, calling cancel twice calls
	 * the same worker's cancel twice.
	 */
	public static void cancel()
	{
		// If setCurrentMessage was given null, this equals call throws NullPointerException before
		// any worker is reached.
		if (currentMessage.equals("init"))
		{
			// Only the worker of the stored key is cancelled; workers started earlier under other
			// keys are not touched by this method.
			InitWorker.getSingleton().cancel();
		}
		else if (currentMessage.equals("sign.up"))
		{
			SignUpWorker.getSingleton().cancel();
		}
		else if (currentMessage.equals("sign.in"))
		{
			SignInWorker.getSingleton().cancel();
		}
		else if (currentMessage.equals("sign.out"))
		{
			SignOutWorker.getSingleton().cancel();
		}
		else if (currentMessage.equals("terms"))
		{
			TermsWorker.getSingleton().cancel();
		}
		else if (currentMessage.equals("blackbox.create"))
		{
			BlackboxCreateWorker.getSingleton().cancel();
		}
		else if (currentMessage.equals("blackbox.list"))
		{
			BlackboxListWorker.getSingleton().cancel();
		}
		else if (currentMessage.equals("blackbox.detail"))
		{
			BlackboxGetWorker.getSingleton().cancel();
		}
		else if (currentMessage.equals("blackbox.modify"))
		{
			BlackboxModifyWorker.getSingleton().cancel();
		}
		else if (currentMessage.equals("blackbox.delete"))
		{
			BlackboxDeleteWorker.getSingleton().cancel();
		}
		else if (currentMessage.equals("drivelog.list"))
		{
			DriveLogWorker.getSingleton().cancel();
		}
		else if (currentMessage.equals("geofence.create"))
		{
			GeoFenceCreateWorker.getSingleton().cancel();
		}
		else if (currentMessage.equals("geofence.list"))
		{
			GeoFenceListWorker.getSingleton().cancel();
		}
		else if (currentMessage.equals("geofence.delete"))
		{
			GeoFenceDeleteWorker.getSingleton().cancel();
		}
		else if (currentMessage.equals("rest.password"))
		{
			PasswordResetWorker.getSingleton().cancel();
		}
		else if (currentMessage.equals("change.password"))
		{
			PasswordChangeWorker.getSingleton().cancel();
		}
		else if (currentMessage.equals("latest.version"))
		{
			VersionWorker.getSingleton().cancel();
		}
		else if (currentMessage.equals("device.create"))
		{
			DeviceCreateWorker.getSingleton().cancel();
		}
		else if (currentMessage.equals("deivce.detail"))
		{
			// The key literal is spelled this way here and in requestSgw, and matching is exact,
			// so a caller using any other spelling gets no branch in either method.
			DeviceGetWorker.getSingleton().cancel();
		}
		else if (currentMessage.equals("device.notification"))
		{
			DeviceNotificationWorker.getSingleton().cancel();
		}
		else if (currentMessage.equals("device.lang"))
		{
			DeviceLangWorker.getSingleton().cancel();
		}
		else if (currentMessage.equals("device.push"))
		{
			DevicePushWorker.getSingleton().cancel();
		}
		else if (currentMessage.equals("account.get"))
		{
			AccountGetWorker.getSingleton().cancel();
		}
		else if (currentMessage.equals("account.notification.set"))
		{
			AccountNotificationSetWorker.getSingleton().cancel();
		}
		else if (currentMessage.equals("account.lang.set"))
		{
			AccountLangSetWorker.getSingleton().cancel();
		}
		else if (currentMessage.equals("auth.email"))
		{
			AuthEmailWorker.getSingleton().cancel();
		}
		else if (currentMessage.equals("account.notification.modify"))
		{
			AccountNotificationModifyWorker.getSingleton().cancel();
		}
		else if (currentMessage.equals("geofence.monitoring.modify"))
		{
			GeoFenceMonitoringModifyWorker.getSingleton().cancel();
		}
		else if (currentMessage.equals("push.get"))
		{
			PushAlramGetWorker.getSingleton().cancel();
		}
		else if (currentMessage.equals("push.set"))
		{
			PushAlramSetWorker.getSingleton().cancel();
		}
		else if (currentMessage.equals("account.leaveaccountexe"))
		{
			LeaveAccountWorker.getSingleton().cancel();
		}
		else if (currentMessage.equals("location.getlocagreeinfo"))
		{
			LocationTermsAgreeInfoWorker.getSingleton().cancel();
		}
		else if (currentMessage.equals("location.getloctermslist"))
		{
			LocationTermsGetWorker.getSingleton().cancel();
		}
		else if (currentMessage.equals("location.registlocterms"))
		{
			LocationTermsRegistWorker.getSingleton().cancel();
		}
		else if (currentMessage.equals("record.recordlist"))
		{
			RecordListWorker.getSingleton().cancel();
		}
		else if (currentMessage.equals("record.deleterecordlist"))
		{
			DeleteRecordListWorker.getSingleton().cancel();
		}
		else if (currentMessage.equals("record.getrecordoption"))
		{
			RecordOptionGetWorker.getSingleton().cancel();
		}
		else if (currentMessage.equals("record.setrecordoptions"))
		{
			RecordOptionSetWorker.getSingleton().cancel();
		}
		else if (currentMessage.equals("blackbox.stream"))
		{
			BlackboxStreamWorker.getSingleton().cancel();
		}
		else if (currentMessage.equals("blackbox.stream.check"))
		{
			// equals compares whole strings, so this key does not fall into the blackbox.stream
			// branch above; for example, "blackbox.stream.check" reaches only
			// BlackboxStreamCheckWorker.
			BlackboxStreamCheckWorker.getSingleton().cancel();
		}
		else if (currentMessage.equals("blackbox.stream.reporting"))
		{
			BlackboxStreamReportingWorker.getSingleton().cancel();
		}
		else if (currentMessage.equals("blackbox.find.email.by.uuid"))
		{
			FindEmailByUuidWorker.getSingleton().cancel();
		}
	}
	
	/**
	 * Returns the current value of serverUrl, including any replacement made by assigning the
	 * public field directly.
	 */
	public static String getServerUrl() {
		return serverUrl;
	}

	/**
	 * Starts the request named by message on its worker and records message for cancel. Example:
	 * "sign.in" fails the "init" and "sign.up" tests, matches the third, and passes all five
	 * arguments to SignInWorker's request. It then sets currentMessage to "sign.in" and returns
	 * that worker's boolean, and a later cancel calls SignInWorker's cancel.
	 */
	public static boolean requestSgw(String message, final String id, final String pw,
			IContentListListener contentListListener, HashMap<String, String> parameterMap, Handler handler)
	{
		// Stays false when no literal matches, so an unknown key returns false without contacting
		// any worker.
		boolean isRequested = false;
		// A null message throws NullPointerException here, before currentMessage is touched;
		// matching is exact and case-sensitive.
		if (message.equals("init"))
		{
			// Workers are obtained through getSingleton on every call and receive the arguments
			// unchanged; how a worker checks id, pw or the map, and what true or false means, is
			// decided by that worker.
			isRequested = InitWorker.getSingleton().request(id, pw,
					contentListListener, parameterMap, handler);
		}
		else if (message.equals("sign.up"))
		{
			isRequested = SignUpWorker.getSingleton().request(id, pw,
					contentListListener, parameterMap, handler);
		}
		else if (message.equals("sign.in"))
		{
			isRequested = SignInWorker.getSingleton().request(id, pw,
					contentListListener, parameterMap, handler);
		}
		else if (message.equals("sign.out"))
		{
			isRequested = SignOutWorker.getSingleton().request(id, pw,
					contentListListener, parameterMap, handler);
		}
		else if (message.equals("terms"))
		{
			isRequested = TermsWorker.getSingleton().request(id, pw,
					contentListListener, parameterMap, handler);
		}
		else if (message.equals("blackbox.create"))
		{
			isRequested = BlackboxCreateWorker.getSingleton().request(id, pw,
					contentListListener, parameterMap, handler);
		}
		else if (message.equals("blackbox.list"))
		{
			isRequested = BlackboxListWorker.getSingleton().request(id, pw,
					contentListListener, parameterMap, handler);
		}
		else if (message.equals("blackbox.detail"))
		{
			isRequested = BlackboxGetWorker.getSingleton().request(id, pw,
					contentListListener, parameterMap, handler);
		}
		else if (message.equals("blackbox.modify"))
		{
			isRequested = BlackboxModifyWorker.getSingleton().request(id, pw,
					contentListListener, parameterMap, handler);
		}
		else if (message.equals("blackbox.delete"))
		{
			isRequested = BlackboxDeleteWorker.getSingleton().request(id, pw,
					contentListListener, parameterMap, handler);
		}
		else if (message.equals("drivelog.list"))
		{
			isRequested = DriveLogWorker.getSingleton().request(id, pw,
					contentListListener, parameterMap, handler);
		}
		else if (message.equals("geofence.create"))
		{
			isRequested = GeoFenceCreateWorker.getSingleton().request(id, pw,
					contentListListener, parameterMap, handler);
		}
		else if (message.equals("geofence.list"))
		{
			isRequested = GeoFenceListWorker.getSingleton().request(id, pw,
					contentListListener, parameterMap, handler);
		}
		else if (message.equals("geofence.delete"))
		{
			isRequested = GeoFenceDeleteWorker.getSingleton().request(id, pw,
					contentListListener, parameterMap, handler);
		}
		else if (message.equals("rest.password"))
		{
			isRequested = PasswordResetWorker.getSingleton().request(id, pw,
					contentListListener, parameterMap, handler);
		}
		else if (message.equals("change.password"))
		{
			isRequested = PasswordChangeWorker.getSingleton().request(id, pw,
					contentListListener, parameterMap, handler);
		}
		else if (message.equals("latest.version"))
		{
			isRequested = VersionWorker.getSingleton().request(id, pw,
					contentListListener, parameterMap, handler);
		}
		else if (message.equals("device.create"))
		{
			isRequested = DeviceCreateWorker.getSingleton().request(id, pw,
					contentListListener, parameterMap, handler);
		}
		else if (message.equals("deivce.detail"))
		{
			isRequested = DeviceGetWorker.getSingleton().request(id, pw,
					contentListListener, parameterMap, handler);
		}
		else if (message.equals("device.notification"))
		{
			isRequested = DeviceNotificationWorker.getSingleton().request(id,
					pw, contentListListener, parameterMap, handler);
		}
		else if (message.equals("device.lang"))
		{
			isRequested = DeviceLangWorker.getSingleton().request(id, pw,
					contentListListener, parameterMap, handler);
		}
		else if (message.equals("device.push"))
		{
			isRequested = DevicePushWorker.getSingleton().request(id, pw,
					contentListListener, parameterMap, handler);
		}
		else if (message.equals("account.get"))
		{
			isRequested = AccountGetWorker.getSingleton().request(id, pw,
					contentListListener, parameterMap, handler);
		}
		else if (message.equals("account.notification.set"))
		{
			isRequested = AccountNotificationSetWorker.getSingleton().request(
					id, pw, contentListListener, parameterMap, handler);
		}
		else if (message.equals("account.lang.set"))
		{
			isRequested = AccountLangSetWorker.getSingleton().request(id, pw,
					contentListListener, parameterMap, handler);
		}
		else if (message.equals("auth.email"))
		{
			isRequested = AuthEmailWorker.getSingleton().request(id, pw,
					contentListListener, parameterMap, handler);
		}
		else if (message.equals("account.notification.modify"))
		{
			isRequested = AccountNotificationModifyWorker.getSingleton()
					.request(id, pw, contentListListener, parameterMap, handler);
		}
		else if (message.equals("geofence.monitoring.modify"))
		{
			isRequested = GeoFenceMonitoringModifyWorker.getSingleton()
					.request(id, pw, contentListListener, parameterMap, handler);
		}
		else if (message.equals("push.get"))
		{
			isRequested = PushAlramGetWorker.getSingleton().request(id, pw,
					contentListListener, parameterMap, handler);
		}
		else if (message.equals("push.set"))
		{
			isRequested = PushAlramSetWorker.getSingleton().request(id, pw,
					contentListListener, parameterMap, handler);
		}
		else if (message.equals("account.leaveaccountexe"))
		{
			isRequested = LeaveAccountWorker.getSingleton().request(id, pw,
					contentListListener, parameterMap, handler);
		}
		else if (message.equals("location.getlocagreeinfo"))
		{
			isRequested = LocationTermsAgreeInfoWorker.getSingleton().request(
					id, pw, contentListListener, parameterMap, handler);
		}
		else if (message.equals("location.getloctermslist"))
		{
			isRequested = LocationTermsGetWorker.getSingleton().request(id, pw,
					contentListListener, parameterMap, handler);
		}
		else if (message.equals("location.registlocterms"))
		{
			isRequested = LocationTermsRegistWorker.getSingleton().request(id,
					pw, contentListListener, parameterMap, handler);
		}
		else if (message.equals("record.recordlist"))
		{
			isRequested = RecordListWorker.getSingleton().request(id, pw,
					contentListListener, parameterMap, handler);
		}
		else if (message.equals("record.deleterecordlist"))
		{
			isRequested = DeleteRecordListWorker.getSingleton().request(id, pw,
					contentListListener, parameterMap, handler);
		}
		else if (message.equals("record.getrecordoption"))
		{
			isRequested = RecordOptionGetWorker.getSingleton().request(id, pw,
					contentListListener, parameterMap, handler);
		}
		else if (message.equals("record.setrecordoptions"))
		{
			isRequested = RecordOptionSetWorker.getSingleton().request(id, pw,
					contentListListener, parameterMap, handler);
		}
		else if (message.equals("blackbox.stream"))
		{
			isRequested = BlackboxStreamWorker.getSingleton().request(id, pw,
					contentListListener, parameterMap, handler);
		}
		else if (message.equals("blackbox.stream.check"))
		{
			isRequested = BlackboxStreamCheckWorker.getSingleton().request(id,
					pw, contentListListener, parameterMap, handler);
		}
		else if (message.equals("blackbox.stream.reporting"))
		{
			isRequested = BlackboxStreamReportingWorker.getSingleton().request(
					id, pw, contentListListener, parameterMap, handler);
		}
		else if (message.equals("blackbox.find.email.by.uuid"))
		{
			isRequested = FindEmailByUuidWorker.getSingleton().request(id, pw,
					contentListListener, parameterMap, handler);
		}
		else if (message.equals("servicelimit.getUsageInfo"))
		{
			// This key and the two after it have no branch in cancel, so after any of them cancel
			// reaches no worker even though currentMessage holds the key.
			isRequested = ServiceUsageInfoListWorker.getSingleton().request(id, pw,
					contentListListener, parameterMap, handler);
		}
		else if (message.equals("record.checkRecordPlay"))
		{
			isRequested = CheckRecordPlayWorker.getSingleton().request(id, pw,
					contentListListener, parameterMap, handler);
		}
		else if (message.equals("record.countDownloadRecord"))
		{
			isRequested = CountDownloadRecordWorker.getSingleton().request(id, pw,
					contentListListener, parameterMap, handler);
		}

		// Runs after dispatch whether or not a branch matched or the worker returned true. An
		// unknown or refused key therefore still replaces the previous one, and the earlier call
		// can no longer be reached through cancel. While the worker's request runs, currentMessage
		// still holds the previous key.
		setCurrentMessage(message);
		// Returns the worker's own result unchanged, or false when no key matched.
		return isRequested;
	}

	// Only records the message; no request is sent.
	public static boolean requestSgw(String message, final String id, final String pw,
			IContentListListener contentListListener, HashMap<String, String> parameterMap, Handler handler,
			Activity activity)
	{
		// All seven parameters are ignored and the result is always false, yet the message is
		// still stored, so a following cancel targets the worker for this key although this call
		// started none.
		boolean isRequested = false;

		setCurrentMessage(message);
		return isRequested;
	}

	/**
	 * Public, so callers can point cancel at a worker without sending a request. No check is made:
	 * an unknown key makes cancel do nothing, and null makes the next cancel throw
	 * NullPointerException.
	 */
	public static void setCurrentMessage(String message)
	{
		RequestHelper.currentMessage = message;
	}
}
