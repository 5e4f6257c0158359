/*
 * Crops images into a circle for Glide, with CircleCrop doing all the work.
 */
package net.melvelin.zkb.component.images;

import android.content.Context;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

/**
 * Glide 圆形图片
 */
public class GlideCircleTransform extends CircleCrop {

    public GlideCircleTransform(Context context) {
    }
}
