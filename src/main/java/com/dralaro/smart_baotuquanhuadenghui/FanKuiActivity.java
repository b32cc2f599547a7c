package com.dralaro.smart_baotuquanhuadenghui;

/**
 * 意见反馈: same page as AboutActivity with its own title and text.
 */
public class FanKuiActivity extends AboutActivity {

	@Override
	public void init() {
		tv_title.setText("意见反馈");
		tv_content.setText("欢迎在景点、资讯的评论区留下您的意见和建议，我们会认真阅读每一条反馈。");
	}
}
