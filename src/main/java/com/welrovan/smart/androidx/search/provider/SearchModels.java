/*
 * Holds the result objects that the search providers produce and the UI shows. Every model carries
 * a display name, an optional normalized form of it, and an integer relevance; subclasses add data
 * for installed apps, contacts, phone numbers, settings entries, web queries and ads. Contact
 * models also manage their photo: getDrawable decodes and caches it, and setAsyncDrawable uses the
 * ImageView's tag to record whether the view shows this model's image or is waiting on a
 * background AsyncSetImage task, so a reused view does not keep a wrong image.
 */
package com.welrovan.smart.androidx.search.provider;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.UserHandle;
import android.widget.ImageView;

import com.android.launcher3.AppInfo;
import com.android.launcher3.R;
import com.android.launcher3.util.ComponentKey;
import com.welrovan.smart.androidx.CMMAppFilter;
import com.welrovan.smart.androidx.search.utils.StringNormalizer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/*
 * This class holds all the models. A model is an object which contains required information to operate of itself.
 */
public class SearchModels {

    /* BaseModel */
    public static abstract class BaseModel {

        /**
         * Null unless setName(String) normalized the name; setName with normalize false, or a null
         * name, leaves it null, so readers must handle null.
         */
        public StringNormalizer.Result normalizedName = null;

        /**
         * Set by providers: the shown web entries use -500 or -499, and AppProvider.getAllApps
         * resets it to 0.
         */
        public int relevance = 0;
        /**
         * Starts empty rather than null, though setName(null) stores null.
         */
        public String name = "";

        protected BaseModel() {

        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            if (name != null) {
                this.name = name;
                // Recomputed on every call so the normalized form always matches the current name.
                normalizedName = StringNormalizer.normalizeWithResult(name, false);
            } else {
                this.name = null;
                normalizedName = null;
            }
        }

        /**
         * normalize true normalizes through setName(String); false stores the name as given and drops
         * any earlier normalized form.
         */
        public void setName(String name, boolean normalize) {
            if (normalize) {
                setName(name);
            } else {
                this.name = name;
                normalizedName = null;
            }
        }
    }

    /* AppModel - Refers to the installed app */
    public static class AppBaseModel extends BaseModel {

        public final AppInfo info;

        /**
         * Flag given at construction; isExcluded(Context) ignores it and asks CMMAppFilter
         * instead, so the two results can differ.
         */
        private boolean excluded;
        
        /**
         * Combines component and user, so the same activity under two users gives two different
         * strings.
         */
        public static String getComponentName(String packageName, String activityName, UserHandle toHandle) {
            return new ComponentKey(new ComponentName(packageName, activityName), toHandle).toString();
        }

        public static String getComponentName(ComponentName componentName, UserHandle toHandle) {
            return new ComponentKey(componentName, toHandle).toString();
        }

        public AppBaseModel(AppInfo info, boolean excluded) {
            super();

            this.info = info;
            this.excluded = excluded;
        }
        
        /**
         * Creates a non-excluded model named after the app title; assignName needs info.title to
         * be non-null.
         */
        public static AppBaseModel fromAppInfo(AppInfo appInfo) {
            AppBaseModel model = new AppBaseModel(appInfo, false);
            
            model.assignName();
            
            return model;
        }

        public void assignName() {
            setName(info.title.toString());
        }
        
        public boolean isExcluded() {
        	return excluded;
        }
        
        public boolean isExcluded(Context context) {
            return CMMAppFilter.isExcludedSearch(context, new ComponentKey(info.componentName, info.user));
        }
        
        public void setExcluded(boolean excluded) {
        	this.excluded = excluded;
        }
    }

    public static class ContactsModel extends BaseModel {
    	public StringNormalizer.Result normalizedNickname = null;
    	private String nickname = "";
    	
