/*
 * Shows one unit's detail screen. The intent's id starts a DetailInfoAPI request, and its callback
 * builds the header view and the intro view, fills in the share content and installs the list
 * adapter. The ListView keeps the header at position 0. The rows below it depend on typeTag, which
 * the header's menu sets: the intro view, a news list from ZiXunListAPI of category 33 or 41, or
 * viewpoints read from the local SQLite database once JQTool reports data. The login state is
 * cached in userInfo from ACache, and a receiver is registered in init and unregistered in
 * onDestroy.
 */
package com.dralaro.smart_baotuquanhuadenghui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.dralaro.apis.DetailInfoAPI;
import com.dralaro.apis.ZiXunListAPI;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.cai_lib.tolls.CCM_DateTime;
import com.dralaro.cai_lib.tolls.CCM_Dip_Px;
import com.dralaro.cai_lib.tolls.LatLngToM;
import com.dralaro.cai_lib.tolls.LoadingProgressDialog;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.daolantianxia.maps.New_DataBaseOperate;
import com.dralaro.data.JQTool;
import com.dralaro.services.RegistSuccessReceiver;
import com.dralaro.smart_baotuquanhuadenghui.user.LoginActivity;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.tolls.BaiDuLatLng;
import com.dralaro.tolls.Cai_TitleBgTool;
import com.dralaro.tolls.CommentTool;
import com.dralaro.tolls.PicDictToll;
import com.dralaro.tolls.UMengShareUtil;
import com.dralaro.values.AppInfo;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.PostInfo;
import com.dralaro.values.TitleImageInfo;
import com.dralaro.values.UnitDetailInfo;
import com.dralaro.values.UserInfo;
import com.dralaro.values.Values;
import com.dralaro.view.LianShuJianJieView;
import com.dralaro.view.LianShuTiTuView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Screen built from the layout in layoutResID. init writes to tv_title and sets click targets
 * found in findView, so findView must have run before init.
 */
public class LianShuJQActivity extends StyleSlidingBackAnimActivity {
    /**
     * Intent extra keys read in init: ID and TITLE carry strings, and TYPE carries a boolean that
     * defaults to true.
     */
    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String TYPE = "enterType";

    private ImageView iv_title_bg;
    private TextView tv_title;
    private ImageButton ib_gengduo;
    private ListView lv_liangshu;
    /**
     * News category sent to ZiXunListAPI and passed on to NewsDetailActivity. Menu 1 sets it to 33
     * and menu 2 sets it to 41; it stays 0 until a news tab is picked.
     */
    private int ziXunType;

    private Context mContext;
    private MyAdapter adapter;

    /**
     * News rows for typeTag 1 and 2. It stays null until ziXunData first runs, which always
     * happens before getCount reads it under those tags.
     */
    private List<PostInfo> ziXunInfos;
    private RegistSuccessReceiver mReceiver;

    private View progress;
    private TextView tisi;
    private ProgressBar progressBar;

    private LianShuTiTuView lianShuTiTuView;
    private LianShuJianJieView jianJieView;

    private PopupWindow mPopupWindow;
    /**
     * True while the header row is scrolled out of view, so each title background swap happens
     * once per crossing.
     */
    private boolean bgTag = false;

    private UserInfo userInfo;
    private UnitDetailInfo detailInfo;
    /**
     * Viewpoint rows for typeTag 3. JingDianData replaces it with an empty list before any notify,
     * so getCount never reads it while it is null.
     */
    private List<UnitDetailInfo> JingQuDatas;
    private EditText ed_comment;
    private CommentTool commentTool;
    /**
     * Set from the TYPE extra. True routes the header click through a JQTool data check before the
     * map opens; false opens the map directly.
     */
    private boolean enterType;

