package com.dralaro.smart_baotuquanhuadenghui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.dralaro.stubserver.StubServer;
import com.dralaro.values.AppInfo;
import com.dralaro.values.Values;
import com.dralaro.view.PinnedHeaderListView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class H8BehaviourTest {
	@ClassRule public static StubServer.Running server = new StubServer.Running();

	interface Cond { boolean ok(); }
	static void await(Cond c) throws Exception {
		for (int i = 0; i < 100 && !c.ok(); i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
		assertTrue(c.ok());
	}

	<T extends Activity> T start(Class<T> c, Intent i) {
		if (!ImageLoader.getInstance().isInited()) ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
		Values.DS = "baotuquanhuadenghui"; Values.APPKEY = "baotuquanhuadenghui";
		return Robolectric.buildActivity(c, i.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	@Test
	public void news() throws Exception {
		final NewsListActivity a = start(NewsListActivity.class, new Intent().putExtra("title", "资讯").putExtra("id", 33));
		final ListView lv = (ListView) a.findViewById(R.id.lv_list);
		await(new Cond() { public boolean ok() { return lv.getAdapter().getCount() > 2; } });
		System.out.println("news rows " + lv.getAdapter().getCount());
	}

	@Test
	public void otherApps() throws Exception {
		final OtherAppInfoActivity a = start(OtherAppInfoActivity.class, new Intent());
		await(new Cond() { public boolean ok() {
			PinnedHeaderListView l = (PinnedHeaderListView) a.findViewById(R.id.mListView);
			return l != null && l.getAdapter() != null && l.getAdapter().getCount() > 0; } });
		PinnedHeaderListView l = (PinnedHeaderListView) a.findViewById(R.id.mListView);
		System.out.println("apps rows " + l.getAdapter().getCount());
		l.configureHeaderView(0);
	}

	@Test
	public void search() throws Exception {
		Gson g = new Gson();
		ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
		apps.add(g.fromJson("{id:'1',title:'济南',sortKey:'J',cityName:'济南',rangeFlag:1,appKey:'jn'}", AppInfo.class));
		apps.add(g.fromJson("{id:'2',title:'青岛',sortKey:'Q',cityName:'青岛',rangeFlag:1,appKey:'qd'}", AppInfo.class));
		AppsSeachActivity a = start(AppsSeachActivity.class, new Intent().putExtra("list", apps).putExtra("type", 1));
		ListView lv = (ListView) a.findViewById(R.id.lv_search);
		assertEquals(2, lv.getAdapter().getCount());
		((TextView) a.findViewById(R.id.ed_search)).setText("青");
		assertEquals(1, lv.getAdapter().getCount());
	}

	@Test
	public void unitDetail() throws Exception {
		final ZNewUnitDetailActivity a = start(ZNewUnitDetailActivity.class, new Intent().putExtra("id", "101").putExtra("title", "趵突泉"));
		await(new Cond() { public boolean ok() {
			ViewPager vp = (ViewPager) a.findViewById(R.id.vp_pic);
			return vp != null && vp.getAdapter() != null; } });
		System.out.println("pics " + ((ViewPager) a.findViewById(R.id.vp_pic)).getAdapter().getCount());
	}

	@Test
	public void dengmi() {
		DengMiDialog a = start(DengMiDialog.class, new Intent().putExtra("type", 1));
		a.sendBroadcast(new Intent(com.dralaro.services.DengHuiService.ACTION_TIME).putExtra(com.dralaro.services.DengHuiService.ACTION_TIME, "猜谜倒计时:1"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("猜谜倒计时:1", ((TextView) a.findViewById(R.id.tv_time)).getText().toString());
		a.sendBroadcast(new Intent(com.dralaro.services.DengHuiService.ACTION_TIME).putExtra(com.dralaro.services.DengHuiService.TAG_CLOSE, true));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void xclist() throws Exception {
		com.dralaro.values.GuideInfo gi = new Gson().fromJson("{id:'9',title:'一日游',unitNum:'3',routes:[{title:'d1',units:[]}]}", com.dralaro.values.GuideInfo.class);
		java.io.ObjectOutputStream o = new java.io.ObjectOutputStream(new java.io.FileOutputStream(Values.SDCARD_FILE(".data") + "一日游"));
		o.writeObject(gi); o.close();
		XingChengListActivity a = start(XingChengListActivity.class, new Intent());
		ListView lv = (ListView) a.findViewById(R.id.lv_list);
		assertEquals(1, lv.getAdapter().getCount());
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(3, next.getIntExtra("type", 0));
		assertEquals("一日游", ((com.dralaro.values.GuideInfo) next.getSerializableExtra("data")).getTitle());
	}

	@Test
	public void qr() throws Exception {
		final QRCodeActivity a = start(QRCodeActivity.class, new Intent());
		await(new Cond() { public boolean ok() {
			android.widget.GridView g = (android.widget.GridView) a.findViewById(R.id.gv_pic);
			return g != null && g.getAdapter().getCount() > 0; } });
	}

	@Test
	public void picDetail() {
		ArrayList<com.dralaro.values.AssetsPicInfo> pics = new ArrayList<com.dralaro.values.AssetsPicInfo>();
		Gson g = new Gson();
		pics.add(g.fromJson("{id:'1',title:'a',url:'/pic/a.png',saygood:3}", com.dralaro.values.AssetsPicInfo.class));
		pics.add(g.fromJson("{id:'2',title:'b',url:'/pic/b.png',saygood:5}", com.dralaro.values.AssetsPicInfo.class));
		PicDetailActivity a = start(PicDetailActivity.class, new Intent().putExtra("infos", pics).putExtra("index", 1));
		assertEquals("b", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("2/2", ((TextView) a.findViewById(R.id.tv_num)).getText().toString());
		((ViewPager) a.findViewById(R.id.vp_pic)).setCurrentItem(0);
		assertEquals("a", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void commentOther() throws Exception {
		CommentOtherActivity a = start(CommentOtherActivity.class, new Intent().putExtra("commentBean", new Gson().fromJson("{id:5,author:'张三',content:'好'}", com.dralaro.values.CommentBean.class)));
		assertEquals("comment", a.getIntent().getStringExtra("type"));
		assertEquals("5", a.getIntent().getStringExtra("rid"));
		assertEquals("张三：好", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void mapD() {
		MapDActivity a = start(MapDActivity.class, new Intent().putExtra("info", new Gson().fromJson("{unit_id:'1',unit_name:'n',latitude:'36.6',longitude:'117.0',unit_type:'2'}", com.dralaro.values.UnitDetailInfo.class)));
		assertEquals("n", ((TextView) a.findViewById(R.id.tv_map_title)).getText().toString());
	}
}
