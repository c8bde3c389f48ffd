// Stand-in for the InMobi ads SDK (com.inmobi), not the real library. No ads are served.
package com.inmobi.media;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * View that plays a native ad's GIF asset.
 */
class fg extends ImageView {

    fg(Context context) {
        super(context);
    }

    /**
     * Shows the given GIF drawable and starts it when it animates; null clears the view.
     */
    void setGifImpl(Drawable gif) {
        setImageDrawable(gif);
        if (gif instanceof Animatable) {
            ((Animatable) gif).start();
        }
    }
}