    /**
     * Receives the detail request result. Only the first element is used.
     */
    private DetailInfoAPI.DetailApiIF detailApiIF = new DetailInfoAPI
            .DetailApiIF() {

        @Override
        public void data(boolean isOk, List<UnitDetailInfo> result) {
            // A null result keeps the overlay visible and swaps the spinner for the no-data text.
            // An empty list hides the overlay but builds nothing, so detailInfo stays null and the
            // list gets no adapter.
            if (result != null) {
                progress.setVisibility(View.GONE);
                if (result.size() != 0) {
                    detailInfo = result.get(0);
                    // initView must run before the adapter below is created, because getView
                    // returns lianShuTiTuView for row 0 and jianJieView for the intro row.
                    initView();
                    setShareContent();
                }

            } else {
                progressBar.setVisibility(View.GONE);
                tisi.setText(R.string.str_noData);
                Toast.makeText(mContext, R.string.str_noData, Toast.LENGTH_SHORT).show();
            }
            // The adapter is created only once, and only when details came: its rows are the views
            // initView builds.
            if (adapter == null && detailInfo != null) {
                adapter = new MyAdapter();
                lv_liangshu.setAdapter(adapter);
            }
        }
    };
    private UMengShareUtil uMengShareUtil;

    @Override
    public int layoutResID() {
        return R.layout.daolan_activity_lianshu;
    }

