/*
 * A LinearLayout that inflates a video player screen, wraps a VideoPlayer and drives its overlays,
 * seek bar and control bars. Callers set a source, type and live flag, then start through play or
 * the lifecycle hooks; startPlayback checks the URI and network, may ask before using mobile data,
 * then prepareAndPlay builds a player from the renderer builder chosen by videoType. Player
 * callbacks and touch or click events lead into the handler's message codes, which show or hide
 * the failure, resume and buffering layouts and notify the registered listeners. The isPaused and
 * isStopped flags gate togglePlay, while isLive turns off progress polling, the seek bar and
 * position saving. One static CookieManager is installed as the process-wide default cookie
 * handler.
 */
package com.drabetro.cloud.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.CaptioningManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cj.yun.dangyang.R;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.utils.player.DashDrmCallback;
import com.drabetro.cloud.utils.player.DashRendererBuilder;
import com.drabetro.cloud.utils.player.ExtractorRendererBuilder;
import com.drabetro.cloud.utils.player.HlsRendererBuilder;
import com.drabetro.cloud.utils.player.VideoPlayer;
import com.cytero.librarys.utils.AppUtil;
import com.cytero.librarys.utils.DialogUtils;
import com.cytero.librarys.utils.StringUtils;
import com.cytero.librarys.utils.ToastUtils;
import com.cytero.librarys.utils.ViewUtil;
import com.cytero.librarys.utils.XmlUtils;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecUtil;
import com.google.android.exoplayer.drm.UnsupportedDrmException;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.google.android.exoplayer.text.CaptionStyleCompat;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.SubtitleLayout;
import com.google.android.exoplayer.util.Util;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Implements the surface callbacks to attach and detach the player's surface, the click listener
 * for the resume layout and play button, and the player's listener interfaces so this one object
 * receives every player callback.
 */
