/*
 * Shows the detail page of one reported item passed in through the intent. It requests the full
 * detail by report id, then fills the page with basic info, a stacked list of text, image, audio
 * and video blocks, and a handling reply with related news links. Once the detail arrives, a
 * CyanSdk topic is loaded so the comment count can be shown, and the same topic id is reused to
 * open the reply screen. The loading and commentLoading flags keep a second detail or topic
 * request from starting while one is in flight. Audio players are registered in the shared AppData
 * maps, paused in onPause, and cleared before media is rebuilt and in onDestroy.
 */
package com.drabetro.cloud.activities.broken;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.yun.dangyang.R;
import com.drabetro.cloud.activities.CommentFloorListActivity;
import com.drabetro.cloud.activities.LiveVideoPalyActivity;
import com.drabetro.cloud.activities.PicPreviewActivity;
import com.drabetro.cloud.activities.ReplyCommentActivity;
import com.drabetro.cloud.loader.ConsultApi;
import com.drabetro.cloud.loader.ConsultRequestManager;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppData;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.database.BrokeRecordUtil;
import com.drabetro.cloud.entities.BrokeDetailItem;
import com.drabetro.cloud.entities.BrokeItem;
import com.drabetro.cloud.entities.BrokeItemMediaData;
import com.drabetro.cloud.entities.BrokeMedia;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsBrokeSettingItem;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.views.AudioPlayerView;
import com.cytero.librarys.utils.AnimationUtil;
import com.cytero.librarys.utils.AppUtil;
import com.cytero.librarys.utils.BgTool;
import com.cytero.librarys.utils.ShareSDKUtils;
import com.cytero.librarys.utils.StringUtils;
import com.cytero.librarys.utils.TimerUtils;
import com.cytero.librarys.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.TopicCountResp;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;

import java.util.ArrayList;
import java.util.List;

public class BrokeDetailActivity extends BaseActivity {
    private TextView backView, titleView, loadText;
    private ImageView loadImage;
    private ProgressBar loadProgress;
    /**
     * loading is true while a detail request is in flight and gates both loadDetail and the retry
     * tap. canComment comes from ActivityUtils and decides whether the comment buttons act or only
     * show a toast.
     */
    private boolean loading, requestPending, canComment, hasRecord;
    private AppData appData;
    private RelativeLayout bigImageLayout;
    private BrokeItem brokeItem;
    /**
     * brokeDetailItem stays null until the detail request succeeds. Sharing, the comment list, the
     * topic load and the comment count all check it, and do nothing or show a toast while it is
     * null.
     */
    private BrokeDetailItem brokeDetailItem;
    private NewsBrokeSettingItem settingItem;
    private LinearLayout detailContent, detailComment;
    /**
     * imageSize is the side of the play icon drawn over video thumbnails, and spacing is the
     * vertical margin around media blocks. Both are read once from dimension resources in
     * initData.
     */
    private int imageSize, spacing;
    private CyanSdk cyanSdk;
    /**
     * A topicId of 0 means no Cyan topic has been loaded yet. The comment button uses this to
     * decide whether to fetch the topic first or open the reply screen at once.
     */
    private long topicId;
    private boolean commentLoading = false;
    private RelativeLayout titleLayout;
    /**
     * Image URLs are appended in the order image blocks are built, so the index stored in each
     * image's click listener is its position in this list when it is passed to the preview screen.
     */
    ArrayList<String> imageUrls = new ArrayList<>();
    private boolean isMyBroke = false;
    /**
     * isMyBroke changes which status tag is shown for statuses 2 and 3. isFromEdit makes the back
     * key open the user's own report list before the page goes back.
     */
    private boolean isFromEdit = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.broke_comment_operation_layout:
                if (canComment) {
                    // A tap before the topic is known loads it with isComment true, so the reply
                    // screen opens once the topic id arrives instead of only refreshing the count.
                    if (topicId == 0) {
                        loadTopic(true);
                    } else {
                        openReplyComment();
                    }

                } else {
                    showToast(getString(R.string.notcomment));
                }
                break;
            case R.id.broke_comments_click:
                openCommentList();
                break;
            case R.id.broke_comment_share:
                share();
                break;
            case R.id.tx_indicatorleft:
                // The title bar back button is routed through onKeyDown with a built back key
                // event, so it takes the same path as the hardware key. That path includes the
                // return to the own-list screen when the page was opened from editing.
                onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                break;
            case R.id.add_load_image:
                // The retry image is shown only in a failure state, and the loading check keeps a
                // quick second tap from starting a second request.
                if (!loading) {
                    showLoadState(R.drawable.loading, R.string.loading);
                    loadDetail();
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.broke_detail_layout;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // AppData is a shared singleton; its player and audio-view maps are what pauseMedia and
        // releaseMedia walk over.
        appData = AppData.getInstance();
        canComment = ActivityUtils.isCanComment(this);
        // Both objects are cast from serializable extras. A missing extra leaves brokeItem or
        // settingItem null, which afterViewInit turns into the no-data state and initView turns
        // into hidden comment controls.
        if (getIntent() != null) {
            brokeItem = (BrokeItem) getIntent().getSerializableExtra("entity");
            settingItem= (NewsBrokeSettingItem)getIntent().getSerializableExtra("settingsEntity");
            isMyBroke = getIntent().getBooleanExtra("isMyBroke", false);
            isFromEdit = getIntent().getBooleanExtra("isFromEdit", false);
        }
        requestPending = false;
        cyanSdk = CyanSdk.getInstance(this);
        imageSize = getResources().getDimensionPixelSize(R.dimen.DIMEN_64PX);
        spacing = getResources().getDimensionPixelSize(R.dimen.DIMEN_10PX);
    }

