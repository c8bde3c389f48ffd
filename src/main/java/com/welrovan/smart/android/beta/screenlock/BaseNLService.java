/*
 * Mirrors the device's posted notifications into the shared _notifications map and relays each
 * change to the app over local broadcasts. The system calls onNotificationPosted and
 * onNotificationRemoved, which filter with isBlack, turn each notification into an NTBean keyed by
 * its key (or its tag before Lollipop), store or drop it, and broadcast ADD or REMOVED with that
 * key. In the other direction, a receiver registered in onCreate handles CLEAR, CLEAR_ALL and
 * SHOW_ALL requests, either cancelling notifications or rebuilding the map from
 * getActiveNotifications. onBind gives the system its listener binder and gives any other caller a
 * ServiceBinder that returns this instance.
 */
package com.welrovan.smart.android.beta.screenlock;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.widget.RemoteViews;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welrovan.smart.android.beta.screenlock.locker.NotificationViewController;

import java.util.HashMap;

@SuppressLint("OverrideAbstract")
public class BaseNLService extends NotificationListenerService {
	/**
	 * Extra names shared by the ADD, REMOVED and CLEAR intents, so senders and this service must
	 * use the same strings.
	 */
	public static final String	EVENT_KEY            = "notification_KEY";
	public static final String	EVENT_ID             = "notification_ID";
	public static final String	EVENT_PACKAGE        = "notification_package";

    /**
     * The current set of shown notifications, keyed by mKey: an entry is put on post, removed on
     * removal, and the whole map is emptied and refilled on SHOW_ALL. A later post with the same
     * key replaces the earlier bean, and the map is a plain HashMap with no locking.
     */
    public static final HashMap<String, NotificationViewController.NTBean> _notifications
		= new HashMap<>();

	private PackageManager packageManager;

	private static BroadcastReceiver mReceiver;

