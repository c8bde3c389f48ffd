/*
 * First-run splash screen that gates entry behind a terms checkbox, runtime and special
 * permissions, and a GDPR consent dialog before handing off to a subclass. onCreate reads the
 * queued theme package, plays the logo animation and starts the consent check. The launch button
 * then reveals the permission panel, requests permissions step by step, and calls startAnimate
 * once they are held. startAnimate either shows the consent dialog or runs startHandOff, which
 * plays the reverse animation, optionally enables the lock screen service and, after 2.5 s, calls
 * openApplyActivity. Subclasses supply onInit and openApplyActivity, while stepCounter, starting
 * and requested carry state between these steps.
 */
package com.welrovan.smart.android.beta;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.appnext.base.Appnext;
import com.welrovan.smart.android.beta.autofolder.AnimationsContainer;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.screenlock.ScreenRecieverService;
import com.welrovan.smart.android.beta.settings.LockSetting;
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;
import com.welrovan.smart.android.beta.utils.PermisssionUtils;
import com.welrovan.smart.android.beta.widget.R;
import com.michaelflisar.gdprdialog.GDPR;
import com.michaelflisar.gdprdialog.GDPRConsent;
import com.michaelflisar.gdprdialog.GDPRConsentState;
import com.michaelflisar.gdprdialog.GDPRDefinitions;
import com.michaelflisar.gdprdialog.GDPRLocation;
import com.michaelflisar.gdprdialog.GDPRLocationCheck;
import com.michaelflisar.gdprdialog.GDPRSetup;
import com.michaelflisar.gdprdialog.helper.GDPRPreperationData;

public abstract class BaseSplashActivity extends FragmentActivity implements PermisssionUtils.IOnPermissionActivity, PermisssionUtils.SplashCallback, GDPR.IGDPRCallback {
    protected String packageName;
    private ImageView imageLogo;
    private CheckBox checkBoxAgreement;
    private View permissionLayout;
    private Button btnLaunch;
    /**
     * Mirrors the lock screen checkbox through its listener; it picks the lock or no-lock
     * permission set and decides whether hand-off enables the lock screen.
     */
    private boolean shouldRequestLockScreen = true;
    private GDPRSetup mSetup;
    /**
     * Set when the storage dialog starts a permission request; onResume clears it, and so does a
     * granted wall request result.
     */
    private boolean permissionRequested = false;
    /**
     * Set once by startHandOff; it blocks a second hand-off and the back button.
     */
    private boolean starting = false;
    /**
     * Shared by onConsentNeedsToBeRequested and startAnimate: the first call to either only
     * counts, and the dialog shows from the second call on.
     */
    private int stepCounter = 0;
    /**
     * False until the first requestPermisssion call sends the bulk request; later calls walk
     * through the remaining settings screens.
     */
    private boolean requested = false;

    @Override
    public void onConsentInfoUpdate(GDPRConsentState state, boolean ongoingCheckForNewConsent) {
        // Personal or automatic personal consent maps to "true"; every other state, including
        // unknown, maps to "false".
        Appnext.setParam("consent", (state.getConsent() == GDPRConsent.PERSONAL_CONSENT || state.getConsent() == GDPRConsent.AUTOMATIC_PERSONAL_CONSENT) ? "true" : "false");
    }

    @Override
    public void onButtonAction(GDPRConsent consent) {
        // Refusing consent without the pro package installed opens its store page and stops, so
        // the user stays on the splash; with pro installed, or with any other choice, hand-off
        // goes ahead.
        if (consent == GDPRConsent.NO_CONSENT) {
            if (!SharedValues.isProInstalled) {
                ThemeUtils.openMarketPackage(BaseSplashActivity.this, "com.welrovan.smart.android.pro");
            } else {
                startHandOff();
            }
        } else {
            startHandOff();
        }
    }

    @Override
    public void onConsentNeedsToBeRequested(GDPRPreperationData data) {
        // Example: if the startup check calls this, the counter becomes 1 and no dialog appears; a
        // later launch tap through startAnimate raises it to 2 and shows the dialog.
        stepCounter++;
        if (stepCounter > 1) {
            GDPR.getInstance().showDialog(BaseSplashActivity.this, mSetup, data.getLocation());
        }
    }

