package com.dralaro.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralaro.apis.DianZanAPI;
import com.dralaro.apis.NewsNumberAPI;
import com.dralaro.apis.WeatherAPI2;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.cai_lib.tolls.AsyncImageLoader;
import com.dralaro.services.DengHuiService;
import com.dralaro.smart_baotuquanhuadenghui.R;
import com.dralaro.tolls.PicDictToll;
import com.dralaro.values.MainInfo;
import com.dralaro.values.MenuInfo;
import com.dralaro.values.UserInfo;
import com.dralaro.values.Values;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;
import java.util.List;

public class MainTiTuView {
	private Context mContext;
	private View view;

	private ImageView iv_dianzan;
	private ImageView iv_titu;
	private ImageView iv_tianqi;
	private LinearLayout ll_dianzan;
	private LinearLayout ll_shijing;
	private LinearLayout ll_lianshu;
	private LinearLayout ll_menu_1;
	private LinearLayout ll_menu_2;
	private LinearLayout ll_menu_3;
	private LinearLayout ll_menu_4;
	private LinearLayout ll_menu_5;
	private LinearLayout ll_menu_6;
	private RelativeLayout rl_menu_b;
	private TextView tv_dianzan;
	private TextView tv_wendu;
	private TextView tv_time;

	private List<MenuInfo> menuInfos;
	private ImageView piv_gif;
	private AnimationDrawable animationDrawable;
	private MainJDTiTuOnclick tiTuOnclick;
	private Handler myHandler;
	private MainInfo mainInfo;

	private DisplayImageOptions options;

	
	private HashMap<Integer, TextView> tvMap;
	
	public interface MainJDTiTuOnclick {
		void dianZan();

		void menu(int id, int categroy_B_id, String title);

		void shijing();

		void lianShu();
	}

	public MainTiTuView(Context mContext, MainJDTiTuOnclick tiTuOnclick) {
		super();
		this.mContext = mContext;
		this.tiTuOnclick = tiTuOnclick;
		
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.def_pic_590)
		.showImageForEmptyUri(R.drawable.def_pic_590)
		.showImageOnFail(R.drawable.def_pic_590)
		.cacheInMemory(true).cacheOnDisk(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		
		tvMap = new HashMap<Integer, TextView>();
	}

	
	public View getView() {
		return view;
	}

