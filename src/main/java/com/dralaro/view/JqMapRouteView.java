/*
 * Shows the routes stored in the local "data.db" database as items in a gallery and reports
 * selections and taps to a RouteIF. The constructor loads the data through routeInfo before
 * setView builds the gallery, so the adapter finds its lists already filled. infos and iconInfos
 * are parallel lists: index i in both refers to the same route, and index 0 of each is a fixed
 * entry added after the database rows are read. The adapter picks each item's icon by the entry's
 * type, either a bundled drawable or an image file under the map path.
 */
package com.dralaro.view;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralaro.cai_lib.bitmap.CCM_Bitmap;
import com.dralaro.cai_lib.tolls.Cai_Null;
import com.dralaro.cai_lib.views.MaxGallery;
import com.dralaro.daolantianxia.maps.MapMain;
import com.dralaro.daolantianxia.maps.New_DataBaseOperate;
import com.dralaro.smart_baotuquanhuadenghui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class JqMapRouteView {

	private Context context;
	private MaxGallery gy_route;// 路线档案
	/**
	 * One map per route, with the keys id, route_name, travel_time and route_data from the
	 * database; the inserted first entry has a type of "1" and no route_data.
	 */
	private List<HashMap<String, String>> infos;
	/**
	 * Image file name for each route, aligned index by index with infos; an empty string marks a
	 * route with no icon.
	 */
	private List<String> iconInfos;
	private View view;

	public interface RouteIF {
		void select(int loc,List<HashMap<String,String>> infos);

		void onclick();
	}

	private RouteIF routeIF;

	public JqMapRouteView(Context context, RouteIF routeIF) {
		this.context = context;
		// Must come before setView, because the adapter's getCount reads infos as soon as the
		// gallery is set up.
		routeInfo();
		this.routeIF = routeIF;
		setView();
	}

	public View getView() {
		return view;
	}

	public void setView() {
		view = LayoutInflater.from(context).inflate(
				R.layout.daolan_layout_main_route, null);
		gy_route = (MaxGallery) view.findViewById(R.id.gy_route);
		gy_route.setAdapter(new MyAdapter());
		// 监听Gallery选中状态
		gy_route.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The position counts the inserted first entry, so position 0 is the fixed route
				// and database rows start at 1.
				routeIF.select(position,infos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		gy_route.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				routeIF.onclick();
			}
		});
	}

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater = LayoutInflater.from(context);

		public MyAdapter() {
		}

		@Override
		public int getCount() {
			return infos.size();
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
			View view = inflater.inflate(com.dralaro.cai_lib_tolls.R.layout.item_jq_route, null);
			// 图片
			ImageView iv_route_icon = (ImageView) view
					.findViewById(com.dralaro.cai_lib_tolls.R.id.iv_route_icon);
			TextView tv_route_name = (TextView) view
					.findViewById(com.dralaro.cai_lib_tolls.R.id.tv_route_name);
			TextView tv_route_time = (TextView) view
					.findViewById(com.dralaro.cai_lib_tolls.R.id.tv_route_time);
			TextView tv_route_content = (TextView) view
					.findViewById(com.dralaro.cai_lib_tolls.R.id.tv_route_content);

			tv_route_name.setText(infos.get(position).get("route_name"));
			tv_route_time.setText(infos.get(position).get("travel_time"));
			// The item text is the "info" field of the route_data JSON; for the inserted entry, or
			// any row whose route_data is missing or not valid JSON, the exception is printed and
			// the text is left as laid out.
			try {
				String route_data = infos.get(position).get("route_data");
				tv_route_content.setText(Cai_Null.setText(new JSONObject(
						route_data).getString("info")));
			} catch (Exception e) {
				e.printStackTrace();
			}

			String type = infos.get(position).get("type");
			// Database rows carry no "type" key, because the query does not select one, so they
			// fall back to 2 and use an icon from iconInfos; only the inserted entry, typed "1",
			// gets the first bundled icon.
			int type_index = 2;
			if (type != null && !type.equals("")) {
				type_index = Integer.parseInt(type);
			}

			switch (type_index) {
			case 1:
				iv_route_icon
						.setImageBitmap(CCM_Bitmap.toRoundCorner(BitmapFactory
								.decodeResource(context.getResources(),
										com.dralaro.cai_lib_tolls.R.drawable.luxian_icon01), 90));
				break;
			case 2:
				// For example, an icon name "a.jpg" gives the path <map path>image/a.jpg; the file
				// is scaled to 96 by 96 and rounded with a radius of 90, and any failure leaves
				// the image as laid out.
				String path = MapMain.getMapMain(context).getMapPath()
						+ "image/" + iconInfos.get(position);
				try {
					iv_route_icon
							.setImageBitmap(CCM_Bitmap.toRoundCorner(
									CCM_Bitmap.PicZoom(
											BitmapFactory.decodeFile(path), 96,
											96), 90));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:
				iv_route_icon
						.setImageBitmap(CCM_Bitmap.toRoundCorner(BitmapFactory
								.decodeResource(context.getResources(),
										com.dralaro.cai_lib_tolls.R.drawable.luxian_icon02), 90));
				break;

			}
			return view;
		}

	}

	/**
	 * @Description: 加载路线信息
	 */
	private void routeInfo() {
		// The lists are loaded only once per instance; later calls keep them.
		if (infos == null) {
			SQLiteDatabase db = context.openOrCreateDatabase("data.db",
					Context.MODE_PRIVATE, null);
			infos = New_DataBaseOperate.SelectList(db, "route", new String[] {
					"id", "route_name", "travel_time", "route_data" }, null,
					null, null);
			iconInfos = new ArrayList<String>();
			for (int i = 0; i < infos.size(); i++) {
				// 取出路线单位
				String[] route_data = null;
				try {
					String r_d = infos.get(i).get("route_data");
					// "units" is a comma-separated list of ids, so "12,15,20" gives three
					// candidate units for the icon.
					route_data = new JSONObject(r_d).getString("units").split(
							",");
				} catch (Exception e) {
					e.printStackTrace();
					// A route without a units list gets no icon, keeping both lists aligned.
					iconInfos.add("");
					continue;
				}
				Random random = new Random();
				// A unit is chosen at random, so the same route can show a different icon each
				// time the data is loaded.
				int index = random.nextInt(route_data.length);
				SQLiteDatabase db2 = context.openOrCreateDatabase(
						"data.db", Context.MODE_PRIVATE, null);
				// Looks up the file_name in the image table whose view_point_id is the chosen unit
				// id.
				String icon = New_DataBaseOperate.SelectOne(db2, "image",
						"file_name", "view_point_id=?",
						new String[] { route_data[index] });
				iconInfos.add(icon);
			}
			// Builds the fixed first entry from a string resource, with an empty travel time and
			// type "1", and inserts it at index 0 of both lists so their indexes stay aligned.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("route_name", context.getResources().getString(
					R.string.str_zhiyouluxian));
			map.put("travel_time", "");
			map.put("type", "1");
			infos.add(0, map);
			iconInfos.add(0, "");
		}
	}

}