    public void alertStoragePermission() {
        // When shouldAskPermission is false this returns at once, and startAnimate is not called
        // from here.
        if (!PermisssionUtils.shouldAskPermission())
            return;
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.ConsentDialogTheme))
                .setTitle(getString(R.string.permission_dialog_title) + " " + getString(R.string.permission_title_storage))
                .setMessage(R.string.permission_desc_storage)
                .setPositiveButton(R.string.btn_continue, (dialog, which) -> {
                    // A true result means a request was started: the flag lets onResume continue
                    // once write storage is granted, and the lock screen option is unchecked. A
                    // false result continues at once.
                    if (PermisssionUtils.onWallpaperPermission(BaseSplashActivity.this)) {
                        BaseSplashActivity.this.permissionRequested = true;
                        ((CheckBox) findViewById(R.id.cb_lock_screen)).setChecked(false);
                    } else
                        BaseSplashActivity.this.startAnimate();

                })
                .setNegativeButton(R.string.btn_cancel, null)
                .create()
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the flow after a storage request; the flag is cleared even while the permission
        // is still missing, so the user has to try again.
        if (permissionRequested) {
            permissionRequested = false;
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                startAnimate();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSettings.init(getApplicationContext());
        setContentView(R.layout.activity_splash);
        packageName = ThemeUtils.get().getQueuePackage(this);
        // With no queued package, this app's own package becomes the icon pack and onInit runs
        // now. startHandOff repeats this check before hand-off.
        if (packageName == null || packageName.isEmpty()) {
            AppSettings.get().setIconPack(getPackageName());
            onInit();
        }

        checkBoxAgreement = findViewById(R.id.cb_agr);
        imageLogo = findViewById(R.id.splash_image);
        permissionLayout = findViewById(R.id.permission_layout);
        permissionLayout.setVisibility(View.GONE);
        btnLaunch = findViewById(R.id.btn_launch);
        CheckBox checkBox = findViewById(R.id.cb_lock_screen);
        // The lock screen option is offered only above Lollipop; when hidden it keeps its layout
        // default, which still sets the flag below.
        checkBox.setVisibility(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP ? View.VISIBLE : View.GONE);
        shouldRequestLockScreen = checkBox.isChecked();
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> shouldRequestLockScreen = isChecked);

        TextView textview = findViewById(R.id.textview_agreement);
        textview.setLinksClickable(true);
        textview.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.btn_permission_read).setOnClickListener(v -> PermisssionUtils.showReadMoreDialog(this, this));
        // Skip stays hidden until onLaunch shows the permission panel.
        findViewById(R.id.btn_skip).setVisibility(View.INVISIBLE);
        // Skip bypasses the bulk permission request: from Tiramisu on it needs no storage
        // permission, from M it needs read storage first, and below M it needs nothing. When the
        // lock screen is wanted and canDrawLock holds, the box is unchecked, which through the
        // listener turns off lock screen setup in hand-off.
        findViewById(R.id.btn_skip).setOnClickListener(v -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (shouldRequestLockScreen && PermisssionUtils.canDrawLock(this)) {
                    checkBox.setChecked(false);
                }
                startAnimate();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!PermisssionUtils.hasPermission(BaseSplashActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        alertStoragePermission();
                    } else {
                        if (shouldRequestLockScreen && PermisssionUtils.canDrawLock(this)) {
                            checkBox.setChecked(false);
                        }
                        startAnimate();
                    }
                } else {
                    if (shouldRequestLockScreen && PermisssionUtils.canDrawLock(this)) {
                        checkBox.setChecked(false);
                    }
                    startAnimate();
                }
            }
        });

        final AnimationsContainer.FramesSequenceAnimation animation =
                AnimationsContainer.getInstance().createSplashAnim(imageLogo);
        animation.setListener(new AnimationsContainer.OnAnimationStoppedListener() {
            @Override
            public void AnimationStopped() {
                Log.e("Splash", "AnimationStopped");
            }
        });

        //START ANIMATION
        imageLogo.post(animation::start);

        // Runs after the views are bound, because its callbacks can hand off and startHandOff uses
        // the logo and the launch button.
        initConsentForm();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored once hand-off has begun.
        if (starting)
            return;
        super.onBackPressed();
    }

    /**
     * Each tap takes one stage: without agreement it shows a toast; with permissions missing, the
     * first tap reveals the panel and relabels the button and later taps request permissions; with
     * every permission held it goes to startAnimate.
     */
    public void onLaunch(View view) {
        if (!checkBoxAgreement.isChecked()) {
            Toast.makeText(BaseSplashActivity.this, "To use CMM Launcher beta, You must read and agree our Privacy Policy & TOS", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!hasPermissions()) {
            if (permissionLayout.getVisibility() == View.GONE) {
                permissionLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.btn_skip).setVisibility(View.VISIBLE);
                btnLaunch.setText(R.string.btn_continue);
            } else requestPermisssion();
        } else startAnimate();
    }

    @Override
    public void start() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            startAnimate();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!PermisssionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    alertStoragePermission();
                } else {
                    startAnimate();
                }
            } else {
                startAnimate();
            }
        }
    }

    private void initConsentForm() {
        // Lists the networks the consent covers; no-consent is not offered as a choice, a paid
        // version is offered, and the user must make a selection.
        mSetup = new GDPRSetup(GDPRDefinitions.ADMOB,
                GDPRDefinitions.INMOBI, GDPRDefinitions.APPNEXT, GDPRDefinitions.MOBITECH, GDPRDefinitions.TABOOLA,
                GDPRDefinitions.FIREBASE_ANALYTICS, GDPRDefinitions.FIREBASE_CLOUD_MESSAGING, GDPRDefinitions.FIREBASE_CRASH)
                .withPrivacyPolicy("http://app.example/privacy-policy/")
                .withAllowNoConsent(false)
                .withPaidVersion(true)
                .withExplicitAgeConfirmation(false)
                .withCheckRequestLocation(GDPRLocationCheck.DEFAULT_WITH_FALLBACKS)
                .withExplicitNonPersonalisedConfirmation(true)
                .withForceSelection(true)
                .withCustomDialogTheme(R.style.ConsentDialogTheme)
                .withShortQuestion(true)
                .withLoadAdMobNetworks("")
                .withShowPaidOrFreeInfoText(true);

        GDPR.getInstance().checkIfNeedsToBeShown(BaseSplashActivity.this, mSetup);
    }

    private void startAnimate() {
        GDPRConsentState state = GDPR.getInstance().getConsentState();
        final GDPRConsent consent = state.getConsent();
        // Hand-off waits only when the user may be in the EEA, inside or unknown, and consent is
        // missing or unknown; outside the EEA, or with any consent given, it goes ahead.
        if (state.getLocation() != GDPRLocation.NOT_IN_EAA && (consent == GDPRConsent.NO_CONSENT || consent == GDPRConsent.UNKNOWN)) {
            stepCounter++;
            if (stepCounter > 1) {
                GDPR.getInstance().showDialog(BaseSplashActivity.this, mSetup, GDPRLocation.IN_EAA_OR_UNKNOWN);
            }
        } else {
            startHandOff();
        }
    }

    private void startHandOff() {
        // Guards against a second hand-off, for example from both onButtonAction and startAnimate.
        if (starting)
            return;
        starting = true;
        final AnimationsContainer.FramesSequenceAnimation animation =
                AnimationsContainer.getInstance().createSplashRevAnim(imageLogo);
        animation.setListener(new AnimationsContainer.OnAnimationStoppedListener() {
            @Override
            public void AnimationStopped() {
                Log.e("Splash", "Reverse AnimationStopped");
            }
        });
        // Fades the launch button over 300 ms while the reverse logo animation plays.
        btnLaunch.animate().alpha(0f).setDuration(300).start();
        //START ANIMATION
        imageLogo.post(new Runnable() {
            @Override
            public void run() {
                animation.start();

                if (packageName == null || packageName.isEmpty()) {
                    AppSettings.get().setIconPack(getPackageName());
                    onInit();
                }

                // Waits 2500 ms after the reverse animation starts before handing off.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // An instance destroyed meanwhile hands off nothing.
                        if (isDestroyed()) {
                            return;
                        }
                        // Lock screen setup needs both the user's choice and canDrawLock; init
                        // runs before get so the settings exist.
                        if (shouldRequestLockScreen && PermisssionUtils.canDrawLock(BaseSplashActivity.this)) {
                            LockSetting.init(getApplicationContext());
                            LockSetting.get().setLockScreenEnable(true);
                            ScreenRecieverService.startService(getApplicationContext());
                        }
                        // Passes the queued package, which may be null or empty; the subclass
                        // decides what to open.
                        openApplyActivity(packageName);
                    }
                }, 2500);
            }
        });
    }

    @Override
    public void requestPermisssion() {
        // Later calls fix one missing item per call, in order: overlay, then write settings, then
        // an alert for the rest.
        if (requested) {
            if (!PermisssionUtils.hasAllPermission(this)) {
                if (!PermisssionUtils.canDraw(this)) {
                    PermisssionUtils.startOverdraw(this);
                } else if (!PermisssionUtils.canWrite(this)) {
                    PermisssionUtils.startWrite(this);
                } else if (!PermisssionUtils.hasAllPermissionEnabled(this)) {
                    PermisssionUtils.showAlertForAll(this, this);
                }
            }
        } else {
            requested = true;
            // The first call sends the full request, with or without the lock screen permissions.
            if (shouldRequestLockScreen)
                PermisssionUtils.onApplyAllPermissionRequest(this);
            else
                PermisssionUtils.onApplyAllPermissionRequestNoLock(this);

        }
    }

    @Override
    public boolean hasPermissions() {
        if (shouldRequestLockScreen)
            return PermisssionUtils.hasAllPermission(this);
        else return PermisssionUtils.hasAllPermissionNoLock(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // On return from a settings screen the next missing special permission is requested; a
        // screen is reopened only when the returning request code is lower than that screen's
        // code.
        if (shouldRequestLockScreen) {
            if (!PermisssionUtils.hasAllPermission(this)) {
                if (!PermisssionUtils.canDraw(this) && requestCode < REQUEST_CODE_PERMISSIONS_OVERLAY) {
                    PermisssionUtils.startOverdraw(this);
                } else if (!PermisssionUtils.canWrite(this) && requestCode < REQUEST_CODE_PERMISSIONS_WRITE) {
                    PermisssionUtils.startWrite(this);
                } else if (!hasPermissions()) {
                }
            }
        } else {
            PermisssionUtils.hasAllPermissionNoLock(this);

        }
        // Relabels the launch button once the chosen permission set is complete.
        if (hasPermissions()) {
            btnLaunch.setText(R.string.btn_splash);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For REQUEST_CODE_PERMISSIONS_WALL only write storage matters. It clears the pending flag
        // and continues.
        if (REQUEST_CODE_PERMISSIONS_WALL == requestCode) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                permissionRequested = false;
                startAnimate();
            }
        } else {
            // For other codes, when hasAllPermissionEnabled holds the bulk request is sent again;
            // otherwise the missing overlay and write-settings screens open in order, then an
            // alert covers the rest.
            if (shouldRequestLockScreen) {
                if (PermisssionUtils.hasAllPermissionEnabled(this)) {
                    PermisssionUtils.onApplyAllPermissionRequest(this);
                } else if (!PermisssionUtils.hasAllPermission(this)) {
                    if (!PermisssionUtils.canDraw(this)) {
                        PermisssionUtils.startOverdraw(this);
                    } else if (!PermisssionUtils.canWrite(this)) {
                        PermisssionUtils.startWrite(this);
                    } else if (!hasPermissions()) {
                        PermisssionUtils.showAlertForAllOther(this, shouldRequestLockScreen);
                    }
                }
            } else {
                // The no-lock set has no overlay or write-settings step here and goes straight to
                // the alert.
                if (PermisssionUtils.hasAllPermissionEnabledNoLock(this)) {
                    PermisssionUtils.onApplyAllPermissionRequestNoLock(this);
                } else if (!PermisssionUtils.hasAllPermissionNoLock(this)) {
                    PermisssionUtils.showAlertForAllOther(this, shouldRequestLockScreen);
                }
            }
        }
        if (PermisssionUtils.hasAllPermission(this)) {
            btnLaunch.setText(R.string.btn_splash);
        }
    }

    /**
     * Called when no theme package is queued, from onCreate and again during hand-off.
     */
    protected abstract void onInit();

    private boolean shouldShowConsent() {
        return true;
    }

    @Override
    public boolean onRequestPermissionsResultHandle(int requestCode, String[] permissions, int[] grantResults) {
        return false;
    }

    @Override
    public boolean onActivityResultHandle(int requestCode, int resultCode, Intent intent) {
        return false;
    }

    /**
     * Called 2.5 s after hand-off starts, with the queued package name, unless the activity has
     * been destroyed by then.
     */
    protected abstract void openApplyActivity(String packageName);
}
