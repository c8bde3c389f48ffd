/*
 * Lists page transition effects in a RecyclerView and applies the tapped one to the workspace or,
 * in drawer mode, to the app drawer pager. Each tap saves the effect key to AppSettings and
 * applies it. It then retints the list so only the selected icon takes the theme colour, and
 * previews the effect by scrolling the target right and back left. The preview runs on a
 * main-looper Handler, and starting it or switching modes cancels any pending step.
 */
package com.welrovan.smart.androidx;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.Launcher;
import com.android.launcher3.PagedView;
import com.android.launcher3.R;
import com.android.launcher3.Workspace;
import com.android.launcher3.allapps.pager.AppsPagedView;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.ThemeSettings;

import java.util.ArrayList;
import java.util.List;

public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectHolder> {
  /**
   * Icons follow the order of the effect_names array; the constructor pairs them by index and
   * wraps past the end.
   */
  public static int[] effectIcons = {
      R.drawable.ef_none, R.drawable.ef_zoomin, R.drawable.ef_zoomout, R.drawable.ef_rotateup, R.drawable.ef_rotatedown,
      R.drawable.ef_cubein, R.drawable.ef_cubeout, R.drawable.ef_stack, R.drawable.ef_acordian, R.drawable.ef_flip, R.drawable.ef_cylinderin,
      R.drawable.ef_cylinderout, R.drawable.ef_carousel, R.drawable.ef_overview, R.drawable.ef_croos};
  private final Launcher launcher;
  private final List<Effect> items = new ArrayList<>();
  private final Workspace mWorkspace;
  private final AppsPagedView pagedView;
  private final int tintColor;
  /**
   * Key of the current effect for the active target, compared with each item's key during binding.
   */
  private String selected;
  /**
   * False targets the workspace and its desktop effect setting; true targets the drawer pager and
   * its pager transition setting.
   */
  private boolean drawerMode = false;

  public EffectAdapter(Launcher launcher) {
    this.launcher = launcher;
    mWorkspace = launcher.getWorkspace();
    pagedView = launcher.getDrawerPageView();
    selected = AppSettings.get().getDesktopEffect();
    items.clear();
    tintColor = ThemeSettings.get().effectSelectColor();
    // Names and values are paired by index, so values needs at least as many entries as names, or
    // the loop throws ArrayIndexOutOfBoundsException.
    String[] names = launcher.getResources().getStringArray(R.array.effect_names);
    String[] values = launcher.getResources().getStringArray(R.array.effect_values);
    int i = 0;
    for (String name : names) {
      Effect effect = new Effect();
      effect.key = values[i];
      effect.name = name;
      // Icons wrap when there are more names than drawables. With 15 drawables, i = 15 reuses
      // effectIcons[0].
      effect.resId = effectIcons[i % effectIcons.length];
      items.add(effect);
      i++;
    }
  }

  public void setDrawerMode(boolean drawerMode) {
    this.drawerMode = drawerMode;
    // Reloads the selection from the new target's setting and stops any preview still running on
    // the old target.
    selected = drawerMode ? AppSettings.get().getPagerScreenTransition() : AppSettings.get().getDesktopEffect();
    removeAnimate();
    notifyDataSetChanged();
  }

  @Override public EffectHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    return new EffectHolder(LayoutInflater.from(launcher).inflate(R.layout.adapter_effect_item, viewGroup, false));
  }

  @Override public void onBindViewHolder(EffectHolder holder, int position) {
    final Effect effect = items.get(position);

    holder.tvName.setText(effect.name);
    // SRC_ATOP tints only the drawn pixels: the selected effect takes tintColor, and every other
    // icon is white.
    holder.imageView.setColorFilter(selected.equals(effect.key) ? tintColor : Color.WHITE, PorterDuff.Mode.SRC_ATOP);
    holder.imageView.setImageResource(effect.resId);
    holder.itemView.setOnClickListener(view -> {
      // The setting is saved before the effect is applied, and notifyDataSetChanged then moves the
      // tint from the old item to the new one.
      selected = effect.key;
      if (drawerMode) {
        AppSettings.get().setPagerScreenTransition(selected);
        AppsPagedView.setFromString(pagedView, selected);
      } else {
        AppSettings.get().setDesktopEffect(selected);
        PagedView.setFromString(mWorkspace, selected);
      }
      notifyDataSetChanged();
      animate();
    });
  }

  private Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Counts preview steps; together with offset it limits a preview to two steps.
   */
  private int animateCount = 0;
  private int offset = 0;
  /**
   * Trace: animate sets offset to 1 and the count to 0. The first run, after 1 s, scrolls right,
   * sets offset to -1 and the count to 1, then reposts. The second run, 1 s later, scrolls left,
   * sets offset to 1 and the count to 2, then stops.
   */
  private Runnable mRunnable = new Runnable() {
    @Override public void run() {
      if (drawerMode) {
        if (offset > 0) {
          pagedView.scrollToRight();
        } else {
          pagedView.scrollToLeft();
        }
        offset = -offset;
        animateCount++;
        if (animateCount >= 2) return;
        handler.postDelayed(mRunnable, 1000);
      } else {
        if (offset > 0) {
          mWorkspace.scrollToRight();
        } else {
          mWorkspace.scrollToLeft();
        }
        offset = -offset;
        animateCount++;
        if (animateCount >= 2) return;
        handler.postDelayed(mRunnable, 1000);
      }
    }
  };

  private void animate() {
    // Cancels a preview still pending, so repeated taps restart it rather than run two at once.
    handler.removeCallbacks(mRunnable);
    animateCount = 0;
    if (drawerMode) {
      // With fewer than three pages no preview is posted; otherwise the target first jumps to page
      // 0, so the preview starts from the first page.
      if (pagedView.getPageCount() < 3) return;
      if (pagedView.getCurrentPage() > 0) pagedView.setCurrentPage(0);
      offset = 1;
    } else {
      if (mWorkspace.getPageCount() < 3) return;
      if (mWorkspace.getCurrentPage() > 0) mWorkspace.setCurrentPage(0);
      offset = 1;
    }
    handler.postDelayed(mRunnable, 1000);
  }

  public void removeAnimate() {
    // Only cancels and resets the count; offset is left as it is because animate sets it again.
    handler.removeCallbacks(mRunnable);
    animateCount = 0;
  }

  @Override public int getItemCount() {
    return items.size();
  }

  static class EffectHolder extends RecyclerView.ViewHolder {
    private ImageView imageView;
    private TextView tvName;

    public EffectHolder(View itemView) {
      super(itemView);
      tvName = itemView.findViewById(R.id.tv_title);
      imageView = itemView.findViewById(R.id.im_image);
      // Text colour comes from the workspace theme and is set once per holder.
      tvName.setTextColor(ThemeSettings.get().getWorkspaceAppTextColor());
    }
  }

  /**
   * key is the value stored in AppSettings and passed to setFromString, name is the shown label,
   * and resId is the icon drawable.
   */
  private static class Effect {
    String key;
    String name;
    int resId;
  }
}
