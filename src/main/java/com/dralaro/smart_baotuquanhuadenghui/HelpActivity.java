/*
 * Shows a swipeable series of help images and, from the last page only, opens one of two main
 * screens. onCreate reads the "type" extra before building the adapter, and the adapter's click
 * handler later reads it: 1 opens MainActivity, any other value opens MainJQActivity. Both
 * branches pass the same extras and finish this activity, so going back does not return to the
 * help pages.
 */
package com.dralaro.smart_baotuquanhuadenghui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.values.Values;

public class HelpActivity extends FragmentActivity{

	private ImageAdapter adapter;
	private Context context;
	/**
	 * One page per drawable: getCount returns this length, so adding an entry adds a page and
	 * moves the launch text to the new last page.
	 */
	private int[] pics = {R.drawable.help1,R.drawable.help2,R.drawable.help3};

	private int type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_help);
		context = this;
		// A missing extra gives 1, which routes the final tap to MainActivity.
		type =this.getIntent().getIntExtra("type", 1);
		ViewPager vp_help = (ViewPager) this.findViewById(R.id.vp_help);
		adapter = new ImageAdapter();
		vp_help.setAdapter(adapter);
	}


	private class ImageAdapter extends PagerAdapter {

		private LayoutInflater inflater;
		/**
		 * Reads the outer context field, so the adapter must be created after onCreate assigns
		 * context, as it is.
		 */
		ImageAdapter() {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return pics.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int position) {

			Mlog.d("position =  " + position);
			View imageLayout = inflater.inflate(R.layout.item_help, view, false);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.iv_help);
			TextView tv_help = (TextView) imageLayout.findViewById(R.id.tv_help);
			imageView.setImageResource(pics[position]);
			// Only the last index (2 with three images) shows tv_help and gets a listener; other
			// pages keep whatever visibility the item layout gives it.
			if(position == pics.length-1){
				tv_help.setVisibility(View.VISIBLE);
				tv_help.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(type==1){
							Intent intent = new Intent(context,MainActivity.class);
							intent.putExtra("appName", Values.APPNAME);
							intent.putExtra("isMain", true);
							startActivity(intent);
							finish();
						}else{
							Intent intent = new Intent(context,MainJQActivity.class);
							intent.putExtra("appName", Values.APPNAME);
							intent.putExtra("isMain", true);
							startActivity(intent);
							finish();
						}
					}
				});
			}
			// The inflated layout is both added to the container and returned as the page key, so
			// isViewFromObject matches it by equals and destroyItem can remove it by the same
			// reference.
			view.addView(imageLayout, 0);
			return imageLayout;
		}




		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}
}
