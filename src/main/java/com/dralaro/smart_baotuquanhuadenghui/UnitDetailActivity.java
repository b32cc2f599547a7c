/*
 * Shows the detail page for one unit whose id and title arrive as intent extras. init registers
 * the login broadcast receiver, reads any cached user, and starts DetailInfoTask. That task
 * fetches the unit JSON, fills the views, starts the picture pager, requests recommendations and
 * attaches the comment view. A single onClick dispatches every tap by view id, and actions that
 * need the unit test detailInfo first. The login state lives in userInfo, which isLogin and
 * callBack fill from ACache; onDestroy unregisters the receiver and stops the pager's rotation.
 */
package com.dralaro.smart_baotuquanhuadenghui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dralaro.apis.DianZanAPI;
import com.dralaro.apis.RecommendListTask;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.cai_lib.https.Cai_HttpClient;
import com.dralaro.cai_lib.permission.PermissionTool;
import com.dralaro.cai_lib.tolls.CCM_Dip_Px;
import com.dralaro.cai_lib.tolls.Cai_Null;
import com.dralaro.cai_lib.tolls.LoadingProgressDialog;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.cai_lib.views.Cai_TextView;
import com.dralaro.services.RegistSuccessReceiver;
import com.dralaro.smart_baotuquanhuadenghui.user.LoginActivity;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.tolls.Cai_CallTellDialog;
import com.dralaro.tolls.CommentTool;
import com.dralaro.tolls.PicDictToll;
import com.dralaro.tolls.UMengShareUtil;
import com.dralaro.util.Utils;
import com.dralaro.values.UnitDetailInfo;
import com.dralaro.values.UserInfo;
import com.dralaro.values.Values;
import com.dralaro.view.CommentView;
import com.dralaro.view.DetailPicViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.List;

import org.json.JSONObject;

public class UnitDetailActivity extends StyleSlidingBackAnimActivity implements View.OnClickListener{

	/**
	 * Intent extra keys for the unit id and its display title; recommendation items reuse them to
	 * open another instance of this page.
	 */
	public static final String ID = "id";
	public static final String TITLE = "title";
	private Context mContext;
	
	private DisplayImageOptions options;// image option
	private DetailPicViewPager detailPicViewPager;
	private ViewPager vp_pic;
	private ImageView iv_def;
	private LinearLayout ll_point;
	private ImageButton ib_detail_gengduo;//更多按钮
	private TextView tv_detail_title;//标题
	private Button bn_detail_phone;//电话
	private TextView tv_detail_dianzan;//点赞数
	private TextView tv_dizhi;//地址
	private TextView tv_bus;//公交路线
	private TextView tv_price;//平均价格
	private TextView tv_opentime;//开放时间
	private Cai_TextView tv_content;//详情介绍
	private LinearLayout ll_detail_dianzan;//点赞点击
	private ImageView iv_detail_dianzan;
	 private PopupWindow mPopupWindow;
	 /**
	  * Flipped on every tap of the more button, and the popup is shown only on taps that set it to
	  * true, so taps alternate between showing and not. dismissWindow leaves it unchanged.
	  */
	 private boolean mClickFlag = false;
	 
	 //评论模块
	 private LinearLayout ll_comment;
	 /**
	  * Stays null until isLogin or callBack finds a cached user; its token is used for likes and
	  * it is passed to the comment view and CommentTool.
	  */
	 private UserInfo userInfo;
	 private CommentView commentView;
	 private EditText ed_comment;
	 private CommentTool commentTool;
	 
//	相关模块
	private LinearLayout mg_detail_tuijian;
	private View progress;
	private TextView tisi;
	private ProgressBar progressBar;

	private RegistSuccessReceiver mReceiver;
	private UMengShareUtil uMengShareUtil;
	private LinearLayout ll_xiangguan;
	
	/**
	 * Stays null until DetailInfoTask returns a non-empty list; the like, map, send and favourite
	 * paths all check it before using it.
	 */
	private UnitDetailInfo detailInfo;
	private String unitId;
	
	
	@Override
	public int layoutResID() {
		return R.layout.daolan_activity_detail;
	}

