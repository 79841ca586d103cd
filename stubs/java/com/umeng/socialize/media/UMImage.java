package com.umeng.socialize.media;

import android.content.Context;

/** Stand-in for Umeng share's UMImage: an image (here a drawable resource) to show with a share. */
public class UMImage {

    public final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}
