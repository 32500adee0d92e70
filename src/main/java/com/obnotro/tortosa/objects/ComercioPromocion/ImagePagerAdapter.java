/*
 * ViewPager adapter showing one bitmap per page: instantiateItem builds an ImageView for the
 * bitmap at that position, adds it to the pager and returns the view itself as the page key.
 * Because the key is the view, isViewFromObject can compare by identity and destroyItem can cast
 * the key back to remove it.
 */
package com.obnotro.tortosa.objects.ComercioPromocion;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obnotro.tortosa.R;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter{

	private Context mcontext;
    private ArrayList<Bitmap> mlistImagenes;
	
	public ImagePagerAdapter(Context context, ArrayList<Bitmap> listImagenes) {
		mcontext = context;
		mlistImagenes = listImagenes;
	}
	
	@Override
	public int getCount() {
		return mlistImagenes.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((ImageView) object);
	}
	
	@Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mcontext);
        // Padding goes only on the left and right, leaving a gap between neighbouring pages, while
        // FIT_CENTER scales the bitmap to fit inside.
        int padding = mcontext.getResources().getDimensionPixelSize(R.dimen.padding_small);
        imageView.setPadding(padding, 0, padding, 0);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        
        imageView.setImageBitmap(mlistImagenes.get(position));
        ((ViewPager) container).addView(imageView, 0);
        
        return imageView;
    }
	
	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((ImageView) object);
    }
}