    	/**
    	 * Photo shared by getDrawable, invalidateCacheDrawable and setAsyncDrawable; once set,
    	 * even to the default icon, it is reused without reloading.
    	 */
    	private Drawable cachedDrawable = null;

        public final String lookupKey;
        public final String phone;
        public final StringNormalizer.Result normalizedPhone;

        public final Uri icon;

        public final Boolean primary;
        public final int timesContacted;
        public final Boolean starred;
        public final Boolean hasWhatsApp;

        public ContactsModel(String lookupKey, String phone, StringNormalizer.Result normalizedPhone, Uri icon, Boolean primary, int timesContacted, Boolean starred, Boolean hasWhatsApp) {
            super();

            this.lookupKey = lookupKey;
            this.phone = phone;
            this.normalizedPhone = normalizedPhone;
            this.icon = icon;

            this.primary = primary;
            this.timesContacted = timesContacted;
            this.starred = starred;
            this.hasWhatsApp = hasWhatsApp;
        }
        
        public String getNickname() {
        	return nickname;
        }
        
        /**
         * Mirrors setName: the normalized nickname is recomputed on each change and cleared for a
         * null nickname.
         */
        public void setNickname(String nickname) {
            if (nickname != null) {
                this.nickname = nickname;
                normalizedNickname = StringNormalizer.normalizeWithResult(nickname, false);
            } else {
                this.nickname = null;
                normalizedNickname = null;
            }
        }
        
        /**
         * The tag holds this model only after its image was applied, so the view's drawable is
         * this contact's photo and becomes the cache. equals is not overridden in the shown
         * classes, so this is an identity check.
         */
        public void invalidateCacheDrawable(ImageView view) {
        	if(view.getTag() instanceof ContactsModel) {
        		if(equals(view.getTag())) {
        			cachedDrawable = view.getDrawable();
        		}
        	}
        }
        
        public void setAsyncDrawable(ImageView view) {
        	/*
        	 * Prevent showing a wrong image while the view is being reused
        	 */
        	if(view.getTag() instanceof AsyncSetImage) {
        		// A pending task in the tag belongs to this view; if it loads this same model
        		// nothing more is needed, otherwise it is cancelled and the tag cleared so its
        		// result cannot land on the reused view.
        		AsyncSetImage task = (AsyncSetImage) view.getTag();
        		if(equals(task.contactModelWeakReference.get())) {
        			return;
        		}
        		task.cancel(true);
        		view.setTag(null);
        	} else if(equals(view.getTag())) {
        		((ContactsModel)view.getTag()).setDrawableCache(view.getDrawable());
        		// Reached when the tag is already this model: the view shows its image, which was
        		// just stored as the cache, so nothing is reloaded.
        		return;
        	}
        	// With a cache the image is set at once and the tag marks the view as showing this
        	// model; otherwise the AsyncSetImage constructor sets the tag and clears the image,
        	// and execute returns that same task, which is stored in the tag again.
        	if(isDrawableCached()) {
        		view.setImageDrawable(getDrawable(view.getContext()));
        		view.setTag(this);
        	} else view.setTag(createAsyncSetImage(view).execute());
        }
        
        private AsyncSetImage createAsyncSetImage(ImageView view) {
        	return new AsyncSetImage(view, this);
        }

        private boolean isDrawableCached() {
            return cachedDrawable != null;
        }
        
        private void setDrawableCache(Drawable drawable) {
        	cachedDrawable = drawable;
        }
        
        /**
         * Synchronized so the background task and UI callers do not decode one photo twice at
         * once. Only FileNotFoundException is caught; when the URI is null, missing or decodes to
         * null, the default contact icon is cached, so later calls do not retry the photo.
         */
        public Drawable getDrawable(final Context context) {
            synchronized (this) {
                if(isDrawableCached()) return cachedDrawable;

                if(icon != null) {
                    InputStream stream = null;
                    try {
                        stream = context.getContentResolver().openInputStream(icon);
                        Drawable photo = Drawable.createFromStream(stream, null);
                        if (photo != null) return cachedDrawable = photo;
                    } catch (FileNotFoundException e) {
                        // fall back to the default contact icon
                    } finally {
                        // Closed in finally so a failed decode does not leave the stream open.
                        if (stream != null)
                            try {
                                stream.close();
                            } catch (IOException ignored) {
                            }
                    }
                }

                return cachedDrawable = context.getResources().getDrawable(R.drawable.ic_sr_contact);
            }
        }
        
