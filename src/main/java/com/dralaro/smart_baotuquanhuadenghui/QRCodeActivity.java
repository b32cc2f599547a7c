/*
 * Shows two QRCodeFragment pages, built with 1 and 2, in a ViewPager under two image tabs. init
 * must run after findView, because it sets the adapter and the listener on the pager found there.
 * Tapping a tab moves the pager, and each page change swaps both tab images so the selected one
 * shows its highlighted picture.
 */
package com.dralaro.smart_baotuquanhuadenghui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.dralaro.fragments.QRCodeFragment;
import com.dralaro.style.StyleSlidingBackAnimActivity;

public class QRCodeActivity extends StyleSlidingBackAnimActivity implements View.OnClickListener {

    private ImageView bn_back, bn_city, bn_jingqu;
    private ViewPager vp;

    /**
     * Created in AppsAdapter's constructor and kept here, so getItem returns the same two
     * instances every time.
     */
    private QRCodeFragment cityFragment, jingquFragment;

    @Override
    public int layoutResID() {
        return R.layout.daolan_activity_other_app;
    }

    @Override
    public void findView() {
        bn_back = (ImageView) findViewById(R.id.bn_back);
        bn_city = (ImageView) findViewById(R.id.bn_city);
        bn_jingqu = (ImageView) findViewById(R.id.bn_jingqu);

        vp = (ViewPager) findViewById(R.id.vp);

        bn_back.setOnClickListener(this);
        bn_city.setOnClickListener(this);
        bn_jingqu.setOnClickListener(this);
    }

    @Override
    public void init() {
        vp.setAdapter(new AppsAdapter(getSupportFragmentManager()));
        vp.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bn_back:
            finish();
            break;

        case R.id.bn_city:
            vp.setCurrentItem(0);
            break;
        case R.id.bn_jingqu:
            vp.setCurrentItem(1);

            break;

        default:
            break;
        }
    }

    /** viewPager的切换 **/
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            viewPagerTitle(arg0);
        }
    }

    /** viewPager的切换监听 **/
    private void viewPagerTitle(int position) {
        // Each position sets both images, so whichever tab was lit before is reset. Positions
        // other than 0 and 1 do not occur with two pages.
        switch (position) {
        case 0:
            bn_city.setImageResource(R.drawable.cjtab_02_01b);
            bn_jingqu.setImageResource(R.drawable.cjtab_01_02a);
            break;
        case 1:
            bn_city.setImageResource(R.drawable.cjtab_01_01a);
            bn_jingqu.setImageResource(R.drawable.cjtab_02_02b);
            break;
        default:
            break;
        }
    }

    private class AppsAdapter extends FragmentPagerAdapter {

        AppsAdapter(FragmentManager fm) {
            super(fm);
            // The pages differ only in the number passed: 1 for the city tab at position 0, and 2
            // for the jingqu tab at position 1.
            cityFragment = new QRCodeFragment(1);
            jingquFragment = new QRCodeFragment(2);

        }

        @Override
        public Fragment getItem(int position) {
            // Stays null only for positions outside getCount's 2.
            Fragment f = null;
            switch (position) {
            case 0:
                f = cityFragment;
                break;
            case 1:
                f = jingquFragment;
                break;
            default:
                break;

            }
            return f;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

    }

}