	@Override
	public void findView() {
		
		vp_pic = (ViewPager) findViewById(R.id.vp_pic);
		iv_def = (ImageView) findViewById(R.id.iv_def);
		ll_point = (LinearLayout) findViewById(R.id.ll_point);
		ImageButton ib_detail_back = (ImageButton) findViewById(R.id.ib_detail_back);//返回箭头
		ib_detail_gengduo = (ImageButton) findViewById(R.id.ib_detail_gengduo);
		tv_detail_title = (TextView) findViewById(R.id.tv_detail_title);//标题
		tv_detail_dianzan = (TextView) findViewById(R.id.tv_detail_dianzan);
		iv_detail_dianzan = (ImageView) findViewById(R.id.iv_detail_dianzan);
		ll_detail_dianzan = (LinearLayout) findViewById(R.id.ll_detail_dianzan);
		bn_detail_phone = (Button) findViewById(R.id.bn_detail_phone);//电话
		RelativeLayout rl_detail_dizhi = (RelativeLayout) findViewById(R.id.rl_detail_dizhi);//地址
		tv_dizhi = (TextView) findViewById(R.id.tv_dizhi);
		tv_bus = (TextView) findViewById(R.id.tv_bus);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_opentime = (TextView) findViewById(R.id.tv_opentime);
		tv_content = (Cai_TextView) findViewById(R.id.tv_content);
		tv_content.setTextColor(getResources().getColor(R.color.huise_hint));
		
		
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		findViewById(R.id.bn_faSong).setOnClickListener(this);
		ed_comment = (EditText) findViewById(R.id.ed_comment);
		ed_comment.setOnClickListener(this);
		ed_comment.setOnEditorActionListener(editorActionListener);
		
		
//		相关模块
		mg_detail_tuijian = (LinearLayout)findViewById(R.id.mg_detail_tuijian);
		ll_xiangguan = (LinearLayout) findViewById(R.id.ll_xiangguan);
		progress = findViewById(R.id.progress);
		tisi = (TextView) findViewById(R.id.tv_tisi);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		ib_detail_back.setOnClickListener(this);
		ib_detail_gengduo.setOnClickListener(this);
		bn_detail_phone.setOnClickListener(this);
		ll_detail_dianzan.setOnClickListener(this);
		rl_detail_dizhi.setOnClickListener(this);
	}

