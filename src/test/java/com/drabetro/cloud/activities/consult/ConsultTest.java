/*
 * Robolectric tests drive the consult screens against the local TestServer: the tab fragment with
 * its menu strip, the paged list, the detail activity and the type-selection upload activity. Each
 * test builds one screen, then polls with await, which idles the main looper between checks so
 * work the screen posts there can run. The fields fragment and activity decide where view, text
 * and shown look up views. The server and login helpers write the stored server URL and account
 * that the screens read. Several tests change TestServer.data before opening a screen and read it
 * back afterwards to check what the app sent.
 */
package com.drabetro.cloud.activities.consult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cj.yun.dangyang.R;
import com.cytero.librarys.utils.XmlUtils;
import com.cytero.librarys.views.refresh.PullToRefreshListView;
import com.drabetro.cloud.TestServer;
import com.drabetro.cloud.activities.LoginActivity;
import com.drabetro.cloud.activities.broken.NewsBrokeEditActivity.UploadFileEntity;
import com.drabetro.cloud.entities.ConsultStartDataEntity;
import com.drabetro.cloud.entities.FileEntity;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.entities.MenuChildEntityListData;
import com.drabetro.cloud.entities.NewBrokeItem;
import com.drabetro.cloud.fragments.LinkFragment;
import com.drabetro.cloud.views.ConsultDetailVideoView;
import com.drabetro.cloud.views.ConsultTwoDetailAudioView;
import com.drabetro.cloud.views.MyQuestionAnswerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ConsultTest {
    /**
     * Application context, shared with the screens under test through the XmlUtils settings
     * written by server and login.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Plain activity created in setUp; add puts fragments into its content view, and started falls
     * back to it when no activity is set.
     */
    private FragmentActivity host;
    /**
     * Set by add; when non-null, view looks up ids in this fragment's view instead of in activity.
     */
    private Fragment fragment;
    /**
     * Set by detail, type or directly by a test; used by view only while fragment is null.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the host through create, start and resume, so fragment transactions on it
        // can commit.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        server(true);
    }

    /**
     * Each time the condition is evaluated, the main looper first advances 20 ms, so results
     * posted by loads are delivered before the check; returns whatever TestServer.await reports.
     */
    private static boolean await(BooleanSupplier condition) {
        return TestServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /**
     * A negative index picks the last entry, e.g. with 21 consults consult(-1) reads index 20,
     * which sent uses to find the consult just added by a send.
     */
    private static JSONObject consult(int index) throws Exception {
        JSONArray consults = TestServer.data().getJSONArray("consults");
        return consults.getJSONObject(index < 0 ? consults.size() - 1 : index);
    }

    /**
     * Down stores a loopback URL on port 1, where no server from these tests listens, so requests
     * fail and the load-failure paths run.
     */
    private void server(boolean up) {
        if (up) {
            TestServer.use(app);
        } else {
            XmlUtils.getInstance(app).saveKey("server_url", "http://127.0.0.1:1/");
        }
    }

    private void login() {
        // Storing an account JSON with a memberid is what the screens treat as logged in; before
        // it, my-consult and follow show the login prompt.
        XmlUtils.getInstance(app).saveKey("account_info", "{\"memberid\":\"1\"}");
    }

    /**
     * Message of the most recently shown alert dialog; fails if no alert has been shown.
     */
    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void clickPositive() {
        // Idling before the click lets a dialog posted by the previous click appear, and idling
        // after lets the button's work run before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        // Looks in the fragment's view once a fragment was added, otherwise in the activity.
        return fragment != null ? fragment.getView().findViewById(id) : activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private boolean shown(int id) {
        // Returns false instead of failing once the fragment's view is gone, e.g. after the
        // fragment was removed.
        return (fragment == null || fragment.getView() != null) && view(id).getVisibility() == View.VISIBLE;
    }

    private Intent started() {
        // Takes the next intent started from the current activity or, without one, from the host;
        // each call consumes one intent.
        return shadowOf(activity != null ? activity : host).getNextStartedActivity();
    }

    private void add(Fragment newFragment) {
        // The field is set before the commit because the await below and every later lookup read
        // it.
        fragment = newFragment;
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        await(() -> fragment.getView() != null);
    }

    /**
     * Sets style and is_force in the server's consult/start reply, opens a fresh tab fragment and
     * waits until the strip ends with lastTab. Style 1 with force gives newest, isforced, rank,
     * 城建, 教育; style 0 without force gives only newest and rank.
     */
    private String tabs(String lastTab, int style, boolean force) throws Exception {
        TestServer.data().getJSONObject("consult/start").fluentPut("style", style).fluentPut("is_force", force);
        add(new ConsultTwoTabFragment());
        await(() -> tabs().endsWith(lastTab + ","));
        return tabs();
    }

    private ConsultContainers container() {
        // The tab container is a child fragment tagged with its class name; null until it is
        // attached.
        return (ConsultContainers) fragment.getChildFragmentManager().findFragmentByTag(ConsultContainers.class.getName());
    }

    /**
     * Each label is followed by a comma, e.g. "a,b,"; empty while the container or its view is
     * missing, so await can poll before the strip exists.
     */
    private String tabs() {
        String names = "";
        LinearLayout strip = container() == null || container().getView() == null ? null
                : (LinearLayout) container().findView(R.id.consult_tabs);
        for (int i = 0; strip != null && i < strip.getChildCount(); i++) {
            names += ((TextView) strip.getChildAt(i)).getText() + ",";
        }
        return names;
    }

    @Test
    public void tabShowsMenusAndNewestConsults() throws Exception {
        assertEquals(app.getString(R.string.newest) + "," + app.getString(R.string.isforced) + ","
                + app.getString(R.string.rank) + ",城建,教育,", tabs("教育", 1, true));
        // The first pager page is found by the support library's FragmentPagerAdapter tag,
        // "android:switcher:" plus pager id plus ":0".
        ListView list = ((PullToRefreshListView) container().getChildFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.consult_pager + ":0").getView().findViewById(R.id.searchnews_listview)).getRefreshableView();
        // 17 counts list entries including the header; entry 1 holds the newest consult, 咨询20.
        assertTrue(await(() -> list.getCount() == 17));
        assertEquals("咨询20", ((NewBrokeItem) list.getItemAtPosition(1)).getTitle());
        assertTrue(shown(R.id.first_view));
    }

    @Test
    public void menuFollowsStyleAndForce() throws Exception {
        String fixed = app.getString(R.string.newest) + "," + app.getString(R.string.rank) + ",";
        // Style 0 without force shows only the fixed tabs; style 2 adds the menus but still no
        // forced tab.
        assertEquals(fixed, tabs(app.getString(R.string.rank), 0, false));
        assertEquals(fixed + "城建,教育,", tabs("教育", 2, false));
    }

    @Test
    public void tabButtonsOpenTheirScreens() throws Exception {
        tabs("教育", 1, true);
        // Logged out, my-consult shows the login prompt, and its positive button opens the login
        // screen.
        view(R.id.government_my_consult).performClick();
        assertEquals(app.getString(R.string.please_login), alert());
        clickPositive();
        assertTrue(started().getComponent().getClassName().endsWith("LoginActivity"));
        login();
        view(R.id.government_my_consult).performClick();
        Intent intent = started();
        assertEquals(MyConsultTwoActivity.class.getName(), intent.getComponent().getClassName());
        // The start data passed on carries the is_force value set through tabs above.
        assertTrue(((ConsultStartDataEntity) intent.getSerializableExtra("startData")).isIs_force());
        view(R.id.government_consult_notes).performClick();
        // The notes screen receives the two menu entries that appear as tabs.
        assertEquals(2, ((MenuChildEntityListData) started().getSerializableExtra("MenuChildEntityListData")).getList().size());
        // The department title hides the tab container and shows a LinkFragment tagged "1" holding
        // the department URL.
        view(R.id.department_tv_title).performClick();
        assertTrue(await(() -> container().isHidden()));
        LinkFragment link = (LinkFragment) fragment.getChildFragmentManager().findFragmentByTag("1");
        assertEquals("http://m.portal.example/bumen", link.getArguments().getString("url"));
    }

    @Test
    public void tabRetriesFailedLoadFromLoadingView() throws Exception {
        // Starting with the server unreachable makes the tab load fail, so the retry image
        // appears.
        server(false);
        add(new ConsultTwoTabFragment());
        assertTrue(await(() -> shown(R.id.add_load_image)));
        // The sleep and idle let any background work from this click finish and post its result
        // before the server is restored.
        view(R.id.consult_tv_title).performClick();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        server(true);
        // The retry image reloads; success fills the tabs and hides loading_view.
        view(R.id.add_load_image).performClick();
        assertTrue(await(() -> tabs().endsWith("教育,")));
        assertTrue(!shown(R.id.loading_view));
    }

    @Test
    public void leavingTheTabWhileItsMenuLoadsCancelsTheRequest() throws Exception {
        tabs("教育", 1, true);
        // A socket on an ephemeral loopback port with backlog 1 accepts the menu request but
        // answers only when the test writes, holding the request open.
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            XmlUtils.getInstance(app).saveKey("server_url", "http://127.0.0.1:" + slow.getLocalPort() + "/");
            view(R.id.consult_tv_title).performClick();
            // accept blocks until the click's request connects, so the fragment is removed while
            // that request is in flight.
            Socket socket = slow.accept();
            host.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            // Makes the removal take effect now, before any reply is written.
            host.getSupportFragmentManager().executePendingTransactions();
            Thread.sleep(300);
            // Content-Length 22 matches the body {"status":1,"data":[]}, which is 22 characters;
            // the test has no assertions and passes only if handling this late reply for the
            // removed fragment throws nothing.
            socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 22\r\n\r\n{\"status\":1,\"data\":[]}".getBytes());
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Opens a ConsultListFragment for a menu with the given list type and area, passed as
     * "menuItem", and waits until the list holds count entries including headers.
     */
    private ListView list(int listType, int areaId, int count) {
        MenuChildEntity menu = new MenuChildEntity();
        menu.setList_type(listType);
        menu.setAreaid(areaId);
        Bundle bundle = new Bundle();
        bundle.putSerializable("menuItem", menu);
        ConsultListFragment list = new ConsultListFragment();
        list.setArguments(bundle);
        add(list);
        ListView listView = ((PullToRefreshListView) view(R.id.searchnews_listview)).getRefreshableView();
        assertTrue(await(() -> listView.getCount() == count));
        return listView;
    }

    @Test
    public void listPagesWithSlidesAndRowOpensDetail() {
        ListView list = list(1, 0, 17);
        // One header precedes the rows; pulling up loads the next page, growing 17 entries to 22.
        assertEquals(1, list.getHeaderViewsCount());
        ((ConsultListFragment) fragment).onPullUpToRefresh(null);
        assertTrue(await(() -> list.getCount() == 22));
        // Clicking entry 1 opens the detail with contentId "20"; a fresh view of that row then
        // draws its title in 0xff999999.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        assertEquals("20", started().getStringExtra("contentId"));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(0xff999999, ((TextView) row.findViewById(R.id.consult_item_title)).getCurrentTextColor());
    }

    @Test
    public void listLastPageEndsWithToast() {
        // List type 4 in area 2 gives 2 entries, and asking for more shows the dataisover toast.
        list(4, 2, 2);
        ((ConsultListFragment) fragment).onPullUpToRefresh(null);
        assertEquals(app.getString(R.string.dataisover), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reports whether shownId became visible: consultdetail_layout after a successful load,
     * add_load_image after a failed one.
     */
    private boolean detail(String id, int shownId) {
        Intent intent = new Intent(app, ConsultTwoDetailActivity.class).putExtra("contentId", id);
        activity = Robolectric.buildActivity(ConsultTwoDetailActivity.class, intent).setup().get();
        return await(() -> shown(shownId));
    }

    @Test
    public void detailShowsAllParts() {
        assertTrue(detail("1", R.id.consultdetail_layout));
        assertEquals("路灯不亮", text(R.id.consultdetail_title));
        assertEquals("小区路灯坏了", text(R.id.consultdetail_content));
        // The file area holds a group of two image thumbnails, then a video view, then an audio
        // view.
        ViewGroup files = (ViewGroup) view(R.id.consultdetail_file);
        ViewGroup thumbs = (ViewGroup) files.getChildAt(0);
        assertEquals(2, thumbs.getChildCount());
        assertTrue(files.getChildAt(1) instanceof ConsultDetailVideoView);
        assertTrue(files.getChildAt(2) instanceof ConsultTwoDetailAudioView);
        assertEquals("已受理 · 城建局", text(R.id.group_name));
        assertTrue(shown(R.id.supervision_consult) && shown(R.id.consultdetail_suggest_state));
        assertEquals(1, ((ListView) view(R.id.government_detail_consult_lv)).getCount());
        // Tapping thumbnail 1 starts a viewer with index 1; tapping the first reply starts a
        // screen with groupid "11".
        thumbs.getChildAt(1).performClick();
        assertEquals(1, started().getIntExtra("index", -1));
        View reply = ((ViewGroup) view(R.id.consultdetail_suggest_content)).getChildAt(0);
        assertTrue(reply instanceof MyQuestionAnswerView);
        reply.performClick();
        assertEquals("11", started().getStringExtra("groupid"));
    }

    @Test
    public void detailDiggAndFollowActOnceLoaded() throws Exception {
        // With the server down, digg and follow clicks before the detail has loaded open no
        // dialog.
        server(false);
        assertTrue(detail("1", R.id.add_load_image));
        view(R.id.rl_digg).performClick();
        view(R.id.ll_attention).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        server(true);
        view(R.id.add_load_image).performClick();
        // After the retry the count reads 2; one digg raises it to 3 on screen and in server data,
        // without login.
        assertTrue(await(() -> "2".equals(text(R.id.digg_num_detail))));
        view(R.id.rl_digg).performClick();
        assertTrue(await(() -> "3".equals(text(R.id.digg_num_detail))));
        assertEquals(3, consult(0).getIntValue("digg"));
        // Follow while logged out prompts login; the login activity is built from the started
        // intent and submitted, then the detail becomes current again.
        view(R.id.ll_attention).performClick();
        clickPositive();
        Activity detail = activity;
        activity = Robolectric.buildActivity(LoginActivity.class, started()).setup().get();
        ((TextView) view(R.id.login_username)).setText("demo");
        ((TextView) view(R.id.login_password)).setText("123456");
        view(R.id.login_submit).performClick();
        assertTrue(await(() -> activity.isFinishing()));
        activity = detail;
        view(R.id.ll_attention).performClick();
        // Follow now succeeds: the icon shows the collected state and the server's follow count is
        // 1.
        assertTrue(await(() -> app.getString(R.string.txicon_collect_had).equals(text(R.id.attention_icon_tv))));
        assertEquals(1, consult(0).getIntValue("follow"));
    }

    @Test
    public void aRepeatedDiggIsRefusedAndKeepsTheCount() throws Exception {
        login();
        assertTrue(detail("1", R.id.consultdetail_layout));
        // The first digg takes 2 to 3; after reopening the detail a second digg is refused with a
        // toast, and neither screen nor server count changes.
        view(R.id.rl_digg).performClick();
        assertTrue(await(() -> "3".equals(text(R.id.digg_num_detail))));
        assertTrue(detail("1", R.id.consultdetail_layout));
        view(R.id.rl_digg).performClick();
        assertTrue(await(() -> "已经点过赞了".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("3", text(R.id.digg_num_detail));
        assertEquals(3, consult(0).getIntValue("digg"));
    }

    @Test
    public void detailTransferSummaryFromLastEntryWhenStatusSet() throws Exception {
        // Consult index 1 (id "2") gets status 3 and two transfer entries; fastjson accepts the
        // unquoted keys and single quotes. Each entry becomes a new line of label·groupname date,
        // so the empty group name yields "已回复· 05-03".
        JSONObject consult = consult(1).fluentPut("status", 3).fluentPut("transfer", JSON.parseArray(
                "[{status:0,groupname:'城建局',createdstr:'05-02'},{status:3,groupname:'',createdstr:'05-03'}]"));
        assertTrue(detail("2", R.id.consultdetail_layout));
        assertEquals("已回复", text(R.id.group_name));
        assertEquals("\n已转交·城建局 05-02\n已回复· 05-03", text(R.id.process_government));
        // With status 0 the group-name row is hidden.
        consult.put("status", 0);
        assertTrue(detail("2", R.id.consultdetail_layout));
        assertTrue(!shown(R.id.ll_group_name));
    }

    @Test
    public void detailOfUnknownIdShowsFailure() {
        // An id missing from server data shows load_fail_null and keeps the content hidden.
        assertTrue(detail("999", R.id.add_load_image));
        assertEquals(app.getString(R.string.load_fail_null), text(R.id.add_load_text));
        assertTrue(!shown(R.id.consultdetail_layout));
    }

    /**
     * Upload sources live in the cache dir as index.png; tests write them only when an upload
     * should succeed.
     */
    private File file(int index) {
        return new File(app.getCacheDir(), index + ".png");
    }

    /**
     * Logs in and opens ConsultTypeActivity with count image uploads pointing at file(i), empty
     * lists of uploaded paths and files, and fixed title, content and department.
     */
    private void type(int count) {
        login();
        ArrayList<UploadFileEntity> files = new ArrayList<UploadFileEntity>();
        for (int i = 0; i < count; i++) {
            files.add(new UploadFileEntity(file(i).getPath(), "image", i));
        }
        Intent intent = new Intent(app, ConsultTypeActivity.class).putParcelableArrayListExtra("uploadFiles", files)
                .putStringArrayListExtra("uploadPaths", new ArrayList<String>())
                .putParcelableArrayListExtra("uploadSuccessFiles", new ArrayList<FileEntity>())
                .putExtra("title", "井盖丢失").putExtra("content", "路口井盖").putExtra("department", "1");
        activity = Robolectric.buildActivity(ConsultTypeActivity.class, intent).setup().get();
    }

    /**
     * A finished send closes the activity with RESULT_OK; the new consult is the last entry in
     * server data.
     */
    private JSONObject sent() throws Exception {
        assertTrue(await(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return consult(-1);
    }

    @Test
    public void typeSendsConsultWithUploadedImages() throws Exception {
        for (int i = 0; i < 3; i++) {
            Files.write(file(i).toPath(), new byte[20000]);
        }
        type(3);
        ((ListView) view(R.id.consult_department_type_list)).performItemClick(null, 2, 2);
        view(R.id.consult_department_type_next).performClick();
        // The first positive confirms sending; the second alert warns about sending without Wi-Fi,
        // and its positive button starts the upload.
        clickPositive();
        assertEquals(app.getString(R.string.suggest_send_with_wifi), alert());
        clickPositive();
        JSONObject consult = sent();
        assertEquals("3", consult.getString("typeid"));
        assertEquals(3, consult.getJSONObject("contents").getJSONArray("image").size());
        // The upload dialog is the shown dialog holding the horizontal progress bar; it ends at 99
        // with the matching percentage text.
        Dialog upload = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.horizontal_progressbar) != null).findFirst().get();
        assertEquals(99, ((ProgressBar) upload.findViewById(R.id.horizontal_progressbar)).getProgress());
        assertEquals(app.getString(R.string.aleady_upload) + "99%",
                ((TextView) upload.findViewById(R.id.horizontal_progress_message)).getText().toString());
    }

    @Test
    public void typeRetriesFailedUploadOfSameFile() throws Exception {
        // No file exists yet, so the upload fails and the alert is formatted with 1; writing the
        // file and confirming retries that same entry, which then succeeds.
        type(1);
        view(R.id.consult_department_type_next).performClick();
        clickPositive();
        clickPositive();
        assertEquals(String.format(app.getString(R.string.image_attach_upload_fail), 1), alert());
        Files.write(file(0).toPath(), new byte[20000]);
        clickPositive();
        assertEquals(1, sent().getJSONObject("contents").getJSONArray("image").size());
    }

    @Test
    public void typeBackReturnsListsCanceled() {
        type(1);
        // Back returns RESULT_CANCELED along with the upload list, so the caller keeps its one
        // selected file.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getParcelableArrayListExtra("uploadFiles").size());
    }
}
