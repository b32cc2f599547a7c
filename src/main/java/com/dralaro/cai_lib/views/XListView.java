/*
 * Adds pull-down refresh and pull-up load-more to ListView by growing a header row's height and a
 * footer's bottom margin as the finger moves. onTouchEvent feeds raw Y movement into the header or
 * footer at a reduced rate and, on release, decides whether to start a refresh or a load.
 * resetHeaderHeight and resetFooterHeight then animate back through the one Scroller, which
 * computeScroll applies frame by frame. mPullRefreshing and mPullLoading stay set until the caller
 * calls stopRefresh or stopLoadMore, which blocks duplicate callbacks. onScroll keeps
 * mTotalItemCount current for the bottom check.
 */
package com.dralaro.cai_lib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.dralaro.cai_lib.tolls.CCM_Dip_Px;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 下拉头部是第0行（点击位置要减1），加载更多的尾部在最后一行；头尾都在代码中创建。
 * 下拉超过头部高度松手即刷新（onRefresh），刷新结束调用stopRefresh；
 * 上拉加载默认关闭，setPullLoadEnable(true)后上拉或点击尾部即加载（onLoadMore），结束调用stopLoadMore。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;
	private static final int SCROLL_DURATION = 400;
	/** 手指移动距离与头尾拉开距离之比，拉起来有阻力感 */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * -1 means no touch is being tracked; the value is reset on up or cancel.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	/**
	 * Selects which view computeScroll animates; since there is one Scroller, starting a header
	 * scroll-back replaces a running footer one, and the other way round.
	 */
	private int mScrollBack;
	private OnScrollListener mScrollListener;
	private IXListViewListener mListViewListener;
	/**
	 * Row count from the last onScroll, header and footer rows included; onTouchEvent compares it
	 * with getLastVisiblePosition to tell that the list is at its bottom.
	 */
	private int mTotalItemCount;

	// 头部：mHeaderView的高度随下拉变化，内容固定高度贴底显示
	private LinearLayout mHeaderView;
	private LinearLayout mHeaderContent;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 尾部：上拉时加大内容的下边距
	private LinearLayout mFooterView;
	private LinearLayout mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	private int mPullLoadDelta;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// Registered on super so that the override below can keep the caller's listener in a
		// separate field without unhooking this one.
		super.setOnScrollListener(this);
		// At density 2 these are 120 px for the full header height and 100 px for the footer pull
		// threshold.
		mHeaderViewHeight = CCM_Dip_Px.dip2px(context, 60);
		mPullLoadDelta = CCM_Dip_Px.dip2px(context, 50);

		// 头部
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.INVISIBLE);
		mHeaderHint = new TextView(context);
		mHeaderTime = new TextView(context);
		mHeaderTime.setTextSize(12);
		mHeaderTime.setVisibility(View.GONE);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		texts.addView(mHeaderHint);
		texts.addView(mHeaderTime);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams pbParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		pbParams.rightMargin = CCM_Dip_Px.dip2px(context, 10);
		mHeaderContent.addView(mHeaderProgress, pbParams);
		mHeaderContent.addView(texts);
		mHeaderView = new LinearLayout(context);
		mHeaderView.setGravity(Gravity.BOTTOM);
		mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				mHeaderViewHeight));
		// ListView把高度0当作不限高度来测量，可变高度的头部放在外层LinearLayout里
		LinearLayout headerHolder = new LinearLayout(context);
		headerHolder.addView(mHeaderView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		setHeaderState(STATE_NORMAL);
		// 头尾不作为列表项被点击
		addHeaderView(headerHolder, null, false);

		// 尾部
		mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint = new TextView(context);
		mFooterContent = new LinearLayout(context);
		mFooterContent.setGravity(Gravity.CENTER);
		int padding = CCM_Dip_Px.dip2px(context, 10);
		mFooterContent.setPadding(padding, padding, padding, padding);
		mFooterContent.addView(mFooterProgress, pbParams);
		mFooterContent.addView(mFooterHint);
		mFooterView = new LinearLayout(context);
		mFooterView.addView(mFooterContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Starts with the footer content gone and no click handler, so nothing shows until
		// setPullLoadEnable(true) is called.
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 尾部只加一次，保证它在最后一行
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			// Added before super.setAdapter so the footer is included when ListView wraps the
			// adapter; later setAdapter calls keep the same footer.
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 是否允许下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Only the content is hidden: the header row can still be pulled open, but release starts
		// no refresh and the hint text is not updated.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 是否允许上拉（或点击尾部）加载更多；关闭时尾部不显示
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		} else {
			// Re-enabling drops any load still marked as running, so the footer shows its normal
			// hint again.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * 结束刷新，头部收回
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	/**
	 * 结束加载更多
	 */
	public void stopLoadMore() {
		// The footer margin is not touched here because release already animated it back.
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/**
	 * 头部显示的最近刷新时间
	 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText("最近更新：" + time);
		mHeaderTime.setVisibility(View.VISIBLE);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * 调用方的滚动监听照常收到滚动事件
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	private void setHeaderState(int state) {
		if (state == STATE_LOADING) {
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText("正在刷新...");
		} else {
			mHeaderProgress.setVisibility(View.INVISIBLE);
			mHeaderHint.setText(state == STATE_READY ? "松开刷新数据" : "下拉刷新");
		}
	}

	private void setFooterState(int state) {
		if (state == STATE_LOADING) {
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterHint.setText("正在加载...");
		} else {
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText(state == STATE_READY ? "松开载入更多" : "查看更多");
		}
	}

	private int getHeaderVisibleHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		// Negative heights clamp to 0, so a header at 30 px pushed by -50 ends at 0.
		lp.height = Math.max(0, height);
		mHeaderView.setLayoutParams(lp);
	}

	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(0, margin);
		mFooterContent.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			// State follows the clamped height: at density 2 the hint switches to ready once the
			// header passes 120 px, about 218 px of finger travel at the 1.8 ratio.
			setHeaderState(getHeaderVisibleHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the header row pinned at the top while its height changes.
		setSelection(0);
	}

	/**
	 * 头部收回：刷新中收到正好露出头部，否则完全收起
	 */
	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		// During a refresh, a header already at or below its full height is left as it is; a
		// closed header needs no animation.
		if (height == 0 || (mPullRefreshing && height <= mHeaderViewHeight)) {
			return;
		}
		int finalHeight = mPullRefreshing ? mHeaderViewHeight : 0;
		mScrollBack = SCROLLBACK_HEADER;
		// With a 120 px full height, a 200 px header scrolls by -80 to 120 over 400 ms while
		// refreshing, and otherwise by -200 to 0.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		int margin = getFooterBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			// The ready test uses the unclamped margin, but a negative margin is below the
			// threshold anyway, so the hint matches what is drawn.
			setFooterState(margin > mPullLoadDelta ? STATE_READY : STATE_NORMAL);
		}
		setFooterBottomMargin(margin);
	}

	private void resetFooterHeight() {
		int bottomMargin = getFooterBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		// Guards both paths, a footer click and a pull release, so onLoadMore fires once per load
		// until stopLoadMore is called.
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A MOVE that arrives with no DOWN before it sets the position here, so its first delta is
		// 0 rather than measured from -1.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header branch wins when both could apply; the footer branch is tried only when
			// the header branch does not apply.
			if (getFirstVisiblePosition() == 0 && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部继续下拉，或头部已拉出
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == mTotalItemCount - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// 在底部继续上拉
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > mHeaderViewHeight) {
					// The flag is set before resetHeaderHeight runs, so the header settles at its
					// full height instead of closing while the refresh runs.
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == mTotalItemCount - 1) {
				// Release loads only when the margin passed the threshold, 100 px at density 2,
				// which takes about 182 px of upward finger travel.
				if (mEnablePullLoad && getFooterBottomMargin() > mPullLoadDelta) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// True while an animation is running; each frame writes the current Y into the header
		// height or the footer margin chosen by mScrollBack, and postInvalidate asks for the next
		// frame.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				setHeaderVisibleHeight(mScroller.getCurrY());
			} else {
				setFooterBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Recorded before forwarding, so the bottom check in onTouchEvent sees the latest count.
		mTotalItemCount = totalItemCount;
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * 下拉刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