	@Override
	public void init() {
		// init uses views looked up in findView, such as tv_detail_title, so findView must already
		// have run.
		mContext = this;
		// Registered first so a login broadcast that arrives while the page is open reaches
		// callBack.
		register();//注册登陆注册成功监听器
		// The result is ignored here; the call only preloads userInfo so the comment view created
		// later gets the logged-in user.
		isLogin();//检查登陆没
		
		unitId = getIntent().getStringExtra(ID);
		String unitName = getIntent().getStringExtra(TITLE);
		this.tv_detail_title.setText(unitName);
		// options is built after this call, but the recommendation callback that uses it runs on
		// the main thread only after the task finishes, so it is already set by then.
		new DetailInfoTask().execute();
		
		//image option
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.def_pic_456)
				.showImageForEmptyUri(R.drawable.def_pic_456)
				.showImageOnFail(R.drawable.def_pic_456)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
				.build();
		// When CommentTool reports changed user data, the comment view is reloaded with the
		// current userInfo; before the details load commentView is null and nothing happens.
		commentTool = new CommentTool(mContext, new CommentTool.CommentToolIF() {
			@Override
			public void isOK() {
//				用户数据发生改变
				if(commentView != null)
					commentView.onRestart(userInfo);
			}
		});
		uMengShareUtil = new UMengShareUtil(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ib_detail_back) {
			finish();
		} else if (id == R.id.ib_detail_gengduo) {
			// The second tap only clears the flag and does not close a popup that is still open.
			if(mClickFlag){
				mClickFlag = false;
			}else{
				mClickFlag = true;
				showPopupWindow();
			}
		} else if (id == R.id.bn_detail_phone) {//电话
			new Cai_CallTellDialog(mContext, new Cai_CallTellDialog.CallTellIF() {
				@Override
				public void isDone(boolean isOK) {
					if(isOK){
						String tell = bn_detail_phone.getText().toString();
						// An empty number matches the empty statement, so nothing is dialled.
						if(tell.equals(""));
						else{
							Intent tellIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tell));
							// Without CALL_PHONE permission the user gets a toast instead of the
							// call.
							if(PermissionTool.checkSelfPermission(mContext,
									Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
								Utils.showToast(mContext, "请先设置拨打电话权限");
							}else
							startActivity(tellIntent);
						}
					}
				}
			}).showDialog();
		} else if (id == R.id.ll_detail_dianzan && detailInfo != null) {//点赞
			if(!isLogin()){//没有登录
				startActivity(new Intent(mContext, LoginActivity.class));
			}else{
				// On success the icon and count are updated and the row is made unclickable, so
				// the same page cannot be liked twice. On failure the server message is toasted.
				new DianZanAPI(detailInfo.getUnit_id(), null, "1", userInfo.getToken(),
						new DianZanAPI.DianzaiIF() {
					@Override
					public void isDone(boolean isSuccess, String message, String saygoodNum) {
						if(isSuccess){
							iv_detail_dianzan.setImageResource(R.drawable.a_icon01bb);
							tv_detail_dianzan.setText(saygoodNum);
							ll_detail_dianzan.setClickable(false);
						}else{
							Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
						}
					}
				}).execute();
			}
		} else if (id == R.id.rl_detail_dizhi && detailInfo != null) {//地图
			// Both coordinates must be non-null and non-empty; otherwise the map screen is not
			// opened.
			if(detailInfo.getLatitude() != null && detailInfo.getLongitude() != null 
					&& !detailInfo.getLatitude().equals("") && !detailInfo.getLongitude().equals("")){
				Intent intent = new Intent(mContext, MapDActivity.class);
				intent.putExtra("info", detailInfo);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_enter_right,
						R.anim.activity_yuandian);
			}else{
				Toast.makeText(mContext, "没有坐标信息", Toast.LENGTH_LONG).show();
			}
