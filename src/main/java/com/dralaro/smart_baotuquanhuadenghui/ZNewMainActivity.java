/*
 * Hosts the app's main screen: five tab buttons over one fragment container, in either city mode
 * or scenic-area mode as chosen by the "isCity" extra. init registers three broadcast receivers,
 * relabels the tabs for scenic-area mode, and starts an update check and the main-data task. The
 * task's result reaches mainIf, which sets the shared location values and builds every fragment at
 * once in initFragment. Tab taps then go through tabB, which only hides and shows those fragments
 * and tracks the highlighted tab in nowTag. Receivers are dropped in onDestroy, and two back
 * presses within one second stop the location service and close the screen.
 */
package com.dralaro.smart_baotuquanhuadenghui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dralaro.apis.AppNearAPI;
import com.dralaro.apis.MainTaskAPI;
import com.dralaro.apis.UpDateAPI;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.fragments.ZNewLianShuCityFragment;
import com.dralaro.fragments.ZNewLianShuJQFragment;
import com.dralaro.fragments.ZNewMainFragment;
import com.dralaro.fragments.ZNewMapJQFragment;
import com.dralaro.fragments.ZNewMapMFragment;
import com.dralaro.fragments.ZNewMySettingFragment;
import com.dralaro.fragments.ZNewXingChengFragment;
import com.dralaro.services.ExitLoginReceiver;
import com.dralaro.services.LoctionService;
import com.dralaro.services.LoctionUpdate2Receiver;
import com.dralaro.services.RegistSuccessReceiver;
import com.dralaro.style.StyleAnimActivity;
import com.dralaro.values.AppInfo;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.MainInfo;
import com.dralaro.values.Values;

import java.util.Timer;
import java.util.TimerTask;

public class ZNewMainActivity extends StyleAnimActivity {

	/**
	 * Static, so it is shared by every instance; the timer in exitBy2Click sets it back to false
	 * one second after the first back press.
	 */
	private static Boolean isExit = false;
	private FragmentManager mFragmentManager;
	private RegistSuccessReceiver mReceiver;
	private ExitLoginReceiver exitLoginReceiver;
	private LoctionUpdate2Receiver loctionUpdateReceiver;
	private ZNewMainFragment zNewMainFragment;
	private ZNewMapMFragment zNewMapMFragment;
	private ZNewLianShuCityFragment zNewLianShuCityFragment;
	private ZNewLianShuJQFragment zNewLianShuJQFragment;
	private ZNewXingChengFragment zNewXingChengFragment;
	private ZNewMySettingFragment zNewMySettingFragment;
	private ZNewMapJQFragment zNewMapJQFragment;
	private View mProgress;
	private TextView tisi;
	/**
	 * Set from the "isMain" extra and cleared after the first non-null result has cached the QR
	 * code address and sent the nearby-app request.
	 */
	private boolean isMain;
	/**
	 * Read once in init; it chooses which two mode-specific fragments initFragment builds and
	 * which branch each tab switch in tabB takes.
	 */
	private boolean isCity;
	private String name;
	private Context mContext;
	private ProgressBar progressBar;

	private ImageView iv_tabOne;
	private ImageView iv_tabTwo;
	private ImageView iv_tabThree;
	private ImageView iv_tabFour;
	private ImageView iv_tabFive;
	private TextView tv_tabOne;
	private TextView tv_tabTwo;
	private TextView tv_tabThree;
	private TextView tv_tabFour;
	private TextView tv_tabFive;
	/**
	 * Index 0 to 4 of the highlighted tab; it starts at 0 to match the home fragment that
	 * initFragment shows first.
	 */
	private int nowTag = 0;

	@Override
	public int layoutResID() {
		return R.layout.activity_new_main;
	}

