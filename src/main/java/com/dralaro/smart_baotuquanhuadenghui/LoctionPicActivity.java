/*
 * Lists the image files from the shared media store, newest first, in a grid, and returns the
 * tapped file's path to the caller. init checks the storage permission, reads the paths into paths
 * once, and binds the adapter and click handler. If the permission is missing, a toast appears and
 * the grid stays empty with the no-data hint.
 */
package com.dralaro.smart_baotuquanhuadenghui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dralaro.adapters.LoctionPicAdapter;
import com.dralaro.cai_lib.permission.PermissionTool;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地图片选择: the phone's pictures, newest first. A tap returns RESULT_OK with the file path under
 * "cameraPath".
 */
public class LoctionPicActivity extends StyleSlidingBackAnimActivity {

	private GridView gv_pic;
	private TextView tv_tisi;
	/**
	 * Grid positions index this list directly, so it must not change after the adapter is set.
	 */
	private List<String> paths = new ArrayList<String>();

	@Override
	public int layoutResID() {
		return R.layout.daolan_activity_loction_pic;
	}

	@Override
	public void findView() {
		findViewById(R.id.ib_back).setOnClickListener(this);
		gv_pic = (GridView) findViewById(R.id.gv_pic);
		tv_tisi = (TextView) findViewById(R.id.tv_tisi);
	}

	@Override
	public void init() {
		// Without the storage grant the query throws, so the list stays empty, as in the call check
		// of ZNewLianShuJQFragment.
		Cursor cursor = null;
		if (PermissionTool.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			Utils.showToast(this, "请先设置读取存储权限");
		} else {
			// Only the DATA column, the file path, is requested, ordered by DATE_ADDED descending.
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
		}
		// query may return null; that case leaves the list empty, just like a denied permission.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Column 0 is DATA, the only column requested above.
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
		tv_tisi.setText(R.string.str_noData);
		// The hint text is always set, but it shows only when no path was found.
		tv_tisi.setVisibility(paths.size() == 0 ? View.VISIBLE : View.GONE);
		gv_pic.setAdapter(new LoctionPicAdapter(this, paths));
		gv_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The result key is "cameraPath", which a camera result may also use, so a caller
				// can read both the same way.
				data.putExtra("cameraPath", paths.get(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ib_back) {
			finish();
		}
	}
}