        /**
         * Loads one contact photo off the main thread, holding only weak references so a pending
         * task does not keep a discarded view, model or Context alive.
         */
        private static class AsyncSetImage extends AsyncTask<Void, Void, Drawable> {

        	final WeakReference<ImageView> imageViewWeakReference;
        	final WeakReference<ContactsModel> contactModelWeakReference;
        	final WeakReference<Context> context;
        	
        	AsyncSetImage(ImageView view, ContactsModel model) {
        		//It is important to store in tag to prevent look over by multiple tasks 
        		view.setTag(this);
        		//Setting image to empty to make sure image cleared already
        		view.setImageResource(android.R.color.transparent);
        		imageViewWeakReference = new WeakReference<>(view);
        		contactModelWeakReference = new WeakReference<>(model);
        		context = new WeakReference<>(view.getContext());
        	}
        	
			@Override
			protected Drawable doInBackground(Void... args) {
        		ImageView view = imageViewWeakReference.get();
        		// Stops early when cancelled or when the view was collected, skipping the decode.
        		if(isCancelled() || view == null) {
        			imageViewWeakReference.clear();
        			return null;
        		}
        		
        		ContactsModel model = contactModelWeakReference.get();
        		if(model == null || context.get() == null) {
        			return null;
        		}
        		
				return model.getDrawable(context.get());
			}
			
			@Override
			protected void onPostExecute(Drawable drawable) {
        		ImageView view = imageViewWeakReference.get();

				// Nothing is applied for a cancelled task, a collected view or a failed load,
				// which leaves the transparent placeholder.
				if(isCancelled() || view == null || drawable == null) {
					imageViewWeakReference.clear();
					return;
				}
        		view.setImageDrawable(drawable);
        		// Tagging with the model marks the view as showing it, which setAsyncDrawable and
        		// invalidateCacheDrawable check; if the model was collected the tag becomes null.
        		view.setTag(contactModelWeakReference.get());
			}
        	
        }
        
    }
    
    public static class PhoneModel extends BaseModel {
    	
		public final String phone;
		
		public PhoneModel(String phone) {
			super();
			
			this.phone = phone;
		}
    	
    }

    /* SettingsModel */
    public static class SettingsModel extends BaseModel {

        public final String settingName;
        public final String packageName;
        public final int icon;

        public SettingsModel(String settingName, int icon) {
            super();

            this.settingName = settingName;
            // The two-argument form leaves packageName empty rather than null.
            this.packageName = "";
            this.icon = icon;
        }

        public SettingsModel(String settingName, String packageName, int icon) {
            super();

            this.settingName = settingName;
            this.packageName = packageName;
            this.icon = icon;
        }
    }

    /* SearchModel - Shows the search options with a set of search queries */
    public static class SearchModel extends BaseModel {

        public static final int SEARCH_QUERY = 0;
        public static final int URL_QUERY = 1;

        public int type;
        public String query;
        public String url;
        public int icon;

        public SearchModel(String query, String url, int type) {
            super();

            // Only the two type constants are accepted; for example, type 2 throws
            // IllegalArgumentException.
            if (type != SEARCH_QUERY && type != URL_QUERY)
                throw new IllegalArgumentException("Wrong type!");

            this.query = query;
            this.url = url;
            this.type = type;
        }
    }

    public static class AdModel extends BaseModel {

        public AdModel() {
            super();
        }

    }

}