	@Override
	public void findView() {
		findViewById(R.id.ll_tabOne).setOnClickListener(this);
		findViewById(R.id.ll_tabTwo).setOnClickListener(this);
		findViewById(R.id.ll_tabThree).setOnClickListener(this);
		findViewById(R.id.ll_tabFour).setOnClickListener(this);
		findViewById(R.id.ll_tabFive).setOnClickListener(this);
		
		iv_tabOne = (ImageView) findViewById(R.id.iv_tabOne);
		iv_tabTwo = (ImageView) findViewById(R.id.iv_tabTwo);
		iv_tabThree = (ImageView) findViewById(R.id.iv_tabThree);
		iv_tabFour = (ImageView) findViewById(R.id.iv_tabFour);
		iv_tabFive = (ImageView) findViewById(R.id.iv_tabFive);
		
		tv_tabOne = (TextView) findViewById(R.id.tv_tabOne);
		tv_tabTwo = (TextView) findViewById(R.id.tv_tabTwo);
		tv_tabThree = (TextView) findViewById(R.id.tv_tabThree);
		tv_tabFour = (TextView) findViewById(R.id.tv_tabFour);
		tv_tabFive = (TextView) findViewById(R.id.tv_tabFive);
		
		mProgress = findViewById(R.id.progress);
		tisi = (TextView) findViewById(R.id.tv_tisi);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	@Override
	public void init() {
		mContext = this;
		// Receivers are registered before any data loads, so their callbacks can arrive while the
		// fragments are still null; callBack and hasGPS check for that.
		register();

		isMain = getIntent().getBooleanExtra("isMain", false);

		isCity = getIntent().getBooleanExtra("isCity", false);
		// In scenic-area mode the first four tab labels and the fourth icon are replaced; tab five
		// keeps its layout text.
		if (!isCity) {
			//景区
			setBmView();
		}
		name = getIntent().getStringExtra("appName");

		new UpDateAPI(this, false).execute();
		// Only the main-data task reports back here, through mainIf, which builds the tabs'
		// content.
		new MainTaskAPI(mainIf).execute();
	}

	/**
	 * 景区界面
	 */
	private void setBmView() {
		tv_tabOne.setText("景区首页");
		tv_tabTwo.setText("周边地图");
		tv_tabThree.setText("景区名片");
		tv_tabFour.setText("语音导览");
		iv_tabFour.setImageResource(R.drawable.jingqu_home_tab_04);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tabOne:
			tabB(0, nowTag);
			break;
		case R.id.ll_tabTwo:
			tabB(1, nowTag);
			break;
		case R.id.ll_tabThree:
			tabB(2, nowTag);
			break;
		case R.id.ll_tabFour:
			tabB(3, nowTag);
			break;
		case R.id.ll_tabFive:
			tabB(4, nowTag);
			break;

		default:
			break;
		}
	}

	/**
	 * Receives the main data. A non-null result publishes the app's coordinates to Values, builds
	 * the fragments and hides the loading view; a null result leaves the loading view up with a
	 * no-data message.
	 */
	MainTaskAPI.MainIF mainIf = new MainTaskAPI.MainIF() {

		@Override
		public void onPostExecute(MainInfo result) {
			if (result != null) {
				Values.DS_LAT = result.getAppInfo().getLatitude();
				Values.DS_LNG = result.getAppInfo().getLongitude();
				// Runs only for the first result after a launch with "isMain" set: it caches the
				// download QR code address and sends the current location, as strings, to
				// AppNearAPI.
				if (isMain) {
					ACache.get(mContext).put(Values.QRCODEURL,
							result.getAppInfo().getDownloadQRCode());

					new AppNearAPI(mContext, LocationInfo.getInstance()
							.getLat() + "", LocationInfo.getInstance().getLng()
							+ "", new AppNearAPI.AppNearIF() {

						@Override
						public void appNearInfo(boolean tag, AppInfo result) {

						}
					}).execute();
					isMain = false;
				}
				initFragment(result);

				mProgress.setVisibility(View.GONE);
			} else {
				// Only the spinner is hidden, so the loading view stays up showing the message;
				// mFragmentManager stays null, and tabB ignores every tap.
				progressBar.setVisibility(View.GONE);
				tisi.setText(R.string.str_noData);
				Toast.makeText(mContext, R.string.str_noData,
						Toast.LENGTH_SHORT).show();
			}

		}
	};

