/*
 * Tests the report detail screen against the stub server. Report "1" must load its text, author,
 * images, audio and video, accept a comment through ReplyCommentActivity and list that comment on
 * the floor list. The on-screen back button is checked with and without isFromEdit. Unknown
 * reports must show the failure state. Private render methods are also called by reflection with
 * parsed JSON, which checks status tags, reply blocks and image indexing without the server.
 */
package com.drabetro.cloud.activities.broken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cj.yun.dangyang.R;
import com.drabetro.cloud.TestServer;
import com.drabetro.cloud.activities.CommentFloorListActivity;
import com.drabetro.cloud.activities.PicPreviewActivity;
import com.drabetro.cloud.activities.ReplyCommentActivity;
import com.drabetro.cloud.base.AppData;
import com.drabetro.cloud.entities.BrokeDetailItem;
import com.drabetro.cloud.entities.BrokeItem;
import com.drabetro.cloud.entities.NewsBrokeSettingItem;
import com.drabetro.cloud.views.AudioPlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class BrokeDetailActivityTest {

    @Before
    public void setUp() {
        TestServer.use(RuntimeEnvironment.getApplication());
        // Makes the report's audio url playable with a 12000 ms duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://m.test/r1.mp3"), new ShadowMediaPlayer.MediaInfo(12000, 0));
    }

    /**
     * Holds the controller of the most recently opened activity, so a test can drive its lifecycle
     * later.
     */
    private ActivityController<BrokeDetailActivity> controller;

    private BrokeDetailActivity open(String reportId, boolean mine) {
        return open(reportId, mine, false);
    }

    /**
     * The settings enable comments (1). mine and fromEdit become the "isMyBroke" and "isFromEdit"
     * extras.
     */
    private BrokeDetailActivity open(String reportId, boolean mine, boolean fromEdit) {
        BrokeItem item = new BrokeItem();
        item.setReportid(reportId);
        NewsBrokeSettingItem settings = new NewsBrokeSettingItem();
        settings.setEnable_comment(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrokeDetailActivity.class)
                .putExtra("entity", item).putExtra("settingsEntity", settings).putExtra("isMyBroke", mine).putExtra("isFromEdit", fromEdit);
        controller = Robolectric.buildActivity(BrokeDetailActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * Checks that the recorded intent targets the expected class, then launches it as a real
     * activity.
     */
    private static <T extends Activity> T start(Class<T> clazz, Intent intent) {
        assertEquals(clazz.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(clazz, intent).setup().get();
    }

    /**
     * Parses the JSON into a BrokeDetailItem with fastjson and invokes the named private
     * one-argument method on the activity.
     */
    private static void call(BrokeDetailActivity activity, String method, String json) throws Exception {
        Method m = BrokeDetailActivity.class.getDeclaredMethod(method, BrokeDetailItem.class);
        m.setAccessible(true);
        m.invoke(activity, JSON.parseObject(json, BrokeDetailItem.class));
    }

    @Test
    public void showsTheReportsMediaAndTakesAComment() {
        final BrokeDetailActivity activity = open("1", false);
        final LinearLayout content = activity.findViewById(R.id.broke_detail_content);
        final TextView count = activity.findViewById(R.id.broke_comments_count);
        // A count of "0" shows the detail request has finished and the screen has been filled.
        assertTrue(TestServer.await(() -> "0".equals(count.getText().toString())));
        // Report "1" gives five content children: the title text at 0, an image row at 2, audio at
        // 3 and video at 4.
        assertEquals(5, content.getChildCount());
        assertEquals("路面出现大坑", ((TextView) content.getChildAt(0)).getText().toString());
        assertEquals("李四", ((TextView) activity.findViewById(R.id.broke_detail_author)).getText().toString());

        ((LinearLayout) content.getChildAt(2)).getChildAt(0).performClick();
        PicPreviewActivity preview = start(PicPreviewActivity.class, shadowOf(activity).getNextStartedActivity());
        // Tapping the row's first image must open the preview at pager item 1.
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.pic_preview_pager)).getCurrentItem());

        AudioPlayerView audio = (AudioPlayerView) content.getChildAt(3);
        audio.performClick();
        // The player map key is the audio url followed by "0".
        final MediaPlayer player = AppData.getInstance().getPlayerMap().get("http://m.test/r1.mp30");
        assertTrue(TestServer.await(player::isPlaying));
        content.getChildAt(4).performClick();
        assertEquals("http://m.test/r1.mp4", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        activity.findViewById(R.id.broke_comment_operation_layout).performClick();
        // The intent is kept so the same request can be answered with receiveResult.
        Intent replyIntent = shadowOf(activity).getNextStartedActivity();
        final ReplyCommentActivity reply = start(ReplyCommentActivity.class, replyIntent);
        ((EditText) reply.findViewById(R.id.reply_comment_content)).setText("尽快修好");
        reply.findViewById(R.id.reply_comment_send).performClick();
        assertTrue(TestServer.await(reply::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
        // Delivering RESULT_OK back to the detail screen must make it reload and show one comment.
        shadowOf(activity).receiveResult(replyIntent, Activity.RESULT_OK, null);
        assertTrue(TestServer.await(() -> "1".equals(count.getText().toString())));

        activity.findViewById(R.id.broke_comments_click).performClick();
        CommentFloorListActivity list = start(CommentFloorListActivity.class, shadowOf(activity).getNextStartedActivity());
        final ListView comments = list.findViewById(R.id.comment_floor_list);
        // The adapter can still be null while the floor list loads.
        assertTrue(TestServer.await(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1));
        assertEquals("尽快修好", comments.getAdapter().getItem(0));

        controller.pause();
        // Pausing the screen must stop the audio player.
        assertTrue(!player.isPlaying());
    }

    @Test
    public void theBackOnScreenClosesTheDetailAndFromEditingOpensTheUsersReports() {
        BrokeDetailActivity activity = open("1", false);
        activity.findViewById(R.id.tx_indicatorleft).performClick();
        assertTrue(activity.isFinishing());
        // Without isFromEdit, back only finishes the screen and starts nothing else.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        activity = open("1", false, true);
        activity.findViewById(R.id.tx_indicatorleft).performClick();
        assertTrue(activity.isFinishing());
        // With isFromEdit, back must also start BrokeMineActivity; start asserts the intent's
        // target.
        start(BrokeMineActivity.class, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anUnknownReportShowsTheFailureState() {
        // Report "999" is expected to fail loading, showing the failure text, its image and the
        // big image view.
        final BrokeDetailActivity activity = open("999", false);
        final TextView text = activity.findViewById(R.id.add_load_text);
        assertTrue(TestServer.await(() -> activity.getString(R.string.load_fail).equals(text.getText().toString())));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.add_load_image).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.news_content_BigImageView).getVisibility());
        // Without a loaded detail the comment button does nothing.
        activity.findViewById(R.id.broke_comment_operation_layout).performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void statusTagFollowsTheStatusAndWhoseReportItIs() throws Exception {
        // Each pair is a status and whether the report is the user's own, matched by index to an
        // expected tag; e.g. status "3" with mine true expects the in-progress tag.
        String[][] cases = {{"1", "false"}, {"2", "false"}, {"3", "true"}, {"4", "false"}, {"9", "true"}};
        int[] tags = {R.drawable.broke_deal_tag_no_ver2, R.drawable.broke_deal_tag_wait_ver2,
                R.drawable.broke_deal_tag_ing_ver2, R.drawable.broke_deal_tag_had_ver2, R.drawable.broke_deal_tag_check_ver2};
        for (int i = 0; i < cases.length; i++) {
            // The report id is empty because the data comes from the reflective call, and each
            // case opens a fresh activity.
            BrokeDetailActivity activity = open("", Boolean.parseBoolean(cases[i][1]));
            call(activity, "showBasicInfo", "{\"status\":\"" + cases[i][0] + "\"}");
            ImageView tag = activity.findViewById(R.id.broke_detail_status);
            assertEquals(tags[i], shadowOf(tag.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void replyStatusesTwoAndFiveHideTheHandlingBlock() throws Exception {
        BrokeDetailActivity activity = open("", false);
        LinearLayout comment = activity.findViewById(R.id.broke_detail_comment);
        // Status "2" with empty joininfo adds nothing, status "5" hides the handling block, and
        // status "4" shows it with the handled label.
        call(activity, "showReply", "{\"reply\":{\"status\":\"2\",\"message\":\"m\"},\"joininfo\":[]}");
        assertEquals(0, comment.getChildCount());
        call(activity, "showReply", "{\"reply\":{\"status\":\"5\"},\"joininfo\":[{\"title\":\"t\"}]}");
        assertEquals(View.GONE, comment.findViewById(R.id.broke_detail_deal).getVisibility());
        call(activity, "showReply", "{\"reply\":{\"status\":\"4\",\"message\":\"m\"}}");
        assertEquals(View.VISIBLE, comment.findViewById(R.id.broke_detail_deal).getVisibility());
        assertEquals(activity.getString(R.string.broke_tag_had),
                ((TextView) comment.findViewById(R.id.broke_deal_status)).getText().toString());
    }

    @Test
    public void imagesAreCountedAmongImagesOnly() throws Exception {
        BrokeDetailActivity activity = open("", false);
        // The entries are image a, text, video, image b, audio and image d, so content child 5 is
        // image d.
        call(activity, "showMedia", "{\"datainfo\":[{\"type\":\"2\",\"url\":\"a\"},{\"type\":\"1\",\"text\":\"t\"},"
                + "{\"type\":\"4\",\"data\":{\"transcode\":\"0\",\"thumb\":{\"url\":\"v\"}}},{\"type\":\"2\",\"url\":\"b\"},"
                + "{\"type\":\"3\",\"data\":{\"audio\":\"c\"}},{\"type\":\"2\",\"url\":\"d\"}]}");
        LinearLayout content = activity.findViewById(R.id.broke_detail_content);
        ((LinearLayout) content.getChildAt(5)).getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Among the images alone, a, b and d sit at 0, 1 and 2, so tapping d sends index 2 and d
        // is third in photoList.
        assertEquals(2, intent.getIntExtra("index", -1));
        assertEquals("d", intent.getStringArrayListExtra("photoList").get(2));
        content.getChildAt(2).performClick();
        // The video entry has transcode "0", and tapping it must start no activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