	public void setView(LayoutInflater inflater, final MainInfo mainInfo) {
		view = inflater.inflate(R.layout.daolan_view_main_titu, null);
		iv_titu = (ImageView) view.findViewById(R.id.iv_titu);
		ll_dianzan = (LinearLayout) view.findViewById(R.id.ll_dianzan);
		iv_dianzan = (ImageView) view.findViewById(R.id.iv_dianzan);
		tv_dianzan = (TextView) view.findViewById(R.id.tv_dianzan);
		tv_wendu = (TextView) view.findViewById(R.id.tv_wendu);
		iv_tianqi = (ImageView) view.findViewById(R.id.iv_tianqi);
		ll_shijing = (LinearLayout) view.findViewById(R.id.ll_shijing);
		ll_lianshu = (LinearLayout) view.findViewById(R.id.ll_lianshu);
		ll_menu_1 = (LinearLayout) view.findViewById(R.id.ll_menu_1);
		ll_menu_2 = (LinearLayout) view.findViewById(R.id.ll_menu_2);
		ll_menu_3 = (LinearLayout) view.findViewById(R.id.ll_menu_3);
		ll_menu_4 = (LinearLayout) view.findViewById(R.id.ll_menu_4);
		ll_menu_5 = (LinearLayout) view.findViewById(R.id.ll_menu_5);
		ll_menu_6 = (LinearLayout) view.findViewById(R.id.ll_menu_6);
		rl_menu_b = (RelativeLayout) view.findViewById(R.id.rl_menu_b);
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		piv_gif = (ImageView) view.findViewById(R.id.piv_gif);

		ll_dianzan.setOnClickListener(MyclickListener);
		ll_lianshu.setOnClickListener(MyclickListener);
		ll_shijing.setOnClickListener(MyclickListener);
		this.mainInfo = mainInfo;
		menuInfos = mainInfo.getTypeList();
		int rangeFlag = mainInfo.getAppInfo().getRangeFlag();
		tv_dianzan.setText(mainInfo.getSaygoodNum());
		if (menuInfos.size() >= 3) {
			ll_menu_1.addView(addMenu(inflater, 0, rangeFlag));
			ll_menu_2.addView(addMenu(inflater, 1, rangeFlag));
			ll_menu_3.addView(addMenu(inflater, 2, rangeFlag));
			ll_menu_1.setOnClickListener(MyclickListener);
			ll_menu_2.setOnClickListener(MyclickListener);
			ll_menu_3.setOnClickListener(MyclickListener);
		}

		if (menuInfos.size() >= 6) {
			rl_menu_b.setVisibility(View.VISIBLE);
			ll_menu_4.addView(addMenu(inflater, 3, rangeFlag));
			ll_menu_5.addView(addMenu(inflater, 4, rangeFlag));
			ll_menu_6.addView(addMenu(inflater, 5, rangeFlag));
			ll_menu_4.setOnClickListener(MyclickListener);
			ll_menu_5.setOnClickListener(MyclickListener);
			ll_menu_6.setOnClickListener(MyclickListener);
		}

		new WeatherAPI2(mainInfo.getAppInfo().getAppKey(),
				new WeatherAPI2.WeatherIF() {
					@Override
					public void hasData(String temp, String icon) {
						tv_wendu.setText(temp + "℃");
						new AsyncImageLoader().loadBitmap_RAM(icon, icon, null,
								1, new AsyncImageLoader.ImageCallback() {
									@Override
									public void imageLoaded(Bitmap imageBitMap) {
										iv_tianqi.setImageBitmap(imageBitMap);
									}
								});
					}
				}).execute();
		if (mainInfo.getAppInfo().getTitleImageUrl() != null) {
			ImageLoader.getInstance().displayImage(PicDictToll.getUrl(mainInfo.getAppInfo().getTitleImageUrl(), 590), iv_titu, options);
		} else {
			iv_titu.setImageResource(R.drawable.def_pic_590);
		}
		
		piv_gif.setBackgroundResource(R.drawable.yanhua_anim);
		animationDrawable = (AnimationDrawable) piv_gif.getBackground();
		myHandler = new Handler();
	}

