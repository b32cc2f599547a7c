/*
 * The user picks one of three tabs plus a start and an end time, then opens the detail screen with
 * those values. Meanwhile a background task loads preset guides into a list, and tapping a row
 * opens the same detail screen by id. The selected tab lives in mIndex (1 to 3), and changeBg
 * keeps the tab visuals in step with it. The start fields seed both time dialogs but are written
 * only by the first one; the end fields are written only by the second. The task replaces infos on
 * the main thread and notifies MyAdapter, which reads infos on every call.
 */
package com.dralaro.smart_baotuquanhuadenghui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dralaro.cai_lib.https.Cai_HttpClient;
import com.dralaro.cai_lib.tolls.CCM_DateTime;
import com.dralaro.cai_lib.tolls.Cai_Null;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.tolls.PicDictToll;
import com.dralaro.values.GuideInfo;
import com.dralaro.values.Values;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class XingChengActivity extends StyleSlidingBackAnimActivity {

	private ImageButton ib_xingcheng_back,ib_xingcheng_guanli;
	private LinearLayout ll_xc_zizhu,ll_xc_zijia,ll_xc_qixing;
	private ImageView iv_xc_zizhu,iv_xc_zijia,iv_xc_qixing;
	private TextView tv_xc_zizhu,tv_xc_zijia,tv_xc_qixing;
	private View view_l,view_r;
	
	private Button bn_xc_start,bn_xc_end,bn_xc_ok;
	private ImageView iv_xc_biao;
	private ListView lv_xc;
	
	private Context mContext;
	
	/**
	 * Selected tab, 1 to 3. It starts at 1, so the first tab counts as selected even though
	 * changeBg has not run.
	 */
	private int mIndex = 1;
	/**
	 * The start fields hold a 1-based month and are seeded in init. The end fields stay 0 until OK
	 * is pressed in the end dialog.
	 */
	private int yearS,monthS,dayS,hourS,minS,yearE,monthE,dayE,hourE,minE;
	
	/**
	 * MyAdapter reads this on every call and YuSheTask replaces it wholesale, so it must not be
	 * null while the list is attached.
	 */
	private List<GuideInfo> infos;
	private MyAdapter mAdapter;
	
	@Override
	public int layoutResID() {
		return R.layout.daolan_activity_xingcheng;
	}

	@Override
	public void findView() {
		ib_xingcheng_back = (ImageButton) findViewById(R.id.ib_xingcheng_back);
		ib_xingcheng_guanli = (ImageButton) findViewById(R.id.ib_xingcheng_guanli);
		ll_xc_zizhu = (LinearLayout) findViewById(R.id.ll_xc_zizhu);
		ll_xc_zijia = (LinearLayout) findViewById(R.id.ll_xc_zijia);
		ll_xc_qixing = (LinearLayout) findViewById(R.id.ll_xc_qixing);
		iv_xc_zizhu =  (ImageView) findViewById(R.id.iv_xc_zizhu);
		iv_xc_zijia =  (ImageView) findViewById(R.id.iv_xc_zijia);
		iv_xc_qixing =  (ImageView) findViewById(R.id.iv_xc_qixing);
		tv_xc_zizhu =  (TextView) findViewById(R.id.tv_xc_zizhu);
		tv_xc_zijia =  (TextView) findViewById(R.id.tv_xc_zijia);
		tv_xc_qixing =  (TextView) findViewById(R.id.tv_xc_qixing);
		view_l = findViewById(R.id.view_l);
		view_r = findViewById(R.id.view_r);
		bn_xc_start = (Button) findViewById(R.id.bn_xc_start);
		bn_xc_end = (Button) findViewById(R.id.bn_xc_end);
		bn_xc_ok = (Button) findViewById(R.id.bn_xc_ok);
		iv_xc_biao = (ImageView) findViewById(R.id.iv_xc_biao);
		lv_xc = (ListView) findViewById(R.id.lv_xc);
		
		ib_xingcheng_back.setOnClickListener(this);
		ib_xingcheng_guanli.setOnClickListener(this);
		ll_xc_zizhu.setOnClickListener(this);
		ll_xc_zijia.setOnClickListener(this);
		ll_xc_qixing.setOnClickListener(this);
		bn_xc_start.setOnClickListener(this);
		bn_xc_end.setOnClickListener(this);
		bn_xc_ok.setOnClickListener(this);
	}

	@Override
	public void init() {
		CCM_DateTime dateTime = new CCM_DateTime();
		
		mContext = this;
		// Created empty before the adapter is attached, so getCount returns 0 until the task
		// delivers data.
		infos = new ArrayList<GuideInfo>();
		
		mAdapter = new MyAdapter(mContext);
		lv_xc.setAdapter(mAdapter);
		
		// 默认当前时间
		yearS = dateTime.getYear();
		monthS = dateTime.getMonth();
		dayS = dateTime.getDay();
		hourS = dateTime.getHour();
		minS = dateTime.getMinute();
		
		// Started after the adapter is set, so a result always has an adapter to notify.
		new YuSheTask().execute();
		
		lv_xc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(mContext, XingChengDetailActivity.class);
				intent.putExtra("type", 2);
				// position indexes infos directly because the adapter's getItem gives nothing. Type 2
				// opens a preset guide by id; chaXun sends type 1 with times instead.
				intent.putExtra("id", infos.get(position).getId());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_xingcheng_back:
			this.finish();
			this.overridePendingTransition(R.anim.activity_yuandian,R.anim.activity_exit_xia);
			break;

		case R.id.ib_xingcheng_guanli:
			startActivity(new Intent(mContext, XingChengListActivity.class));
			break;
			
		case R.id.ll_xc_zizhu:
			// Clicking the tab that is already selected does nothing. changeBg runs only on a real
			// change and receives the old index so it can reset that tab.
			if(mIndex != 1){
				changeBg(1, mIndex);
			}
			break;
			
		case R.id.ll_xc_zijia:
			if(mIndex != 2){
				changeBg(2, mIndex);
			}
			break;
			
		case R.id.ll_xc_qixing:
			if(mIndex != 3){
				changeBg(3, mIndex);
			}
			break;
			
		case R.id.bn_xc_start:
			DateTime(1);
			break;
			
		case R.id.bn_xc_end:
			DateTime(2);
			break;
			
		case R.id.bn_xc_ok:
			chaXun();
			break;
			
		default:
			break;
		}
	}

	private void chaXun(){
		String start = bn_xc_start.getText().toString();
		String end = bn_xc_end.getText().toString();
		
		// A button whose text still equals the compared label counts as unpicked; when both are
		// unset, only the start message shows.
		if(start.equals("出发时间")){
			Toast.makeText(mContext, "请选择开始时间", Toast.LENGTH_SHORT).show();
		}else if(end.equals("结束时间")){
			Toast.makeText(mContext, "请选择结束时间", Toast.LENGTH_SHORT).show();
		}else{
			Intent intent = new Intent(mContext, XingChengDetailActivity.class);
			// Type 1 carries the raw button texts and the tab index instead of an id.
			intent.putExtra("type", 1);
			intent.putExtra("st", start);
			intent.putExtra("et", end);
			intent.putExtra("tt", mIndex);
			startActivity(intent);
		}
	}
	
	/**
	 * Builds and shows a date and time dialog. Id 1 writes the start fields and button, id 2
	 * writes the end ones, and any other id gives a dialog with no OK button. Both pickers open at
	 * the start fields, so the end dialog begins at the last chosen start time. The returned
	 * dialog is already showing.
	 */
	private Dialog DateTime(int id){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		final View timeDialog = View.inflate(mContext, R.layout.view_date_time, null);
		
		final DatePicker datePicker = (DatePicker)timeDialog.findViewById(R.id.date);
		final TimePicker timePicker = (TimePicker)timeDialog.findViewById(R.id.time);
		builder.setView(timeDialog);
		
		// DatePicker months are 0-based while the stored month is treated as 1-based, so a stored
		// 3 selects picker index 2; the OK listeners add 1 back.
		datePicker.init(yearS, monthS-1, dayS, null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(hourS);
		timePicker.setCurrentMinute(minS);
		
		builder.setTitle("选取开始时间");
		
		switch (id) {
		case 1:
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					yearS = datePicker.getYear();
					monthS = datePicker.getMonth()+1;
					dayS = datePicker.getDayOfMonth();
					hourS = timePicker.getCurrentHour();
					minS = timePicker.getCurrentMinute();
					// Fields are joined without padding, so hour 9 and minute 5 give 9:5. This
					// exact text is what chaXun forwards.
					bn_xc_start.setText(yearS+"-"+monthS+"-"+dayS+" "+hourS+":"+minS);
				}
			});
			break;
			
		case 2:
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					yearE = datePicker.getYear();
					monthE = datePicker.getMonth()+1;
					dayE = datePicker.getDayOfMonth();
					hourE = timePicker.getCurrentHour();
					minE = timePicker.getCurrentMinute();
					// Writes only the end fields and button, leaving the start values that seed
					// both dialogs unchanged.
					bn_xc_end.setText(yearE+"-"+monthE+"-"+dayE+" "+hourE+":"+minE);
				}
			});
			break;

		default:
			break;
		}
		Dialog dialog = builder.create();
		dialog.show();
		
		return dialog;
	}
	
	/**
	 * Resets the old tab to its plain look, highlights the new one, then records it. Both dividers
	 * are shown first, and the new tab hides the ones beside it: tab 1 hides the left, tab 2 both,
	 * tab 3 the right. For example, moving from 3 to 1 resets tab 3, shows both dividers, then
	 * hides only view_l.
	 */
	private void changeBg(int news,int old){
		view_l.setVisibility(View.VISIBLE);
		view_r.setVisibility(View.VISIBLE);
		
		int zhengchang = R.color.list_select;
		int baise = R.color.baise;
		int touming = R.color.touming;
		
		switch (old) {
		case 1:
			ll_xc_zizhu.setBackgroundResource(touming);
			iv_xc_zizhu.setImageResource(R.drawable.tabicon_a003_01a);
			tv_xc_zizhu.setTextColor(mContext.getResources().getColor(baise));
			break;
			
		case 2:
			ll_xc_zijia.setBackgroundResource(touming);
			iv_xc_zijia.setImageResource(R.drawable.tabicon_a003_02a);
			tv_xc_zijia.setTextColor(mContext.getResources().getColor(baise));
			break;
			
		case 3:
			ll_xc_qixing.setBackgroundResource(touming);
			iv_xc_qixing.setImageResource(R.drawable.tabicon_a003_03a);
			tv_xc_qixing.setTextColor(mContext.getResources().getColor(baise));
			break;

		default:
			break;
		}
		
		switch (news) {
		case 1:
			ll_xc_zizhu.setBackgroundResource(baise);
			iv_xc_zizhu.setImageResource(R.drawable.tabicon_a003_01b);
			tv_xc_zizhu.setTextColor(mContext.getResources().getColor(zhengchang));
			view_l.setVisibility(View.GONE);
			break;
			
		case 2:
			ll_xc_zijia.setBackgroundResource(baise);
			iv_xc_zijia.setImageResource(R.drawable.tabicon_a003_02b);
			tv_xc_zijia.setTextColor(mContext.getResources().getColor(zhengchang));
			view_l.setVisibility(View.GONE);
			view_r.setVisibility(View.GONE);
			break;
			
		case 3:
			ll_xc_qixing.setBackgroundResource(baise);
			iv_xc_qixing.setImageResource(R.drawable.tabicon_a003_03b);
			tv_xc_qixing.setTextColor(mContext.getResources().getColor(zhengchang));
			view_r.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		// Set last, after the visuals, so the next call sees this tab as old.
		mIndex = news;
	}
	
	/**
	 * Fetches the preset guide list off the main thread and hands it to onPostExecute, which runs
	 * on the main thread.
	 */
	private class YuSheTask extends AsyncTask<Void, Void, List<GuideInfo>>{
		private int total;
		@Override
		protected List<GuideInfo> doInBackground(Void... params) {
			String url = "https://api.tour-guide.example:40405/1/tour/guide";
			// The query string is built from two Values constants.
			url+="?source="+Values.APPKEY;
			url+="&ds="+Values.DS;
			
			Mlog.d("预设行程列表 = " + url);
			
			String result = new Cai_HttpClient().getResult_get(url, null);
			Mlog.d("预设行程result = " + result);
			
			try {
				JSONObject object = new JSONObject(result);
				
				// Parsing happens only when a result field is present and equals 0. A missing
				// field, any other code, or any exception while parsing ends in the null return
				// below.
				if(!object.isNull("result")){
					int code = object.getInt("result");
					if(code == 0){
						total = object.getInt("total");
						// Date fields of GuideInfo are read with this pattern, so JSON dates in
						// another layout fail the parse and the method returns null.
						Gson mGson =  new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
						List<GuideInfo> list = mGson.fromJson(
								object.getString("guides"),
								new TypeToken<List<GuideInfo>>() { }.getType());
						return list;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<GuideInfo> result) {
			super.onPostExecute(result);
			// A null or empty result keeps the current list, so a failed load leaves it as it was.
			if(result != null && result.size() != 0){
				// Replacing the field is enough because MyAdapter reads infos each time instead of
				// keeping its own reference.
				infos = result;
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private class MyAdapter extends BaseAdapter{

		private LayoutInflater mInflater;
		/**
		 * Shared by every row: one placeholder for loading, missing and failed images, caching in
		 * memory and on disk, and RGB_565, which uses 2 bytes per pixel instead of the 4 of
		 * ARGB_8888.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.def_pic_300)
				.showImageForEmptyUri(R.drawable.def_pic_300)
				.showImageOnFail(R.drawable.def_pic_300)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		public MyAdapter(Context context){
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			// Reads the current infos, so the count follows whichever list YuSheTask last set.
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
			// A row with no holder tag is inflated fresh; a tagged row is reused and only rebound
			// below.
			if (convertView == null || convertView.getTag() == null) {
				convertView = mInflater.inflate(R.layout.daolan_item_guihua,null);
				holder = new ViewHolder();
				
				holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_date.setText(Cai_Null.setText(infos.get(position).getCreatedAt()));
			holder.tv_price.setText("￥"+Cai_Null.setText(infos.get(position).getPrice()));
			holder.tv_title.setText(Cai_Null.setText(infos.get(position).getTitle()));
			
			// Reset before any load, so a reused row does not keep the previous row's picture and
			// a row with no image URL shows the placeholder.
			holder.iv_pic.setImageResource(R.drawable.def_pic_300);
			if(infos.get(position).getTitleImageUrl() != null){
				ImageLoader.getInstance().displayImage(
						PicDictToll.getUrl(infos.get(position).getTitleImageUrl(), 300),
						holder.iv_pic, options);
			}
			
			return convertView;
		}
		
		class ViewHolder{
			ImageView iv_pic;
			TextView tv_date;
			TextView tv_price;
			TextView tv_title;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Uses the same exit animation as the back button, so both ways out look alike.
		super.onBackPressed();
		this.overridePendingTransition(R.anim.activity_yuandian,R.anim.activity_exit_xia);
	}
}
