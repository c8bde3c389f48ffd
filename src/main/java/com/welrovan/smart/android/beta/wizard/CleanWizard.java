/*
 * Records each clean and each answer to the rate prompt in the "_clean_pref" preferences, and
 * fades a boost result panel in and out. It fills the panel's extra slot with either a rate prompt
 * or a native ad. onCleanCompleted stores the clean and says whether the rate prompt may be
 * offered, then showBoostResult builds the fade animations. When ads are on, showBoostResult
 * either inflates the rate view (launcher mode) or loads an Appnext or InMobi native ad, whose
 * callbacks schedule the fade-out. Loaded ads live in static fields and are destroyed by
 * releaseAd, which the main-thread handler runs after a delay or on cancel, and a token-tagged
 * runnable hides the panel 10 s after a load starts.
 */
package com.welrovan.smart.android.beta.wizard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.AppnextError;
import com.appnext.nativeads.MediaView;
import com.appnext.nativeads.NativeAd;
import com.appnext.nativeads.NativeAdListener;
import com.appnext.nativeads.NativeAdRequest;
import com.appnext.nativeads.NativeAdView;
import com.bumptech.glide.Glide;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.NativeAdEventListener;
import com.welrovan.smart.android.beta.SharedValues;
import com.welrovan.smart.android.beta.settings.ThemeSettings;
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;
import com.welrovan.smart.android.beta.utils.Tool;
import com.welrovan.smart.android.beta.widget.BuildConfig;
import com.welrovan.smart.android.beta.widget.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@SuppressWarnings({"NullableProblems", "ConstantConditions"})
public class CleanWizard {
	// The Appnext ad now on screen; getAppnextAdView replaces and destroys it, and releaseAd
	// clears it.
	private static NativeAd _nativeAd;
	private static InMobiNative _inMobiNativeAd;

	// Main-looper handler, so queued release and hide runnables run on the UI thread.
	private static final Handler mHandler = new Handler(Looper.getMainLooper());
	// One shared Runnable instance, so removeCallbacks can drop a pending release before a new one
	// is posted.
	private static final Runnable mRunnableClean = CleanWizard::releaseAd;
	/** Marks the pending 10 s hide of the result, so a newer result or cancel can remove it. */
	private static final Object HIDE_TOKEN = new Object();

	// Increments the yes or no count and stamps its time; canShowRate reads both to set the
	// back-off, and apply writes them asynchronously.
	public static void onRateUpdate(Context context, boolean isYes) {
		SharedPreferences pref = context.getSharedPreferences("_clean_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		if (isYes) {
			long countYes = pref.getLong("rate_count_yes", 0);
			editor.putLong("rate_count_yes", countYes + 1)
					.putLong("rate_yes_time", System.currentTimeMillis())
					.apply();
		} else {
			long countNo = pref.getLong("rate_count_no", 0);
			editor.putLong("rate_count_no", countNo + 1)
					.putLong("rate_no_time", System.currentTimeMillis())
					.apply();
		}
	}

	// The rate prompt waits longer (in hours) the more often it was answered before
	private static boolean canShowRate(SharedPreferences pref) {
		long rateCountYes = pref.getLong("rate_count_yes", 0);
		long rateCountNo = pref.getLong("rate_count_no", 0);
		long rateYesTime = pref.getLong("rate_yes_time", 0);
		long rateNoTime = pref.getLong("rate_no_time", 0);

		long rateCountTotal = rateCountYes + rateCountNo;

		long lastTime = Math.max(rateYesTime, rateNoTime);
		long time = System.currentTimeMillis();

		// Back-off example: after 2 "no" answers the prompt needs more than 4 hours (3600000 ms ×
		// 2 × 2) since the latest answer, and after 1 "yes" it needs 5 hours. The no rule is
		// checked first, so when both counts are set either rule can pass.
		if (rateCountNo > 0 && time - lastTime > 3600000 * rateCountNo * 2) {
			return true;
		} else if (rateCountYes > 0 && time - lastTime > 3600000 * rateCountYes * 5) {
			return true;
		}

		// With no answers stored the prompt may show at once; once answered, only the back-off
		// above lets it show again.
		return rateCountTotal == 0;
	}

