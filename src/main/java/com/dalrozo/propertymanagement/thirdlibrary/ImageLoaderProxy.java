/*
 * Static helpers that load images into ImageViews with Glide. An empty or null URL skips Glide and
 * sets a fallback resource directly. The network variants differ only in cache, scaling, thumbnail
 * and placeholder settings. The display, displayChat, display1 and displayPerson variants wrap the
 * URL in MYGlideUrl so that each request carries a referer header built from the app host.
 */
package com.dalrozo.propertymanagement.thirdlibrary;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.target.SimpleTarget;
import com.hyphenate.util.DensityUtil;
import com.dalrozo.propertymanagement.App;
import com.dalrozo.propertymanagement.R;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public final class ImageLoaderProxy {

    public static void init(final Context context) {
    }

    public static void display(String url, ImageView image) {
    }
    /**
     * Loads the URL as a Bitmap into the caller's target with Glide defaults; the given context
     * sets the request's lifecycle, and the URL is not checked for emptiness.
     */
    public static void getImageBitmap(Context context, String url, SimpleTarget target) {
        Glide.with(context).load(url).asBitmap().into(target);
    }

    public static void display(Context context, String url, ImageView tartget) {
        if (TextUtils.isEmpty(url)) {
            tartget.setImageResource(R.drawable.holder);
        } else {
            // The application context keeps the request alive past any one screen;
            // DiskCacheStrategy.ALL caches both source and resized results, and thumbnail(0.5f)
            // shows a half-resolution version first.
            Glide.with(context.getApplicationContext())
                    .load(new MYGlideUrl(url))
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fitCenter()
                    .dontAnimate()
                    .thumbnail(0.5f)
                    .placeholder(R.drawable.holder)
                    .error(R.drawable.holder)
                    .into(tartget);
        }
    }
    /**
     * Same as display but with no fitCenter and no thumbnail pass.
     */
    public static void displayChat(Context context, String url, ImageView tartget) {
        if (TextUtils.isEmpty(url)) {
            tartget.setImageResource(R.drawable.holder);
        } else {
            Glide.with(context.getApplicationContext())
                    .load(new MYGlideUrl(url))
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .placeholder(R.drawable.holder)
                    .error(R.drawable.holder)
                    .into(tartget);
        }
    }


    /**
     * Same as display but sets no placeholder or error drawable.
     */
    public static void display1(Context context, String url, ImageView tartget) {
        if (TextUtils.isEmpty(url)) {
            tartget.setImageResource(R.drawable.holder);
        } else {
            Glide.with(context.getApplicationContext())
                    .load(new MYGlideUrl(url))
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fitCenter()
                    .dontAnimate()
                    .thumbnail(0.5f)
                    .into(tartget);
        }
    }

    /**
     * Loads the plain URL string, so no referer header is sent.
     */
    public static void displayUrl(Context context, String url, ImageView tartget) {
        if (TextUtils.isEmpty(url)) {
            tartget.setImageResource(R.drawable.holder);
        } else {
            Glide.with(context.getApplicationContext())
                    .load(url)
                    .fitCenter()
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .thumbnail(0.5f)
                    .placeholder(R.drawable.holder)
                    .error(R.drawable.holder)
                    .into(tartget);
        }
    }

    /**
     * The radius is in dp and becomes pixels through dip2px, e.g. 8 dp at density 2.0 gives 16 px;
     * only the top corners are rounded, with margin 0.
     */
    public static void displayUrlDialog(Context context, int radius, String url, ImageView tartget) {
        if (TextUtils.isEmpty(url)) {
            tartget.setImageResource(R.color.transparent);
        } else {
            RoundedCornersTransformation roundedCornersTransformation = new RoundedCornersTransformation(context, DensityUtil.dip2px(context, radius), 0, RoundedCornersTransformation.CornerType.TOP);
            // skipMemoryCache(true) makes each call decode again from the disk cache or network
            // instead of reusing a bitmap in memory.
            Glide.with(context.getApplicationContext())
                    .load(url)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fitCenter()
                    .dontAnimate()
                    .thumbnail(0.5f)
                    .placeholder(R.color.transparent)
                    .error(R.color.transparent)
                    .bitmapTransform(roundedCornersTransformation)
                    .into(tartget);
        }
    }

    /**
     * No disk cache strategy is set, so Glide's default applies, and there is no thumbnail pass.
     */
    public static void displayLocal(Context context, String url, ImageView tartget) {
        if (TextUtils.isEmpty(url)) {
            tartget.setImageResource(R.drawable.holder);
        } else {
            Glide.with(context.getApplicationContext())
                    .load(url)
                    .fitCenter()
                    .skipMemoryCache(false)
                    .dontAnimate()
                    .placeholder(R.drawable.holder)
                    .error(R.drawable.holder)
                    .into(tartget);
        }
    }
    /**
     * An empty or null url shows the head_default image without loading. The
     * head_default placeholder shows only while loading; on error the generic holder image is
     * shown.
     */
    public static void displayPerson(Context context, String url, ImageView tartget) {
        if (TextUtils.isEmpty(url)) {
            tartget.setImageResource(R.drawable.head_default);
            return;
        }
        // Uses the given context rather than the application context, so the request follows that
        // context's lifecycle.
        Glide.with(context)
                .load(new MYGlideUrl(url))
                .fitCenter()
                .dontAnimate()
                .thumbnail(0.5f)
                .placeholder(R.drawable.head_default)
                .error(R.drawable.holder)
                .into(tartget);

    }

    static class MYGlideUrl extends GlideUrl {
        public MYGlideUrl(String url) {
            super(url, new LazyHeaders.Builder().addHeader("referer", App.getInstance().getHost() + "/*").build());
        }
    }
}
