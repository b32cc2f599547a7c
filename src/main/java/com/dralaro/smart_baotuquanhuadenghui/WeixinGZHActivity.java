/*
 * Shows one picture; a long press on it opens a two-item dialog. The first item opens the share
 * panel of a helper that init sets up with an image link. The second decodes a bundled drawable,
 * writes it as a PNG to a fixed path in the camera folder of external storage, and reports the
 * result in a toast. The back button closes the screen.
 */
package com.dralaro.smart_baotuquanhuadenghui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dralaro.cai_lib.bitmap.CCM_Bitmap;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.tolls.UMengShareUtil;

public class WeixinGZHActivity extends StyleSlidingBackAnimActivity{

	private UMengShareUtil uMengShareUtil;

	
	@Override
	public int layoutResID() {
		return R.layout.daolan_activity_weixingzh;
	}

	@Override
	public void init() {
		// The helper has to exist before setShareContent runs, because that method calls into it.
		uMengShareUtil= new UMengShareUtil(this);
		setShareContent();
	}

	@Override
	public void findView() {
		findViewById(R.id.ib_back).setOnClickListener(this);
		
		
		ImageView iv_pic = (ImageView) findViewById(R.id.iv_pic);
		iv_pic.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				selectDialog();
				return false;
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			this.finish();
			break;

		

		default:
			break;
		}
	}

	private void selectDialog(){
		final String[] array = {"分享图片", "保存图片"};
		AlertDialog.Builder builder = new AlertDialog.Builder(WeixinGZHActivity.this);
		builder.setTitle("请选择");
		builder.setItems(array, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Index 0 is the first list item, and every other index (here only 1) leads to
				// saving.
				if(which == 0){
					uMengShareUtil.openShare();
				}else{
					baoCunPic();
				}
			}
		});
		builder.create().show();
	}

	private void baoCunPic(){
		try {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.erweima);
			// The file name is constant, so every save targets the same path.
			String fileName = Environment.getExternalStorageDirectory().toString() +"/DCIM/Camera/dralaro_ewm_weixin.png";
			CCM_Bitmap.getBitmapToFile(bitmap, fileName);
			Toast.makeText(WeixinGZHActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(WeixinGZHActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void setShareContent(){
		uMengShareUtil.setShareContent(null, null, "http://pic2.ooopic.com/01/03/51/25b1OOOPIC19.jpg", null);
	}
}
