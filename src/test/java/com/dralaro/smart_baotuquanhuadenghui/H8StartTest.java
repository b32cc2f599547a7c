package com.dralaro.smart_baotuquanhuadenghui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.dralaro.fragments.QRCodeFragment;
import com.dralaro.fragments.WoDePicFragment;
import com.dralaro.fragments.ZNewMapJQFragment;
import com.dralaro.fragments.ZNewXingChengFragment;
import com.dralaro.values.AppInfo;
import com.dralaro.values.AssetsPicInfo;
import com.dralaro.values.CommentBean;
import com.dralaro.values.UnitDetailInfo;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class H8StartTest {

	private void start(Class<? extends Activity> c, Intent i) {
		Activity a = Robolectric.buildActivity(c, i.setClass(org.robolectric.RuntimeEnvironment.getApplication(), c)).setup().get();
		assertFalse(c.getSimpleName(), a.isFinishing());
	}

	private void host(Fragment f) {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		a.getSupportFragmentManager().executePendingTransactions();
	}

	@Test
	public void allStart() {
		if (!com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited())
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(org.robolectric.RuntimeEnvironment.getApplication()));
		Gson g = new Gson();
		ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
		apps.add(g.fromJson("{id:'1',title:'济南',sortKey:'J',cityName:'济南',rangeFlag:1,appKey:'jn'}", AppInfo.class));
		ArrayList<AssetsPicInfo> pics = new ArrayList<AssetsPicInfo>();
		pics.add(g.fromJson("{id:'1',title:'灯',url:'http://x/a.png',saygood:3}", AssetsPicInfo.class));
		start(AboutActivity.class, new Intent());
		start(FanKuiActivity.class, new Intent());
		start(AppsSeachActivity.class, new Intent().putExtra("list", apps).putExtra("type", 1));
		start(CommentOtherActivity.class, new Intent().putExtra("commentBean", g.fromJson("{id:5,author:'a',content:'c'}", CommentBean.class)));
		start(DengMiDialog.class, new Intent().putExtra("type", 0).putExtra("animType", 1));
		start(LoctionPicActivity.class, new Intent());
		start(MapDActivity.class, new Intent().putExtra("info", g.fromJson("{unit_id:'1',unit_name:'n',latitude:'36.6',longitude:'117.0',unit_type:'2'}", UnitDetailInfo.class)));
		start(NewsListActivity.class, new Intent().putExtra("title", "t").putExtra("id", 42).putExtra("animType", 4));
		start(OtherAppInfoActivity.class, new Intent().putExtra("animType", 2).putExtra("isNew", true));
		start(PicDetailActivity.class, new Intent().putExtra("infos", pics).putExtra("index", 0));
		start(XingChengListActivity.class, new Intent());
		start(ZNewUnitDetailActivity.class, new Intent().putExtra("id", "1").putExtra("title", "t"));
		start(QRCodeActivity.class, new Intent());
		host(new QRCodeFragment(1));
		host(new WoDePicFragment());
		host(new ZNewMapJQFragment("1", "t"));
		host(new ZNewXingChengFragment());
	}
}
