/*
 * Lists the user's favorites. init reads every serialized UnitDetailInfo file from the
 * .shoucang/jq directory and then from .shoucang/dd into infos. MyAdapter renders rows from infos,
 * and the item click listener opens a detail screen for the tapped entry. The adapter, the click
 * listener and the clear handler all index the same infos list by position. Clearing wipes the
 * favorites directories on a worker thread and empties infos only inside the UI-thread handler.
 * Deserialization goes through openInfoStream, which limits which classes a file may resolve.
 */
package com.dralaro.smart_baotuquanhuadenghui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralaro.cai_lib.tolls.Cai_DataCleanManager;
import com.dralaro.cai_lib.tolls.LatLngToM;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.tolls.PicDictToll;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.UnitDetailInfo;
import com.dralaro.values.Values;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;

public class ShouCangActivity extends StyleSlidingBackAnimActivity {
	private Context mContext;

	private ImageButton ib_back;
	private ListView lv_list;
	private MyAdapter adapter;
	private TextView tv_clear;

	/**
	 * Shared backing list. A ListView position is used directly as an index into it, both by the
	 * adapter and by the click listener.
	 */
	private List<UnitDetailInfo> infos;

	private ProgressDialog pd;
	private Handler handler;

	@Override
	public int layoutResID() {
		return R.layout.daolan_activity_shoucang;
	}

	@Override
	public void findView() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		lv_list = (ListView) findViewById(R.id.lv_list);

		ib_back.setOnClickListener(this);

