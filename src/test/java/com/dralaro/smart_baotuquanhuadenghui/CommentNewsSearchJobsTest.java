/*
 * Robolectric tests of comments, news and search in the 趵突泉花灯会 scenic edition, run against the
 * stub server. StubData lets a test add table rows before any screen opens. Before each test the
 * static Values fields point at the area, the location is pinned and user 2 is added; comment()
 * then writes comment rows for the current DS. Results are read from adapters unwrapped from their
 * header wrappers, started intents, toasts and dialogs. A guest who sends or likes is taken to
 * LoginActivity, where logIn() signs in before the action is repeated.
 */
package com.dralaro.smart_baotuquanhuadenghui;

import static com.dralaro.JobTestSupport.click;
import static com.dralaro.JobTestSupport.logIn;
import static com.dralaro.JobTestSupport.next;
import static com.dralaro.JobTestSupport.settle;
import static com.dralaro.JobTestSupport.toast;
import static com.dralaro.JobTestSupport.type;
import static com.dralaro.JobTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.dralaro.smart_baotuquanhuadenghui.user.LoginActivity;
import com.dralaro.stubserver.StubData;
import com.dralaro.stubserver.StubServer;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.MenuInfo;
import com.dralaro.values.Values;
import com.dralaro.view.MainTagView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 12: comments on a place (its block, all of them paged, writing, liking, a comment's replies), my
 * comments opening what they are about, a menu's and a tag's news with a post's page, and search.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentNewsSearchJobsTest {

	@Rule
	public StubServer.Running server = new StubServer.Running();

	/**
	 * The Robolectric application, used to build intents and to find the database path.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void atTheFair() {
		// The static fields are set together: APPKEY, JD_PATH and DS share one name, APPID and
		// DS_ID share "1", and dbPath is the folder that holds the app's data.db.
		Values.APPTYPE = 2;
		Values.APPKEY = Values.JD_PATH = Values.DS = "baotuquanhuadenghui";
		Values.APPID = Values.DS_ID = "1";
		Values.dbPath = app.getDatabasePath("data.db").getParent();
		LocationInfo.getInstance().setLocation(new BDLocation(36.6612, 117.0163));
		// User 2 authors the other people's comments. Comments by user 1 appear under my comments
		// after logIn(), so user 1 is the one who signs in.
		StubData.table("users").add(row("{'id':2,'nickname':'看灯的人','userType':1}"));
	}

	private static JsonObject row(String json) {
		// The rows use single quotes, which Gson's lenient parser accepts.
		return JsonParser.parseString(json).getAsJsonObject();
	}

	private static void comment(int id, String type, String rid, int userId, String content) {
		// The creation minute is 10 + id, so a higher id is a newer comment: id 12 gives minute
		// 22. likers starts empty, so every comment begins with no likes.
		StubData.table("comments").add(row("{'id':" + id + ",'type':'" + type + "','rid':'" + rid + "','ds':'"
				+ Values.DS + "','userId':" + userId + ",'content':'" + content + "','created':'2016-02-22 19:" + (10 + id)
				+ ":00','likers':[]}"));
	}

	private static ListAdapter rows(ListView lv) {
		// The lists carry header or footer views, so counts and rows come from the wrapped
		// adapter.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The user scrolls to the last row (the list's own footer is not selectable). */
	private static void scrollToEnd(ListView lv) throws Exception {
		// The footer is at count − 1, so count − 2 is the last real row. Selecting it scrolls the
		// list there, which triggers loading the next page.
		lv.setSelection(lv.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		settle();
	}

	private static Intent started(Activity a, Class<?> type) {
		// Fails with a NullPointerException when no activity was started, because getComponent is
		// then called on null.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void placeCommentsPagedWrittenLikedAndAnswered() throws Exception {
		// Twelve comments by user 2 on place 107. Since higher ids are newer, 好吃12 comes first.
		for (int id = 1; id <= 12; id++) {
			comment(id, "unit", "107", 2, "好吃" + id);
		}
		Intent i = new Intent(app, UnitDetailActivity.class).putExtra("id", "107").putExtra("title", "老济南油旋");
		UnitDetailActivity place = Robolectric.buildActivity(UnitDetailActivity.class, i).setup().get();
		settle();
		// The place screen's comment area holds an inflated block, and the comment rows sit in
		// that block's own ll_comment.
		ViewGroup block = (ViewGroup) ((ViewGroup) place.findViewById(R.id.ll_comment)).getChildAt(0).findViewById(R.id.ll_comment);
		assertEquals(4, block.getChildCount()); // the three newest and "more"
		assertEquals("好吃12", text(block.getChildAt(0), R.id.tv_comment));
		block.getChildAt(0).findViewById(R.id.iv_saygood).performClick(); // a guest's like asks for a login
		started(place, LoginActivity.class);

		block.getChildAt(3).performClick();
		CommentMoreActivity all = next(place, CommentMoreActivity.class);
		settle();
		ListView lv = (ListView) all.findViewById(R.id.lv_commentmore);
		assertEquals(11, rows(lv).getCount()); // ten and the loading row
		scrollToEnd(lv);
		// The full list pages by ten. After scrolling, the last two replace the loading row,
		// giving exactly 12.
		assertEquals(12, rows(lv).getCount());

		// Sending with an empty box is refused with a toast. With text in the box, a guest's send
		// opens login; after logIn(), the same send succeeds and empties the box.
		click(all, R.id.bn_faSong);
		assertEquals("评论内容不能为空", toast());
		type(all, R.id.ed_comment, "油旋真香");
		click(all, R.id.bn_faSong);
		logIn(next(all, LoginActivity.class));
		click(all, R.id.bn_faSong);
		settle();
		assertEquals("评论发表成功", toast());
		assertEquals("", text(all, R.id.ed_comment));
		assertEquals(13, rows(lv).getCount()); // reloaded as many as were shown, newest first, and the loading row
		View mine = rows(lv).getView(0, null, lv);
		assertEquals("油旋真香", text(mine, R.id.tv_comment));
		// Liking toggles: the count goes to 1, and a second tap on the same row takes it back to
		// 0.
		mine.findViewById(R.id.iv_saygood).performClick();
		settle();
		assertEquals("1", text(mine, R.id.tv_saygood));
		mine.findViewById(R.id.iv_saygood).performClick(); // a liked comment is unliked
		settle();
		assertEquals("0", text(mine, R.id.tv_saygood));

		// another user's comment: its replies, none yet, then the user's answer
		rows(lv).getView(1, null, lv).findViewById(R.id.ll_allComment).performClick();
		CommentOtherActivity thread = next(all, CommentOtherActivity.class);
		settle();
		assertEquals("看灯的人：好吃12", text(thread, R.id.tv_title));
		assertEquals(thread.getString(R.string.str_noData), text(thread, R.id.tv_tisi));
		type(thread, R.id.ed_comment, "同意");
		click(thread, R.id.bn_faSong);
		settle();
		ListView replies = (ListView) thread.findViewById(R.id.lv_commentmore);
		assertEquals(1, rows(replies).getCount());
		assertEquals("同意", text(rows(replies).getView(0, null, replies), R.id.tv_comment));

		// answering a comment by tapping its text: the list stays the place's, the answer shows under the comment
		rows(lv).getView(2, null, lv).findViewById(R.id.tv_comment).performClick();
		type(all, R.id.ed_comment, "确实");
		click(all, R.id.bn_faSong);
		until("the answer", () -> ((ViewGroup) rows(lv).getView(2, null, lv).findViewById(R.id.ll_otherComment)).getChildCount() > 0);
		assertEquals(13, rows(lv).getCount());
		View answered = rows(lv).getView(2, null, lv);
		assertEquals("好吃11", text(answered, R.id.tv_comment));
		// An answer reads "<replier> 回复 <author>： <text>".
		assertEquals("游客小李 回复 看灯的人： 确实",
				text(((ViewGroup) answered.findViewById(R.id.ll_otherComment)).getChildAt(0), R.id.tv_commentOther));
	}

	@Test
	public void myCommentsOpenWhatTheyAreAbout() throws Exception {
		// Seven of these comments, all by user 1, make rows. The reply (id 7) stays under its
		// comment, and id 4 belongs to user 2.
		comment(1, "unit", "107", 1, "油旋");
		comment(2, "unit", "101", 1, "泉水");
		comment(3, "app", "2", 1, "济南");
		comment(4, "unit", "107", 2, "别人的");
		comment(5, "post", "1", 1, "开幕");
		comment(6, "post", "99", 1, "删掉的文章"); // its post is gone: the row opens nothing
		comment(7, "comment", "4", 1, "回复"); // a reply stays under the comment it answers: no row
		comment(8, "unit", "999", 1, "拆掉的地方"); // its place is gone: the row opens nothing
		comment(9, "post", "5", 1, "漱玉泉"); // a post without a title picture
		logIn(Robolectric.setupActivity(LoginActivity.class));
		CommentMyActivity my = Robolectric.setupActivity(CommentMyActivity.class);
		settle();
		ListView lv = (ListView) my.findViewById(R.id.lv_commentmore);
		assertEquals(7, rows(lv).getCount());
		// Rows run newest first, id 9 down to 1 with 7 and 4 left out: post 5, gone place, gone
		// post, post 1, the 济南 app, scenic area 101, place 107.
		Class<?>[] screens = { NewsDetailActivity.class, null, null, NewsDetailActivity.class, LianShuCityActivity.class,
				LianShuJQActivity.class, UnitDetailActivity.class };
		String[][] extras = { { "rid", "5" }, null, null, { "rid", "1" }, { "mds", "jinan" }, { "id", "101" }, { "id", "107" } };
		for (int n = 0; n < screens.length; n++) {
			rows(lv).getView(n, null, lv).performClick();
			settle();
			// The loading dialog must be dismissed whether or not a screen starts.
			assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog is gone either way
			if (screens[n] == null) {
				assertNull(shadowOf(my).getNextStartedActivity());
			} else {
				assertEquals(extras[n][1], started(my, screens[n]).getStringExtra(extras[n][0]));
			}
		}
	}

	@Test
	public void menuAndTagNewsPagedAndAPostReadCommentedShared() throws Exception {
		for (int n = 0; n < 10; n++) { // ten older news: twelve in menu 资讯, two pages
			// Copies of post 4 with ids 20–29 and older dates. Together with the two existing 资讯
			// posts they make twelve.
			JsonObject p = StubData.find("posts", "id", "4").deepCopy();
			p.addProperty("id", "" + (20 + n));
			p.addProperty("createdAt", "2015-01-1" + n);
			StubData.table("posts").add(p);
		}
		Intent i = new Intent(app, MainJQActivity.class).putExtra("appName", "趵突泉花灯会").putExtra("isMain", true);
		MainJQActivity home = Robolectric.buildActivity(MainJQActivity.class, i).setup().get();
		settle();
		ListView main = (ListView) home.findViewById(R.id.lv_main);
		// Menu 6 of the first row is 资讯. Its badge counts all twelve posts as new and disappears
		// on the click, before the list opens.
		View news = rows(main).getView(0, null, main).findViewById(R.id.ll_menu_6);
		assertEquals("资讯", text(news, R.id.tv_menu));
		assertEquals("12", text(news, R.id.tv_num)); // new since the last visit
		news.performClick();
		assertEquals(View.GONE, news.findViewById(R.id.tv_num).getVisibility());
		NewsListActivity list = next(home, NewsListActivity.class);
		settle();
		assertEquals("资讯", text(list, R.id.tv_list_title));
		ListView lv = (ListView) list.findViewById(R.id.lv_list);
		// Ten posts on the first page; scrolling to the end brings the remaining two.
		assertEquals(10, rows(lv).getCount());
		scrollToEnd(lv);
		assertEquals(12, rows(lv).getCount());

		// The item at list position 1 opens post 1, whose page URL the WebView loads.
		lv.performItemClick(null, 1, 0);
		NewsDetailActivity post = next(list, NewsDetailActivity.class);
		settle();
		assertEquals("资讯详情", text(post, R.id.tv_list_title));
		WebView page = (WebView) post.findViewById(R.id.wv_news);
		assertEquals(StubServer.url("/page/post/1.html"), shadowOf(page).getLastLoadedUrl());
		// Reporting 100 % progress through the page's chrome client makes the comment bar visible.
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100); // the page has loaded
		assertEquals(View.VISIBLE, post.findViewById(R.id.ll_comment).getVisibility());
		click(post, R.id.bn_faSong);
		assertEquals("评论内容不能为空", toast());
		type(post, R.id.ed_comment, "好消息");
		// The same send flow as on a place: refused when empty, login for a guest, success after
		// logIn(). The new comment then heads the post's comment block.
		click(post, R.id.bn_faSong);
		logIn(next(post, LoginActivity.class));
		click(post, R.id.bn_faSong);
		settle();
		assertEquals("评论发表成功", toast());
		assertEquals("好消息", text(post, R.id.tv_comment)); // the block's first comment
		click(post, R.id.ib_detail_fenxiang);
		settle();
		assertEquals("分享成功", toast());

		// a tag's news: the home's 置顶攻略
		ArrayList<MenuInfo> menus = new ArrayList<MenuInfo>();
		// MainTagView is built directly from the area's menus, parsed from the stub table, outside
		// any home screen. Its 攻略 icon opens a news list of two posts.
		for (JsonObject m : StubData.findAll("menus", "ds", Values.DS)) {
			menus.add(new Gson().fromJson(m, MenuInfo.class));
		}
		Activity at = Robolectric.setupActivity(Activity.class);
		new MainTagView(at, menus, LayoutInflater.from(at)).getView().findViewById(R.id.iv_gonglue).performClick();
		NewsListActivity tag = next(at, NewsListActivity.class);
		settle();
		lv = (ListView) tag.findViewById(R.id.lv_list);
		assertEquals(2, rows(lv).getCount());
		assertEquals("花灯会游览攻略", text(rows(lv).getView(0, null, lv), R.id.tv_news_title));
	}

	@Test
	public void searchWordsTagsAndResultsByKind() throws Exception {
		for (int n = 1; n <= 2; n++) { // two far-off springs: seven places for 泉, two pages of five
			// Two copies of place 101 farther north (latitude 36.9) bring the 泉 matches to seven,
			// so the results page by five.
			JsonObject u = StubData.find("units", "unit_id", "101").deepCopy();
			u.addProperty("unit_id", "16" + n);
			u.addProperty("unit_name", "远泉" + n);
			u.addProperty("latitude", "36.9");
			StubData.table("units").add(u);
		}
		ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class).setup();
		SearchActivity search = screen.get();
		settle();
		assertEquals(View.GONE, search.findViewById(R.id.ll_jilu).getVisibility()); // no history yet
		ViewGroup hot = (ViewGroup) search.findViewById(R.id.tag_hot);
		// Seven hot tags, and the first one searches 趵突泉 at once.
		assertEquals(7, hot.getChildCount());
		hot.getChildAt(0).performClick();
		assertEquals("趵突泉", started(search, SearchListActivity.class).getStringExtra("sq"));
		click(search, R.id.bn_search);
		assertEquals("请输入搜索内容", toast());
		assertNull(shadowOf(search).getNextStartedActivity());
		// Typing shows the live result list in place of the tags: seven places for 泉.
		type(search, R.id.ed_search, "泉");
		settle();
		ListView latest = (ListView) search.findViewById(R.id.lv_search);
		assertEquals(View.VISIBLE, latest.getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.ll_tag).getVisibility());
		assertEquals(7, latest.getAdapter().getCount());
		click(search, R.id.bn_search);
		SearchListActivity found = next(search, SearchListActivity.class);
		settle();

		ViewGroup places = (ViewGroup) found.findViewById(R.id.ll_content);
		// Five places at first; ll_more loads the other two and then hides itself.
		assertEquals(5, places.getChildCount());
		click(found, R.id.ll_more);
		settle();
		assertEquals(7, places.getChildCount());
		assertEquals(View.GONE, found.findViewById(R.id.ll_more).getVisibility());
		// Child 0 is a scenic area and opens LianShuJQActivity, while child 2 is a plain place and
		// opens UnitDetailActivity.
		places.getChildAt(0).performClick();
		assertEquals("101", started(found, LianShuJQActivity.class).getStringExtra("id")); // a scenic area
		places.getChildAt(2).performClick();
		assertEquals("106", started(found, UnitDetailActivity.class).getStringExtra("id")); // a place
		ViewGroup posts = (ViewGroup) found.findViewById(R.id.ll_content_news);
		// Three posts also match 泉, and the first one opens post 1.
		assertEquals(3, posts.getChildCount());
		posts.getChildAt(0).performClick();
		assertEquals("1", started(found, NewsDetailActivity.class).getStringExtra("rid"));

		// the filter: the places' tags; a price range the wrong way round is refused
		ViewGroup tags = (ViewGroup) found.findViewById(R.id.tl_tag);
		// Six filter tags taken from the places' tags, with 特色美食 at index 1.
		assertEquals(6, tags.getChildCount());
		assertEquals("特色美食", ((TextView) tags.getChildAt(1)).getText().toString());
		tags.getChildAt(1).performClick();
		type(found, R.id.ed_price_min, "50");
		type(found, R.id.ed_price_max, "10");
		click(found, R.id.tv_ok);
		assertEquals("价格区间不正确", toast());
		ShadowToast.reset();
		// A maximum of eleven nines, more than an int can hold, is refused just like a minimum
		// above the maximum.
		type(found, R.id.ed_price_max, "99999999999"); // beyond any price: refused too
		click(found, R.id.tv_ok);
		assertEquals("价格区间不正确", toast());
		// The filter with only 特色美食 left gives one place and hides the news section.
		click(found, R.id.tv_clear); // the prices are cleared, the tag stays chosen
		click(found, R.id.tv_ok);
		settle();
		assertEquals(1, places.getChildCount());
		assertEquals("泉城小吃街", text(places.getChildAt(0), R.id.tv_name));
		assertEquals(View.GONE, found.findViewById(R.id.ll_news).getVisibility());

		// without the tag eleven places: the filter's list pages by five like the search's, each once
		for (int n = 3; n <= 6; n++) {
			JsonObject u = StubData.find("units", "unit_id", "101").deepCopy();
			u.addProperty("unit_id", "16" + n);
			u.addProperty("unit_name", "远泉" + n);
			u.addProperty("latitude", "36.9");
			StubData.table("units").add(u);
		}
		// Tapping tag 1 again unselects it. The filter's list then pages 5, 10, 11 with each name
		// once, and ll_more is hidden at the end.
		tags.getChildAt(1).performClick();
		click(found, R.id.tv_ok);
		settle();
		assertEquals(5, places.getChildCount());
		assertEquals(View.VISIBLE, found.findViewById(R.id.ll_more).getVisibility());
		click(found, R.id.ll_more);
		settle();
		click(found, R.id.ll_more);
		settle();
		Set<String> names = new HashSet<String>();
		for (int n = 0; n < places.getChildCount(); n++) {
			names.add(text(places.getChildAt(n), R.id.tv_name));
		}
		assertEquals(11, names.size());
		assertEquals(11, places.getChildCount());
		assertEquals(View.GONE, found.findViewById(R.id.ll_more).getVisibility());

		// Destroying the search screen keeps the word in the history, so a new SearchActivity
		// shows the history section with 泉 first.
		screen.pause().stop().destroy(); // the word is kept in the history
		search = Robolectric.setupActivity(SearchActivity.class);
		assertEquals(View.VISIBLE, search.findViewById(R.id.ll_jilu).getVisibility());
		assertEquals("泉", ((TextView) ((ViewGroup) search.findViewById(R.id.tag_jilu)).getChildAt(0)).getText().toString());
	}
}
