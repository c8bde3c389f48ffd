// Stand-in for the InMobi ads SDK (com.inmobi), not the real library. No ads are served.
package com.inmobi.media;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.inmobi.commons.core.configs.AdConfig;

/**
 * Builds the views of a native ad's assets. Each kind of asset has a view factory, a subclass of
 * {@link d} (the given fu$8 for images, fu$9 for GIFs). This class declares no anonymous or other
 * inner classes besides d, so no generated class name clashes with fu$8 or fu$9.
 */
class fu {

    /**
     * Factory for the views of one kind of asset: creates a view, binds an asset to it, and
     * clears it for reuse.
     */
    abstract class d {

        protected abstract View a(Context context);

        /**
         * Binds the asset to the view. The subclass puts the asset's content in; ads never load
         * in this stand-in, so there is nothing common to apply here.
         */
        protected void a(View view, ca asset, AdConfig adConfig) {
        }

        /**
         * Clears a view for reuse; true when the view can be reused.
         */
        public boolean a(View view) {
            return true;
        }
    }

    /**
     * Shows an image asset in the view. An asset carries no content in this stand-in, so the
     * view is left empty.
     */
    static void access$3000(ImageView view, ca asset) {
        view.setImageDrawable(null);
    }

    /**
     * Plays a GIF asset in the view. An asset carries no content in this stand-in, so the view
     * is left empty.
     */
    static void access$3100(fg view, ca asset) {
        view.setGifImpl(null);
    }
}
