/*
 * ViewPager adapter over a list of ImageBeans. Each page is inflated from sliding_image, and its
 * PhotoView gets the picture decrypted from the bean's imgID through Common.getImageByte. The page
 * view itself is the key object, which is why isViewFromObject compares by identity. Pages are
 * added in instantiateItem and removed in destroyItem.
 */
package com.galrefen.vault.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.galrefen.vault.R;
import com.galrefen.vault.bean.ImageBean;
import com.galrefen.vault.photoview.PhotoView;

import java.util.ArrayList;

/**
 * One page per vault picture: a FrameLayout holding a PhotoView (imgDisplay) with the decrypted
 * picture.
 */
public class SlidingImage_Adapter extends PagerAdapter {

    private final Context context;
    /**
     * Holds the caller's list itself. After that list changes, notifyDataSetChanged has to be
     * called before the pager uses the new getCount.
     */
    private final ArrayList<ImageBean> images;

    public SlidingImage_Adapter(Context context, ArrayList<ImageBean> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.sliding_image, container, false);
        // The layout must declare imgDisplay as a PhotoView, or this assignment throws a
        // ClassCastException.
        PhotoView imageView = page.findViewById(R.id.imgDisplay);
        // Disk caching is off, so no decrypted picture is written to Glide's cache.
        Glide.with(context).asBitmap().load(Common.getImageByte(images.get(position).getImgID()))
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)).into(imageView);
        // The inflate above doesn't attach the page, so it is added here, and the same view is
        // returned as the page's key.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // object is the page view returned from instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