    @Override
    protected void initView() {
        titleLayout = findView(R.id.title_layout);
        titleLayout.setBackgroundColor(ActivityUtils.getThemeColor(this));
        backView = findView(R.id.tx_indicatorleft);
        BgTool.setTextBgIcon(this, backView, R.string.txicon_top_back_48);
        backView.setOnClickListener(this);
        titleView = findView(R.id.tx_indicatorcentra);
        titleView.setText(getString(R.string.broke_newsdetail));
        //加载loading
        bigImageLayout = findView(R.id.news_content_BigImageView);
        loadImage = findView(R.id.add_load_image);
        loadImage.setOnClickListener(this);
        loadText = findView(R.id.add_load_text);
        loadProgress = findView(R.id.add_load_progress);
        detailContent = findView(R.id.broke_detail_content);
        detailComment = findView(R.id.broke_detail_comment);
        findView(R.id.broke_comment_operation_layout).setOnClickListener(this);
        findView(R.id.broke_comments_click).setOnClickListener(this);
        findView(R.id.broke_comment_share).setOnClickListener(this);
        // The comment-list button's background drawable is tinted with the theme color using
        // SRC_ATOP, matching the title bar tinted above.
        findView(R.id.broke_comments_click).getBackground().setColorFilter(ActivityUtils.getThemeColor(this), PorterDuff.Mode.SRC_ATOP);
        TextView tv_comment = findView(R.id.broke_comment_write_mode);
        BgTool.setTextBgIcon(this, tv_comment, R.string.txicon_edit, R.color.color_999999);

        // Comment controls show only when a settings object was passed and its enable_comment is
        // 1. Otherwise INVISIBLE hides them while keeping their space, so the bottom bar keeps its
        // layout.
        if (settingItem != null && settingItem.getEnable_comment()==1) {
            findView(R.id.broke_comment_operation_layout).setVisibility(View.VISIBLE);
            findView(R.id.broke_comments_click).setVisibility(View.VISIBLE);
            findView(R.id.broke_comments_count).setVisibility(View.VISIBLE);
            ((TextView) findView(R.id.broke_comments_count)).setTextColor(ActivityUtils.getThemeColor(this));
        }else {
            findView(R.id.broke_comment_operation_layout).setVisibility(View.INVISIBLE);
            findView(R.id.broke_comments_click).setVisibility(View.INVISIBLE);
            findView(R.id.broke_comments_count).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void afterViewInit() {
        //首次进入页面，加载新闻详情内容
        bigImageLayout.setVisibility(View.VISIBLE);
        // The loading overlay is shown before the checks below, so the page is covered while
        // deciding whether a request can be made.
        showLoadState(R.drawable.loading, R.string.loading);
        if (brokeItem != null)
            hasRecord = BrokeRecordUtil.isRecorded(this, brokeItem.getReportid());
        // Without an item, a report id or a network connection, no request is made and the page
        // goes straight to the no-data state. loading is cleared so a later tap on the retry image
        // can start loadDetail.
        if (brokeItem == null || StringUtils.isEmpty(brokeItem.getReportid()) || !AppUtil.isNetworkAvailable(this)) {
            loading = false;
            showLoadState(R.drawable.comment_nodata, R.string.load_fail_null);
        } else loadDetail();

    }

    /**
     * 加载详情
     */
    private void loadDetail() {
        if (!loading) {
            // loading is set before the request is sent and cleared in both callbacks below, which
            // blocks a second request while this one runs.
            loading = true;
            if (brokeItem != null)
                ConsultRequestManager.getInstance().requestBrokeDetail(this, brokeItem.getReportid(), new ConsultApi.BrokeDetailCallback() {
                    @Override
                    public void onFailure(String error) {
                        loading = false;
                        ToastUtils.show(BrokeDetailActivity.this, error);
                        showLoadState(R.drawable.loading_cup, R.string.load_fail);
                    }

                    @Override
                    public void onSuccess(BrokeDetailItem detail) {
                        brokeDetailItem = detail;
                        // On success the loading overlay is hidden before the content is built; a
                        // null detail brings it back through the else branch in showDetail.
                        bigImageLayout.setVisibility(View.GONE);
                        loading = false;
                        if (!StringUtils.isEmpty(detail.getStat_url())) {
                            // A non-empty stat url is requested with no callback, only to record
                            // the view.
                            ConsultRequestManager.getInstance().requestStatUrl(activity, null, detail.getStat_url());
                        }
                        showDetail(detail);
                    }
                });

        }
    }

    /**
     * 展示详情
     */
    private void showDetail(BrokeDetailItem entity) {
        // showBasicInfo, showMedia and showReply only read the entity. loadTopic(false) instead
        // needs brokeDetailItem, which onSuccess sets just before this call, and it ends by
        // loading the comment count.
        if (entity != null) {
            showBasicInfo(entity);
            showMedia(entity);
            showReply(entity);
            loadTopic(false);
        } else {
            ToastUtils.show(this, getString(R.string.load_fail));
            showLoadState(R.drawable.loading_cup, R.string.load_fail);
        }
    }

    private void showBasicInfo(BrokeDetailItem entity) {
        //地址
        findView(R.id.broke_detail_location_layout).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.broke_detail_location)).setText(entity.getLocation());
        // An enable_anonymity of "0" shows the placeholder name string; any other value, including
        // null, shows the author.
        if ("0".equals(entity.getEnable_anonymity())) {
            ((TextView) findViewById(R.id.broke_detail_author)).setText(R.string.broke_no_name);
        } else {
            ((TextView) findViewById(R.id.broke_detail_author)).setText(entity.getAuthor());
        }
        ((TextView) findViewById(R.id.broke_detail_title)).setText(entity.getTitle());
        ((TextView) findViewById(R.id.broke_detail_brand)).setText(entity.getBrand());
        // The read count appears only when the settings say is_show_pv is 1, and a null pv is
        // printed as 0.
        if (settingItem != null && settingItem.getIs_show_pv()==1) {
            ((TextView) findViewById(R.id.broke_detail_readcounts)).setText(String.format(getString(R.string.broke_read_count), entity.getPv() == null ? 0 : entity.getPv()));
        } else {
            ((TextView) findViewById(R.id.broke_detail_readcounts)).setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.broke_detail_created)).setText(entity.getPublished());
        // The status is parsed as an integer and mapped to a tag image. For example, "4" gives the
        // handled tag, "2" or "3" give the in-progress tag for the owner and the waiting tag for
        // others, and "7" falls to the checking tag. An empty status leaves the tag image
        // unchanged.
        if (!StringUtils.isEmpty(entity.getStatus())) {
            int status = Integer.valueOf(entity.getStatus());
            int drawable;
            switch (status) {
                case 1:
                    drawable = R.drawable.broke_deal_tag_no_ver2;
                    break;
                case 2:
                    if (isMyBroke)
                        drawable = R.drawable.broke_deal_tag_ing_ver2;
                    else
                        drawable = R.drawable.broke_deal_tag_wait_ver2;
                    break;
                case 3:
                    if (isMyBroke)
                        drawable = R.drawable.broke_deal_tag_ing_ver2;
                    else
                        drawable = R.drawable.broke_deal_tag_wait_ver2;
                    break;
                case 4:
                    drawable = R.drawable.broke_deal_tag_had_ver2;
                    break;
                default:
                    drawable = R.drawable.broke_deal_tag_check_ver2;
                    break;
            }
            ((ImageView) findViewById(R.id.broke_detail_status)).setImageResource(drawable);
        }
    }

    private void showMedia(BrokeDetailItem entity) {
        // The content area is emptied first, so a reload after a retry does not stack a second
        // copy of the blocks.
        detailContent.removeAllViews();
        List<BrokeMedia> list = entity.getDatainfo();
        if (list != null) {
            int imageViewIndex = 0;
            int audioIndex = 0;
            //在重新获取数据的时候要先释放一下原来存在的播放器对象
            releaseMedia();
            // Types are compared as strings: "1" text, "2" image, "3" audio and "4" video; any
            // other type adds nothing.
            for (int i = 0; i < list.size(); i++) {
                String type = list.get(i).getType();
                //文本
                if ("1".equals(type)) {
                    TextView textView = (TextView) createMediaView(1, list.get(i));
                    textView.setText(list.get(i).getText());
                    // The size comes from a dimension resource already in pixels, so
                    // COMPLEX_UNIT_PX keeps it from being scaled a second time.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.DIMEN_34PX));
                    detailContent.addView(textView);
                }
                //图片
                if ("2".equals(type)) {
                    // Each image is wrapped in a light grey LinearLayout whose background shows
                    // around the image, while the click listener sits on the image view itself.
                    LinearLayout linearLayout = new LinearLayout(this);
                    linearLayout.setBackgroundColor(getResources().getColor(R.color.color_f4f4f4));
                    ImageView imageView = (ImageView) createMediaView(2, list.get(i));
                    String url = list.get(i).getUrl();
                    ImageLoader.getInstance().displayImage(url, imageView, ImageOptionsUtils.getListOptions(1));
                    linearLayout.addView(imageView);
                    LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    linearLayout.setLayoutParams(para);
                    detailContent.addView(linearLayout);
                    // imageViewIndex counts images only. With blocks text, image, text, image, the
                    // second image gets index 1, which matches its slot in imageUrls.
                    imageView.setOnClickListener(new ItemClickListener(2, imageViewIndex));
                    imageUrls.add(url);
                    imageViewIndex += 1;
                }
                //语音
                if ("3".equals(type)) {
                    if (list.get(i).getData() != null) {
                        BrokeItemMediaData data = list.get(i).getData();
                        //每次都新建一个播放器
                        MediaPlayer mMediaPlayer = new MediaPlayer();
                        // Each audio block gets its own new MediaPlayer, which is handed to the
                        // view together with its audio string.
                        AudioPlayerView layout = new AudioPlayerView(this, audioIndex);
                        layout.setData(data);
                        // The player map key joins the audio string with the audio index, so two
                        // clips with the same audio string still get separate player entries. The
                        // view map is keyed by the audio string alone, so a repeated string keeps
                        // only the later view there.
                        appData.addPlayerMap(data.getAudio() + audioIndex, mMediaPlayer);
                        layout.setMediaPlayer(mMediaPlayer, data.getAudio());
                        appData.addBrokeAudioViewMap(data.getAudio(), layout);
                        detailContent.addView(layout);
                        audioIndex += 1;
                    }
                }
                //视频
                if ("4".equals(type)) {
                    RelativeLayout relativeLayout = (RelativeLayout) createMediaView(4, list.get(i));
                    // createMediaView(4) puts the thumbnail ImageView at child 0 and the play icon
                    // at child 1, and this cast relies on that order.
                    ImageView view = (ImageView) relativeLayout.getChildAt(0);
                    // A video block with no data or no thumbnail is not added at all.
                    if (list.get(i).getData() != null && list.get(i).getData().getThumb() != null) {
                        String url = list.get(i).getData().getThumb().getUrl();
                        String transcode = list.get(i).getData().getTranscode();
                        String rtmpVideoUrl = list.get(i).getData().getVideo();
                        //先判断是否有转码，没有转码显示转码中图片
                        if ("0".equals(transcode)) {
                            view.setImageResource(R.drawable.broke_video_transcoding);
                            detailContent.addView(relativeLayout);
                        } else {
                            if (!TextUtils.isEmpty(url)) {
                                ImageLoader.getInstance().displayImage(url, view, ImageOptionsUtils.getListOptions(1));
                                relativeLayout.setOnClickListener(new ItemClickListener(4, rtmpVideoUrl));
                                detailContent.addView(relativeLayout);
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Shows the overlay in one of two forms. The loading drawable id shows the progress spinner
     * and hides the image. Any other drawable id is shown as a static image, which is also the
     * retry button.
     */
    private void showLoadState(int drawable, int str) {
        bigImageLayout.setVisibility(View.VISIBLE);
        loadText.setText(str);
        if (drawable == R.drawable.loading) {
            loadProgress.setVisibility(View.VISIBLE);
            loadImage.setVisibility(View.GONE);
        } else {
            loadImage.setVisibility(View.VISIBLE);
            loadProgress.setVisibility(View.GONE);
            loadImage.setImageResource(drawable);
        }
    }

    /**
     * Builds an empty container for one block type, starting from MATCH_PARENT params and
     * adjusting them per type. showMedia fills in the content, and a type outside 1 to 4 returns
     * null.
     */
    private View createMediaView(int type, BrokeMedia brokeMedia) {
        View view = null;
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        switch (type) {
            case 1:
                TextView textView = new TextView(this);
                para.setMargins(0, spacing, 0, spacing);
                textView.setLayoutParams(para);
                view = textView;
                break;
            case 2:
                ImageView imageView = new ImageView(this);
                para.width = LinearLayout.LayoutParams.MATCH_PARENT;
                para.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                para.setMargins(0, 0, 0, spacing);
                // FIT_XY with adjustViewBounds and a WRAP_CONTENT height lets the image take the
                // full width and size its height from the loaded bitmap.
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setAdjustViewBounds(true);
                imageView.setLayoutParams(para);
                view = imageView;

                break;
            case 3:
                TextView audioView = new TextView(this);
                para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                para.gravity = Gravity.CENTER_HORIZONTAL;
                audioView.setGravity(Gravity.CENTER);
                audioView.setLayoutParams(para);
                view = audioView;
                break;
            case 4:
                RelativeLayout relativeLayout = new RelativeLayout(this);
                para.setMargins(0, spacing, 0, spacing);
                relativeLayout.setLayoutParams(para);
                relativeLayout.setBackgroundColor(getResources().getColor(R.color.color_f4f4f4));

                // The thumbnail is full width and a fixed 450px dimension high, centred, with
                // FIT_CENTER so the whole frame shows. The square play icon, imageSize on each
                // side, is centred on top of it.
                RelativeLayout.LayoutParams relativeLyoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.DIMEN_450PX));
                relativeLyoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                ImageView imageV = new ImageView(this);
                imageV.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageV.setLayoutParams(relativeLyoutParams);
                relativeLayout.addView(imageV);

                RelativeLayout.LayoutParams vParams = new RelativeLayout.LayoutParams(imageSize, imageSize);
                vParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                ImageView videoImage = new ImageView(this);
                videoImage.setImageResource(R.drawable.album_pause);
                videoImage.setLayoutParams(vParams);
                relativeLayout.addView(videoImage);
                view = relativeLayout;
                break;
        }
        return view;
    }

    private void showReply(BrokeDetailItem entity) {
        detailComment.removeAllViews();
        boolean hasContent = false;
        // The layout is inflated with a null parent, so the root element's layout attributes are
        // not applied.
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.broke_detail_comment, null);
        LinearLayout dealView = (LinearLayout) layout.findViewById(R.id.broke_detail_deal);
        TextView dealTime = (TextView) layout.findViewById(R.id.broke_deal_time);
        TextView dealStatus = (TextView) layout.findViewById(R.id.broke_deal_status);
        TextView dealMessage = (TextView) layout.findViewById(R.id.broke_deal_message);
        // Statuses "2" and "5" hide the handling panel, but its time, status text and message are
        // still filled. Any other non-empty status shows the panel and counts as content.
        if (entity.getReply() != null && !TextUtils.isEmpty(entity.getReply().getStatus())) {
            String type = entity.getReply().getStatus();
            if (!"2".equals(type) && !"5".equals(type)) {
                dealView.setVisibility(View.VISIBLE);
                hasContent = true;
            } else {
                dealView.setVisibility(View.GONE);
            }
            String time = entity.getReply().getReplied();
            // An empty reply time hides the time view; otherwise TimerUtils.friendly_time_broke
            // formats it for display.
            if (StringUtils.isEmpty(time))
                dealTime.setVisibility(View.GONE);
            else {
                dealTime.setVisibility(View.VISIBLE);
                dealTime.setText(TimerUtils.friendly_time_broke(time));
            }
            dealStatus.setText(ActivityUtils.getBrokeTagString(type));
            if (StringUtils.isEmpty(entity.getReply().getMessage()))
                dealMessage.setVisibility(View.GONE);
            else {
                dealMessage.setVisibility(View.VISIBLE);
                dealMessage.setText(entity.getReply().getMessage());
            }
        } else {
            dealView.setVisibility(View.GONE);
        }
        LinearLayout layoutReference = (LinearLayout) layout.findViewById(R.id.broke_detail_reference);
        // One params object is shared by every reference row, giving each row full width and
        // wrap-content height.
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutReference.removeAllViews();
        List<NewItem> datas = entity.getJoininfo();
        if (datas != null) {

            // A detail with no joininfo list adds no reference rows.
            for (int i = 0; i < datas.size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.view_broke_reference, null);
                View line = view.findViewById(R.id.broke_reference_top_line);
                TextView title = (TextView) view.findViewById(R.id.broke_reference_name);
                TextView tag = (TextView) view.findViewById(R.id.broke_reference_top_tag);
                // Only the first reference row shows the top line and the section tag, so the list
                // reads as one block under a single heading.
                if (i == 0) {
                    line.setVisibility(View.VISIBLE);
                    tag.setVisibility(View.VISIBLE);
                } else {
                    line.setVisibility(View.GONE);
                    tag.setVisibility(View.GONE);
                }
                title.setText(datas.get(i).getTitle());
                view.setLayoutParams(para);
                // Each row's listener holds the whole list plus its index, so the news detail
                // screen receives the same list and a start position.
                view.setOnClickListener(new ItemClickListener(1, i, datas));
                layoutReference.addView(view);
                hasContent = true;
            }
        }
        // The inflated panel is added only if the handling panel is visible or at least one
        // reference row exists; otherwise the comment area stays empty.
        if (hasContent)
            detailComment.addView(layout);
    }

    /**
     * The type picks the action: 1 opens a related news item from a list and a position, 2 opens
     * the picture preview at an image index, and 4 plays a video url. Each constructor fills only
     * the fields its type uses, and any other type does nothing on click.
     */
    private class ItemClickListener implements View.OnClickListener {
        private List<NewItem> newItems;
        private String url;
        private int type, position;

        public ItemClickListener(int type, int position, List<NewItem> data) {
            this.type = type;
            newItems = data;
            this.position = position;
        }

        public ItemClickListener(int type, String url) {
            this.type = type;
            this.url = url;
        }


        public ItemClickListener(int type, int position) {
            this.position = position;
            this.type = type;
        }

        @Override
        public void onClick(View view) {
            switch (type) {
                case 1:
                    openNewsDetail(newItems, position);
                    break;
                case 2:
                    openPicPreview(position);
                    break;
                case 4:
                    openLiveVideo(url);
                    break;
            }
        }
    }

    private void openPicPreview(int position) {
        Intent intent = new Intent(this, PicPreviewActivity.class);
        // The full image url list is passed with the tapped index, so the preview starts on that
        // picture.
        intent.putStringArrayListExtra("photoList", imageUrls);
        intent.putExtra("index", position);
        startActivity(intent);
        AnimationUtil.setAcitiityAnimation(this, 0);
    }

    private void openLiveVideo(String url) {
        Intent intent = new Intent(this, LiveVideoPalyActivity.class);
        // The url is the video field of the media data, and the player is given an empty title.
        intent.putExtra("url", url);
        intent.putExtra("title", "");
        startActivity(intent);

    }

    private void openNewsDetail(List<NewItem> datas, int position) {
        // Without a network only a toast is shown. Otherwise NewsItemEntity carries the list and
        // position, and the tapped item's appid is passed to ActivityUtils to choose the detail
        // screen.
        if (AppUtil.isNetworkAvailable(this)) {
            NewsItemEntity entity = new NewsItemEntity();
            entity.setPosition(position);
            entity.setLists(datas);

            NewItem item = datas.get(position);
            int modeId = item.getAppid();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("entity", entity);
            ActivityUtils.startNewsDetailActivity(this, modeId, intent, bundle, item, true);
        } else {
            ToastUtils.show(this, getString(R.string.nonet));
        }
    }

    /**
     * 获取topicId
     */
    public void loadTopic(final boolean isComment) {
        // A call made while a topic request is running returns at once. The toast is skipped while
        // the detail itself is still loading.
        if (commentLoading) {
            if (!loading) {
                showToast(R.string.loading_news_comment);
            }
            return;
        }
        if (brokeDetailItem == null) return;
        commentLoading = true;
        // The topic is looked up by the source id from getTopicSourceId, with the remaining
        // arguments passed as empty strings, nulls and zeros.
        cyanSdk.loadTopic(getTopicSourceId(), "", "", null, 0, 0, null, "", 0, 0, new CyanRequestListener<TopicLoadResp>() {
            @Override
            public void onRequestSucceeded(TopicLoadResp topicLoadResp) {
                onTopicLoaded(topicLoadResp);
            }

            @Override
            public void onRequestFailed(CyanException e) {
                // On failure only the flag is cleared, so topicId stays 0 and the next comment tap
                // tries the lookup again.
                commentLoading = false;
            }

            public void onTopicLoaded(TopicLoadResp data) {
                commentLoading = false;
                topicId = data.topic_id;
                // After a tap the reply screen opens; after the automatic call from showDetail,
                // only the comment count is fetched.
                if (isComment)
                    openReplyComment();
                else
                    loadCommentCount();
            }
        });
    }

    /**
     * Builds the topic source id from the loaded detail, not from the intent item. loadTopic
     * returns early until the detail has loaded.
     */
    private String getTopicSourceId() {
        return "reportid:" + brokeDetailItem.getReportid();
    }

    /**
     * 打开回复评论框
     */
    private void openReplyComment() {
        Intent intent = new Intent(activity, ReplyCommentActivity.class);
        intent.putExtra("topic_id", topicId);
        // Request code 500 links this screen to the branch in onActivityResult that refreshes the
        // count.
        startActivityForResult(intent, 500);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful reply shows the submitted toast and reloads the count; any other
        // result changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 500:
                    ToastUtils.show(this, getResources().getString(R.string.broke_comment_commit));
                    loadCommentCount();
                    break;
            }
        }
    }

    /**
     * 分享
     */
    private void share() {
        if (brokeDetailItem != null) {
            // A null title is shared as an empty string. The title is passed twice, together with
            // the detail's url and thumbnail.
            String title = " ";
            try {
                if (brokeDetailItem.getTitle() == null) {
                    title = "";
                } else
                    title = brokeDetailItem.getTitle();
            } catch (Exception e) {
            }
            ShareSDKUtils.showShare(activity, false, null, title, brokeDetailItem.getUrl(), brokeDetailItem.getThumb(), title);
        }
    }

    private void openCommentList() {
        // Opening the list needs comment permission, a loaded detail, and a non-blank report id
        // and title. Any failed check shows the parameter-error toast and opens nothing. The list
        // screen gets the same topic source id that loadTopic uses, so both address the same
        // topic.
        if (canComment) {
            if (brokeDetailItem == null) {
                ToastUtils.show(activity, getResources().getString(R.string.baoliao_parameter_wrong));
                return;
            }
            String content_id = brokeDetailItem.getReportid() + "";
            String content_title = brokeDetailItem.getTitle();
            if (content_id.trim().equals("")) {
                showToast(R.string.baoliao_parameter_wrong);
                return;
            }
            if (content_title == null || content_title.trim().equals("")) {
                ToastUtils.show(activity, getResources().getString(R.string.baoliao_parameter_wrong));
                return;
            }
            Intent intent = new Intent(activity, CommentFloorListActivity.class);
            intent.putExtra("topicSourceId", getTopicSourceId());
            activity.startActivity(intent);
            AnimationUtil.setAcitiityAnimation(this, 0);
        } else {
            showToast(getString(R.string.notcomment));

        }
    }

    public void loadCommentCount() {
        // This runs after a topic load or after a successful reply; a null detail shows the
        // parameter-error toast instead.
        if (brokeDetailItem == null) {
            ToastUtils.show(activity, getResources().getString(R.string.baoliao_parameter_wrong));
            return;
        }
        String content_id = brokeDetailItem.getReportid() + "";
        // Both the report id and the current topicId are sent. A failed request leaves the
        // previous count on screen.
        cyanSdk.getCommentCount(content_id, "", topicId, new CyanRequestListener<TopicCountResp>() {
            @Override
            public void onRequestSucceeded(TopicCountResp topicCountResp) {
                onCommentCountLoaded(topicCountResp);
            }

            @Override
            public void onRequestFailed(CyanException e) {

            }

            public void onCommentCountLoaded(TopicCountResp data) {
                ((TextView) findViewById(R.id.broke_comments_count)).setText(data.count + "");
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // From the edit flow, the back key first opens the user's own report list and then
            // still passes the event to the superclass.
            if (isFromEdit) {
                backToMine();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void backToMine() {
        Intent intent = new Intent(BrokeDetailActivity.this, BrokeMineActivity.class);
        startActivity(intent);
        AnimationUtil.setAcitiityAnimation(this, 5);
    }

    /**
     * Pauses every registered player and audio view by walking both AppData maps; an empty map is
     * skipped.
     */
    private void pauseMedia() {
        if (!appData.getPlayerMap().isEmpty()) {
            for (String key : appData.getPlayerMap().keySet()) {
                MediaPlayer mediaPlayer = appData.getPlayerMap().get(key);
                mediaPlayer.pause();
            }
        }
        if (!appData.getBrokeAudioViewMap().isEmpty()) {
            for (String key : appData.getBrokeAudioViewMap().keySet()) {
                AudioPlayerView view = appData.getBrokeAudioViewMap().get(key);
                view.pause();
            }
        }
    }

    public void releaseMedia() {
        // MediaPlayer.pause throws IllegalStateException in some player states. When that happens,
        // the clears below are skipped and only the stack trace is printed.
        try {
            pauseMedia();
            appData.clearBrokeAudioViewMap();
            appData.clearPlayerMap();

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // Leaving the page stops audio but keeps the players registered; only a media rebuild or
        // onDestroy clears them.
        pauseMedia();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        releaseMedia();
        super.onDestroy();
    }
}
