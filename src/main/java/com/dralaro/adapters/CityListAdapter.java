/*
 * Binds a list of AppInfo entries into rows grouped by a section indexer. The first row of each
 * section shows a group title, and a pinned header follows the scroll position. Each bind checks
 * local storage under the entry's app key and shows or hides a marker for downloaded content.
 * Tapping a row either opens a main screen at once or first runs JQTool, depending on the entry's
 * range flag. When the screen switches, the chosen key and id go into the global Values fields, an
 * exit action is broadcast and the hosting Activity finishes.
 */
package com.dralaro.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralaro.cai_lib.tolls.CAI_CheckData;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.data.JQTool;
import com.dralaro.smart_baotuquanhuadenghui.MainActivity;
import com.dralaro.smart_baotuquanhuadenghui.MainJQActivity;
import com.dralaro.smart_baotuquanhuadenghui.R;
import com.dralaro.smart_baotuquanhuadenghui.ZNewMainActivity;
import com.dralaro.util.Utils;
import com.dralaro.values.AppInfo;
import com.dralaro.values.MySectionIndexer;
import com.dralaro.values.Values;
import com.dralaro.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 默认汉字区域排序适配器
 * @fileName:CityListAdapter.java
 */
public class CityListAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {

    /**
     * Entries in display order; a null list shows no rows.
     */
    private List<AppInfo> mList;

    /**
     * Maps list positions to sections and back, and drives both the in-row titles and the pinned
     * header, so it must describe the same order as the list.
     */
    private MySectionIndexer mIndexer;

    private LayoutInflater mInflater;

    /**
     * Used to inflate rows, start activities and send the broadcast; a row tap casts it to
     * Activity in order to finish it, so it has to be an Activity.
     */
    private Context mContext;

    /**
     * One checker is built here and reused for every row bind.
     */
    private CAI_CheckData cai_CheckData;

    /**
     * Chooses the screen a tap opens: false opens MainActivity or MainJQActivity, true opens
     * ZNewMainActivity.
     */
    private boolean isNew;
    private int mLocationPosition = -1;

    public CityListAdapter(List<AppInfo> mList, MySectionIndexer mIndexer, Context mContext, boolean isNew) {
        this.mList = mList;
        this.mIndexer = mIndexer;
        this.mContext = mContext;
        this.isNew = isNew;
        this.mInflater = LayoutInflater.from(mContext);
        cai_CheckData = new CAI_CheckData();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled row brings its ViewHolder back as its tag, so the findViewById lookups run only
     * once per inflated row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.daolan_select_city_item, null);
            holder = new ViewHolder();
            holder.group_title = (TextView) convertView.findViewById(R.id.group_title);
            holder.city_name = (TextView) convertView.findViewById(R.id.city_name);
            holder.hasData = (TextView) convertView.findViewById(R.id.tv_has);
            holder.rl_click = (RelativeLayout) convertView.findViewById(R.id.rl_click);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final AppInfo city = mList.get(position);
        int section = mIndexer.getSectionForPosition(position);

        // Only the first position of a section shows its title; with sections starting at 0 and 5,
        // rows 0 and 5 show a title and rows 1 to 4 hide it.
        if (mIndexer.getPositionForSection(section) == position) {
            holder.group_title.setVisibility(View.VISIBLE);
            holder.group_title.setText(city.getSortKey());
            Mlog.d("title = " + city.getSortKey());
        } else {
            holder.group_title.setVisibility(View.GONE);
        }
        // An empty city name shows the title alone; title "A" with city name "B" shows "A(B)".
        if (Utils.isEmpty(city.getCityName())) {
            holder.city_name.setText(city.getTitle() );
        } else {
            holder.city_name.setText(city.getTitle() + "(" + city.getCityName() + ")");
        }
        // Content counts as present when checkData accepts the image and map folders plus data.db
        // under Values.SDCARD_FILE(".JqData") followed by the app key.
        String site = city.getAppKey();
        List<String> data = new ArrayList<String>();
        data.add(Values.SDCARD_FILE(".JqData") + site + "/image");
        data.add(Values.SDCARD_FILE(".JqData") + site + "/map");
        String dataSQL = Values.SDCARD_FILE(".JqData") + site + "/data.db";
        // The check runs on every bind, recycled rows included, so the marker always reflects the
        // entry now at this position.
        if (cai_CheckData.checkData(data, dataSQL)) {
            holder.hasData.setVisibility(View.VISIBLE);
        } else {
            holder.hasData.setVisibility(View.GONE);
        }


