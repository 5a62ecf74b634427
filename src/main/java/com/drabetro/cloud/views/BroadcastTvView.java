/*
 * Embeds a video player in a LinearLayout and drives it. The layout holds a SurfaceView,
 * subtitles, top and bottom control bars, a loading indicator, a failure panel and a resume panel.
 * setVideo stores the URI, and play() builds a VideoPlayer whose state, error, size, cue and
 * metadata callbacks come back to this same object. Those callbacks update the UI directly or
 * through messageHandler. The paused and backgrounded flags are shared by the play button,
 * onVisibilityChanged, pause/resume and the network checks. When isLive is false, a Runnable
 * refreshes the progress bar every 1000 ms.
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
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.drabetro.cloud.utils.player.DashDrmCallback;
import com.drabetro.cloud.utils.player.DashRendererBuilder;
import com.drabetro.cloud.utils.player.ExtractorRendererBuilder;
import com.drabetro.cloud.utils.player.HlsRendererBuilder;
import com.drabetro.cloud.utils.player.SmoothStreamingDrmCallback;
import com.drabetro.cloud.utils.player.SmoothStreamingRendererBuilder;
import com.drabetro.cloud.utils.player.VideoPlayer;
import com.cytero.librarys.utils.AppUtil;
import com.cytero.librarys.utils.DensityUtil;
import com.cytero.librarys.utils.DialogUtils;
import com.cytero.librarys.utils.StringUtils;
import com.cytero.librarys.utils.ViewUtil;
import com.cytero.librarys.utils.XmlUtils;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecUtil;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.drm.UnsupportedDrmException;
import com.google.android.exoplayer.metadata.id3.ApicFrame;
import com.google.android.exoplayer.metadata.id3.GeobFrame;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.google.android.exoplayer.metadata.id3.PrivFrame;
import com.google.android.exoplayer.metadata.id3.TextInformationFrame;
import com.google.android.exoplayer.metadata.id3.TxxxFrame;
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
 * The view itself is the listener for surface lifecycle, clicks, player events and
 * audio-capability changes, so each callback below reads and writes the same fields.
 */