		tv_clear = (TextView) findViewById(R.id.tv_clear);
		tv_clear.setOnClickListener(this);

	}

	@Override
	public void init() {
		mContext = this;

		infos = new ArrayList<UnitDetailInfo>();
		// jq entries come before dd entries. Within each directory, the order is whatever
		// File.list returns.
		infos.addAll(JqInfo());
		infos.addAll(ddInfo());

		adapter = new MyAdapter(this);
		lv_list.setAdapter(adapter);

		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A unit type of "1" opens LianShuJQActivity; any other value opens
				// UnitDetailActivity. Both receive the same id and title extras and the same enter
				// animation.
				if (infos.get(position).getUnit_type().equals("1")) {
					Intent intent = new Intent(mContext,
							LianShuJQActivity.class);
					intent.putExtra("id", infos.get(position).getUnit_id());
					intent.putExtra("title", infos.get(position).getUnit_name());
					startActivity(intent);
					ShouCangActivity.this.overridePendingTransition(
							R.anim.activity_enter_right,
							R.anim.activity_yuandian);
				} else {
					Intent intent = new Intent(mContext,
							UnitDetailActivity.class);
					intent.putExtra("id", infos.get(position).getUnit_id());
					intent.putExtra("title", infos.get(position).getUnit_name());
					startActivity(intent);
					ShouCangActivity.this.overridePendingTransition(
							R.anim.activity_enter_right,
							R.anim.activity_yuandian);
				}

			}
		});

		// Passing true, true pauses ImageLoader during both scroll and fling, so thumbnails load
		// only once the list settles.
		lv_list.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));

	}

	private List<UnitDetailInfo> JqInfo() {
		List<UnitDetailInfo> infos = new ArrayList<UnitDetailInfo>();
		File file = new File(Values.SDCARD_FILE(".shoucang/jq"));
		// File.list returns null when the directory is missing or unreadable; that case falls
		// through and returns an empty list.
		String[] names = file.list();
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				try {
					// The file name is appended directly to the SDCARD_FILE result, so the code
					// relies on that path ending with a separator.
					FileInputStream fis = new FileInputStream(Values
							.SDCARD_FILE(".shoucang/jq")
							+ names[i]);
					ObjectInputStream ois = openInfoStream(fis);
					UnitDetailInfo info = (UnitDetailInfo) ois.readObject();
					ois.close();
					infos.add(info);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		}
		return infos;
	}

	/**
	 * Same loading steps as JqInfo, but for the .shoucang/dd directory.
	 */
	private List<UnitDetailInfo> ddInfo() {
		List<UnitDetailInfo> infos = new ArrayList<UnitDetailInfo>();
		File file = new File(Values.SDCARD_FILE(".shoucang/dd"));
		String[] names = file.list();
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				try {
					FileInputStream fis = new FileInputStream(Values
							.SDCARD_FILE(".shoucang/dd")
							+ names[i]);
					ObjectInputStream ois = openInfoStream(fis);
					UnitDetailInfo info = (UnitDetailInfo) ois.readObject();
					ois.close();
					infos.add(info);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return infos;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.tv_clear:
			clearData();
			break;
		}

	}

	/**
	 * Deletes the whole .shoucang tree, then recreates the three directories so later saves and
	 * reads find them. infos is emptied with the adapter refresh on the UI thread, so the list
	 * never holds rows that infos no longer has.
	 */
	private void clearData() {
		// handleMessage clears infos and calls notifyDataSetChanged in the same UI-thread step, so
		// the adapter is never asked for a row that has just been removed.
		if (handler == null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					Toast.makeText(mContext, "清理完成", Toast.LENGTH_SHORT).show();
					infos.clear();
					adapter.notifyDataSetChanged();
				}
			};
		}
		AlertDialog dlg = new AlertDialog.Builder(mContext)
				.setTitle("提示")
				.setMessage("是否清理收藏？")
				.setNegativeButton("取消", null)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								pd = new ProgressDialog(mContext);
								pd.setTitle("提示");
								pd.setMessage("正在清理收藏请稍后...");
								pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								pd.setCancelable(false);
								pd.show();
								// The delete and the directory rebuild run in this order on one
								// worker thread. The toast and list reset are queued only after
								// both are done.
								new Thread() {
									public void run() {
										Cai_DataCleanManager dataCleanManager = new Cai_DataCleanManager();
										File file = new File(
												Values.SDCARD_FILE(".shoucang"));
										dataCleanManager
												.RecursionDeleteFile(file);

										// mkdirs also creates any missing parents, and it signals
										// failure by returning false rather than throwing; those
										// results are not checked here.
										CreateDir(Values
												.SDCARD_FILE(".shoucang"));
										CreateDir(Values
												.SDCARD_FILE(".shoucang/jq"));
										CreateDir(Values
												.SDCARD_FILE(".shoucang/dd"));

										pd.cancel();

										handler.sendEmptyMessage(1);
									};
								}.start();

							}
						}).create();

		dlg.show();
	}

	/**
	 * 建立文件夹
	 * 
	 * @param folder
	 *            文件夹路径
	 * @return 文件夹
	 */
	private static File CreateDir(String folder) {
		File myFileDir = new File(folder);
		// The File is returned whether or not mkdirs succeeded; callers can check exists() if that
		// matters.
		myFileDir.mkdirs();
		return myFileDir;
	}

	/**
	 * Only resolves classes whose names start with com.dralaro., or that sit directly in
	 * java.lang or java.util. Any other class throws InvalidClassException, which the callers
	 * catch, so that file is skipped.
	 */
	private static ObjectInputStream openInfoStream(InputStream in)
			throws IOException {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				String name = desc.getName();
				// Array class names are reduced to their element class. For example,
				// "[[Ljava.lang.String;" gives start 2 and a 'L' at that index, so name becomes
				// "java.lang.String". A primitive array such as "[I" has 'I' there and resolves
				// directly. A plain class name has no '[', so start is 0 and the name is left as
				// it is.
				int start = name.lastIndexOf('[') + 1;
				if (start > 0) {
					if (name.charAt(start) != 'L') {
						return super.resolveClass(desc);
					}
					name = name.substring(start + 1, name.length() - 1);
				}
				// Both prefixes are 10 characters long, so a dot at index 10 or later means a
				// subpackage. "java.util.ArrayList" passes, while "java.util.concurrent.X" is
				// rejected.
				boolean javaBase = (name.startsWith("java.lang.") || name
						.startsWith("java.util."))
						&& name.indexOf('.', 10) < 0;
				if (!javaBase && !name.startsWith("com.dralaro.")) {
					throw new InvalidClassException(name, "Unexpected class");
				}
				return super.resolveClass(desc);
			}
		};
	}

	/**
	 * getItem returns null and getItemId returns 0, so row data is reached only through infos by
	 * position.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private DisplayImageOptions options;

		public MyAdapter(Context context) {
			Mlog.d("adapter");
			mInflater = LayoutInflater.from(context);

			// def_pic_300 is shown while loading, for an empty URI and on failure. Images are
			// cached in memory and on disk and decoded as RGB_565, which uses 2 bytes per pixel
			// instead of 4.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.def_pic_300)
					.showImageForEmptyUri(R.drawable.def_pic_300)
					.showImageOnFail(R.drawable.def_pic_300)
					.cacheInMemory(true).cacheOnDisk(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.bitmapConfig(Bitmap.Config.RGB_565).build();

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
			ViewHolder holder = null;
			// A recycled view with no tag is inflated again, so the cast in the else branch only
			// ever sees a ViewHolder.
			if (convertView == null || convertView.getTag() == null) {
				convertView = mInflater.inflate(R.layout.daolan_item_list2,
						null);
				holder = new ViewHolder();
				holder.iv_list_pic = (ImageView) convertView
						.findViewById(R.id.iv_list_pic);
				holder.tv_list_name = (TextView) convertView
						.findViewById(R.id.tv_list_name);
				holder.iv_list_dianzan = (ImageView) convertView
						.findViewById(R.id.iv_list_dianzan);
				holder.tv_list_dianzan = (TextView) convertView
						.findViewById(R.id.tv_list_dianzan);
				holder.tv_list_juli = (TextView) convertView
						.findViewById(R.id.tv_list_juli);
				holder.tv_list_dizi = (TextView) convertView
						.findViewById(R.id.tv_list_dizi);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_list_name.setText(infos.get(position).getUnit_name());
			holder.tv_list_dianzan.setText(infos.get(position).getSaygood());
			// setText above receives null first; this replaces it with "0" so the like count is
			// never blank.
			if (infos.get(position).getSaygood() == null) {
				holder.tv_list_dianzan.setText("0");
			}
			holder.tv_list_dizi.setText(infos.get(position).getAddress());

			// 距离
			double lat1 = Double.parseDouble(infos.get(position).getLatitude());
			double lng1 = Double.parseDouble(infos.get(position).getLongitude());
			double lat = LocationInfo.getInstance().getLat();
			double lng = LocationInfo.getInstance().getLng();

			holder.tv_list_juli.setText(new LatLngToM().gps2String(lat1, lng1,
					lat, lng));

			// The placeholder is set first because a recycled row could otherwise keep showing the
			// previous entry's picture. A load starts only when the thumb URL is non-null.
			holder.iv_list_pic.setImageResource(R.drawable.def_pic_300);
			if (infos.get(position).getThumb_url() != null) {
				ImageLoader.getInstance().displayImage(
						PicDictToll.getUrl(infos.get(position).getThumb_url(),
								300), holder.iv_list_pic,
						options);
			}

			return convertView;
		}

		/**
		 * Holds the row's child views, found once per inflation and kept as the view's tag, so
		 * rebinding a recycled row skips the findViewById calls.
		 */
		class ViewHolder {
			ImageView iv_list_pic;// 图片
			TextView tv_list_name;// 名字
			ImageView iv_list_dianzan;// 赞
			TextView tv_list_dianzan;// 赞数量
			TextView tv_list_juli;// 距离
			TextView tv_list_dizi;// 地址

		}
	}

}
