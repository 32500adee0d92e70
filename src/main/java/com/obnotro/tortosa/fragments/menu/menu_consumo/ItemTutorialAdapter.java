/*
 * Supplies the pages of a ViewPager tutorial, one page per ItemTutorial entry in the list. The
 * pager calls instantiateItem to inflate a page, fill its title, texts and background from the
 * entry at that position and attach it to the container. The page's root view is returned as the
 * page key, so isViewFromObject compares against that view and destroyItem removes that same view.
 */
package com.obnotro.tortosa.fragments.menu.menu_consumo;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.objects.Tutorial.ItemTutorial;

import java.util.List;

public class ItemTutorialAdapter extends PagerAdapter{
		protected Activity activity;
		LayoutInflater inflater;
	    protected List<ItemTutorial> items;
		protected AppAparcar mAppAparcar;

		public ItemTutorialAdapter(Activity activity, List<ItemTutorial> items) {
			this.activity = activity;
			// The inflater is obtained once here and reused for every page the pager asks for.
			this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.items = items;
			mAppAparcar = (AppAparcar)activity.getApplicationContext();
		}
		 
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key is the root returned by instantiateItem, so this cast holds only while the
			// root of item_tutorial_layout is a LinearLayout.
			return view == ((LinearLayout) object);
		}
	
		@Override
		public int getCount() {
			return items.size();
		}
	

	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        ((ViewPager) container).removeView((View) object);
	    }
	 
	    @Override
		public Object instantiateItem(ViewGroup container, int position) {
	        // Inflated with attachToRoot false so the container's layout params are used; the view
	        // is added to the pager explicitly further down.
	        View viewLayout = inflater.inflate(R.layout.item_tutorial_layout, container, false);
	 
	        TextView bottomText = (TextView) viewLayout.findViewById(R.id.bottomText);
            TextView titleText = (TextView) viewLayout.findViewById(R.id.titleText);
	        TextView topText = (TextView) viewLayout.findViewById(R.id.topText);
	        LinearLayout layTutorialFondo = (LinearLayout) viewLayout.findViewById(R.id.fondoPagTutorial);
	        ImageView ivLogoAparcar = (ImageView) viewLayout.findViewById(R.id.ic_aparcar);

	        ItemTutorial entry = items.get(position);
	        bottomText.setText(entry.getDescripcion());
			titleText.setText(entry.getTitulo());
	        topText.setText(entry.getBoton());
	        // The value from getImagen is used as a drawable resource id for the page background.
	        layTutorialFondo.setBackgroundResource(entry.getImagen());
			ivLogoAparcar.setMaxWidth(layTutorialFondo.getWidth());

	 
	        ((ViewPager) container).addView(viewLayout);
	 
	        return viewLayout;
	    }
}
