/*
 * Splits a list of picture strings into pages of four and builds a SinaPicFragment for each page,
 * passing the share listener along. Since getItemPosition always returns POSITION_NONE, each
 * notifyDataSetChanged rebuilds every page, so calling ChangeData and then notifying shows the new
 * list.
 */
package com.dralaro.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.fragments.SinaPicFragment;

import java.util.ArrayList;
import java.util.List;

public class ViewPageSinaPicAdapter extends FragmentStatePagerAdapter {

    private List<String> picInfos;

    private SinaPicFragment.SinaFenXiangIF listener;

    public ViewPageSinaPicAdapter(FragmentManager fm, List<String> data, SinaPicFragment.SinaFenXiangIF listener) {
        super(fm);
        ChangeData(data);
        this.listener = listener;
    }

    public void ChangeData(List<String> data) {
        picInfos = data;
    }

    @Override
    public Fragment getItem(int position) {
        // Page p takes indices 4p up to 4p+4, or up to 4p + size % 4 when the list runs short;
        // with 10 items, page 2 gets indices 8 and 9.
        int size = picInfos.size();
        List<String> data = new ArrayList<String>();
        for (int i = position * 4; i < (size >= ((position + 1) * 4) ? ((position + 1) * 4) : (size % 4 + position * 4)); i++) {
            data.add(picInfos.get(i));
        }
        Mlog.d("data Size = " + data.size());
        return new SinaPicFragment(position, data, listener);
    }

    @Override
    public int getCount() {
        // One is added before rounding up. Ten items give 3 pages, and 8 items also give 3, the
        // last of which receives an empty list from getItem.
        int size = picInfos.size() + 1;
        return size % 4 == 0 ? size / 4 : (size / 4 + 1);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
