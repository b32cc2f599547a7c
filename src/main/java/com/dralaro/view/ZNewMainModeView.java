/*
 * Builds one inflated home-page section from a title, a "more" label and a list of unit records,
 * where taps on the header or on a card launch other activities. The constructor first builds the
 * image options shared by every card, then calls setView. setView inflates the section layout and
 * attaches one listener to both the header row and the button. It then appends one inflated card
 * per record to the content container. getView returns the root made by the latest setView call,
 * and calling setView again replaces that root rather than adding to it.
 */
package com.dralaro.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralaro.cai_lib.tolls.LatLngToM;
import com.dralaro.smart_baotuquanhuadenghui.LianShuJQActivity;
import com.dralaro.smart_baotuquanhuadenghui.R;
import com.dralaro.smart_baotuquanhuadenghui.UnitDetailActivity;
import com.dralaro.smart_baotuquanhuadenghui.UnitListActivity;
import com.dralaro.tolls.PicDictToll;
import com.dralaro.util.Utils;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.MenuInfo;
import com.dralaro.values.UnitDetailInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.Serializable;
import java.util.List;

/**
 * One home page section: a header with a "more" entry, followed by up to four item cards built from
 * the first four entries of infos.
 */
public class ZNewMainModeView {

	/**
	 * Root of the section; reassigned on every setView call and returned by getView.
	 */
	private View view;
	private Context mContext;

	/**
	 * Must be assigned before setView runs, since each card hands it to the image loader.
	 */
	private DisplayImageOptions options;

	public ZNewMainModeView(Context context, String biao,final String sortby, String biaoMore, final List<MenuInfo> typeList,
			final List<UnitDetailInfo> infos, LayoutInflater inflater) {
		this.mContext = context;
		// One default drawable covers loading, an empty URI and a failed load; RGB_565 decodes at
		// two bytes per pixel instead of the four of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.def_pic_405) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.def_pic_405)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.def_pic_405) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
				.build();
		setView(inflater, biao, sortby, biaoMore, typeList, infos);
	}

