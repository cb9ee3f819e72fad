/* Stand-in for Transferee's GlideImageLoader (library not served): a Transferee ImageLoader that loads with Glide. */
package com.vansz.glideimageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.hitomi.tilibrary.loader.ImageLoader;

public class GlideImageLoader implements ImageLoader {
    private final Context mContext;

    private GlideImageLoader(Context context) {
        mContext = context;
    }

    public static GlideImageLoader with(Context context) {
        return new GlideImageLoader(context);
    }

    @Override
    public void loadSource(String url, ImageView target, int missPlaceHolder, int errorPlaceHolder) {
        Context context = mContext != null ? mContext : target.getContext();
        RequestManager manager = Glide.with(context);
        RequestBuilder<Drawable> request = manager.load(url);
        if (missPlaceHolder != 0) {
            request = request.placeholder(missPlaceHolder).fallback(missPlaceHolder);
        }
        if (errorPlaceHolder != 0) {
            request = request.error(errorPlaceHolder);
        }
        request.into(target);
    }
}
