/*
 * Lists the itineraries stored as serialized GuideInfo files in the .data folder under
 * Values.SDCARD_FILE and lets the user open or delete them. init reads every file through
 * openInfoStream and keeps each readable itinerary that has routes, storing it with its File at
 * the same index of infos and files. A long press deletes the file and both list entries at that
 * position, and showTisi shows the empty notice whenever the list is empty.
 */
package com.dralaro.smart_baotuquanhuadenghui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.values.GuideInfo;
import com.dralaro.values.Values;
import com.dralaro.view.GuanliTiTuView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;

/**
 * 行程管理: the itineraries XingChengDetailActivity saved under .data, one GuanliTiTuView each.
 * A tap shows the itinerary (XingChengDetailActivity type 3); a long press offers to delete it.
 */
public class XingChengListActivity extends StyleSlidingBackAnimActivity {

	private ListView lv_list;
	private TextView tv_tisi;
	/**
	 * infos and files are parallel: entry i of each belongs to the same saved file, so they are
	 * added and removed together.
	 */
	private List<GuideInfo> infos = new ArrayList<GuideInfo>();
	private List<File> files = new ArrayList<File>();
	private BaseAdapter adapter;

	@Override
	public int layoutResID() {
		return R.layout.daolan_activity_xingcheng_list;
	}

	@Override
	public void findView() {
		findViewById(R.id.ib_back).setOnClickListener(this);
		lv_list = (ListView) findViewById(R.id.lv_list);
		tv_tisi = (TextView) findViewById(R.id.tv_tisi);
	}

	@Override
	public void init() {
		// listFiles returns null when the folder does not exist or is not a directory; the list
		// then stays empty and the notice is shown.
		File[] saved = new File(Values.SDCARD_FILE(".data")).listFiles();
		if (saved != null) {
			for (File file : saved) {
				// As in ShouCangActivity, a file that cannot be read or holds another class is
				// skipped.
				try {
					ObjectInputStream ois = openInfoStream(file);
					GuideInfo info = (GuideInfo) ois.readObject();
					ois.close();
					if (info.getRoutes() != null) {
						infos.add(info);
						files.add(file);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		adapter = new BaseAdapter() {
			private GuanliTiTuView tiTuView = new GuanliTiTuView(XingChengListActivity.this, null);

			@Override
			public int getCount() {
				return infos.size();
			}

			@Override
			public Object getItem(int position) {
				return infos.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// convertView is ignored; each row is whatever the single shared GuanliTiTuView
				// returns for that item.
				return tiTuView.getView(getLayoutInflater(), infos.get(position));
			}
		};
		lv_list.setAdapter(adapter);
		showTisi();
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(XingChengListActivity.this, XingChengDetailActivity.class);
				intent.putExtra("type", 3);
				intent.putExtra("data", infos.get(position));
				startActivity(intent);
			}
		});
		lv_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				new AlertDialog.Builder(XingChengListActivity.this).setTitle("提示")
						.setMessage("是否删除行程“" + infos.get(position).getTitle() + "”？")
						.setNegativeButton("取消", null)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The File is taken out of files and deleted, then the same
								// position is removed from infos, keeping the two lists aligned
								// before the adapter is refreshed.
								files.remove(position).delete();
								infos.remove(position);
								adapter.notifyDataSetChanged();
								showTisi();
							}
						}).show();
				// Returning true consumes the long press, so the item click does not also open the
				// itinerary.
				return true;
			}
		});
	}

	private void showTisi() {
		tv_tisi.setText(R.string.str_noData);
		tv_tisi.setVisibility(infos.size() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ib_back) {
			finish();
		}
	}

	/**
	 * The class filter of ShouCangActivity.openInfoStream: only com.dralaro.* and classes directly
	 * in java.lang or java.util (arrays by their element class) are read.
	 */
	private static ObjectInputStream openInfoStream(File file) throws IOException {
		return new ObjectInputStream(new FileInputStream(file)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				// For an array the element name follows the last '['. "[Ljava.lang.String;" gives
				// start 1, and the substring drops the 'L' and the closing ';' to leave
				// "java.lang.String".
				int start = name.lastIndexOf('[') + 1;
				if (start > 0) {
					if (name.charAt(start) != 'L') {
						// Primitive arrays such as "[I" have no element class to check and resolve
						// directly.
						return super.resolveClass(desc);
					}
					name = name.substring(start + 1, name.length() - 1);
				}
				// Both prefixes are 10 characters long, so any further '.' marks a subpackage.
				// java.util.ArrayList passes, while a class under java.util.concurrent has a '.'
				// at index 20 and fails.
				boolean javaBase = (name.startsWith("java.lang.") || name.startsWith("java.util."))
						&& name.indexOf('.', 10) < 0;
				if (!javaBase && !name.startsWith("com.dralaro.")) {
					// InvalidClassException is an IOException, so the catch in init skips that
					// file.
					throw new InvalidClassException(name, "Unexpected class");
				}
				return super.resolveClass(desc);
			}
		};
	}
}
