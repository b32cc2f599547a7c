/*
 * Lets the user take a camera photo or pick one in LoctionPicActivity, then either passes its path
 * on to PicUpLoadActivity or returns it to the caller. Both buttons start child activities, and
 * their results meet in onActivityResult by request code: 100 for the camera, 102 for the picker
 * and 1 for the upload. The enterType extra picks the branch. With 1 the path goes on with id and
 * type, and the dialog finishes when the upload returns. With 2 the dialog finishes at once and
 * returns the path under picPath.
 */
package com.dralaro.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;

import com.dralaro.cai_lib.tolls.CCM_FileSystem;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.smart_baotuquanhuadenghui.LoctionPicActivity;
import com.dralaro.smart_baotuquanhuadenghui.PicUpLoadActivity;
import com.dralaro.smart_baotuquanhuadenghui.R;
import com.dralaro.util.Utils;
import com.dralaro.values.Values;

import java.io.IOException;

public class PhotoDialogActivity extends Activity {

	private Context context;
	private String cameraFile;
	private String id, type;
	private int enterType;// 1表示自己进入此页面选择照片上传，2表示通过startActivityForResult进入此页面，返回选择后的照片路径
	private CCM_FileSystem ccm_FileSystem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.daolan_dialog_photo);
		context = this;
		// With any value other than 1 or 2, the photo results under 100, 101 and 102 neither
		// forward nor return a path.
		this.enterType = getIntent().getIntExtra("enterType", 1);
		if (enterType == 1) {
			id = this.getIntent().getStringExtra("id");
			type = this.getIntent().getStringExtra("type");
		}
		ccm_FileSystem = new CCM_FileSystem();
		// The file name is fixed once per dialog from the millisecond clock, so every camera launch
		// from this dialog writes to the same path; a dialog made anew (while the camera is in
		// front) keeps the path the camera writes to.
		cameraFile = savedInstanceState != null ? savedInstanceState.getString("cameraFile")
				: Values.SDCARD_FILE("pic") + System.currentTimeMillis() + ".jpg";

		findViewById(R.id.iv_camera).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
					// The file is created before launch and its Uri is passed as EXTRA_OUTPUT, so
					// the camera writes the image there. Case 100 therefore takes the path from
					// cameraFile and never reads the returned Intent.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(ccm_FileSystem
							.CreateFile(cameraFile)));
					startActivityForResult(intent, 100);// 跳转到系统相机
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		findViewById(R.id.iv_photo).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PhotoDialogActivity.this.startActivityForResult(new Intent(context,
						LoctionPicActivity.class), 102);
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("cameraFile", cameraFile);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Result of PicUpLoadActivity. Result code 1 is passed up to this dialog's caller, and any
		// other code leaves the default RESULT_CANCELED. The dialog finishes either way.
		case 1:
			if (resultCode == 1) {
				setResult(1);
			}
			finish();
			break;
		case 100:
			Mlog.d("requestCode = " + requestCode + "   resultCode = " + resultCode
					+ "  RESULT_OK = " + RESULT_OK);
			if (resultCode == RESULT_OK) {
				if (enterType == 1) {
					if (cameraFile != null) {
						Intent intent = new Intent(context, PicUpLoadActivity.class);
						intent.putExtra("type", type);
						intent.putExtra("id", id);
						intent.putExtra("picPath", cameraFile);
						startActivityForResult(intent, 1);
						// open until the upload's result (case 1), which it passes on
					}
				} else if (enterType == 2) {
					Intent intent = new Intent();
					intent.putExtra("picPath", cameraFile);
					// Result code 1 is not RESULT_OK (-1), so the caller must test for 1 to find
					// picPath.
					setResult(1, intent);
					finish();
				}
			}
			break;
		case 101:
			// Only a non-null Intent is checked here, not resultCode. The Uri is turned into a
			// file path through the MediaStore DATA column of the first row. A failed or empty
			// query lands in the catch, which shows a toast and closes the dialog.
			if (data != null) {
				Uri uri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				try {
					Cursor cursor = managedQuery(uri, proj, null, null, null);
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String picPath = cursor.getString(column_index);
					if (enterType == 1) {
						Intent intent = new Intent(context, PicUpLoadActivity.class);
						intent.putExtra("picPath", picPath);
						intent.putExtra("type", type);
						intent.putExtra("id", id);
						startActivityForResult(intent, 1);
					} else if (enterType == 2) {
						Intent intent = new Intent();
						intent.putExtra("picPath", picPath);
						setResult(1, intent);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Utils.showToast(context, "请选择本地照片上传");
					finish();
				}
			}
			break;
		case 102:
			// Both RESULT_OK and a returned Intent are required, or the dialog stays open.
			if (resultCode == RESULT_OK) {
				if (data != null) {
					String picPath = data.getStringExtra("cameraPath");
					if (enterType == 1) {
						Intent intent = new Intent(context, PicUpLoadActivity.class);
						intent.putExtra("picPath", picPath);
						intent.putExtra("type", type);
						intent.putExtra("id", id);
						startActivityForResult(intent, 1);
						// open until the upload's result (case 1), which it passes on
					} else if (enterType == 2) {
						Intent intent = new Intent();
						intent.putExtra("picPath", picPath);
						setResult(1, intent);
						finish();
					}
				}
			}
			break;
		}
	}

}
