/*
 * Supplies a ViewPager with one page per drawable resource id in the given list. instantiateItem
 * inflates slidingimages_layout, sets the image and adds the page to the container, and
 * destroyItem removes it again. The page view itself is the key object, so isViewFromObject just
 * compares the two. No state is saved or restored across recreation.
 */
package com.ixrelor.mconnectuk.common;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.ixrelor.mconnectuk.R;

import java.util.ArrayList;

/**
 * A class defining an Image Pager Adapter used by the ViewPager to show sliding images.
 */
public class ImagePagerAdapter extends PagerAdapter {

    private ArrayList<Integer> images;
    private LayoutInflater inflater;

    public ImagePagerAdapter(Context context, ArrayList<Integer> images) {

        // The list is kept by reference, so getCount follows any later change the caller makes to
        // it.
        this.images = images;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public void destroyItem(ViewGroup container, int position,
                           Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {

        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {

        View myImageLayout = inflater.inflate(R.layout.slidingimages_layout, view, false);
        ImageView myImage = (ImageView) myImageLayout.findViewById(R.id.image);
        try {
            // If the resource id cannot be set, the page is not added to the container, but its
            // view is still returned as the key.
            myImage.setImageResource(images.get(position));
            view.addView(myImageLayout, 0);
        } catch (Exception p_Ex) {
        }

        return myImageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        // instantiateItem returns the page view as its key, so a page matches only its own view.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Nothing is saved, so the pager rebuilds its pages from the list after recreation.
        return null;
    }

}
