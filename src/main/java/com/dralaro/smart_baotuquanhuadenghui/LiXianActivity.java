/*
 * Shows the offline packages listed in a serialized menu file on external storage, and either
 * deletes them or opens one on the map screen. init reads the list on a background thread and
 * posts message 1; the UI-thread handler then creates or refreshes the adapter. When the ENTER
 * extra is true, which is the default, each row gets a delete button. Deletion removes files on
 * another thread and then posts message 2 so the row is removed on the UI thread. When the extra
 * is false, a row click prepares the package's database and starts MapJQActivity, and onDestroy
 * stops LoctionService.
 */
package com.dralaro.smart_baotuquanhuadenghui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralaro.cai_lib.tolls.Cai_DataCleanManager;
import com.dralaro.cai_lib.tolls.Cai_Serializable_File;
import com.dralaro.cai_lib.tolls.LoadingProgressDialog;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.services.LoctionService;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.tolls.Cai_AssetsDatabaseManager;
import com.dralaro.values.AppInfo;
import com.dralaro.values.Values;

import java.io.File;
import java.util.List;

public class LiXianActivity extends StyleSlidingBackAnimActivity implements AdapterView.OnItemClickListener {
	
	/**
	 * Intent extra key whose boolean picks the mode: true (also used when the extra is missing)
	 * for managing packages, false for opening one.
	 */
	public static final String ENTER = "enter";
	private MyAdapter adapter;

	private List<AppInfo> appInfos;
	private ImageView bn_back;
	private ListView listView;
	private LoadingProgressDialog lpd;
	private Handler handler;

	private boolean enterType;

	@Override
	public int layoutResID() {
		return R.layout.daolan_activity_lixian;
	}

	@Override
	public void findView() {
		bn_back = (ImageView) findViewById(R.id.bn_back);
		bn_back.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void init() {

		enterType = getIntent().getBooleanExtra(ENTER, true);

		lpd = new LoadingProgressDialog();
		// Created in init on the UI thread, so handleMessage runs there. Message 1 means the list
		// is loaded; message 2 means a deletion finished, with the row index in arg1.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					// The first message 1 builds and attaches the adapter, and any later one only
					// refreshes it.
					if (adapter == null) {
						adapter = new MyAdapter();
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				} else if (msg.what == 2) {
					lpd.cancel();
					Toast.makeText(LiXianActivity.this, "删除成功", Toast.LENGTH_LONG).show();
					// The list is changed here, on the UI thread, right before the adapter is told.
					appInfos.remove(msg.arg1);
					adapter.notifyDataSetChanged();
				}
			};
		};

		// The adapter is created only after this read sets appInfos, so getCount never runs
		// against an unassigned list.
		new Thread() {
			public void run() {
				appInfos = (List<AppInfo>) Cai_Serializable_File
						.readFile(Values.SDCARD_FILE(".JqData/menu"));
				handler.sendEmptyMessage(1);
			};
		}.start();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bn_back:
			finish();
			break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Row clicks do nothing in management mode, where deletion goes through each row's own
		// button.
		if (!enterType) {
			Values.JD_PATH = appInfos.get(position).getAppKey();

			// The app's databases are cleared, the manager is pointed at the package folder
			// (.JqData path + app key + "/"), and data.db is opened and then closed again before
			// the map screen starts.
			new Cai_DataCleanManager().cleanDatabases(this);
			Cai_AssetsDatabaseManager manager = Cai_AssetsDatabaseManager
					.getManager(this);
			manager.setData(Values.dbPath, Values.SDCARD_FILE(".JqData")
					+ appInfos.get(position).getAppKey() + "/");
			manager.getDatabase("data.db");
			Cai_AssetsDatabaseManager.closeAllDatabase();

			Intent intent = new Intent(LiXianActivity.this,
					MapJQActivity.class);
			// The map screen gets enterType 2 plus this package's relative id and title.
			intent.putExtra("enterType", 2);
			intent.putExtra("appId", appInfos.get(position).getRelativeId());
			intent.putExtra("title", appInfos.get(position).getTitle());
			startActivity(intent);
			overridePendingTransition(R.anim.activity_enter_right,
					R.anim.activity_yuandian);
		}
	}

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter() {
			// 初始化布局
			mInflater = LayoutInflater.from(LiXianActivity.this);
		}

		@Override
		public int getCount() {
			return appInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// This list only reads appInfos by position, so getItem and getItemId return
			// placeholders.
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
			// A recycled view that carries no ViewHolder tag is treated as new and inflated again.
			if ((convertView == null) || (convertView.getTag() == null)) {
				convertView = mInflater.inflate(
						R.layout.daolan_item_lixian, null);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_delete = (TextView) convertView
						.findViewById(R.id.tv_delete);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_name.setText(appInfos.get(position).getTitle());
			if (enterType) {
				holder.tv_delete.setVisibility(View.VISIBLE);

				// The listener is attached again on every bind, so a recycled row's button uses
				// the position it currently shows.
				holder.tv_delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Mlog.d("ii = " + position);

						lpd.setMessage("正在删除请稍等...");
						lpd.create(LiXianActivity.this, 0);
						lpd.show();

						// Delete the menu entry and the offline data folder in the background
						new Thread() {
							public void run() {
								Mlog.d("i----i = " + position);
								Cai_DataCleanManager dcm = new Cai_DataCleanManager();
								dcm.DeleteFile(Values.SDCARD_FILE(".JqData/menu")
										+ appInfos.get(position).getTitle());
								Cai_DataCleanManager dcm1 = new Cai_DataCleanManager();
								dcm1.RecursionDeleteFile(new File(Values
										.SDCARD_FILE(".JqData")
										+ appInfos.get(position).getAppKey()));

								// The index goes back in arg1 so the list is changed on the UI
								// thread and never from this worker.
								handler.obtainMessage(2, position, 0).sendToTarget();
							};
						}.start();
					}
				});
			}

			return convertView;
		}

		/**
		 * Holds a row's two views in the tag so rebinding skips findViewById.
		 */
		class ViewHolder {
			TextView tv_name;
			TextView tv_delete;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The location service is stopped only in opening mode.
		if (!enterType) {
			stopService(new Intent(this, LoctionService.class));
		}
	}
}
