/* Stand-in for Transferee's ImageLoader (library not served): how the preview loads one image into an ImageView. */
package com.hitomi.tilibrary.loader;

import android.widget.ImageView;

public interface ImageLoader {
    /**
     * Loads url into target. missPlaceHolder (0 for none) shows while loading or when there is no
     * url; errorPlaceHolder (0 for none) shows when loading fails.
     */
    void loadSource(String url, ImageView target, int missPlaceHolder, int errorPlaceHolder);
}
