/*
 * Shows one travel guide as a list, with a header row followed by one row per route listing that
 * route's units. The "type" intent extra chooses where the data comes from: a search request, a
 * detail request by id, or a GuideInfo passed in the intent. Both background tasks replace the
 * shared info field with the first guide they receive and refresh the adapter, which reads info on
 * every getCount and getView call. The map button gathers all units into another activity. The
 * save button serializes info to a file after checking that the path stays inside the data
 * directory.
 */
package com.dralaro.smart_baotuquanhuadenghui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dralaro.cai_lib.https.Cai_HttpClient;
import com.dralaro.cai_lib.tolls.LoadingProgressDialog;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.tolls.Cai_TitleBgTool;
import com.dralaro.util.Utils;
import com.dralaro.values.GuideInfo;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.RouteInfo;
import com.dralaro.values.UnitDetailInfo;
import com.dralaro.values.Values;
import com.dralaro.view.GuanliTiTuView;
import com.dralaro.view.XingChengItemView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class XingChengDetailActivity extends StyleSlidingBackAnimActivity {

	private ListView lv_gl;// 列表
	/********************** 地图 ************************/
	private ImageButton ib_ditu;// 地图按钮

	/********************** 头部 ************************/
	private ImageButton ib_back;// 返回

	private ImageView iv_title_bg;// 背景色

	private LinearLayout ll_queding;// 保存按钮

	private LinearLayout ll_fenxiang;// 分享按钮

	/**
	 * Read from the "type" intent extra in init. Values other than 1, 2 or 3 start no load and
	 * leave the progress view visible.
	 */
	private int type;
	/**
	 * 1.生成线路 2.详情查看 3.收藏查看
	 */

	private View mProgress;
	private TextView tisi;
	private ProgressBar progressBar;

	// 生成线路
	private int tt;
	/**
	 * st, et and tt come from the intent only when type is 1, and are appended to the search URL
	 * as they are.
	 */
	private String st;
	private String et;

	// 路线详情查看
	private String id;

	private MyAdapter mAdapter;// 适配器
	private GuideInfo info;// 数据信息

	private Context mContext;// Self

	private LoadingProgressDialog lpd;// 加载框

	/**
	 * Records which title background is currently applied, so that onScroll changes it only on a
	 * transition and not on every scroll event.
	 */
	private boolean bgTag = false;// 头部背景颜色显示标记

	@Override
	public int layoutResID() {

		return R.layout.daolan_activity_xc_guanli;
	}

	@Override
	public void findView() {

		lv_gl = (ListView) findViewById(R.id.lv_gl);
		iv_title_bg = (ImageView) findViewById(R.id.iv_title_bg);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_ditu = (ImageButton) findViewById(R.id.ib_ditu);
		ll_queding = (LinearLayout) findViewById(R.id.ll_queding);
		ll_fenxiang = (LinearLayout) findViewById(R.id.ll_fenxiang);
		mProgress = findViewById(R.id.progress);
		tisi = (TextView) findViewById(R.id.tv_tisi);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		ib_back.setOnClickListener(this);
		ib_ditu.setOnClickListener(this);
		ll_fenxiang.setOnClickListener(this);
		ll_queding.setOnClickListener(this);
	}

	@Override
	public void init() {

		mContext = this;
		lpd = new LoadingProgressDialog();
		// info starts as an empty GuideInfo so the adapter can query it before any request
		// finishes.
		info = new GuideInfo();

		mAdapter = new MyAdapter(mContext);
		lv_gl.setAdapter(mAdapter);

		lv_gl.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Only the exact first-visible positions 0 and 1 switch the background. Scrolling
				// down to row 1 sets bgTag and applies changeBg_A, and returning to row 0 clears
				// it and applies changeBg_B.
				if (bgTag) {

					if (firstVisibleItem == 0) {
						bgTag = false;
						Mlog.d("1");
						new Cai_TitleBgTool().changeBg_B(mContext,
								iv_title_bg);
					}
					
				} else {
					if (firstVisibleItem == 1) {
						bgTag = true;
						Mlog.d("2");
						new Cai_TitleBgTool().changeBg_A(mContext,
								iv_title_bg);
					}

				}

			}
		});

		Intent data = getIntent();
		// A missing extra gives 0, which falls to the default branch.
		type = data.getIntExtra("type", 0);

		switch (type) {
		case 1:
			tt = data.getIntExtra("tt", 0);
			st = data.getStringExtra("st");
			et = data.getStringExtra("et");
			new ChaXunTask().execute();
			break;
		case 2:
			id = data.getStringExtra("id");
			new DetailTask().execute();
			break;
		case 3:
			// The guide comes ready in the intent, so no request runs and the list is drawn at
			// once.
			info = (GuideInfo) data.getSerializableExtra("data");
			mProgress.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			overridePendingTransition(R.anim.activity_yuandian,
					R.anim.activity_exit_right);
			break;

		case R.id.ib_ditu:
			// 地图按钮
			List<UnitDetailInfo> infos = new ArrayList<UnitDetailInfo>();
			// Units from every route are concatenated in route order into one list for the map
			// activity.
			List<RouteInfo> routes = info.getRoutes();
			if (routes != null) {
				for (int i = 0; i < routes.size(); i++) {
					RouteInfo routeInfo = routes.get(i);
					infos.addAll(routeInfo.getUnits());
				}
				
				Intent intent = new Intent(mContext, MapXCActivity.class);
				intent.putExtra("title", "行程");
				intent.putExtra("info",(Serializable) infos);
				startActivity(intent);
			} else {
				Utils.showToast(mContext, "没有行程数据，请重新选择");
			}
			
			break;
		case R.id.ll_fenxiang:
			// 分享按钮
			break;
		case R.id.ll_queding:

			// The dialog surrounds a synchronous queDing call on the UI thread.
			lpd.create(mContext, 0);
			lpd.setMessage("数据保存中，请稍候。");
			lpd.show();
			if (queDing()) {
				Toast.makeText(mContext, "保存成功", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mContext, "保存失败", Toast.LENGTH_LONG).show();
			}
			lpd.cancel();
			break;
		}
	}

	private class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context context;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			// One extra row is counted for the header at position 0, so a guide with 3 routes
			// gives 4 rows. When routes is null the count is 0 and even the header is not drawn.
			return info.getRoutes() != null ? info.getRoutes().size() + 1 : 0;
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
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// A recycled view is reused only if it carries a ViewHolder tag. Otherwise a new route
			// row is inflated.
			if (convertView == null || convertView.getTag() == null) {

				convertView = mInflater.inflate(R.layout.daolan_item_gl_tian,
						null);

				holder = new ViewHolder();

				holder.iv_icon = (ImageView) convertView
						.findViewById(R.id.iv_icon);

				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);

				holder.ll_view = (LinearLayout) convertView
						.findViewById(R.id.ll_view);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position == 0) {

				// The header is rebuilt from info each time and replaces convertView, so for
				// position 0 the holder prepared above is not used.
				GuanliTiTuView tiTuView = new GuanliTiTuView(context,
						new GuanliTiTuView.GuanLiTiTuOnclick() {
						});
				convertView = tiTuView.getView(mInflater, info);

			} else {

				// The position is shifted by one because row 0 is the header.
				RouteInfo routeInfo = info.getRoutes().get(position - 1);

				holder.tv_title.setText(routeInfo.getTitle());

				// Recycled rows still hold the previous route's unit views, so they are cleared
				// before the units are added again.
				holder.ll_view.removeAllViews();

				for (int i = 0; i < routeInfo.getUnits().size(); i++) {

					// Only index 0 passes true to XingChengItemView.
					boolean isFirst = false;
					if (i == 0) {
						isFirst = true;
					}

					View view = new XingChengItemView(mContext, i, routeInfo,
							isFirst).getView();

					holder.ll_view.addView(view);
				}

			}

			return convertView;
		}

		class ViewHolder {

			ImageView iv_icon;
			TextView tv_title;
			LinearLayout ll_view;

		}
	}

	// -----------------------异步请求-----------------------------
	private class DetailTask extends AsyncTask<Void, Void, List<GuideInfo>> {

		private int total;

		@Override
		protected List<GuideInfo> doInBackground(Void... params) {

			// The guide id is a path segment, followed by the source and ds query parameters.
			String url = "https://api.guide-service.example:40405/1/tour/guide/"
					+ id;
			url += "?source=" + Values.APPKEY;
			url += "&ds=" + Values.DS;
			Mlog.d("行程详情 = " + url);

			String result = new Cai_HttpClient().getResult_get(url, null);
			Mlog.d("行程详情result = " + result);

			try {
				JSONObject object = new JSONObject(result);
				// A list is returned only when "result" exists and equals 0. Any other code, a
				// parse failure or an unusable response ends in null, which onPostExecute treats
				// as no data.
				if (!object.isNull("result")) {
					int code = object.getInt("result");
					if (code == 0) {

						total = object.getInt("total");

						// Date fields inside guides are parsed with the pattern yyyy-MM-dd HH:mm.
						Gson mGson = new GsonBuilder()
								.setDateFormat("yyyy-MM-dd HH:mm").create();
						List<GuideInfo> data = mGson.fromJson(
								object.getString("guides"),
								new TypeToken<List<GuideInfo>>() {
								}.getType());

						return data;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(List<GuideInfo> result) {
			super.onPostExecute(result);

			// An empty but non-null list hides the progress view and keeps the current info. A
			// null result hides only the spinner and shows the no-data text in its place.
			if (result != null) {

				mProgress.setVisibility(View.GONE);

				if (result.size() != 0) {
					info = result.get(0);
					mAdapter.notifyDataSetChanged();
				}

			} else {
				progressBar.setVisibility(View.GONE);
				tisi.setText(R.string.str_noData);
				Toast.makeText(mContext, R.string.str_noData,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	private class ChaXunTask extends AsyncTask<Void, Void, List<GuideInfo>> {

		private int total;

		@Override
		protected List<GuideInfo> doInBackground(Void... params) {

			String url = "https://api.guide-service.example:40405/1/tour/guide/search";
			url += "?source=" + Values.APPKEY;
			url += "&ds=" + Values.DS;
			url += "&tt=" + tt;
			url += "&st=" + st;
			url += "&et=" + et;

			// The current position is taken from the LocationInfo singleton when the request is
			// built.
			url += "&lat=" + LocationInfo.getInstance().getLat();
			url += "&lng=" + LocationInfo.getInstance().getLng();

			// Only spaces are escaped: a value "a b" becomes "a%20b", and other characters are
			// sent as they are.
			url = url.replace(" ", "%20");

			Mlog.d("查询行程 = " + url);

			String result = new Cai_HttpClient().getResult_get(url, null);

			Mlog.d("查询行程result = " + result);

			try {
				JSONObject object = new JSONObject(result);
				if (!object.isNull("result")) {

					int code = object.getInt("result");

					if (code == 0) {
						total = object.getInt("total");

						Gson mGson = new GsonBuilder()
								.setDateFormat("yyyy-MM-dd HH:mm").create();
						List<GuideInfo> data = mGson.fromJson(
								object.getString("guides"),
								new TypeToken<List<GuideInfo>>() {
								}.getType());

						return data;
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(List<GuideInfo> result) {
			super.onPostExecute(result);

			// Handles the result in the same way as DetailTask: the first guide replaces info, and
			// null shows the no-data message.
			if (result != null) {

				mProgress.setVisibility(View.GONE);

				if (result.size() != 0) {
					info = result.get(0);
					mAdapter.notifyDataSetChanged();
				}

			} else {
				progressBar.setVisibility(View.GONE);
				tisi.setText(R.string.str_noData);
				Toast.makeText(mContext, R.string.str_noData,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	private boolean queDing() {

		String base = Values.SDCARD_FILE(".data");
		// The guide title is appended directly to the base path string, so it becomes the file
		// name.
		File file = new File(base + info.getTitle());

		try {
			// If base ends with a separator it is itself the directory. Otherwise its parent is
			// used, so a base of "/x/.data" gives the directory "/x" and the file "/x/.dataTitle".
			File baseDir = base.endsWith(File.separator) ? new File(base)
					: new File(base).getAbsoluteFile().getParentFile();
			// The save is refused when the canonical file path leaves that directory, for example
			// when the title contains "../" segments.
			if (baseDir == null || !isInsideDir(baseDir, file)) {
				return false;
			}
			// Any existing file with the same name is overwritten. A write failure, including an
			// object that cannot be serialized, reaches the IOException branch and returns false.
			ObjectOutputStream oout = new ObjectOutputStream(
					new FileOutputStream(file));
			oout.writeObject(info);
			oout.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;

	}

	private static boolean isInsideDir(File dir, File file) throws IOException {
		// The trailing separator keeps a sibling such as "/a/bc" from counting as inside "/a/b".
		String dirPath = dir.getCanonicalPath();
		if (!dirPath.endsWith(File.separator)) {
			dirPath += File.separator;
		}
		return file.getCanonicalPath().startsWith(dirPath);
	}

}
