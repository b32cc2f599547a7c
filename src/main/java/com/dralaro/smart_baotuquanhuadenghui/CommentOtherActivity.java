package com.dralaro.smart_baotuquanhuadenghui;

import android.widget.TextView;

import com.dralaro.values.CommentBean;

/**
 * 评论的回复列表: CommentMoreActivity for type "comment" with the passed comment's id as rid, so
 * it lists the replies and a post replies to that comment.
 */
public class CommentOtherActivity extends CommentMoreActivity {

	@Override
	public void init() {
		CommentBean c = (CommentBean) getIntent().getSerializableExtra("commentBean");
		getIntent().putExtra("type", "comment");
		getIntent().putExtra("rid", c.getId() + "");
		super.init();
		((TextView) findViewById(R.id.tv_title)).setText(c.getAuthor() + "：" + c.getContent());
	}
}
