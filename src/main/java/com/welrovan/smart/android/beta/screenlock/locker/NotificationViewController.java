/*
 * Shows the notifications held by the notification listener service as a list on the lock screen,
 * and turns list gestures into local broadcasts back to that service. init wires the views,
 * registers a static receiver for the ADD, UPDATE and REMOVED actions with LocalBroadcastManager,
 * then broadcasts SHOW_ALL. The receiver and the touch handlers all edit the one adapter owned by
 * the singleton, and each edit ends in invalidateItems, which shows the container only while the
 * list has rows. Swiping a row sends CLEAR, the clear button sends CLEAR_ALL, and tapping a row
 * hands its PendingIntent to the ScreenLock before unlocking or opening the passcode.
 */
package com.welrovan.smart.android.beta.screenlock.locker;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welrovan.smart.android.beta.screenlock.BaseNLService;
import com.welrovan.smart.android.beta.settings.LockSetting;
import com.welrovan.smart.android.beta.widget.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class NotificationViewController {


    /**
     * One notification as the service fills it in: its identity (mId, packageName, mKey), the
     * RemoteViews drawn in its row and the PendingIntent sent after unlock.
     */
    public static class NTBean {
        public String title = "";
        public String packageName,appName, mKey;
        public int mId;
        /**
         * Gates swiping in canDismiss and the clear-all button in invalidateItems.
         */
        public boolean cancelable;
        /**
         * When an entry has this set, add() keeps it rather than let a later entry without it take
         * its place under the same id and package.
         */
        public boolean hasLarge;
        public PendingIntent pIntent;
        public RemoteViews viewSmall  ;

        @Override
        public String toString() {
            return "{" + "mId=" + mId + ",packageName=" + packageName + ",mKey=" + mKey + ",cancelable=" + cancelable + '}';
        }

        @Override
        public boolean equals(Object o) {
            if(o == null)
                return false;

            try {
                if(o instanceof NTBean) {
                    NTBean nt = (NTBean) o;
                    // Equal when ids and packages match and the other key ends with this key; a
                    // null key or null package on the other bean throws, and the catch falls back
                    // to reference equality through Object.equals.
                    return (nt.mId == mId && nt.mKey.endsWith(mKey) && nt.packageName.equals(packageName));
                }
            } catch (Exception ignore) {

            }

            return super.equals(o);
        }
    }

    /**
     * Eager singleton; the static receiver reaches the adapter and views through it, so broadcasts
     * that come before init meet a null adapter, throw, and are dropped by the catch.
     */
    private static NotificationViewController instance = new NotificationViewController();
    /**
     * Secure settings key whose value lists enabled notification listener components, separated by
     * colons.
     */
    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
    private ListView mListView;
    private View container;
    private View clearNotification;
    private InfoListAdapter mAdapter;
    private Context mContext;

    /**
     * Static, so unregister removes the same object that init registered; each branch edits the
     * adapter under its lock and then refreshes visibility.
     */
    private static BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @SuppressLint("InlinedApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null)
                return;
            try {
                // Notification Update
                if (action
                        .equals("com.welrovan.smart.android.beta.NLService"
                                + ".UPDATE")) {

                    // UPDATE empties the list; the ADDs that follow fill it again.
                    synchronized (instance.mAdapter) {
                        instance.mAdapter.clearAll();
                        instance.invalidateItems();
                    }

                }
                // Notification Add
                else if (action
                        .equals("com.welrovan.smart.android.beta.NLService"
                                + ".ADD")) {

                    // The bean is not carried in the intent; the key points into the service's
                    // shared _notifications map, and a key no longer there is ignored.
                    String key = intent.getExtras().getString("notification_KEY");

                    if (!BaseNLService._notifications.containsKey(key))
                        return;

                    NTBean nt = BaseNLService._notifications.get(key);

                    if (nt == null)
                        return;

                    synchronized (instance.mAdapter) {
                        // add() also drops older entries with the same id and package, so a
                        // repeated ADD updates a row rather than duplicating it.
                        instance.mAdapter.add(nt);
                        instance.invalidateItems();
                    }


                }
                // Notification Remove
                else if (action
                        .equals("com.welrovan.smart.android.beta.NLService"
                                + ".REMOVED")) {

                    // Removal matches on id and package only. key is passed along, but remove()
                    // never reads it.
                    Bundle bundle = intent.getExtras();
                    int id = bundle.getInt("notification_ID");
                    String packageName = bundle.getString("notification_package");
                    String key = bundle.getString("notification_KEY");

                    synchronized (instance.mAdapter) {
                        instance.mAdapter.remove(id, packageName, key);
                        instance.invalidateItems();
                    }
                }

            } catch (Exception e) {

            }

        }
    };

    public static NotificationViewController getInstance() {
        return instance;
    }

    private NotificationViewController() {

    }

    /**
     * Does nothing below API 18. The container starts hidden and stays so unless the app is an
     * enabled notification listener and the setting is on; only then are the receiver, the views
     * and the gesture handlers wired.
     */
    public void init(Context c, final View rootView, final ScreenLock service) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            return;
        mContext = c;
        container = rootView.findViewById(R.id.notifiation_container);
        container.setVisibility(View.INVISIBLE);
        // Both the system grant and the app's own setting are required.
        final boolean enable = isEnabled(mContext) && LockSetting.get().isNotificationEnabled();

        if (!enable) {
            container.setVisibility(View.INVISIBLE);
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welrovan.smart.android.beta.NLService.ADD");
        filter.addAction("com.welrovan.smart.android.beta.NLService.UPDATE");
        filter.addAction("com.welrovan.smart.android.beta.NLService.REMOVED");


        try {
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).registerReceiver(mReceiver, filter);
        } catch (Exception ignore) {

        }


        mListView = rootView.findViewById(R.id.list_noti);

        clearNotification = rootView.findViewById(R.id.im_clear_all_notification);
        clearNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {


                // Rows are not removed here; the list changes only through the broadcasts the
                // receiver handles.
                LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(
                        new Intent(
                                "com.welrovan.smart.android.beta.NLService.CLEAR_ALL").
                                setPackage(mContext.getPackageName())
                );


            }
        });


        mAdapter = new InfoListAdapter(mContext);

        mListView.setAdapter(mAdapter);
        mAdapter.clearAll();

        // Send Show state broadcast
        try {

            // Sent after the receiver is registered, so any ADD broadcasts that answer it are
            // caught.
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(
                    new Intent(
                           "com.welrovan.smart.android.beta.NLService.SHOW_ALL").
                            setPackage(mContext.getPackageName())
            );

        } catch (Exception ignore) {

        }

        final SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(mListView, new SwipeDismissListViewTouchListener.DismissCallbacks() {

            @Override
            public void onDismiss(ListView listView, int[] reverseSortedPositions) {

                // Positions come highest first, so removing one leaves the lower positions still
                // valid. A null item ends the whole loop and skips invalidateItems.
                for (int position : reverseSortedPositions) {
                    final NTBean nt = mAdapter.getItem(position);

                    if (nt == null)
                        return;

                    // CLEAR asks the service to cancel the notification, while removeAt drops the
                    // row here at once.
                    Intent intent = new Intent("com.welrovan.smart.android.beta.NLService.CLEAR");
                    intent.putExtra("notification_ID", nt.mId);
                    intent.putExtra("notification_KEY", nt.mKey);
                    intent.putExtra("notification_package", nt.packageName);
                    intent.setPackage(mContext.getPackageName());
                    LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(
                            intent
                    );
                    mAdapter.removeAt(position);

                }
                invalidateItems();
            }

            @Override
            public boolean canDismiss(int position) {
                // An out-of-range position gives a null bean whose field read throws; the catch
                // then lets the swipe through.
                try {
                    NTBean nt = mAdapter.getItem(position);
                    return nt.cancelable;
                } catch (Exception ignored) {

                }

                return true;
            }
        });

        touchListener.setViewPager(rootView.findViewById(R.id.pager_lock));
        mListView.setOnTouchListener(touchListener);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                final NTBean nt = mAdapter.getItem(position);

                if (nt == null)
                    return;

                // The intent is only stored here; ScreenLockImpl sends it from onStop once the
                // lock window is taken down.
                if(nt.pIntent != null)
                    service.setPendingIntent(nt.pIntent);

                // With a secure lock the tap only opens passcode entry by clicking its handler
                // view; otherwise the lock stops hard right away.
                if(LockSetting.get().isSecLockEnabled()) {
                    rootView.findViewById(R.id.passcode_handler_open).performClick();
                } else {
                    service.onStop(true);
                }



            }
        });


    }

    /**
     * getCount caps at 10, but the container shows as soon as any row exists; the clear button
     * shows when any bean, including ones past the cap, is cancelable.
     */
    private void invalidateItems() {
        if (mAdapter.getCount() > 0) {
            container.setVisibility(View.VISIBLE);
            clearNotification.setVisibility(mAdapter.isAnyCancelable() ? View.VISIBLE : View.INVISIBLE);


        } else {
            container.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The context argument only has to be non-null; the LocalBroadcastManager is looked up from
     * the context saved by init, and any failure is swallowed.
     */
    public void unregister(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            return;


        if (context != null && mReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(mContext.getApplicationContext()).unregisterReceiver(mReceiver);
            } catch (Exception ignore) {
            }

        }
    }

    /**
     * Keeps beans newest first and renders each bean's RemoteViews into a recycled row; every edit
     * method calls notifyDataSetChanged itself.
     */
    private static class InfoListAdapter extends BaseAdapter {

        /**
         * Caches a row's two containers; getView fills contentView and only empties
         * bigContentView.
         */
        public static class ViewHolder {
            public ViewGroup contentView;
            public ViewGroup bigContentView;


        }

        private LayoutInflater nInflater;
        private Context nContext;
        private final List<NTBean> nInfoList = new ArrayList<>();

        public InfoListAdapter(Context cxt) {
            nInflater = (LayoutInflater.from(cxt));
            nContext = cxt;
        }

        /**
         * Replaces every entry with the same id and package by nt at the head, ignoring mKey. If a
         * matching entry has a large view and nt does not, nt is dropped and nothing changes.
         * Example: [A(1,p), B(2,q), C(1,p)] plus D(1,p) collects positions [0,2], removes 2 then
         * 0, and leaves [D, B].
         */
        public void add(NTBean nt) {

            List<Integer> positions = new ArrayList<>();

            int i = 0;
            for (NTBean old : nInfoList) {
                if (nt.mId == old.mId && nt.packageName.equals(old.packageName)) {

                    if(old.hasLarge && !nt.hasLarge){
                        return;
                    }


                    positions.add(i);
                }
                i++;
            }


            // Removed from the last, so the earlier positions stay valid.
            for (int p = positions.size() - 1; p >= 0; p--) {
                nInfoList.remove((int) positions.get(p));
            }

            // The newest notification comes first.
            nInfoList.add(0, nt);


            notifyDataSetChanged();
        }

        public boolean isAnyCancelable() {


            for (NTBean nt : nInfoList)
                if (nt.cancelable)
                    return true;

            return false;
        }

        @SuppressLint("InlinedApi")
        public void removeAt(int pos) {
            nInfoList.remove(pos);
            // The list shows the swiped row gone at once, without waiting for the listener.
            notifyDataSetChanged();
        }

        @SuppressLint("InlinedApi")
        public void remove(int id, String pname, String key) {

            // Only the first match goes; breaking right after remove also keeps the for-each from
            // failing on the changed list.
            for (NTBean nt : nInfoList) {
                if (nt.mId == id && nt.packageName.equals(pname)) {
                    nInfoList.remove(nt);
                    break;
                }
            }
            notifyDataSetChanged();
        }

        public void clearAll() {
            nInfoList.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {

            // At most 10 rows show; later beans stay in the list and still count in
            // isAnyCancelable.
            int len = nInfoList.size();

            if (len > 10)
                return 10;

            return len;
        }

        @Override
        public NTBean getItem(int i) {
            // Returns null for an out-of-range index instead of throwing; callers test for that.
            try {
                return nInfoList.get(i);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int pos, View view, ViewGroup vg) {
            ViewHolder h;

            if (view == null) {
                view = nInflater.inflate(R.layout.layout_notification_item, vg, false);
                h = new ViewHolder();
                h.contentView = view.findViewById(R.id.noti_content_view);
                h.bigContentView = view.findViewById(R.id.noti_content_view_large);
                view.setTag(h);
            } else {
                h = (ViewHolder) view.getTag();
            }

            NTBean nt = nInfoList.get(pos);

            // A recycled row may still hold another bean's views, so both containers are emptied
            // first.
            h.contentView.removeAllViews();
            h.bigContentView.removeAllViews();


            // Populate the Content View
            if (nt.viewSmall != null) {
                try {
                    // apply builds a new view from the RemoteViews; any failure here leaves the
                    // row empty.
                    View v = nt.viewSmall.apply(nContext, h.contentView);
                    h.contentView.addView(v);

                    int bgColor = getBgColor(v);
                    // Rows that look like the system template, or whose root has no solid color,
                    // are restyled by traceView.
                    if (isSystemView(v) || bgColor == 0) {
                        traceView(v, nt);
                    }

                } catch (Throwable ignore) {

                }

            }
            return view;
        }


        @SuppressLint("NewApi")
        public int getBgColor(View v) {
            int bgColor = 0;
            Drawable bg = v.getBackground();
            if (bg instanceof ColorDrawable)
                bgColor = ((ColorDrawable) bg).getColor();
            return bgColor;
        }

        /**
         * Weighted luminance on a 0 to 255 scale. Example: white gives 255, above 186, so not
         * dark; gray 0x808080 gives 128, so dark.
         */
        boolean isDark(int bgColor) {
            double luminance = 0.299 * Color.red(bgColor) + 0.587 * Color.green(bgColor) + 0.114 * Color.blue(bgColor);
            return luminance <= 186.0;
        }

        /**
         * Depth-first search that stops at the first dark TextView, text1 or title TextView, or
         * icon-id ImageView anywhere in the tree.
         */
        boolean isSystemView(View v) {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++)
                    if (isSystemView(vg.getChildAt(i)))
                        return true;
            } else if (v instanceof TextView) {
                if (isDark(((TextView) v).getCurrentTextColor()))
                    return true;
                if (v.getId() == android.R.id.text1)
                    return true;
                if (v.getId() == android.R.id.title)
                    return true;
            } else if (v instanceof ImageView) {
                if (v.getId() == android.R.id.icon)
                    return true;
            }
            return false;
        }


        /**
         * Walks the whole tree: every TextView turns black and is hidden if it shows the app name,
         * and image views other than the icon get a half-transparent gray backing.
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        private void traceView(View v, final NTBean nt) {

            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    traceView(vg.getChildAt(i), nt);

                }
            } else if (v instanceof ImageButton) {
                // ImageButton is tested before ImageView because it is a subclass, so the icon-id
                // exception below does not reach it.
                v.setBackgroundColor(0x80898989);
            } else if (v instanceof TextView) {
                TextView t = (TextView) v;

                if (isAppName(t.getText().toString(), nt)) {
                    t.setVisibility(View.INVISIBLE);
                }

                t.setTextColor(Color.BLACK);
            } else if (v instanceof ImageView) {
                if (v.getId() != android.R.id.icon) {
                    v.setBackgroundColor(0x80898989);
                }
            }
        }

    }


    /**
     * True only when s equals the app name and the title differs from it. Example: appName "Mail",
     * title "Inbox", s "Mail" gives true; with title "Mail" it gives false, so that text stays
     * visible.
     */
    public static boolean isAppName(String s, NTBean nt) {
        boolean isAppName = false;
        if (s.equals(nt.appName)) {
            isAppName = !nt.appName.equals(nt.title);
        }
        return isAppName;
    }

    /**
     * Checks whether any colon-separated component in the secure setting belongs to this package;
     * an empty or missing value and entries that fail to parse count as not enabled.
     */
    public static boolean isEnabled(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            return false;
        String pkgName = context.getPackageName();
        final String flat = Settings.Secure.getString(context.getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
