/*
 * Loads images into ImageViews through Glide, with one static method per combination of image
 * source (URL string, drawable resource id or File) and styling. URL, resource and File requests
 * differ only in what is loaded, while the styling steps are shared. The options used are a
 * circular crop, a uniform rounded corner, top-only rounded corners, and placeholder or error
 * drawables. Nothing is kept between calls, because each method builds and starts its own request.
 */
package com.galnovel.mylibrary.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.galnovel.mylibrary.R;
import com.galnovel.mylibrary.util.PopwindowUtils.Util;
import com.galnovel.mylibrary.widget.GlideRoundTransform;

import java.io.File;

public class GlideUtil {

    /**
     * Skips the memory cache, and DiskCacheStrategy.DATA stores only the fetched source bytes.
     * Every display therefore decodes and crops to a circle again, with the head drawable shown
     * while loading and on failure.
     */
    public static void displayAvatar(Context context, String url, ImageView img) {
        Glide.with(context).asDrawable()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .load(url)
                .apply(RequestOptions.bitmapTransform(new GlideCircleTransform(context)))
                .placeholder(R.drawable.head)
                .error(R.drawable.head)
                .into(img);
    }

    /**
     * Same circle crop and head drawables as the URL avatar, but with Glide's default caching.
     */
    public static void displayAvatar(Context context, int res, ImageView img) {
        Glide.with(context)
                .load(res)
                .apply(RequestOptions.bitmapTransform(new GlideCircleTransform(context)))
                .placeholder(R.drawable.head)
                .error(R.drawable.head)
                .into(img);
    }

    public static void display(Context context, String url, ImageView img) {
        // Appends the style query suffix to every URL unconditionally. The load placeholder and
        // the error drawable are different images.
        Glide.with(context).load(url + "?x-oss-process=style/b31")
                .dontAnimate()
                .placeholder(R.drawable.ic_placeload)
                .error(R.drawable.head)
                .into(img);

    }

    /**
     * Same suffixed request as display, but no placeholder or error drawable is set.
     */
    public static void display31(Context context, String url, ImageView img) {
        Glide.with(context).load(url + "?x-oss-process=style/b31")
                .dontAnimate()
                .into(img);

    }

    public static void displayGlideRound(Context context, String url, ImageView img, int radius) {
        // Passes radius to GlideRoundTransform unchanged, whereas displayTop first runs its radius
        // through Util.dip2px.
        Glide.with(context).load(url)
                .transform(new GlideRoundTransform(context, radius))
                .into(img);

    }

    /**
     * No placeholder, error drawable or transform; only the default request.
     */
    public static void display(Context context, int res, ImageView img) {
        Glide.with(context)
                .load(res)
                .into(img);
    }


    public static void display(Context context, File file, ImageView img) {
        Glide.with(context)
                .load(file)
                .into(img);
    }


    public static void displayTop(Context context, String url, ImageView img, int radius) {
        // Converts the radius through Util.dip2px before building the corner transform.
        CornerTransform transformation = new CornerTransform(context, Util.dip2px(context, radius));
        //只是绘制左上角和右上角圆角
        transformation.setExceptCorner(false, false, true, true);
        //通过Glide加载图片
        Glide.with(context)
                .load(url)
                .skipMemoryCache(true)
                .placeholder(R.drawable.ic_placeload)
                .error(R.drawable.head)
                .transform(transformation)
                .into(img);
    }

    /**
     * Resource overload with the same memory-cache skip, drawables and top-corner transform as the
     * URL version.
     */
    public static void displayTop(Context context, int res, ImageView img, int radius) {
        CornerTransform transformation = new CornerTransform(context, Util.dip2px(context, radius));
        //只是绘制左上角和右上角圆角
        transformation.setExceptCorner(false, false, true, true);
        //通过Glide加载图片
        Glide.with(context)
                .load(res)
                .skipMemoryCache(true)
                .placeholder(R.drawable.ic_placeload)
                .error(R.drawable.head)
                .transform(transformation)
                .into(img);
    }

}