	@Override
	public void onCreate() {
		super.onCreate();

		packageManager = getPackageManager();

		// Registered through LocalBroadcastManager, so only senders in this process reach it;
		// onDestroy unregisters it.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				if (action == null) return;

				if (action.equals("com.welrovan.smart.android.beta.NLService.CLEAR_ALL")) {

					// The cancel call can throw SecurityException, for example before the listener
					// is connected, and the request is then dropped.
					try {
						cancelAllNotifications();
					} catch (SecurityException ignored) {
					}

				} else if (action.equals("com.welrovan.smart.android.beta.NLService.CLEAR")) {

					String key = intent.getStringExtra(EVENT_KEY);
					int id = intent.getIntExtra(EVENT_ID, 0);
					String packageName = intent.getStringExtra(EVENT_PACKAGE);

					// Lollipop and later cancel by the single key; older versions cancel by
					// package, tag and id, and there the key extra holds the tag, as onPosted
					// stores it.
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						doRemove(key);
					} else {
						doRemove(packageName, key, id);
					}

				} else if (action.equals("com.welrovan.smart.android.beta.NLService.SHOW_ALL")) {

					// UPDATE is sent before the map is cleared, so that receivers can reset before
					// the reposting loop below sends one ADD per kept notification.
					final Intent si = new Intent("com.welrovan.smart.android.beta.NLService.UPDATE");
					si.setPackage(getPackageName());
					LocalBroadcastManager.getInstance(getApplicationContext())
							.sendBroadcast(si);

					_notifications.clear();

					// Any failure while reading or reposting is ignored, which leaves the map with
					// whatever was re-added up to that point.
					try {
						StatusBarNotification[] active = getActiveNotifications();
						if (active == null) return;

						for (StatusBarNotification sbn : active) {
							if (isBlack(sbn)) continue;
							onPosted(sbn);
						}
					} catch (Exception ignored) {
					}
				}
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.welrovan.smart.android.beta.NLService.CLEAR");
		intentFilter.addAction("com.welrovan.smart.android.beta.NLService.SHOW_ALL");
		intentFilter.addAction("com.welrovan.smart.android.beta.NLService.CLEAR_ALL");

		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, intentFilter);
	}

	/**
	 * Returns true for notifications to skip: null ones, and those from the android or
	 * com.android.systemui packages whose title contains a fixed text. Below KitKat it skips
	 * nothing, because the extras bundle it reads was added in KitKat; a failed read also counts
	 * as not skipped.
	 */
	static boolean isBlack(StatusBarNotification sbn) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return false;
		if (sbn == null) return true;
		try {
			if (sbn.getPackageName().equals("android")
					|| sbn.getPackageName().equals("com.android.systemui")) {
				String title = sbn.getNotification().extras.getString(Notification.EXTRA_TITLE);
				return title != null && title.contains("CMM Launcher");
			}
		} catch (Exception ignored) {
		}

		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(getApplicationContext())
				.unregisterReceiver(mReceiver);
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		if (isBlack(sbn)) return;
		onPosted(sbn);
	}

	private final IBinder binder = new ServiceBinder();

	/**
	 * The system binds with SERVICE_INTERFACE and must get the listener binder; binds from inside
	 * the app get ServiceBinder so they can reach this instance directly.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		if (NotificationListenerService.SERVICE_INTERFACE.equals(intent.getAction()))
			return super.onBind(intent);

		return binder;
    }

	/**
	 * Builds an NTBean and publishes it. Minimum-priority notifications return early and never
	 * reach the map or an ADD broadcast. Only the key travels in the intent, while the bean itself
	 * stays in _notifications under that key.
	 */
	private void onPosted(StatusBarNotification sbn) {
		Notification notification = sbn.getNotification();

		if (notification.priority == Notification.PRIORITY_MIN) return;

		Intent intent = new Intent("com.welrovan.smart.android.beta.NLService.ADD");

		NotificationViewController.NTBean ntBean = new NotificationViewController.NTBean();
		CharSequence title = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE);

		if (title != null) ntBean.title = title.toString();

		ntBean.appName = appName(sbn.getPackageName());
		ntBean.packageName = sbn.getPackageName();

        ntBean.viewSmall = getContentView(getApplicationContext(), notification);
        ntBean.hasLarge = hasBigContentView(getApplicationContext(), notification);

        ntBean.cancelable = sbn.isClearable();
		
		// Uses the same key choice as onNotificationRemoved, so a removal finds the entry put
		// here. Before Lollipop the tag is used; it can be null, and all null-tag notifications
		// then share one map slot.
		ntBean.mKey   = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? sbn.getKey() : sbn.getTag();
		ntBean.mId    = sbn.getId();
		ntBean.pIntent = notification.contentIntent;

		intent.putExtra(EVENT_KEY,     ntBean.mKey);

		_notifications.put(ntBean.mKey, ntBean);

		intent.setPackage(getPackageName());
		LocalBroadcastManager.getInstance(getApplicationContext())
				.sendBroadcast(intent);
	}

	/**
	 * Returns an empty string when the package is unknown or the lookup fails.
	 */
	private String appName(String pname) {
		try {
			ApplicationInfo ai = packageManager.getApplicationInfo(pname, 0);
			return packageManager.getApplicationLabel(ai).toString();
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (final Exception ignored) {
		}
		return "";
	}

    /**
     * True when a big view is set directly, or on Nougat and later when a builder recovered from
     * the notification can create one.
     */
    private static boolean hasBigContentView(Context context, Notification notification) {
		if (notification.bigContentView != null) return true;

		try {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
				Notification.Builder builder = Notification.Builder.recoverBuilder(context, notification);
				return builder.createBigContentView() != null;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Uses the notification's own small view if it has one; otherwise, on Nougat and later, a view
	 * recreated via recoverBuilder. Returns null below Nougat or when recovery throws
	 * SecurityException.
	 */
	private static RemoteViews getContentView(Context context, Notification notification) {
		if (notification.contentView != null) return notification.contentView;

		try {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
				Notification.Builder builder = Notification.Builder.recoverBuilder(context, notification);
				return builder.createContentView();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		// REMOVED carries the id and package as well as the key, which covers what a CLEAR request
		// needs on versions before Lollipop.
		final String key = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? sbn.getKey() : sbn.getTag();

		final Intent intent = new Intent("com.welrovan.smart.android.beta.NLService.REMOVED");

		intent.putExtra(EVENT_ID, sbn.getId());
		intent.putExtra(EVENT_PACKAGE, sbn.getPackageName());
		intent.putExtra(EVENT_KEY, key);

		intent.setPackage(getPackageName());

		try {
			if (_notifications.containsKey(key))
				_notifications.remove(key);
		} catch (Exception ignored) {
        }

		LocalBroadcastManager.getInstance(getApplicationContext())
				.sendBroadcast(intent);
	}

	/**
	 * Returned by onBind to in-app callers so they can call doRemove and other methods directly.
	 */
	public class ServiceBinder extends Binder {
		public BaseNLService getService() { return BaseNLService.this; }
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public void doRemove(String pkg, String tag, int id) {
		try {
			cancelNotification(pkg, tag, id);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void doRemove(String key) {
		try {
			cancelNotification(key);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}
}
