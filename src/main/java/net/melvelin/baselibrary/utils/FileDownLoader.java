/*
 * Loads an image URL into an ImageView through Glide, scoped to the view's context.
 */
package net.melvelin.baselibrary.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 下载网络图片并显示到 ImageView（ScaleImageView 使用）
 */
public class FileDownLoader {

	public void load(ImageView imageView, String url) {
		Glide.with(imageView.getContext()).load(url).into(imageView);
	}
}