        // A new listener replaces the one a recycled row carried, so the tap acts on the entry
        // bound at this position.
        holder.rl_click.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Range flag 1 opens a screen directly, flag 2 goes through JQTool first, and any
                // other value makes the tap do nothing.
                switch (city.getRangeFlag()) {
                    case 1:
                        // The selected key and id are written to static fields in Values before
                        // the next screen is started.
                        Values.DS = city.getAppKey();
                        Values.DS_ID = city.getId();
                        Intent intent = null;
                        if (!isNew) {
                            intent = new Intent(mContext, MainActivity.class);
                        } else {
                            // The new-style screen also receives "isCity" true; both branches pass
                            // the entry title as "appName".
                            intent = new Intent(mContext, ZNewMainActivity.class).putExtra("isCity", true);
                        }
                        intent.putExtra("appName", city.getTitle());
                        mContext.startActivity(intent);
                        Intent exitIntent = new Intent();
                        // Sends the "com.dralaro.ExitApp" broadcast and then finishes this
                        // screen; the cast needs mContext to be an Activity.
                        exitIntent.setAction("com.dralaro.ExitApp");
                        mContext.sendBroadcast(exitIntent);
                        ((Activity) mContext).finish();
                        break;
                    case 2:
                        // The JQTool callback decides whether to switch; when it reports false,
                        // the current screen stays open and no global value changes.
                        new JQTool(mContext, city, new JQTool.OnBack() {

                            @Override
                            public void hasDate(boolean has) {
                                if (has) {
                                    Values.DS = city.getAppKey();
                                    Values.DS_ID = city.getId();
                                    // On this path the exit broadcast goes out before the new
                                    // screen starts, the reverse of the range-flag-1 order.
                                    Intent exitIntent = new Intent();
                                    exitIntent.setAction("com.dralaro.ExitApp");
                                    mContext.sendBroadcast(exitIntent);
                                    Intent intent = null;
                                    if (!isNew) {
                                        intent = new Intent(mContext, MainJQActivity.class);
                                    } else {
                                        intent = new Intent(mContext, ZNewMainActivity.class);
                                    }
                                    intent.putExtra("appName", city.getTitle());
                                    mContext.startActivity(intent);
                                    ((Activity) mContext).finish();
                                }
                            }
                        });
                        break;
                    default:
                        break;
                }

            }
        });

        Mlog.d("name = " + city.getTitle());

        return convertView;
    }

    @Override
    public int getPinnedHeaderState(int position) {
        if (position < 0) {
            return 0;
        }
        if (mLocationPosition != -1 && mLocationPosition == position)
            return 0;
        mLocationPosition = -1;
        int section = mIndexer.getSectionForPosition(position);
        // A result of -1 from the indexer counts as no following section, so rows of the last
        // section give 1.
        int nextSectionPosition = mIndexer.getPositionForSection(section + 1);
        // last item of a section: header is pushed up by the next one
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
            return 2;
        }
        return 1;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        int section = mIndexer.getSectionForPosition(position);
        String title = (String) mIndexer.getSections()[section];
        TextView textView = (TextView) header.findViewById(R.id.group_title);
        textView.setText(title);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    /**
     * Holds a row's child views and is stored as that row's tag.
     */
    public static class ViewHolder {
        /**
         * title
         */
        public TextView group_title;
        /**
         * 城市名称
         */
        public TextView city_name;
        /**
         * 城市是否有数据
         */
        public TextView hasData;
        public RelativeLayout rl_click;
    }
}
