/*
 * Backs a list of JingDianInfo entries, with one inflated row each showing the row's number and
 * the entry's name. Each row's clickable areas forward to the OnClickMarker callback given at
 * construction. The name and the detail area pass the row position, while the ll_pic, ll_quanjing
 * and player areas do not. Rows are built fresh on every getView call, and convertView is never
 * reused.
 */
package com.dralaro.daolantianxia.maps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dralaro.cai_lib.interfaces.MyInterfaces;
import com.dralaro.cai_lib_tolls.R;

import java.util.List;

public class MarkerDetailAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private MyInterfaces.OnClickMarker onClickMarker;
	private List<JingDianInfo> infos;
	
	public MarkerDetailAdapter(Context context, List<JingDianInfo> infos, MyInterfaces.OnClickMarker onClickMarker) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.infos = infos;
		this.onClickMarker = onClickMarker;
	}
	
	@Override
	public int getCount() {
		// A null list shows as an empty list instead of throwing.
		return infos == null ? 0 : infos.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflating without a parent and ignoring convertView gives each call a new row, so no
		// listener or text carries over from an earlier row.
		View view = inflater.inflate(R.layout.item_marker_detail, null);
		TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		LinearLayout ll_quanjing = (LinearLayout) view.findViewById(R.id.ll_quanjing);
		LinearLayout ll_detail = (LinearLayout) view.findViewById(R.id.ll_detail);
		LinearLayout ll_pic = (LinearLayout) view.findViewById(R.id.ll_pic);
		ImageButton ib_player = (ImageButton) view.findViewById(R.id.ib_player);
		SeekBar skbProgress = (SeekBar) view.findViewById(R.id.skbProgress);
		skbProgress.setTag("skb");
		ib_player.setTag("ib_player");
		ll_quanjing.setOnClickListener(ocQuanjing);
		// position is final so the listeners created here capture this row's index.
		tv_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickMarker.ocDetail(position);				
			}
		});
		ll_detail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickMarker.ocDetail(position);
				
			}
		});
		ll_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickMarker.ocPic();				
			}
		});
		
		ib_player.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the tapped button itself rather than an index.
				onClickMarker.ocPlayer(v);				
			}
		});
		
		tv_name.setText(infos.get(position).getName());
		// Numbering starts at 1: position+1 is evaluated before the string concatenation, so
		// position 0 shows "1", not "01".
		tv_num.setText(position+1+"");
				
		return view;
	}
	
	/**
	 * One listener is shared by every row's ll_quanjing; its callback takes no position, so it
	 * cannot tell rows apart.
	 */
	View.OnClickListener ocQuanjing = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {	
			onClickMarker.ocQuanjing();
		}
	};
	

}
