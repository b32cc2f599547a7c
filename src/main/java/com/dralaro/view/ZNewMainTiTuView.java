/*
 * Builds a home-screen header view from a MainInfo and wires its clicks to a caller-supplied
 * ZNewMainTiTuOnclick. setView inflates the layout and sets the like count. It loads the title
 * picture through Universal Image Loader, or a local placeholder when the URL is null. It then
 * fills the menu area with one addMenu item per entry of getTypeList, four to a row. setView must
 * run before getView returns anything other than null and before dianZan, because dianZan reads
 * the stored mainInfo and the like views. dianZan sends a like request; on success it swaps the
 * icon, shows the new count and stops further clicks, and on failure it shows the returned message
 * as a toast.
 */
package com.dralaro.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralaro.apis.DianZanAPI;
import com.dralaro.smart_baotuquanhuadenghui.R;
import com.dralaro.tolls.PicDictToll;
import com.dralaro.values.MainInfo;
import com.dralaro.values.MenuInfo;
import com.dralaro.values.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 新版首页头部: title picture, search bar, like button and one menu button per type, four to a
 * row. Built like MainTiTuView.
 */
public class ZNewMainTiTuView {
	/**
	 * Held so addMenu can create row layouts and dianZan can show a toast.
	 */
	private Context mContext;
	private View view;
	private ImageView iv_dianzan;
	private TextView tv_dianzan;
	private LinearLayout ll_dianzan;
	/**
	 * Stored by setView; dianZan takes the app id from it, so calling dianZan first would throw on
	 * null.
	 */
	private MainInfo mainInfo;
	/**
	 * Receives every user action; this class only forwards clicks and never starts search or menu
	 * screens itself.
	 */
	private ZNewMainTiTuOnclick tiTuOnclick;
	private DisplayImageOptions options;

	public interface ZNewMainTiTuOnclick {
		void search();

		void menu(int categoryId, int id, String title);

		void dianZan();
	}

	public ZNewMainTiTuView(Context mContext, ZNewMainTiTuOnclick tiTuOnclick) {
		this.mContext = mContext;
		this.tiTuOnclick = tiTuOnclick;
		// The same placeholder covers loading, an empty URI and a failed load, so the slot never
		// shows blank. IN_SAMPLE_INT decodes with a whole-number subsample factor, and RGB_565
		// uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.def_pic_590)
				.showImageForEmptyUri(R.drawable.def_pic_590)
				.showImageOnFail(R.drawable.def_pic_590)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public View getView() {
		return view;
	}

	public void setView(LayoutInflater inflater, MainInfo mainInfo) {
		this.mainInfo = mainInfo;
		// Each call inflates a fresh header, so calling setView again replaces the view and all
		// field references without removing the old one from any parent.
		view = inflater.inflate(R.layout.daolan_view_znew_main_titu, null);
		ImageView iv_titu = (ImageView) view.findViewById(R.id.iv_titu);
		ll_dianzan = (LinearLayout) view.findViewById(R.id.ll_dianzan);
		iv_dianzan = (ImageView) view.findViewById(R.id.iv_dianzan);
		tv_dianzan = (TextView) view.findViewById(R.id.tv_dianzan);
		LinearLayout ll_menu = (LinearLayout) view.findViewById(R.id.ll_menu);

		view.findViewById(R.id.ll_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tiTuOnclick.search();
			}
		});
		ll_dianzan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tiTuOnclick.dianZan();
			}
		});
		tv_dianzan.setText(mainInfo.getSaygoodNum());
		// Only a null URL takes the placeholder branch; an empty string still goes to the loader,
		// where showImageForEmptyUri covers it.
		if (mainInfo.getAppInfo().getTitleImageUrl() != null) {
			ImageLoader.getInstance().displayImage(PicDictToll.getUrl(mainInfo.getAppInfo().getTitleImageUrl(), 590), iv_titu, options);
		} else {
			iv_titu.setImageResource(R.drawable.def_pic_590);
		}

		List<MenuInfo> menuInfos = mainInfo.getTypeList();
		LinearLayout row = null;
		// A new row starts at every index divisible by four. For six entries, rows start at i = 0
		// and i = 4, giving rows of four and two. An empty list adds no rows.
		for (int i = 0; i < menuInfos.size(); i++) {
			if (i % 4 == 0) {
				row = new LinearLayout(mContext);
				// Each item has width 0 and weight 1 out of a sum of 4, so every item is a quarter
				// of the row wide, even in a short last row.
				row.setWeightSum(4);
				ll_menu.addView(row);
			}
			row.addView(addMenu(inflater, menuInfos.get(i)), new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
	}

	private View addMenu(LayoutInflater inflater, final MenuInfo menuInfo) {
		View menu = inflater.inflate(R.layout.daolan_item_menu, null);
		ImageView iv_menu = (ImageView) menu.findViewById(R.id.iv_menu);
		TextView tv_menu = (TextView) menu.findViewById(R.id.tv_menu);
		// Only the label drops the substring "景点"; the click handler still passes the full title.
		tv_menu.setText(menuInfo.getTitle().replace("景点", ""));
		// Only ids 1, 2, 3, 4, 5 and 33 set an icon; any other id leaves whatever image the item
		// layout defines.
		switch (menuInfo.getId()) {
		case 1:
			iv_menu.setImageResource(R.drawable.home_menu_icon01);
			break;
		case 2:
			iv_menu.setImageResource(R.drawable.home_menu_icon02);
			break;
		case 3:
			iv_menu.setImageResource(R.drawable.home_menu_icon03);
			break;
		case 33:
			iv_menu.setImageResource(R.drawable.home_menu_icon05);
			break;
		case 5:
			iv_menu.setImageResource(R.drawable.home_menu_icon04);
			break;
		case 4:
			iv_menu.setImageResource(R.drawable.home_menu_icon06);
			break;
		default:
			break;
		}
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tiTuOnclick.menu(menuInfo.getCategoryId(), menuInfo.getId(), menuInfo.getTitle());
			}
		});
		return menu;
	}

	public void dianZan(UserInfo userInfo) {
		new DianZanAPI(mainInfo.getAppInfo().getId(), null, "4",
				userInfo.getToken(), new DianZanAPI.DianzaiIF() {
					@Override
					public void isDone(boolean done, String msg, String saygoodNum) {
						if (done) {
							iv_dianzan.setImageResource(R.drawable.a_icon01bb);
							tv_dianzan.setText(saygoodNum);
							// Once the like succeeds the header stops taking clicks, so the user
							// cannot send a second like from it; a failure leaves it clickable for
							// a retry.
							ll_dianzan.setClickable(false);
						} else {
							Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
						}
					}
				}).execute();
	}
}
