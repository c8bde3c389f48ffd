/*
 * Runs a lock-screen control panel through one shared instance that ties Wi-Fi, Bluetooth,
 * auto-rotation, auto-brightness, ringer, torch, brightness and booster controls to system state
 * through TogglesHandler and CameraHandler. init must run first, because it stores the context,
 * the handler and the views that reset, the listeners and the ring-mode helpers use. Static
 * helpers read and write brightness settings, build themed oval backgrounds, and find a launcher
 * intent for a tagged app by scanning an "appfilter" XML resource or asset. Brightness is applied
 * to the Activity window when one is passed, and otherwise to ScreenLockImpl's window parameters.
 */
package com.welrovan.smart.android.beta.screenlock.locker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welrovan.smart.android.beta.booster.BoosterViewLock;
import com.welrovan.smart.android.beta.screenlock.views.StateCheckBox;
import com.welrovan.smart.android.beta.search.utils.CameraHandler;
import com.welrovan.smart.android.beta.search.utils.TogglesHandler;
import com.welrovan.smart.android.beta.theme.LockInterface;
import com.welrovan.smart.android.beta.widget.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ControlPanelHanlder
{
    /**
     * Base name that getXml looks for, first as a res/xml resource and then as the asset file
     * "appfilter.xml".
     */
    public final static String APPFILTER = "appfilter";

    /**
     * The panel's views are looked up in init and stay null until it runs.
     */
    private SeekBar mSeekBarBrightness;
    private CheckBox mCheckBluetooth;
    private CheckBox mCheckWifi;
    private ImageButton mCheckFlash;
    private CheckBox mCheckAutoBright;
    private CheckBox mCheckAutoRotate;
    private CheckBox mCheckRing;

    /**
     * Progress view shown in place of ibtnBoost while a boost runs; the two are swapped back when
     * it completes.
     */
    private BoosterViewLock mBoosterView;
    /**
     * Result overlay passed into init and faded in and out by showResult.
     */
    private View boosterResultLayout;
    private ImageButton ibtnBoost;

    /**
     * Stored by init and used for drawables, settings access and TogglesHandler.
     */
    private Context mContext;
    private TogglesHandler mToggleHandler;

    /**
     * Created eagerly, and the private constructor prevents other instances, so state set by init
     * stays for later calls.
     */
    public static ControlPanelHanlder _instance=new ControlPanelHanlder();
    private ControlPanelHanlder()
    {

    }

    /**
     * One listener serves four checkboxes and picks the action by view id; the ring checkbox and
     * the torch button get their own listeners.
     */
    private CompoundButton.OnCheckedChangeListener mChangeListener=new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            final int id=buttonView.getId();
            if(id==R.id.check_control_wifi)
                mToggleHandler.setWifiState(isChecked);
            else if(id==R.id.check_control_bluetooth)
                mToggleHandler.setBluetoothState(isChecked);
            else if(id==R.id.check_control_auto_bright)
            {
                // The manual slider is disabled while automatic brightness is on, matching what
                // init sets from the current mode.
                mSeekBarBrightness.setEnabled(!isChecked);
                setAutoBrightness(mContext,isChecked);
            }
            else if(id==R.id.check_control_rotate)
                mToggleHandler.setAutorotationState(isChecked);
        }
    };
    // Cycles silent -> vibrate -> normal -> silent (or vibrate on newer SDKs)
    private void setRingMode(int mode)
    {
        // mode is the current ringer mode; each case picks the next mode and the icon for it.
        Drawable drawable = null;
        int audiomode;
        // Only the move to normal uses the select color. For example, from VIBRATE the mode
        // becomes NORMAL with cp_sound_on in colorSelect, while from SILENT it becomes VIBRATE in
        // colorDeselect.
        int color = StateCheckBox.colorDeselect;

        switch (mode) {
            case AudioManager.RINGER_MODE_SILENT: {
                drawable = ContextCompat.getDrawable(mContext,R.drawable.cp_vibrate);
                audiomode = AudioManager.RINGER_MODE_VIBRATE;
                break;
            }
            case AudioManager.RINGER_MODE_VIBRATE: {
                drawable = ContextCompat.getDrawable(mContext,R.drawable.cp_sound_on);
                audiomode = AudioManager.RINGER_MODE_NORMAL;
                color = StateCheckBox.colorSelect;
                break;
            }
            case AudioManager.RINGER_MODE_NORMAL:
                // At or below M, normal goes to silent. Above M it goes to vibrate, so on those
                // versions this cycle never enters silent.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    drawable = ContextCompat.getDrawable(mContext,R.drawable.cp_sound_off);
                    audiomode = AudioManager.RINGER_MODE_SILENT;
                } else {
                    drawable = ContextCompat.getDrawable(mContext,R.drawable.cp_vibrate);
                    audiomode = AudioManager.RINGER_MODE_VIBRATE;
                }
                break;
            // The cases are the current ringer mode. Any other value returns without changing the
            // icon or the mode.
            default: return;
        }
        // Every case that reaches this line has assigned a drawable, since the default case
        // returns first.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        // The new mode is sent to the system before the icon changes, so the icon shows the mode
        // just requested.
        mToggleHandler.setSoundMode(audiomode);
        mCheckRing.setCompoundDrawablesWithIntrinsicBounds(null,drawable,null,null);
    }

    /**
     * Shows the icon for the current mode without changing it, in contrast to setRingMode, which
     * advances the mode.
     */
    private void initRingMode(int mode)
    {
        int color = StateCheckBox.colorDeselect;
        Drawable drawable = null;

        switch(mode) {
            case AudioManager.RINGER_MODE_VIBRATE: {
                drawable = ContextCompat.getDrawable(mContext,R.drawable.cp_vibrate);
                break;
            }
            case AudioManager.RINGER_MODE_SILENT: {
                drawable = ContextCompat.getDrawable(mContext, R.drawable.cp_sound_off);
                break;
            }
            case AudioManager.RINGER_MODE_NORMAL: {
                color = StateCheckBox.colorSelect;
                drawable =  ContextCompat.getDrawable(mContext,R.drawable.cp_sound_on);
                break;
            }
            // For any unknown mode the ring control is disabled and shows the sound-off icon in
            // the deselect color.
            default: {
                mCheckRing.setEnabled(false);
                drawable = ContextCompat.getDrawable(mContext, R.drawable.cp_sound_off);
            }
        }
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        mCheckRing.setCompoundDrawablesWithIntrinsicBounds(null,drawable,null,null);
    }

    /**
     * Needs init to have run, because mBoosterView is assigned there.
     */
    public void reset()
    {
        mBoosterView.update();
    }

    public void init(final Context context,View mainview,View boosterMessage)
    {
        mContext = context;
        mainview.setVisibility(View.VISIBLE);
        boosterResultLayout=boosterMessage;
        mToggleHandler = new TogglesHandler(mContext);

        mCheckWifi=mainview.findViewById(R.id.check_control_wifi);
        mCheckFlash=mainview.findViewById(R.id.btn_control_torch);
        mCheckAutoRotate=mainview.findViewById(R.id.check_control_rotate);
        mCheckAutoBright=mainview.findViewById(R.id.check_control_auto_bright);
        mCheckBluetooth=mainview.findViewById(R.id.check_control_bluetooth);
        mCheckRing=mainview.findViewById(R.id.check_control_ring);
        mSeekBarBrightness=mainview.findViewById(R.id.control_seek_brightness);

        // The slider thumb and its icon are tinted with the same select color used for active
        // toggles.
        Drawable drawable = mSeekBarBrightness.getThumb();
        drawable.setColorFilter(StateCheckBox.colorSelect,PorterDuff.Mode.SRC_ATOP);
        mSeekBarBrightness.setThumb(drawable);
        ImageView icon = mainview.findViewById(R.id.control_seek_icon);
        icon.setColorFilter(StateCheckBox.colorSelect,PorterDuff.Mode.SRC_ATOP);

        ibtnBoost = mainview.findViewById(R.id.btn_control_cleaner);
        mBoosterView = mainview.findViewById(R.id.booster_control_cleaner);
        mBoosterView.setTextDisable();
        // The booster progress view stays hidden until a boost actually starts.
        mBoosterView.setVisibility(View.INVISIBLE);

        // The brightness mode is read once here and sets both the auto checkbox and whether the
        // slider is enabled.
        final boolean autoBrightness=isAutoBrightness(mContext);
        mCheckAutoBright.setChecked(autoBrightness);
        mCheckWifi.setChecked(mToggleHandler.getWifiState());
        mCheckBluetooth.setChecked(mToggleHandler.getBluetoothState());
        mCheckAutoRotate.setChecked(mToggleHandler.getAutorotationState());
        // The torch button is disabled on devices without a torch; the click handler checks again
        // anyway.
        mCheckFlash.setEnabled(CameraHandler.getCameraHandler().isTorchAvailable(context));
        // Listeners are attached only after setChecked, so setting the initial states does not
        // write them back to the system.
        mCheckWifi.setOnCheckedChangeListener(mChangeListener);
        mCheckBluetooth.setOnCheckedChangeListener(mChangeListener);
        mCheckAutoRotate.setOnCheckedChangeListener(mChangeListener);
        mCheckAutoBright.setOnCheckedChangeListener(mChangeListener);

        int audiomode = mToggleHandler.getSoundMode();
        initRingMode(audiomode);
        // Above M, when the ringer is currently silent, the ring control is disabled; the cycle on
        // those versions never enters silent either.
        mCheckRing.setEnabled(!(audiomode==AudioManager.RINGER_MODE_SILENT&&Build.VERSION.SDK_INT > Build.VERSION_CODES.M));
        mCheckRing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checked flag is ignored. Each click reads the current system mode again and
                // moves it one step along the cycle.
                setRingMode(mToggleHandler.getSoundMode());
            }
        });

        mSeekBarBrightness.setEnabled(!autoBrightness);
        // The 0 to 255 range matches setBrightness, which divides by 255f, and the raw value read
        // by getBrightness.
        mSeekBarBrightness.setMax(255);
        // If the setting is missing, getBrightness returns 255, so the slider starts at full.
        mSeekBarBrightness.setProgress(getBrightness(mContext));
        mSeekBarBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // Only releasing the slider saves the value to the system setting.
                setBrightness(mContext, seekBar.getProgress(),true);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // While dragging, only the window brightness is overridden and nothing is saved;
                // changes made in code are ignored.
                if(fromUser)
                    setBrightness(mContext, seekBar.getProgress(),false);
            }
        });
        mCheckFlash.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Torch availability is checked again on each click.
                if(CameraHandler.getCameraHandler().isTorchAvailable(context))
                {
                    // The torch state is flipped and mirrored as the button's selected state,
                    // which the StateListDrawable from setTheme draws in its pressed color.
                    boolean newState=!CameraHandler.getCameraHandler().getTorchState();
                    CameraHandler.getCameraHandler().setTorchState(newState);
                    mCheckFlash.setSelected(newState);
                }
            }
        });

        ibtnBoost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // boost returns true only when a boost starts; only then are the button and
                // progress view swapped. The completion callback swaps them back and shows the
                // message.
                if(mBoosterView.boost(new BoosterViewLock.IBoosterListener() {
                    @Override
                    public void onBoostComplated(String message) {
                        mBoosterView.setVisibility(View.INVISIBLE);
                        ibtnBoost.setVisibility(View.VISIBLE);
                        showResult(message);
                    }
                }))
                {
                    ibtnBoost.setVisibility(View.INVISIBLE);
                    mBoosterView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    /**
     * Reassigns mSeekBarBrightness from the given panel. The "seekbar" drawable from the lock pack
     * replaces the progress drawable only when it is not null.
     */
    public void setTheme(View panel, LockInterface lockPack)
    {
        mSeekBarBrightness = panel.findViewById(R.id.control_seek_brightness);
        Drawable d = lockPack.loadDrawable("seekbar");
        if(d!=null) mSeekBarBrightness.setProgressDrawable(d);

        // Each view gets its own StateListDrawable from a separate call, since one Drawable
        // instance holds state and bounds for a single view.
        panel.findViewById(R.id.btn_control_calc).setBackground(getShapeDrawable(lockPack));
        panel.findViewById(R.id.btn_control_torch).setBackground(getShapeDrawable(lockPack));
        panel.findViewById(R.id.fr_control_boost).setBackground(getShapeDrawable(lockPack));
    }
    /**
     * Both colors come from the lock pack, with built-in fallbacks. The pressed fallback is the
     * normal RGB with lower alpha.
     */
    public static Drawable getShapeDrawable(LockInterface lockPack)
    {
        int colorN = lockPack.getColor("bg_control_cirle_normal", 0xff0a45a8);
        int colorP = lockPack.getColor("bg_control_cirle_press", 0xb10a45a8);

        ShapeDrawable normalShape = new ShapeDrawable(new OvalShape());
        normalShape.getPaint().setColor(colorN);

        ShapeDrawable pressedShape = new ShapeDrawable(new OvalShape());
        pressedShape.getPaint().setColor(colorP);

        LayerDrawable normal = new LayerDrawable(new Drawable[] { normalShape });
        LayerDrawable pressed = new LayerDrawable(new Drawable[] { pressedShape });

        StateListDrawable state = new StateListDrawable();
        // A StateListDrawable uses the first entry that matches. The empty state set matches
        // everything, so it has to be added last or the selected color would never show.
        state.addState(new int[]{android.R.attr.state_selected},pressed );
        state.addState(new int[] {},normal);
        return  state;
    }

    /**
     * Returns null when no activity tagged "app_calculator" can be resolved. Request code 2 and
     * FLAG_UPDATE_CURRENT make a repeat call reuse and update the same PendingIntent. From S on, a
     * mutability flag is required, hence FLAG_IMMUTABLE.
     */
    public static PendingIntent getCalcApp(Context c)
    {
        Intent intent = getIntentByTag(c,"app_calculator");
        if(intent!=null)
        {
            return PendingIntent.getActivity(c, 2,
                    intent, Build.VERSION.SDK_INT>=Build.VERSION_CODES.S ?  PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE:PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return null;
    }
    static Handler handler=new Handler();

    /**
     * The message text is always updated. If the overlay is already visible, the method returns
     * early so a running fade is not restarted.
     */
    private void showResult(String message)
    {
        TextView tvResult = boosterResultLayout.findViewById(R.id.boost_result);
        tvResult.setText(message);
        if(boosterResultLayout.getVisibility()==View.VISIBLE)
            return;

        boosterResultLayout.setVisibility(View.VISIBLE);

        // Timing is a 1 s fade-in, a 3 s hold (the fade-out's start delay), then a 1 s fade-out,
        // about 5 s in all, after which the overlay is set to GONE.
        AnimatorSet fadeAniSet = new AnimatorSet();
        Animator fadeIn = ObjectAnimator.ofFloat(boosterResultLayout, "alpha", 0f, 1f);
        fadeIn.setDuration(1000);
        fadeIn.setInterpolator(new AccelerateDecelerateInterpolator());

        Animator fadeOut = ObjectAnimator.ofFloat(boosterResultLayout, "alpha", 1f, 0f);
        fadeOut.setDuration(1000);
        fadeOut.setStartDelay(3000);
        fadeOut.setInterpolator(new DecelerateInterpolator());
        fadeAniSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                boosterResultLayout.setVisibility(View.GONE);
            }
        });
        fadeAniSet.playSequentially(fadeIn, fadeOut);
        fadeAniSet.start();
    }

    /**
     * Falls back to 255, full brightness, when the setting does not exist.
     */
    public static int getBrightness(Context context)
    {
        try {
            return Settings.System.getInt(context.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS);

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return 255;
    }
    public static boolean isAutoBrightness(Context context)
    {
        boolean automatic = false;
        try {
            // A missing setting counts as manual.
            automatic = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return automatic;
    }
    /**
     * Any failure, such as a SecurityException when the app cannot write system settings, is
     * printed and ignored.
     */
    public static void setAutoBrightness(Context context,boolean value)
    {
        try{
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, value?Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * With save set, the value is written to the system setting; without the write-settings
     * permission that write is skipped. In every case the current window brightness is also
     * overridden.
     */
    public static void setBrightness(final Context context, final int value, boolean save)
    {
        if(save)
        {
            ContentResolver cResolver = context.getContentResolver();
            try {
                Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An Activity context overrides its own window. Any other context uses the ScreenLockImpl
        // instance's window parameters instead.
        if(context!=null&&context instanceof Activity)
        {
            Window window = ((Activity)context).getWindow();
            WindowManager.LayoutParams layoutpars = window.getAttributes();
            // Maps 0 to 255 onto the 0.0 to 1.0 window scale; for example, 128 gives about 0.502.
            layoutpars.screenBrightness=value/255f;
            window.setAttributes(layoutpars);
        }
        else
        {
            // With no lock instance the window brightness is left unchanged, although a saved
            // value has already been written above.
            if(ScreenLockImpl._instance==null)
                return;
            WindowManager.LayoutParams params=ScreenLockImpl._instance.getWindowLayoutParams();
            if(params!=null)
            {
                params.screenBrightness=value/255f;
                ScreenLockImpl._instance.updateLayoutParam(params);
            }
        }
    }

    /**
     * Collects the component attribute of every "item" whose drawable attribute equals tagName,
     * then returns a launcher intent for the first installed, exported activity that requires no
     * permission. Otherwise it returns null.
     */
    public static Intent getIntentByTag(Context context,String tagName)
    {
        XmlPullParser parser = getXml(context.getPackageManager(), context.getPackageName(), APPFILTER);
        List<String> components=new ArrayList<>();
        try{
            String component = null;
            String drawable = null;

            // A null parser skips the loop, leaves components empty and makes the method return
            // null.
            while (parser != null && parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                if (!parser.getName().equals("item")) {
                    continue;
                }

                try {
                    component = parser.getAttributeValue(null, "component");
                    drawable = parser.getAttributeValue(null, "drawable");
                    if(drawable!=null&&drawable.equals(tagName)&&component!=null)
                        components.add(component);
                } catch (Exception e) {
                    continue;
                }
            }
        }catch (XmlPullParserException | IOException e) { e.printStackTrace(); }
        // Only a resource-backed parser is closed here; an asset-backed parser is not an
        // XmlResourceParser.
        if (parser instanceof XmlResourceParser) ((XmlResourceParser) parser).close();
        if(components.size()==0)
            return null;
        try{
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER);
            for(String entry : components)
            {
                // Expects entries shaped like "ComponentInfo{a.b/a.b.Main}", giving package "a.b"
                // and class "a.b.Main". A malformed entry throws here, outside the inner try, so
                // the outer catch ends the whole search with null.
                String[] parts = entry.split("/");
                String packageName = parts[0].substring(parts[0].indexOf("{")+1);
                String className = parts[1].substring(0,parts[1].indexOf("}"));
                try{
                    ApplicationInfo info = null;
                    try {
                        info = pm.getApplicationInfo(packageName, 0);
                        String srcDir = info.sourceDir;
                        // Skips a package that is installed but whose APK path no longer exists.
                        if(!new File(srcDir).exists()) continue;
                    } catch (PackageManager.NameNotFoundException e) {
                        continue;
                    }
                    // The same intent object is reused, and its component is overwritten for each
                    // entry.
                    intent.setComponent(new ComponentName(packageName, className));
                    ResolveInfo res=pm.resolveActivity(intent,intent.getFlags());
                    if(res!=null&&res.activityInfo!=null)
                    {
                        // Activities that are not exported are skipped. Exported ones that declare
                        // a permission also fall through to the next entry.
                        if(!res.activityInfo.exported)
                            continue;
                        else if(res.activityInfo.permission==null
                                ||res.activityInfo.permission.isEmpty())
                            return intent;
                    }
                }catch(Exception e){ e.printStackTrace();}
            }
        } catch (Exception e) {}
        return null;
    }
    /**
     * Looks in the given package's resources for res/xml/<filename> first. If its identifier is 0,
     * it falls back to the asset "<filename>.xml", parsed as UTF-8. Any failure logs and returns
     * null.
     */
    private static XmlPullParser getXml(PackageManager packageManager, String packageName, String filename){
        Resources res ;
        InputStream inputStream ;
        XmlPullParser xmlInput=null;

        try {
            res = packageManager.getResourcesForApplication(packageName);
            int id = res.getIdentifier(filename, "xml", packageName);
            if(id==0)
            {
                XmlPullParserFactory pullParserFactory;
                pullParserFactory = XmlPullParserFactory.newInstance();
                xmlInput = pullParserFactory.newPullParser();
                inputStream = res.getAssets().open(filename+".xml");
                xmlInput.setInput(inputStream, Xml.Encoding.UTF_8.toString());
            }
            else
                xmlInput=packageManager.getXml(packageName,id,null);
        } catch (PackageManager.NameNotFoundException | IOException | XmlPullParserException e) {
            Log.e("Error getXml", "Failed to get " + filename);
            return null;
        }

        return xmlInput;
    }
}
