/*
 * Full-screen image viewer. The constructor stores the activity and loader, setUrls supplies the
 * list and starting page, and create builds a black ViewPager inside a full-screen Dialog and
 * shows it. Each page is a new ImageView that loads its URL through FileDownLoader and dismisses
 * the dialog on tap. The pager removes pages when it destroys them.
 */
package net.melvelin.baselibrary.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import net.melvelin.baselibrary.utils.FileDownLoader;

/**
 * 全屏查看图片：左右滑动切换，点击关闭
 */
public class ScaleImageView {

	private Activity activity;
	private FileDownLoader loader;
	/**
	 * Empty by default, so calling create without setUrls shows a pager with no pages.
	 */
	private List<String> urls = new ArrayList<>();
	private int startIndex;

	public ScaleImageView(Activity activity, FileDownLoader loader) {
		this.activity = activity;
		this.loader = loader;
	}

	public void setUrls(List<String> urls, int startIndex) {
		this.urls = urls;
		this.startIndex = startIndex;
	}

	public void create() {
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		ViewPager pager = new ViewPager(activity);
		pager.setBackgroundColor(Color.BLACK);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is the view itself, so identity comparison matches them.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(activity);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				loader.load(imageView, urls.get(position));
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removes the same view that instantiateItem returned.
				container.removeView((View) object);
			}
		});
		// Runs after the adapter is set, so the index is checked against the count; ViewPager
		// clamps an index outside 0..size-1.
		pager.setCurrentItem(startIndex);
		dialog.setContentView(pager);
		dialog.show();
	}
}
