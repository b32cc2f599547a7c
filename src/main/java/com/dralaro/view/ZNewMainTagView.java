/*
 * Inflates a bar of four fixed images, where each tap launches a list or food screen with preset
 * title and tag extras. The constructor stores isCity before calling setView, and setView uses
 * that flag to decide whether three of the images are replaced with alternate drawables. typeInfos
 * is captured by the click listeners and passed along as the menu extra to three of the four
 * targets. getView returns the root made by the latest setView call.
 */
package com.dralaro.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dralaro.smart_baotuquanhuadenghui.MeiShiActivity;
import com.dralaro.smart_baotuquanhuadenghui.NewsListActivity;
import com.dralaro.smart_baotuquanhuadenghui.R;
import com.dralaro.smart_baotuquanhuadenghui.UnitListActivity;
import com.dralaro.values.MenuInfo;

import java.io.Serializable;
import java.util.List;

public class ZNewMainTagView {
	private Context context;

	/**
	 * Read only inside setView, so it must be set before the constructor calls setView.
	 */
	private boolean isCity;

	private View view;
	/**
	 * Stay null until setView looks them up in the inflated layout.
	 */
	private ImageView jingdian, meishi, techan, gonglue;

	public ZNewMainTagView(Context context, boolean isCity,
			List<MenuInfo> typeInfos, LayoutInflater inflater) {
		super();
		this.context = context;
		this.isCity = isCity;
		setView(inflater, typeInfos);
	}

	public void setView(LayoutInflater inflater, final List<MenuInfo> typeInfos) {
		// Inflated with no parent, so attaching it is left to the caller.
		view = inflater.inflate(R.layout.view_main_tag, null);

		// Dispatches on the tapped view's id. The scenic and guide images send isTag and id, while
		// the two MeiShiActivity images send tagId instead of id. Only the scenic tap adds sortby,
		// and only the guide tap leaves out the menu.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.iv_jingdian) {
					Intent intent = new Intent(context,
							UnitListActivity.class);
					intent.putExtra("isTag", true);
					intent.putExtra("title", "必游景点");
					intent.putExtra("id", 25);
					intent.putExtra("sortby", "distance");
					// The cast needs the list to be Serializable at runtime; otherwise the tap
					// throws a ClassCastException.
					intent.putExtra("menu", (Serializable) typeInfos);
					intent.putExtra("animType", 4);
					context.startActivity(intent);

				} else if (id == R.id.iv_meishi) {
					Intent intent = new Intent(context,
							MeiShiActivity.class);
					intent.putExtra("title", "特色美食");
					intent.putExtra("tagId", 26);
					intent.putExtra("menu", (Serializable) typeInfos);
					intent.putExtra("animType", 4);
					context.startActivity(intent);

				} else if (id == R.id.iv_techan) {
					Intent intent = new Intent(context,
							MeiShiActivity.class);
					intent.putExtra("title", "当地特产");
					intent.putExtra("tagId", 28);
					intent.putExtra("menu", (Serializable) typeInfos);
					intent.putExtra("animType", 4);
					context.startActivity(intent);
				} else if (id == R.id.iv_gonglue) {
					Intent intent = new Intent(context,
							NewsListActivity.class);
					intent.putExtra("isTag", true);
					intent.putExtra("title", "置顶攻略");
					intent.putExtra("id", 2);
					intent.putExtra("animType", 4);
					context.startActivity(intent);
				}
			}
		};

		// Maps the same ids to the same activities and extras as onClickListener, so the isCity
		// branch below changes only which drawables are shown, not where taps lead.
		View.OnClickListener onClickListener2 = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.iv_jingdian) {
					Intent intent = new Intent(context,
							UnitListActivity.class);
					intent.putExtra("isTag", true);
					intent.putExtra("title", "必游景点");
					intent.putExtra("id", 25);
					intent.putExtra("sortby", "distance");
					intent.putExtra("menu", (Serializable) typeInfos);
					intent.putExtra("animType", 4);
					context.startActivity(intent);

				} else if (id == R.id.iv_meishi) {
					Intent intent = new Intent(context,
							MeiShiActivity.class);
					intent.putExtra("title", "特色美食");
					intent.putExtra("tagId", 26);
					intent.putExtra("menu", (Serializable) typeInfos);
					intent.putExtra("animType", 4);
					context.startActivity(intent);

				} else if (id == R.id.iv_techan) {
					Intent intent = new Intent(context,
							MeiShiActivity.class);
					intent.putExtra("title", "当地特产");
					intent.putExtra("tagId", 28);
					intent.putExtra("menu", (Serializable) typeInfos);
					intent.putExtra("animType", 4);
					context.startActivity(intent);
				} else if (id == R.id.iv_gonglue) {
					Intent intent = new Intent(context,
							NewsListActivity.class);
					intent.putExtra("isTag", true);
					intent.putExtra("title", "置顶攻略");
					intent.putExtra("id", 2);
					intent.putExtra("animType", 4);
					context.startActivity(intent);
				}
			}
		};

		jingdian = (ImageView) view.findViewById(R.id.iv_jingdian);
		meishi = (ImageView) view.findViewById(R.id.iv_meishi);
		techan = (ImageView) view.findViewById(R.id.iv_techan);
		gonglue = (ImageView) view.findViewById(R.id.iv_gonglue);

		// In the non-city branch the guide image keeps its layout drawable, and only the other
		// three images are swapped.
		if (isCity) {

			jingdian.setOnClickListener(onClickListener);

			meishi.setOnClickListener(onClickListener);

			techan.setOnClickListener(onClickListener);

			gonglue.setOnClickListener(onClickListener);
		} else {
			jingdian.setImageResource(R.drawable.jingqu_home_img_01);
			techan.setImageResource(R.drawable.jingqu_home_img_03);
			meishi.setImageResource(R.drawable.jingqu_home_img_04);

			jingdian.setOnClickListener(onClickListener2);
			gonglue.setOnClickListener(onClickListener2);
			techan.setOnClickListener(onClickListener2);
			meishi.setOnClickListener(onClickListener2);
		}
	}

	public View getView() {
		return view;
	}

}