//		popupWindow
		} else if (id == R.id.ll_shoucang) {
			dismissWindow();
			// The dialog is shown and cancelled within the same main-thread call, around the
			// synchronous file write done by queDing.
			LoadingProgressDialog lpd = new LoadingProgressDialog();
			lpd.create(mContext, 0);
			lpd.setMessage("数据保存中，请稍候。");
			lpd.show();
			if(queDing()){
				Toast.makeText(mContext, "收藏成功", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(mContext, "收藏失败", Toast.LENGTH_LONG).show();
			}
			lpd.cancel();
		} else if (id == R.id.ll_fenxiang) {
			uMengShareUtil.openShare();
			dismissWindow();
			
//		评论
		} else if (id == R.id.ed_comment) {
			if(!isLogin()){//没有登录
				startActivity(new Intent(this, LoginActivity.class));
			}
		} else if (id == R.id.bn_faSong && detailInfo != null) {
			commentTool.faSong(ed_comment, userInfo, "unit", detailInfo.getUnit_id());
		}
	}
	
	/**
	 * Returns false before the details have loaded and on any I/O error. UnitDetailInfo must be
	 * Serializable, or writeObject throws an IOException and this reports failure. The file is named
	 * after the unit, so saving a unit with the same name replaces the earlier file.
	 */
	private boolean queDing(){
		if(detailInfo == null) return false;
		// The unit name is appended directly to the directory string returned by
		// Values.SDCARD_FILE.
		File file = new File(Values.SDCARD_FILE(".shoucang/dd") + detailInfo.getUnit_name());
		try {
			ObjectOutputStream oout = new ObjectOutputStream(new FileOutputStream(file));
			oout.writeObject(detailInfo);
			oout.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 显示更多列表
	 */
	private void showPopupWindow(){
		// The popup is built once and reused; its two rows route back to onClick under their own
		// ids.
		if(mPopupWindow == null){
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = mLayoutInflater.inflate(R.layout.daolan_popup_share, null);
			LinearLayout ll_shoucang = (LinearLayout) view.findViewById(R.id.ll_shoucang);
			LinearLayout ll_fenxiang = (LinearLayout) view.findViewById(R.id.ll_fenxiang);
			ll_shoucang.setOnClickListener(this);
			ll_fenxiang.setOnClickListener(this);
			mPopupWindow = new PopupWindow(view,
			        LinearLayout.LayoutParams.WRAP_CONTENT,
			        LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		// setOutsideTouchable works together with a background drawable, so taps outside the popup
		// close it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		// Drops the popup below the more button, shifted up by 10dp converted to pixels.
		mPopupWindow.showAsDropDown(ib_detail_gengduo,0,0 - CCM_Dip_Px.dip2px(mContext, 10));
	}
	
	/**
	 * 关闭PopupWindow
	 */
	private void dismissWindow(){
		if(mPopupWindow != null && mPopupWindow.isShowing()){
			mPopupWindow.dismiss();
		}
	}
	
	
	TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			Mlog.d("actionId = " + actionId);
			return false;
		}
	};
	
	
	private void setShareContent() {
		String shareContent = Cai_Null.setText(detailInfo.getIntroduction());
		// The introduction is cut to at most 20 characters; a 35-character text keeps only its
		// first 20.
		if(shareContent.length() > 20){
			shareContent = shareContent.substring(0, 20);
		}
		// The title, text and thumbnail come from the loaded unit, while the link is the same for
		// every unit.
		uMengShareUtil.setShareContent(detailInfo.getUnit_name(), 
				shareContent, 
				detailInfo.getThumb_url(), 
				"http://www.tourguide.example/?cat=25");
	}
	
	
	@Override
	protected void onDestroy() {
		unRegister();//反注册登录注册成功监听器
		if(detailPicViewPager != null){
			// Stops auto-rotation, which was started when the details loaded, before the activity
			// is destroyed.
			if(detailPicViewPager.isZidong()){//正在轮播
				detailPicViewPager.setZidong(false);
			}
		}
		super.onDestroy();
	}
	
	/** 返回操作 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results so the share utility can finish share flows started from this page.
		uMengShareUtil.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Reads the "userInfo" entry of the "user" cache only while userInfo is null. Once set, later
	 * calls return true without reading the cache again.
	 */
	public boolean isLogin(){
		boolean isOK = true;
		if(userInfo == null){
			Object asObject = ACache.get(this, "user")
					.getAsObject("userInfo");
			if(asObject != null){
				userInfo = (UserInfo) asObject;
			}else
				isOK = false;
		}
		return isOK;
	}
	
	
	private void register() {//注册
		 mReceiver = new RegistSuccessReceiver(this);
		 // Only broadcasts with exactly this action reach the receiver.
		 IntentFilter filter = new IntentFilter("com.dralaro.success");  
	     registerReceiver(mReceiver, filter); 
	}
	
	private void unRegister(){//反注册
		// Guards the case where register never ran, so unregisterReceiver is not called with a
		// null receiver.
		if(mReceiver != null) unregisterReceiver(mReceiver);
	}
	
	
	/**
	 * Unlike isLogin, this re-reads the cache every time, even if a user is already held, and then
	 * refreshes the comment view if it exists.
	 */
	public void callBack() {//接收登陆注册成功广播回调
		userInfo = (UserInfo) ACache.get(this, "user")
				.getAsObject("userInfo");
		if(commentView != null)
			commentView.onRestart(userInfo);
	}
	
	
	/**
	 * 根据ID获取详情信息
	 */
	private class DetailInfoTask extends AsyncTask<Void, Void, List<UnitDetailInfo>>{

		@Override
		protected List<UnitDetailInfo> doInBackground(Void... params) {
			// For unitId "42" the URL becomes .../tour/unit/42?source= plus Values.APPKEY, then
			// &ds= plus Values.DS.
			String mUrl = "https://api.tourguide.example:40405/1/tour/unit/" + unitId;
			mUrl += "?source=" + Values.APPKEY;
			mUrl += "&ds=" + Values.DS;
			Mlog.d("详情 = " + mUrl);
			// A null or malformed response makes the JSONObject constructor throw; the catch below
			// turns that into a null result.
			String result = new Cai_HttpClient().getResult_get(mUrl, null);
			try {
				JSONObject object = new JSONObject(result);
				// Only result code 0 counts as success. A missing result or a non-zero code (whose
				// errorMessage is logged) falls through to return null.
				if(!object.isNull("result")){
					int code = object.getInt("result");
					if(code == 0){
//						SUC
						Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
						return mGson.fromJson(object.getString("units"), 
								new TypeToken<List<UnitDetailInfo>>(){}.getType());
					}else{
						Mlog.d(object.getString("errorMessage"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(List<UnitDetailInfo> result) {
			super.onPostExecute(result);
			// null means a failed request: only the spinner is hidden and the progress area stays
			// up to show the no-data text. Any list, even an empty one, hides the whole progress
			// view.
			if(result == null){
				progressBar.setVisibility(View.GONE);
				tisi.setText(R.string.str_noData);
				Toast.makeText(mContext, R.string.str_noData, Toast.LENGTH_SHORT).show();
			}else{
				progress.setVisibility(View.GONE);
				if(result.size() != 0){
					// Only the first unit of the array is shown; with an empty list the fields
					// keep their layout defaults.
					detailInfo = result.get(0);
					// Must follow the assignment above, because setShareContent reads detailInfo.
					setShareContent();
					tv_detail_dianzan.setText(Cai_Null.setText(detailInfo.getSaygood()));//点赞数
					bn_detail_phone.setText(Cai_Null.setText(detailInfo.getContact_info()));//电话
					tv_dizhi.setText(Cai_Null.setText(detailInfo.getAddress()));//地址
					tv_bus.setText(Cai_Null.setText(detailInfo.getTraffic_info()));//公交路线
					tv_price.setText(Cai_Null.setText(detailInfo.getPrice_average()));
					tv_opentime.setText(Cai_Null.setText(detailInfo.getOpen_time()));
					tv_content.setText(Cai_Null.setText(detailInfo.getIntroduction()));
					
					detailPicViewPager = new DetailPicViewPager(mContext, iv_def, ll_point, vp_pic, detailInfo.getImages());
					// Turned off again in onDestroy.
					detailPicViewPager.setZidong(true);
					
					//				相关推荐
					new RecommendListTask(detailInfo.getUnit_id(),10,1,recommendListIF).execute();	
					
					
					// commentView exists only from this point on, which is why isOK and callBack
					// check it for null.
					commentView = new CommentView(mContext, "unit", detailInfo.getUnit_id(), userInfo);
					ll_comment.addView(commentView.getView());
				}
			}
		}
	}
	
	
	
	RecommendListTask.RecommendListIF recommendListIF = new RecommendListTask.RecommendListIF() {
		
		@Override
		public void onPostExecute(final List<UnitDetailInfo> result, int total) {
			// An empty list leaves ll_xiangguan's visibility as it was and adds no items.
			if(result.size() != 0){
				ll_xiangguan.setVisibility(View.VISIBLE);
				for (int i = 0; i < result.size(); i++) {
					View itemView = LayoutInflater.from(mContext).inflate(R.layout.daolan_item_tuijian, null);
					ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_tuijian);
					TextView textView = (TextView) itemView.findViewById(R.id.tv_name);
					textView.setText(result.get(i).getUnit_name());
					// Units without a thumbnail get a local default image; otherwise the URL is
					// built by PicDictToll with 456 and loaded with the shared options.
					if(result.get(i).getThumb_url() != null)
						ImageLoader.getInstance().displayImage(PicDictToll.getUrl(result.get(i).getThumb_url(), 456), 
								imageView, options);//设置图片
					else
						imageView.setImageResource(R.drawable.image_def);
					
					// A final copy of i is made so the click listener can capture it.
					final int index = i;
					itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens a new instance of this same activity on top for the
							// recommended unit, passing its id and name through the ID and TITLE
							// keys.
							Intent intent = new Intent(mContext, UnitDetailActivity.class);
							intent.putExtra(UnitDetailActivity.ID, result.get(index).getUnit_id());
							intent.putExtra(UnitDetailActivity.TITLE, result.get(index).getUnit_name());
							startActivity(intent);
							overridePendingTransition(R.anim.activity_enter_right,
									R.anim.activity_yuandian);
						}
					});
					mg_detail_tuijian.addView(itemView);
				}
			}
		}
	};
}