	private View.OnClickListener MyclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.ll_dianzan) {
				tiTuOnclick.dianZan();

			} else if (id == R.id.ll_shijing) {
				tiTuOnclick.shijing();

			} else if (id == R.id.ll_lianshu) {
				tiTuOnclick.lianShu();

			} else if (id == R.id.ll_menu_1) {
				tiTuOnclick.menu(menuInfos.get(0).getCategoryId(), menuInfos
						.get(0).getId(), menuInfos.get(0).getTitle());
				if(menuInfos.get(0).getCategoryId() == 2 && tvMap.containsKey(0)){
					tvMap.get(0).setVisibility(View.GONE);
				}

			} else if (id == R.id.ll_menu_2) {

				tiTuOnclick.menu(menuInfos.get(1).getCategoryId(), menuInfos
						.get(1).getId(), menuInfos.get(1).getTitle());
				if(menuInfos.get(1).getCategoryId() == 2 && tvMap.containsKey(1)){
					tvMap.get(1).setVisibility(View.GONE);
				}
			} else if (id == R.id.ll_menu_3) {
				tiTuOnclick.menu(menuInfos.get(2).getCategoryId(), menuInfos
						.get(2).getId(), menuInfos.get(2).getTitle());
				if(menuInfos.get(2).getCategoryId() == 2 && tvMap.containsKey(2)){
					tvMap.get(2).setVisibility(View.GONE);
				}
			} else if (id == R.id.ll_menu_4) {
				tiTuOnclick.menu(menuInfos.get(3).getCategoryId(), menuInfos
						.get(3).getId(), menuInfos.get(3).getTitle());
				if(menuInfos.get(3).getCategoryId() == 2 && tvMap.containsKey(3)){
					tvMap.get(3).setVisibility(View.GONE);
				}
			} else if (id == R.id.ll_menu_5) {
				tiTuOnclick.menu(menuInfos.get(4).getCategoryId(), menuInfos
						.get(4).getId(), menuInfos.get(4).getTitle());
				if(menuInfos.get(4).getCategoryId() == 2 && tvMap.containsKey(4)){
					tvMap.get(4).setVisibility(View.GONE);
				}
			} else if (id == R.id.ll_menu_6) {
				tiTuOnclick.menu(menuInfos.get(5).getCategoryId(), menuInfos
						.get(5).getId(), menuInfos.get(5).getTitle());
				if(menuInfos.get(5).getCategoryId() == 2 && tvMap.containsKey(5)){
					tvMap.get(5).setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * 开启动画
	 */
	private void startAnim_Lalian() {
		Thread aThread = new Thread() {
			@Override
			public void run() {
				super.run();
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						if (animationDrawable.isRunning()) {
							animationDrawable.stop();
						}
						animationDrawable.start();
						animationDrawable.setOneShot(false);
					}
				});
			}
		};
		aThread.start();
	}

	/**
	 * 立刻停止动画
	 */
	private void stopAnim_Lalian() {
		Thread aThread = new Thread() {
			@Override
			public void run() {
				super.run();
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						animationDrawable.stop();
						piv_gif.clearAnimation();
						piv_gif.destroyDrawingCache();
					}
				});
			}
		};
		aThread.start();
	}

	public void setTimeView(Intent intent) {
		boolean isClose = intent.getBooleanExtra(DengHuiService.TAG_CLOSE,
				false);
		if (isClose) {
			tv_time.setVisibility(View.GONE);
			piv_gif.setVisibility(View.GONE);
			stopAnim_Lalian();
		} else {
			String timeStr = intent.getStringExtra(DengHuiService.ACTION_TIME);
			tv_time.setText(timeStr);
			tv_time.setVisibility(View.VISIBLE);
			piv_gif.setVisibility(View.VISIBLE);
			startAnim_Lalian();
		}
	}

	public void dianZan(UserInfo userInfo) {
		new DianZanAPI(mainInfo.getAppInfo().getId(), null, "4",
				userInfo.getToken(), new DianZanAPI.DianzaiIF() {
					@Override
					public void isDone(boolean done, String msg,
							String saygoodNum) {
						if (done) {
							iv_dianzan.setImageResource(R.drawable.a_icon01bb);
							tv_dianzan.setText(saygoodNum);
							ll_dianzan.setClickable(false);
						} else {
							Toast.makeText(mContext, msg, Toast.LENGTH_SHORT)
									.show();
						}
					}
				}).execute();
	}

	private View addMenu(LayoutInflater inflater, final int index, int rangeFlag) {
		View menu = inflater.inflate(R.layout.daolan_item_menu, null);
		ImageView iv_Menu = (ImageView) menu.findViewById(R.id.iv_menu);
		TextView tv_Menu = (TextView) menu.findViewById(R.id.tv_menu);
		final TextView tv_num = (TextView) menu.findViewById(R.id.tv_num);

		ACache aCache = ACache.get(mContext,"rdata");
		if (menuInfos.get(index).getCategoryId() == 2) {
			String rdata = aCache.getAsString(Values.DS);
			if (rdata == null) {
				rdata ="2015-01-01 00:00:00";
			}
			new NewsNumberAPI(menuInfos.get(index).getId(), rdata,
					new NewsNumberAPI.NewsNumberIF() {
						@Override
						public void onPostExecute(Integer count) {
							if(count != null && count != 0){
								if(count > 99){
									tv_num.setText("99+");
								}else{
									tv_num.setText(count + "");
								}
								tv_num.setVisibility(View.VISIBLE);
								tvMap.put(index, tv_num);
							}
						}
					}).execute();
		}

		switch (rangeFlag) {
		case 1:
			tv_Menu.setText(menuInfos.get(index).getTitle().replace("景点", ""));
			break;
		case 2:
			tv_Menu.setText(menuInfos.get(index).getTitle().replace("景点", ""));
			break;
		default:
			break;
		}

		switch (menuInfos.get(index).getId()) {
		case 1:
			iv_Menu.setImageResource(R.drawable.home_menu_icon01);
			break;
		case 2:
			iv_Menu.setImageResource(R.drawable.home_menu_icon02);
			break;
		case 3:
			iv_Menu.setImageResource(R.drawable.home_menu_icon03);
			break;
		case 33:
			iv_Menu.setImageResource(R.drawable.home_menu_icon05);
			break;
		case 5:
			iv_Menu.setImageResource(R.drawable.home_menu_icon04);
			break;
		case 4:
			iv_Menu.setImageResource(R.drawable.home_menu_icon06);
			break;
		default:
			break;
		}
		return menu;
	}

}
