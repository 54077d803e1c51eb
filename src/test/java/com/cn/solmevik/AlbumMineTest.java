/*
 * Robolectric tests for the album screen, favourites, bought classes, the mine tab and question
 * chat. A test usually seeds the server directly with post (register, add favourites, ask
 * questions) and writes the login into shared preferences with use. It then opens a screen with an
 * intent like the app builds and waits with idleUntil for the views to show the result. After a UI
 * action, the server is queried again through post or home to confirm the change reached it.
 * Switching users only rewrites preferences, so screens started afterwards act as the new user.
 */
package com.cn.solmevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.cn.solmevik.AppRun.idleUntil;
import static com.cn.solmevik.AppRun.texts;
import static com.cn.solmevik.contract.Contracts.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.solmevik.bean.HomeResult;
import com.cn.solmevik.down.VideoDownloadService;
import com.cn.solmevik.http.HttpApi;
import com.cn.solmevik.parser.JsonTools;
import com.cn.solmevik.play.MediaPlayActivity;

import java.util.HashMap;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Album, favourites, bought, mine tab, questions, and recharge (in the buy test). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumMineTest {
    /**
     * Album 101's title as the server lists it; album, bought and favourites checks all look for
     * it.
     */
    private static final String T101 = "清华大学 计算机系 数据结构";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void albumPagesCollectShareAsk() throws Exception {
        String mid = login(AppRun.newPhone());
        AlbumActivity album = open("101");
        // The catalogue list appears only after loading, so the wait requires both the list and
        // its three rows.
        idleUntil(() -> list(album) != null && list(album).getChildCount() == 3);
        // All texts under the window joined into one string, so each expected label can be checked
        // with contains.
        String shown = texts(album.getWindow().getDecorView());
        for (String s : new String[] {T101, "价格：30", "购买专辑", "收藏", "目录", "线性表、树、图", "第2讲 栈和队列"}) {
            assertTrue(s, shown.contains(s));
        }
        // Saves a screenshot of the loaded album to target/album.png.
        AppRun.shot(album, "target/album.png");
        list(album).performItemClick(list(album).getChildAt(0), 0, 0);
        // The first row starts playback with its video id and title as extras.
        Intent play = started(album, MediaPlayActivity.class);
        assertEquals("v10101 第1讲 线性表", play.getStringExtra("videoId") + " " + play.getStringExtra("title"));
        // Opening the video records it, so the play record screen lists the same title.
        Activity record = start(PlayRecordActivity.class);
        idleUntil(() -> texts(record.getWindow().getDecorView()).contains("第1讲 线性表"));
        ((AbsListView) album.findViewById(R.id.download_grid)).performItemClick(null, 0, 0);
        assertEquals("购买专辑后才可下载", toast());
        TextView collect = album.findViewById(R.id.album_collect);
        collect.performClick();
        idleUntil(() -> "已收藏".contentEquals(collect.getText()));
        assertEquals("收藏成功", toast());
        // The server's favourites list must now hold album 101.
        assertTrue(post(COLLECTLISTURL, "mid", mid).contains("\"aid\":\"101\""));
        collect.performClick();
        idleUntil(() -> "收藏".contentEquals(collect.getText()));
        // A second tap removes it; no "101" is left anywhere in the reply.
        assertFalse(post(COLLECTLISTURL, "mid", mid).contains("101"));
        // Share is only tapped, which checks that it does not throw.
        click(album, R.id.album_share);
        click(album, R.id.album_ask);
        Intent ask = started(album, ChatActivity.class);
        // The question screen gets the same cid and aid that open() passed to the album.
        assertEquals("2 101", ask.getStringExtra("cid") + " " + ask.getStringExtra("aid"));
    }

    @Test
    public void buyShortRechargeThenBuyAndBoughtList() {
        String user = AppRun.newPhone();
        String mid = login(user);
        BuyClassesActivity none = start(BuyClassesActivity.class);
        // A new user's bought screen shows the empty layout and hides the list.
        idleUntil(() -> visible(none, R.id.buy_nodata_layout) && !visible(none, R.id.buyclass_record_listview));
        AlbumActivity album = open("101");
        TextView buy = album.findViewById(R.id.album_buy);
        idleUntil(() -> list(album) != null);
        // A credit of 10 against a price of 30 leaves the buyer 20 short, which both the toast and
        // the prefilled amount reflect.
        AppRun.SERVER.credit(user, 10);
        buy.performClick();
        AlipayActivity pay = AppRun.next(album, AlipayActivity.class);
        assertEquals("余额不足，还差20金币", toast());
        assertTrue(buy.isEnabled());
        // 充值：金额按钮填入；支付宝替身答未支付，仍发 com.cn.buy，余额不变
        EditText amount = pay.findViewById(R.id.pay_edit);
        assertEquals("20", amount.getText().toString());
        int[] buttons = {R.id.pay_text_ten, R.id.pay_text_two, R.id.pay_text_five, R.id.pay_text_bai};
        for (int i = 0; i < buttons.length; i++) {
            click(pay, buttons[i]);
            // The four buttons fill in 10, 20, 50 and 100, in the order of the array.
            assertEquals("10 20 50 100".split(" ")[i], amount.getText().toString());
        }
        click(pay, R.id.pay_query);
        idleUntil(() -> buyBroadcasts() == 1);
        // The unpaid recharge still sends one com.cn.buy broadcast but leaves the balance at 10.
        assertEquals(10, home(mid).getBalance());
        amount.setText("");
        click(pay, R.id.pay_query);
        idleUntil(() -> "请输入正确的充值金额".equals(toast()));
        // An empty amount is rejected before any broadcast, so the count stays at 1.
        assertEquals(1, buyBroadcasts());
        // 加够余额后购买成功
        AppRun.SERVER.credit(user, 20);
        buy.performClick();
        idleUntil(() -> "已购买".contentEquals(buy.getText()) && !buy.isEnabled());
        assertEquals("购买成功", toast());
        assertEquals(2, buyBroadcasts());
        assertEquals(0, home(mid).getBalance());
        // 买过后下载页不再拒绝，交给下载服务
        ShadowToast.reset();
        ((AbsListView) album.findViewById(R.id.download_grid)).performItemClick(null, 0, 0);
        assertNull(toast());
        // The download goes to the service as a started service carrying the first video's id.
        Intent down = shadowOf(app).getNextStartedService();
        assertEquals(VideoDownloadService.class.getName() + " v10101",
                down.getComponent().getClassName() + " " + down.getStringExtra("videoId"));
        BuyClassesActivity bought = start(BuyClassesActivity.class);
        ListView lv = bought.findViewById(R.id.buyclass_record_listview);
        idleUntil(() -> lv.getChildCount() == 1);
        assertTrue(texts(lv).contains(T101));
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        // Opening the bought entry shows an album that already reads 已购买.
        TextView buy2 = AppRun.next(bought, AlbumActivity.class).findViewById(R.id.album_buy);
        idleUntil(() -> "已购买".contentEquals(buy2.getText()));
    }

    @Test
    public void favouritesOpenEditDelete() {
        String mid = login(AppRun.newPhone());
        // Favourites are added on the server directly, so the screen must load both.
        post(COLLECTADDURL, "aid", "101", "type", "1", "mid", mid);
        post(COLLECTADDURL, "aid", "102", "type", "1", "mid", mid);
        ShouCangListActivity fav = start(ShouCangListActivity.class);
        ListView lv = fav.findViewById(R.id.download_record_listview);
        idleUntil(() -> lv.getChildCount() == 2);
        // Album 102 is listed first; row 0 therefore opens aid 102.
        assertTrue(texts(lv).startsWith("北京大学 信息学院 操作系统\n" + T101));
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent open = started(fav, AlbumActivity.class);
        assertEquals("2 102", open.getStringExtra("cid") + " " + open.getStringExtra("aid"));
        // 编辑模式下点删除图标：取消不删，确认才删（服务器也删）
        Supplier<View> delete = () -> lv.getChildAt(0).findViewById(R.id.delete);
        // The title button toggles edit mode, which shows or hides the delete icons.
        click(fav, R.id.title_right);
        idleUntil(() -> delete.get().getVisibility() == View.VISIBLE);
        delete.get().performClick();
        // Cancel closes the dialog without deleting; the later count of 1 shows that only the
        // confirmed delete removed a row.
        dialog(R.id.login_cancel_but);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        delete.get().performClick();
        dialog(R.id.login_right_sure);
        idleUntil(() -> lv.getChildCount() == 1);
        assertEquals("删除成功", toast());
        String left = post(COLLECTLISTURL, "mid", mid);
        assertTrue(left.contains("\"aid\":\"101\"") && !left.contains("\"aid\":\"102\""));
        click(fav, R.id.title_right);
        idleUntil(() -> delete.get().getVisibility() == View.GONE);
        // 服务器不可用：删除失败并提示，记录还在
        AppRun.SERVER.setDown(true);
        try {
            // The long-click listener is called directly to reach its delete dialog.
            lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
            dialog(R.id.login_right_sure);
            idleUntil(() -> "删除收藏记录失败".equals(toast()));
        } finally {
            AppRun.SERVER.setDown(false);
        }
        // A failed delete keeps the row in the list.
        assertEquals(1, lv.getChildCount());
        // 长按删掉最后一条：空列表提示，重新打开也是
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
        dialog(R.id.login_right_sure);
        // Once the last row is gone, the empty prompt replaces the list, and a new screen loads
        // the same empty state.
        idleUntil(() -> visible(fav, R.id.search_pub_txt) && !visible(fav, R.id.download_record_listview));
        ShouCangListActivity empty = start(ShouCangListActivity.class);
        idleUntil(() -> visible(empty, R.id.search_pub_txt));
    }

    @Test
    public void mineTabShowsUserAndRefreshesOnBuy() {
        // The other user logs in first, so the preferences end up holding the user under test.
        String user = AppRun.newPhone(), otherMid = login(AppRun.newPhone()), mid = login(user);
        post(BAIDU_PUSH_QUES, "aid", "103", "qid", "0", "mid", mid, "content", "怎么学");
        // The id of the last entry in album 103's question list is taken, so the other user's
        // reply can go to it.
        String qid = JsonTools.baiduQuestionList(post(BAIDU_PUSH_QUES_LIST, "aid", "103"))
                .getDatalist().getLast().getId();
        // The other user's reply gives the asker one message, which the mine tab shows as "1".
        post(BAIDU_PUSH_QUES, "qid", qid, "mid", otherMid, "content", "多练");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.mine);
        ImageView face = main.findViewById(R.id.mine_touxiang_icn);
        TextView balance = main.findViewById(R.id.mine_jinbi_val), msg = main.findViewById(R.id.mine_message);
        // 头像换成服务器的 32x32 图（默认图 48x48）
        idleUntil(() -> "1".contentEquals(msg.getText())
                && ((BitmapDrawable) face.getDrawable()).getBitmap().getWidth() == 32);
        assertEquals(user, ((TextView) main.findViewById(R.id.mine_account)).getText().toString());
        // 服务器不可用时的刷新：显示的余额不变
        AppRun.SERVER.setDown(true);
        try {
            // Refreshes with the server down, then keeps idling for one second of wall time to let
            // the attempt finish.
            app.sendBroadcast(new Intent("com.cn.buy"));
            long end = System.currentTimeMillis() + 1000;
            idleUntil(() -> System.currentTimeMillis() > end);
        } finally {
            AppRun.SERVER.setDown(false);
        }
        // A failed refresh leaves the shown balance at its old "0".
        assertEquals("0", balance.getText().toString());
        AppRun.SERVER.credit(user, 25);
        app.sendBroadcast(new Intent("com.cn.buy"));
        idleUntil(() -> "25".contentEquals(balance.getText()));
        // Rows and screens are parallel arrays; each tap must start the screen at the same index.
        int[] rows = {R.id.mine_message, R.id.mine_play_record, R.id.mine_play_download, R.id.mine_play_shoucang,
            R.id.mine_buy, R.id.set, R.id.mine_erweima};
        Class<?>[] screens = {MessageActivity.class, PlayRecordActivity.class, DownLoadRecordActivity.class,
            ShouCangListActivity.class, BuyClassesActivity.class, SetActivity.class, CreateErWeiMaActivity.class};
        Intent last = null;
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            last = started(main, screens[i]);
        }
        // The last row, the QR screen, receives the invite code from the server's home data.
        assertEquals(home(mid).getInviteCode(), last.getStringExtra("inviteCode"));
    }

    @Test
    public void questionsAskReplyAndMessages() {
        String asker = AppRun.newPhone(), teacher = AppRun.newPhone();
        // The teacher logs in first, so the asker is the current user when the chat opens.
        String teacherMid = login(teacher), askerMid = login(asker);
        ChatActivity chat = chat();
        ListView lv = chat.findViewById(R.id.message_listview);
        click(chat, R.id.send);
        // An empty message is refused before any request is sent.
        assertEquals("内容不能为空", toast());
        send(chat, "内存怎么复习？");
        idleUntil(() -> lv.getChildCount() == 1);
        // The question reaches album 102's list on the server.
        assertTrue(post(BAIDU_PUSH_QUES_LIST, "aid", "102").contains("内存怎么复习？"));
        // 另一位用户点这条提问回复
        use(teacher, teacherMid);
        ChatActivity chat2 = chat();
        ListView lv2 = chat2.findViewById(R.id.message_listview);
        idleUntil(() -> lv2.getChildCount() == 1);
        lv2.getChildAt(0).findViewById(R.id.chat_content).performClick();
        // Tapping a question sets the reply hint to the asker's phone.
        assertEquals("回复:" + asker, hint(chat2));
        send(chat2, "先看页表");
        idleUntil(() -> lv2.getChildCount() == 2);
        // 提问者在消息记录里看到回复，点它回复回去
        use(asker, askerMid);
        MessageActivity msgs = start(MessageActivity.class);
        ListView ml = msgs.findViewById(R.id.message_listview);
        idleUntil(() -> ml.getChildCount() == 1);
        String row = texts(ml);
        // The asker's message row names the replier, the reply text and album 102's title.
        assertTrue(row, row.contains(teacher) && row.contains("先看页表") && row.contains("北京大学 信息学院 操作系统"));
        ml.performItemClick(ml.getChildAt(0), 0, 0);
        assertEquals("回复:" + teacher, hint(msgs));
        click(msgs, R.id.send);
        assertEquals("内容不能为空", toast());
        AppRun.SERVER.setDown(true);
        try {
            send(msgs, "谢谢老师");
            idleUntil(() -> "回复失败".equals(toast()));
        } finally {
            AppRun.SERVER.setDown(false);
        }
        // A failed reply keeps the input bar open with the text still in it.
        assertTrue(visible(msgs, R.id.input));
        // on a device hiding the bar takes the focus from the field (Robolectric keeps its own)
        shadowOf(msgs).setCurrentFocus(null);
        click(msgs, R.id.send);
        // A successful reply hides the bar and is stored under the teacher's messages.
        idleUntil(() -> "已回复".equals(toast()) && !visible(msgs, R.id.input));
        assertTrue(post(MSGLIST, "mid", teacherMid).contains("谢谢老师"));
        // the list could not load: a failed send says so, a later one is stored
        AppRun.SERVER.setDown(true);
        ChatActivity offline;
        try {
            // Reuses the first chat's intent, so the same album is opened while the server is
            // down.
            offline = Robolectric.buildActivity(ChatActivity.class, chat.getIntent()).setup().get();
            // Waits until the loading dialog closes after the failed list load.
            idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            send(offline, "页表怎么算？");
            idleUntil(() -> "发送失败".equals(toast()));
        } finally {
            AppRun.SERVER.setDown(false);
        }
        click(offline, R.id.send);
        // With the server back, a second tap sends the text still left in the field and then
        // clears it.
        idleUntil(() -> ((EditText) offline.findViewById(R.id.input_edt)).length() == 0);
        assertTrue(post(BAIDU_PUSH_QUES_LIST, "aid", "102").contains("页表怎么算？"));
    }

    /** As RecommendFragment / MoreIndexActivity open an album. */
    private AlbumActivity open(String aid) {
        Intent intent = new Intent(app, AlbumActivity.class).putExtra("cid", "2").putExtra("aid", aid)
                .putExtra("pic", AppRun.SERVER.url() + "pic/a" + aid + ".png").putExtra("intro", "简介");
        return Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
    }

    /** As AlbumActivity opens its questions. */
    private ChatActivity chat() {
        Intent intent = new Intent(app, ChatActivity.class).putExtra("cid", "2").putExtra("aid", "102");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // The adapter is set only after the question list loads, so the returned chat is ready.
        idleUntil(() -> ((ListView) chat.findViewById(R.id.message_listview)).getAdapter() != null);
        return chat;
    }

    /** Taps the field (Robolectric's activity keeps its own current focus), types and sends. */
    private static void send(Activity activity, String text) {
        EditText edit = activity.findViewById(R.id.input_edt);
        edit.requestFocus();
        // Robolectric's activity keeps its own current focus, so it is set by hand to match the
        // field.
        shadowOf(activity).setCurrentFocus(edit);
        edit.setText(text);
        click(activity, R.id.send);
    }

    private static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static HomeResult home(String mid) {
        return JsonTools.homeResult(post(HOMEURL, "mid", mid));
    }

    private static void dialog(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    private static String hint(Activity activity) {
        return ((EditText) activity.findViewById(R.id.input_edt)).getHint().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static Intent started(Activity from, Class<?> expected) {
        // Asserts the class of the next started activity and returns its intent so extras can be
        // checked.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private long buyBroadcasts() {
        // Counts every com.cn.buy broadcast the application has sent during this test.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> "com.cn.buy".equals(i.getAction())).count();
    }

    /** The album's video list (CataFragment's view, wrapped), null until the album is shown. */
    private static ListView list(Activity album) {
        ViewGroup pager = album.findViewById(R.id.album_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Each pager child is a wrapper whose first child may be the list.
            View page = ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
            if (page instanceof ListView) {
                return (ListView) page;
            }
        }
        return null;
    }


    /** Registers a fresh phone user on the server and stores the login as LoginActivity does. */
    private static String login(String phone) {
        // Every user made here shares the fixed password "123456".
        String mid = AppRun.register(phone, "123456");
        use(phone, mid);
        return mid;
    }

    private static void use(String phone, String mid) {
        // Writes the same keys a login stores; calling it again switches the current user.
        AppRun.prefs().edit().putBoolean("isLogin", true).putString("val", mid).putString("regname", phone)
                .putString("username", phone).commit();
    }

    private static String post(String url, String... fields) {
        HashMap<String, String> map = new HashMap<>();
        // Fields alternate key and value; an odd count makes fields[i + 1] throw.
        for (int i = 0; i < fields.length; i += 2) {
            map.put(fields[i], fields[i + 1]);
        }
        return HttpApi.sendDataByHttpClientPost(url, map);
    }
}
