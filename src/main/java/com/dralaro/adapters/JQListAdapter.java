/*
 * Binds AppInfo entries into sectioned rows with a pinned header, in the same way as the city
 * list. Each row also shows whether the entry's content is already on local storage. Rows that
 * lack content get a download icon; tapping it runs JQTool for that entry. When the tool reports
 * data, the JQListIF callback is called with true, and a false result produces no call.
 */
package com.dralaro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralaro.cai_lib.tolls.CAI_CheckData;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.data.JQTool;
import com.dralaro.smart_baotuquanhuadenghui.R;
import com.dralaro.values.AppInfo;
import com.dralaro.values.MySectionIndexer;
import com.dralaro.values.Values;
import com.dralaro.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

public class JQListAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {

    private List<AppInfo> mList;

    private MySectionIndexer mIndexer;

    private LayoutInflater mInflater;

    /**
     * Receives only positive JQTool results.
     */
    private JQListIF listIF;

    private Context mContext;

    private int mLocationPosition = -1;

    public JQListAdapter(List<AppInfo> mList, MySectionIndexer mIndexer,
                         Context mContext, JQListIF listIF) {
        this.mList = mList;
        this.mIndexer = mIndexer;
        this.mContext = mContext;
        this.listIF = listIF;
        this.mInflater = LayoutInflater.from(mContext);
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
     * A recycled row brings its holder back as its tag, so the lookups run once per inflated row
     * and each bind only refills it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.daolan_select_jq_item, null);
            holder = new ViewHolder();
            holder.group_title = (TextView) convertView.findViewById(R.id.group_title);
            holder.city_name = (TextView) convertView.findViewById(R.id.city_name);
            holder.ll_isDownload = (LinearLayout) convertView.findViewById(R.id.ll_isDownload);
            holder.tv_isDownload = (TextView) convertView.findViewById(R.id.tv_isDownload);
            holder.iv_isDownload = (ImageView) convertView.findViewById(R.id.iv_isDownload);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final AppInfo city = mList.get(position);
        int section = mIndexer.getSectionForPosition(position);

        // The title shows only on the first row of a section; with sections at 0 and 3, rows 0 and
        // 3 show it.
        if (mIndexer.getPositionForSection(section) == position) {
            holder.group_title.setVisibility(View.VISIBLE);
            holder.group_title.setText(city.getSortKey());
            Mlog.d("title = " + city.getSortKey());
        } else {
            holder.group_title.setVisibility(View.GONE);
        }
        holder.city_name.setText(city.getTitle());

        // The check looks for the image and map folders and data.db under the app key's folder
        // inside Values.SDCARD_FILE(".JqData"); a new CAI_CheckData is built on every bind.
        List<String> data = new ArrayList<String>();
        data.add(Values.SDCARD_FILE(".JqData") + city.getAppKey() + "/image");
        data.add(Values.SDCARD_FILE(".JqData") + city.getAppKey() + "/map");
        String dataSQL = Values.SDCARD_FILE(".JqData") + city.getAppKey() + "/data.db";
        boolean checkDataTag = new CAI_CheckData().checkData(data, dataSQL);
        // Present content sets the "yes" text and cjtab_icon02; missing content sets the "no" text
        // and cjtab_icon01 and arms the icon tap.
        if (checkDataTag) {
            holder.tv_isDownload.setText(R.string.str_isdownload_yes);
            holder.iv_isDownload.setImageResource(R.drawable.cjtab_icon02);
            // A recycled row may still hold the download tap of the item it showed before.
            holder.iv_isDownload.setOnClickListener(null);
        } else {
            holder.tv_isDownload.setText(R.string.str_isdownload_no);
            holder.iv_isDownload.setImageResource(R.drawable.cjtab_icon01);
            // Each bind installs a fresh listener that captures the current entry, so a recycled
            // row never starts a download for the entry it showed earlier.
            holder.iv_isDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new JQTool(mContext, city, new JQTool.OnBack() {

                        @Override
                        public void hasDate(boolean has) {
                            if (has) {
                                listIF.hasData(has);
                            }
                        }
                    });
                }
            });
        }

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
        // A result of -1 from the indexer means no following section, so the last section never
        // gives 2.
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
         * 是否已下载提示布局
         */
        public LinearLayout ll_isDownload;
        /**
         * 是否已下载
         */
        public TextView tv_isDownload;
        /**
         * 是否已下载ICON
         */
        public ImageView iv_isDownload;
    }

    /**
     * 回调接口
     */
    public interface JQListIF {
        /**
         * 是否有数据
         *
         * @param hasData
         */
        void hasData(boolean hasData);
    }
}