	/**
	 * Adds five fragments to the same container in one transaction and shows only the home one;
	 * tabs later toggle visibility instead of replacing fragments, so each instance is kept. Main,
	 * map and settings are shared by both modes; city mode adds the LianShuCity and XingCheng
	 * ones, and scenic-area mode adds the LianShuJQ and MapJQ ones, built from the result's
	 * relative id, id and title.
	 */
	private void initFragment(MainInfo result) {
		// Set here rather than in findView, so its non-null value also marks that the fragments
		// exist; tabB relies on that.
		mFragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = mFragmentManager
				.beginTransaction();

		zNewMainFragment = new ZNewMainFragment(isCity, result, name);
		fragmentTransaction.add(R.id.fragment, zNewMainFragment);

		zNewMapMFragment = new ZNewMapMFragment(name, result.getTypeList());
		// The map fragment also gets the launch intent's extras as its arguments.
		zNewMapMFragment.setArguments(getIntent().getExtras());
		fragmentTransaction.add(R.id.fragment, zNewMapMFragment);

		zNewMySettingFragment = new ZNewMySettingFragment();
		fragmentTransaction.add(R.id.fragment, zNewMySettingFragment);

		if (isCity) {
			//城市
			zNewLianShuCityFragment = new ZNewLianShuCityFragment();
			fragmentTransaction.add(R.id.fragment, zNewLianShuCityFragment);

			zNewXingChengFragment = new ZNewXingChengFragment();
			fragmentTransaction.add(R.id.fragment, zNewXingChengFragment);

			fragmentTransaction.hide(zNewMapMFragment)
					.hide(zNewLianShuCityFragment).hide(zNewXingChengFragment)
					.hide(zNewMySettingFragment).show(zNewMainFragment);
		} else {
			//景区
			zNewLianShuJQFragment = new ZNewLianShuJQFragment(result
					.getAppInfo().getRelativeId());
			fragmentTransaction.add(R.id.fragment, zNewLianShuJQFragment);

			zNewMapJQFragment = new ZNewMapJQFragment(result.getAppInfo()
					.getId(), result.getAppInfo().getTitle());
			fragmentTransaction.add(R.id.fragment, zNewMapJQFragment);

			fragmentTransaction.hide(zNewMapMFragment)
					.hide(zNewLianShuJQFragment)
					.hide(zNewMapJQFragment).hide(zNewMySettingFragment)
					.show(zNewMainFragment);
		}

		// A standard commit is applied by the fragment manager asynchronously, after this returns.
		fragmentTransaction.commit();
	}

