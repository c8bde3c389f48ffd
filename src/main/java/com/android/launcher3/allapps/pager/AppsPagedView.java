/*
 * Builds the Pager drawer. setApps tears down every page and rebuilds them from the app list,
 * cutting the list into pages of rows times columns cells. Each app is placed by its index within
 * its page. The transition effect is read from the app settings when the view is made.
 */
package com.android.launcher3.allapps.pager;

import android.content.Context;
import android.util.AttributeSet;

import com.android.launcher3.AppInfo;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.PagedView;
import com.android.launcher3.R;
import com.welrovan.smart.android.beta.settings.AppSettings;

import java.util.List;

/**
 * The app drawer's pages side by side (the Pager drawer style): rows by columns of app icons on
 * each page, filled row by row, below the drawer's search bar. The pages move with the drawer's
 * transition effect.
 */
public class AppsPagedView extends PagedView {

    public AppsPagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The transition is set here from settings; setApps does not apply it again.
        setFromString(this, AppSettings.get(context).getPagerScreenTransition());
    }

    /**
     * Lays the apps out on pages anew, in order; the page in view stays when it is still there.
     */
    public void setApps(List<AppInfo> apps, int rows, int columns, int textColor) {
        // Read before removeAllViews, which leaves no pages to count.
        final int currentPage = getCurrentPage();
        removeAllViews();
        final int pageSize = rows * columns;
        // The first == 0 test makes one page even when apps is empty, so the drawer always has a
        // page. Example: 30 apps with 4 rows by 5 columns give pageSize 20, so pages start at 0
        // and 20, and the second page holds 10 icons.
        for (int first = 0; first == 0 || first < apps.size(); first += pageSize) {
            final CellLayout page = new CellLayout(getContext());
            page.setGridSize(columns, rows);
            page.setPadding(0, getResources().getDimensionPixelSize(R.dimen.all_apps_extra_search_padding), 0, 0);
            for (int i = first; i < Math.min(first + pageSize, apps.size()); i++) {
                final BubbleTextView icon = new BubbleTextView(getContext());
                icon.applyFromApplicationInfo(apps.get(i));
                icon.setTextColor(textColor);
                // The cell comes from the index within the page: with 5 columns, the app at i = 27
                // on the page starting at 20 lands at column 2, row 1.
                page.addViewToCellLayout(icon, (i - first) % columns, (i - first) / columns);
            }
            addView(page);
        }
        setCurrentPage(currentPage);
    }
}
