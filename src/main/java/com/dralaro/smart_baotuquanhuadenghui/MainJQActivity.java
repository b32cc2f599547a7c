/*
 * Shows the home page of the current site, held in the static Values.DS and Values.DS_ID. init
 * sets up views and receivers and then calls hasGPS, which starts a MainTask. The task fetches the
 * site's front-page JSON with the device location and parses it into a MainInfo. When offline data
 * exists, it replaces the nearby list with up to eight viewpoints read from the local data.db.
 * onPostExecute stores that MainInfo and sets a new MyAdapter. The adapter's first rows are header
 * views, and the remaining rows show the promote list two items per row. A site switch rewrites
 * Values.DS and Values.DS_ID before reloading, so later URLs, cache keys and mode checks follow
 * the new site.
 */
package com.dralaro.smart_baotuquanhuadenghui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dralaro.apis.AppNearAPI;
import com.dralaro.apis.UpDateAPI;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.cai_lib.https.Cai_HttpClient;
import com.dralaro.cai_lib.tolls.CAI_CheckData;
import com.dralaro.cai_lib.tolls.CCM_DateTime;
import com.dralaro.cai_lib.tolls.CCM_SharePreference;
import com.dralaro.cai_lib.tolls.Cai_DataCleanManager;
import com.dralaro.cai_lib.tolls.LatLngToM;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.cai_lib.views.XListView;
import com.dralaro.daolantianxia.maps.New_DataBaseOperate;
import com.dralaro.data.JQTool;
import com.dralaro.services.DengHuiService;
import com.dralaro.services.LoctionService;
import com.dralaro.services.RegistSuccessReceiver;
import com.dralaro.smart_baotuquanhuadenghui.user.LoginActivity;
import com.dralaro.style.StyleGPSEnableActivity;
import com.dralaro.tolls.BaiDuLatLng;
import com.dralaro.tolls.Cai_AssetsDatabaseManager;
import com.dralaro.tolls.Cai_TitleBgTool;
import com.dralaro.tolls.PicDictToll;
import com.dralaro.values.AppInfo;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.MainInfo;
import com.dralaro.values.UnitDetailInfo;
import com.dralaro.values.UserInfo;
import com.dralaro.values.Values;
import com.dralaro.view.Cai_PopupWindow;
import com.dralaro.view.DengHuiTagView;
import com.dralaro.view.MainBmView;
import com.dralaro.view.MainTiTuView;
import com.dralaro.view.MainTuiJianView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MainJQActivity extends StyleGPSEnableActivity {

	private Context mContext;

	private TextView tv_title;
	private ImageView iv_title;
	private XListView lv_main;
	private ImageButton ib_ditu;
	private ImageView iv_title_bg;

	/**
	 * True while the list is scrolled away from its first row. The scroll listener sets it, and
	 * the popup's onListener reads it to restore the matching title background.
	 */
	private boolean bgTag = false;
	/**
	 * Copied from the "isMain" extra. It gates the update check and database reset in init, and
	 * the one-time AppNearAPI call and DengHuiService start after the first successful load, which
	 * then clears it.
	 */
	private boolean isMain = false;

	private LinearLayout ll_bm;
	private MainBmView mainBmView;

	private ImageView iv_tishi;

	// 主界面数据
	private MainInfo mainInfo;
	/**
	 * Replaced by a new adapter on every successful load; an old one is never refilled.
	 */
	private MyAdapter mAdapter;

	/**
	 * Registered in register and unregistered in onDestroy, together with mReceiver.
	 */
	private TimeReceiver timeReceiver;
	private RegistSuccessReceiver mReceiver;

	/**
	 * Created anew by each MyAdapter constructor and read by TimeReceiver, which forwards time
	 * broadcasts to it. It stays null until the first load succeeds.
	 */
	private MainTiTuView mainTiTuView;

	/**
	 * Starts as the "appName" extra and is replaced when jingQu accepts a site. It is also sent to
	 * JQDetailActivity as "JQname".
	 */
	private String title;
	/**
	 * Built by popupWindow; a new instance replaces it after every jingQuChange.
	 */
	private Cai_PopupWindow cai_PopupWindow;
	private RelativeLayout rl_title;

	// 用户登录
	private UserInfo userInfo;

	// 刷新
	private View mProgress;
	/**
	 * Part of the mProgress overlay: jingQu sets it to a loading text, and a failed load sets
	 * str_noData.
	 */
	private TextView tisi;
	private ProgressBar progressBar;

	@Override
	public int layoutResID() {
		return R.layout.daolan_activity_main_jq;
	}

	@Override
	public void findView() {
		// Looks up views and hooks their clicks. ib_ditu gets its listener only after a successful
		// load, so the map button cannot run before mainInfo exists.
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_title = (ImageView) findViewById(R.id.iv_title);
		lv_main = (XListView) findViewById(R.id.lv_main);
		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		// With APPTYPE 2 the back button is hidden, so the ib_back branch of onClick cannot be
		// reached.
		if (Values.APPTYPE == 2) {
			ib_back.setVisibility(View.GONE);
		}
		ImageButton ib_wode = (ImageButton) findViewById(R.id.ib_wode);
		ib_ditu = (ImageButton) findViewById(R.id.ib_ditu);
		iv_title_bg = (ImageView) findViewById(R.id.iv_title_bg);
		ll_bm = (LinearLayout) findViewById(R.id.ll_bm);

		// 刷新
		mProgress = findViewById(R.id.progress);
		tisi = (TextView) findViewById(R.id.tv_tisi);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		ib_back.setOnClickListener(this);
		tv_title.setOnClickListener(this);
		iv_title.setOnClickListener(this);
		ib_wode.setOnClickListener(this);

		// Load-more is off; only pull-to-refresh is active, and it reruns MainTask through hasGPS.
		lv_main.setPullLoadEnable(false);

		lv_main.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				hasGPS();
			}

			@Override
			public void onLoadMore() {

			}
		});

		iv_tishi = (ImageView) findViewById(R.id.iv_tishi);
		// The flag is saved as soon as the hint is first shown, so the hint appears on one visit
		// only, even if it is never tapped.
		final CCM_SharePreference sp = new CCM_SharePreference(this, "sp_name");
		if (sp.readBoolean("sp_no_frist_jqmain", false)) {
			iv_tishi.setVisibility(View.GONE);
		} else {
			iv_tishi.setVisibility(View.VISIBLE);
			iv_tishi.setOnClickListener(this);
			sp.saveBoolean("sp_no_frist_jqmain", true);
		}

		// 图片缓存
		String picUrl = OnlineConfigAgent.getInstance().getConfigParams(this,
				"BtqdhImageUrl");
		// The online parameter is a comma-separated list of image URLs. For example, "a,b" starts
		// two loads. Each load uses disk caching and no target view, so the images are only
		// fetched ahead. A missing parameter skips the whole step.
		if (picUrl != null) {
			String[] picUrls = picUrl.split(",");
			for (String url : picUrls) {
				ImageLoader.getInstance().loadImage(
						url,
						new DisplayImageOptions.Builder().cacheOnDisk(true)
								.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
								.bitmapConfig(Bitmap.Config.RGB_565).build(),
						null);
			}
		}

	}

	@Override
	public void init() {
		// Order matters: receivers are registered before any load, and isMain is read before
		// MainTask can clear it in onPostExecute.
		mContext = this;
		register();
		closeOther();

		isMain = getIntent().getBooleanExtra("isMain", false);

		if (isMain) {
			// 应用升级
			new UpDateAPI(mContext, false).execute();
			// 判断数据
			if (isHasData(Values.DS)) {
				// Runs only on a main entry with offline data present. The app's databases are
				// cleared. The assets database manager then gets Values.dbPath and the site's
				// .JqData folder, data.db is requested, and every database the manager holds is
				// closed.
				Cai_DataCleanManager cai_DataCleanManager = new Cai_DataCleanManager();
				cai_DataCleanManager.cleanDatabases(mContext);
				Cai_AssetsDatabaseManager mg = Cai_AssetsDatabaseManager
						.getManager(mContext);
				mg.setData(Values.dbPath, Values.SDCARD_FILE(".JqData")
						+ Values.DS + "/");
				mg.getDatabase("data.db");
				Cai_AssetsDatabaseManager.closeAllDatabase();
			}
		}

		title = getIntent().getStringExtra("appName");
		tv_title.setText(title);

		// The left label depends on whether the current site is the app's own (Values.APPID equals
		// Values.DS_ID); jingQu applies the same rule after a switch.
		String leftName = "带我游";
		if (Values.APPID.equals(Values.DS_ID)) {
			leftName = "带我赏灯";
		}

		mainBmView = new MainBmView(mContext, leftName, R.drawable.daiwoyou,
				"4", Values.DS_ID, new MainBmView.MainBmIF() {

					@Override
					public void leftOnclick() {
						// Both buttons do nothing until a load has filled mainInfo.
						if (mainInfo == null) {
							return;
						}
						// With offline data, opens MapJQActivity with enterType 3 and the site's
						// getId. Without it, jingQu runs JQTool for the same site and reloads if
						// JQTool reports data.
						if (isHasData(Values.DS)) {
							Intent intent = new Intent(mContext,
									MapJQActivity.class);
							intent.putExtra("enterType", 3);
							intent.putExtra("appId", mainInfo.getAppInfo()
									.getId());
							intent.putExtra("title", tv_title.getText()
									.toString());
							intent.putExtra("animType", 2);
							startActivity(intent);
						} else {
							jingQu(mainInfo.getAppInfo());
						}
					}

					@Override
					public void rightOnclick() {
						if (mainInfo == null) {
							return;
						}
						Intent intent = new Intent(mContext,
								PicShiJingActivity.class);
						intent.putExtra("animType", 2);
						intent.putExtra("type", "4");
						intent.putExtra("id", mainInfo.getAppInfo().getId());
						startActivity(intent);
					}
				});
		ll_bm.addView(mainBmView.getView());

		lv_main.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// A two-state toggle so each background change runs once per crossing. Scrolling
				// down until firstVisibleItem is 1 sets bgTag and applies changeBg_A. Later values
				// such as 2 or 3 change nothing. Returning to 0 clears bgTag and applies
				// changeBg_B.
				if (bgTag) {
					// 滑动前
					if (firstVisibleItem == 0) {
						bgTag = false;
						new Cai_TitleBgTool().changeBg_B(mContext, iv_title_bg);
					}
				} else {
					// 滑动后
					if (firstVisibleItem == 1) {
						bgTag = true;
						new Cai_TitleBgTool().changeBg_A(mContext, iv_title_bg);
					}
				}

			}
		});

		// The first load starts only after mainBmView exists, because onPostExecute calls
		// mainBmView.setData.
		hasGPS();
		popupWindow();

		// Above API 22, a latitude of 0 or Double.MIN_VALUE is treated as no fix. The dialog's
		// positive button opens this app's settings page with request code 2, and the negative
		// button does nothing.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			Mlog.d("lat = " + LocationInfo.getInstance().getLat());
			if (LocationInfo.getInstance().getLat() == 0
					|| LocationInfo.getInstance().getLat() == Double.MIN_VALUE) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("温馨提示");
				builder.setMessage("为了方便您的体验，请授权我使用位置信息和相机功能！");
				builder.setNegativeButton("暂不设置",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				builder.setPositiveButton("去设置",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								startActivityForResult(
										getAppDetailSettingIntent(), 2);
							}
						});
				builder.create().show();
			}
		}
	}

	private Intent getAppDetailSettingIntent() {
		// NEW_TASK is added on every path. API 9 and up use the APPLICATION_DETAILS_SETTINGS
		// action with a package URI. API 8 and below use the older InstalledAppDetails component
		// with the package name as an extra. The two version tests cover every API level.
		Intent localIntent = new Intent();
		localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			localIntent
					.setData(Uri.fromParts("package", getPackageName(), null));
		} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			localIntent.setAction(Intent.ACTION_VIEW);
			localIntent.setClassName("com.android.settings",
					"com.android.settings.InstalledAppDetails");
			localIntent.putExtra("com.android.settings.ApplicationPkgName",
					getPackageName());
		}
		return localIntent;
	}

	@Override
	public void hasGPS() {
		// Each call starts a new MainTask and nothing cancels an earlier one, so whichever task
		// finishes last sets mainInfo and the adapter.
		new MainTask().execute();
	}

	private boolean isHasData(String site) {
		// Offline data counts as present when CAI_CheckData accepts the site's folder. For a site
		// key "x", it checks the paths ending in x/image, x/map and x/data.db under
		// SDCARD_FILE(".JqData").
		String path = Values.SDCARD_FILE(".JqData") + site + "/";
		List<String> data = new ArrayList<String>();
		data.add(path + "image");
		data.add(path + "map");

		CAI_CheckData cai_CheckData = new CAI_CheckData();
		boolean tag = cai_CheckData.checkData(data, path + "data.db");

		return tag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Returns to MainActivity and resets the current site to the app's own key and id, so
		// every later load targets that site.
		case R.id.ib_back:
			Intent intent = new Intent(mContext, MainActivity.class);
			intent.putExtra("appName", Values.APPNAME);
			startActivity(intent);
			Values.DS = Values.APPKEY;
			Values.DS_ID = Values.APPID;
			break;
		case R.id.iv_title:
		case R.id.tv_title:
			// A solid background is set before the popup opens; the popup's onListener later
			// restores the one matching bgTag.
			iv_title_bg.setBackgroundResource(R.color.titleBg);
			cai_PopupWindow.showPopuWindow(rl_title, Values.DS);
			break;
		case R.id.ib_wode:
			Intent intent1 = new Intent(mContext, SearchActivity.class);
			intent1.putExtra("animType", 3);
			startActivity(intent1);
			break;
		case R.id.ib_ditu:
			// This listener exists only after a load, so mainInfo is set here. Unlike leftOnclick,
			// this path sends getRelativeId as "appId", with enterType 2.
			if (isHasData(Values.DS)) {
				Intent intent2 = new Intent(mContext, MapJQActivity.class);
				intent2.putExtra("enterType", 2);
				intent2.putExtra("appId", mainInfo.getAppInfo().getRelativeId());
				intent2.putExtra("title", tv_title.getText().toString());
				intent2.putExtra("animType", 7);
				startActivity(intent2);
			} else {
				jingQu(mainInfo.getAppInfo());
			}

			break;
		case R.id.iv_tishi:
			iv_tishi.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * 此景区的灯会单位
	 */
	private List<UnitDetailInfo> getUnit() {
		// Reads the viewpoints rows with type "1" from the private data.db and keeps at most the
		// first eight in query order. Each kept row gets an id, a name, converted coordinates and
		// an optional thumbnail.
		SQLiteDatabase db = openOrCreateDatabase("data.db",
				Context.MODE_PRIVATE, null);
		String[] reColumns = { "id", "name", "coordinates", "introduction",
				"mapCoordinate" };
		String[] values = { "1" };
		List<HashMap<String, String>> marks = New_DataBaseOperate.SelectList(
				db, "viewpoints", reColumns, "type=?", values, null);

		List<UnitDetailInfo> infos = new ArrayList<UnitDetailInfo>();

		int fanwei;
		if (marks.size() > 8) {
			// 景区展示单位最多8个
			fanwei = 8;
		} else {
			fanwei = marks.size();
		}

		for (int i = 0; i < fanwei; i++) {
			UnitDetailInfo info = new UnitDetailInfo();
			info.setUnit_id(marks.get(i).get("id"));
			info.setUnit_name(marks.get(i).get("name"));

			// The second comma field goes first to gToB and the first field second. For example,
			// "117.0,36.6" calls gToB(36.6, 117.0). A value without a comma throws inside
			// MainTask, which makes that load return null.
			String[] strs = marks.get(i).get("mapCoordinate").split(",");
			LatLng latLng = new BaiDuLatLng().gToB(Double.parseDouble(strs[1]),
					Double.parseDouble(strs[0]));
			info.setLatitude("" + latLng.latitude);
			info.setLongitude("" + latLng.longitude);

			// The database is opened again for every kept viewpoint before its image query.
			db = openOrCreateDatabase("data.db", Context.MODE_PRIVATE,
					null);
			List<?> photo = New_DataBaseOperate.Select_onecoumn_List(db,
					"image", "file_name", "view_point_id=?",
					new String[] { info.getUnit_id() });
			// Takes the first image file of the viewpoint as its thumbnail; a viewpoint without an
			// image row keeps none and shows the default picture.
			if (photo.size() > 0) {
				info.setThumb_url((String) photo.get(0));
			}

			infos.add(info);
		}
		return infos;
	}

	private void onLoad() {
		// Called only after a successful load. It ends any refresh or load-more and stamps the
		// current time as the refresh time.
		lv_main.stopRefresh();
		lv_main.stopLoadMore();
		lv_main.setRefreshTime(new CCM_DateTime().Datetime());
	}

	/**
	 * Static, so it is shared by every instance. It stays true for one second after the first back
	 * press.
	 */
	private static Boolean isExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling super; back presses only go to exitBy2Click.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;
	}

	/**
	 * 双击退出函数
	 */
	private void exitBy2Click() {
		// A second back press within 1000 ms of the first stops LoctionService and DengHuiService
		// and finishes. Any other press shows the toast and arms a Timer whose thread clears
		// isExit after one second.
		Timer tExit = null;
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, R.string.str_exit, Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 1000);
		} else {
			stopService(new Intent(mContext, LoctionService.class));
			stopService(new Intent(mContext, DengHuiService.class));
			finish();
		}
	}

	private void popupWindow() {
		// Each call builds a fresh popup. Dismissing it restores the title background, a city
		// choice goes to city, and a site choice goes to jingQu and then a rebuilt popup.
		cai_PopupWindow = new Cai_PopupWindow(mContext);
		cai_PopupWindow.setPopupListener(new Cai_PopupWindow.PopupIF() {

			@Override
			public void onListener() {
				if (bgTag) {
					iv_title_bg.setBackgroundResource(R.color.titleBg);
				} else {
					iv_title_bg.setBackgroundResource(R.drawable.title_bg);
				}
			}

			@Override
			public void cityChange(AppInfo appInfo) {
				city(appInfo);
			}

			@Override
			public void jingQuChange(AppInfo appInfo) {
				jingQu(appInfo);
				popupWindow();
			}

		});
	}

	/**
	 * 城市切换
	 */
	private void city(AppInfo appInfo) {
		// Opens MainActivity with the chosen title and points Values.DS and DS_ID at the chosen
		// site; this activity is not finished.
		Intent intent = new Intent(mContext, MainActivity.class);
		intent.putExtra("appName", appInfo.getTitle());
		startActivity(intent);
		Values.DS = appInfo.getAppKey();
		Values.DS_ID = appInfo.getId();
	}

	/**
	 * 景区切换
	 */
	private void jingQu(final AppInfo bean) {
		// JQTool checks the chosen site and reports back through hasDate. Only a true result
		// switches the title, shows the loading overlay, updates the statics and left label, and
		// reloads. A false result leaves the screen unchanged.
		new JQTool(mContext, bean, new JQTool.OnBack() {

			@Override
			public void hasDate(boolean has) {
				if (has) {
					title = bean.getTitle();
					tv_title.setText(title);

					// 加载
					mProgress.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.VISIBLE);
					tisi.setText("加载中...");

					// These must change before hasGPS, because MainTask reads Values.DS for its
					// URL and for isHasData.
					Values.DS = bean.getAppKey();
					Values.DS_ID = bean.getId();

					if (Values.APPID.equals(Values.DS_ID)) {
						mainBmView.setLeftName("带我赏灯");
					} else {
						mainBmView.setLeftName("带我游");
					}
					hasGPS();
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Unregisters both receivers before the framework teardown.
		unRegister();
		super.onDestroy();
	}

	/**
	 * 获取用户信息
	 */
	public boolean isLogin() {
		// Caches the UserInfo from the "user" ACache on the first hit. Once the field is set, this
		// returns true without reading the cache again.
		if (userInfo == null) {
			ACache aCache = ACache.get(this, "user");
			Object object = aCache.getAsObject("userInfo");
			if (object != null) {
				userInfo = (UserInfo) object;
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

	private void register() {
		// RegistSuccessReceiver listens for "com.dralaro.success", and TimeReceiver listens for
		// DengHuiService.ACTION_TIME.
		mReceiver = new RegistSuccessReceiver(this);
		IntentFilter filter = new IntentFilter("com.dralaro.success");
		registerReceiver(mReceiver, filter);

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(DengHuiService.ACTION_TIME);
		timeReceiver = new TimeReceiver();
		registerReceiver(timeReceiver, mFilter);

	}

	private void unRegister() {
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		if (timeReceiver != null) {
			unregisterReceiver(timeReceiver);
		}
	}

	/**
	 * 用户登录回调
	 */
	public void callBack() {
		// Rereads the cached user every time, so the field becomes null if the cache entry is
		// gone.
		ACache aCache = ACache.get(this, "user");
		userInfo = (UserInfo) aCache.getAsObject("userInfo");
	}

	private class TimeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Forwards only while the current site is the app's own, and only after an adapter has
			// created mainTiTuView.
			if (Values.APPID.equals(Values.DS_ID)) {
				if (mainTiTuView != null) {
					mainTiTuView.setTimeView(intent);
				}
			}
		}
	}

	/**
	 * ListView 的适配器
	 */
	private class MyAdapter extends BaseAdapter {

		// 初始化图片下载类
		private ImageLoader imageLoader = ImageLoader.getInstance();
		// 初始化图片配置类
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.def_pic_456)
				.showImageForEmptyUri(R.drawable.def_pic_456)
				.showImageOnFail(R.drawable.def_pic_456).cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// 填充器
		private LayoutInflater inflater = LayoutInflater.from(mContext);

		/**
		 * The nearby header row, built from upInfos.
		 */
		private MainTuiJianView mainTuiJianView;

		/**
		 * Lets mainTiTuView.setView run once per adapter, on the first bind of position 0; later
		 * binds reuse its view.
		 */
		private boolean firstMain = true;

		/**
		 * upInfos is the nearby list, which is null without offline data. downInfos is the promote
		 * list, shown two items per row.
		 */
		private List<UnitDetailInfo> upInfos, downInfos;

		/**
		 * Non-null only when the adapter was built for the app's own site; it picks both the row
		 * count and the row layout.
		 */
		private DengHuiTagView dengHuiTagView;

		public MyAdapter() {
			// Reads mainInfo, so onPostExecute must assign it before constructing the adapter.
			upInfos = mainInfo.getNearList();
			downInfos = mainInfo.getPromoteList();

			mainTiTuView = new MainTiTuView(mContext, new MainTiTuView.MainJDTiTuOnclick() {

				@Override
				public void shijing() {
					Intent intent = new Intent(mContext,
							PicShiJingActivity.class);
					intent.putExtra("id", mainInfo.getAppInfo().getId());
					intent.putExtra("type", "4");
					startActivity(intent);
					overridePendingTransition(R.anim.activity_enter_right,
							R.anim.activity_yuandian);
				}

				@Override
				public void menu(int categoryId, int id, String title) {
					// Category 1 opens UnitListActivity sorted by distance, with the type list as
					// "menu". Category 2 updates the read time and opens NewsListActivity. Other
					// ids are ignored.
					switch (categoryId) {
					case 1:
						Intent intent2 = new Intent(mContext,
								UnitListActivity.class);
						intent2.putExtra("title", title);
						intent2.putExtra("id", id);
						intent2.putExtra("sortby", "distance");
						intent2.putExtra("menu",
								(Serializable) mainInfo.getTypeList());
						startActivity(intent2);
						overridePendingTransition(R.anim.activity_enter_right,
								R.anim.activity_yuandian);
						break;
					case 2:
						ACache aCache = ACache.get(mContext, "rdata");
						String rdata = aCache.getAsString(Values.DS);

						// The previous time stored under Values.DS in the "rdata" cache is kept
						// under Values.DS + "old" before the current time replaces it. On a first
						// visit there is nothing to copy, so no "old" entry is written.
						if (rdata != null) {
							aCache.put(Values.DS + "old", rdata);
						}
						aCache.put(Values.DS, new CCM_DateTime().Datetime2());

						Intent intent = new Intent(mContext,
								NewsListActivity.class);
						intent.putExtra("title", title);
						intent.putExtra("id", id);
						startActivity(intent);
						overridePendingTransition(R.anim.activity_enter_right,
								R.anim.activity_yuandian);
						break;
					default:
						break;
					}
				}

				@Override
				public void lianShu() {
					Intent intent = new Intent(mContext, LianShuJQActivity.class);
					intent.putExtra("id", mainInfo.getAppInfo()
							.getRelativeId());
					intent.putExtra("title", mainInfo.getAppInfo().getTitle());
					intent.putExtra("enterType", false);
					intent.putExtra("animType", 5);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_enter_soufang,
							R.anim.activity_yuandian);
				}

				@Override
				public void dianZan() {
					// Opens login when no user is cached; otherwise passes the cached userInfo.
					if (!isLogin()) {
						startActivity(new Intent(mContext, LoginActivity.class));
					} else {
						mainTiTuView.dianZan(userInfo);
					}
				}
			});

			if (Values.APPID.equals(Values.DS_ID)) {
				dengHuiTagView = new DengHuiTagView(mContext, inflater);
			}

			// onNoData runs jingQu for the current site, which reloads the page if JQTool reports
			// data.
			mainTuiJianView = new MainTuiJianView(mContext, false, "nearby",
					inflater, upInfos, new MainTuiJianView.MainTuJianOnclick() {

						@Override
						public void onItem(int index) {
							Intent intent = new Intent(mContext,
									JQDetailActivity.class);
							intent.putExtra("enterType", 2);
							intent.putExtra("tagId", mainInfo.getNearList()
									.get(index).getUnit_id());
							intent.putExtra("number", index);
							intent.putExtra("JQname", title);
							intent.putExtra("appId", mainInfo.getAppInfo()
									.getId());
							mContext.startActivity(intent);
							overridePendingTransition(
									R.anim.activity_enter_right,
									R.anim.activity_yuandian);
						}

						@Override
						public void onBiaoQian() {
						}

						@Override
						public void onNoData() {
							jingQu(mainInfo.getAppInfo());
						}
					});
		}

		@Override
		public int getCount() {
			// The count is the header rows plus one row per pair. For example, 5 promote items in
			// the app's own-site mode give 5/2 = 2 pair rows + 3 = 5 rows, and the fifth item gets
			// no row.
			if (mainInfo == null) {
				return 0;
			} else {
				// The mode is the one the adapter was built in (dengHuiTagView), not the current
				// site, which a site switch changes before the new adapter comes.
				if (dengHuiTagView != null) {
					// 灯会
					return downInfos.size() / 2 + 3;
				} else {
					// 景区
					return downInfos.size() / 2 + 2;
				}
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;
			// A recycled view without a tag is not reused as a pair row; a new item layout is
			// inflated. Header positions also inflate one, then return their own view instead.
			if (convertView == null || convertView.getTag() == null) {
				convertView = inflater.inflate(R.layout.daolan_item_main, null);
				holder = new ViewHolder();
				holder.iv_item_pic = (ImageView) convertView
						.findViewById(R.id.iv_item_pic);
				holder.iv_item_biaoqian = (ImageView) convertView
						.findViewById(R.id.iv_item_biaoqian);
				holder.tv_item_juli = (TextView) convertView
						.findViewById(R.id.tv_item_juli);
				holder.tv_item_name = (TextView) convertView
						.findViewById(R.id.tv_item_name);
				holder.iv_item_pic_right = (ImageView) convertView
						.findViewById(R.id.iv_item_pic_right);
				holder.tv_item_juli_right = (TextView) convertView
						.findViewById(R.id.tv_item_juli_right);
				holder.tv_item_name_right = (TextView) convertView
						.findViewById(R.id.tv_item_name_right);
				holder.iv_item_dao = (ImageView) convertView
						.findViewById(R.id.iv_item_dao);
				holder.iv_item_dao_right = (ImageView) convertView
						.findViewById(R.id.iv_item_dao_right);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (dengHuiTagView != null) {
				// Rows for this mode: 0 is mainTiTuView, 1 is the tag view, 2 is mainTuiJianView,
				// and 3 onward are pairs.
				if (position == 0) {
					if (firstMain) {
						firstMain = false;
						mainTiTuView.setView(inflater, mainInfo);
					}
					convertView = mainTiTuView.getView();
				} else if (position == 1) {
					// dengHuiTagView is only created when the adapter is built in lantern-fair
					// mode, which is the condition that routes position 1 here.
					convertView = dengHuiTagView.getView();
				} else if (position == 2) {
					convertView = mainTuiJianView.getView();
				} else {
					if (position == 3) {
						// Only the first pair row shows the biaoqian image; recycled rows must
						// hide it again.
						holder.iv_item_biaoqian.setVisibility(View.VISIBLE);
					} else {
						holder.iv_item_biaoqian.setVisibility(View.GONE);
					}

					// Maps a row to its left item. For example, position 5 gives (5-3)*2 = 4, so
					// the row shows items 4 and 5.
					final int index = (position - 3) * 2;

					holder.tv_item_name.setText(downInfos.get(index)
							.getUnit_name());
					// Coordinates are stored as strings and parsed here; a null or non-numeric
					// value throws during binding.
					double lat1 = Double.parseDouble(downInfos.get(index)
							.getLatitude());
					double lng1 = Double.parseDouble(downInfos.get(index)
							.getLongitude());
					double lat2 = Double.parseDouble(downInfos.get(index + 1)
							.getLatitude());
					double lng2 = Double.parseDouble(downInfos.get(index + 1)
							.getLongitude());
					// Both distances are measured from the current LocationInfo fix and formatted
					// by gps2String.
					double lat = LocationInfo.getInstance().getLat();
					double lng = LocationInfo.getInstance().getLng();
					holder.tv_item_juli.setText(new LatLngToM().gps2String(lat1,
							lng1, lat, lng));

					holder.tv_item_name_right.setText(downInfos.get(index + 1)
							.getUnit_name());
					holder.tv_item_juli_right.setText(new LatLngToM()
							.gps2String(lat2, lng2, lat, lng));

					// The dao marker shows only for items that carry an app.
					if (downInfos.get(index).getApp() != null) {
						holder.iv_item_dao.setVisibility(View.VISIBLE);
					} else {
						holder.iv_item_dao.setVisibility(View.GONE);
					}

					if (downInfos.get(index + 1).getApp() != null) {
						holder.iv_item_dao_right.setVisibility(View.VISIBLE);
					} else {
						holder.iv_item_dao_right.setVisibility(View.GONE);
					}

					// A null thumbnail gets the default image directly; otherwise the URL comes
					// from PicDictToll with size 456.
					if (downInfos.get(index).getThumb_url() != null) {
						imageLoader.displayImage(PicDictToll.getUrl(downInfos
								.get(index).getThumb_url(), 456),
								holder.iv_item_pic, options);
					} else {
						holder.iv_item_pic.setImageResource(R.drawable.def_pic_456);
					}

					if (downInfos.get(index + 1).getThumb_url() != null) {
						imageLoader.displayImage(PicDictToll.getUrl(downInfos
								.get(index + 1).getThumb_url(), 456),
								holder.iv_item_pic_right, options);
					} else {
						holder.iv_item_pic_right
								.setImageResource(R.drawable.def_pic_456);
					}

					// Click listeners are set again on every bind, so a recycled row opens the
					// item at its current index. A unit_type of "1" opens LianShuJQActivity, and
					// any other type opens UnitDetailActivity.
					holder.iv_item_pic.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (downInfos.get(index).getUnit_type()
									.equals("1")) {
								Intent intent = new Intent(mContext,
										LianShuJQActivity.class);
								intent.putExtra("id", downInfos.get(index)
										.getUnit_id());
								intent.putExtra("title", downInfos.get(index)
										.getUnit_name());
								startActivity(intent);
								overridePendingTransition(
										R.anim.activity_enter_right,
										R.anim.activity_yuandian);
							} else {
								Intent intent = new Intent(mContext,
										UnitDetailActivity.class);
								intent.putExtra("id", downInfos.get(index)
										.getUnit_id());
								intent.putExtra("title", downInfos.get(index)
										.getUnit_name());
								startActivity(intent);
								overridePendingTransition(
										R.anim.activity_enter_right,
										R.anim.activity_yuandian);
							}
						}
					});

					holder.iv_item_pic_right
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (downInfos.get(index + 1)
											.getUnit_type().equals("1")) {
										Intent intent = new Intent(mContext,
												LianShuJQActivity.class);
										intent.putExtra("id",
												downInfos.get(index + 1)
														.getUnit_id());
										intent.putExtra("title",
												downInfos.get(index + 1)
														.getUnit_name());
										startActivity(intent);
										overridePendingTransition(
												R.anim.activity_enter_right,
												R.anim.activity_yuandian);
									} else {
										Intent intent = new Intent(mContext,
												UnitDetailActivity.class);
										intent.putExtra("id",
												downInfos.get(index + 1)
														.getUnit_id());
										intent.putExtra("title",
												downInfos.get(index + 1)
														.getUnit_name());
										startActivity(intent);
										overridePendingTransition(
												R.anim.activity_enter_right,
												R.anim.activity_yuandian);
									}
								}
							});
				}
			} else {
				// Rows for this mode: 0 is mainTiTuView, 1 is mainTuiJianView, and 2 onward are
				// pairs.
				if (position == 0) {
					if (firstMain) {
						firstMain = false;
						mainTiTuView.setView(inflater, mainInfo);
					}
					convertView = mainTiTuView.getView();
				} else if (position == 1) {
					convertView = mainTuiJianView.getView();
				} else {
					if (position == 2) {
						holder.iv_item_biaoqian.setVisibility(View.VISIBLE);
					} else {
						holder.iv_item_biaoqian.setVisibility(View.GONE);
					}

					// For example, position 2 gives index 0 (items 0 and 1), and position 4 gives
					// index 4 (items 4 and 5).
					final int index = (position - 2) * 2;

					holder.tv_item_name.setText(downInfos.get(index)
							.getUnit_name());
					double lat1 = Double.parseDouble(downInfos.get(index)
							.getLatitude());
					double lng1 = Double.parseDouble(downInfos.get(index)
							.getLongitude());
					double lat2 = Double.parseDouble(downInfos.get(index + 1)
							.getLatitude());
					double lng2 = Double.parseDouble(downInfos.get(index + 1)
							.getLongitude());
					double lat = LocationInfo.getInstance().getLat();
					double lng = LocationInfo.getInstance().getLng();
					holder.tv_item_juli.setText(new LatLngToM().gps2String(lat1,
							lng1, lat, lng));

					holder.tv_item_name_right.setText(downInfos.get(index + 1)
							.getUnit_name());
					holder.tv_item_juli_right.setText(new LatLngToM()
							.gps2String(lat2, lng2, lat, lng));

					if (downInfos.get(index).getApp() != null) {
						holder.iv_item_dao.setVisibility(View.VISIBLE);
					} else {
						holder.iv_item_dao.setVisibility(View.GONE);
					}

					if (downInfos.get(index + 1).getApp() != null) {
						holder.iv_item_dao_right.setVisibility(View.VISIBLE);
					} else {
						holder.iv_item_dao_right.setVisibility(View.GONE);
					}

					if (downInfos.get(index).getThumb_url() != null) {
						imageLoader.displayImage(PicDictToll.getUrl(downInfos
								.get(index).getThumb_url(), 456),
								holder.iv_item_pic, options);
					} else {
						holder.iv_item_pic.setImageResource(R.drawable.def_pic_456);
					}

					if (downInfos.get(index + 1).getThumb_url() != null) {
						imageLoader.displayImage(PicDictToll.getUrl(downInfos
								.get(index + 1).getThumb_url(), 456),
								holder.iv_item_pic_right, options);
					} else {
						holder.iv_item_pic_right
								.setImageResource(R.drawable.def_pic_456);
					}

					holder.iv_item_pic.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (downInfos.get(index).getUnit_type()
									.equals("1")) {
								Intent intent = new Intent(mContext,
										LianShuJQActivity.class);
								intent.putExtra("id", downInfos.get(index)
										.getUnit_id());
								intent.putExtra("title", downInfos.get(index)
										.getUnit_name());
								startActivity(intent);
								overridePendingTransition(
										R.anim.activity_enter_right,
										R.anim.activity_yuandian);
							} else {
								Intent intent = new Intent(mContext,
										UnitDetailActivity.class);
								intent.putExtra("id", downInfos.get(index)
										.getUnit_id());
								intent.putExtra("title", downInfos.get(index)
										.getUnit_name());
								startActivity(intent);
								overridePendingTransition(
										R.anim.activity_enter_right,
										R.anim.activity_yuandian);
							}
						}
					});

					holder.iv_item_pic_right
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (downInfos.get(index + 1)
											.getUnit_type().equals("1")) {
										Intent intent = new Intent(mContext,
												LianShuJQActivity.class);
										intent.putExtra("id",
												downInfos.get(index + 1)
														.getUnit_id());
										intent.putExtra("title",
												downInfos.get(index + 1)
														.getUnit_name());
										startActivity(intent);
										overridePendingTransition(
												R.anim.activity_enter_right,
												R.anim.activity_yuandian);
									} else {
										Intent intent = new Intent(mContext,
												UnitDetailActivity.class);
										intent.putExtra("id",
												downInfos.get(index + 1)
														.getUnit_id());
										intent.putExtra("title",
												downInfos.get(index + 1)
														.getUnit_name());
										startActivity(intent);
										overridePendingTransition(
												R.anim.activity_enter_right,
												R.anim.activity_yuandian);
									}
								}
							});
				}
			}
			return convertView;
		}

		/**
		 * Holds the left and right halves of a pair row, so binding avoids repeated view lookups.
		 */
		class ViewHolder {
			ImageView iv_item_pic;
			ImageView iv_item_dao;
			ImageView iv_item_biaoqian;
			TextView tv_item_juli;
			TextView tv_item_name;
			ImageView iv_item_pic_right;
			ImageView iv_item_dao_right;
			TextView tv_item_juli_right;
			TextView tv_item_name_right;
		}

	}

	/**
	 * 主界面异步加载数据
	 * 
	 */
	private class MainTask extends AsyncTask<Void, Void, MainInfo> {

		private int total;

		@Override
		protected MainInfo doInBackground(Void... params) {
			// The query carries the app key, the current site and the last known location, so a
			// changed location gives different nearby results.
			String url = "https://api.tourguide.example:40405/1/app/" + Values.DS + "/" + "front";
			url += "?source=" + Values.APPKEY;
			url += "&ds=" + Values.DS;
			url += "&lat=" + LocationInfo.getInstance().getLat();
			url += "&lng=" + LocationInfo.getInstance().getLng();

			Mlog.d("首页 = " + url);

			String result = new Cai_HttpClient().getResult_get(url, null);

			try {
				JSONObject object = new JSONObject(result);
				// A missing "result" or a nonzero code returns null without an exception. Any
				// exception from the request, the JSON, the coordinates or the database also
				// returns null.
				if (!object.isNull("result")) {
					int code = object.getInt("result");
					if (code == 0) {

						// getInt throws when "total" is absent, which sends the load down the null
						// path even with code 0.
						total = object.getInt("total");

						// Dates in the response are parsed with the pattern "yyyy-MM-dd HH:mm"; a
						// date in another form makes fromJson throw.
						Gson mGson = new GsonBuilder().setDateFormat(
								"yyyy-MM-dd HH:mm").create();
						MainInfo info = mGson.fromJson(result,
								new TypeToken<MainInfo>() {
								}.getType());

						// The nearby list comes only from the local data.db when offline data
						// exists, otherwise it is null.
						if (isHasData(Values.DS)) {
							// 有本地数据，则加载最近单位
							info.setNearList(getUnit());
						} else {
							info.setNearList(null);
						}

						return info;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(MainInfo result) {
			super.onPostExecute(result);

			// Order matters: mainInfo is assigned before new MyAdapter because the constructor
			// reads it. The map button is enabled only on this path.
			if (result != null) {
				mProgress.setVisibility(View.GONE);
				ib_ditu.setOnClickListener(MainJQActivity.this);
				mainInfo = result;
				mAdapter = new MyAdapter();
				lv_main.setAdapter(mAdapter);

				// The site's own coordinates are published in Values for other screens.
				Values.DS_LAT = result.getAppInfo().getLatitude();
				Values.DS_LNG = result.getAppInfo().getLongitude();

				// Runs only on the first successful load of a main entry; clearing isMain keeps
				// refreshes and site switches from repeating it.
				if (isMain) {
					new AppNearAPI(mContext, LocationInfo.getInstance()
							.getLat() + "", LocationInfo.getInstance().getLng()
							+ "", new AppNearAPI.AppNearIF() {

						// The nearby-app result is ignored here.
						@Override
						public void appNearInfo(boolean tag, AppInfo data) {

						}
					}).execute();
					mContext.startService(new Intent(mContext,
							DengHuiService.class));
					isMain = false;
				}
				// Hands the bottom bar the loaded site's id, matching what leftOnclick and
				// rightOnclick send.
				mainBmView.setData("4", mainInfo.getAppInfo().getId());
				onLoad();
			} else {
				// 刷新
				progressBar.setVisibility(View.GONE);
				// The previous mainInfo and adapter stay in place. The overlay is not made visible
				// here, so this text shows only while it is still visible from the first load or a
				// site switch.
				tisi.setText(R.string.str_noData);

				Toast.makeText(mContext, R.string.str_noData, Toast.LENGTH_SHORT)
						.show();
				// A pull that failed ends too; the refresh time stays that of the last good load.
				lv_main.stopRefresh();
			}
		}

	}

}
