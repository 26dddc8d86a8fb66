/*
 * Wraps Glide image loads into an ImageView, with each method building one request from the
 * application context and using the same resource id as both placeholder and error image.
 * getInstance hands out one shared instance, created on first use. The variants differ in how the
 * image is fitted: as loaded, center-cropped, or made circular through GlideCircleTransform. They
 * also differ in caching: no disk or memory cache, memory only, or full disk caching.
 */
package org.galdara.cg.utils.glide;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.galdara.cg.App;

public class GlideLoader {

	public static GlideLoader	instance;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static GlideLoader getInstance() {
		if (instance==null){
			instance=new GlideLoader();
		}
		return instance;
	}

	public void loadImage(String path,ImageView imageView,int placeholder) {
		Glide.with(App.getContext())
				.load(path)
				.placeholder(placeholder)
				.error(placeholder)
				.crossFade()
				.into(imageView);
	}
	/**
	 * Applies centerCrop, which fills the view and trims overflow, before the error image and
	 * cross-fade are set.
	 */
	public void loadImageCenterCrop(String path,ImageView imageView,int placeholder) {
		Glide.with(App.getContext())
				.load(path)
				.placeholder(placeholder)
				.centerCrop()
				.error(placeholder)
				.crossFade()
				.into(imageView);
	}
	/**
	 * Turns off both the disk and memory caches, so each call fetches path again and shows its
	 * current content even if the image at that path changed.
	 */
	public void loadRoundImageViewNoCache(String path,ImageView imageView,int placeholder){
		Glide.with(App.getContext())
				.load(path)
				.diskCacheStrategy(DiskCacheStrategy.NONE)
				.placeholder(placeholder)
				.error(placeholder)
				.skipMemoryCache(true)
				.transform(new GlideCircleTransform(App.getContext()))
				.into(imageView);
	}
	/**
	 * Keeps the memory cache, unlike the method above, so a repeat load in the same process can
	 * reuse the decoded image.
	 */
	public void loadRoundImageViewNoCache_(String path,ImageView imageView,int placeholder){
		Glide.with(App.getContext())
				.load(path)
				.diskCacheStrategy(DiskCacheStrategy.NONE)
				.placeholder(placeholder)
				.error(placeholder)
				.transform(new GlideCircleTransform(App.getContext()))
				.into(imageView);
	}
	/**
	 * Caches on disk with DiskCacheStrategy.ALL, so later loads of the same path can skip the
	 * network.
	 */
	public void loadRoundImageView(String path,ImageView imageView,int placeholder){
		Glide.with(App.getContext())
				.load(path)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(placeholder)
				.error(placeholder)
				.transform(new GlideCircleTransform(App.getContext()))
				.into(imageView);
	}
}
