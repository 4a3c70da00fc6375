/*
 * Wraps the push SDK's PushAgent in a lazily created single instance and offers a static
 * app-update check. The constructor registers a notification-click handler that forwards
 * custom-action messages to whichever IPushListener was set last, so the listener may be set after
 * getInstance. upgrade installs the update agent's result and dialog listeners, then starts an
 * automatic, forced or silent check chosen by type. For the manual type it shows a progress dialog
 * that the result callback dismisses, then follows with a no-update or failure dialog.
 */
package com.selnonex.magic.trd;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.UmengRegistrar;
import com.umeng.message.entity.UMessage;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.selnonex.magic.ConfigureManager;
import com.selnonex.magic.R;
import com.selnonex.magic.utils.LogUtils;

public class PushManager {
	private static PushManager sInstance;

	private PushAgent mPushAgent;
	private IPushListener mPushListener;
	private Context mContext;

	public final static String TAG = PushManager.class.getSimpleName();

	public final static int UPDATE_TYPE_AUTHO = 0;
	public final static int UPDATE_TYPE_MANUAL = 1;
	public final static int UPDATE_TYPE_SILENT = 2;

	private static ProgressDialog mProgressDialog;

	private PushManager(Context context) {
		mContext = context;
		mPushAgent = PushAgent.getInstance(mContext);
		mPushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {

			@Override
			public void dealWithCustomAction(Context context,
					UMessage message) {

				// Messages arriving before a listener is set are dropped.
				if (mPushListener != null) {
					mPushListener.onNewMessage(context, message);
				}

			}

		});
	}

	public static PushManager getInstance(Context context) {
		// The context from the first call is kept; contexts passed to later calls are ignored.
		if (sInstance == null)
			sInstance = new PushManager(context);
		return sInstance;
	}

	public boolean isEnable() {
		return mPushAgent.isEnabled();
	}

	public void setEnable(boolean flag) {
		LogUtils.LOGV(TAG, "setEnable() => " + flag);
		if (flag)
			mPushAgent.enable();
		else
			mPushAgent.disable();
	}

	/** 获取推送器ID */
	public String getDeviceId() {
		LogUtils.LOGV(TAG, "getDeviceId() => "
				+ UmengRegistrar.getRegistrationId(mContext));
		return UmengRegistrar.getRegistrationId(mContext);
	}

	// push监听器
	public interface IPushListener {
		public void onNewMessage(Context context, UMessage message);
	}

	public void setNotificationPushListener(IPushListener list) {
		mPushListener = list;
	}

	public static void upgrade(final Context context, final int updateType) {

		// Only the manual type shows progress; the dialog is kept in a static field so the result
		// callback can reach it.
		if (updateType == UPDATE_TYPE_MANUAL) {
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setMessage(context.getResources().getString(
					R.string.check_version_progress));
			mProgressDialog.setTitle(R.string.check_version);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}

		// 友盟升级
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {

				// The dialog is nulled after dismissal, so a later callback does not touch it
				// again.
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}

				switch (updateStatus) {
				case 0: // has update
					LogUtils.LOGD(TAG, "upgrade() => new update.");

					// Auto popup is disabled above, so the update dialog appears only through this
					// explicit call.
					UmengUpdateAgent.showUpdateDialog(context, updateInfo);
					// The reported version is stored only while an update exists; "no update"
					// clears it.
					ConfigureManager.getInstance(context).setStringSetting(
							"version", updateInfo.version);
					break;
				case 1: // has no update
					LogUtils.LOGD(TAG, "upgrade() => no update.");
					ConfigureManager.getInstance(context).setStringSetting(
							"version", null);
					// The extra dialog appears only for manual checks, so automatic and silent
					// checks stay quiet when nothing is found.
					if (updateType == UPDATE_TYPE_MANUAL)
					{
						new AlertDialog.Builder(context)
							.setTitle(R.string.check_version)
							.setMessage(R.string.no_update)
							.setPositiveButton(android.R.string.ok, null)
							.show();
					}
					break;
				case 2:
				case 3:
					LogUtils.LOGD(TAG, "upgrade()  => time out or no wifi!");
					if (updateType == UPDATE_TYPE_MANUAL)
					{
						new AlertDialog.Builder(context)
							.setTitle(R.string.check_version)
							.setMessage(R.string.check_version_failed)
							.setPositiveButton(android.R.string.ok, null)
							.show();
					}
					break;
				}
			}
		});

		UmengUpdateAgent
				.setDialogListener(new UmengDialogButtonListener() {
					@Override
					public void onClick(int status) {
						switch (status) {
						case 5:
							LogUtils.LOGD(TAG, "User chooses update.");
							break;
						case 7:
							LogUtils.LOGD(TAG, "User chooses ignore.");
							break;
						case 6:
							LogUtils.LOGD(TAG, "User chooses cancel.");
							break;
						}
					}
				});

		// An unknown type logs an error and starts no check, though the listeners above are
		// already installed.
		switch (updateType) {
		case UPDATE_TYPE_AUTHO:
			LogUtils.LOGD(TAG, "upgrade() => auto");
			UmengUpdateAgent.update(context);
			break;
		case UPDATE_TYPE_MANUAL:
			LogUtils.LOGD(TAG, "upgrade() => manual");
			UmengUpdateAgent.forceUpdate(context);
			break;
		case UPDATE_TYPE_SILENT:
			LogUtils.LOGD(TAG, "upgrade() => silent");
			UmengUpdateAgent.silentUpdate(context);
			break;
		default:
			LogUtils.LOGE(TAG, "upgrade() error param!");
			break;
		}
	}
}