	// Stores one clean under an increasing index and adds its amount to the running total. It
	// returns true when the rate prompt should be offered.
	public static boolean onCleanCompleted(Context context, long outValue, boolean launcher) {
		SharedPreferences pref = context.getSharedPreferences("_clean_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		long count = pref.getLong("clean_count", 0);
		long total = pref.getLong("clean_memory_total", 0);
		long last = pref.getLong("last_time", 0);
		// Indices start at 1, so the first clean writes clean_memory_index_1 and time_clean_1.
		count++;

		editor.putLong("clean_memory_total", total + outValue)
				.putLong("clean_memory_index_" + count, outValue)
				.putLong("time_clean_" + count, System.currentTimeMillis())
				.putLong("clean_count", count);

		long currentTime = System.currentTimeMillis();

		// A clean qualifies only in launcher mode with an amount over 150, and last_time (set by
		// getRateView when the prompt shows) must be more than 5 hours old. Both return paths
		// apply the same pending edits.
		if (launcher && outValue > 150) {
			if (currentTime - last > 3600000 * 5
					&& canShowRate(pref)) {
				editor.apply();
				return true;
			}
		}

		editor.apply();
		return false;
	}

	// Same as the five-argument form, with no booster view.
	public static void showBoostResult(final Activity activity, final View boosterResultLayout,
									   String memoryBoosted, final boolean launcher) {
		showBoostResult(activity, boosterResultLayout, memoryBoosted, launcher, null);
	}

	// Start of the latest InMobi request; loadAdnShowInMobi resets it, and its callbacks measure
	// elapsed time from it, so a newer request shifts the timing seen by older callbacks.
	static long startTime = System.currentTimeMillis();

	public static void showBoostResult(final Activity activity, final View boosterResultLayout,
									   String memoryBoosted, final boolean launcher, View boosterView) {
		int textColorBooster = ThemeSettings.get().getPack().getColor("booster_result_text", 0xFF3038C0);

		TextView textView = boosterResultLayout.findViewById(R.id.boost_result);
		FrameLayout adHolder = boosterResultLayout.findViewById(R.id.booster_result_extra);
		textView.setTextColor(textColorBooster);

		textView.setText(memoryBoosted);

		// The text above is always refreshed, but a panel that is already showing keeps its
		// running animations, so repeat calls during display only update the message.
		if (boosterResultLayout.getVisibility() == View.VISIBLE)
			return;

		final View cancel = boosterResultLayout.findViewById(R.id.booster_result_cancel);
		cancel.setVisibility(View.GONE);
		adHolder.removeAllViews();

		boosterResultLayout.setVisibility(View.VISIBLE);
		boosterResultLayout.setAlpha(0f);

		final AnimatorSet animatorSet = new AnimatorSet();

		ObjectAnimator in = ObjectAnimator.ofFloat(boosterResultLayout, "alpha", 0, 1);
		in.setDuration(1000);
		in.setInterpolator(new AccelerateDecelerateInterpolator());
		in.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
			}
		});

		// Two identical fade-outs: sequencedOut is the last step of the set, while out is started
		// alone by ad callbacks, rate buttons and cancel, which first cancel the set.
		final ObjectAnimator sequencedOut = ObjectAnimator.ofFloat(boosterResultLayout, "alpha", 1, 0);
		sequencedOut.setDuration(1000);
		sequencedOut.setInterpolator(new DecelerateInterpolator());
		sequencedOut.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

				boosterResultLayout.setVisibility(View.GONE);
			}
		});

		final ObjectAnimator out = ObjectAnimator.ofFloat(boosterResultLayout, "alpha", 1, 0);
		out.setDuration(1000);
		out.setInterpolator(new DecelerateInterpolator());
		out.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

				boosterResultLayout.setVisibility(View.GONE);
			}
		});

		// Ads need a network, the ads flag and API 21 or later.
		boolean showAds = Tool.isNetworkAvailable(activity) && SharedValues.LAUNCHER_SHOW_ADS() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

		if (showAds) {
			adHolder.setVisibility(View.VISIBLE);
			adHolder.setAlpha(0f);

			ObjectAnimator ad = ObjectAnimator.ofFloat(adHolder, "alpha", 0, 1)
					.setDuration(1000);
			ad.setInterpolator(new AccelerateDecelerateInterpolator());

			if (launcher) {
				cancel.setVisibility(View.VISIBLE);

				// Launcher timeline: 1 s panel fade-in, 1 s slot fade-in, a 5 s hold, then a 1 s
				// fade-out.
				sequencedOut.setStartDelay(5000);

				animatorSet.playSequentially(in, ad, sequencedOut);

				getRateView(activity, adHolder, out, animatorSet);
			} else {

				// Without sequencedOut in the set, the fade-out here is driven only by out, from the ad
				// callbacks or the cancel button.
				animatorSet.playSequentially(in, ad);

				//noinspection ConstantConditions
				if (new Random().nextInt(4) == 1 || !SharedValues.SHOW_INMOBI()) {
					// nextInt(4) == 1 picks Appnext about one time in four, or every time when
					// InMobi is switched off.
					loadAdnShowAppnext(activity, adHolder, cancel, out, animatorSet);
				} else {
					loadAdnShowInMobi(activity, adHolder, cancel, out, animatorSet);
				}
			}

			animatorSet.start();

			// Cancel stops the set, fades out after 10 ms, drops any pending release and scheduled
			// hide, and queues an immediate release. In launcher mode it also counts as a "no"
			// answer.
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					animatorSet.cancel();

					out.setStartDelay(10L);
					out.start();

					mHandler.removeCallbacks(mRunnableClean);
					mHandler.removeCallbacksAndMessages(HIDE_TOKEN);
					mHandler.post(mRunnableClean);

					if (launcher)
						onRateUpdate(activity, false);
				}
			});
		} else {
			// Without ads the timeline is a 1 s fade-in, a 3 s hold, then the fade-out.
			sequencedOut.setStartDelay(3000);
			adHolder.setVisibility(View.GONE);
			cancel.setVisibility(View.GONE);
			animatorSet.playSequentially(in, sequencedOut);
			animatorSet.start();
		}
	}

	// Stamps last_time so that onCleanCompleted waits 5 hours before offering the prompt again. It
	// then fills the slot with the rate view, whose buttons cancel the set, fade out and record
	// the answer.
	private static void getRateView(final Activity launcher, FrameLayout adHolder,
								 final Animator out, final AnimatorSet animatorSet) {
		SharedPreferences sharedPref = launcher.getSharedPreferences("_clean_pref", Context.MODE_PRIVATE);
		sharedPref.edit().putLong("last_time", System.currentTimeMillis()).apply();

		adHolder.removeAllViews();

		View rateView = launcher.getLayoutInflater().inflate(R.layout.layout_boost_rate, adHolder, false);
		rateView.findViewById(R.id.btn_boost_rate)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// rate
						animatorSet.cancel();
						out.setStartDelay(10L);
						out.start();

						// start market
						ThemeUtils.openMarketPackage(launcher, launcher.getPackageName());
						onRateUpdate(launcher, true);
					}
				});
		rateView.findViewById(R.id.btn_boost_rate_later)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// later
						animatorSet.cancel();
						out.setStartDelay(10L);
						out.start();
						onRateUpdate(launcher, false);
					}
				});

		adHolder.addView(rateView);
	}

	// Each field is checked before use, so a call with nothing loaded does nothing.
	public static void releaseAd() {
		if (_nativeAd != null) {
			_nativeAd.destroy();
			_nativeAd = null;
		}

		if (_inMobiNativeAd != null) {
			_inMobiNativeAd.destroy();
			_inMobiNativeAd = null;
		}
	}

	// Standalone load with no cancel view, animator or set: InMobi is preferred when enabled,
	// otherwise Appnext is used on API 21 and up.
	public static void loadAdnShow(final Activity launcher, final FrameLayout adHolder) {
		if (SharedValues.LAUNCHER_SHOW_ADS()) {
			if (SharedValues.SHOW_INMOBI()) {
				loadAdnShowInMobi(launcher, adHolder, null, null, null);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				loadAdnShowAppnext(launcher, adHolder, null, null, null);
			}
		}
	}

	private static void loadAdnShowAppnext(final Activity launcher, final FrameLayout adHolder, final View cancel,
										   final Animator out, final AnimatorSet animatorSet) {
		// Whether out is null decides the placement: standalone or boost.
		NativeAd ad = new NativeAd(launcher, out == null ? "APPNEXT_PLACEMENT_ID_STANDALONE" : "APPNEXT_PLACEMENT_ID_BOOST");

		ad.setPrivacyPolicyColor(0);
		ad.setPrivacyPolicyPosition(1);
		// Request start, used to time the fade-out from the moment of the request.
		final long init = System.currentTimeMillis();

		ad.setAdListener(new NativeAdListener() {
			@Override
			public void onAdLoaded(NativeAd nativeAd, AppnextAdCreativeType appnextAdCreativeType) {
				super.onAdLoaded(nativeAd, appnextAdCreativeType);

				if (cancel != null)
					cancel.setVisibility(View.VISIBLE);

				getAppnextAdView(launcher, adHolder, nativeAd);

				if (out != null) {
					// Keeps the ad up until 10 s after the request: a 3 s load gives a 7 s delay
					// before the fade-out and the release.
					long elapsed = System.currentTimeMillis() - init;
					out.setStartDelay(10000 - elapsed);
					out.start();
					mHandler.removeCallbacks(mRunnableClean);
					mHandler.postDelayed(mRunnableClean, 10000 - elapsed);
				}
			}

			@Override
			public void onError(NativeAd nativeAd, AppnextError error) {
				super.onError(nativeAd, error);

				releaseAd();

				if (out != null) {
					long time = System.currentTimeMillis() - init;
					// On error the panel fades out 4 s after the request, or after 10 ms once that
					// has passed: a failure after 1.5 s gives 2.5 s.
					time = Math.max(4000 - time, 10);
					out.setStartDelay(time);
					out.start();
				}
			}
		});
		NativeAdRequest req = new NativeAdRequest()
				.setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
				.setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY);

		ad.loadAd(req);

		// Replaces any earlier scheduled hide with one tagged HIDE_TOKEN, due 10 s of uptime from
		// now. It cancels the pending release, releases the ads and hides the booster_result view.
		mHandler.removeCallbacksAndMessages(HIDE_TOKEN);
		mHandler.postAtTime(() -> {
			mHandler.removeCallbacks(mRunnableClean);
			releaseAd();

			if (launcher != null)
				launcher.findViewById(R.id.booster_result).setVisibility(View.GONE);
		}, HIDE_TOKEN, SystemClock.uptimeMillis() + 10000);
	}

	// Inflates the Appnext layout into the cleared holder and binds the ad's text, icon and media.
	// It registers the media and the button as clickable, and stores the ad in _nativeAd after
	// destroying the previous one.
	private static void getAppnextAdView(final Activity launcher, FrameLayout adHolder, NativeAd nativeAd) {
		adHolder.removeAllViews();
		adHolder.setVisibility(View.VISIBLE);
		View adView = launcher.getLayoutInflater().inflate(R.layout.layout_appnext_ad, adHolder, false);

		if (_nativeAd != null) {
			_nativeAd.destroy();
			_nativeAd = null;
		}

		ImageView mAdIcon = adView.findViewById(R.id.native_ad_icon);
		TextView mAdTitle = adView.findViewById(R.id.native_ad_title);
		MediaView mAdMedia = adView.findViewById(R.id.native_ad_media);
		TextView mAdBody = adView.findViewById(R.id.native_ad_body);
		Button mAdCta = adView.findViewById(R.id.native_ad_call_to_action);
		TextView mAdSocialContext = adView.findViewById(R.id.native_ad_social_context);

		// A store rating of "0" hides the rating text instead of showing zero.
		if (nativeAd.getStoreRating().trim().equals("0")) {
			mAdSocialContext.setVisibility(View.INVISIBLE);
		} else
			mAdSocialContext.setText(nativeAd.getStoreRating());
		mAdTitle.setText(nativeAd.getAdTitle());

		mAdBody.setText(nativeAd.getAdDescription());

		mAdCta.setText(nativeAd.getCTAText());

		nativeAd.setMediaView(mAdMedia);

		nativeAd.downloadAndDisplayImage(launcher, mAdIcon, nativeAd.getIconURL());

		List<View> clickableViews = new ArrayList<>();
		clickableViews.add(mAdMedia);
		clickableViews.add(mAdCta);

		adHolder.addView(adView);

		nativeAd.registerClickableViews(clickableViews);

		// The NativeAdView is looked up from the holder after addView has attached the layout.
		NativeAdView mNativeAdView = adHolder.findViewById(R.id.na_view);
		nativeAd.setNativeAdView(mNativeAdView);

		_nativeAd = nativeAd;
	}

	// Follows the same flow as the Appnext loader but with the InMobi SDK, and falls back to
	// Appnext on failure; timing is measured from the static startTime.
	public static void loadAdnShowInMobi(final Activity launcher, final FrameLayout adHolder,
										 final View cancel, final Animator out, final AnimatorSet animatorSet) {
		startTime = System.currentTimeMillis();

		InMobiNative nativeAd = new InMobiNative(launcher, BuildConfig.PLACEMENT_ID_NATIVE, new NativeAdEventListener() {
			@Override
			public void onAdLoadSucceeded(InMobiNative inMobiNative, AdMetaInfo adMetaInfo) {
				super.onAdLoadSucceeded(inMobiNative, adMetaInfo);

				if (cancel != null)
					cancel.setVisibility(View.VISIBLE);

				getInMobiAdView(launcher, adHolder, inMobiNative);

				if (out != null) {
					long elapsed = System.currentTimeMillis() - startTime;
					out.setStartDelay(10000 - elapsed);
					out.start();

					mHandler.removeCallbacks(mRunnableClean);
					mHandler.postDelayed(mRunnableClean, 10000 - elapsed);
				}
			}

			@Override
			public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
				// Failure handling moves to the UI thread, since it touches views and the
				// animators.
				launcher.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						releaseAd();

						// Appnext is tried as a fallback only in standalone mode (out null) on
						// API 21 and up.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && out == null) {
							loadAdnShowAppnext(launcher, adHolder, cancel, null, null);
						} else {
							if (out != null) {
								if (cancel != null)
									cancel.setVisibility(View.VISIBLE);

								long time = System.currentTimeMillis() - startTime;
								time = Math.max(4000 - time, 10);

								// The running set is cancelled so its own steps do not compete
								// with out.
								if (animatorSet != null && animatorSet.isRunning())
									animatorSet.cancel();

								out.setStartDelay(time);
								out.start();
							}
						}
					}
				});
			}
		});

		nativeAd.load(launcher);

		if (out != null) {
			// A backstop fade-out 14 s after the request, with a 10 ms minimum; a success or
			// failure callback later resets the delay on out and starts it again.
			out.setStartDelay(Math.max(14000 - (System.currentTimeMillis() - startTime), 10));
			out.start();
		}

		mHandler.removeCallbacksAndMessages(HIDE_TOKEN);
		mHandler.postAtTime(() -> {
			mHandler.removeCallbacks(mRunnableClean);
			releaseAd();

			if (launcher != null)
				launcher.findViewById(R.id.booster_result).setVisibility(View.GONE);
		}, HIDE_TOKEN, SystemClock.uptimeMillis() + 10000);
	}

	// Clears the holder and destroys the previous InMobi ad, then builds the view only when the
	// new ad reports ready. Otherwise the holder stays empty and the ad is not stored.
	private static void getInMobiAdView(final Activity launcher, FrameLayout adHolder, final InMobiNative nativeAd) {
		adHolder.removeAllViews();
		adHolder.setVisibility(View.VISIBLE);

		if (_inMobiNativeAd != null) {
			_inMobiNativeAd.destroy();
			_inMobiNativeAd = null;
		}

		if (!nativeAd.isReady())
			return;

		View adView = launcher.getLayoutInflater().inflate(R.layout.layout_inmobi_ad, adHolder, false);
		adHolder.addView(adView);

		ImageView mAdIcon = adView.findViewById(R.id.native_ad_icon);
		TextView mAdTitle = adView.findViewById(R.id.native_ad_title);
		TextView mAdBody = adView.findViewById(R.id.native_ad_body);
		Button mAdCta = adView.findViewById(R.id.native_ad_call_to_action);
		TextView mAdSocialContext = adView.findViewById(R.id.native_ad_social_context);

		float rating;
		// A rating of 0 hides the text; any other value shows as the float, for example "4.5".
		if ((rating = nativeAd.getAdRating()) == 0) {
			mAdSocialContext.setVisibility(View.INVISIBLE);
		} else
			mAdSocialContext.setText("" + rating);
		mAdTitle.setText(nativeAd.getAdTitle());
		mAdBody.setText(nativeAd.getAdDescription());
		mAdCta.setText(nativeAd.getAdCtaText());

		FrameLayout frame = adView.findViewById(R.id.adContent);
		DisplayMetrics dm = new DisplayMetrics();
		launcher.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The primary view is sized to the full screen width in pixels and is added only when one
		// is returned.
		View primaryViewOfWidth = nativeAd.getPrimaryViewOfWidth(launcher, frame, adHolder, dm.widthPixels);
		if (null != primaryViewOfWidth)
			frame.addView(primaryViewOfWidth);

		Glide.with(launcher)
				.load(nativeAd.getAdIconUrl())
				.into(mAdIcon);

		// Only the CTA button reports the click and opens the landing page.
		mAdCta.setOnClickListener(v -> nativeAd.reportAdClickAndOpenLandingPage());

		_inMobiNativeAd = nativeAd;
	}
}
