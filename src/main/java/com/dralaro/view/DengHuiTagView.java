/*
 * Builds a block of four image tiles whose pictures come from online configuration URLs and whose
 * clicks open list or picture screens. The constructor stores the context and calls setView.
 * setView inflates the layout, binds one shared listener to all four tiles and starts the image
 * loads. getView returns the inflated view for the caller to place.
 */
package com.dralaro.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dralaro.smart_baotuquanhuadenghui.NewsListActivity;
import com.dralaro.smart_baotuquanhuadenghui.PicHuaDengActivity;
import com.dralaro.smart_baotuquanhuadenghui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.onlineconfig.OnlineConfigAgent;

public class DengHuiTagView {

	private ImageView iv_dengmi;
	private ImageView iv_yanli;
	private ImageView iv_huadeng;
	private ImageView iv_zhaopian;

	private Context context;

	/**
	 * The context is kept because the click listener starts activities with it.
	 */
	public DengHuiTagView(Context context, LayoutInflater inflater) {
		super();
		this.context = context;
		setView(inflater);
	}

	private View view;

	/**
	 * This method is public, so calling it again inflates a fresh view, rebinds the tiles and
	 * reloads the images; getView then returns the new view.
	 */
	public void setView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.daolan_view_denghui_tag, null);

		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = null;
				// The first two tiles open NewsListActivity with a title, an id and an animType.
				// The last two open PicHuaDengActivity with a typeId and a title. Any other id
				// does nothing.
				switch (v.getId()) {
				case R.id.iv_dengmi:
					intent = new Intent(context, NewsListActivity.class);
					intent.putExtra("title", "趣味猜灯谜");
					intent.putExtra("id", 42);
					intent.putExtra("animType", 4);
					context.startActivity(intent);
					break;
				case R.id.iv_yanli:
					intent = new Intent(context, NewsListActivity.class);
					intent.putExtra("title", "眼力大考验");
					intent.putExtra("id", 66);
					intent.putExtra("animType", 4);
					context.startActivity(intent);
					break;
				case R.id.iv_huadeng:
					intent = new Intent(context, PicHuaDengActivity.class);
					intent.putExtra("typeId", 10001);
					intent.putExtra("title", "最美花灯");
					context.startActivity(intent);
					break;
				case R.id.iv_zhaopian:
					intent = new Intent(context, PicHuaDengActivity.class);
					intent.putExtra("typeId", 4);
					intent.putExtra("title", "最美照片");
					context.startActivity(intent);
					break;
				default:
					break;
				}
			}
		};

		iv_dengmi = (ImageView) view.findViewById(R.id.iv_dengmi);
		iv_dengmi.setOnClickListener(onClickListener);
		iv_yanli = (ImageView) view.findViewById(R.id.iv_yanli);
		iv_yanli.setOnClickListener(onClickListener);
		iv_huadeng = (ImageView) view.findViewById(R.id.iv_huadeng);
		iv_huadeng.setOnClickListener(onClickListener);
		iv_zhaopian = (ImageView) view.findViewById(R.id.iv_zhaopian);
		iv_zhaopian.setOnClickListener(onClickListener);

		// The URLs are read once, each time the view is built. If a parameter gives no URL, the
		// tile shows def_pic_456 through showImageForEmptyUri.
		String dengmi = OnlineConfigAgent.getInstance().getConfigParams(context, "CaiDengmiImageUrl");
		String yanli = OnlineConfigAgent.getInstance().getConfigParams(context, "DakaoyanImageUrl");
		String huadeng = OnlineConfigAgent.getInstance().getConfigParams(context, "ZuimeiHuadengImageUrl");
		String zhaopian = OnlineConfigAgent.getInstance().getConfigParams(context, "ZuimeiPhotoImageUrl");

		ImageLoader.getInstance().displayImage(dengmi, iv_dengmi, options);
		ImageLoader.getInstance().displayImage(yanli, iv_yanli, options);
		ImageLoader.getInstance().displayImage(huadeng, iv_huadeng, options);
		ImageLoader.getInstance().displayImage(zhaopian, iv_zhaopian, options);
	}

	public View getView() {
		return view;
	}

	/**
	 * This initializer runs right after super() and before setView in the constructor, so the
	 * loads already see these options. The same placeholder covers loading, a missing URL and a
	 * failed load, and images are cached on disk only, not in memory.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.def_pic_456)
			.showImageForEmptyUri(R.drawable.def_pic_456)
			.showImageOnFail(R.drawable.def_pic_456).cacheOnDisk(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	
}