    @Override
    public void findView() {
        iv_title_bg = (ImageView) findViewById(R.id.iv_title_bg);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_gengduo = (ImageButton) findViewById(R.id.ib_gengduo);
        lv_liangshu = (ListView) findViewById(R.id.lv_liangshu);
        progress = findViewById(R.id.progress);
        tisi = (TextView) findViewById(R.id.tv_tisi);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        ib_back.setOnClickListener(this);
        ib_gengduo.setOnClickListener(this);
        // PauseOnScrollListener pauses ImageLoader during both scrolling and flinging (the two
        // true flags) and forwards the events to the inner listener.
        lv_liangshu.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // switch the title background once the header item scrolls out of or back into view
                if (bgTag) {
                    // Because of the flag, changeBg_B runs only when the header comes back at item
                    // 0, and changeBg_A runs only on the first arrival at item 1; later items
                    // change nothing.
                    if (firstVisibleItem == 0) {
                        bgTag = false;
                        new Cai_TitleBgTool().changeBg_B(mContext, iv_title_bg);
                    }
                } else {
                    if (firstVisibleItem == 1) {
                        bgTag = true;
                        new Cai_TitleBgTool().changeBg_A(mContext, iv_title_bg);
                    }
                }
            }
        }));
        findViewById(R.id.bn_faSong).setOnClickListener(this);
        ed_comment = (EditText) findViewById(R.id.ed_comment);

        // Tapping the comment field sends a logged-out user to LoginActivity through onClick.
        ed_comment.setOnClickListener(this);
        ed_comment.setOnEditorActionListener(editorActionListener);
    }

    @Override
    public void init() {
        mContext = this;
        register();
        // Loads any cached user early, so userInfo is already set when initView passes it to
        // LianShuJianJieView.
        isLogin();

        String unitId = getIntent().getStringExtra(ID);
        String unitName = getIntent().getStringExtra(TITLE);
        // Without the extra, enterType is true and the header click takes the JQTool path.
        enterType = getIntent().getBooleanExtra(TYPE, true);
        Mlog.d("enterType=" + enterType);

        tv_title.setText(unitName);

        // All view building waits for detailApiIF; until it runs, the list has no adapter.
        new DetailInfoAPI(unitId, detailApiIF).execute();

        // After a comment is sent, the intro view is refreshed with the current user. jianJieView
        // exists by then, because the send button is only handled when detailInfo is set, and that
        // happens only after initView.
        commentTool = new CommentTool(mContext, new CommentTool.CommentToolIF() {
            @Override
            public void isOK() {
                //评论
                jianJieView.onRestart(userInfo);
            }
        });
        uMengShareUtil = new UMengShareUtil(this);
    }

    /**
     * Builds the header view, with callbacks for its click, its menu and its like action, and the
     * intro view. Both are built from detailInfo.
     */
    private void initView() {
        lianShuTiTuView = new LianShuTiTuView(mContext, new LianShuTiTuView.LianShuTiTuIF() {
            @Override
            public void onClick() {
                final AppInfo bean = detailInfo.getApp();
                // With enterType true, the map opens only if JQTool reports data, and it receives
                // enterType 4 plus the app id. Otherwise it opens with enterType 5 and the title
                // only.
                if (enterType) {
                    new JQTool(mContext, bean, new JQTool.OnBack() {
                        @Override
                        public void hasDate(boolean has) {
                            if (has) {
                                Intent intent = new Intent(mContext, MapJQActivity.class);
                                intent.putExtra("enterType", 4);//进入景区
                                intent.putExtra("appId", bean.getId());
                                intent.putExtra("title", bean.getTitle());
                                intent.putExtra("animType", 4);
                                startActivity(intent);
                            }
                        }
                    });
                } else {
                    Intent intent = new Intent(mContext, MapJQActivity.class);
                    intent.putExtra("title", bean.getTitle());
                    intent.putExtra("enterType", 5);
                    intent.putExtra("animType", 4);
                    startActivity(intent);
                }
            }

            @Override
            public void menu(int type) {
                // typeTag is set before any loading starts, so getCount and getView switch to the
                // new tab at once.
                typeTag = type;
                switch (type) {
                    case 0:
                        adapter.notifyDataSetChanged();
                        break;
                    case 1:
                        ziXunType = 33;
                        ziXunData();
                        break;
                    case 2:
                        ziXunType = 41;
                        ziXunData();
                        break;
                    case 3:
                        JingDianData();
                        break;
                }
            }

            @Override
            public void dianZan() {
                // isLogin also loads the cached user, so userInfo is set before dianZan receives
                // it.
                boolean isLogin = isLogin();
                if (!isLogin) {
                    startActivity(new Intent(mContext, LoginActivity.class));
                } else {
                    lianShuTiTuView.dianZan(userInfo);
                }
            }
        });
        lianShuTiTuView.setView(detailInfo);
        jianJieView = new LianShuJianJieView(mContext, userInfo);
        jianJieView.setView(detailInfo);
    }

    /**
     * Loads news for the current ziXunType. The list is emptied and the adapter notified first, so
     * the new tab shows only the header while the request is pending and never shows the previous
     * tab's rows.
     */
    private void ziXunData() {
        ziXunInfos = new ArrayList<PostInfo>();
        adapter.notifyDataSetChanged();
        String dr = "";
        String rid = "";
        // A unit without an app queries by its unit id with the "uint" key; otherwise the app id
        // is sent with the "app" key.
        if (detailInfo.getApp() == null) {
            dr = "uint";
            rid = detailInfo.getUnit_id();
        } else {
            dr = "app";
            rid = detailInfo.getApp().getId();
        }
        new ZiXunListAPI(ziXunType, dr, rid, new ZiXunListAPI.ZiXunListApiIF() {
            @Override
            public void data(List<PostInfo> data) {
                // A null or empty answer leaves the emptied list in place, so only the header row
                // remains, and shows a no-data toast.
                if (data != null && data.size() > 0) {
                    ziXunInfos = data;
                } else {
                    Toast.makeText(mContext, R.string.str_noData, Toast.LENGTH_SHORT).show();
                }
                adapter.notifyDataSetChanged();
            }
        }).execute();
    }

    private void JingDianData() {
        // Emptied first for the same reason as in ziXunData. The trailing notifyDataSetChanged shows
        // the emptied list; the callback, which comes later, notifies again for the loaded spots.
        JingQuDatas = new ArrayList<UnitDetailInfo>();
        if (detailInfo.getApp() != null) {
            new JQTool(mContext, detailInfo.getApp(), new JQTool.OnBack() {
                @Override
                public void hasDate(boolean has) {
                    // On a positive answer, getUnit reads the viewpoints from the local database
                    // on this thread before the list is notified.
                    if (has) {
                        JingQuDatas = getUnit();
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        } else {
            Toast.makeText(mContext, R.string.str_noData, Toast.LENGTH_SHORT).show();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Turns each viewpoint row of type 1 in data.db into a UnitDetailInfo. Only the id, name,
     * converted coordinates and thumbnail are set.
     */
    private List<UnitDetailInfo> getUnit() {

        SQLiteDatabase db = mContext.openOrCreateDatabase("data.db",Context.MODE_PRIVATE, null);
        List<HashMap<String, String>> marks = New_DataBaseOperate.SelectList(db,
                "viewpoints", new String[]{"id", "name", "coordinates", "introduction", "mapCoordinate"}, "type=?", new String[]{"1"}, null);
        List<UnitDetailInfo> infos = new ArrayList<UnitDetailInfo>();
        for (int i = 0; i < marks.size(); i++) {
            UnitDetailInfo info = new UnitDetailInfo();
            info.setUnit_id(marks.get(i).get("id"));
            info.setUnit_name(marks.get(i).get("name"));

            // mapCoordinate is split on a comma, and the second part is passed to gToB first. A
            // value without a comma throws ArrayIndexOutOfBoundsException, and a non-numeric part
            // throws NumberFormatException.
            String[] strs = marks.get(i).get("mapCoordinate").split(",");
            LatLng latLng = new BaiDuLatLng().gToB(Double.parseDouble(strs[1]), Double.parseDouble(strs[0]));
            // The coordinates are stored as strings because getView parses them back with
            // Double.parseDouble to get the distance.
            info.setLatitude(latLng.latitude + "");
            info.setLongitude(latLng.longitude + "");
            db = mContext.openOrCreateDatabase("data.db",Context.MODE_PRIVATE, null);
            // Only the first file_name matched for this viewpoint id is used as the thumbnail; a
            // viewpoint without an image row keeps none and shows the default picture.
            List<String> photos = New_DataBaseOperate.Select_onecoumn_List(
                    db, "image", "file_name", "view_point_id=?", new String[]{info.getUnit_id()}
            );
            if (photos.size() > 0) {
                info.setThumb_url(photos.get(0));
            }
            infos.add(info);
        }
        return infos;
    }

    /**
     * Dispatches clicks from the title bar, the popup items, the comment field and the send button
     * by view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_back) {
            finish();
        } else if (id == R.id.ib_gengduo) {
            // Taps alternate: the first shows the popup and sets the flag, and the next only
            // clears it.
            if (mClickFlag) {
                mClickFlag = false;
            } else {
                mClickFlag = true;
                showPopupWindow();
            }
        } else if (id == R.id.ll_shoucang) {
            // The dialog is shown and cancelled within this one call, around the file write that
            // queDing does on this thread.
            LoadingProgressDialog lpd = new LoadingProgressDialog();
            lpd.create(mContext, 0);
            lpd.setMessage("数据保存中，请稍候。");
            lpd.show();
            // Checking detailInfo first short-circuits queDing, which would otherwise dereference
            // a null detail.
            if (detailInfo != null && queDing()) {
                Toast.makeText(mContext, "收藏成功", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mContext, "收藏失败", Toast.LENGTH_LONG).show();
            }
            lpd.cancel();
            dismissWindow();
        } else if (id == R.id.ll_fenxiang) {
            uMengShareUtil.openShare();
            dismissWindow();
        } else if (id == R.id.ed_comment) {
            boolean isLogin = isLogin();
            if (!isLogin) {
                startActivity(new Intent(this, LoginActivity.class));
            }
        } else if (id == R.id.bn_faSong && detailInfo != null) {
            commentTool.faSong(ed_comment, userInfo, "unit", detailInfo.getUnit_id());
        }
    }

    /**
     * Returns true if a user is already held, or if a cached object sits under "userInfo" in the
     * "user" cache; in that case it also stores it. It never clears userInfo, so once it returns
     * true it stays true for this activity.
     */
    public boolean isLogin() {
        if (userInfo == null) {
            Object obj = ACache.get(this, "user").getAsObject("userInfo");
            if (obj != null) {
                this.userInfo = (UserInfo) obj;
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    private void register() {
        mReceiver = new RegistSuccessReceiver(this);
        // Only broadcasts with this exact action reach mReceiver.
        IntentFilter filter = new IntentFilter("com.dralaro.success");
        registerReceiver(mReceiver, filter);
    }

    /**
     * The null check avoids unregistering a receiver that was never created.
     */
    private void unRegister() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    /**
     * Rereads the user from the cache, which may be null, and refreshes the intro view only if
     * initView has already built it.
     */
    public void callBack() {
        userInfo = (UserInfo) ACache.get(this, "user").getAsObject("userInfo");
        if (jianJieView != null) {
            jianJieView.onRestart(userInfo);
        }
    }

    /**
     * Serializes detailInfo to a file named after the unit under the favourites folder from
     * Values.SDCARD_FILE. It returns true only if the write and close both succeed. A unit with
     * the same name overwrites the earlier file, and a missing folder or a non-serializable object
     * ends in the catch blocks and returns false.
     */
    private boolean queDing() {
        boolean flag = false;
        File file = new File(Values.SDCARD_FILE(".shoucang/jq") + detailInfo
                .getUnit_name());
        ObjectOutputStream oout;
        try {
            oout = new ObjectOutputStream(
                    new FileOutputStream(file));
            oout.writeObject(detailInfo);
            oout.close();
            flag = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * The popup is inflated once and reused. Both of its items route to this activity's onClick.
     */
    private void showPopupWindow() {
        if (mPopupWindow == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.daolan_popup_share, null);

            LinearLayout ll_shoucang = (LinearLayout) view
                    .findViewById(R.id.ll_shoucang);
            LinearLayout ll_fenxiang = (LinearLayout) view
                    .findViewById(R.id.ll_fenxiang);
            ll_shoucang.setOnClickListener(this);
            ll_fenxiang.setOnClickListener(this);

            mPopupWindow = new PopupWindow(view,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A background drawable is set together with outside touchability so that a tap outside
        // the popup closes it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        // Drops the popup below the more button, shifted up by 10dp converted to pixels.
        mPopupWindow.showAsDropDown(ib_gengduo, 0, 0 - CCM_Dip_Px.dip2px(mContext, 10));
    }

    private void dismissWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Unregisters the receiver, and calls closeDPZiDong on the header view only if the details
     * ever loaded.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegister();
        if (lianShuTiTuView != null) {
            lianShuTiTuView.closeDPZiDong();
        }
    }


    /**
     * Row 0 is always the header view; rows from 1 on come from the data chosen by typeTag.
     * convertView is ignored, so every non-header row is inflated again on each call.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = LayoutInflater.from(mContext);
        private DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.def_pic_300).showImageForEmptyUri(R.drawable.def_pic_300)
                .showImageOnFail(R.drawable.def_pic_300).cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        private ACache aCache = ACache.get(mContext, "rdata");
        /**
         * Reference time for the "new" badge, read from the "rdata" cache under Values.DS plus
         * "old".
         */
        private String oldData = aCache.getAsString(Values.DS + "old");

        public MyAdapter() {
            if (oldData == null) {
                // With nothing stored, a fixed midnight timestamp is used, so isNew still has a
                // value to compare.
                oldData = "2015-01-01 00:00:00";
            }
        }

        @Override
        public int getCount() {
            int count = 0;
            // The count is one header plus the data rows. For example, typeTag 1 with 5 news items
            // gives 6 rows, and typeTag 0 gives 2: the header and the intro.
            switch (typeTag) {
                case 0:
                    count = 2;
                    break;
                case 1:
                    count = ziXunInfos.size() + 1;
                    break;
                case 2:
                    count = ziXunInfos.size() + 1;
                    break;
                case 3:
                    count = JingQuDatas.size() + 1;
                    break;
            }
            return count;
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
            View view = null;
            if (position == 0) {
                view = lianShuTiTuView.getView();
            } else {
                final int index = position - 1;
                switch (typeTag) {
                    case 0:
                        //简介
                        view = jianJieView.getView();
                        break;
                    case 1:
                    case 2:
                        // Items whose isHasData is true are drawn with the progress item layout
                        // instead of a news row.
                        if (ziXunInfos.get(index).isHasData()) {
                            view = mInflater.inflate(R.layout.daolan_item_progress, null);
                        } else {
                            view = mInflater.inflate(R.layout.daolan_item_news_list, null);
                            ImageView iv_news_pic = (ImageView) view
                                    .findViewById(R.id.iv_news_pic);
                            TextView tv_news_date = (TextView) view.findViewById(R.id.tv_news_date);
                            TextView tv_news_juli = (TextView) view.findViewById(R.id.tv_news_juli);
                            TextView tv_news_title = (TextView) view.findViewById(R.id.tv_news_title);
                            TextView tv_news_tag = (TextView) view.findViewById(R.id.tv_news_tag);
                            TextView tv_news_new = (TextView) view.findViewById(R.id.tv_news_new);

                            String tag = ziXunInfos.get(index).getTag();
                            // A null tag hides the badge. Any other non-null tag leaves the badge
                            // as the layout defines it.
                            if (tag != null) {
                                if ("置顶".equals(tag)) {
                                    tv_news_tag.setBackgroundResource(R.drawable.list_01);
                                    tv_news_tag.setVisibility(View.VISIBLE);
                                } else if ("推荐".equals(tag)) {
                                    tv_news_tag.setBackgroundResource(R.drawable.list_02);
                                    tv_news_tag.setVisibility(View.VISIBLE);
                                }
                            } else {
                                tv_news_tag.setVisibility(View.GONE);
                            }

                            if (isNew(ziXunInfos.get(index).getCreatedAt(), oldData)) {
                                tv_news_new.setVisibility(View.VISIBLE);
                            } else {
                                tv_news_new.setVisibility(View.GONE);
                            }

                            // A null or non-numeric latitude or longitude throws here. The
                            // distance text is from the item to the position held in LocationInfo.
                            double lat1 = Double.parseDouble(ziXunInfos.get(index).getLatitude());
                            double lng1 = Double.parseDouble(ziXunInfos.get(index).getLongitude());
                            double lat = LocationInfo.getInstance().getLat();
                            double lng = LocationInfo.getInstance().getLng();
                            tv_news_juli.setText(new LatLngToM().gps2String(lat1, lng1, lat, lng));

                            tv_news_date.setText(ziXunInfos.get(index).getCreatedAt());
                            tv_news_title.setText(ziXunInfos.get(index).getTitle());


                            final TitleImageInfo titleImageInfo = ziXunInfos.get(index).getTitleImageInfo();
                            if (titleImageInfo != null && titleImageInfo.getUrl() != null) {
                                // Thumbnails are requested with size 300; the detail screen gets
                                // size 456.
                                ImageLoader.getInstance().displayImage(PicDictToll.getUrl(titleImageInfo.getUrl(), 300), iv_news_pic, options);
                            } else {
                                iv_news_pic.setImageResource(R.drawable.def_pic_300);
                            }

                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(mContext, NewsDetailActivity.class);
                                    // index is captured as final, so the click reads ziXunInfos as
                                    // it stands at click time.
                                    intent.putExtra("url", ziXunInfos.get(index).getUrl());
                                    intent.putExtra("title", ziXunInfos.get(index).getTitle());
                                    if (titleImageInfo != null) {
                                        intent.putExtra("picUrl", PicDictToll.getUrl(titleImageInfo.getUrl(), 456));
                                    }
                                    intent.putExtra("type", ziXunType);
                                    intent.putExtra("rid", ziXunInfos.get(index).getId());
                                    startActivity(intent);
                                    LianShuJQActivity.this.overridePendingTransition(R.anim.activity_enter_right, R.anim.activity_yuandian);
                                }
                            });
                        }
                        break;
                    case 3:
                        view = mInflater.inflate(R.layout.daolan_item_list2, null);
                        ImageView iv_list_pic = (ImageView) view.findViewById(R.id.iv_list_pic);
                        TextView tv_list_name = (TextView) view.findViewById(R.id.tv_list_name);
                        LinearLayout ll_list_dianzan = (LinearLayout) view.findViewById(R.id.ll_list_dianzan);
                        TextView tv_list_juli = (TextView) view.findViewById(R.id.tv_list_juli);
                        TextView tv_list_dizi = (TextView) view.findViewById(R.id.tv_list_dizi);

                        tv_list_name.setText(JingQuDatas.get(index).getUnit_name());
                        // The like area is hidden for viewpoint rows.
                        ll_list_dianzan.setVisibility(View.GONE);
                        tv_list_dizi.setText(JingQuDatas.get(index).getAddress());

                        double lat1 = Double.parseDouble(JingQuDatas.get(index).getLatitude());
                        double lng1 = Double.parseDouble(JingQuDatas.get(index).getLongitude());
                        double lat = LocationInfo.getInstance().getLat();
                        double lng = LocationInfo.getInstance().getLng();
                        tv_list_juli.setText(new LatLngToM().gps2String(lat1, lng1, lat, lng));

                        if (JingQuDatas.get(index).getThumb_url() != null) {
                            // Viewpoint thumbnails are local files under the app key's image
                            // folder. The path is wrapped in the file scheme so ImageLoader reads
                            // it from disk.
                            String path = Values.SDCARD_FILE(".JqData/" +
                                    detailInfo.getApp().getAppKey() + "/image") + JingQuDatas.get(index)
                                    .getThumb_url().trim();
                            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(path), iv_list_pic, options);
                        } else {
                            iv_list_pic.setImageResource(R.drawable.def_pic_300);
                        }
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, JQDetailActivity.class);
                                intent.putExtra("enterType", 2);
                                intent.putExtra("tagId", JingQuDatas.get(index).getUnit_id());
                                // The row's position within JingQuDatas is passed as number.
                                intent.putExtra("number", index);
                                intent.putExtra("JQname", JingQuDatas.get(index).getUnit_name());
                                intent.putExtra("appId", detailInfo.getApp().getId());
                                mContext.startActivity(intent);
                                LianShuJQActivity.this.overridePendingTransition(R.anim.activity_enter_right, R.anim.activity_yuandian);
                            }
                        });
                        break;
                }
            }
            return view;
        }

        CCM_DateTime ccm_DateTime = new CCM_DateTime();

        /**
         * Appends midnight to the date-only created value so it can be compared with the full
         * timestamp. Only a strictly later time counts as new, so an item created on the same day
         * as a midnight oldData gets no badge.
         */
        private boolean isNew(String newsData, String data) {
            long oldData = ccm_DateTime.StringToLong(data);
            long createdAt = ccm_DateTime.StringToLong(newsData + " 00:00:00");
            if (createdAt > oldData) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Toggled by the more button in onClick.
     */
    private boolean mClickFlag = false;

    /**
     * Logs the action id and returns false, so the editor's default action handling still runs.
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Mlog.d("actionId = " + actionId);
            return false;
        }
    };
    /**
     * Starts at 0, so the first adapter shows the header and the intro.
     */
    private int typeTag = 0;

    /**
     * Shares the unit name, the first 20 characters of the introduction and the thumbnail. A
     * 50-character introduction is cut to 20, a shorter one is kept whole, and a null one is
     * passed as null.
     */
    private void setShareContent() {
        String introduction = detailInfo.getIntroduction();
        if (introduction != null) {
            if (introduction.length() > 20) {
                introduction = detailInfo.getIntroduction().substring(0, 20);
            } else {
                introduction = detailInfo.getIntroduction();
            }
        }

        uMengShareUtil.setShareContent(
                detailInfo.getUnit_name(), introduction, detailInfo.getThumb_url(),
                "http://www.tour-guide.example/?cat=25");
    }

    /**
     * Forwards activity results to the share helper, which needs them to finish a share started
     * from this screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uMengShareUtil.onActivityResult(requestCode, resultCode, data);
    }

}
