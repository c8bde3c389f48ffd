/*
 * Fills a one-slot section of the search list with either a prompt asking for contacts access or a
 * native ad from the Appnext library. The constructor, invalidateVisibility and filter all derive
 * visibility from canVisible, and filter hides the section as soon as the query holds text. When
 * the prompt is due, onBindHeaderViewHolder shows it with allow, later and don't-ask buttons, and
 * onShow leaves the item list empty. Otherwise the header becomes the ad caption and onShow adds
 * one placeholder item. Binding that item calls loadAd, which reuses an ad younger than a minute
 * or requests a new one that addAppnextAdView then displays; releaseAd clears the frame and
 * destroys the ad.
 */
package com.welrovan.smart.androidx.search.section;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.Launcher;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.search.section.SectionParameters;
import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.AppnextError;
import com.appnext.nativeads.MediaView;
import com.appnext.nativeads.NativeAd;
import com.appnext.nativeads.NativeAdListener;
import com.appnext.nativeads.NativeAdRequest;
import com.welrovan.smart.android.beta.SharedValues;
import com.welrovan.smart.android.beta.settings.SearchSettings;
import com.welrovan.smart.android.beta.utils.PermisssionUtils;
import com.welrovan.smart.android.beta.utils.Tool;
import com.welrovan.smart.androidx.search.algorithm.BaseAlgorithm;
import com.welrovan.smart.androidx.search.provider.SearchModels;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdSection extends BaseSearchSection<SearchModels.AdModel> {

    /**
     * Set by the later and don't-ask buttons; once true, isPermissionNotAllowed returns false, and
     * nothing in this class sets it back.
     */
    public boolean notNow = false;
    /**
     * Kept only when the header is bound as the ad caption, so addAppnextAdView can reveal it once
     * an ad arrives.
     */
    private View headerView;
    /**
     * The last frame handed to loadAd, kept so releaseAd can empty it; it is stored even when no
     * ad is requested.
     */
    private FrameLayout viewFrame;
    /**
     * The ad now on screen; addAppnextAdView destroys the previous one before replacing it.
     */
    private NativeAd _nativeAd;
    /**
     * Time of the last ad display in milliseconds, which loadAd and isAdLoaded compare against a
     * one-minute window.
     */
    public long adLoadTime = 0;

    public RecommendAdSection(Launcher launcher, String title, ClickListener clickListener) {
        super(launcher, title, new ArrayList<SearchModels.AdModel>(),
                SectionParameters.builder()
                        .itemResourceId(R.layout.adapter_search_item_sponsored)
                        .headerResourceId(R.layout.adapter_search_item_ad).build()
                , clickListener);
        // Visibility is decided here and changes again only through invalidateVisibility, filter,
        // the header buttons or a failed ad load.
        setVisible(canVisible());
    }

    public void onShow() {
        filteredList.clear();
        // The single placeholder model exists only to create one item row, whose binding triggers
        // the ad load; while the prompt is due the list stays empty and only the header shows.
        if (!isPermissionNotAllowed())
            filteredList.add(new SearchModels.AdModel());
    }

    public void invalidateVisibility() {
        setVisible(canVisible());
    }


    @Override
    protected void launch(SearchModels.AdModel model, View itemView) {

    }

    @Override
    protected BaseAlgorithm<SearchModels.AdModel> getAlgorithm(List<SearchModels.AdModel> items) {
        // No algorithm is supplied because canFilter returns false and filter below only toggles
        // visibility.
        return null;
    }

    @Override
    protected int getMax() {
        return -1;
    }


    @Override
    protected int maxVisibleItems() {
        return 1;
    }

    @Override
    public boolean canFilter() {
        return false;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View itemView) {
        return new SearchHolder(itemView);
    }

    @Override
    public void filter(String query) {
        // An empty or blank query shows the section when canVisible allows it; any typed text
        // hides it, so the ad and the prompt appear only before searching.
        setVisible(TextUtils.isEmpty(query.trim()) && canVisible());
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        super.onBindHeaderViewHolder(holder);
        if (holder instanceof HeaderViewHolder) {
            // Example: on Android M or later, with contacts not granted and the don't-ask setting
            // still true, this shows the permission layout; once access is granted, the next bind
            // switches the header to the ad caption.
            boolean showAllow = isPermissionNotAllowed();
            holder.itemView.findViewById(R.id.permission).setVisibility(showAllow ? View.VISIBLE : View.GONE);
            TextView tvTitle = ((HeaderViewHolder) holder).tvTitle;
            if (showAllow) {
                tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
                holder.itemView.setVisibility(View.VISIBLE);
                holder.itemView.setBackgroundResource(R.drawable.bg_round_search_section_alpha);
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setTextColor(Color.WHITE);
                tvTitle.setText(R.string.search_permission_caption);
                // The boolean returned by requestPermissionAllowed is not used here.
                holder.itemView.findViewById(R.id.btn_search_allow).setOnClickListener(view -> requestPermissionAllowed());
                holder.itemView.findViewById(R.id.btn_search_later).setOnClickListener(view -> {
                    // Setting notNow before setVisible(false) keeps canVisible from bringing the
                    // prompt back while this object lives, and the stored setting is left alone.
                    notNow = true;
                    setVisible(false);
                    if (clickListener != null) {
                        clickListener.onFooterViewClicked(true);
                    }
                });
                holder.itemView.findViewById(R.id.btn_search_dontask).setOnClickListener(view -> {
                    notNow = true;
                    setVisible(false);
                    // Persisting false makes isPermissionNotAllowed return false on later runs
                    // too, not only while notNow is set.
                    SearchSettings.get().setBool("show_search_permission", false);
                    if (clickListener != null) {
                        clickListener.onFooterViewClicked(true);
                    }
                });
            } else {
                headerView = holder.itemView;
                headerView.setBackgroundResource(R.drawable.bg_round_search_section_alpha);
                // INVISIBLE rather than GONE keeps the header's space while no fresh ad exists.
                headerView.setVisibility(isAdLoaded() ? View.VISIBLE : View.INVISIBLE);
                tvTitle.setTypeface(Typeface.DEFAULT);
                tvTitle.setTextColor(Color.WHITE);
                tvTitle.setText(R.string.search_ad_caption);
            }
        }
    }

    public boolean isPermissionNotAllowed() {
        if (notNow) return false;
        if (Utilities.ATLEAST_MARSHMALLOW &&
                ActivityCompat.checkSelfPermission(mLauncher, Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {
            // Reached only when the permission is missing, so the stored preference (true by
            // default) decides whether the prompt is still wanted.
            return SearchSettings.get().getBool("show_search_permission", true);
        }
        return false;
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean requestPermissionAllowed() {
        if (Utilities.ATLEAST_MARSHMALLOW)
            if (ActivityCompat.checkSelfPermission(mLauncher, Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                boolean isDenied = PermisssionUtils.isDeniedPermission(mLauncher, Manifest.permission.READ_CONTACTS);
                // Once a denial leaves the system offering no rationale, a new runtime request
                // shows no dialog, so the user is sent to the app's settings instead; a first
                // request also has no rationale, which is why the earlier denial is checked as
                // well.
                if (isDenied && !ActivityCompat.shouldShowRequestPermissionRationale(mLauncher, Manifest.permission.READ_CONTACTS)) {
                    permissionAlert();
                    // true means a dialog or a request was started; false means the permission is
                    // already granted or the device is older than Android M.
                    return true;
                } else {
                    // REQUEST_CONTACTS_PERMISSION identifies this request in the activity's permission-result callback.
                    ActivityCompat.requestPermissions(mLauncher, new String[]{Manifest.permission.READ_CONTACTS}, Launcher.REQUEST_CONTACTS_PERMISSION);
                    return true;
                }
            } else
                return false;
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void permissionAlert() {

        new AlertDialog.Builder(mLauncher)
                .setTitle(R.string.alert_title_contact_permission)
                .setMessage(R.string.alert_message_contact_permission)
                .setPositiveButton(R.string.btn_proceed, (dialogInterface, i) -> {
                    try {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + mLauncher.getPackageName()));
                        mLauncher.startActivityForResult(intent, Launcher.REQUEST_CONTACTS_SETTINGS);
                    } catch (ActivityNotFoundException e) {
                        // If no app-details screen exists, the general app list is opened instead,
                        // with the same request code.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                        mLauncher.startActivityForResult(intent, Launcher.REQUEST_CONTACTS_SETTINGS);
                    }
                })
                .setNegativeButton(R.string.btn_cancel, (dialogInterface, i) -> {
                    //Do nothing
                })
                .create()
                .show();
    }


    @Override
    public boolean shouldReload() {
        return false;
    }

    @Override
    public void onBindItemViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // Every bind of the item row calls loadAd, and loadAd itself decides whether a new request
        // is needed.
        if (holder instanceof SearchHolder)
            loadAd(((SearchHolder) holder).frameLayoutAd);
    }

    static class SearchHolder extends RecyclerView.ViewHolder {

        private final FrameLayout frameLayoutAd;

        public SearchHolder(View itemView) {
            super(itemView);
            frameLayoutAd = itemView.findViewById(R.id.ad_parent);
        }

    }

    public void releaseAd() {
        filteredList.clear();
        // Frame and ad are cleared together with the list, so no old ad view remains until the
        // next onShow.
        if (viewFrame != null)
            viewFrame.removeAllViews();
        if (_nativeAd != null) {
            _nativeAd.destroy();
            _nativeAd = null;
        }
    }

    private boolean isAdLoaded() {
        // The header counts an ad as loaded only while ads are allowed, the network is up and the
        // ad is under 60 seconds old; an ad shown at t=0 keeps the header visible at 59 s but not
        // at 61 s.
        return Tool.isNetworkAvailable(mLauncher)
                && SharedValues.LAUNCHER_SHOW_ADS()
                && _nativeAd != null
                && (System.currentTimeMillis() - adLoadTime) < 60000L;
    }

    private void loadAd(final FrameLayout frameLayout) {
        // Stored before the early return, so releaseAd can clear this frame even when no request
        // is made.
        viewFrame = frameLayout;
        if (!Tool.isNetworkAvailable(mLauncher) || !SharedValues.LAUNCHER_SHOW_ADS()) return;
        // A loaded ad is kept for up to a minute before a new one is requested
        if (_nativeAd != null && (System.currentTimeMillis() - adLoadTime) < 60000L)
            return;
        final NativeAd nativeAd = new NativeAd(mLauncher, "YOUR_APPNEXT_PLACEMENT_ID");

        nativeAd.setPrivacyPolicyColor(0);
        nativeAd.setPrivacyPolicyPosition(1);

        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(NativeAd ad, AppnextAdCreativeType creativeType) {
                super.onAdLoaded(ad, creativeType);
                // The ad is displayed only from this callback, after a successful load; until then
                // the frame keeps whatever it held.
                addAppnextAdView(mLauncher, frameLayout, ad);
            }

            @Override
            public void onError(final NativeAd ad, AppnextError appnextError) {
                super.onError(ad, appnextError);
                // After a failed load the section stays visible only if the permission prompt is
                // due, so an empty ad slot is hidden.
                setVisible(isPermissionNotAllowed() && !notNow);
            }
        });

        final NativeAdRequest nativeAdRequest = new NativeAdRequest();
        // Both policies are STATIC_ONLY, so the request asks for static creatives rather than
        // video.
        nativeAdRequest.setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY);
        nativeAdRequest.setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY);
        nativeAd.loadAd(nativeAdRequest);
    }

    /**
     * The mLauncher parameter shadows the field of the same name; loadAd passes that field in.
     */
    private void addAppnextAdView(final Activity mLauncher, FrameLayout parent, NativeAd ad) {
        // Earlier ad views are removed first, so the frame holds at most one ad.
        parent.removeAllViews();
        parent.setVisibility(View.VISIBLE);
        if (headerView != null)
            headerView.setVisibility(View.VISIBLE);

        View adView = mLauncher.getLayoutInflater().inflate(R.layout.layout_appnext_ad, parent, false);


        if (_nativeAd != null) {
            // The previous ad is destroyed before the new one is stored, so only one NativeAd is
            // kept at a time.
            _nativeAd.destroy();
            _nativeAd = null;
        }

        adView.findViewById(R.id.native_ad_unit).setBackgroundResource(R.drawable.round_dialog_bg);

        ImageView icon = adView.findViewById(R.id.native_ad_icon);
        TextView title = adView.findViewById(R.id.native_ad_title);
        MediaView media = adView.findViewById(R.id.native_ad_media);
        TextView desc = adView.findViewById(R.id.native_ad_body);
        Button cta = adView.findViewById(R.id.native_ad_call_to_action);

        TextView rating = adView.findViewById(R.id.native_ad_social_context);
        // A store rating of "0" is hidden with INVISIBLE, which keeps the row's layout; any other
        // value is shown as text.
        if (ad.getStoreRating().trim().equals("0")) rating.setVisibility(View.INVISIBLE);
        else rating.setText(ad.getStoreRating());
        title.setText(ad.getAdTitle());
        desc.setText(ad.getAdDescription());
        cta.setText(ad.getCTAText());
        ad.setMediaView(media);
        ad.downloadAndDisplayImage(mLauncher, icon, ad.getIconURL());

        List<View> clickableViews = new ArrayList<>();
        // Only the media view and the call-to-action button respond to clicks; the title, icon and
        // description do not.
        clickableViews.add(media);
        clickableViews.add(cta);
        // The ad view is added before the lookup below, since na_view is searched for through the
        // parent and is found only once adView is attached.
        parent.addView(adView);
        ad.registerClickableViews(clickableViews);
        ad.setNativeAdView(parent.findViewById(R.id.na_view));

        _nativeAd = ad;
        // The one-minute reuse window starts when the ad is displayed, not when it was requested.
        adLoadTime = System.currentTimeMillis();
    }

    public boolean canVisible() {
        // Example: with contacts granted and the network down, this returns false and the section
        // hides; with contacts missing and the prompt not dismissed, it stays true even offline,
        // because the prompt needs no network.
        return ((isPermissionNotAllowed() && !notNow)
                || (Tool.isNetworkAvailable(mLauncher) && SharedValues.LAUNCHER_SHOW_ADS()));
    }
}
