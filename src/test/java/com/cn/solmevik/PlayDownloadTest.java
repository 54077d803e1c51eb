/*
 * Robolectric tests that drive the album, player, download and record screens against the AppRun
 * test server. They check what each screen shows, which activities, services and broadcasts it
 * starts, and what ends up in DataSet, the SQLite store and external storage. Every
 * ShadowMediaPlayer created is collected in players, so last() is the player opened by the latest
 * tap. media() must register a source's duration before the tap that opens that source. DataSet
 * and the server's down switch are static and shared, so cleanUp resets both after each test.
 */
package com.cn.solmevik;

import static com.cn.solmevik.AppRun.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cn.solmevik.bean.VideoIdBean;
import com.cn.solmevik.contract.Contracts;
import com.cn.solmevik.down.DownloadInfo;
import com.cn.solmevik.down.DownloadService;
import com.cn.solmevik.down.VideoDownloadService;
import com.cn.solmevik.http.HttpApi;
import com.cn.solmevik.play.MediaPlayActivity;
import com.cn.solmevik.sqlite.DBSqliteDao;
import com.cn.solmevik.utils.DataSet;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Playback, downloads (FragmentDownLoad and the players' queue) and the play record. */
@RunWith(RobolectricTestRunner.class)
public class PlayDownloadTest {
    /**
     * Ids of album 101's three lessons, with T1–T3 as their titles in list order; online() and
     * file() build the server URL and the local path from an id.
     */
    private static final String V1 = "v10101", V2 = "v10102", V3 = "v10103";
    private static final String T1 = "第1讲 线性表", T2 = "第2讲 栈和队列", T3 = "第3讲 树与二叉树";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled in creation order by the create listener; last() relies on that order, so any
     * replacement listener must keep adding to it.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Created on the first download() call of a test and reused afterwards, so later start
     * commands reach the same instance, as they would a running service.
     */
    private VideoDownloadService service;

    @Before
    public void watchPlayers() {
        // Runs before each test; the shadow, not the MediaPlayer, is kept because the assertions
        // read its data source, position and playing state.
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
    }

    /** DataSet is static: leave no record behind. */
    @After
    public void cleanUp() {
        // Reset first so the deletions below and the next test both run against a reachable
        // server.
        AppRun.SERVER.setDown(false);
        // Each download record left by a test is deleted by video id, so the next test starts with
        // DataSet empty.
        for (DownloadInfo info : DataSet.getDownloadInfos()) {
            DataSet.deleteDown(info.getVideoId());
        }
    }

    /** A lesson from the album plays online full screen, and the play record shows it. */
    @Test
    public void mediaPlayOnlineAndPlayRecord() {
        // Playback here is online only, so storage is not mounted and DataSet is not initialised.
        login();
        // 83000 ms is 1:23, the text the total-time label must reach before the test goes on.
        media(online(V1), 83000);
        AlbumActivity album = album("简介");
        MediaPlayActivity play = Robolectric.buildActivity(MediaPlayActivity.class, tapLesson(album, 0)).setup().get();
        TextView played = play.findViewById(R.id.media_played_time), total = play.findViewById(R.id.media_total_time);
        ImageView btn = play.findViewById(R.id.media_play_btn);
        assertEquals(T1, text(play, R.id.media_title));
        // A duration label alone would show only that the player was prepared; the played label
        // leaving 00:00 shows that playback has advanced.
        idleUntil(() -> "01:23".contentEquals(total.getText()) && !"00:00".contentEquals(played.getText()));
        assertEquals(DataSource.toDataSource(online(V1)), last().getDataSource());
        // Pausing must both swap the button image to btn_play and stop the shadow player.
        btn.performClick();
        assertEquals(R.drawable.btn_play, shadowOf(btn.getDrawable()).getCreatedFromResId());
        assertFalse(last().isReallyPlaying());
        // a tap mid-bar seeks to half way (41.5 s)
        SeekBar bar = play.findViewById(R.id.media_seekbar);
        // touch() presses at the bar's centre, so on an 83 s video the seek lands at 41.5 s and
        // the played label reads 00:41, which starts with "00:4".
        touch(bar, MotionEvent.ACTION_DOWN);
        touch(bar, MotionEvent.ACTION_UP);
        idleUntil(() -> played.getText().toString().startsWith("00:4"));
        play.findViewById(R.id.media_back).performClick();
        assertTrue(play.isFinishing());
        // the lessons played (once each) are in the play record
        tapLesson(album, 2);
        tapLesson(album, 0);
        PlayRecordActivity record = Robolectric.buildActivity(PlayRecordActivity.class).setup().get();
        ListView lv = record.findViewById(R.id.play_record_listview);
        idleUntil(() -> lv.getChildCount() == 2);
        assertEquals(T1 + "\n" + T3 + "\n", AppRun.texts(lv));
        // Outside edit mode a record row opens its album, carrying aid 101.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("101", open.getStringExtra("aid"));
        // edit mode: every row gets a delete icon; a tap unmarks a row
        record.findViewById(R.id.title_right).performClick();
        idleUntil(() -> deleteShown(lv, 0) && deleteShown(lv, 1));
        // In edit mode a row tap toggles that row's icon and starts no activity, which the null
        // check below confirms.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        idleUntil(() -> !deleteShown(lv, 0) && deleteShown(lv, 1));
        assertNull(shadowOf(app).getNextStartedActivity());
        // The confirmed delete removes T3 from both the list and the database, leaving T1 as the
        // only stored play.
        lv.getChildAt(1).findViewById(R.id.delete).performClick();
        dialog(R.id.login_right_sure);
        idleUntil(() -> lv.getChildCount() == 1);
        assertEquals(T1, new DBSqliteDao(app).findAllVideoId().get(0).getTitle());
    }

    /** The two player screens, and DownloadService's queue fed by the first. */
    @Test
    public void playerScreensQueueDownloadsAndPlayLocally() {
        // start() also mounts storage and runs MainActivity, so DataSet is ready before the
        // catalog and the download queue are used.
        start();
        AlbumActivity album = album("简介");
        // These two taps put V1 and V2 in the play record; the catalog checked below then lists
        // exactly these two lessons.
        tapLesson(album, 0);
        tapLesson(album, 1);
        // bindService (BIND_AUTO_CREATE) gets the created service's binder
        DownloadService queue = Robolectric.buildService(DownloadService.class).create().get();
        DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) queue.onBind(null);
        // Lets the player screen's bindService connect to this same service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), binder);
        VideoPlayerTwoActivity two = Robolectric.buildActivity(VideoPlayerTwoActivity.class,
                player(VideoPlayerTwoActivity.class)).setup().get();
        shadowOf(app).clearStartedServices(); // Robolectric records the bind as a start too
        ListView cat = two.findViewById(R.id.catalog_listview);
        idleUntil(() -> cat.getChildCount() == 2);
        // Each row reads as its title followed by its download label.
        assertEquals(T1 + "\n下载\n" + T2 + "\n下载\n", AppRun.texts(cat));
        media(online(V2), 60000);
        // rowChild taps row 1 first so its buttons are wired up, and the play tap then opens V2's
        // server URL.
        rowChild(cat, 1, R.id.category_play_img).performClick();
        SeekBar bar = two.findViewById(R.id.skbProgress);
        idleUntil(() -> bar.getProgress() > 0);
        assertEquals(DataSource.toDataSource(online(V2)), last().getDataSource());
        // idle service: started; busy: a broadcast; a repeat: a toast
        rowChild(cat, 0, R.id.category_play_down).performClick();
        assertEquals("文件已加入下载队列", ShadowToast.getTextOfLatestToast());
        Intent start = shadowOf(app).getNextStartedService();
        queue.onStartCommand(start, 0, 1);
        assertFalse(binder.isStop());
        // While the queue is busy, a second request goes out as a downloading broadcast and not as
        // a new service start.
        rowChild(cat, 1, R.id.category_play_down).performClick();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(1, broadcasts("demo.service.downloading"));
        // Asking again for V1, which is already queued, gives only the already-exists toast.
        rowChild(cat, 0, R.id.category_play_down).performClick();
        assertEquals("文件已存在", ShadowToast.getTextOfLatestToast());
        // Both ids end up downloaded in DataSet and the binder reports stopped; one downloaded
        // broadcast is sent per file, and each file holds 204800 bytes.
        idleUntil(() -> DataSet.findDownVideoByVid(V1) && DataSet.findDownVideoByVid(V2) && binder.isStop());
        assertEquals(2, broadcasts("demo.service.downloaded"));
        assertEquals(204800, file(V2).length());
        // Three lists what DataSet holds and plays the file
        VideoPlayerThreeActivity three = Robolectric.buildActivity(VideoPlayerThreeActivity.class,
                player(VideoPlayerThreeActivity.class)).setup().get();
        ListView cat3 = three.findViewById(R.id.catalog_listview);
        idleUntil(() -> cat3.getChildCount() == 2);
        // The duration is registered under the local path, the source this screen passes to the
        // player.
        media(file(V1).getPath(), 50000);
        rowChild(cat3, 0, R.id.video_catelog_item_title).performClick();
        SeekBar bar3 = three.findViewById(R.id.skbProgress);
        idleUntil(() -> bar3.getProgress() > 0);
        assertEquals(DataSource.toDataSource(file(V1).getPath()), last().getDataSource());
    }

    /**
     * The two player screens with players that, as a device's, fail a call made in a wrong
     * state; questions and replies; failed requests.
     */
    @Test
    public void playerScreensKeepPlayerStatesAndPostQuestions() throws Exception {
        start();
        // EMULATE makes the shadow treat a call in the wrong player state as a real device would,
        // so a misordered call fails the test.
        ShadowMediaPlayer.setCreateListener((p, s) -> {
            s.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(s);
        });
        // An empty V1 file, a download record and a play record give both screens a catalog row,
        // and give VideoPlayerThree a local file to open.
        file(V1).getParentFile().mkdirs();
        new FileOutputStream(file(V1)).close();
        DataSet.addDownloadInfo(new DownloadInfo(V1, 100, null, 400, new Date()));
        VideoIdBean played = new VideoIdBean();
        played.setVideoId(V1);
        new DBSqliteDao(app).addVideoId(played);
        // A second user, whose question the reply further down answers.
        String other = AppRun.newPhone(), otherMid = AppRun.register(other, "123456");
        // The same scenario runs on each player screen in turn.
        for (Class<? extends Activity> screen : List.of(VideoPlayerTwoActivity.class, VideoPlayerThreeActivity.class)) {
            // the server fails: the question list, a question (the dialog keeps it), collecting
            AppRun.SERVER.setDown(true);
            Activity failed = Robolectric.buildActivity(screen, player(screen)).setup().get();
            String asked = "无列表时提问" + screen.getSimpleName(), reply = "看教材" + screen.getSimpleName();
            ask(failed, asked);
            idleUntil(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            failed.findViewById(R.id.video_shoucang).performClick();
            idleUntil(() -> failed.findViewById(R.id.video_shoucang).isEnabled());
            assertEquals("收藏失败...", ShadowToast.getTextOfLatestToast());
            // back up, the question is posted with no list to show it in
            AppRun.SERVER.setDown(false);
            // With the server back up, submitting the still-open dialog posts the question; the
            // server's question list is checked because the failed screen has no list.
            dialog(R.id.question_ok);
            idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertTrue(post(Contracts.BAIDU_PUSH_QUES_LIST, "cid", "2", "aid", "101").contains(asked));
            // a reply to another user's question is linked to it
            post(Contracts.BAIDU_PUSH_QUES, "cid", "2", "aid", "101", "qid", "0", "mid", otherMid, "content", "怎么复习？");
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, player(screen)).setup();
            Activity a = controller.get();
            ListView chat = a.findViewById(R.id.chat_listview);
            idleUntil(() -> chat.getAdapter() != null);
            // Tapping that last row opens a reply dialog whose hint names the other user's phone,
            // and the reply reaches that user's message list.
            int row = chat.getAdapter().getCount() - 1;
            chat.getOnItemClickListener().onItemClick(chat, null, row, row);
            TextView edit = ShadowDialog.getLatestDialog().findViewById(R.id.question_edit);
            assertEquals("回复:" + other, edit.getHint());
            ask(a, reply);
            idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertTrue(post(Contracts.MSGLIST, "mid", otherMid).contains(reply));
            // the seek bar before a video is chosen; play; a user pause outlasts leaving and returning
            SeekBar bar = a.findViewById(R.id.skbProgress);
            // Touching the seek bar before any video is chosen must not throw or start a player.
            touch(bar, MotionEvent.ACTION_DOWN);
            touch(bar, MotionEvent.ACTION_UP);
            ListView cat = a.findViewById(R.id.catalog_listview);
            idleUntil(() -> cat.getChildCount() > 0);
            // VideoPlayerTwo plays the server URL and VideoPlayerThree plays the local file, each
            // with a registered duration.
            media(screen == VideoPlayerTwoActivity.class ? online(V1) : file(V1).getPath(), 60000);
            rowChild(cat, 0, R.id.category_play_img).performClick();
            idleUntil(() -> bar.getProgress() > 0);
            View play = a.findViewById(R.id.btnPlay);
            // A user pause must survive the pause and resume cycle, so resuming must not restart
            // playback.
            play.performClick();
            controller.pause().resume();
            AppRun.idleUntil(() -> true);
            assertFalse(last().isReallyPlaying());
            // a surface destroyed while playing and created again plays on from where it was
            play.performClick();
            int at = last().getCurrentPositionRaw();
            SurfaceHolder holder = ((SurfaceView) a.findViewById(R.id.surfaceview)).getHolder();
            ((SurfaceHolder.Callback) a).surfaceDestroyed(holder);
            ((SurfaceHolder.Callback) a).surfaceCreated(holder);
            idleUntil(() -> last().isReallyPlaying());
            assertTrue(last().getCurrentPositionRaw() >= at);
        }
        // Three with storage not mounted: nothing to play, and no player error
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        VideoPlayerThreeActivity three = Robolectric.buildActivity(VideoPlayerThreeActivity.class,
                player(VideoPlayerThreeActivity.class)).setup().get();
        ListView cat3 = three.findViewById(R.id.catalog_listview);
        idleUntil(() -> cat3.getChildCount() > 0);
        rowChild(cat3, 0, R.id.category_play_img).performClick();
        AppRun.idleUntil(() -> true);
        assertFalse(last().isReallyPlaying());
    }

    /** Opens the question dialog (or uses the reply dialog shown), types and submits. */
    private static void ask(Activity screen, String text) {
        // A reply dialog opened from a chat row is already showing and is reused; otherwise the
        // question button opens a new dialog.
        if (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()) {
            screen.findViewById(R.id.wechat_dayi).performClick();
        }
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.question_edit)).setText(text);
        dialog(R.id.question_ok);
    }

    /**
     * fields are alternating keys and values, and an odd count throws at fields[i + 1]. The
     * server's raw response text is returned for contains checks.
     */
    private static String post(String url, String... fields) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            map.put(fields[i], fields[i + 1]);
        }
        return HttpApi.sendDataByHttpClientPost(url, map);
    }

    /** Downloads of a bought album, kept over a restart, played and deleted with the file; a failure. */
    @Test
    public void downloadOnBoughtAlbumRecordPlayDelete() {
        // start() returns the new user's phone; the credit made to that account before the
        // purchase below.
        AppRun.SERVER.credit(start(), 30);
        // opened as a banner opens it, with no intro: the album's own goes into down_record
        AlbumActivity album = album("");
        TextView buy = album.findViewById(R.id.album_buy);
        buy.performClick();
        idleUntil(() -> "已购买".contentEquals(buy.getText()));
        album.findViewById(R.id.album_tab_down).performClick();
        AbsListView grid = album.findViewById(R.id.download_grid);
        // One grid cell per lesson; a cell's background changes to video_download once its file is
        // complete.
        idleUntil(() -> grid.getChildCount() == 3);
        download(grid, 0);
        idleUntil(() -> shadowOf(cell(grid, 0).getBackground()).getCreatedFromResId() == R.drawable.video_download);
        // A finished download is the full 204800 bytes served for a lesson.
        assertEquals(204800, file(V1).length());
        download(grid, 1);
        idleUntil(() -> shadowOf(cell(grid, 1).getBackground()).getCreatedFromResId() == R.drawable.video_download);
        // With the server down, the third cell shows the error text and no file is created.
        AppRun.SERVER.setDown(true);
        download(grid, 2);
        idleUntil(() -> "异常".contentEquals(cell(grid, 2).getText()));
        assertFalse(file(V3).exists());
        // DownLoadRecordActivity runs DataSet.init, which drops memory and reads download.db again
        DownLoadRecordActivity record = Robolectric.buildActivity(DownLoadRecordActivity.class).setup().get();
        ListView lv = record.findViewById(R.id.download_record_listview);
        idleUntil(() -> lv.getChildCount() == 2);
        assertEquals(T1 + "\n" + T2 + "\n", AppRun.texts(lv));
        assertEquals("线性表、树、图与查找排序，配408真题讲解。", new DBSqliteDao(app).findAllDownPlay().get(0).getIntro());
        // Row 1 (T2) starts MediaPlayActivity with isLocalPlay set, and building it from that
        // intent plays V2's file.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        Intent local = shadowOf(app).getNextStartedActivity();
        assertTrue(local.getBooleanExtra("isLocalPlay", false));
        media(file(V2).getPath(), 65000);
        Robolectric.buildActivity(MediaPlayActivity.class, local).setup();
        idleUntil(() -> last().isReallyPlaying());
        assertEquals(DataSource.toDataSource(file(V2).getPath()), last().getDataSource());
        // long press: cancel keeps, confirm deletes; edit mode has a delete icon
        AdapterView.OnItemLongClickListener longPress = lv.getOnItemLongClickListener();
        longPress.onItemLongClick(lv, lv.getChildAt(0), 0, 0);
        dialog(R.id.login_cancel_but);
        longPress.onItemLongClick(lv, lv.getChildAt(0), 0, 0);
        dialog(R.id.login_right_sure);
        idleUntil(() -> lv.getChildCount() == 1);
        assertFalse(DataSet.hasDownloadInfo(V1) || file(V1).exists());
        // Deleting the last row in edit mode shows the empty view and leaves both the database and
        // DataSet empty.
        record.findViewById(R.id.title_right).performClick();
        idleUntil(() -> deleteShown(lv, 0));
        lv.getChildAt(0).findViewById(R.id.delete).performClick();
        dialog(R.id.login_right_sure);
        assertEquals(View.VISIBLE, record.findViewById(R.id.search_pub_txt).getVisibility());
        assertTrue(new DBSqliteDao(app).findAllDownPlay().isEmpty() && DataSet.getDownloadInfos().isEmpty());
    }

    /** The app starts (MainActivity runs DataSet.init) for a fresh user, storage mounted. */
    private String start() {
        String user = login();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildActivity(MainActivity.class).setup();
        return user;
    }

    /** Taps a download cell (0% shows), runs the VideoDownloadService it starts. */
    private void download(AbsListView grid, int position) {
        // The cell must first show 0%, which confirms the start was queued. The start id is
        // position + 1, and the service is built once from the first intent.
        grid.performItemClick(grid.getChildAt(position), position, position);
        idleUntil(() -> "0%".contentEquals(cell(grid, position).getText()));
        Intent intent = shadowOf(app).getNextStartedService();
        service = service != null ? service : Robolectric.buildService(VideoDownloadService.class, intent).create().get();
        service.onStartCommand(intent, 0, position + 1);
    }

    private static TextView cell(AbsListView grid, int position) {
        // The text inside a grid cell, reading "0%", the error text, or blank when the file is
        // done.
        return grid.getChildAt(position).findViewById(R.id.download_tv);
    }

    private static boolean deleteShown(ListView lv, int row) {
        // Reads the delete icon on a visible child row; throws if the row is not laid out.
        return lv.getChildAt(row).findViewById(R.id.delete).getVisibility() == View.VISIBLE;
    }

    private static void dialog(int button) {
        // Clicks a button in the most recently shown dialog, whichever screen opened it.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /** Taps the row (it hooks up its buttons), returns a button. */
    private static View rowChild(ListView lv, int row, int id) {
        // Tapping the row before reading the child makes sure the button's listener is set.
        lv.performItemClick(lv.getChildAt(row), row, row);
        return lv.getChildAt(row).findViewById(id);
    }

    /** Album 101 opened as the home grid opens it, with the given intro. */
    private AlbumActivity album(String intro) {
        // The extras match those the home grid sends. The wait needs the pager to have built a
        // lesson ListView holding all three lessons, so lessons() may return null until then.
        Intent intent = new Intent(app, AlbumActivity.class).putExtra("cid", "2").putExtra("aid", "101")
                .putExtra("pic", AppRun.SERVER.url() + "pic/a101.png").putExtra("intro", intro);
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        idleUntil(() -> lessons(album.findViewById(R.id.album_pager)) != null
                && lessons(album.findViewById(R.id.album_pager)).getChildCount() == 3);
        return album;
    }

    /** Taps a lesson; returns the MediaPlayActivity intent it starts. */
    private Intent tapLesson(AlbumActivity album, int position) {
        ListView lv = lessons(album.findViewById(R.id.album_pager));
        // Each tap must start MediaPlayActivity, and the returned intent can build that activity.
        lv.performItemClick(lv.getChildAt(position), position, position);
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaPlayActivity.class.getName(), play.getComponent().getClassName());
        return play;
    }

    private static ListView lessons(View v) {
        // Depth-first search that returns the first ListView found under v, or null if there is
        // none.
        ListView found = v instanceof ListView ? (ListView) v : null;
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = lessons(((ViewGroup) v).getChildAt(i));
        }
        return found;
    }

    private Intent player(Class<?> screen) {
        // Opens lesson id 0 of album 101 in category 2 on either player screen.
        return new Intent(app, screen).putExtra("cid", "2").putExtra("aid", "101").putExtra("id", "0");
    }

    private static void media(String source, int durationMs) {
        // A preparation delay of 0 lets the player prepare as soon as it is asked, so only the
        // given duration matters.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    private ShadowMediaPlayer last() {
        // Throws if no player has been created yet.
        return players.get(players.size() - 1);
    }

    private long broadcasts(String action) {
        // Counts every broadcast with that action sent in the app during this test.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).count();
    }

    private static String online(String videoId) {
        // Builds the URL the test server serves the lesson video from.
        return AppRun.SERVER.url() + "video/" + videoId + ".mp4";
    }

    private static File file(String videoId) {
        // Builds the path under external storage where a downloaded lesson's file is expected.
        return new File(Environment.getExternalStorageDirectory(), "CCDownload/" + videoId + ".mp4");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void touch(View v, int action) {
        // Presses at the view's laid-out centre; on a seek bar this means half of the duration.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
    }

    /** Registers a fresh phone user on the server and stores the login as LoginActivity does. */
    private static String login() {
        String phone = AppRun.newPhone();
        String mid = AppRun.register(phone, "123456");
        AppRun.prefs().edit().putBoolean("isLogin", true).putString("val", mid).putString("regname", phone)
                .putString("username", phone).commit();
        return phone;
    }
}