public class TvExoplayerView extends LinearLayout implements
        SurfaceHolder.Callback, View.OnClickListener,
        VideoPlayer.VideoSizeListener, VideoPlayer.MetadataListener, VideoPlayer.PlayerEventListener {

    /**
     * Set true whenever preparePlayer builds a new player and again after a player error, and
     * cleared right after prepare(), so prepare runs once per player unless an error asks for
     * another.
     */
    private boolean needsPrepare;

    private VideoPlayer player;
    /**
     * When false, stopPlayback releases the player and keeps its position; when true, it only
     * backgrounds the player.
     */
    private boolean playerPaused;

    private Context context;
    private View shutter;
    private AspectRatioFrameLayout videoFrame;
    private SurfaceView surfaceView;
    private AspectRatioFrameLayout surfaceFrame;
    private SubtitleLayout subtitleLayout;
    private Uri uri;
    /**
     * Selects the renderer builder in getRendererBuilder: 0 and 1 are the Dash builder with and
     * without a DRM callback, 2 (the default) is HLS, 3 is the extractor builder.
     */
    private int videoType = 2;
    /**
     * When true the view shows no seek bar, total time or resume layout, skips progress polling,
     * and never saves or restores a position.
     */
    private boolean isLive = true;
    private VideoRatio videoRatio;
    private int groupId;
    private int childId;
    private String drmUser;
    private String drmPassword;
    private CompletionCallback completionCallback;
    /**
     * Message codes handled by the handler below; startPlayback, the network checks and the player
     * callbacks send them.
     */
    private final int msgNoNetwork = -2;
    private final int msgError = -1;
    private final int msgToggleControls = 1;
    private final int msgUpdateProgress = 2;
    private final int msgCompleted = 3;
    private OnStateChangeListener stateChangeListener;
    /**
     * Starts at the DIMEN_400PX dimension and is overwritten by applyRatio(VideoRatio) with the
     * computed frame height.
     */
    public float viewHeight;
    /**
     * Applied with seekTo when preparePlayer builds a new player; releasePlayer resets it to 0, so
     * stopPlayback must read the position before releasing and store it afterwards.
     */
    private long playbackPosition;
    /**
     * Read once from the default display in initView; applyRatio uses the width to size the
     * surface and frame.
     */
    private float screenWidth;
    private float screenHeight;
    private LinearLayout bufferingLayout;
    private LinearLayout bottomLayout;
    /**
     * True means the next togglePlay resumes instead of pausing; set on completion, on release and
     * by pausePlayback.
     */
    private boolean isPaused = false;
    /**
     * Set by release so togglePlay cannot restart a released player; cleared when a new source is
     * set.
     */
    private boolean isStopped = false;
    private RelativeLayout failLayout;
    /**
     * When true, onVideoSizeChanged sizes the surface frame from the decoded video; otherwise it
     * just fills the parent.
     */
    private boolean autoDetectSize = false;
    /**
     * Acts only on ACTION_UP and only when neither the resume nor the failure overlay is showing;
     * returning true consumes every touch on the surface.
     */
    private View.OnTouchListener surfaceTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (resumeLayout.getVisibility() == View.INVISIBLE && failLayout.getVisibility() == View.INVISIBLE) {
                        toggleControls();
                    }
                    break;
            }
            return true;
        }
    };
    private LinearLayout seekBarLayout;
    private RelativeLayout topLayout;
    private RelativeLayout resumeLayout;
    private ImageView backButton;
    private ImageView shareButton;
    private ImageView playButton;
    private TextView titleView;
    private ImageView zoomButton;
    private ImageView failBackButton;
    private TextView playTimeView;
    private SeekBar seekBar;
    private TextView totalTimeView;
    /**
     * When false, setControlsVisible strips the controls and STATE_READY skips updateTimeDisplay
     * so the bars are not forced visible.
     */
    private boolean showControls = true;
    /**
     * A Handler built with no Looper argument binds to the looper of the thread that constructs
     * the view, so every state change below runs on that thread in the order sent.
     */
    private Handler handler = new Handler(
    ) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // No network
                case msgNoNetwork:
                    ToastUtils.show(getContext(),getContext().getString(R.string.nonet));
                    failLayout.setVisibility(View.VISIBLE);
                    // Pausing before releasing leaves isPaused true and the pause icon shown, so a
                    // later togglePlay goes back through checkNetworkForPlay.
                    pausePlayback(true);
                    releasePlayer();
                    hideBottomBar();
                    hideTopBar();
                    if (stateChangeListener != null) {
                        stateChangeListener.onStateChanged();
                    }
                    break;
                // System error or video url error
                case msgError:
                    // The listener is told before the player is released and the failure overlay
                    // shown.
                    if (stateChangeListener != null) {
                        stateChangeListener.onStateChanged();
                    }
                    releasePlayer();
                    failLayout.setVisibility(View.VISIBLE);
                    hideBottomBar();
                    hideTopBar();
                    break;
                // Hide resume and failure layouts before playback
                case msgToggleControls:
                    // Sent by startPlayback before the network check, so stale resume or failure
                    // overlays are cleared on every start attempt.
                    if (resumeLayout.getVisibility() == View.VISIBLE) {
                        hideResumeLayout();
                    }
                    if (failLayout.getVisibility() == View.VISIBLE) {
                        failLayout.setVisibility(INVISIBLE);
                    }
                    toggleSeekBarLayout();
                    break;
                case msgUpdateProgress:
                    updateProgress();
                    break;
                // Play end event
                case msgCompleted:
                    // The completion callback is skipped when the failure overlay is showing, so
                    // an error that ends playback is not reported as completion; it receives the
                    // ids from setSelection.
                    if (failLayout.getVisibility() != View.VISIBLE && completionCallback != null) {
                        completionCallback.onCompletion(groupId, childId);
                    }
                    // Marking paused lets the next togglePlay restart playback through
                    // checkNetworkForPlay.
                    isPaused = true;
                    ActivityUtils.getIntegarl(context, "");
                    cancelProgressUpdate();
                    break;
            }
        }
    };
    /**
     * Only onProgressChanged acts; the touch start and stop callbacks are empty.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (player != null && fromUser) {
                // Progress is a percentage of the duration: with a duration of 200000, progress 25
                // seeks to 200000 * 25 / 100 = 50000.
                int time = (int) (progress * player.getDuration() / 100);
                TvExoplayerView.this.seekBar.setProgress(progress);
                player.seekTo(time);
                // Seeking past the buffered percentage shows the buffering indicator, which
                // STATE_READY hides again.
                if (player.getBufferedPercentage() < progress) {
                    showBufferingIndicator();
                }
            }
        }
    };
    /**
     * Set by each togglePlay call; when true on a non-live source, pausePlayer saves the seek bar
     * percentage under "videoPosition" and startPlayer seeks back to it.
     */
    boolean restorePosition = false;

    /**
     * Shared by every instance; the static block sets ACCEPT_ORIGINAL_SERVER before any view is
     * built.
     */
    private static final CookieManager cookieManager = new CookieManager();

    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    public TvExoplayerView(Context context) {
        super(context);
        initView(context);
    }

    public TvExoplayerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    /**
     * @param context initial context,make sure context isn't NULL
     */
    private void initView(Context context) {
        this.context = context;
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        // Raw display size in pixels at the moment the view is built.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // Inflating with attachToRoot true makes the layout's children children of this view,
        // which is why lookups on this and on the returned view reach the same widgets.
        View view = LayoutInflater.from(context).inflate(
                R.layout.tv_exoplayer_layout, this, true);
        shutter = findViewById(R.id.shutter);
        videoFrame = (AspectRatioFrameLayout) findViewById(R.id.video_frame);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        surfaceView.setOnTouchListener(surfaceTouchListener);
        surfaceView.getHolder().addCallback(this);
        surfaceFrame = (AspectRatioFrameLayout) findViewById(R.id.surface_frame);
        subtitleLayout = (SubtitleLayout) findViewById(R.id.subtitles);

        failLayout = (RelativeLayout) view.findViewById(R.id.failelinear);
        bufferingLayout = (LinearLayout) findViewById(R.id.linelayout);
        bottomLayout = (LinearLayout) view.findViewById(R.id.bottom_layout);
        seekBarLayout = (LinearLayout) view.findViewById(R.id.ll_seekbar);
        topLayout = (RelativeLayout) view.findViewById(R.id.top_layout);
        resumeLayout = (RelativeLayout) view.findViewById(R.id.video_resume);
        resumeLayout.setOnClickListener(this);

        shareButton = (ImageView) findViewById(R.id.video_share);
        backButton = (ImageView) view.findViewById(R.id.iv_videoback);
        playButton = (ImageView) view.findViewById(R.id.play_btn);
        playButton.setOnClickListener(this);
        zoomButton = (ImageView) view.findViewById(R.id.viewzoom);
        failBackButton = (ImageView) view.findViewById(R.id.iv_fail_videoback);
        titleView = (TextView) view.findViewById(R.id.videotitle);
        playTimeView = (TextView) view.findViewById(R.id.play_time);
        totalTimeView = (TextView) view.findViewById(R.id.total_time);
        seekBar = (SeekBar) view.findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        seekBar.setPressed(true);
        // Default height used until applyRatio computes one from a video ratio.
        viewHeight = this.context.getResources().getDimension(R.dimen.DIMEN_400PX);
        CookieHandler currentHandler = CookieHandler.getDefault();
        // Installs the shared manager as the process-wide default only when a different handler is
        // set, so building more views does not reset it.
        if (currentHandler != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }
    }

    /**
     * One listener serves the zoom, back, failure-back and share buttons; the play button and
     * resume layout stay wired to this view's onClick.
     */
    public void setClickListener(View.OnClickListener listener) {
        zoomButton.setOnClickListener(listener);
        backButton.setOnClickListener(listener);
        failBackButton.setOnClickListener(listener);
        shareButton.setOnClickListener(listener);
    }

    public void play(){
        startPlayback();
    }

    /**
     * The bottom bar's visibility decides the direction and the top bar follows it, so the two
     * bars show and hide as a pair.
     */
    private void toggleControls() {
        if (bottomLayout.getVisibility() == View.VISIBLE) {
            hideControlBars();
        } else {
            showControlBars();
        }
    }

    private void showControlBars() {
        ViewUtil.EntryFromButtom(context, bottomLayout);
        ViewUtil.EntryFromTop(context, topLayout);
    }

    private void hideControlBars() {
        ViewUtil.LeaveFromButtom(context, bottomLayout);
        ViewUtil.LeaveFromTop(context, topLayout);
    }

    private void showTopBarAnimated() {
        ViewUtil.EntryFromTop(context, topLayout);
    }

    private void showBottomBarAnimated() {
        ViewUtil.EntryFromButtom(context, bottomLayout);
    }

    private void hideTopBarAnimated() {
        ViewUtil.LeaveFromTop(context, topLayout);
    }

    private void hideBottomBarAnimated() {
        ViewUtil.LeaveFromButtom(context, bottomLayout);
    }

    /**
     * Passing true only records the flag and returns; passing false removes the surface touch
     * listener and leaves just the bottom bar with the play button.
     */
    public void setControlsVisible(boolean showControls) {
        this.showControls = showControls;
        if (showControls) {
            return;
        }
        surfaceView.setOnTouchListener(null);
        seekBarLayout.setVisibility(GONE);
        bottomLayout.setVisibility(VISIBLE);
        topLayout.setVisibility(GONE);
        playButton.setVisibility(VISIBLE);
        zoomButton.setVisibility(GONE);
        failBackButton.setVisibility(GONE);
    }

    public void setVideoSource(String url, String title) {
        setVideoSourceAndLive(url, title, true);
    }

    /**
     * A null URL keeps the previous URI while the title and live flag still change; clearing
     * isStopped lets togglePlay work again after release.
     */
    public void setVideoSourceAndLive(String url, String title, boolean isLive) {
        isStopped = false;
        if (url != null) {
            uri = Uri.parse(url);
        }
        titleView.setText(title);
        this.isLive = isLive;
    }

    public void onResume() {
        // Above API 23 playback starts in onResume and at or below it in onStart, so one hook
        // starts it for any API level.
        if (Util.SDK_INT > 23) {
            startPlayback();
        }
    }

    public void onStart() {
        if (Util.SDK_INT <= 23) {
            startPlayback();
        }
    }

    /**
     * Must be paired with onStart or onResume; stopPlayback keeps the position for non-live
     * sources.
     */
    public void onStop() {
        stopPlayback();
    }

    /**
     * Setting both flags makes togglePlay do nothing until setVideoSourceAndLive clears isStopped.
     */
    public void release() {
        isPaused = true;
        isStopped = true;
        releasePlayer();
    }

    /**
     * A missing URI or one with an empty path goes straight to the error path instead of building
     * a player.
     */
    private void startPlayback() {
        if (uri == null || StringUtils.isEmpty(uri.getPath())) {
            handler.sendEmptyMessage(msgError);
        } else {
            handler.sendEmptyMessage(msgToggleControls);
            checkNetworkAndPlay();
        }
    }

    /**
     * An existing player is only taken out of the background, keeping its buffer and position; a
     * new one is built only when none exists.
     */
    private void prepareAndPlay() {
        drmUser = "";
        drmPassword = "";
        updateCaptionStyle();
        setPlayBtnBack(R.drawable.video_paly);
        if (player == null) {
            preparePlayer(true);
        } else {
            player.setBackgrounded(false);
        }
    }

    /**
     * The stored position is applied with seekTo before prepare so a rebuilt player starts where
     * the old one stopped; the surface is set on every call in case it changed.
     */
    private void preparePlayer(boolean playWhenReady) {
        if (player == null) {
            player = new VideoPlayer(getRendererBuilder());
            player.addListener(this);
            player.setVideoSizeListener(this);
            player.setMetadataListener(this);
            player.seekTo(playbackPosition);
            needsPrepare = true;
        }
        if (needsPrepare) {
            player.prepare();
            needsPrepare = false;
        }
        player.setSurface(surfaceView.getHolder().getSurface());

        player.setPlayWhenReady(playWhenReady);
    }

    private void stopPlayback() {
        setPlayBtnBack(R.drawable.video_pause);
        if (!playerPaused) {
            // Live streams store 0 so they restart at the live edge; the position is read before
            // releasePlayer, which zeroes the field.
            long position = player != null && !isLive ? player.getCurrentPosition() : 0;
            releasePlayer();
            playbackPosition = position;
        } else {
            player.setBackgrounded(true);
        }
        // The shutter covers the surface until onVideoSizeChanged hides it for the next video.
        shutter.setVisibility(View.VISIBLE);
    }

    private void releasePlayer() {
        if (player != null) {
            // Cancelling first stops the one-second progress runnable tied to this player.
            cancelProgressUpdate();
            playbackPosition = 0;
            player.release();
            player = null;
        }
    }

    /**
     * Each builder gets the URI and a user agent string; an unknown videoType throws
     * IllegalStateException when the player is built.
     */
    private VideoPlayer.RendererBuilder getRendererBuilder() {
        String userAgent = Util.getUserAgent(context, "CyteRo");
        switch (videoType) {
            case 0:
                return new DashRendererBuilder(context, userAgent, uri.toString(),
                        new DashDrmCallback(drmUser, drmPassword));
            case 1:
                return new DashRendererBuilder(context, userAgent, uri.toString(),
                        null);
            case 2:
                return new HlsRendererBuilder(context, userAgent, uri.toString());
            case 3:
                return new ExtractorRendererBuilder(context, userAgent, uri);
            default:
                throw new IllegalStateException("Unsupported type: " + videoType);
        }
    }

    private void updateCaptionStyle() {
        CaptionStyleCompat captionStyle;
        float fontScale;
        // From API 19 the style and scale follow the system captioning settings; older versions
        // use the default style at scale 1.
        if (Util.SDK_INT >= 19) {
            captionStyle = getUserCaptionStyleV19();
            fontScale = getUserCaptionFontScaleV19();
        } else {
            captionStyle = CaptionStyleCompat.DEFAULT;
            fontScale = 1.0f;
        }
        subtitleLayout.setStyle(captionStyle);
        // The base fraction is scaled by the user's font scale: at 1.5 the subtitle text size
        // becomes 0.0533 * 1.5 = 0.08 of the layout.
        subtitleLayout.setFractionalTextSize(0.0533f * fontScale);
    }

    @TargetApi(19)
    private CaptionStyleCompat getUserCaptionStyleV19() {
        CaptioningManager captioningManager = (CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE);
        return CaptionStyleCompat.createFromCaptionStyle(captioningManager.getUserStyle());
    }

    @TargetApi(19)
    private float getUserCaptionFontScaleV19() {
        CaptioningManager captioningManager = (CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE);
        return captioningManager.getFontScale();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Only READY and ENDED are handled; buffering, idle and preparing states change nothing
        // here.
        switch (playbackState) {
            case ExoPlayer.STATE_READY:
                hideBufferingIndicator();
                // READY arrives after every seek or rebuffer, so each time the buffering indicator
                // is hidden and progress polling is scheduled again.
                scheduleProgressUpdate();
                if (showControls)
                    updateTimeDisplay();
                break;
            case ExoPlayer.STATE_ENDED:
                // ENDED marks the view paused and routes completion through the handler so the
                // callback and cleanup run on the handler's thread.
                isPaused = true;
                handler.sendEmptyMessage(msgCompleted);
                break;
        }
    }

    @Override
    public void onPlayerError(Exception e) {
        String errorString = null;
        // DRM and decoder-initialisation failures get a specific toast; any other exception shows
        // none but still takes the error path below.
        if (e instanceof UnsupportedDrmException) {
            // Special case DRM failures.
            UnsupportedDrmException unsupportedDrmException = (UnsupportedDrmException) e;
            // Below API 18 the message says DRM is unsupported; otherwise it depends on whether
            // the reason is an unsupported scheme.
            errorString = context.getString(Util.SDK_INT < 18 ? R.string.error_drm_not_supported
                    : unsupportedDrmException.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME
                    ? R.string.error_drm_unsupported_scheme : R.string.error_drm_unknown);
        } else if (e instanceof ExoPlaybackException
                && e.getCause() instanceof MediaCodecTrackRenderer.DecoderInitializationException) {
            // Special case for decoder initialization failures.
            MediaCodecTrackRenderer.DecoderInitializationException decoderInitializationException =
                    (MediaCodecTrackRenderer.DecoderInitializationException) e.getCause();
            // A null decoder name means no decoder was found, split by whether querying failed or
            // a secure decoder was required; a named decoder means it was found but could not be
            // instantiated.
            if (decoderInitializationException.decoderName == null) {
                if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                    errorString = context.getString(R.string.error_querying_decoders);
                } else if (decoderInitializationException.secureDecoderRequired) {
                    errorString = context.getString(R.string.error_no_secure_decoder,
                            decoderInitializationException.mimeType);
                } else {
                    errorString = context.getString(R.string.error_no_decoder,
                            decoderInitializationException.mimeType);
                }
            } else {
                errorString = context.getString(R.string.error_instantiating_decoder,
                        decoderInitializationException.decoderName);
            }
        }
        if (errorString != null) {
            Toast.makeText(context.getApplicationContext(), errorString, Toast.LENGTH_LONG)
                    .show();
        }
        // A rebuilt player must call prepare again, so the flag is set before the error message
        // releases this one.
        needsPrepare = true;
        handler.sendEmptyMessage(msgError);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                   float pixelWidthAspectRatio) {
        // The first video size means frames are coming, so the shutter is removed.
        shutter.setVisibility(View.GONE);
        if (autoDetectSize) {
            // Width times pixel aspect over height gives the display ratio: 1920x1080 with square
            // pixels gives 1.78; a zero height falls back to 1 instead of dividing by zero.
            surfaceFrame.setAspectRatio(
                    height == 0 ? 1 : (width * pixelWidthAspectRatio) / height);
            ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.FILL_PARENT;
            lp.width = ViewGroup.LayoutParams.FILL_PARENT;
            surfaceView.setLayoutParams(lp);
        } else {
            ViewGroup.LayoutParams lp = surfaceFrame.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.FILL_PARENT;
            lp.width = ViewGroup.LayoutParams.FILL_PARENT;
            surfaceFrame.setLayoutParams(lp);
        }
    }

    @Override
    public void onCues(List<Cue> cues) {
        subtitleLayout.setCues(cues);
    }

    /**
     * ID3 metadata is received but ignored.
     */
    @Override
    public void onId3Metadata(List<Id3Frame> messages) {

    }

    private void showBufferingIndicator() {
        if (bufferingLayout.getVisibility() != View.VISIBLE) {
            bufferingLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideBufferingIndicator() {
        bufferingLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The resume layout also hides itself and restarts progress polling before toggling play;
        // the play button only toggles.
        switch (v.getId()) {
            case R.id.video_resume:
                hideResumeLayout();
                scheduleProgressUpdate();
                togglePlay(false);
                break;
            case R.id.play_btn:
            togglePlay(false);
                break;
        }
    }

    /**
     * While paused and not stopped this resumes through the network check; while playing it
     * pauses.
     */
    public void togglePlay(boolean restore) {
        restorePosition = restore;
        if (isPaused) {
            if (!isStopped) {
                checkNetworkForPlay();
            }
        } else {
            pausePlayback(true);
        }
    }

    public void pausePlayback(boolean pause) {
        this.isPaused = pause;
        setPlayBtnBack(R.drawable.video_pause);
        pausePlayer();
    }

    private void setPlayBtnBack(int id) {
        playButton.setImageDrawable(getResources().getDrawable(id));
    }

    private void pausePlayer() {
        // Nothing happens unless the player exists and is playing, so a second pause cannot
        // overwrite the saved position.
        if (player != null && player.getPlayerControl().isPlaying()) {
            player.getPlayerControl().pause();
            if (restorePosition && !isLive) {
                // The saved value is the seek bar percentage, not a time, so startPlayer converts
                // it back with the current duration.
                XmlUtils.getInstance(context).saveKey("videoPosition", seekBar.getProgress());
            }
        }
    }

    private void resumePlayback(boolean paused) {
        // Called with false from the network checks, so a resume clears the paused flag and swaps
        // in the play icon.
        isPaused = paused;
        setPlayBtnBack(R.drawable.video_paly);
        startPlayer();
    }

    private void startPlayer() {
        if (player != null) {
            player.getPlayerControl().start();
            if (restorePosition && !isLive) {
                // A stored -1 means no saved position; otherwise a saved 40 with a duration of
                // 300000 seeks to 120000.
                int position = XmlUtils.getInstance(context).getKeyIntValue("videoPosition", -1);
                if (position != -1) {
                    int time = (int) (position * player.getDuration() / 100);
                    seekBar.setProgress(position);
                    player.seekTo(time);
                    if (player.getBufferedPercentage() < position) {
                        showBufferingIndicator();
                    }
                    seekBar.setProgress(position);
                }
            }
        }
    }

    /**
     * Forces both bars visible on each READY; the total time is shown only for non-live sources.
     */
    private void updateTimeDisplay() {
        topLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        if (!isLive) {
            totalTimeView.setText(" / " + formatTime(player.getDuration()));
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String formatTime(long time) {
        DateFormat formatter = new SimpleDateFormat("");
        return formatter.format(new Date(time));
    }

    /**
     * The ids are handed to the completion callback; the current player is released so the next
     * start builds one for the new item.
     */
    public void setSelection(int groupID, int childID) {
        groupId = groupID;
        childId = childID;
        releasePlayer();
    }

    public void setIMediaPlayerCompletion(CompletionCallback callBack) {
        completionCallback = callBack;
    }

    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        this.stateChangeListener = onStateChangeListener;
    }

    /**
     * @return video height
     */
    public float getViewHeight() {
        return viewHeight;
    }

    /**
     * Sizes the surface and frame to the screen width at the video ratio: a 16:9 ratio on a 1080
     * pixel width gives 1080 * 9 / 16 = 607 pixels high, stored in viewHeight; a null ratio resets
     * the frame to DIMEN_400PX.
     */
    public void applyRatio(VideoRatio ratio) {
        if (ratio != null) {
            this.videoRatio = ratio;
            int width = ratio.getWidth();
            int height = ratio.getHeight();
            // A zero width or height stores the ratio but leaves every layout unchanged.
            if (width != 0 && height != 0) {
                ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
                params.width = (int) screenWidth;
                params.height = (int) (screenWidth * ((float) height / width));
                surfaceView.setLayoutParams(params);

                params = videoFrame.getLayoutParams();
                params.width = (int) screenWidth;
                params.height = (int) (screenWidth * ((float) height / width));
                viewHeight = params.height;
                videoFrame.setLayoutParams(params);

                params = getLayoutParams();
                params.width = LayoutParams.MATCH_PARENT;
                params.height = LayoutParams.WRAP_CONTENT;
                this.setLayoutParams(params);
            }
        } else {
            this.videoRatio = null;
            ViewGroup.LayoutParams lp = videoFrame.getLayoutParams();
            lp.height = getResources().getDimensionPixelSize(R.dimen.DIMEN_400PX);
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            videoFrame.setLayoutParams(lp);
        }
    }

    /**
     * Uses the ratio stored by applyRatio(VideoRatio) or setRatio; with none, or a zero side,
     * nothing changes.
     */
    public void applyRatio(boolean landscape) {

        if (videoRatio != null) {
            int width = videoRatio.getWidth();
            int height = videoRatio.getHeight();
            if (width != 0 && height != 0) {
                ViewGroup.LayoutParams params = videoFrame.getLayoutParams();
                FrameLayout.LayoutParams paramsSuface = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                // Landscape uses the screen width as the height: a 16:9 ratio with a 1080 pixel
                // width makes the surface 1920x1080, centred in a full-width frame.
                if (landscape) {
                    paramsSuface.width = (int) (screenWidth * ((float) width / height));
                    paramsSuface.height = (int) (screenWidth);
                    paramsSuface.gravity = Gravity.CENTER;
                    surfaceView.setLayoutParams(paramsSuface);

                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = (int) (screenWidth);

                    videoFrame.setLayoutParams(params);
                } else {
                    paramsSuface.width = (int) (screenWidth);
                    paramsSuface.height = (int) (screenWidth * ((float) height / width));
                    paramsSuface.gravity = Gravity.CENTER;
                    surfaceView.setLayoutParams(paramsSuface);

                    params.width = (int) screenWidth;
                    params.height = (int) (screenWidth * ((float) height / width));

                    videoFrame.setLayoutParams(params);

                }
            }
        }
    }

    /**
     * Without a stored ratio the frame simply fills its parent.
     */
    public void setLandscape() {

        if (videoRatio != null) {
            applyRatio(true);
        } else {
            videoFrame.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Without a stored ratio the frame falls back to full width and the DIMEN_400PX height.
     */
    public void setPortrait() {
        if (videoRatio != null) {
            applyRatio(false);
        } else {
            videoFrame.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.DIMEN_400PX)));
        }
    }

    /**
     * Update play progress
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(msgUpdateProgress);
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Live sources never start polling, and cancelProgressUpdate likewise skips them.
     */
    private void scheduleProgressUpdate() {
        if (!isLive) {
            handler.postDelayed(progressRunnable, 1000);
        }
    }

    private void cancelProgressUpdate() {
        if (!isLive) {
            handler.removeCallbacks(progressRunnable);
        }
    }

    private void updateProgress() {

        // Does nothing for live sources or without a player, so the seek bar stays as it was.
        if (player != null && !isLive) {
            if (player.getCurrentPosition() > 0) {
                playTimeView.setText(formatTime(player.getCurrentPosition()));
                // The seek bar holds a percentage: 30000 played of 120000 gives 25; the secondary
                // progress shows the buffered percentage.
                int progress = (int) (player.getCurrentPosition() * 100 / player.getDuration());
                seekBar.setProgress(progress);
                seekBar.setSecondaryProgress(player.getBufferedPercentage());
                // Within the last 100 of the duration the display resets to the start ahead of the
                // ENDED state.
                if (player.getCurrentPosition() > player.getDuration() - 100) {
                    playTimeView.setText("00:00");
                    seekBar.setProgress(0);
                }
            } else {
                playTimeView.setText("00:00");
                seekBar.setProgress(0);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            player.setSurface(holder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            player.clearSurface();
        }
    }

    private void hideResumeLayout() {
        // The resume overlay is left alone for live sources.
        if (!isLive) {
            resumeLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void toggleSeekBarLayout() {
        // The seek bar is shown only for non-live sources.
        if (!isLive) {
            seekBarLayout.setVisibility(View.VISIBLE);
        } else {
            seekBarLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * With no network the handler shows the failure state; on a non-Wi-Fi network a dialog asks
     * first, and only confirming builds and starts the player, while cancelling leaves it
     * unstarted.
     */
    private void checkNetworkAndPlay() {
        if (!AppUtil.isNetworkAvailable(getContext())) {
            handler.sendEmptyMessage(msgNoNetwork);
        } else if (!AppUtil.isWifi(getContext())) {
            DialogUtils.showIsWifi(getContext(), "", getContext().getString(R.string.ts_wifi), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    prepareAndPlay();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            prepareAndPlay();
        }
    }

    /**
     * Only acts while playing: no network leads to the failure state; on mobile data it pauses
     * first, then confirming resumes and cancelling hides the buffering layout. On Wi-Fi it does
     * nothing.
     */
    public void checkNetworkForResume() {
        if (!isPaused && !AppUtil.isNetworkAvailable(getContext())) {
            handler.sendEmptyMessage(msgNoNetwork);
        } else if (!isPaused && !AppUtil.isWifi(getContext())) {
            pausePlayback(true);
            DialogUtils.showIsWifi(getContext(), "", getContext().getString(R.string.ts_wifi), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    resumePlayback(false);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    hideBufferingLayout();
                }
            });
        }
    }

    /**
     * Same checks as checkNetworkAndPlay but resumes the existing player instead of building one;
     * togglePlay calls it when paused.
     */
    public void checkNetworkForPlay() {
        if (!AppUtil.isNetworkAvailable(getContext())) {
            handler.sendEmptyMessage(msgNoNetwork);
        } else if (!AppUtil.isWifi(getContext())) {
            DialogUtils.showIsWifi(getContext(), "", getContext().getString(R.string.ts_wifi), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    resumePlayback(false);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            resumePlayback(false);
        }
    }

    /**
     * Only stores the ratio; the layout changes when setLandscape, setPortrait or
     * applyRatio(boolean) runs.
     */
    public void setRatio(VideoRatio ratio) {
        this.videoRatio = ratio;
    }

    public void setAutoDetectedVideoSize(boolean isAuto) {
        this.autoDetectSize = isAuto;
    }

    public void setVideoBackIcon(int resId) {
        backButton.setImageResource(resId);
    }

    public void setVideoShareVisibility(int visibility) {
        shareButton.setVisibility(visibility);
    }

    public void hideTopBar() {
        topLayout.setVisibility(View.GONE);
    }

    public void showTopBar() {
        topLayout.setVisibility(View.VISIBLE);
    }

    public void showBottomBar() {
        bottomLayout.setVisibility(View.VISIBLE);
    }

    public void hideBottomBar() {
        bottomLayout.setVisibility(View.GONE);
    }

    public void hideBufferingLayout() {
        bufferingLayout.setVisibility(View.GONE);
    }

    public void setSurfaceViewListener(OnTouchListener listener) {
        surfaceView.setOnTouchListener(listener);
    }

    public void setSurfaceViewBackground(String url) {
        // Loads an image into the surface view with an option that skips disk caching.
        AppImageUtils.setImageForView(surfaceView, url, ImageOptionsUtils.getNoDiskCacheOption());
    }

    public void setShutterViewAlpha(float alpha) {
        shutter.setAlpha(alpha);
    }

    public void setShutterViewVisibility(int visibility) {
        shutter.setVisibility(visibility);
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * An inner, non-static class, so each instance needs an outer view instance; a zero width or
     * height makes the applyRatio methods skip resizing.
     */
    public class VideoRatio {
        private int width;
        private int height;

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

    }

    public void toggleControlsVisibility(boolean topBarVisible, boolean bottomBarVisible) {
        // Does nothing while the resume or failure overlay is showing; the top bar's GONE state
        // picks showing or hiding, and the flags pick which bars animate.
        if (resumeLayout.getVisibility() == View.INVISIBLE && failLayout.getVisibility() == View.INVISIBLE) {
            if (topLayout.getVisibility() == GONE) {
                if (topBarVisible) showTopBarAnimated();
                if (bottomBarVisible) showBottomBarAnimated();
            } else {
                if (topBarVisible) hideTopBarAnimated();
                if (bottomBarVisible) hideBottomBarAnimated();
            }
        }
    }

    // Called when playback has ended
    public interface CompletionCallback {
        /**
         * Receives the group and child ids last passed to setSelection.
         */
        void onCompletion(int groupId, int childId);
    }

    public interface OnStateChangeListener {
        /**
         * Called from the handler on the no-network and error paths before or while the failure
         * overlay is shown.
         */
        void onStateChanged();
    }
}