	/**
	 * The records shown need a non-null unit type, an integer saygood and numeric coordinates, or
	 * the parse and equals calls below throw out of the constructor.
	 */
	public void setView(LayoutInflater inflater,final String biao,final String sortby,
			String biaoMore, final List<MenuInfo> typeList, final List<UnitDetailInfo> infos) {
		// Inflated with no parent, so the caller must attach getView() to its own container.
		view = inflater.inflate(R.layout.item_main, null);
		
		TextView tv_mode = (TextView) view.findViewById(R.id.tv_mode);
		LinearLayout ll_more = (LinearLayout) view.findViewById(R.id.ll_more);
		LinearLayout ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
		Button btn_more = (Button) view.findViewById(R.id.btn_more);

		tv_mode.setText(biao);
		btn_more.setText(biaoMore);

		// Header row and button share this listener, so both open the same list with id fixed at 0
		// and this section's sortby and typeList.
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, UnitListActivity.class);
				intent.putExtra("title", biao);
				intent.putExtra("id", 0);
				intent.putExtra("sortby", sortby);
				// The cast needs the passed List to be Serializable at runtime, otherwise a
				// ClassCastException is thrown when the user taps.
				intent.putExtra("menu", (Serializable) typeList);
				intent.putExtra("animType", 4);
				mContext.startActivity(intent);
			}
		};

		ll_more.setOnClickListener(onClickListener);

		btn_more.setOnClickListener(onClickListener);

		// One card per entry, at most four: a shorter infos gives fewer cards, and any entries past
		// the fourth are ignored.
		for (int i = 0; i < 4 && i < infos.size(); i++) {
			// Copy of i that the anonymous listener below can capture, because the loop variable
			// is not effectively final.
			final int index = i;
			// This local shadows the field, so cards are added to ll_content while the field keeps
			// the section root.
			View view = inflater.inflate(R.layout.item_content, null);
			ImageView iv_pic = (ImageView) view.findViewById(com.dralaro.cai_lib_tolls.R.id.iv_pic);
			ImageView iv_tag1 = (ImageView) view.findViewById(R.id.iv_tag1);
			ImageView iv_tag2 = (ImageView) view.findViewById(R.id.iv_tag2);
			TextView tv_dianzan = (TextView) view.findViewById(R.id.tv_dianzan);
			TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			TextView tv_juli = (TextView) view.findViewById(R.id.tv_juli);
			TextView tv_jianjie = (TextView) view.findViewById(R.id.tv_jianjie);

			// A null thumb URL skips the loader; otherwise the URL and 405 go through
			// PicDictToll.getUrl before loading.
			if (infos.get(index).getThumb_url() != null) {
				ImageLoader.getInstance().displayImage(
						PicDictToll.getUrl(infos.get(index).getThumb_url(), 405), iv_pic, options);
			} else {
				iv_pic.setImageResource(R.drawable.def_pic_405);
			}

			// Both recognised tags show the same drawable, and a null tag hides the badge; any
			// other non-null tag leaves the badge as the layout inflated it.
			String tag = infos.get(index).getTag();
			if (tag != null) {
				if ("置顶".equals(tag)) {
					iv_tag2.setImageResource(R.drawable.home_img_03);
					iv_tag2.setVisibility(View.VISIBLE);
				} else if ("推荐".equals(tag)) {
					iv_tag2.setImageResource(R.drawable.home_img_03);
					iv_tag2.setVisibility(View.VISIBLE);
				}
			}else{
				iv_tag2.setVisibility(View.GONE);
			}
			
			// getUnit_type() must be non-null because equals is called on it; the badge shows only
			// for type "1" with a non-null app.
			if(infos.get(index).getUnit_type().equals("1")&&infos.get(index).getApp()!=null){
				iv_tag1.setVisibility(View.VISIBLE);
			}else{
				iv_tag1.setVisibility(View.GONE);
			}
			
			// parseInt throws NumberFormatException for a null or non-integer saygood, which
			// aborts building the whole section.
			tv_dianzan.setText(Utils.dianZan(Integer
					.parseInt(infos.get(index).getSaygood())));
			
			tv_type.setText(Utils.unitType(infos.get(index).getUnit_type()));
			tv_name.setText(infos.get(index).getUnit_name());

			// The distance runs from the record's coordinates to the position currently held by
			// the LocationInfo singleton; parseDouble throws on null or non-numeric text.
			double lat1 = Double.parseDouble(infos.get(index).getLatitude());
			double lng1 = Double.parseDouble(infos.get(index).getLongitude());
			double lat = LocationInfo.getInstance().getLat();
			double lng = LocationInfo.getInstance().getLng();
			tv_juli.setText(new LatLngToM().gps2String(
					lat1, lng1, lat,
					lng));

			tv_jianjie.setText(infos.get(index).getBrief());
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Type "1" opens LianShuJQActivity and any other type opens
					// UnitDetailActivity, both with the same id, title and animType extras; infos
					// is read again at tap time, not when the card was built.
					if (infos.get(index).getUnit_type().equals("1")) {
						Intent intent = new Intent(mContext,
								LianShuJQActivity.class);
						intent.putExtra("id", infos.get(index).getUnit_id());
						intent.putExtra("title", infos.get(index)
								.getUnit_name());
						intent.putExtra("animType", 4);
						mContext.startActivity(intent);
					} else {
						Intent intent = new Intent(mContext,
								UnitDetailActivity.class);
						intent.putExtra("id", infos.get(index).getUnit_id());
						intent.putExtra("title", infos.get(index)
								.getUnit_name());
						intent.putExtra("animType", 4);
						mContext.startActivity(intent);
					}
				}
			});
			ll_content.addView(view);
		}

	}

	public View getView() {
		return view;
	}

}