	/**
	 * now is the tab to show and old is the tab to reset. The first switch restores the old tab's
	 * colour and icon, and the second highlights the new tab and shows its fragment. Passing the
	 * same index for both resets the tab and then highlights it again. Until the main data has
	 * built the fragments (mFragmentManager is set with them) a tap does nothing.
	 */
	private void tabB(int now, int old) {
		if (mFragmentManager == null) {
			return;
		}
		switch (old) {
		case 0:
			tv_tabOne.setTextColor(getResources().getColor(R.color.text_hei));
			iv_tabOne.setImageResource(R.drawable.tab_home_normal);
			break;
		case 1:
			tv_tabTwo.setTextColor(getResources().getColor(R.color.text_hei));
			iv_tabTwo.setImageResource(R.drawable.tab_map_normal);
			break;
		case 2:
			tv_tabThree.setTextColor(getResources().getColor(R.color.text_hei));
			iv_tabThree.setImageResource(R.drawable.tab_card_normal);
			break;
		case 3:
			tv_tabFour.setTextColor(getResources().getColor(R.color.text_hei));
			// Tab four's normal icon depends on the mode, matching the icon that setBmView set for
			// scenic-area mode.
			if (isCity) {
				iv_tabFour.setImageResource(R.drawable.tab_xingcheng_normal);
			} else {
				//景区
				iv_tabFour.setImageResource(R.drawable.jingqu_home_tab_04);
			}
			
			break;
		case 4:
			tv_tabFive.setTextColor(getResources().getColor(R.color.text_hei));
			iv_tabFive.setImageResource(R.drawable.tab_wode_normal);
			break;

		default:
			break;
		}

		// Each case hides the other four fragments of the current mode and shows its own. The tab
		// mapping is 0 main, 1 map, 2 LianShuCity or LianShuJQ, 3 XingCheng or MapJQ, and 4
		// settings.
		switch (now) {
		case 0:
			tv_tabOne.setTextColor(getResources().getColor(R.color.text_juhuang));
			iv_tabOne.setImageResource(R.drawable.tab_home_selected);
			if (isCity) {
				mFragmentManager.beginTransaction().hide(zNewMapMFragment)
						.hide(zNewLianShuCityFragment)
						.hide(zNewXingChengFragment)
						.hide(zNewMySettingFragment).show(zNewMainFragment)
						.commit();
			} else {
				//景区
				mFragmentManager.beginTransaction().hide(zNewMapMFragment)
						.hide(zNewLianShuJQFragment)
						.hide(zNewMapJQFragment).hide(zNewMySettingFragment)
						.show(zNewMainFragment).commit();
			}
			
			break;
		case 1:
			tv_tabTwo.setTextColor(getResources().getColor(R.color.text_juhuang));
			iv_tabTwo.setImageResource(R.drawable.tab_map_selected);
			if (isCity) {
				mFragmentManager.beginTransaction().hide(zNewMainFragment)
						.hide(zNewLianShuCityFragment)
						.hide(zNewXingChengFragment)
						.hide(zNewMySettingFragment).show(zNewMapMFragment)
						.commit();
			} else {
				//景区
				mFragmentManager.beginTransaction().hide(zNewMainFragment)
						.hide(zNewLianShuJQFragment)
						.hide(zNewMapJQFragment).hide(zNewMySettingFragment)
						.show(zNewMapMFragment).commit();
			}
			break;
		case 2:
			tv_tabThree.setTextColor(getResources().getColor(R.color.text_juhuang));
			iv_tabThree.setImageResource(R.drawable.tab_card_selected);
			if (isCity) {
				mFragmentManager.beginTransaction().hide(zNewMainFragment)
						.hide(zNewMapMFragment).hide(zNewXingChengFragment)
						.hide(zNewMySettingFragment)
						.show(zNewLianShuCityFragment).commit();
			} else {
				//景区
				mFragmentManager.beginTransaction().hide(zNewMainFragment)
						.hide(zNewMapMFragment)
						.hide(zNewMapJQFragment).hide(zNewMySettingFragment)
						.show(zNewLianShuJQFragment).commit();
			}

			break;
		case 3:
			tv_tabFour.setTextColor(getResources().getColor(R.color.text_juhuang));
			if (isCity) {
				iv_tabFour.setImageResource(R.drawable.tab_xingcheng_selected);
				mFragmentManager.beginTransaction().hide(zNewMainFragment)
						.hide(zNewMapMFragment).hide(zNewLianShuCityFragment)
						.hide(zNewMySettingFragment)
						.show(zNewXingChengFragment).commit();
			} else {
				//景区
				iv_tabFour.setImageResource(R.drawable.jingqu_home_tab_09);
				mFragmentManager.beginTransaction().hide(zNewMainFragment)
						.hide(zNewMapMFragment)
						.hide(zNewLianShuJQFragment).hide(zNewMySettingFragment)
						.show(zNewMapJQFragment).commit();
			}
			
			break;
		case 4:
			tv_tabFive.setTextColor(getResources().getColor(R.color.text_juhuang));
			iv_tabFive.setImageResource(R.drawable.tab_wode_selected);
			if (isCity) {
				mFragmentManager.beginTransaction().hide(zNewMainFragment)
				.hide(zNewMapMFragment).hide(zNewLianShuCityFragment)
				.hide(zNewXingChengFragment)
				.show(zNewMySettingFragment).commit();
			} else {
				//景区
				mFragmentManager.beginTransaction().hide(zNewMainFragment)
						.hide(zNewMapMFragment)
						.hide(zNewLianShuJQFragment).hide(zNewMapJQFragment)
						.show(zNewMySettingFragment).commit();
			}
			break;

		default:
			break;
		}
		// Example: with tab one highlighted, tapping tab three calls tabB(2, 0), which resets tab
		// one, highlights tab three, shows the LianShu fragment and stores 2 here for the next
		// tap.
		nowTag = now;
	}

