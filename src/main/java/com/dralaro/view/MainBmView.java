/*
 * Inflates a bottom bar with three buttons and routes their clicks: the first opens
 * MySettingActivity, and the other two call the MainBmIF passed to the constructor. The
 * constructor builds the view at once, so getView works straight after construction.
 */
package com.dralaro.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralaro.smart_baotuquanhuadenghui.R;
import com.dralaro.smart_baotuquanhuadenghui.user.MySettingActivity;

public class MainBmView {

	private View view;
	private LinearLayout ll_paizhao;
	private LinearLayout ll_xingcheng;
	private LinearLayout ll_xiepingjia;
	private ImageView iv_left;
	private TextView tv_left;
	private TextView tv_pingjia;
	private EditText et_pingfen;
	private Context context;
	private MainBmIF bmIF;
	private String type;
	private String id;
	private String leftName;
	private int leftIcon;


	public MainBmView(Context context, String leftName, int leftIcon,
			String type, String id, MainBmIF bmIF) {
		this.context = context;
		this.type = type;
		this.id = id;
		this.leftName = leftName;
		this.leftIcon = leftIcon;
		this.bmIF = bmIF;

		setView();
	}

	public void setData(String type, String id) {
		this.type = type;
		this.id = id;
	}

	public void setLeftName(String name) {
		if (tv_left != null)
			tv_left.setText(name);
	}

	public void setView() {

		view = LayoutInflater.from(context).inflate(
				R.layout.daolan_view_main_bm, null);
		ll_paizhao = (LinearLayout) view.findViewById(R.id.ll_paizhao);
		ll_xingcheng = (LinearLayout) view.findViewById(R.id.ll_xingcheng);
		ll_xiepingjia = (LinearLayout) view.findViewById(R.id.ll_xiepingjia);
		tv_pingjia = (TextView) view.findViewById(R.id.tv_pingjia);
		et_pingfen = (EditText) view.findViewById(R.id.et_pingfen);
		iv_left = (ImageView) view.findViewById(R.id.iv_left);
		tv_left = (TextView) view.findViewById(R.id.tv_left);

		// A null name keeps the layout's own label, and an icon of 0 counts as no resource, so the
		// layout's image stays.
		if (leftName != null)
			tv_left.setText(leftName);

		if (leftIcon != 0) {
			iv_left.setImageResource(leftIcon);
		}

		// clickListener is a field initializer, which Java runs before the constructor body, so it
		// is already set when the constructor calls setView.
		ll_paizhao.setOnClickListener(clickListener);
		ll_xingcheng.setOnClickListener(clickListener);
		ll_xiepingjia.setOnClickListener(clickListener);
	}

	/**
	 * Dispatches by view id; any id other than the three bar buttons does nothing.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_paizhao:
				Intent intent = new Intent(context, MySettingActivity.class);
				// animType 2 goes to the settings screen as an extra.
				intent.putExtra("animType", 2);
				context.startActivity(intent);
				break;
			case R.id.ll_xingcheng:
				bmIF.leftOnclick();
				break;
			case R.id.ll_xiepingjia:
				bmIF.rightOnclick();
				break;
			}
		}
	};

	private boolean pingJiaTag = false;

	/**
	 * pingJiaTag true means the rating field is showing, so a click hides it and restores the
	 * "写评价" label; otherwise the click shows the field and changes the label to "发送".
	 */
	private void onClick_PingJia() {
		if (pingJiaTag) {// 当前显示输入框，点击之后收起输入框
			et_pingfen.setVisibility(View.GONE);
			tv_pingjia.setText("写评价");
		} else {
			et_pingfen.setVisibility(View.VISIBLE);
			tv_pingjia.setText("发送");
		}
		pingJiaTag = !pingJiaTag;
	}

	public View getView() {

		return view;
	}

	public interface MainBmIF {
		public void leftOnclick();

		public void rightOnclick();
	}
}
