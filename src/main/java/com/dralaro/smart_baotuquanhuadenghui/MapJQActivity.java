/*
 * Shows a tiled map of a scenic area with viewpoint markers and a bottom panel that switches
 * between a menu, a route list and a viewpoint detail gallery. It also coordinates background
 * music with narration audio. findView relies on the map scale, title and site that layoutResID
 * prepares, and init then starts the audio and location services, registers receivers, places
 * markers and opens the panel chosen by the enterType extra. The SQLite database data.db supplies
 * map calibration rows and viewpoints. MapDataTools holds the current viewpoint list, which the
 * gallery adapter, marker numbers and audio intents all index by position. typeTag records which
 * panel is open so that a tap on the map can close it.
 */
package com.dralaro.smart_baotuquanhuadenghui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dralaro.audio.BfMediaPlayer;
import com.dralaro.audio.BgMediaPlayer;
import com.dralaro.audio.CaiPlayerService;
import com.dralaro.audio.Cai_SeekBarChangeEvent;
import com.dralaro.cai_lib.interfaces.MyInterfaces;
import com.dralaro.cai_lib.tolls.CCM_Delay;
import com.dralaro.cai_lib.tolls.CCM_SharePreference;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.cai_lib.views.MaxGallery;
import com.dralaro.daolantianxia.maps.ConfigurationSet;
import com.dralaro.daolantianxia.maps.JingDianInfo;
import com.dralaro.daolantianxia.maps.MapDataTools;
import com.dralaro.daolantianxia.maps.MapMain;
import com.dralaro.daolantianxia.maps.MarkerDetailAdapter;
import com.dralaro.daolantianxia.maps.MyLnglat;
import com.dralaro.daolantianxia.maps.New_DataBaseOperate;
import com.dralaro.daolantianxia.maps.TagInfo;
import com.dralaro.daolantianxia.maps.TiledScrollView;
import com.dralaro.daolantianxia.maps.TiledScrollViewWorker;
import com.dralaro.services.MyCheckIconReceiver;
import com.dralaro.services.MyLoctionService;
import com.dralaro.services.MyLoctionUpdateReceiver;
import com.dralaro.style.StyleAnimActivity;
import com.dralaro.values.Values;
import com.dralaro.view.JqMapRouteView;
import com.dralaro.view.MainBmView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MapJQActivity extends StyleAnimActivity {
	/**
	 * Static, so it is shared by every instance. null means the plain viewpoint map and a value
	 * means a route is shown; it picks marker icons in checkIcon and is sent with audio and detail
	 * intents.
	 */
	public static String  routeId;
	private Context context;
	private ImageButton ib_player;
	private TextView tv_map_title;
	private LinearLayout mBottom;
	private View mDetail,mMenu,mRoute;
	private TiledScrollView tiledScrollView;
	public MapMain mapMain;
	private MyLoctionUpdateReceiver loctionUpdateReceiver;
	private MyCheckIconReceiver checkIconReceiver;
	private PlayerReceiver playerReceiver;
	private MaxGallery gy_main_detail;
	private MarkerDetailAdapter detailAdapter;
	private Intent LocService;
	public MapDataTools mapDataTools;
	private String title,site,appId;
	/**
	 * enterType comes from the launching intent and picks the first panel in init and the back
	 * behaviour; mode is the route type chosen in routeIF, and closeRoute reads it to pick a
	 * narration clip.
	 */
	private int enterType,mode;
	/**
	 * Set only by PlayerReceiver: true after MUSIC_CURRENT or MUSIC_START, false after MUSIC_STOP.
	 * It decides which MSG value ocPlayer and closeDetail send and whether the music switch
	 * restarts background music.
	 */
	private boolean isPlayer;
	private BfMediaPlayer bfMediaPlayer;
	private BgMediaPlayer bgMediaPlayer;
	private CCM_SharePreference sp;
	
	private ImageView iv_yinyu;
	private LinearLayout ll_yinyue;
	/**
	 * onOffYinyue is the background-music switch; isPauseBgA is true while background music is
	 * paused for narration, which stops onAnimationEnd from restarting the spinning icon.
	 */
	private boolean onOffYinyue = true,isPauseBgA;
	private Animation animation;
	
	private Animation anim_shang,anim_xia,anim_xiaoshi;
	
	private List<Integer> spots = new ArrayList<Integer>();
	private SeekBar seekBar;
	private  int loc = -1;
	
	/**
	 * True until the first location fix that lies on the map has been shown.
	 */
	private boolean firstTag = true;
	
	/**
	 * Besides returning the layout, it reads the intent extras and runs initAnim and initMap,
	 * because findView and init use the animations, the map scale and the title set here.
	 */
	@Override
	public int layoutResID() {
		context = this;
		
		initAnim();
		
		appId = getIntent().getStringExtra("appId");
		site = Values.JD_PATH;
		title = getIntent().getStringExtra("title");
		enterType = getIntent().getIntExtra("enterType", 0);
		
		mapDataTools  = MapDataTools.getMapDataTools(context);
		
		initMap(site);
		return R.layout.daolan_activity_map_jq;
	}

	/*初始化 mapmain*/
	private void initMap(String site){
		// Loads the x, y, latitude and longitude calibration rows of the map table and gives the
		// same list to MapMain and MapDataTools. It then stores the full-size map extent in
		// Values.W and Values.H, which findView divides to size each zoom level.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mapMain = MapMain.getMapMain(context);
		// The data directory is the .JqData folder on the SD card plus the site path; window
		// height is passed before width.
		mapMain.initData(Values.SDCARD_FILE(".JqData")+site+"/", wm.getDefaultDisplay().getHeight(), wm.getDefaultDisplay().getWidth(), 1, 2,false);
		SQLiteDatabase sqliteDatabase = openOrCreateDatabase("data.db", Context.MODE_PRIVATE, null);
		List<HashMap<String,String>> list = New_DataBaseOperate.SelectList(sqliteDatabase,"map", new String[]{"x","y","latitude","longitude"}, null, null, null);
		mapMain.initMapMain(list);
		mapDataTools.setMap2(list);
		Values.W = (int) mapMain.getMaxX();
		Values.H = (int) mapMain.getMaxY();
	}
	

	@Override
	public void findView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		ImageButton ib_map_back = (ImageButton) findViewById(R.id.ib_map_back);
		tv_map_title = (TextView) findViewById(R.id.tv_map_title);
		tv_map_title.setText(title);
		mBottom = (LinearLayout) findViewById(R.id.ll_bottom);
		
		TextView dingwei = (TextView) findViewById(R.id.dingwei);
		TextView fangda = (TextView) findViewById(R.id.fangda);
		TextView suoxiao = (TextView) findViewById(R.id.suoxiao);
		
		dingwei.setOnClickListener(this);
		fangda.setOnClickListener(this);
		suoxiao.setOnClickListener(this);
		
		ib_map_back.setOnClickListener(this);
		
		iv_yinyu = (ImageView) findViewById(R.id.iv_yinyu);
		ll_yinyue = (LinearLayout) findViewById(R.id.ll_yinyue);
		mMenu = new MainBmView(this, "带我游", R.drawable.daiwoyou, "4", appId, mainBmIF).getView();
		mRoute = new JqMapRouteView(this, routeIF).getView();
		mDetail = inflater.inflate(R.layout.daolan_layout_main_detail, null);
		gy_main_detail = (MaxGallery) mDetail.findViewById(R.id.gy_main_detail);
		detailAdapter = new MarkerDetailAdapter(context, mapDataTools.getJinDians(), onClickMarker);
		
		gy_main_detail.setAdapter(detailAdapter);
		gy_main_detail.setOnItemSelectedListener(onItemSelectedListener);
		
		tiledScrollView = (TiledScrollView) findViewById(R.id.tiledScrollView);
		
		// The rate scales the quarter-size map of the DEFAULT level to the window; Values.W / 4 is
		// integer division. Example: window 1080x1920 and map 4000x8000 give a quarter map of
		// 1000x2000, rateW 1.08 and rateH 0.96.
		float rateW = (float) mapMain.getWidth_window() / (Values.W / 4);
		float rateH = (float) mapMain.getHeight_window() / (Values.H / 4);
		
		// 取较大的比例，使地图铺满窗口
		float rate = rateW > rateH ? rateW : rateH;
		mapMain.setRate(rate);
		
		// Tiles are taken as 256 px at scale 1, so a rate of 1.08 gives 276 px tiles at every
		// level.
		int tileSize = (int) (256 * rate);
		
		// Each level reads its own tile set, marked 25, 50 or 100 in the file pattern, and covers
		// a quarter, a half or the whole map extent times rate; %row% and %col% name each tile's
		// grid position.
		tiledScrollView.addConfigurationSet(TiledScrollView.ZoomLevel.DEFAULT,
				new ConfigurationSet("map/"+ site+"_25_%row%_%col%.png", tileSize, tileSize,
						(int) (Values.W  / 4  * rate), (int) (Values.H  / 4 *rate)));
		tiledScrollView.addConfigurationSet(TiledScrollView.ZoomLevel.LEVEL_1,
				new ConfigurationSet("map/"+ site+"_50_%row%_%col%.png", tileSize, tileSize,
						(int) (Values.W / 2 * rate), (int) (Values.H / 2 * rate)));
		tiledScrollView.addConfigurationSet(TiledScrollView.ZoomLevel.LEVEL_2,
				new ConfigurationSet("map/"+ site+"_100_%row%_%col%.png", tileSize, tileSize,
						(int) (Values.W * rate), (int) (Values.H * rate)));
		
		// Opens at the DEFAULT level, the quarter-size map that the rate was fitted to.
		tiledScrollView.zoomRefresh(TiledScrollView.ZoomLevel.DEFAULT);
		
		tiledScrollView.setMarkerOnClickListener(markerOnclickListener);
	}
	
	
	@Override
	public void init() {
		// Starts the audio service by action with an explicit package; onDestroy stops it again.
		Intent i = new Intent(context,CaiPlayerService.class);
		i.setAction("com.dralaro.audio.MUSIC_SERVICE");
		i.setPackage(getPackageName());
		startService(i);
		
		addOtherPoint();
		register();
		startGPS();
		
		addPoint();
		// This local shadows the field: it only says whether background-music data exists, while
		// the field tracks narration playback.
		boolean isPlayer = initAudio();
		yinYueRoute(isPlayer);
		mapDataTools.setDTag(false);
		// The menu is added first so that openDetail or openRoute can slide it out.
		mBottom.addView(mMenu);
		// 1 opens the detail gallery at the viewpoint number from the extras; 2, 4 and 5 only
		// start background music; 3 opens the route list and starts music; any other value leaves
		// the menu.
		switch (enterType) {
		case 1:
			
			String markerId = getIntent().getStringExtra("id");
			int num = getIntent().getIntExtra("number", -1);
			openDetail(markerId,num,1);
			
			break;
		case 2:
			
			openBgYinYue();
			
			break;
		case 3:
			openRoute();
			openBgYinYue();
			
			break;
		case 4:
			
			openBgYinYue();
			
			break;
		case 5:
			openBgYinYue();
			break;
		}
	}
	
	//初始化音频
	private boolean initAudio(){
		bgMediaPlayer = new BgMediaPlayer(context, site);
		// When narration from BfMediaPlayer stops and the switch is on, background music and its
		// spinning icon resume.
		bfMediaPlayer = new BfMediaPlayer(context, site, new BfMediaPlayer.BfMediaPlayerIF() {
			
			@Override
			public void isStop() {
				if(onOffYinyue){
					isPauseBgA = false;
					iv_yinyu.startAnimation(animation);
					bgMediaPlayer.restart();
				}
			}
		});
		
		// The result decides in yinYueRoute whether the music switch is active.
		return bgMediaPlayer.isHasData();
	}
	
	//音乐播放动画
	private void yinYueRoute(boolean isPlayer){
		
		// The rotation animation and the click listener of the music switch exist only when
		// background data exists. Otherwise the switch stays off, so code that starts animation
		// runs only when onOffYinyue is true.
		if(isPlayer){
			onOffYinyue = true;
			ll_yinyue.setOnClickListener(this);
			animation = AnimationUtils.loadAnimation(context, R.anim.route);
		     LinearInterpolator lir = new LinearInterpolator();  
		     animation.setInterpolator(lir);//匀速旋转
		     
			animation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {
					
				}
				
				// Starting the animation again on its end loops the rotation until the switch is
				// turned off or narration pauses the music.
				@Override
				public void onAnimationEnd(Animation arg0) {
					if(onOffYinyue && !isPauseBgA){
						iv_yinyu.startAnimation(animation);
					}
				}
			});
			
		}else{
			onOffYinyue = false;
			iv_yinyu.setImageResource(R.drawable.yinyue_icon);
		}
	}
	
	private void openBgYinYue(){
		// The switch check also guarantees that animation was created in yinYueRoute.
		if(onOffYinyue){
			bgMediaPlayer.startPlayer(0);
			 iv_yinyu.startAnimation(animation);
		}
	}
	
	//开启定位
	private void startGPS() {
		LocService = new Intent(context, MyLoctionService.class);
		startService(LocService);
	}
	
	//关闭定位
	private void stopGPS() {
		// Clearing LocService makes a second call do nothing.
		if (LocService != null) {
			stopService(LocService);
			LocService = null;
		}
	}
	
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// When enterType is 4, the dialog decides where to go; every other type just finishes.
		if (id == R.id.ib_map_back) {
			if(enterType == 4){
				showDialog();
			}else if(enterType == 5){
				finish();
			}else {
				finish();
			}
		} 
		
		else if (id == R.id.dingwei) {
			
			loctionUpdate();
			
		} else if(id == R.id.ll_yinyue){
			Mlog.d("///////yinyue///////");
			// Turning off resets the animation, shows the idle icon and pauses music. Turning on
			// resumes only when no narration is playing. Background music restarts only if the
			// detail panel is closed and BfMediaPlayer is silent.
			if(onOffYinyue){
				Mlog.d("///////yinyue off///////");
				onOffYinyue = false;
				animation.reset();
				iv_yinyu.setImageResource(R.drawable.yinyue_icon);
				bgMediaPlayer.pause();
			}else {
				Mlog.d("///////yinyue on///////");
				onOffYinyue = true;
				iv_yinyu.setImageResource(R.drawable.yinyue_icon2);
				if(!isPlayer){
					iv_yinyu.startAnimation(animation);
					if(typeTag!=1 && !bfMediaPlayer.isPlayer())
					bgMediaPlayer.restart();
				}
			}
		}
		
		else if(id == R.id.fangda){
			//  fangda
			double ww = mapMain.getWidth_window();
			double wh = mapMain.getHeight_window();
			// Zooming is anchored at the centre of the window.
			tiledScrollView.zoomUp(ww/2,wh/2);
			
		}else if(id == R.id.suoxiao){
			//  suoxiao
			tiledScrollView.zoomDown(mapMain.getWidth_window() / 2, mapMain.getHeight_window() / 2);
		}
	}
	
	//放置路线点，计算中心点和相应的缩放
	private void route(String route_data){

		// Replaces all markers with the route stops. route_data is JSON whose units string is a
		// comma-separated list of viewpoint ids, each looked up in the viewpoints table.
		tiledScrollView.delMarker();
		String[] markers = null;
		try {
			JSONObject object = new JSONObject(route_data);
			markers = object.getString("units").split(",");
			
		} catch (Exception e) {
			e.printStackTrace();
			// Route data without a units list has no points to place or frame.
			return;
		}
		
		List<JingDianInfo> jinDians = new ArrayList<JingDianInfo>();
		// It counts only viewpoints that have coordinates, so numbering stays consecutive.
		// Example: units "5,9,12" with 9 lacking mapCoordinate gives 5 number 1 and 12 number 2.
		int marker_id = 1; 
		for(int i = 0;i<markers.length;i++){
			JingDianInfo jingDianInfo = new JingDianInfo();
			SQLiteDatabase db = openOrCreateDatabase("data.db", Context.MODE_PRIVATE, null);
			
			HashMap<String, String> marker = New_DataBaseOperate.Select_morecoumn(db, "viewpoints",
					new String[]{"name","coordinates","introduction","mapCoordinate"}, "id=?", new String[]{markers[i]});
			
			if(marker == null){
				Mlog.d("marker = null");
			}else if(marker.get("mapCoordinate") != null){
				// mapCoordinate holds longitude then latitude, matching MyLnglat(lng, lat) in
				// loctionUpdate; addMarker takes them in the other order.
				String[] latlng = marker.get("mapCoordinate").split(",");
				// Icon type 8 marks the first stop, 9 the last and 10 the others, decided by
				// position in units even when that stop has no coordinates.
				if(i == 0){
					tiledScrollView.addMarker(latlng[1], latlng[0], markers[i],marker_id,marker.get("name"),8);
				}else if(i == markers.length-1){
					tiledScrollView.addMarker(latlng[1], latlng[0], markers[i],marker_id,marker.get("name"),9);
				}else{
					tiledScrollView.addMarker(latlng[1], latlng[0], markers[i],marker_id,marker.get("name"),10);
				}
				
				jingDianInfo.setLngLat(new MyLnglat(latlng[0],latlng[1]));
				// The boundary text is cut at each ",0" that closes a point, and the loop skips
				// the last piece; each remaining piece gives longitude and latitude.
				String[] FanWeis = marker.get("coordinates").split(",0");
				List<MyLnglat> Polyg = new ArrayList<MyLnglat>();
				for(int j = 0;j<FanWeis.length-1;j++){
					
					String[] latlng2 = FanWeis[j].split(",");
					
					Polyg.add(new MyLnglat(latlng2[0], latlng2[1]));
				}
				
				jingDianInfo.setId(markers[i]);
				jingDianInfo.setName(marker.get("name"));
				jingDianInfo.setFanWei(Polyg);
				
				jinDians.add(jingDianInfo);
				
				marker_id++;
				
			}else {
				Mlog.d("markers no = "+markers[i]);
			}
			
		}
	
		// This replaces the list the gallery adapter reads, so notifyDataSetChanged at the end is
		// needed.
		mapDataTools.setJinDians(jinDians);
		
		// RoutePolyg gives a zoom level and a centre for the route; the centre is turned into map
		// pixels at that level.
		TagInfo tagInfo = mapDataTools.RoutePolyg(jinDians, mapMain.getVX(), mapMain.getVY(),mapMain.getWidth_window(), mapMain.getHeight_window());
		tiledScrollView.UpdateZoom(tagInfo.getLv());
		final int x = mapMain.getX(tagInfo.getLat()+"", tagInfo.getLng()+"", tagInfo.getDituwight());
		final int y = mapMain.getY(tagInfo.getLat()+"", tagInfo.getLng()+"", tagInfo.getDituheight());
		
		// The scroll runs 300 ms after UpdateZoom. Subtracting half the window puts the route
		// centre mid-screen; for example, x 2000 on a 1080-wide window scrolls to 1460.
		new CCM_Delay(300L, new CCM_Delay.DelayIF() {
			
			@Override
			public void operate() {
				tiledScrollView.scrollTo(x - mapMain.getWidth_window()/2, y - mapMain.getHeight_window()/2);
			}
		});
		detailAdapter.notifyDataSetChanged();
	}
	
	//其他类型的点
	private void addOtherPoint(){
		// Adds viewpoints of type 7 as secondary markers numbered from 1, with their type as icon.
		// Each row must carry mapCoordinate and type. They are stored as others with only id and
		// name.
		SQLiteDatabase db = openOrCreateDatabase("data.db", Context.MODE_PRIVATE, null);
		List<HashMap<String, String>> otherMarkers = New_DataBaseOperate.SelectList(db, "viewpoints",
				new String[]{"id","name","coordinates","introduction","mapCoordinate","type"}, "type=?", new String[]{"7"}, "type");
		List<JingDianInfo> jindians = new ArrayList<JingDianInfo>();
		for(int i = 0;i<otherMarkers.size();i++){
			JingDianInfo jingDianInfo = new JingDianInfo();
			String[] latlng = otherMarkers.get(i).get("mapCoordinate").split(",");
			tiledScrollView.addOtherMarker(latlng[1], latlng[0], otherMarkers.get(i).get("id"),i+1,otherMarkers.get(i).get("name"),Integer.parseInt(otherMarkers.get(i).get("type")));
			
			jingDianInfo.setId(otherMarkers.get(i).get("id"));
			jingDianInfo.setName(otherMarkers.get(i).get("name"));
			jindians.add(jingDianInfo);
			
		}
		mapDataTools.setOthers(jindians);
		tiledScrollView.refreshMarker();
	}
	
	//放置点
	private void addPoint(){
		
		// Shows every type 1 viewpoint with icon 1. Marker number i+1 matches gallery position i,
		// which openDetail relies on when it selects number - 1.
		tiledScrollView.delMarker();
		SQLiteDatabase db = openOrCreateDatabase("data.db", Context.MODE_PRIVATE, null);
		List<HashMap<String,String>> marks = New_DataBaseOperate.SelectList(db, "viewpoints",
				new String[]{"id","name","coordinates","introduction","mapCoordinate"}, "type=?", new String[]{"1"}, null);
		List<JingDianInfo> jingDians = new ArrayList<JingDianInfo>();
		for(int i = 0;i<marks.size();i++){
			JingDianInfo jingDianInfo = new JingDianInfo();
			String[] latlng = marks.get(i).get("mapCoordinate").split(",");
			tiledScrollView.addMarker(latlng[1], latlng[0], marks.get(i).get("id"),i+1,marks.get(i).get("name"),1);
			
			jingDianInfo.setLngLat(new MyLnglat(latlng[0], latlng[1]));
			// Same boundary parsing as in route: pieces end at ",0" and the final piece is
			// dropped.
			String[] FanWeis = marks.get(i).get("coordinates").split(",0");
			List<MyLnglat> Polyg = new ArrayList<MyLnglat>();
			for(int j = 0;j<FanWeis.length-1;j++){
				
				String[] latlng2 = FanWeis[j].split(",");
				
				Polyg.add(new MyLnglat(latlng2[0], latlng2[1]));
			}
			
			jingDianInfo.setId(marks.get(i).get("id"));
			jingDianInfo.setName(marks.get(i).get("name"));
			jingDianInfo.setFanWei(Polyg);
			
			jingDians.add(jingDianInfo);
		}
		tiledScrollView.refreshMarker();
		mapDataTools.setJinDians(jingDians);
		detailAdapter.notifyDataSetChanged();
	}
	
	//释放资源
	@Override
	protected void onDestroy() {
		// Stops the audio and location services, unregisters receivers and releases both players
		// before the superclass tears down.
		Intent intent = new Intent(context, CaiPlayerService.class);
		stopService(intent);
		stopGPS();
		unRegister();
		bfMediaPlayer.exit();
		bgMediaPlayer.exit();
		super.onDestroy();
	}
	
	//注册广播
	private void register() {
		// Location and icon-check receivers hold this activity; PlayerReceiver is inner and
		// listens to the three audio actions handled in onReceive.
		loctionUpdateReceiver = new MyLoctionUpdateReceiver(this);
		IntentFilter locUpdateFilter = new IntentFilter(Values.MY_IF_LOC_UPDATE);
		registerReceiver(loctionUpdateReceiver, locUpdateFilter);
		
		checkIconReceiver = new MyCheckIconReceiver(this);
		IntentFilter checkIconFilter = new IntentFilter(Values.MY_IF_ICON_UPDATE);
		registerReceiver(checkIconReceiver, checkIconFilter);
		
		playerReceiver = new PlayerReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dralaro.action.MUSIC_CURRENT");
		filter.addAction("com.dralaro.action.MUSIC_START");
		filter.addAction("com.dralaro.action.MUSIC_STOP");
		registerReceiver(playerReceiver, filter);
	}
	
	//取消注册的广播
	private void unRegister() {
		// Null checks let this run when register was never reached.
		if (loctionUpdateReceiver != null)
			unregisterReceiver(loctionUpdateReceiver);
		if (checkIconReceiver != null)
			unregisterReceiver(checkIconReceiver);
		if(playerReceiver!=null)
			unregisterReceiver(playerReceiver);
	}

		//定位广播 定位更新
		public void loctionUpdate() {
			Mlog.d("locUpdate");
			if(sp == null){
				sp = new CCM_SharePreference(context);
			}
			
			// The last fix comes from preferences, with "0" as the default for both values;
			// nothing happens unless the point lies on the map.
			MyLnglat myLnglat = new MyLnglat(sp.readString("loc_lng", "0"),sp.readString( "loc_lat", "0"));
			
			if(mapDataTools.isOnMap(myLnglat)){
				// firstTag is the default for loc_isScoll, so the first fix on the map scrolls to
				// it unless the preference says otherwise.
				tiledScrollView.LoctionUpdate(myLnglat,sp.readBoolean( "loc_isScoll",firstTag));
				if(firstTag){
					firstTag = false;
				}
			}

		}

		//公告触发
		public void checkIcon(Intent intent) {
			// A number of -1 means no viewpoint was stored, so no detail opens; the id is still
			// used to update its icon.
			String markerId = sp.readString("jingdianId", null);
			int markerNum = sp.readInt("jingdianNum", -1);
			if(markerNum != -1){
				openDetail(markerId,markerNum,1);
			}
			if(intent.getBooleanExtra("checkIcon", true)){
				// Icon 12 is used with no route and 11 with a route.
				if (routeId==null) {
					tiledScrollView.updateMarker(markerId,12);
				} else {
					tiledScrollView.updateMarker(markerId,11);
				}
				tiledScrollView.refreshMarker();
			}
		}
		
		public void checkIcon(int loc) {
			// loc indexes the current viewpoint list; here icon 12 goes with a route and 11
			// without one.
			String markerId = mapDataTools.getJinDians().get(loc).getId();
			if (routeId!=null) {
				tiledScrollView.updateMarker(markerId,12);
			} else {
				tiledScrollView.updateMarker(markerId,11);

			}
			tiledScrollView.refreshMarker();
			
		}
		
		private void initAnim(){
			anim_shang = AnimationUtils.loadAnimation(context, R.anim.translate_shang);
			anim_xia = AnimationUtils.loadAnimation(context, R.anim.translate_xia);
			anim_xiaoshi = AnimationUtils.loadAnimation(context,R.anim.cai_xiaoshi);
		}
		// 打开详情
		private void openDetail(String id ,final int number,int type){
			// Slides the panel down, swaps in the detail gallery when that animation ends, selects
			// the 1-based number as position number - 1 and slides up. typeTag changes at once,
			// before the animation finishes.
			anim_xia.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					mBottom.removeAllViews();
					mBottom.addView(mDetail);
					gy_main_detail.setAdapter(detailAdapter);
					gy_main_detail.setSelection(number - 1);
					mBottom.startAnimation(anim_shang);
				}
			});
			mBottom.startAnimation(anim_xia);
			
			typeTag = 1;
		}
		
		//打开路线
		private void openRoute(){
			// Same slide-down, swap and slide-up sequence as openDetail, with the route list as
			// content.
			anim_xia.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					mBottom.removeAllViews();
					mBottom.addView(mRoute);
					mBottom.startAnimation(anim_shang);
				}
			});
			mBottom.startAnimation(anim_xia);
			
			typeTag = 2;
		}
		
		//关闭详情
		private void closeDetail(){
			anim_xia.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// If narration is playing, the service receives MSG 2 before the menu returns.
					if(isPlayer){
						Intent it = new Intent();
						it.setAction("com.dralaro.audio.MUSIC_SERVICE");
						it.setPackage(getPackageName());
						it.putExtra("MSG", 2);
					startService(it);}
					mBottom.removeAllViews();
					mBottom.addView(mMenu);
					mBottom.startAnimation(anim_shang);
					
				}
			});
			mBottom.startAnimation(anim_xia);
			
			typeTag = 0;
		}
		
		//关闭路线
		private void closeRoute(){
			// Fades the route list out instead of sliding it. Once the menu is back, it pauses
			// background music and plays a narration clip chosen by mode: 1 plays 20003, 2 plays
			// 20002, and 3 plays none.
			anim_xiaoshi.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					mBottom.removeAllViews();
					mBottom.addView(mMenu);
					mBottom.startAnimation(anim_shang);	
					
					if(onOffYinyue){
						isPauseBgA = true;
					bgMediaPlayer.pause();}
					
					//激活播放
					if(mode == 1){
						bfMediaPlayer.startPlayer(20003);
					}
					
					if(mode == 2){
						bfMediaPlayer.startPlayer(20002);
					}
					
				}
			});
			mBottom.startAnimation(anim_xiaoshi);
			
			typeTag = 0;
		}
		
		// MainBmView 接口
		MainBmView.MainBmIF mainBmIF = new MainBmView.MainBmIF() {
			
			@Override
			public void rightOnclick() {
				// The right button opens PicShiJingActivity for this app id with type "4"; the
				// left button opens the route list.
				Intent intent = new Intent(context,PicShiJingActivity.class);
				intent.putExtra("id", appId);
				intent.putExtra("type", "4");
				startActivity(intent);
				overridePendingTransition(R.anim.activity_enter_xia, R.anim.activity_yuandian);
			}
			
			@Override
			public void leftOnclick() {
				openRoute();
			}
		};
		
		// JqMapRouteView 接口 
		JqMapRouteView.RouteIF routeIF = new JqMapRouteView.RouteIF() {
			@Override
			public void select(int position,List<HashMap<String,String>>WebJqmaps) {
				// A missing or empty type counts as mode 2; a non-numeric type makes parseInt
				// throw.
				String wmTmp = WebJqmaps.get(position).get("type");
				if(wmTmp == null || wmTmp.equals("")){
					mode = 2;
				}else {
					mode =Integer.parseInt(wmTmp)  ;
				}
				
				switch (mode) {
				// Mode 1 restores the full viewpoint map, its title and the DEFAULT zoom; mode 2
				// shows the chosen route and its name; mode 3 restores the viewpoints only. Other
				// modes are stored but change nothing here.
				case 1:
					MapJQActivity.routeId=null;
					tv_map_title.setText(title);
					addPoint();
					tiledScrollView.UpdateZoom(TiledScrollView.ZoomLevel.DEFAULT);
					break;
				case 2:
					MapJQActivity.routeId =WebJqmaps.get(position).get("id");
					tv_map_title.setText(WebJqmaps.get(position).get("route_name"));
					route(WebJqmaps.get(position).get("route_data"));
					break;
				case 3:
					MapJQActivity.routeId=null;
					addPoint();
					break;
				}
				Mlog.d("routeId  = = = "+routeId);
			}
			
			@Override
			public void onclick() {
				closeRoute();
				
			}
		};
		
		//marker点击详情
		MyInterfaces.OnClickMarker onClickMarker = new MyInterfaces.OnClickMarker() {
			
			@Override
			public void ocQuanjing() {
				
			}
			
			@Override
			public void ocPlayer(View v) {
				// The icon and MSG value follow isPlayer: MSG 2 with the play icon while narration
				// plays, otherwise MSG 4 with the pause icon.
				if(isPlayer){
					((ImageButton) v).setImageResource(R.drawable.bofang);
					Intent it = new Intent();
					it.setAction("com.dralaro.audio.MUSIC_SERVICE");
					it.setPackage(getPackageName());
					it.putExtra("MSG", 2);
				startService(it);
				}else{
					((ImageButton) v).setImageResource(R.drawable.zanting);
					Intent it = new Intent();
					it.setAction("com.dralaro.audio.MUSIC_SERVICE");
					it.setPackage(getPackageName());
					it.putExtra("MSG", 4);
				startService(it);
				}
			}
			
			@Override
			public void ocDetail(int position) {
				// Opens the detail page of the viewpoint at this gallery position with the current
				// routeId and request code 1.
				Intent intent = new Intent(context,JQDetailActivity.class);
				intent.putExtra("enterType", 3);  
				intent.putExtra("routeId", MapJQActivity.routeId);
				intent.putExtra("tagId", mapDataTools.getJinDians().get(position).getId());
		
				startActivityForResult(intent, 1);
			}

			@Override
			public void ocPic() {
				Intent intent = new Intent(context, PicShiJingActivity.class);
				
				
				intent.putExtra("type", "4");
				intent.putExtra("id", Values.DS_ID);
				startActivity(intent);
			
			}
		};
		
		AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				
				
				// The selected page holds views tagged "skb" and "ib_player". Selecting a page
				// asks the service for that viewpoint's narration with MSG 1 and the current
				// routeId, and highlights its marker.
				if(view!=null){
					seekBar =   (SeekBar) view.findViewWithTag("skb");
					ib_player = (ImageButton) view.findViewWithTag("ib_player");
					
					ib_player.setImageResource(R.drawable.zanting);
					
					if (seekBar != null) {
					seekBar.setOnSeekBarChangeListener(new Cai_SeekBarChangeEvent(context));
					}
					Intent it = new Intent();
					it.setAction("com.dralaro.audio.MUSIC_SERVICE");
					it.setPackage(getPackageName());
					it.putExtra("id", mapDataTools.getJinDians().get(position).getId());
					it.putExtra("routeId",routeId);
					it.putExtra("MSG", 1);
				startService(it);
					tiledScrollView.MarkerBgChange(mapDataTools.getJinDians().get(position).getId());
				}
				
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				Mlog.d("---------  onNothingSelected -----------");
			}
		};
		
		TiledScrollViewWorker.MarkerOnclickListener markerOnclickListener = new TiledScrollViewWorker.MarkerOnclickListener() {
			
			@Override
			public void onclickListener(String id, int number, int type) {
				// Only markers of type 1 open the detail gallery.
				if(type == 1){
					openDetail(id, number, type);
				}
			}

			@Override
			public void isMarkerOnclick(boolean isMarkerOnClick) {
				// A tap that reaches a marker closes whichever panel typeTag shows; the menu (0)
				// stays.
				if(isMarkerOnClick){
					switch (typeTag) {
					case 1:
						closeDetail();
						break;
						
					case 2:
						closeRoute();
						break;

					default:
						break;
					}
				}
				
			}
		};
		/**
		 * 0 is the menu, 1 the detail gallery and 2 the route list; every open and close method
		 * sets it before its animation finishes.
		 */
		private int typeTag = 0;
		
		
		@Override
		public void onBackPressed() {
			// Mirrors the back button, except that other enter types fall back to the default back
			// handling.
			if(enterType == 4){
				showDialog();
			}else if(enterType == 5){
				finish();
			}else {
				super.onBackPressed();
			}
			
		}
		
		private void showDialog(){
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("温馨提示");
			builder.
			setMessage("是否走进景区看看");
			
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// Yes records the current JD_PATH in Values.DS and opens MainJQActivity with
					// the title; No copies DS back into JD_PATH. Both finish this activity.
					Values.DS = Values.JD_PATH;
					Intent intent = new Intent(context,MainJQActivity.class);
					intent.putExtra("appName", title);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_enter_long_left, R.anim.activity_exit_long_right);
					((Activity)context).finish();
				}
			});
			
			builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					Values.JD_PATH = Values.DS;
					((Activity) context).finish();
				}
			});
			
			AlertDialog dialog = builder.create();
			
			dialog.show();
			
		}
		
		public class PlayerReceiver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				// MUSIC_CURRENT moves the seek bar. MUSIC_START pauses background music and stops
				// BfMediaPlayer, so only one source plays. MUSIC_STOP resumes background music and
				// its icon when the switch is on.
				String action = intent.getAction();
				if(action.equals("com.dralaro.action.MUSIC_CURRENT")){
					isPlayer = true;
					int currentTime = intent.getIntExtra("currentTime", 0);
					if (seekBar != null) {
						seekBar.setProgress(currentTime);
					}
				}else if(action.equals("com.dralaro.action.MUSIC_START")){
					isPlayer = true;
					
					if(onOffYinyue){
						isPauseBgA = true;
					bgMediaPlayer.pause();}
					
					if (bfMediaPlayer.isPlayer()) {
						bfMediaPlayer.stop();
					}
					if (ib_player != null) {
					ib_player.setImageResource(R.drawable.zanting);}
				}else if(action.equals("com.dralaro.action.MUSIC_STOP")){
					isPlayer = false;
					if(onOffYinyue){
					isPauseBgA = false;
						iv_yinyu.startAnimation(animation);
					bgMediaPlayer.restart();}
					if (ib_player != null) {
					ib_player.setImageResource(R.drawable.bofang);}
				}
			}
		}
		
		
}
