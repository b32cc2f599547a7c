/*
 * Shows a place's pictures in a ViewPager with two or three tabs, and opens the photo dialog so
 * the user can add one. init reads id and type from the intent. For type "4" it first asks
 * PicMeiJingAPI for pictures; if any come back, it sets hasMeijing and shows the meijing title
 * before building the pager. For any other type it builds the pager at once. hasMeijing must be
 * settled before initVP, because the adapter reads it for the page count, the fragments it creates
 * and each page's index. A result of 1 from the photo dialog refreshes whichever fragments have
 * been built.
 */
package com.dralaro.smart_baotuquanhuadenghui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dralaro.apis.PicDownloadAPI;
import com.dralaro.apis.PicMeiJingAPI;
import com.dralaro.dialog.PhotoDialogActivity;
import com.dralaro.fragments.MeiJingPicFragment;
import com.dralaro.fragments.ShijingPicFragment;
import com.dralaro.fragments.WoDePicFragment;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.values.AssetsPicInfo;

import java.util.List;

public class PicShiJingActivity extends StyleSlidingBackAnimActivity implements View.OnClickListener {

    private TextView tv_quanbu, tv_wode, v_line1, v_line3, tv_meijing, v_line2;

    private ViewPager vp_pic;
    private Context context;

    private ImagePagerAdapter adapter;

    private String id, type;
    /**
     * Created in ImagePagerAdapter's constructor, so it stays null until the pager is built;
     * onActivityResult treats that null as the sign that there is nothing to refresh yet.
     */
    ShijingPicFragment listFragment;
    WoDePicFragment woDePicFragment;
    MeiJingPicFragment meiJingPicFragment;

    /**
     * Stays false until PicMeiJingAPI returns at least one picture. It chooses between the 3-page
     * layout (all, meijing, mine) and the 2-page layout (all, mine).
     */
    private boolean hasMeijing;

    @Override
    public int layoutResID() {
        return R.layout.daolan_activity_pic_shijing;
    }

    @Override
    public void findView() {
        ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
        ImageButton ib_zhaoxiang = (ImageButton) findViewById(R.id.ib_zhaoxiang);

        tv_quanbu = (TextView) findViewById(R.id.tv_quanbu);
        tv_meijing = (TextView) findViewById(R.id.tv_meijing);
        tv_wode = (TextView) findViewById(R.id.tv_wode);

        v_line1 = (TextView) findViewById(R.id.v_line);
        v_line2 = (TextView) findViewById(R.id.v_line2);
        v_line3 = (TextView) findViewById(R.id.v_line3);

        vp_pic = (ViewPager) findViewById(R.id.vp_pic);

        ib_back.setOnClickListener(this);
        ib_zhaoxiang.setOnClickListener(this);
        tv_quanbu.setOnClickListener(this);
        tv_wode.setOnClickListener(this);
    }

    @Override
    public void init() {
        context = this;

        // Both extras are handed to the fragments and passed on again to the photo dialog.
        id = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");

        if (type.equals("4")) {
            // The pager is built only inside this callback, so the screen has no pages until the
            // answer arrives. An empty or null list leaves hasMeijing false and gives the 2-page
            // layout.
            new PicMeiJingAPI(id, 1, 1, new PicDownloadAPI.PicDownLoadIF() {

                @Override
                public void getInfo(int total, List<AssetsPicInfo> infos) {
                    if (infos != null && infos.size() > 0) {
                        hasMeijing = true;
                        tv_meijing.setVisibility(View.VISIBLE);
                    }
                    initVP();
                }
            }).execute();
        } else {
            initVP();
        }
    }

