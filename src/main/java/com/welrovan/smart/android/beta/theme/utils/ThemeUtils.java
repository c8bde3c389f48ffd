/*
 * Singleton helper that tracks installed theme packages, reads and writes small JSON cache files,
 * and routes theme lookups between the database and the main thread. update fills the shared
 * packages map from activities answering THEME_ACTION_APPLY, keyed by package with its last update
 * time. getQueuePackage and getTime read that map. Queue and response files live in a hidden
 * folder in external storage on releases before R when write permission is held, otherwise in the
 * app cache directory. The public asynchronous getters query ThemesDatabase on the IO executor and
 * hand results to the main executor. When the database gives nothing and the network is up, they
 * run syncTheme and query again.
 */
package com.welrovan.smart.android.beta.theme.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.WorkerThread;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.welrovan.smart.android.beta.theme.R;
import com.welrovan.smart.android.beta.theme.api.AppExecutors;
import com.welrovan.smart.android.beta.theme.api.RequestService;
import com.welrovan.smart.android.beta.theme.api.RequestServiceImpl;
import com.welrovan.smart.android.beta.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.beta.theme.api.db.ThemesDatabase;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeUtils {

	public final static String THEME_INTENT_PACKGE_CHANGED="com.welrovan.smart.android.intent.action.PACKGE_CHANGED";

	public final static String CMM_SCHEME="cmm_theme_resource";
	public final static String THEME_ACTION_VIEW="com.welrovan.smart.android.intent.action.VIEW_THEME";
	public final static String THEME_ACTION_APPLY="com.welrovan.smart.android.intent.action.APPLY_THEME";
	public final static String THEME_ACTION_VIEW_INTENT=".intent.action.VIEW_THEME";

	public final static String THEME_ACTION_CHANGE_REQUEST_=".intent.action.THEME_CHANGE";

	public final static String LAUNCHER_PACKAGE="com.welrovan.smart.android.beta";
	public final static String LAUNCHER_PACKAGE_="com.welrovan.smart.android.beta";

	/**
	 * Eagerly created single instance returned by get. lock is static, so every synchronized block
	 * on packages shares one monitor.
	 */
	static ThemeUtils _instance = new ThemeUtils();
	static Object lock = new Object();
	/**
	 * Maps package name to PackageInfo.lastUpdateTime in milliseconds; filled only by update.
	 */
	private final HashMap<String, Long> packages=new HashMap<>();
	public static ThemeUtils get(){
		return _instance;
	}

	public List<String> getAllPackages() {
		synchronized (lock){
			// Copies the keys while holding the lock, so callers can iterate without racing
			// update.
			return new ArrayList<>(packages.keySet());
		}
	}

	/**
	 * Returns the shared map itself, not a copy; the lock covers only the return, so the caller's
	 * later reads happen outside it.
	 */
	public HashMap<String, Long> getAll(){
		synchronized (lock) {
			return packages;
		}
	}

	/**
	 * True only when the package resolves and its application is enabled; a missing package throws
	 * NameNotFoundException, which the catch turns into false.
	 */
	public boolean isLauncherInstalled(Context con){
		try {
			PackageInfo info=con.getPackageManager().getPackageInfo(LAUNCHER_PACKAGE, PackageManager.GET_META_DATA);
			if(info!=null&&info.applicationInfo!=null&&info.applicationInfo.enabled){
				return true;
			}
		}catch (Exception e){}
		return false;
	}

	/**
	 * A package absent from the map gets the current time, so an unknown package looks freshly
	 * updated.
	 */
	public long getTime(String packageName){
		synchronized (lock) {
			if (packages.containsKey(packageName)) {
				return packages.get(packageName);
			}
		}
		return System.currentTimeMillis();
	}

	public void update(Context c){
		synchronized (lock){
			// Clearing first means a failed query leaves the map empty rather than stale; the
			// catch swallows the failure and the lock is released normally.
			packages.clear();
			try {
				PackageManager pm=c.getPackageManager();
				Intent i=new Intent(THEME_ACTION_APPLY);
				i.addCategory("android.intent.category.DEFAULT");
				List<ResolveInfo> list=pm.queryIntentActivities(i,PackageManager.GET_RESOLVED_FILTER);
				if(!list.isEmpty()){
					for (ResolveInfo info: list) {
						// Activities from the package in this literal are skipped;
						// LAUNCHER_PACKAGE is not excluded here but later, in getQueuePackage.
						if(info.activityInfo.packageName.equals("com.welrovan.smart.android")){
							continue;
						}
						// If getPackageInfo throws for one entry, the catch ends the whole loop,
						// so the map keeps only the entries added before it.
						PackageInfo pinfo=pm.getPackageInfo(info.activityInfo.packageName,0);
						packages.put(info.activityInfo.packageName,pinfo.lastUpdateTime);
					}
				}
			}catch (Exception c1){}
		}
	}

	public boolean isInstalled(String packageName){
		List<String> arr=new ArrayList<>(packages.keySet());
		return arr.contains(packageName);
	}

	public String getQueuePackage(Context c){
		// The file-based value, when present, takes priority over the map.
		String p=getQueuePackageCompat(c);
		if(p!=null){
			return p;
		}
		// An empty map triggers one refresh; if it is still empty there is nothing to pick.
		if(packages.size()==0){
			update(c);
		}
		if(packages.size()==0){
			return null;
		}
		// The window is 15*60*1000 = 900000 ms. With now = 1000000000 the cutoff is 999100000, so
		// a package updated at 999000000 is skipped and one at 999500000 can win. The loop keeps
		// the newest qualifying time, excluding LAUNCHER_PACKAGE, and a tie keeps the first entry
		// seen because the comparison is strict.
		long timeMax=System.currentTimeMillis()-15*60*1000;
		long value=0;
		String packageName=null;
		for (Map.Entry<String, Long> entry : packages.entrySet()) {
			if(entry.getValue()<timeMax){
				continue;
			}
			if(value < entry.getValue() && !entry.getKey().equals(LAUNCHER_PACKAGE)){
				value = entry.getValue();
				packageName=entry.getKey();
			}
		}
		return packageName;
	}

	public String getQueuePackageCompat(Context c){
		String packageName=null;
		// From Android 11 (R) on, this file path is not used and null is returned.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R){
			return packageName;
		}
		if (ContextCompat.checkSelfPermission(c, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			return packageName;
		}
		File folder = getExternalFile(c);
		// A missing file, an unreadable file, empty text or JSON without queue_package all give
		// null; getString throws JSONException for a missing key, and that is caught.
		if(folder.exists()){
			String file="";
			try {
				file = readFromFile(folder);
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if(!file.isEmpty()) {
					JSONObject json = new JSONObject(file);
					packageName = json.getString("queue_package");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return packageName;
	}

	public String getThemePackage(Context c){
		try {
			if(!isLauncherInstalled(c)){
				return null;
			}
			// Queries the launcher's content provider for its current theme; the first column of
			// the first row is taken as the package name.
			Uri uri=Uri.parse("content://com.welrovan.smart.android.beta.theme.provider/theme");

			// try-with-resources closes both cursor and client. If no provider matches,
			// acquireContentProviderClient returns null, the query then throws, and the outer
			// catch turns this into null.
			try (ContentProviderClient cpc = c.getContentResolver().acquireContentProviderClient(uri);
				 Cursor curs = cpc.query(uri, null, null, null, null)) {
				// An empty cursor, or one already past its last row, gives null.
				if(curs == null || curs.isAfterLast()){
					return null;
				}
				if (curs.moveToFirst()){
					return curs.getString(0);
				}
			}
		}catch (Exception e){}
		return null;
	}

	/**
	 * Uses the same version and permission gates and the same .theme file as
	 * getQueuePackageCompat. Existing JSON is loaded so other keys survive, then queue_package is
	 * replaced and the object is written back with an indent of 1.
	 */
	public void addToQueueData(Context c, String pack){
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R){
			return;
		}
		if (ContextCompat.checkSelfPermission(c, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		File f = getExternalFile(c);
		String file="";
		if(f.exists()){
			try {
				file = readFromFile(f);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			JSONObject json=new JSONObject();
			if(!file.isEmpty()) {
				json = new JSONObject(file);
			}
			json.put("queue_package",pack);
			writeToFile(f,json.toString(1));
		} catch (JSONException e) {
		}
	}

	/**
	 * Before R the folder is a hidden directory in the external storage root; from R on it sits in
	 * the app cache. mkdirs creates the folder if it is missing, and the returned file inside it
	 * is .theme.
	 */
	private File getExternalFile(Context c){
		File folder=null;
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R){
			folder = new File(Environment.getExternalStorageDirectory(), ".cmm_launcher");
		}else{
			folder = new File(c.getCacheDir(), "/.cmm_launcher");
		}
		if (!folder.exists()){
			folder.mkdirs();
		}
		return new File(folder, ".theme");
	}

	/**
	 * In-memory copy of the last response text read or written; once set, readResponse parses it
	 * without touching disk.
	 */
	private String cachedResponse=null;
	public JSONObject readResponse(Context c){
		if(cachedResponse!=null){
			try {
				return new JSONObject(cachedResponse);
			}catch (Exception e){e.printStackTrace();}
		}
		File folder;
		// Uses external storage only up to Q with write permission. SDK < R in writeResponse is
		// the same bound, so both methods use the same .theme_sources file.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(c, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
			folder = new File(Environment.getExternalStorageDirectory(), ".cmm_launcher");
		}else{
			folder = new File(c.getCacheDir(), "/.cmm_launcher");
		}
		if (!folder.exists()){
			folder.mkdirs();
		}
		File f = new File(folder, ".theme_sources");
		if(f.exists()){
			try {
				// The raw text is cached before parsing, so if parsing fails a later call fails at
				// the cache step and reads the file again.
				cachedResponse= readFromFile(f);
				return new JSONObject(cachedResponse);
			} catch (IOException e) {
				e.printStackTrace();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}

	public void writeResponse(Context c, String str){
		File folder=null;
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R &&  ContextCompat.checkSelfPermission(c, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
			folder = new File(Environment.getExternalStorageDirectory(), ".cmm_launcher");
		}else{
			folder = new File(c.getCacheDir(), "/.cmm_launcher");
		}
		if (!folder.exists()){
			folder.mkdirs();
		}
		File f = new File(folder, ".theme_sources");
		// A null string leaves both the cache and the file unchanged.
		if(str!=null){
			cachedResponse=str;
			writeToFile(f,str);
		}
	}

	/**
	 * Encodes the text as UTF-8 and overwrites any earlier contents, since FileOutputStream opens
	 * without append. available() on a ByteArrayInputStream is the full remaining length, so one
	 * read fills the buffer.
	 */
	public void writeToFile(File file, String data) {
		InputStream is = null;
		try {
			is = new ByteArrayInputStream(data.getBytes("UTF-8"));
			OutputStream output = new FileOutputStream(file);
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			output.write(buffer);
			is.close();
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tries the StringBuilder reader first and retries with the concatenating reader only on
	 * OutOfMemoryError; IOException passes to the caller.
	 */
	public String readFromFile(File file) throws IOException {
		try {
			return readFromFileCompat(file);
		}catch (OutOfMemoryError e){
			return readFromFileNew(file);
		}
	}

	/**
	 * readLine strips line endings and each line gets one '\n', so "a\r\nb" becomes "a\nb\n".
	 * Returns null when the file does not exist.
	 */
	public String readFromFileCompat(File file) throws IOException {
		if (file.exists()) {
			StringBuilder text = new StringBuilder();
			BufferedReader br = new BufferedReader(new FileReader(file));
			String line;
			while ((line = br.readLine()) != null) {
				text.append(line);
				text.append('\n');
			}
			br.close();
			return text.toString();
		}
		return null;
	}

	/**
	 * Gives the same output as readFromFileCompat, built by repeated string concatenation.
	 */
	public String readFromFileNew(File file) throws IOException {
		String line ="";
		if (file.exists()) {
			String text = new String();
			BufferedReader input = new BufferedReader(new FileReader(file));
			while ((line = input.readLine()) != null) {
				text += line + "\n";
			}
			input.close();
			return text;
		}
		return null;
	}

	public static void shareLauncherTheme(Activity context, String packageName, String name){
		try {
			// The share text is the formatted string containing the theme name, followed directly
			// by the package name; any launch failure is swallowed.
			context.startActivity(Intent.createChooser(getShareIntent(context,context.getString(R.string.share_launcher_theme2,name)+packageName),context.getString(R.string.share_)));
		}catch (Exception e){}
	}

	public static void shareLauncher(Activity context){
		try {
			context.startActivity(Intent.createChooser(getShareIntent(context,context.getString(R.string.share_launcher)+"com.welrovan.smart.android.beta\""),context.getString(R.string.share_)));
		}catch (Exception e){}
	}

	private static Intent getShareIntent(Activity activity, String link){
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, link);
		return intent;
	}

	/**
	 * Tries a market: URI first. When no activity handles it, startActivity throws
	 * ActivityNotFoundException and the web store page opens instead. That second launch sits
	 * outside any try, so its failure reaches the caller.
	 */
	public static void openMarketPackage(Activity context, String pack){
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pack)));
		} catch (Exception anfe) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + pack)));
		}
	}

	/**
	 * Uses the same fallback as openMarketPackage, except that a non-empty item URL is preferred
	 * over the web store page.
	 */
	public static void openThemePage(final Activity activity, final ThemeEntity item){
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + item.getPackageName())));
		} catch (Exception anfe) {
			if(!item.getUrl().isEmpty()){
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl())));
			}else {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + item.getPackageName())));
			}
		}
	}

	/**
	 * Builds a custom dialog with a transparent window background, a title formatted with the app
	 * name and a banner loaded by Glide. Positive opens the store for the item's package and then
	 * dismisses; negative only dismisses.
	 */
	public static void openLauncherPage(final Activity activity, final AppModel item){
		final String name=activity.getString(R.string.launcher_info1,item.getName());
		final Dialog dialog = new Dialog(activity);
		if(dialog.getWindow()!=null) {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		final View layout = activity.getLayoutInflater().inflate(R.layout.dialog_install_launcher, null);
		dialog.setContentView(layout);
		((TextView)layout.findViewById(R.id.dialog_title)).setText(name);
		Glide.with(activity)
				.load(R.drawable.launcher_banner)
				.into((ImageView) layout.findViewById(R.id.image_promo));

		layout.findViewById(R.id.dialog_negative).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		layout.findViewById(R.id.dialog_positive).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMarketPackage(activity, item.getPackageName());
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@SuppressLint("WrongConstant")
	public int getVersionCode(Context c, String packageName){
		try {
			PackageInfo info=c.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
			return info.versionCode;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Sends an explicit APPLY intent to the launcher with the theme package in the package extra,
	 * then finishAffinity closes this task's activities. If the launch throws, the activities stay
	 * open.
	 */
	public static void applyTheme(Activity activity, String packageName){
		try {
			activity.startActivity(new Intent("com.welrovan.smart.android.beta.intent.action.APPLY").putExtra("package",packageName).setPackage("com.welrovan.smart.android.beta"));
			activity.finishAffinity();
		}catch (Exception e){}
	}

	public static void uninstall(Activity activity, String packageName){
		try {
			Uri packageURI = Uri.parse("package:" + packageName);
			Intent uninstallIntent = new Intent(
					Intent.ACTION_DELETE, packageURI);
			activity.startActivity(uninstallIntent);
		}catch (Exception e){}
	}

	/**
	 * Broadcasts an unread count limited to this app's own package; nothing is sent when the
	 * activity class is null.
	 */
	public void setLocalBadge(Context c, Class<?> activity, int num) {
		if (activity != null) {
			ComponentName componentName = new ComponentName(c, activity);
			c.sendBroadcast(new Intent("com.welrovan.smart.android.action.UNREAD_CHANGED").putExtra("component_name", componentName).putExtra("unread_number", num).setPackage(c.getPackageName()));
		}
	}

	/**
	 * Stores count as the new total before deciding, so the next call measures from it. From the
	 * default 48, a count of 55 gives diff 7, and the launcher gets a badge of 7 if installed. A
	 * count of 70 gives diff 22 > 10 and returns false. A count of 40 gives diff -8, and Math.abs
	 * sends 8.
	 */
	public boolean sendPref(Context con, int count){
		SharedPreferences app = con.getSharedPreferences("theme_number", 0);
		int last = app.getInt("total_count", 48);
		int diff=count-last;
		app.edit().putInt("total_count", count).apply();
		boolean res=false;
		if (diff > 10 ){
			return false;
		}
		if (ThemeUtils.get().isLauncherInstalled(con.getApplicationContext())) {
			ComponentName componentName = new ComponentName(LAUNCHER_PACKAGE, "com.welrovan.smart.android.beta.settings.ui.ThemesActivity");
			con.sendBroadcast(new Intent("com.welrovan.smart.android.action.UNREAD_CHANGED").putExtra("component_name", componentName).putExtra("unread_number", Math.abs(diff)).setPackage(LAUNCHER_PACKAGE));
			res=true;
		}
		return res;
	}

	public interface ThemeReader{
		void onTheme(ThemeEntity item);
	}

	/**
	 * Returns the first notification theme that is neither marked installed nor in installedPacks,
	 * in DAO order; null on an empty list or any error.
	 */
	@WorkerThread
	private ThemeEntity getThemeForNotification(final Context c, List<String> installedPacks){
		try {
			List<ThemeEntity> list = ThemesDatabase.getInstance(c).themesDao().getNotificationsThemes();
			if (list!=null&&list.size()>0){
				for (ThemeEntity item:list){
					if (!item.isInstalled() && !installedPacks.contains(item.getPackageName())){
						return item;
					}
				}
			}
		} catch (Exception e){}
		return null;
	}

	/**
	 * Reads the database on the IO thread and gives a found theme to the reader. Otherwise, with
	 * network, syncTheme runs and the database is read again. If the theme is still missing, or
	 * there is no network, LocalThemeManager supplies the result, which may be null. Each
	 * reader.onTheme call is posted to the main thread.
	 */
	public void getThemeByPackage(final Context c, final String pack, final ThemeReader reader){
		try {
			AppExecutors.getInstance().executeOnIoThread(() -> {
				final ThemeEntity item=ThemesDatabase.getInstance(c).themesDao().getThemeByPackage(pack);
				AppExecutors.getInstance().executeOnMainThread(() -> {
					if(item!=null){
						reader.onTheme(item);
					}else {
						if (RequestServiceImpl.isNetworkAvailable(c)) {
							// The success flag from syncTheme is not checked; the database is read
							// again either way.
							syncTheme(c, result -> AppExecutors.getInstance().executeOnIoThread(() -> {
								final ThemeEntity item1=ThemesDatabase.getInstance(c).themesDao().getThemeByPackage(pack);
								if(item1!=null){
									AppExecutors.getInstance().executeOnMainThread(() -> reader.onTheme(item1));
								}else {
									final ThemeEntity item2=LocalThemeManager.getInstalledThemesByPackage(c,pack);
									AppExecutors.getInstance().executeOnMainThread(() -> {
										reader.onTheme(item2);
									});
								}
							}));
						}else {
							final ThemeEntity item2=LocalThemeManager.getInstalledThemesByPackage(c,pack);
							AppExecutors.getInstance().executeOnMainThread(() -> {
								reader.onTheme(item2);
							});
						}
					}
				});
			});
		}catch (Exception e){}
	}

	@WorkerThread
	private void getTheme(Context c, String last, ThemeReader reader){
		try {
			String themePack=ThemeUtils.get().getThemePackage(c);
			if(themePack==null){
				themePack="";
			}
			List<ThemeEntity> list= ThemesDatabase.getInstance(c).themesDao().getAllThemes();
			if(list!=null&&list.size()>0){
				for (ThemeEntity item: list){
					if (!item.getPackageName().equals(themePack) && !item.getPackageName().equals(last) && item.getTags().contains("PROMO")){
						reader.onTheme(item);
						return;
					}
				}
			}
		} catch (Exception e){}
		reader.onTheme(null);
	}

	private void getLatestTheme(final Context c, final String last, final ThemeReader reader){
		// Runs getTheme on the IO thread and reposts its result to the main thread.
		AppExecutors.getInstance().executeOnIoThread(() -> getTheme(c, last, item -> AppExecutors.getInstance().executeOnMainThread(() -> {
			reader.onTheme(item);
		})));
	}

	@WorkerThread
	private List<ThemeEntity> getPromoThemesSync(final Context context){
		try {
			return ThemesDatabase.getInstance(context).themesDao().getPromoThemes();
		}catch (Exception e){}
		return null;
	}

	/**
	 * Turns loadThemes into a yes/no callback: true on setResult, false on onError; the loaded
	 * data itself is dropped.
	 */
	public void syncTheme(Context context, RequestService.IOnResponseListener callback){
		RequestServiceImpl.get().loadThemes(context, new RequestService.IThemeSyncListener() {
			@Override
			public void onError(String error, List<ThemeEntity> installed) {
				callback.onLoadingFinish(false);
			}

			@Override
			public void setResult(AppModel appModel, ArrayList<CatItem> categories, boolean isCached) {
				callback.onLoadingFinish(true);
			}
		});
	}

	public interface ThemesReader{
		void onThemes(AppModel appModel, List<ThemeEntity> list);
	}

	/**
	 * Each reader call receives a fresh empty AppModel with the DAO list. When the first query
	 * gives null and the network is up, the list is reloaded after syncTheme, and an empty list
	 * replaces a second null.
	 */
	public void getPromoThemes(final Context context, final ThemesReader reader){
		AppExecutors.getInstance().executeOnIoThread(() -> {
			final AppModel appModel=new AppModel();
			final List<ThemeEntity> items=ThemesDatabase.getInstance(context).themesDao().getPromoThemes();
			AppExecutors.getInstance().executeOnMainThread(() -> {
				if(items!=null){
					reader.onThemes(appModel, items);
				}else {
					if (RequestServiceImpl.isNetworkAvailable(context)) {
						syncTheme(context, result -> AppExecutors.getInstance().executeOnIoThread(() -> {
							final List<ThemeEntity> items1 = ThemesDatabase.getInstance(context).themesDao().getPromoThemes();
							AppExecutors.getInstance().executeOnMainThread(() -> {
								if (items1 != null) {
									reader.onThemes(appModel, items1);
								} else {
									reader.onThemes(appModel, new ArrayList<>());
								}
							});
						}));
					}
				}
			});
		});
	}

	/**
	 * Follows the same flow as getPromoThemes, but the list comes from getRelatedThemeSync, and
	 * with no network the reader gets an empty list.
	 */
	public void getRelatedTheme(final Context context, final ThemeEntity item, final ThemesReader reader){
		AppExecutors.getInstance().executeOnIoThread(() -> {
			final AppModel appModel=new AppModel();
			final List<ThemeEntity> items=getRelatedThemeSync(context, item);
			AppExecutors.getInstance().executeOnMainThread(() -> {
				if(items!=null){
					reader.onThemes(appModel, items);
				}else {
					if (RequestServiceImpl.isNetworkAvailable(context)) {
						syncTheme(context, result -> AppExecutors.getInstance().executeOnIoThread(() -> {
							final List<ThemeEntity> items1 = getRelatedThemeSync(context, item);
							AppExecutors.getInstance().executeOnMainThread(() -> {
								if (items1 != null) {
									reader.onThemes(appModel, items1);
								} else {
									reader.onThemes(appModel, new ArrayList<>());
								}
							});
						}));
					}else {
						reader.onThemes(appModel, new ArrayList<>());
					}
				}
			});
		});
	}

	@WorkerThread
	private List<ThemeEntity> getRelatedThemeSync(final Context c, final ThemeEntity item){
		try {
			List<ThemeEntity> list= ThemesDatabase.getInstance(c).themesDao().getAllThemes();
			List<ThemeEntity> res= new ArrayList<>();
			for (ThemeEntity theme : list) {
				if (item.getPackageName().equals(theme.getPackageName())) {
					item.setDownloads(theme.getDownloads());
					item.setRating(theme.getRating());
					item.setTags(theme.getTags());
				}else {
					if(!theme.isInstalled()) {
						res.add(theme);
					}
				}
			}
			Collections.sort(res, RequestServiceImpl.getRelatedComparator(item));
			return res;
		}catch (Exception e){}
		return null;
	}

	/**
	 * When neither the first lookup nor the one after syncTheme finds a theme, the reader is not
	 * called.
	 */
	public void getRecommendTheme(final Context context, final List<String> installedPack, final ThemeReader reader){
		AppExecutors.getInstance().executeOnIoThread(() -> {
			final ThemeEntity item=getThemeForNotification(context, installedPack);
			AppExecutors.getInstance().executeOnMainThread(() -> {
				if(item!=null){
					reader.onTheme(item);
				}else {
					if (RequestServiceImpl.isNetworkAvailable(context)) {
						syncTheme(context, result -> AppExecutors.getInstance().executeOnIoThread(() -> {
							final ThemeEntity item1 = getThemeForNotification(context, installedPack);
							AppExecutors.getInstance().executeOnMainThread(() -> {
								if (item1 != null) {
									reader.onTheme(item1);
								}
							});
						}));
					}
				}
			});
		});
	}
}
