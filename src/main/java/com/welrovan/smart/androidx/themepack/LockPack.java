/*
 * Loads a lock-screen theme from another installed package and serves its images, colors and
 * fonts. The constructor resolves that package's Resources, then load parses its "lockscreen" XML
 * into name maps for bitmaps, drawables and colors, plus font asset paths for the time and date.
 * The lookup methods translate a key through those maps into a drawable identifier in the theme
 * package and decode it on request. getWallpaper caches its bitmap. reload keeps one static
 * instance and resets the previous one first. Errors are swallowed, so callers get null or their
 * default.
 */
package com.welrovan.smart.androidx.themepack;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.welrovan.smart.android.beta.theme.LockInterface;
import com.welrovan.smart.android.beta.wallpaperpicker.Utils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class LockPack implements LockInterface {
	private static final String LOCKSCREEN = "lockscreen";
	/**
	 * Set only by reload, which resets the old instance (recycling its wallpaper) before replacing
	 * it.
	 */
	private static LockPack lockPack;
	private final String packageName;
	
	private Typeface mTimeTypeface, mDateTypeface;
	// bitmaps
	private Bitmap mWallpaper = null;
	
	private final Map<String, String> mIconsMap = new HashMap<>();
	private final Map<String, String> mDrawableMaps = new HashMap<>();
	private final Map<String, Integer> mColorsMap = new HashMap<>();
	private Resources mResources;
	
	/**
	 * When the package is missing, Resources fall back to the caller's own and load is skipped, so
	 * every map stays empty and all lookups return null or the default.
	 */
	private LockPack(final Context context, String packagename) {
		mIconsMap.clear();
		packageName = packagename;
		try {
			mResources = getResources(context, packageName);
		} catch (PackageManager.NameNotFoundException ignored) {
			mResources = context.getResources();
			return;
		}
		reset();
		try {
			load(context, this, packageName);
		} catch (Exception ignored) {
		}
	}
	
	@Override
	public Typeface getTimeTypeface() {
		return mTimeTypeface;
	}
	
	@Override
	public Typeface getDateTypeface() {
		return mDateTypeface;
	}
	
	static LockPack reload(final Context context, String packagename) {
		// Recycling happens here, so a wallpaper bitmap a caller still holds from the old pack
		// becomes unusable.
		if (lockPack != null) lockPack.reset();
		lockPack = new LockPack(context, packagename);
		return lockPack;
	}
	
	private void reset() {
		try {
			mDrawableMaps.clear();
			mIconsMap.clear();
			mColorsMap.clear();
			mTimeTypeface = mDateTypeface = null;
			if (mWallpaper != null && !mWallpaper.isRecycled()) {
				mWallpaper.recycle();
			}
			mWallpaper = null;
		} catch (Exception ignored) {
		}
	}
	
	private Resources getResources(Context context, String packagename) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getResourcesForApplication(packagename);
	}
	
	@Override
	public Bitmap loadBitmap(String key) {
		Bitmap result = null;
		try {
			if (mIconsMap.containsKey(key)) {
				result = getBitmap(mIconsMap.get(key));
			}
		} catch (Exception ignore) {
		}
		return result;
	}
	
	@Override
	public void setImageDrawable(ImageView imageView, String key, int def) {
		final Drawable drawable = loadDrawable(key);
		if (drawable != null) {
			imageView.setImageDrawable(drawable);
		} else {
			// Without a themed drawable, def is a resource of the calling app, not of the theme
			// package.
			imageView.setImageResource(def);
		}
	}
	
	@Override
	public Bitmap getWallpaper(Context context) {
		if (mWallpaper != null && !mWallpaper.isRecycled()) {
			return mWallpaper;
		}
		
		InputStream is = null;
		
		try {
			int resId = ThemeFactory.get(context).getTheme().wallpaperId;
			if (resId != 0) {
				is = mResources.openRawResource(resId);
				mWallpaper = BitmapFactory.decodeStream(is);
			}
		} catch (Exception ignore) {
		} finally {
			Utils.closeSilently(is);
		}
		return mWallpaper;
	}
	
	@Override
	public int getColor(String key, int def) {
		int color = def;
		// Only colors parsed from "#" strings are stored, e.g. "#FF0000" as 0xFFFF0000. A missing
		// key returns def.
		if (mColorsMap.containsKey(key)) try {
			color = mColorsMap.get(key);
		} catch (Exception ignore) {
			return def;
		}
		return color;
	}
	
	private Bitmap getBitmap(String path) {
		InputStream is = null;
		Bitmap result = null;
		
		try {
			// The mapped value is a resource name resolved as a "drawable" of the theme package. A
			// result of 0 means it was not found.
			int resId = mResources.getIdentifier(path, "drawable", packageName);
			if (resId == 0) {
				return null;
			}
			
			is = mResources.openRawResource(resId);
			result = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			return null;
		} finally {
			Utils.closeSilently(is);
		}
		return result;
	}
	
	private Drawable getDrawable(String path) {
		Drawable drawable = null;
		
		try {
			int resId = mResources.getIdentifier(path, "drawable", packageName);
			if (resId != 0) {
				drawable = mResources.getDrawable(resId);
			}
		} catch (Exception ignored) {
		}
		return drawable;
	}
	
	@Override
	public Drawable loadDrawable(String paramString) {
		Drawable drawable = null;
		String realName = null;
		if (mDrawableMaps.containsKey(paramString)) {
			realName = mDrawableMaps.get(paramString);
			drawable = getDrawable(realName);
		}
		return drawable;
	}
	
	/**
	 * Results are gathered into local maps and copied into the pack only at the end. If the parser
	 * throws, the exception propagates and the pack's maps stay as they were.
	 */
	public static void load(Context context, LockPack pack, final String packageName) throws Exception {
		final Map<String, String> icon_map = new HashMap<>();
		final Map<String, Integer> colors_map = new HashMap<>();
		final Map<String, String> drawable_maps = new HashMap<>();
		XmlPullParser parser = CustomIconUtils.getXml(context.getPackageManager(), packageName, LOCKSCREEN);
		String timeTypeface = null, dateTypeface = null;
		while (parser != null && parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				final String tag = parser.getName();
				// Unknown tags keep -1, match no case below and are skipped.
				int v = -1;
				try {
					switch (tag) {
						case "bitmap":
							v = 3;
							break;
						case "drawable":
							v = 2;
							break;
						case "date":
							v = 1;
							break;
						case "time":
							v = 0;
							break;
						case "color":
							v = 4;
							break;
					}
					switch (v) {
						case 0:
							timeTypeface = parser.getAttributeValue(null, "font");
							break;
						case 1:
							dateTypeface = parser.getAttributeValue(null, "font");
							break;
						case 2:
							final String drawableName = parser.getAttributeValue(null, "name");
							final String drawableFile = parser.getAttributeValue(null, "value");
							drawable_maps.put(drawableName, drawableFile);
							break;
						case 3:
							final String iconName = parser.getAttributeValue(null, "name");
							final String iconFile = parser.getAttributeValue(null, "value");
							icon_map.put(iconName, iconFile);
							break;
						case 4:
							final String name = parser.getAttributeValue(null, "name");
							final String value = parser.getAttributeValue(null, "value");
							// A tag without a value attribute throws here. The catch below skips
							// just that tag. A value that parseColor rejects is skipped the same
							// way.
							if (value.startsWith("#")) {
								colors_map.put(name, Color.parseColor(value));
							}
							break;
					}
				} catch (Exception ignore) {
				}
			}
		}
		
		try {
			if (timeTypeface != null)
				pack.mTimeTypeface = Typeface.createFromAsset(pack.mResources.getAssets(), timeTypeface);
		} catch (Exception ignored) {
		}
		
		try {
			if (dateTypeface != null) {
				// The same path reuses the time typeface instead of loading it twice. If loading
				// the time font failed, the date font is null too.
				if (dateTypeface.equals(timeTypeface)) {
					pack.mDateTypeface = pack.mTimeTypeface;
				} else pack.mDateTypeface = Typeface.createFromAsset(pack.mResources.getAssets(), dateTypeface);
			}
		} catch (Exception ignored) {
		}
		
		// In the local maps, a later tag with the same name has already replaced an earlier one.
		pack.mDrawableMaps.putAll(drawable_maps);
		pack.mColorsMap.putAll(colors_map);
		pack.mIconsMap.putAll(icon_map);
	}
}