    /**
     * 自动控制布局
     */
    private void initVP() {
        // ViewPager keeps one page on each side by default, so on the first of three pages the
        // last one's view would be dropped; a limit of 3 keeps all three alive.
        if (hasMeijing)
            vp_pic.setOffscreenPageLimit(3);
        adapter = new ImagePagerAdapter(getSupportFragmentManager());
        vp_pic.setAdapter(adapter);
        vp_pic.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /** viewPager的切换监听 **/
    private void viewPagerTitle(int position) {
        // Marks the selected tab: its underline shows and its title takes titleBg, while the
        // others are hidden and greyed. With meijing, position 1 shows v_line2 and colours
        // tv_meijing; without it, position 1 is the mine page. Landing on the mine page calls
        // setData each time, so that list reloads on every visit.
        if (hasMeijing) {
            switch (position) {
            case 0:
                v_line1.setVisibility(View.VISIBLE);
                v_line2.setVisibility(View.INVISIBLE);
                v_line3.setVisibility(View.INVISIBLE);
                tv_quanbu.setTextColor(getResources().getColor(R.color.titleBg));
                tv_meijing.setTextColor(getResources().getColor(R.color.huise_hint));
                tv_wode.setTextColor(getResources().getColor(R.color.huise_hint));
                break;
            case 1:
                v_line1.setVisibility(View.INVISIBLE);
                v_line2.setVisibility(View.VISIBLE);
                v_line3.setVisibility(View.INVISIBLE);
                tv_quanbu.setTextColor(getResources().getColor(R.color.huise_hint));
                tv_meijing.setTextColor(getResources().getColor(R.color.titleBg));
                tv_wode.setTextColor(getResources().getColor(R.color.huise_hint));
                break;
            case 2:
                v_line1.setVisibility(View.INVISIBLE);
                v_line2.setVisibility(View.INVISIBLE);
                v_line3.setVisibility(View.VISIBLE);
                tv_quanbu.setTextColor(getResources().getColor(R.color.huise_hint));
                tv_meijing.setTextColor(getResources().getColor(R.color.huise_hint));
                tv_wode.setTextColor(getResources().getColor(R.color.titleBg));
                woDePicFragment.setData();
                break;

            default:
                break;
            }
        } else {
            switch (position) {
            case 0:
                v_line1.setVisibility(View.VISIBLE);
                v_line3.setVisibility(View.INVISIBLE);
                tv_quanbu.setTextColor(getResources().getColor(R.color.titleBg));
                tv_wode.setTextColor(getResources().getColor(R.color.huise_hint));
                break;

            case 1:
                v_line1.setVisibility(View.INVISIBLE);
                v_line3.setVisibility(View.VISIBLE);
                tv_quanbu.setTextColor(getResources().getColor(R.color.huise_hint));
                tv_wode.setTextColor(getResources().getColor(R.color.titleBg));
                woDePicFragment.setData();
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ib_back:
            finish();
            break;
        case R.id.ib_zhaoxiang:
            // Request code 1 is the one onActivityResult handles; type and id tell the dialog
            // which place the picture belongs to.
            Intent intent = new Intent(context, PhotoDialogActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("id", id);
            startActivityForResult(intent, 1);
            break;

        case R.id.tv_quanbu:
            vp_pic.setCurrentItem(0);
            break;

        case R.id.tv_wode:
            // "mine" is the last page: index 2 with the meijing page, otherwise 1
            vp_pic.setCurrentItem(hasMeijing ? 2 : 1);
            break;

        default:
            break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 1:
            // Before the meijing answer has built the pager there is nothing to refresh: the
            // pages load the new picture when they are made.
            if (resultCode == 1 && listFragment != null) {
                // A result code of 1 reloads every page that exists, including the meijing page
                // only in the 3-page layout.
                listFragment.refreshList();
                woDePicFragment.setData();
                if (hasMeijing) {
                    meiJingPicFragment.refreshList();
                }

            }
            break;

        default:
            break;
        }

    }

    /** viewPager的切换监听 **/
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

    private class ImagePagerAdapter extends FragmentPagerAdapter {

        /**
         * Builds every fragment up front and stores it in the activity's fields. getItem hands
         * back these same instances, and viewPagerTitle and onActivityResult reach them later.
         */
        ImagePagerAdapter(FragmentManager fm) {

            super(fm);
            listFragment = new ShijingPicFragment(id, type);
            woDePicFragment = new WoDePicFragment();
            if (hasMeijing) {
                meiJingPicFragment = new MeiJingPicFragment(id);
            }

        }

        @Override
        public Fragment getItem(int position) {
            if (hasMeijing) {
                switch (position) {
                case 0:
                    return listFragment;
                case 1:
                    return meiJingPicFragment;
                case 2:
                    return woDePicFragment;
                }
            } else {
                switch (position) {
                case 0:
                    return listFragment;
                case 1:
                    return woDePicFragment;
                }
            }
            // Reached only for positions outside getCount, which the pager does not request.
            return null;
        }

        @Override
        public int getCount() {
            return hasMeijing ? 3 : 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

    }

}
