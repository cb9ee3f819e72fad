/* Stand-in for Transferee's TransferConfig (library not served): the image URLs, placeholders and loader for one preview. */
package com.hitomi.tilibrary.transfer;

import java.util.ArrayList;
import java.util.List;

import com.hitomi.tilibrary.loader.ImageLoader;

public class TransferConfig {
    private final List<String> mSourceUrlList;
    private final int mErrorPlaceHolder;
    private final int mMissPlaceHolder;
    private final ImageLoader mImageLoader;

    private TransferConfig(Builder builder) {
        mSourceUrlList = new ArrayList<>(builder.mSourceUrlList);
        mErrorPlaceHolder = builder.mErrorPlaceHolder;
        mMissPlaceHolder = builder.mMissPlaceHolder;
        mImageLoader = builder.mImageLoader;
    }

    public static Builder build() {
        return new Builder();
    }

    public List<String> getSourceUrlList() {
        return mSourceUrlList;
    }

    public int getErrorPlaceHolder() {
        return mErrorPlaceHolder;
    }

    public int getMissPlaceHolder() {
        return mMissPlaceHolder;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public static class Builder {
        private List<String> mSourceUrlList = new ArrayList<>();
        private int mErrorPlaceHolder;
        private int mMissPlaceHolder;
        private ImageLoader mImageLoader;

        public Builder setSourceUrlList(List<String> sourceUrlList) {
            mSourceUrlList = sourceUrlList == null ? new ArrayList<String>() : sourceUrlList;
            return this;
        }

        public Builder setErrorPlaceHolder(int errorPlaceHolder) {
            mErrorPlaceHolder = errorPlaceHolder;
            return this;
        }

        public Builder setMissPlaceHolder(int missPlaceHolder) {
            mMissPlaceHolder = missPlaceHolder;
            return this;
        }

        public Builder setImageLoader(ImageLoader imageLoader) {
            mImageLoader = imageLoader;
            return this;
        }

        public TransferConfig create() {
            return new TransferConfig(this);
        }
    }
}
