/*
 * Shows the comments for one item, chosen by the type and rid extras, in a pull-to-refresh list
 * that fetches further pages as the user scrolls to its end. Each CommentListAPI request carries
 * the cached user's token when there is one. Every response goes through commentListIF, which
 * merges the page into infos, keeps a trailing placeholder row while more comments remain, and
 * advances page. The adapter draws each comment with its avatar, counts and nested replies, and
 * lets a logged-in user like or unlike it, open its thread, or make it the target of the next
 * send. Sending goes through CommentTool, and callBack reloads the list from page 1 while keeping
 * its current length.
 */
package com.dralaro.smart_baotuquanhuadenghui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dralaro.apis.CommentDelSaygoodAPI;
import com.dralaro.apis.CommentListAPI;
import com.dralaro.apis.CommentSaygoodAPI;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.cai_lib.tolls.CCM_DateTime;
import com.dralaro.cai_lib.tolls.Cai_Null;
import com.dralaro.cai_lib.views.XListView;
import com.dralaro.services.RegistSuccessReceiver;
import com.dralaro.smart_baotuquanhuadenghui.user.LoginActivity;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.tolls.CommentTool;
import com.dralaro.util.Utils;
import com.dralaro.values.CommentBean;
import com.dralaro.values.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class CommentMoreActivity extends StyleSlidingBackAnimActivity {

    private TextView tv_title, tv_tisi;
    private XListView lv_commentmore;
    private EditText ed_comment;
    private ProgressBar progressBar;

    private RegistSuccessReceiver mReceiver;
    private View progress;
    private MyAdapter myAdapter;
    private List<CommentBean> infos;
    /**
     * Next page to request, starting at 1. commentListIF increments it after each page that leaves
     * more to load, and a reload resets it to 1.
     */
    private int page = 1;
    /**
     * Page size sent with each request; callBack can enlarge it, and the larger value stays for
     * all later requests.
     */
    private int count = 10;

    /**
     * Set before a reload from page 1 so that the next nonempty response clears infos instead of
     * appending to it.
     */
    private boolean isRefresh;
    /**
     * Arms the scroll listener to fetch the next page. It is set only when a response leaves more
     * to load, and cleared as the fetch starts, so repeated scroll events at the bottom send one
     * request.
     */
    private boolean fAdd;
    /**
     * True once infos holds as many comments as the server's total, so no placeholder row is
     * appended.
     */
    private boolean isAll;

    private Button bn_fasong;

    private String type, rid;
    // What the send button comments on: the list's type and rid, or the comment tapped to reply to.
    private String sendType, sendRid;

    private UserInfo userInfo;

    private Context mContext;



    private CommentTool commentTool;

    @Override
    public int layoutResID() {
        return R.layout.daolan_activity_commentmore;
    }

    @Override
    public void findView() {

        tv_title = (TextView) findViewById(R.id.tv_title);
        lv_commentmore = (XListView) findViewById(R.id.lv_commentmore);
        // The XListView's own load-more footer is off; paging is driven by the scroll listener and
        // the placeholder row, so onLoadMore does nothing.
        lv_commentmore.setPullLoadEnable(false);
        ed_comment = (EditText) findViewById(R.id.ed_comment);

        progress = findViewById(R.id.progress);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tv_tisi = (TextView) findViewById(R.id.tv_tisi);

        findViewById(R.id.ib_back).setOnClickListener(this);
        bn_fasong = (Button) findViewById(R.id.bn_faSong);
        bn_fasong.setOnClickListener(this);
        ed_comment.setOnClickListener(this);

        // These listener fields are filled by field initializers when the activity object is
        // constructed, so they are already non-null here.
        lv_commentmore.setXListViewListener(ixListViewListener);
        lv_commentmore.setOnScrollListener(pauseOnScrollListener);

        lv_commentmore.setOnItemClickListener(onItemClickListener);

    }

    @Override
    public void init() {
        mContext = this;
        register();

        // Called for its side effect of loading the cached UserInfo, so the first request below
        // can carry a token; with no cached user the token stays null.
        isLogin();

        type = getIntent().getStringExtra("type");
        rid = getIntent().getStringExtra("rid");
        sendType = type;
        sendRid = rid;

        // When the isDengMi extra is true, the hint, send button and title switch to riddle-answer
        // wording; the list and sending work the same way.
        boolean isDengMi = getIntent().getBooleanExtra("isDengMi", false);
        if (isDengMi) {
            ed_comment.setHint("请输入谜底");
            bn_fasong.setText("猜一猜");
            tv_title.setText("更多谜底");
        }

        infos = new ArrayList<>();
        myAdapter = new MyAdapter();
        lv_commentmore.setAdapter(myAdapter);

        String token = null;
        if (userInfo != null) {
            token = userInfo.getToken();
        }
        // For the first page isRefresh is false and infos is empty, so the response is simply
        // appended.
        new CommentListAPI(token, type, rid, page, count, commentListIF).execute();

        // On a successful send, a "com.dralaro.success" broadcast is sent. The receiver
        // registered in register() listens for that action.
        commentTool = new CommentTool(mContext, new CommentTool.CommentToolIF() {
            @Override
            public void isOK() {
                Intent sucIntent = new Intent("com.dralaro.success");
                sendBroadcast(sucIntent);
            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.ed_comment:
                // Tapping the input with no cached user opens LoginActivity instead of letting a
                // comment be typed anonymously.
                if (!isLogin()) {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.bn_faSong:
                commentTool.faSong(ed_comment,userInfo,sendType,sendRid);
                break;
            default:
                break;
        }
    }
    XListView.IXListViewListener ixListViewListener = new XListView.IXListViewListener() {

        @Override
        public void onRefresh() {
            // A pull-down reload starts again from page 1 and replaces the list.
            updateData();
        }

        @Override
        public void onLoadMore() {

        }
    };
    PauseOnScrollListener pauseOnScrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true, new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // Only fires while a page with more to follow has been loaded and no next-page request
            // is in flight.
            if (fAdd) {
                // True once the last row is on screen, e.g. with 11 rows and 6 visible it fires
                // when the first visible index reaches 11 - 6 = 5.
                if (firstVisibleItem >= totalItemCount - visibleItemCount) {
                    fAdd = false;
                    String token = null;
                    if (userInfo != null) {
                        token = userInfo.getToken();
                    }
                    new CommentListAPI(token, type, rid, page, count, commentListIF).execute();
                }
            }
        }

    });


    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    /**
     * Runs after every response, including empty or failed ones, so the pull header always stops
     * spinning and shows the current time as the last refresh.
     */
    private void onLoad() {
        lv_commentmore.stopRefresh();
        lv_commentmore.stopLoadMore();
        lv_commentmore.setRefreshTime(new CCM_DateTime().Datetime());
    }

    /**
     * Returns true when a user is held in the field or found in the cache; once loaded, userInfo
     * is kept and only callBack reads the cache again.
     */
    private boolean isLogin() {

        if (userInfo == null) {
            // The cast below assumes whatever is cached under this key was stored as a UserInfo.
            Object obj = ACache.get(this, "user").getAsObject("userInfo");
            if (obj != null) {
                userInfo = (UserInfo) obj;
            }else{
                return false;
            }
        }
        return true;
    }

    /**
     * 注册广播接收者
     */
    private void register() {
        mReceiver = new RegistSuccessReceiver(this);
        IntentFilter filter = new IntentFilter("com.dralaro.success");
        registerReceiver(mReceiver, filter);
    }

    /**
     * 注销广播接收者
     */
    private void unRegister() {
        // Guards against unregistering when register() never ran.
        if (mReceiver != null)
            unregisterReceiver(mReceiver);
    }

    public void callBack() {
        // Re-reads the cached user, which may now be null, so the reload and later requests use
        // the current token.
        userInfo = (UserInfo) ACache.get(this, "user").getAsObject("userInfo");
        page = 1;
        isRefresh = true;
        isAll = false;
        String token = null;
        if (userInfo != null) {
            token = userInfo.getToken();
        }
        // The list is reloaded from page 1 with count set to the number of rows already shown,
        // placeholder included, so it does not shrink back to one page (nor to none when nothing
        // was shown yet). count keeps this value for later page requests.
        count = Math.max(infos.size(), count);
        new CommentListAPI(token, type, rid, page, count, commentListIF).execute();
    }

    private void updateData() {
        // Keeps count, which callBack may have enlarged, so a pull refresh reloads with that size
        // rather than the default 10.
        page = 1;
        isRefresh = true;
        isAll = false;
        String token = null;
        if (userInfo != null) {
            token = userInfo.getToken();
        }
        new CommentListAPI(token, type, rid, page, count, commentListIF).execute();
    }

    @Override
    protected void onDestroy() {
        unRegister();
        super.onDestroy();
    }

    /**
     * Builds rows from infos: a placeholder row is a progress view, any other row is a comment
     * with its like button, reply-thread link and inline replies.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private DisplayImageOptions options;

        public MyAdapter() {
            layoutInflater = LayoutInflater.from(mContext);
            // Shows the default avatar while loading, for an empty URI and on failure, caches
            // images in memory and on disk, rounds them with radius 100, and decodes as RGB_565 to
            // use half the memory of ARGB_8888.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.wode_morentouxiang)
                    .showImageForEmptyUri(R.drawable.wode_morentouxiang)
                    .showImageOnFail(R.drawable.wode_morentouxiang).cacheInMemory(true)
                    .cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .displayer(new RoundedBitmapDisplayer(100)).bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        @Override
        public int getCount() {
            return infos.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // The placeholder row is inflated fresh each time and gets no tag, so it carries no
            // ViewHolder.
            if (infos.get(position).isTag()) {
                convertView = layoutInflater.inflate(R.layout.daolan_item_progress, null);
                return convertView;
            }
            final ViewHolder holder;
            // A recycled placeholder view has no tag, so it cannot be reused as a comment row and
            // a new one is inflated.
            if (convertView == null || convertView.getTag() == null) {
                convertView = layoutInflater.inflate(R.layout.daolan_view_comment_data, null);
                holder = new ViewHolder();
                holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.iv_saygood = (ImageView) convertView.findViewById(R.id.iv_saygood);
                holder.tv_saygood = (TextView) convertView.findViewById(R.id.tv_saygood);
                holder.ll_allComment = (LinearLayout) convertView.findViewById(R.id.ll_allComment);
                holder.tv_commentNum = (TextView) convertView.findViewById(R.id.tv_commentNum);
                holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
                holder.ll_otherComment = (LinearLayout) convertView.findViewById(R.id.ll_otherComment);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final CommentBean c = infos.get(position);

            // A null avatar URL is shown as the default icon directly instead of going through
            // ImageLoader.
            if (c.getAuthorAvatar() != null)
                ImageLoader.getInstance().displayImage(c.getAuthorAvatar(), holder.iv_icon, options);
            else
                holder.iv_icon.setImageResource(R.drawable.wode_morentouxiang);


            // A myfavor of 1 means the current user has liked this comment; any other value shows
            // the unliked icon.
            if (c.getMyfavor() == 1) {
                holder.iv_saygood.setImageResource(R.drawable.comment_icon9);
            } else {
                holder.iv_saygood.setImageResource(R.drawable.comment_icon8);
            }
            holder.tv_name.setText(Cai_Null.setText(c.getAuthor()));
            holder.tv_time.setText(Cai_Null.setText(c.getCreatedAt()));
            holder.tv_saygood.setText(Cai_Null.setText("" + c.getSaygood()));
            holder.tv_commentNum.setText(Cai_Null.setText("" + c.getCommentNum()));
            holder.tv_comment.setText(Cai_Null.setText(c.getContent()));
            holder.iv_saygood.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Liking needs a logged-in user, since both calls below send userInfo's token.
                    if (!isLogin()) {
                        startActivity(new Intent(mContext, LoginActivity.class));
                    } else {
                        int commentId = c.getId();
                        // The same button toggles: it likes when myfavor is not 1 and unlikes
                        // otherwise.
                        if (c.getMyfavor() != 1) {//点赞
                            new CommentSaygoodAPI(userInfo.getToken(), commentId, new CommentSaygoodAPI.CommentSaygoodIF() {
                                @Override
                                public void isDone(int code) {
                                    if (code == 0) {
                                        Utils.showToast(mContext, " 点赞成功");

                                        // On success the bean and the row are updated in place
                                        // instead of reloading the list, e.g. a count of 4 becomes
                                        // 5 and the icon turns to the liked one.
                                        c.setSaygood(c.getSaygood() + 1);
                                        c.setMyfavor(1);

                                        holder.tv_saygood.setText("" + c.getSaygood());
                                        holder.iv_saygood.setImageResource(R.drawable.comment_icon9);
                                    }
                                }
                            }).execute();
                        } else {//取消点赞
                            new CommentDelSaygoodAPI(userInfo.getToken(), commentId, new CommentDelSaygoodAPI.CommentDelSaygoodIF() {
                                @Override
                                public void isDone(int code) {
                                    if (code == 0) {
                                        // Mirrors the like branch: the count drops by one and
                                        // myfavor returns to 0 only when the server answers with
                                        // code 0.
                                        c.setSaygood(c.getSaygood() - 1);
                                        c.setMyfavor(0);

                                        holder.tv_saygood.setText("" + c.getSaygood());
                                        holder.iv_saygood.setImageResource(R.drawable.comment_icon8);
                                    }
                                }
                            }).execute();
                        }

                    }
                }
            });

            holder.ll_allComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, CommentOtherActivity.class);
                    // Passing the bean as an extra requires CommentBean to be Serializable or
                    // Parcelable.
                    intent.putExtra("commentBean", c);
                    startActivity(intent);
                }
            });


            holder.tv_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Focuses the input and toggles the soft keyboard so the user can type a reply
                    // at once.
                    ed_comment.requestFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) ed_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    // After this tap, sending targets this comment. The list requests keep type and
                    // rid, so a refresh or later page still loads this list.
                    sendType = "comment";
                    sendRid = c.getId() + "";
                }
            });

            // Replies are drawn as inline rows reading author, the reply marker, the replied-to
            // author, then the content.
            final List<CommentBean> otherComments = c.getComments();
            if (otherComments != null) {
                holder.ll_otherComment.setVisibility(View.VISIBLE);
                // Clearing first stops a recycled row from keeping reply rows from the comment it
                // showed before.
                holder.ll_otherComment.removeAllViews();
                View otherView;
                for (CommentBean commentBean : otherComments) {
                    otherView = layoutInflater.inflate(R.layout.daolan_view_comment_other, null);
                    TextView tv_commentOther = (TextView) otherView.findViewById(R.id.tv_commentOther);
                    String str = commentBean.getAuthor() + " 回复 " + commentBean.getReplyAuthor() + "： " + commentBean.getContent();
                    tv_commentOther.setText(str);
                    holder.ll_otherComment.addView(otherView);
                }
            } else {
                // Clearing here too leaves no stale reply rows in a hidden container that a later
                // bind would make visible.
                holder.ll_otherComment.setVisibility(View.GONE);
                holder.ll_otherComment.removeAllViews();
            }
            return convertView;
        }

        class ViewHolder {
            ImageView iv_icon, iv_saygood;
            TextView tv_name, tv_time, tv_comment, tv_saygood, tv_commentNum;
            LinearLayout ll_allComment, ll_otherComment;
        }
    }

    /**
     * Merges each response into infos; the placeholder row appended last stands for the page still
     * to come and is replaced when that page arrives.
     */
    CommentListAPI.CommentListIF commentListIF = new CommentListAPI.CommentListIF() {
        @Override
        public void onPostExecute(List<CommentBean> data, int total) {
            if (data != null) {
                if (data.size() != 0) {
                    progress.setVisibility(View.GONE);
                    if (isRefresh) {
                        // Before the old rows are dropped, the list is positioned at index 1.
                        lv_commentmore.setSelection(1);
                        infos.clear();
                        isRefresh = false;
                    }
                    // Removes the trailing placeholder before appending; after a refresh infos is
                    // already empty and nothing is removed.
                    if (infos.size() != 0)
                        infos.remove(infos.size() - 1);
                    infos.addAll(data);
                    // Placeholder removed first, so only real comments are counted: with a total
                    // of 25 and pages of 10, sizes run 10 then 20 (each followed by a placeholder,
                    // page rising to 3), then 25, which sets isAll.
                    if (total == infos.size()) {
                        isAll = true;
                    }
                    if (!isAll) {
                        fAdd = true;
                        CommentBean info = new CommentBean();
                        info.setTag(true);
                        infos.add(info);
                        page++;
                    }
                    myAdapter.notifyDataSetChanged();
                } else {
                    // An empty or null page leaves the progress view in place, hides only its bar,
                    // and shows the no-data text there and in a toast.
                    progressBar.setVisibility(View.GONE);
                    tv_tisi.setText(R.string.str_noData);
                    Toast.makeText(mContext, R.string.str_noData, Toast.LENGTH_SHORT).show();
                }
            } else {
                progressBar.setVisibility(View.GONE);
                tv_tisi.setText(R.string.str_noData);
                Toast.makeText(mContext, R.string.str_noData, Toast.LENGTH_SHORT).show();
            }
            // Reached on every path, so the pull header is always reset.
            onLoad();
        }
    };
}