	/**
	 * 注册广播
	 */
	private void register() {
		// Listens for Values.IF_LOC_UPDATE_MAP; the other two receivers listen for the success and
		// exit-login actions. All three are given this activity and are unregistered in onDestroy.
		loctionUpdateReceiver = new LoctionUpdate2Receiver(this);
		IntentFilter locUpdateFilter = new IntentFilter(
				Values.IF_LOC_UPDATE_MAP);
		mContext.registerReceiver(loctionUpdateReceiver, locUpdateFilter);

		mReceiver = new RegistSuccessReceiver(this);
		IntentFilter filter = new IntentFilter("com.dralaro.success");
		registerReceiver(mReceiver, filter);

		exitLoginReceiver = new ExitLoginReceiver(this);
		IntentFilter exitLoginFilter = new IntentFilter("com.dralaro.exitLogin");
		registerReceiver(exitLoginReceiver, exitLoginFilter);
	}

	/**
	 * 注销广播
	 */
	private void unRegister() {
		// The null checks let this run even if register was not reached.
		if (loctionUpdateReceiver != null) {
			mContext.unregisterReceiver(loctionUpdateReceiver);
		}

		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}

		if (exitLoginReceiver != null) {
			unregisterReceiver(exitLoginReceiver);
		}
	}

	@Override
	public void hasGPS() {
		super.hasGPS();
		// The map fragment is null until the main data arrives, so a GPS notice before then
		// reaches only the base class.
		if (zNewMapMFragment != null) {
			zNewMapMFragment.hasGPS();
		}
	}

	/**
	 * Forwards to whichever of the four fragments exist. All are null before the data loads; the
	 * city fragment exists only in city mode and the scenic-area one only in scenic-area mode.
	 */
	public void callBack(boolean tag) {
		if (zNewMySettingFragment != null) {
			zNewMySettingFragment.callBack(tag);
		}
		if (zNewMainFragment != null) {
			zNewMainFragment.callBack(tag);
		}
		if (zNewLianShuCityFragment != null) {
			zNewLianShuCityFragment.callBack(tag);
		}
		if (zNewLianShuJQFragment != null) {
			zNewLianShuJQFragment.callBack(tag);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegister();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is acted on; super is not called, and false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;
	}

	/**
	 * 双击退出程序
	 */
	private void exitBy2Click() {
		// On the first press this arms the flag, shows the hint and starts a one-shot timer that
		// disarms it after 1000 ms. A second press inside that window stops LoctionService and
		// finishes this screen.
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, R.string.str_exit, Toast.LENGTH_SHORT).show();
			// The timer task runs on the timer's own thread, so the flag is cleared off the UI
			// thread.
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 1000);
		} else {
			stopService(new Intent(mContext, LoctionService.class));
			finish();
		}
	}
}