public class BroadcastTvView extends LinearLayout
		implements SurfaceHolder.Callback, OnClickListener, VideoPlayer.VideoSizeListener,
		VideoPlayer.MetadataListener, VideoPlayer.PlayerEventListener,
		AudioCapabilitiesReceiver.Listener {
	
	private Context context;
	private View shutter;
	private AspectRatioFrameLayout videoFrame;
	private SurfaceView surfaceView;
	private SubtitleLayout subtitles;
	private LinearLayout bottomLayout;
	private RelativeLayout topLayout;
	
	/**
	 * Screen size in pixels is read once in init and not refreshed afterwards, so the applyRatio
	 * methods size everything from the width captured at construction.
	 */
	private float screenWidth;
	private float screenHeight;
	/**
	 * Gates progress updates, seekbar visibility, hiding of the resume panel, and saving or
	 * restoring of the playback position.
	 */
	boolean isLive = true;//是否直播模式
	/**
	 * Set by applyRatio(AspectRatio) even when a dimension is zero; the orientation layouts reuse
	 * it and fall back to fixed sizes while it is null.
	 */
	private AspectRatio ratio;
	/**
	 * Passed unchanged to PlaybackEndListener.onPlaybackEnd when playback ends.
	 */
	private int position_x;
	private int position_y;
	/**
	 * When true, reaching the ready state shows both control bars without animation.
	 */
	private boolean showControlsOnEnd = true;
	/**
	 * One cookie manager shared by every instance; init installs it as the process-wide
	 * CookieHandler.
	 */
	private static final CookieManager cookieManager = new CookieManager();
	private VideoPlayer player;
	/**
	 * True when a newly created player or one that reported an error still needs prepare();
	 * initPlayer clears it after calling prepare.
	 */
	private boolean playerNeedsInit;

	private Uri contentUri;
	/**
	 * Selects the renderer builder: 0 DASH, 1 SmoothStreaming, 2 HLS, 3 extractor. startPlayback
	 * sets it to 2 before each build.
	 */
	private int contentType;
	/**
	 * Set by onVisibilityChanged; when true, pausing saves the seekbar percentage and resuming
	 * restores it, non-live only.
	 */
	boolean backgrounded;
	private String drmUsername;
	private String drmPassword;

	// For user controls
	private SeekBar seekbar;
	private ImageView backButton;
	private TextView playTime;
	private TextView totalTime;
	private ImageView playButton;
	private TextView title;
	private ImageView zoomButton;
	
	// 失败区域重新连接
	private RelativeLayout failLayout;
	private ImageView failBackButton;
	private LinearLayout loadingLayout;
	private LinearLayout layoutControl;
	private RelativeLayout resumeView;
	public float viewHeight;
	/**
	 * Seek target applied to each newly created player; the default is 0, so a rebuilt player
	 * starts from the beginning.
	 */
	private long playbackPosition;
	private PlaybackStateListener stateChangeListener;
	private PlaybackEndListener messageCompletionPlayer;

	/**
	 * Message codes handled by messageHandler; the negative ones lead to the failure panel.
	 */
	private final int msgNoNetwork = -2;
	private final int msgShowFail = -1;
	private final int msgHideControls = 1;
	private final int msgUpdateProgress = 2;
	private final int msgEnded = 3;

	static {
		// Cookies are accepted only from the server that served the request.
		cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
	}

	public BroadcastTvView(Context context) {
		super(context);
		init(context);
	}

	public BroadcastTvView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Reads the display size, inflates the layout into this view, looks up the children and wires
	 * the surface, touch, click and seekbar listeners. It must finish before any public method
	 * runs, since those dereference the found views.
	 */
	private void init(Context context) {
		this.context = context;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		LayoutInflater inflater = LayoutInflater.from(context);
		// The layout is attached to this view, so findViewById on this and on root reach the same
		// children.
		View root = inflater.inflate(R.layout.broadcast_tv_view, this, true);
		shutter = findViewById(R.id.shutter);
		videoFrame = (AspectRatioFrameLayout) findViewById(R.id.video_frame);
		surfaceView = (SurfaceView) findViewById(R.id.surface_view);
		surfaceView.setOnTouchListener(touchListener);
		// Surface callbacks attach or detach the player's output when the surface is created or
		// destroyed.
		surfaceView.getHolder().addCallback(this);
		subtitles = (SubtitleLayout) findViewById(R.id.subtitles);
		failLayout = (RelativeLayout) root.findViewById(R.id.failelinear);

		loadingLayout = (LinearLayout) findViewById(R.id.linelayout);
		bottomLayout = (LinearLayout) root.findViewById(R.id.bottom_layout);
		layoutControl = (LinearLayout) root.findViewById(R.id.ll_seekbar);
		topLayout = (RelativeLayout) root.findViewById(R.id.top_layout);
		resumeView = (RelativeLayout) root.findViewById(R.id.video_resume);
		resumeView.setOnClickListener(this);
		backButton = (ImageView) root.findViewById(R.id.iv_videoback);
		playButton = (ImageView) root.findViewById(R.id.play_btn);
		playButton.setOnClickListener(this);
		zoomButton = (ImageView) root.findViewById(R.id.viewzoom);
		failBackButton = (ImageView) root.findViewById(R.id.iv_fail_videoback);
		title = (TextView) root.findViewById(R.id.videotitle);
		playTime = (TextView) root.findViewById(R.id.play_time);
		totalTime = (TextView) root.findViewById(R.id.total_time);
		seekbar = (SeekBar) root.findViewById(R.id.seekbar);
		seekbar.setOnSeekBarChangeListener(seekBarListener);
		seekbar.setPressed(true);
		// Default height until applyRatio(AspectRatio) recomputes it from the screen width.
		viewHeight = this.context.getResources().getDimension(R.dimen.DIMEN_400PX);
		// 启动cookie管理
		CookieHandler currentHandler = CookieHandler.getDefault();
		// The default is replaced only when it is not already this manager, so several instances
		// do not reinstall it.
		if (currentHandler != cookieManager) {
			CookieHandler.setDefault(cookieManager);
		}
	}

	/**
	 * Hands the zoom, back and failure-back buttons to the host, which tells them apart by view
	 * id.
	 */
	public void setClickListener(OnClickListener mOnClickListener) {
		zoomButton.setOnClickListener(mOnClickListener);
		backButton.setOnClickListener(mOnClickListener);
		failBackButton.setOnClickListener(mOnClickListener);
	}

	/**
	 * Consumes every touch so ACTION_UP arrives. Controls toggle only when both the resume and
	 * failure panels are exactly INVISIBLE; a GONE panel blocks toggling.
	 */
	private OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				if (resumeView.getVisibility() == View.INVISIBLE && failLayout.getVisibility() == View.INVISIBLE) {
					toggleControls();
				}
				break;
			default:
				break;
			}
			return true;
		}
	};

	/**
	 * The bottom bar's visibility decides the direction, and the top bar is moved with it.
	 */
	private void toggleControls() {
		if (bottomLayout.getVisibility() == View.VISIBLE){
			hideControls();
		} else {
			showControls();
		}
	}

	private void showControls() {
			ViewUtil.EntryFromButtom(context, bottomLayout);
			ViewUtil.EntryFromTop(context, topLayout);
	}

	private void hideControls() {
		ViewUtil.LeaveFromButtom(context, bottomLayout);
		ViewUtil.LeaveFromTop(context, topLayout);
	}

	/**
	 * Created with no Looper argument, so it runs on the thread that built the view. All UI
	 * changes posted through it happen there, and it also schedules progressRunnable.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgNoNetwork:
				Toast.makeText(context.getApplicationContext(), R.string.nonet, Toast.LENGTH_LONG).show();
				failLayout.setVisibility(View.VISIBLE);
				break;
			case msgShowFail:
				failLayout.setVisibility(View.VISIBLE);
				break;
			// Clears the resume and failure panels before playback starts, then shows the seekbar
			// area for non-live content or hides it for live content.
			case msgHideControls:
				if (resumeView.getVisibility() == View.VISIBLE) {
					hideResumeView();
				}
				if (failLayout.getVisibility() == View.VISIBLE) {
					failLayout.setVisibility(View.INVISIBLE);
				}
				toggleSeekbarVisibility();
				break;
			case msgUpdateProgress:
				updateProgress();
				break;
			case msgEnded:
				// The end listener is skipped while the failure panel is showing, so a failed
				// stream does not report a normal end.
				if (failLayout.getVisibility() != View.VISIBLE && messageCompletionPlayer != null)
					messageCompletionPlayer.onPlaybackEnd(position_x, position_y);
				// Marking paused lets the next play-button press go through checkWifiAndPlay and
				// restart playback.
				paused = true;
				ActivityUtils.getIntegarl(context, "");
				stopProgressUpdates();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Releases the current player only when the new URL differs. String.valueOf turns null into
	 * "null", so a null URL and a null URI count as equal and keep the player. For the same URL,
	 * play() reuses the existing player without preparing it again.
	 */
	public void setVideo(String url, String title) {
		if (player != null && !String.valueOf(url).equals(String.valueOf(contentUri)))
			releasePlayer();
		if (url == null)
			this.contentUri = null;
		else
			this.contentUri = Uri.parse(url);
		this.title.setText(title);
	}

	public void play() {
		startPlayback();
	}

	public void release() {
		releasePlayer();
	}

	public boolean isPaused() {
		return paused;
	}

	private void startPlayback() {
		// Without a URI or with an empty path, only the failure panel is shown and no player is
		// created.
		if (contentUri == null || StringUtils.isEmpty(contentUri.getPath())) {
			messageHandler.sendEmptyMessage(msgShowFail);
			return;
		}
		messageHandler.sendEmptyMessage(msgHideControls);
		// HLS
		contentType = 2;
		drmUsername = "";
		drmPassword = "";
		configureSubtitles();
		// Shows the image used while playing; pausePlayback switches to video_pause.
		setPlayBtnBack(R.drawable.video_paly);
		// A player is built when none exists or the last one failed. Otherwise the existing one
		// only leaves the backgrounded state.
		if (player == null || playerNeedsInit) {
			initPlayer(true);
		} else {
			player.setBackgrounded(false);
		}
	}

	/**
	 * Creating a player registers the listeners, seeks to playbackPosition and marks it for
	 * prepare. prepare then runs once per creation or after an error. The surface and
	 * playWhenReady are applied on every call. If the surface does not exist yet, surfaceCreated
	 * attaches it later.
	 */
	private void initPlayer(boolean playWhenReady) {
		if (player == null) {
			player = new VideoPlayer(getRendererBuilder());
			player.addListener(this);
			player.setVideoSizeListener(this);
			player.setMetadataListener(this);
			player.seekTo(playbackPosition);
			playerNeedsInit = true;
		}
		if (playerNeedsInit) {
			player.prepare();
			playerNeedsInit = false;
		}
		player.setSurface(surfaceView.getHolder().getSurface());
		player.setPlayWhenReady(playWhenReady);
	}

	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	/**
	 * Builds the renderer pipeline for contentType, and an unknown value throws. For example,
	 * contentType 3 passes the Uri itself to ExtractorRendererBuilder, while the others get its
	 * string form.
	 */
	private VideoPlayer.RendererBuilder getRendererBuilder() {
		String userAgent = Util.getUserAgent(context, "SampleMediaApp");
		switch (contentType) {
		case 0:
			return new DashRendererBuilder(context, userAgent, contentUri.toString(),
					new DashDrmCallback(drmUsername, drmPassword));
		case 1:
			return new SmoothStreamingRendererBuilder(context, userAgent, contentUri.toString(),
					new SmoothStreamingDrmCallback());
		case 2:
			return new HlsRendererBuilder(context, userAgent, contentUri.toString());
		case 3:
			return new ExtractorRendererBuilder(context, userAgent, contentUri);
		default:
			throw new IllegalStateException("Unsupported type: " + contentType);
		}
	}

	/**
	 * From API 19 the system captioning style and font scale are used; below that, the default
	 * style with scale 1. The text height fraction is 0.0533 times the scale, so a scale of 1.5
	 * gives about 0.08 of the view height.
	 */
	private void configureSubtitles() {
		CaptionStyleCompat captionStyle;
		float captionTextSize = 1.0F;
		if (Util.SDK_INT >= 19) {
			captionStyle = this.getUserCaptionStyleV19();
			captionTextSize = this.getUserCaptionFontScaleV19();
		} else {
			captionStyle = CaptionStyleCompat.DEFAULT;
		}
		subtitles.setStyle(captionStyle);
		subtitles.setFractionalTextSize(0.0533F * captionTextSize);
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

	/**
	 * Buffering shows the loading indicator. Ready clears paused, hides the indicator and
	 * schedules progress updates. Ended marks paused and lets messageHandler notify the end
	 * listener.
	 */
	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
		switch (playbackState) {
		case ExoPlayer.STATE_BUFFERING:
			showBuffering();
			break;
		case ExoPlayer.STATE_READY:
			paused = false;

			hideBuffering();
			// 开始更新进度条
			startProgressUpdates();
			if (showControlsOnEnd)
				showControlsWithDuration();
			break;
		case ExoPlayer.STATE_ENDED:
			paused = true;
			messageHandler.sendEmptyMessage(msgEnded);
			break;
		
		}
	}

	/**
	 * Maps known failures to a toast message. DRM below API 18 counts as unsupported, and decoder
	 * failures are split by whether a decoder name, a query failure or a secure decoder is
	 * involved. Any other error gets no toast. Every error marks the player for re-preparation and
	 * shows the failure panel.
	 */
	@Override
	public void onPlayerError(Exception e) {
		String errorString = null;
		if (e instanceof UnsupportedDrmException) {
			// Special case DRM failures.
			UnsupportedDrmException unsupportedDrmException = (UnsupportedDrmException) e;
			errorString = context
					.getString(Util.SDK_INT < 18 ? R.string.error_drm_not_supported
							: (unsupportedDrmException.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME
									? R.string.error_drm_unsupported_scheme
									: R.string.error_drm_unknown));
		} else if (e instanceof ExoPlaybackException
				&& e.getCause() instanceof MediaCodecTrackRenderer.DecoderInitializationException) {
			// Special case for decoder initialization failures.
			MediaCodecTrackRenderer.DecoderInitializationException decoderInitializationException = (MediaCodecTrackRenderer.DecoderInitializationException) e
					.getCause();
			if (decoderInitializationException.decoderName == null) {
				if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
					errorString = context
							.getString(R.string.error_querying_decoders);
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
			Toast.makeText(context.getApplicationContext(), errorString, Toast.LENGTH_LONG).show();
		}
		playerNeedsInit = true;
		messageHandler.sendEmptyMessage(msgShowFail);
	}

	@Override
	public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
		// The shutter covering the surface is removed once the first video size is reported.
		shutter.setVisibility(View.GONE);
	}


	@Override
	public void onCues(List<Cue> cues) {
		subtitles.setCues(cues);
	}

	@Override
	public void onId3Metadata(List<Id3Frame> id3Frames) {
		// Each frame is only logged, with fields chosen by its type; nothing is shown on screen.
		for (Id3Frame id3Frame : id3Frames) {
			if (id3Frame instanceof TxxxFrame) {
				TxxxFrame txxxFrame = (TxxxFrame) id3Frame;
				Log.i("TvExoplayerView", String.format("ID3 TimedMetadata %s: description=%s, value=%s", txxxFrame.id,
						txxxFrame.description, txxxFrame.value));
			} else if (id3Frame instanceof PrivFrame) {
				PrivFrame privFrame = (PrivFrame) id3Frame;
				Log.i("TvExoplayerView", String.format("ID3 TimedMetadata %s: owner=%s", privFrame.id, privFrame.owner));
			} else if (id3Frame instanceof GeobFrame) {
				GeobFrame geobFrame = (GeobFrame) id3Frame;
				Log.i("TvExoplayerView", String.format("ID3 TimedMetadata %s: mimeType=%s, filename=%s, description=%s",
						geobFrame.id, geobFrame.mimeType, geobFrame.filename, geobFrame.description));
			} else if (id3Frame instanceof ApicFrame) {
				ApicFrame apicFrame = (ApicFrame) id3Frame;
				Log.i("TvExoplayerView", String.format("ID3 TimedMetadata %s: mimeType=%s, description=%s", apicFrame.id,
						apicFrame.mimeType, apicFrame.description));
			} else if (id3Frame instanceof TextInformationFrame) {
				TextInformationFrame textInformationFrame = (TextInformationFrame) id3Frame;
				Log.i("TvExoplayerView", String.format("ID3 TimedMetadata %s: description=%s", textInformationFrame.id,
						textInformationFrame.description));
			} else {
				Log.i("TvExoplayerView", String.format("ID3 TimedMetadata %s", id3Frame.id));
			}
		}
	}

	/**
	 * Rebuilds the player when audio output capabilities change, keeping its backgrounded and
	 * playWhenReady states. The new player seeks to playbackPosition, not to the old current
	 * position.
	 */
	@Override
	public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
		if (player == null) {
			return;
		}
		boolean backgrounded = player.getBackgrounded();
		boolean playWhenReady = player.getPlayWhenReady();
		releasePlayer();
		initPlayer(playWhenReady);
		player.setBackgrounded(backgrounded);
	}

	private void showBuffering() {
		// The check avoids resetting visibility when the indicator is already showing; the
		// indicator is shown again whether it was INVISIBLE or GONE.
		if (loadingLayout.getVisibility() != View.VISIBLE) {
			loadingLayout.setVisibility(View.VISIBLE);
		}
	}

	private void hideBuffering() {
		loadingLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Both the resume panel and the play button toggle playback through
	 * onVisibilityChanged(false). The resume panel also hides itself and restarts progress
	 * updates.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_resume: // 重新播放
			hideResumeView();
			startProgressUpdates();
			onVisibilityChanged(false);
			break;
		case R.id.play_btn:
			onVisibilityChanged(false);
			break;

		}
	}

	private boolean paused = false;
	private boolean wifiChecked = false;

	/**
	 * Toggles playback. When paused, it checks the network and resumes; otherwise it pauses and
	 * marks the pause as user-initiated.
	 */
	public void onVisibilityChanged(boolean backgrounded) {
		this.backgrounded = backgrounded;
		if (paused) {
			if (!wifiChecked) {
				checkWifiAndPlay();
			}
		} else {
			pausePlayback(true);
		}
	}

	/**
	 * paused mirrors fromUser. pausePlayback(false) stops the player but leaves paused false, so
	 * the next toggle pauses again instead of resuming.
	 */
	public void pausePlayback(boolean fromUser) {
		paused = fromUser;
		setPlayBtnBack(R.drawable.video_pause);
		pausePlayer();
	}

	private void setPlayBtnBack(int id) {
		playButton.setImageDrawable(getResources().getDrawable(id));
	}

	/**
	 * 停止视频播放
	 */
	private void pausePlayer() {
		// Pausing happens only while playing. When backgrounded and not live, the seekbar
		// percentage (0 to 100) is saved under videoPosition.
		if (player != null && player.getPlayerControl().isPlaying()) {
			player.getPlayerControl().pause();
			if (backgrounded) {
				if (!isLive) {// 直播不需要播放进度
					XmlUtils.getInstance(context).saveKey("videoPosition", seekbar.getProgress());
				}
			}
		}
	}

	/**
	 * fromUser sets paused directly; the network checks pass false, which marks playback as
	 * running.
	 */
	public void resumePlayback(boolean fromUser) {
		paused = fromUser;
		setPlayBtnBack(R.drawable.video_paly);
		resumePlayer();
	}

	/**
	 * 开始播放
	 */
	private void resumePlayer() {
		// Starts the player. When backgrounded and not live, the saved percentage becomes a
		// position: 40 with a duration of 300000 ms seeks to 120000 ms. If less than that
		// percentage is buffered, the loading indicator is shown.
		if (player != null) {
			player.getPlayerControl().start();
			if (backgrounded) {
				if (!isLive) {
					int progress = XmlUtils.getInstance(context).getKeyIntValue("videoPosition", -1);
					if (progress != -1) {
						int position = (int) (progress * player.getDuration() / 100);
						seekbar.setProgress(progress);
						this.player.seekTo(position);
						if (player.getBufferedPercentage() < progress)
							showBuffering();
						seekbar.setProgress(progress);
					}
				}
			}
		}
	}

	/**
	 * 获取视频总时长
	 * 
	 */
	private void showControlsWithDuration() {
		// Shows both bars directly, without the slide animations in showControls. The total time
		// is written only for non-live content.
		topLayout.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.VISIBLE);
		if (!isLive)
			totalTime.setText(" / " + formatTime(player.getDuration()));
	}

	/**
	 * Declares no methods; an instance is only stored by setOnStateChangeListener.
	 */
	public interface PlaybackStateListener {

	}

	public void setOnStateChangeListener(PlaybackStateListener onStateChangeListener) {
		this.stateChangeListener = onStateChangeListener;
	}

	/**
	 * 时间转换格式
	 * 
	 * @param timeMs
	 */
	@SuppressLint("SimpleDateFormat")
	private String formatTime(long timeMs) {
		DateFormat formatter = new SimpleDateFormat("");
		Date date = new Date(timeMs);
		String time = formatter.format(date);
		return time;
	}

	/**
	 * Receives position_x and position_y when playback ends while the failure panel is hidden.
	 */
	public interface PlaybackEndListener {
		public void onPlaybackEnd(int position_x, int position_y);
	}

	public void setIMediaPlayerCompletion(PlaybackEndListener mCompletionPlayer) {
		this.messageCompletionPlayer = mCompletionPlayer;
	}

	public float getViewHeight() {
		return viewHeight;
	}

	/**
	 * 视频宽高根据长宽比设置
	 * 
	 * @param rate
	 */
	public void applyRatio(AspectRatio rate) {
		if (rate == null) {
			return;
		}
		ratio = rate;
		int videoWidth = rate.getWidth();
		int videoHeight = rate.getHeight();

		if (videoWidth == 0 || videoHeight == 0)
			return;
		ViewGroup.LayoutParams paramsSuface = surfaceView.getLayoutParams();
		paramsSuface.width = (int) screenWidth;
		paramsSuface.height = (int) (screenWidth * ((float) videoHeight / videoWidth));
		surfaceView.setLayoutParams(paramsSuface);
		ViewGroup.LayoutParams params = videoFrame.getLayoutParams();
		params.width = (int) screenWidth;
		params.height = (int) (screenWidth * ((float) videoHeight / videoWidth));
		viewHeight = params.height;
		videoFrame.setLayoutParams(params);
	}

	/**
	 * 视频宽高根据长宽比设置
	 * 
	 * @param isLandscape
	 */
	public void applyRatio(boolean isLandscape) {
		if (ratio == null) {
			return;
		}

		int videoWidth = ratio.getWidth();
		int videoHeight = ratio.getHeight();

		if (videoWidth == 0 || videoHeight == 0)
			return;

		ViewGroup.LayoutParams params = videoFrame.getLayoutParams();
		// The cast requires the surface's parent to produce FrameLayout params, which the frame
		// supplies.
		FrameLayout.LayoutParams paramsSuface = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
		if (isLandscape) {// 横屏状态
			paramsSuface.width = (int) (screenWidth * ((float) videoWidth / videoHeight));
			paramsSuface.height = (int) screenWidth;
			paramsSuface.gravity = Gravity.CENTER;// 让画面处于布局中间
			surfaceView.setLayoutParams(paramsSuface);

			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = (int) screenWidth;
			videoFrame.setLayoutParams(params);
		} else {// 竖屏状态
			paramsSuface.width = (int) screenWidth;
			paramsSuface.height = (int) (screenWidth * ((float) videoHeight / videoWidth));
			paramsSuface.gravity = Gravity.CENTER;// 让画面处于布局中间
			surfaceView.setLayoutParams(paramsSuface);

			params.width = (int) screenWidth;
			params.height = (int) (screenWidth * ((float) videoHeight / videoWidth));
			videoFrame.setLayoutParams(params);
		}
	}

	public void setLandscapeLayout() {
		// Without a ratio, the frame gets the value from getWidthInPx as its width and
		// getHeightInPx as its height, read at call time.
		int height = (int) DensityUtil.getWidthInPx(context);
		int width = (int) DensityUtil.getHeightInPx(context);
		if (ratio != null) {
			applyRatio(true);
		} else {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(height, width);
			videoFrame.setLayoutParams(lp);
		}
	}

	public void setPortraitLayout() {
		if (ratio != null) {
			applyRatio(false);
		} else {
			// Without a ratio, portrait uses the full parent width and the fixed 400px dimension
			// resource as the height.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.DIMEN_400PX));
			videoFrame.setLayoutParams(lp);
		}
	}

	/**
	 * 开始获取进度条
	 */
	private void startProgressUpdates() {
		if (!isLive) {
			// The first tick comes after 1000 ms, and progressRunnable then reschedules itself
			// until stopProgressUpdates removes it.
			messageHandler.postDelayed(progressRunnable, 1000);
		}
	}

	/**
	 * 停止获取进度条
	 */
	private void stopProgressUpdates() {
		if (!isLive) {
			messageHandler.removeCallbacks(progressRunnable);
		}
	}

	private Runnable progressRunnable = new Runnable() {

		@Override
		public void run() {
			// Hands the UI work to messageHandler, then queues itself again one second later.
			messageHandler.sendEmptyMessage(msgUpdateProgress);
			messageHandler.postDelayed(this, 1000);
		}
	};

	/**
	 * 更新进度条
	 */
	private void updateProgress() {
		if (player != null && !isLive) {
			if (player.getCurrentPosition() > 0) {
				playTime.setText(formatTime(player.getCurrentPosition()));
				int progress = (int) (player.getCurrentPosition() * 100 / player.getDuration());
				seekbar.setProgress(progress);
				seekbar.setSecondaryProgress(player.getBufferedPercentage());// 缓存进度条
				// 当前位置比总长度-100毫秒大时
				if (player.getCurrentPosition() > (player.getDuration() - 100)) {
					playTime.setText("00:00");
					seekbar.setProgress(0);
				}
			} else {
				playTime.setText("00:00");
				seekbar.setProgress(0);
			}
		}
	}


	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		// Attaches the new surface only when a player exists; otherwise initPlayer attaches it
		// later.
		if (player != null) {
			player.setSurface(surfaceHolder.getSurface());
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (player != null) {
			// Detaches output so the player does not render into a destroyed surface.
			player.clearSurface();
		}

	}

	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only drags by the user seek. The percentage becomes milliseconds, for example 50 of
			// 200000 ms gives 100000. If the buffer has not reached the target percentage, the
			// loading indicator is shown.
			if (player != null && fromUser) {
				int position = (int) (progress * player.getDuration() / 100);
				BroadcastTvView.this.seekbar.setProgress(progress);

				player.seekTo(position);
				if (player.getBufferedPercentage() < progress)
					showBuffering();
			}
		}
	};

	public void hideLoading() {
		// GONE takes the indicator out of layout, whereas hideBuffering only makes it INVISIBLE.
		loadingLayout.setVisibility(View.GONE);
	}

	/**
	 * An inner class, so each instance needs an enclosing BroadcastTvView. Both sides default to
	 * 0, and applyRatio ignores a ratio until both are set.
	 */
	public class AspectRatio {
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

	private void hideResumeView() {
		// Live content leaves the resume panel as it is.
		if (!isLive)
			resumeView.setVisibility(View.INVISIBLE);
	}

	private void toggleSeekbarVisibility() {
		if (!isLive)
			layoutControl.setVisibility(View.VISIBLE);
		else
			layoutControl.setVisibility(View.INVISIBLE);
	}
	/**
	 * 检查网络并播放
	 */
	public void checkNetworkAndPlay() {
		// Acts only while not paused. With no network, it shows the no-network toast and the
		// failure panel. On a non-WiFi connection, it pauses and asks: confirming resumes, and
		// declining hides the loading indicator and stays paused. On WiFi, it does nothing.
		if (!paused && !AppUtil.isNetworkAvailable(getContext())) {
			messageHandler.sendEmptyMessage(msgNoNetwork);
		} else if (!paused && !AppUtil.isWifi(getContext())) {
			pausePlayback(true);
			DialogUtils.showIsWifi(getContext(), "", getContext().getString(R.string.ts_wifi),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							resumePlayback(false);
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							hideLoading();
						}
					});
		}
	}

	/**
	 * 检查Wifi并播放
	 */
	public void checkWifiAndPlay() {
		// Unlike checkNetworkAndPlay, this ignores paused. On WiFi it resumes immediately; on
		// another network it resumes only if the user confirms, and declining just closes the
		// dialog.
		if (!AppUtil.isNetworkAvailable(getContext())) {
			messageHandler.sendEmptyMessage(msgNoNetwork);
		} else if (!AppUtil.isWifi(getContext())) {
			DialogUtils.showIsWifi(getContext(), "", getContext().getString(R.string.ts_wifi),
					new DialogInterface.OnClickListener() {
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
}
