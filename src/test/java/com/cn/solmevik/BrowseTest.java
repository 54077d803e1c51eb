/*
 * Drives the browsing screens against the shared server. Each test builds an activity, waits with
 * idleUntil until the server's data and 32-pixel pictures are on screen, then checks texts, taps,
 * started intents and database rows. Paging is exercised by pullFooter and drag, which send real
 * touch events to PullToRefreshView and read its labels. Offline cases clear the shadow
 * ConnectivityManager's active network or set the server down; the server is set up again in
 * finally blocks so later tests can reach it.
 */
package com.cn.solmevik;

import static com.cn.solmevik.AppRun.idleUntil;
import static com.cn.solmevik.AppRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.solmevik.bean.IndexAlbumBean;
import com.cn.solmevik.contract.Contracts;
import com.cn.solmevik.sqlite.DBSqliteDao;
import com.cn.solmevik.view.PullToRefreshView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Home (recommend grid, banners, tabs, offline cache, back to exit), "更多", categories
 * and search; the lists page through PullToRefreshView, driven by touch drags.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseTest {

    /** Grid and banners from the server, taps to AlbumActivity, tabs, back twice, leaving, offline. */
    @Test
    public void mainRecommend() throws Exception {
        // the picture cache folder is the same for every test of the run, and Robolectric's
        // decodeFile leaves an empty file where another test found none: start with it empty
        for (File cached : new File(Contracts.cache).listFiles()) {
            cached.delete();
        }
        // Logged-in settings are written before MainActivity is built.
        ActivityController<MainActivity> home = loggedInMain();
        MainActivity main = home.get();
        ViewGroup table = main.findViewById(R.id.table_class);
        ViewPager banner = main.findViewById(R.id.viewPager);
        ViewGroup dots = main.findViewById(R.id.tips_layout);
        TextView bannerTitle = ((View) banner.getParent()).findViewById(R.id.title);
        // Rows and dots are counted along with the pictures, because texts alone would pass before
        // every image has been decoded.
        idleUntil(() -> table.getChildCount() == 4 && dots.getChildCount() == 3
                && pictures(table) && pictures(banner));
        assertEquals("热门课程\n", texts(((View) table.getParent()).findViewById(R.id.main_title)));
        assertEquals(" 数据结构\n清华大学\n 马原精讲\n考研名师\n", texts(table.getChildAt(0)));
        // the carousel may have moved on while the pictures loaded: the title follows its page
        assertEquals(new String[] {"数据结构 名校名师\n", "英语阅读 提分攻略\n", "数学分析 扎实基础\n"}
                [banner.getCurrentItem()], texts(bannerTitle));
        // shot draws with real graphics only because the class has GraphicsMode NATIVE.
        AppRun.shot(main, "target/main.png");

        // an album opens AlbumActivity and is kept once in play_record however often tapped
        View first = ((ViewGroup) table.getChildAt(0)).getChildAt(0);
        first.performClick();
        // performClick starts the activity synchronously, so its intent can be read without
        // idling.
        Intent album = shadowOf(main).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("2 101 " + AppRun.SERVER.url() + "pic/a101.png 线性表、树、图与查找排序，配408真题讲解。",
                extras(album, "cid", "aid", "pic", "intro"));
        // A second tap on the same album must not add a second play_record row.
        first.performClick();
        List<IndexAlbumBean> played = new DBSqliteDao(main).findAllPlay();
        assertEquals(1, played.size());
        assertEquals("101", played.get(0).getId());

        // the carousel moves on by itself after 2 s: title and green dot follow; a tap opens it
        idleUntil(() -> banner.getCurrentItem() == 1);
        assertEquals("英语阅读 提分攻略\n", texts(bannerTitle));
        assertEquals(main.getResources().getDrawable(R.drawable.banner_green).getConstantState(),
                ((ImageView) dots.getChildAt(1)).getDrawable().getConstantState());
        // ViewPager places page i at left = i × width, so with current item 1 and a width of 480
        // the child whose left is 480 is the page on show.
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i).getLeft() == banner.getWidth()) {
                banner.getChildAt(i).performClick();
            }
        }
        // The trailing space shows intro was sent as an empty string; a missing extra would print
        // "null".
        assertEquals("4 203 " + AppRun.SERVER.url() + "pic/banner203.png ",
                extras(shadowOf(main).getNextStartedActivity(), "cid", "aid", "pic", "intro"));

        main.findViewById(R.id.more).performClick();
        assertEquals(MoreIndexActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // tabs
        ViewPager tabs = main.findViewById(R.id.mViewPager);
        main.findViewById(R.id.soft).performClick();
        // Tab taps switch the ViewPager synchronously, with no idling needed.
        assertEquals(1, tabs.getCurrentItem());
        assertEquals("分类\n", texts(main.findViewById(R.id.title_center_text)));
        main.findViewById(R.id.mine).performClick();
        assertEquals(2, tabs.getCurrentItem());
        main.findViewById(R.id.recomm).performClick();
        assertEquals(0, tabs.getCurrentItem());

        // back once warns, back again within 2 s exits; also at once on a new main screen
        MainActivity fresh = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One press on a different MainActivity must not finish it. The press on main below still
        // only warns, so the two-press window is not shared between activities.
        fresh.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(fresh.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再次点击退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        // once Main is gone its carousel turns no more
        home.pause().stop().destroy();
        int page = banner.getCurrentItem();
        long later = System.currentTimeMillis() + 4500;
        idleUntil(() -> System.currentTimeMillis() > later);
        assertEquals(page, banner.getCurrentItem());

        // offline the cached answer rebuilds the grid, its pictures from the cached copies;
        // the banners are not asked for; a title without a space shows whole, with no school
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Rewrites the cached recommend answer in preferences so one title has no space. The
        // offline grid is built from this string, which is why row 2 shows "计算机网络" alone.
        AppRun.prefs().edit().putString("recommend", AppRun.prefs().getString("recommend", "")
                .replace("复旦大学 计算机学院 计算机网络", "计算机网络")).commit();
        // With the server down as well, any request that slips through gets no answer. The grid
        // can then only come from the cache.
        AppRun.SERVER.setDown(true);
        try {
            MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
            ViewGroup cached = offline.findViewById(R.id.table_class);
            idleUntil(() -> cached.getChildCount() == 4 && pictures(cached));
            assertEquals(" 数据结构\n清华大学\n 马原精讲\n考研名师\n", texts(cached.getChildAt(0)));
            assertEquals("计算机网络\n 数学分析\n北京大学\n", texts(cached.getChildAt(2)));
            assertEquals("请先设置网络", ShadowToast.getTextOfLatestToast());
            // restored offline (turned, or the system had ended the app), the cached tags still share rows
            Bundle state = new Bundle();
            // Saves one activity's state and builds a second from that Bundle, as after rotation
            // or the system ending the app; the tag rows must be rebuilt from the cache.
            Robolectric.buildActivity(MainActivity.class).setup().saveInstanceState(state);
            ViewGroup tags = Robolectric.buildActivity(MainActivity.class).setup(state).get()
                    .findViewById(R.id.container);
            idleUntil(() -> texts(tags).contains("医学"));
            // Row 0 holds four tags, so "医学" has wrapped onto a later row.
            assertEquals("计算机\n数学\n经济学\n法学\n", texts(tags.getChildAt(0)));
        } finally {
            // The server is set up again even when an assertion above fails, so later tests can
            // still reach it.
            AppRun.SERVER.setDown(false);
        }
    }

    /**
     * More: 16 albums; a header pull and an offline footer pull skip no page: a footer pull appends
     * page 2 (9); a pull past the end keeps them.
     */
    @Test
    public void moreAlbums() throws Exception {
        MoreIndexActivity more = Robolectric.buildActivity(MoreIndexActivity.class).setup().get();
        GridView grid = more.findViewById(R.id.pubpro_gridview);
        PullToRefreshView pull = more.findViewById(R.id.pub_pull_refresh_view);
        // 16 is the first page, and MoreIndexActivity needs no login.
        idleUntil(() -> grid.getCount() == 16 && pictures(grid));
        assertEquals("复试课\n", texts(more.findViewById(R.id.title_center_text)));
        assertEquals("清华大学 计算机系 数据结构\n", texts(grid.getChildAt(0)));
        // in the narrow grid cell the title shows whole, over as many lines as it takes
        TextView title = grid.getChildAt(0).findViewById(R.id.play_down_title);
        assertTrue(title.getLayout().getLineCount() > 2);
        // A layout height equal to the view's height means no line of the wrapped title is cut
        // off.
        assertEquals(title.getLayout().getHeight(), title.getHeight());
        AppRun.shot(more, "target/more.png");

        // a drag down at the top only stamps a new update time
        TextView header = pull.findViewById(R.id.pull_to_refresh_text);
        TextView updated = pull.findViewById(R.id.pull_to_refresh_updated_at);
        // Dragging 150 px down at the top must pass the release threshold; the label read just
        // before the lift proves it.
        assertEquals("松开后刷新", drag(pull, 150, header));
        idleUntil(() -> updated.getText().toString().startsWith("更新于:"));
        // An offline footer pull must not use up page 2: the count stays 16, and the next online
        // pull still brings page 2, giving 16 + 9 = 25.
        pullFooterOffline(grid, pull);
        assertEquals(16, grid.getCount());

        pullFooter(grid, pull);
        idleUntil(() -> grid.getCount() == 25);
        // Position 24 is the last album of page 2.
        assertEquals("考研名师 数学组 高数强化", ((IndexAlbumBean) grid.getItemAtPosition(24)).getTitle());

        // a pull past the last page keeps what is shown; "暂无课程" is only for nothing at all
        pullFooter(grid, pull);
        TextView footer = pull.findViewById(R.id.pull_to_load_text);
        idleUntil(() -> "上拉加载更多".equals(footer.getText().toString()));
        assertEquals(25, grid.getCount());
        assertEquals(View.VISIBLE, more.findViewById(R.id.search_tag_relayout).getVisibility());
        assertEquals(View.GONE, more.findViewById(R.id.search_pub_txt).getVisibility());
    }

    /** Categories: cid 2's tags in rows; a tag's 12 + 2 albums; the header pull; an empty tag's tip. */
    @Test
    public void categoryAlbums() throws Exception {
        MainActivity main = loggedInMain().get();
        main.findViewById(R.id.soft).performClick();
        ViewGroup rows = main.findViewById(R.id.container);
        // Also waits for layout, because the row-width check below needs real positions.
        idleUntil(() -> texts(rows).contains("医学") && !rows.isLayoutRequested());
        assertEquals("专业课\n", texts(main.findViewById(R.id.sort_specail_val)));
        assertEquals("计算机\n数学\n经济学\n法学\n医学\n", texts(rows));
        // More than one row shows the five tags wrapped.
        assertTrue(rows.getChildCount() > 1);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            // Each row's last tag ends within the row, so no tag overflows.
            assertTrue(row.getChildAt(row.getChildCount() - 1).getRight() <= row.getWidth());
        }

        tag(rows, "计算机").performClick();
        MyPubProClass cls = AppRun.next(main, MyPubProClass.class);
        assertEquals("计算机 2 21", extras(cls.getIntent(), "class_name", "cid", "pid"));
        GridView grid = cls.findViewById(R.id.pubpro_gridview);
        PullToRefreshView pull = cls.findViewById(R.id.pub_pull_refresh_view);
        // Page 1 holds 12 albums; the footer pull below adds page 2's 2, giving 14.
        idleUntil(() -> grid.getCount() == 12 && pictures(grid));
        assertEquals("计算机\n", texts(cls.findViewById(R.id.class_name)));
        assertEquals("清华大学 计算机系 数据结构\n", texts(grid.getChildAt(0)));
        AppRun.shot(cls, "target/category.png");
        pullFooter(grid, pull);
        idleUntil(() -> grid.getCount() == 14);
        // An offline pull after the last page must still leave the footer ready.
        pullFooterOffline(grid, pull);

        // a drag down at the top stamps a new update time and reloads nothing
        grid.setSelection(0);
        idleUntil(() -> grid.getFirstVisiblePosition() == 0);
        TextView header = pull.findViewById(R.id.pull_to_refresh_text);
        TextView updated = pull.findViewById(R.id.pull_to_refresh_updated_at);
        assertEquals("松开后刷新", drag(pull, 150, header));
        // After the lift the header shows loading until the new update time is stamped, then it
        // returns to "下拉刷新".
        assertEquals("加载中...", header.getText().toString());
        idleUntil(() -> updated.getText().toString().startsWith("更新于:"));
        assertEquals("下拉刷新", header.getText().toString());
        assertEquals(14, grid.getCount());

        // The tag rows of main are still usable, because next leaves main alive.
        tag(rows, "医学").performClick();
        MyPubProClass empty = AppRun.next(main, MyPubProClass.class);
        idleUntil(() -> empty.findViewById(R.id.null_tips).getVisibility() == View.VISIBLE);
        // For an empty tag the list is hidden and only the tip shows.
        assertEquals(View.GONE, empty.findViewById(R.id.pub_pull_refresh_view).getVisibility());
    }

    /** Search: hot tags, history kept once per word, results 10 + 4, no match, empty word, clear. */
    @Test
    public void search() throws Exception {
        // The controller is kept so the activity can be cycled through restart later.
        ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity s = c.get();
        ViewGroup hot = s.findViewById(R.id.hot_container);
        ViewGroup history = s.findViewById(R.id.container);
        DBSqliteDao dao = new DBSqliteDao(s);
        View go = s.findViewById(R.id.title_right);
        TextView word = s.findViewById(R.id.search_edit);
        idleUntil(() -> texts(hot).contains("经济学"));
        assertEquals("数据结构\n操作系统\n计算机\n数学\n英语\n政治\n经济学\n", texts(hot));
        assertEquals("", texts(history));

        go.performClick();
        // An empty word only raises the toast and starts nothing.
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(s).getNextStartedActivity());

        word.setText("计算机");
        go.performClick();
        SearchTagClassActivity found = AppRun.next(s, SearchTagClassActivity.class);
        GridView grid = found.findViewById(R.id.pubpro_gridview);
        // The first result page holds 10 albums.
        idleUntil(() -> grid.getCount() == 10 && pictures(grid));
        assertEquals("计算机\n", texts(found.findViewById(R.id.class_name)));
        assertEquals("清华大学 计算机系 数据结构\n", texts(grid.getChildAt(0)));
        AppRun.shot(found, "target/search.png");
        // a page the server fails to answer is asked for again by the next pull
        PullToRefreshView pull = found.findViewById(R.id.pub_pull_refresh_view);
        TextView footer = pull.findViewById(R.id.pull_to_load_text);
        // A pull while the server is down must fail without counting the page. The next pull then
        // gets page 2, giving 10 + 4 = 14.
        AppRun.SERVER.setDown(true);
        try {
            pullFooter(grid, pull);
            idleUntil(() -> "上拉加载更多".equals(footer.getText().toString()));
        } finally {
            AppRun.SERVER.setDown(false);
        }
        pullFooter(grid, pull);
        idleUntil(() -> grid.getCount() == 14);

        // Searching the same word again still leaves one history row for it.
        go.performClick();
        assertEquals("计算机", extras(shadowOf(s).getNextStartedActivity(), "class_name"));
        assertEquals(Arrays.asList("计算机"), dao.findAllTag());
        // The stop–restart–resume cycle brings the stored word into the history list on screen.
        c.pause().stop().restart().start().resume();
        idleUntil(() -> texts(history).equals("计算机\n"));

        // "zzz" matches nothing, so the result screen shows the no-match text instead of the list.
        word.setText("zzz");
        go.performClick();
        SearchTagClassActivity none = AppRun.next(s, SearchTagClassActivity.class);
        idleUntil(() -> none.findViewById(R.id.search_pub_txt).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.search_tag_relayout).getVisibility());

        s.findViewById(R.id.search_clear_txt).performClick();
        // Clear empties both the tag table and the history view.
        assertTrue(dao.findAllTag().isEmpty());
        assertEquals(0, history.getChildCount());

        // the play history table is there to write to
        dao.addHistory("00:12", "数据结构", AppRun.SERVER.url() + "video/v101.mp4", "12");
        assertTrue(dao.findHistory("00:12", "数据结构"));
    }

    private static ActivityController<MainActivity> loggedInMain() {
        // Written before the activity is built, because MainActivity reads these settings while it
        // is being set up.
        AppRun.prefs().edit().putBoolean("isLogin", true).putString("val", "0")
                .putString("regname", "13900007007").commit();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The named extras, space-separated. */
    private static String extras(Intent intent, String... names) {
        StringBuilder out = new StringBuilder();
        for (String name : names) {
            // Extras are joined with single spaces, and a missing extra becomes "null".
            out.append(out.length() == 0 ? "" : " ").append(intent.getStringExtra(name));
        }
        return out.toString();
    }

    /** The one tag showing this text. */
    private static View tag(ViewGroup tags, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Text matching finds views whose text contains the word, ignoring case, so the size check
        // fails if a tag's text contains another tag's word.
        tags.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        return found.get(0);
    }

    /** Scrolls the grid to its end and drags up there. */
    private static void pullFooter(GridView grid, PullToRefreshView pull) {
        // Selecting the last item and then scrolling by a full height puts the grid at its very
        // end, where PullToRefreshView lets an upward drag start the footer.
        grid.setSelection(grid.getCount() - 1);
        idleUntil(() -> grid.getLastVisiblePosition() == grid.getCount() - 1);
        grid.scrollListBy(grid.getHeight());
        TextView footer = pull.findViewById(R.id.pull_to_load_text);
        // A negative dy drags upward.
        assertEquals("松开后加载", drag(pull, -150, footer));
        assertEquals("加载中...", footer.getText().toString());
    }

    /** A footer pull with no network: the tip shows and the footer is ready for the next pull. */
    private static void pullFooterOffline(GridView grid, PullToRefreshView pull) {
        ConnectivityManager cm = grid.getContext().getSystemService(ConnectivityManager.class);
        // The current network is kept so it can be restored in finally, even if an assertion
        // fails.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            pullFooter(grid, pull);
            TextView footer = pull.findViewById(R.id.pull_to_load_text);
            idleUntil(() -> "上拉加载更多".equals(footer.getText().toString()));
            assertEquals("请先设置网络", ShadowToast.getTextOfLatestToast());
        } finally {
            shadowOf(cm).setActiveNetworkInfo(online);
        }
    }

    /** A finger drag of dy pixels over the view; returns what label showed just before the lift. */
    private static String drag(View v, int dy, TextView label) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        // A downward drag starts a quarter of the way down and an upward one three quarters down,
        // so the finger stays inside the view. For dy 150 from y = 100 the moves go to 130, 160,
        // 190, 220 and 250.
        float y = dy > 0 ? v.getHeight() / 4f : v.getHeight() * 3 / 4f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 5f, 0));
        }
        // The label is read before the lift, because the lift changes it to the loading text.
        String shown = label.getText().toString();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + dy, 0));
        return shown;
    }

    /** Whether every album or banner picture in the view shows a server PNG (32x32). */
    private static boolean pictures(View v) {
        if (v.getId() == R.id.img || v.getId() == R.id.play_down_pic || v.getId() == R.id.welcome_image) {
            Drawable d = ((ImageView) v).getDrawable();
            // The server's pictures are 32 pixels wide. A view with no bitmap, or one of any other
            // size, means the picture is not loaded yet.
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 32;
        }
        // A view that is neither a picture nor a group, and a group with no children, count as
        // loaded.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (!pictures(((ViewGroup) v).getChildAt(i))) {
                return false;
            }
        }
        return true;
    }
}
