/*
 * Shows an audio player panel with a spinning cover, a seek bar, time labels and play, pause,
 * previous and next buttons. setupView inflates the layout and its album stub, binds the widgets
 * and builds the rotation animation. User actions post EBAudioServiceEntity commands on the
 * EventBus. The service reports back through handleServiceCmd, which either updates widgets
 * directly or hands progress snapshots to updateHandler. The flags hasStarted, isPaused,
 * isStateHandled and isOverHandled are shared by the click, handler, network and release paths,
 * and they decide what a tap on play does next.
 */
package com.drabetro.cloud.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cj.yun.dangyang.R;
import com.drabetro.cloud.activities.DetailNewsAudioActivity;
import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.EBAudioItemEntity;
import com.drabetro.cloud.entities.EBAudioServiceEntity;
import com.drabetro.cloud.entities.EBAudioUIEntity;
import com.drabetro.cloud.listener.AudioPlayerType;
import com.cytero.librarys.utils.AppUtil;
import com.cytero.librarys.utils.DialogUtils;
import com.cytero.librarys.utils.PausableRotateAnimation;
import com.cytero.librarys.utils.StringUtils;
import com.cytero.librarys.utils.ToastUtils;
import com.cytero.librarys.utils.ViewUtil;
import com.cytero.librarys.utils.XmlUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

@SuppressLint("InlinedApi")
public class BroadcastView extends LinearLayout implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {
	/**
	 * Context kept for resources, toasts, the text size preference and image loading. setupView
	 * sets it before bindViews reads it.
	 */
	private Context appContext;
	private TextView loadingText, currentTimeText, totalTimeText,
			audioLoadingText;
	private ProgressBar progressBar;
	private ImageView backgroundImage, playButton, pauseButton, prevButton,
			nextButton;
	private SeekBar seekBar;
	private LinearLayout bottomLayout;
	private RelativeLayout topLayout;

	private List<EBAudioItemEntity> audioList;
	/**
	 * Set by setAudioInfo. When it is null or empty, the play button shows an error toast instead
	 * of starting playback.
	 */
	private String audioPath;
	private String audioTitle;

	/**
	 * Holds the media width and height for applyRatio. A zero in either value makes applyRatio
	 * ignore it.
	 */
	public class SizeInfo {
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

	/**
	 * Read by onClick to choose between resume and pause, by checkNetworkAndWifi, and as the guard
	 * in pausePlayback and resumePlayback.
	 */
	private boolean isPaused = false;

	private boolean isAlbum;// 是否是专辑
	private RelativeLayout failLayout;
	private final int noNetWhat = -2;
	private TextView titleText;
	/**
	 * Stays false until the first play press or the first service state update. releasePlayer sets
	 * it back to false, so the next press takes the first-press path again.
	 */
	public boolean hasStarted = false;
	private PausableRotateAnimation rotateAnimation;
	private float screenWidth;
	private ViewStub albumStub;
	public float viewHeight;
	private DetailNewsAudioActivity.IChangAudioListener changeAudioListener;
	/**
	 * True while the user drags the seek bar. updateHandler then skips setMax and setProgress so
	 * the thumb is not pulled back under the finger.
	 */
	private boolean isTracking;

	public BroadcastView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView(context, null);
	}

	public BroadcastView(Context context) {
		super(context);
		setupView(context, null);
	}

	/**
	 * isAlbum is assigned before setupView because bindViews reads it to decide whether to show
	 * the previous and next buttons.
	 */
	public BroadcastView(Context context, DetailNewsAudioActivity.NewsWebViewClient webclicklistener,
			boolean isalbum) {
		super(context);
		this.isAlbum = isalbum;
		setupView(context, webclicklistener);
	}

	public float getViewHeight() {
		return this.viewHeight;
	}

	/**
	 * Spins the cover endlessly around its own centre (0.5 on each axis): one turn per 4 s, at a
	 * linear, constant speed.
	 */
	private void initAnimation(Context context) {
		this.rotateAnimation = new PausableRotateAnimation(0.0F, 359.0F, Animation.RELATIVE_TO_SELF,
				0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		this.rotateAnimation.setRepeatCount(Animation.INFINITE);
		this.rotateAnimation.setDuration(4000L);
		this.rotateAnimation.setInterpolator(new LinearInterpolator());
	}

	/**
	 * Removing existing children keeps a repeated setup from stacking two layouts. The screen
	 * width read here is the basis for applyRatio. The album stub is inflated and its widgets
	 * bound before the root is added to this view.
	 */
	private void setupView(Context context,
			DetailNewsAudioActivity.NewsWebViewClient webclicklistener) {
		this.appContext = context;
		if (getChildCount() != 0) {
			removeAllViews();
		}
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		this.screenWidth = display.getWidth();
		setVisibility(VISIBLE);
		View rootView = LayoutInflater.from(getContext()).inflate(
				R.layout.view_broadcast, null);
		this.albumStub = findView(rootView, R.id.rl_audioalbum);
		bindViews(this.albumStub.inflate());

		initAnimation(context);
		addView(rootView);
		appContext = context;
	}

	/**
	 * Every lookup searches the inflated album view. Clicks and seek events are routed back to
	 * this class.
	 */
	private void bindViews(View albumView) {
		titleText = findView(albumView, R.id.videotitle);
		loadingText = findView(albumView, R.id.tv_loading);
		playButton = findView(albumView, R.id.play_btn);
		playButton.setOnClickListener(this);
		backgroundImage = findView(albumView, R.id.iv_rl_bg);
		// The cover consumes touches, and each finger lift shows or hides both control bars.
		backgroundImage.setOnTouchListener(this.touchListener);
		findView(albumView, R.id.iv_turnbg);
		progressBar = findView(albumView, R.id.album_progress);
		pauseButton = findView(albumView, R.id.iv_pauseorresume);
		prevButton = findView(albumView, R.id.iv_audiopre);
		nextButton = findView(albumView, R.id.iv_audionext);
		pauseButton.setOnClickListener(this);
		bottomLayout = (LinearLayout) albumView.findViewById(R.id.bottom_layout);
		currentTimeText = findView(albumView, R.id.tv_audiotime);
		totalTimeText = findView(albumView, R.id.tv_audiolength);
		audioLoadingText = findView(albumView, R.id.tv_audioloading);
		topLayout = (RelativeLayout) albumView.findViewById(R.id.top_layout);
		failLayout = (RelativeLayout) albumView.findViewById(R.id.failelinear);
		seekBar = findView(albumView, R.id.seekBar_audio);
		seekBar.setOnSeekBarChangeListener(this);
		// This is the default height. applyRatio replaces it once the real media size is known.
		this.viewHeight = this.appContext.getResources().getDimension(
				R.dimen.DIMEN_400PX);
		if (isAlbum) {
			showPrevNext();// isAlbum=true时显示上下集按钮
		}
	}

	/**
	 * Public so a caller can turn on the episode buttons after construction. Their clicks go to
	 * onClick.
	 */
	public void showPrevNext() {
		prevButton.setVisibility(View.VISIBLE);
		nextButton.setVisibility(View.VISIBLE);
		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}

	/**
	 * 根据类型和文字大小读取音频页面模板并替换字号（结果未使用）
	 * 
	 * @param navType
	 */
	@SuppressWarnings("static-access")
	public void setnavType(int navType) {
		// Preference values 0 to 3 map to 16, 18, 20 and 22px, and any other value keeps 18px; for
		// example, 2 gives "20px". navType 3 and 2 choose between the two asset templates.
		String textsize = "18px";
		XmlUtils key = XmlUtils.getInstance(appContext);
		int read = key.getKeyIntValue("textSize", 1);
		if (read == 0) {
			textsize = "16px";
		} else if (read == 1) {
			textsize = "18px";
		} else if (read == 2) {
			textsize = "20px";
		} else if (read == 3) {
			textsize = "22px";
		}
		if (navType == 3) {
			String audiomode3 = AppUtil.getFromAssets(appContext,
					"html/audiomode3.html");
			audiomode3 = audiomode3.replace("FONTSIZE", textsize);
		} else if (navType == 2) {
			String detailaudio = AppUtil.getFromAssets(appContext,
					"html/detailaudio.html");
			detailaudio = detailaudio.replace("FONTSIZE", textsize);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_btn:
			// The first press posts the path and title. Later presses toggle between pause and
			// resume: if paused, it resumes with the playing icon; otherwise it pauses with the
			// pause icon.
			if (!StringUtils.isEmpty(audioPath)) {
				if (hasStarted) {
					if (isPaused) {
						updatePlayState(false, R.drawable.broadcast_playing,
								AudioPlayerType.SERVICE_RESUME_PLAYING);
					} else {
						updatePlayState(true, R.drawable.album_pause, AudioPlayerType.SERVICE_PAUSE);
					}
				} else {
					// First press when nothing has started yet. It posts a resume request that
					// carries the path and title so the service knows what to load, and shows
					// the playing state.
					hasStarted = true;
					isPaused = false;
					playButton.setImageResource(R.drawable.broadcast_playing);
					EventBus.getDefault().post(
							new EBAudioServiceEntity(AudioPlayerType.SERVICE_RESUME_PLAYING,
									new EBAudioItemEntity(audioPath, audioTitle)));
					resumeRotate();
				}
			} else {
				ToastUtils.show(appContext,
						getResources().getString(R.string.erroradress));
			}
			break;

		case R.id.iv_audiopre:
			if (changeAudioListener != null) {
			}
			break;
		case R.id.iv_audionext:
			if (changeAudioListener != null) {				
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Stores the path and title that the first play press sends. It loads the cover image from
	 * url, with album_bg as the fallback drawable.
	 */
	public void setAudioInfo(String url, String audioPath, String audioTitle) {
		this.audioTitle = audioTitle;
		this.audioPath = audioPath;
		titleText.setText(audioTitle);
		AppImageUtils.setNewsItemImage(getContext(), url, backgroundImage,
				ImageOptionsUtils.getListOptions(ImageOptionsUtils.TYPE_ALBUM), R.drawable.album_bg);
	}

	/**
	 * Shared path for pause and resume. It sets the flag, stops or continues the spin, swaps the
	 * play icon and posts a command with no payload.
	 */
	private void updatePlayState(boolean paused, int resId, AudioPlayerType type) {
		isPaused = paused;
		if (paused) {
			pauseRotate();
		} else {
			resumeRotate();
		}
		playButton.setImageResource(resId);
		EventBus.getDefault().post(new EBAudioServiceEntity(type));
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only drags by the user post a seek. Progress set by updateHandler arrives with fromUser
		// false, so it does not echo back to the service. formatTime treats progress as
		// milliseconds.
		if (fromUser) {
			currentTimeText.setText(formatTime(progress));
			EventBus.getDefault().post(
					new EBAudioServiceEntity(AudioPlayerType.SERVICE_SEEK_TO, progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		isTracking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		isTracking = false;
	}

	public void setAudios(List<EBAudioItemEntity> list) {
		audioList = list;
	}

	private int duration;
	/**
	 * Lets only the first update that is not at the end sync the play state and icons.
	 * releasePlayer clears it.
	 */
	private boolean isStateHandled = false;
	/**
	 * Makes the end of the audio be handled once. The next update that is not at the end clears
	 * it, so a later end is handled again.
	 */
	private boolean isOverHandled = false;

	@SuppressLint("HandlerLeak")
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			EBAudioUIEntity entity = (EBAudioUIEntity) msg.obj;
			duration = entity.duration;
			int indexCurrent = entity.seekToPosition;
			int indexBuffer = entity.lastBufferPercent;
			if (!isTracking) {
				seekBar.setMax(duration);
				seekBar.setProgress(indexCurrent);
			}
			seekBar.setSecondaryProgress(indexBuffer);
			currentTimeText.setText(formatTime(indexCurrent));
			totalTimeText.setText(formatTime(duration));
			// At the end, it marks the player as started and paused, shows the pause icon, tells
			// the service to pause its notification and stops the spin.
			if (entity.isOver) {
				if (!isOverHandled) {
					isOverHandled = true;
					hasStarted = true;
					isPaused = true;
					pauseButton.setImageResource(R.drawable.album_pause);
					EventBus.getDefault().post(
							new EBAudioServiceEntity(AudioPlayerType.SERVICE_NOTI_PAUSE));
					pauseRotate();
				}
			} else {
				isOverHandled = false;
				if (!isStateHandled) {
					isStateHandled = true;
					if (!entity.isPlaying) {
						isPaused = true;
						hasStarted = true;
						// 设置播放和暂停按钮的图样
						pauseButton.setImageResource(R.drawable.album_pause);
						// 设置旋转动画停止不动图片
						pauseRotate();
					} else {
						isPaused = false;
						hasStarted = true;
						// 设置播放和暂停按钮的图样
						pauseButton.setImageResource(R.drawable.broadcast_playing);
						onPlayStarted();
					}
				}
			}

		}
	};

	/**
	 * Only SERVICE_UPDATE_NAME goes through updateHandler. The other cases touch widgets directly,
	 * so callers must be on the thread that owns the views.
	 */
	public void handleServiceCmd(EBAudioUIEntity entity) {
		switch (entity.cmdType) {
		case SERVICE_UPDATE_NAME:
			updateHandler.obtainMessage(0, entity).sendToTarget();
			break;
		case SERVICE_LOADING:
			loadingText.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			audioLoadingText.setVisibility(View.VISIBLE);
			break;
		case SERVICE_Prepared:
			loadingText.setVisibility(View.GONE);
			playButton.setImageResource(R.drawable.broadcast_playing);
			progressBar.setVisibility(View.INVISIBLE);
			audioLoadingText.setVisibility(View.VISIBLE);
			break;
		case SERVICE_RESUME_PLAYING:
			isPaused = false;
			loadingText.setVisibility(View.GONE);
			progressBar.setVisibility(View.INVISIBLE);
			playButton.setImageResource(R.drawable.broadcast_playing);
			break;
		case SERVICE_PAUSE:
			isPaused = true;
			pauseButton.setImageResource(R.drawable.album_pause);
			progressBar.setVisibility(View.INVISIBLE);
			playButton.setImageResource(R.drawable.album_pause);
			break;
		// Marks the player as started and paused, so the next play press resumes instead of taking
		// the first-press path.
		case SERVICE_AudioOver:
			hasStarted = true;
			isPaused = true;
			loadingText.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			playButton.setImageResource(R.drawable.album_pause);
			break;
		case SERVICE_NOTI_CLEAN:
			hasStarted = true;
			isPaused = true;
			pauseButton.setImageResource(R.drawable.album_pause);
			break;
		// releasePlayer both resets the local state and posts SERVICE_RELEASE.
		case SERVICE_NOTI_ONDESTORY:
			this.releasePlayer();
			break;
		default:
			break;
		}
	}

	/**
	 * Returning true consumes every event. Only ACTION_UP toggles, so one tap toggles once.
	 */
	private OnTouchListener touchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				toggleControls();
				break;
			default:
				break;
			}
			return true;
		}
	};

	/**
	 * The bottom bar's visibility alone decides which way both bars move.
	 */
	private void toggleControls() {
		if (bottomLayout.getVisibility() == View.VISIBLE) {
			hideControls();
		} else {
			showControls();
		}
	}

	private void showControls() {
		ViewUtil.EntryFromButtom(appContext, bottomLayout);
		ViewUtil.EntryFromTop(appContext, topLayout);
	}

	private void hideControls() {
		ViewUtil.LeaveFromButtom(appContext, bottomLayout);
		ViewUtil.LeaveFromTop(appContext, topLayout);
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T findView(View view, int resId) {
		return (T) view.findViewById(resId);
	}

	private String formatTime(long time) {
		// Minutes are not wrapped into hours. For example, 125000 ms gives 2 and 125 % 60 = 5, so
		// "02:05", and 3900000 gives "65:00".
		return String.format("%02d:%02d", time / 60000, time / 1000 % 60);
	}

	public LinearLayout getParentView() {
		return this;
	}

	public boolean isPaused() {
		return isPaused;
	}

	public void setIChangAudioListener(DetailNewsAudioActivity.IChangAudioListener listener) {
		this.changeAudioListener = listener;
	}

	/**
	 * Clears hasStarted and isStateHandled so the next press starts fresh and the next service
	 * update resyncs the buttons.
	 */
	public void releasePlayer() {
		hasStarted = false;
		isPaused = true;
		isStateHandled = false;
		pauseButton.setImageResource(R.drawable.broadcast_playing);
		EventBus.getDefault()
				.post(new EBAudioServiceEntity(AudioPlayerType.SERVICE_RELEASE));
	}

	private void pauseRotate() {
		if (rotateAnimation != null) {
			rotateAnimation.pause();
		}
	}

	/**
	 * Resumes only an animation that is paused, and does nothing if none was built.
	 */
	private void resumeRotate() {
		if (rotateAnimation != null && rotateAnimation.isPause()) {
			rotateAnimation.resume();
		}
	}

	private void onPlayStarted() {
	}

	/**
	 * The height follows the media aspect at full screen width. For example, a width of 1080 with
	 * 640x360 media gives 1080 × 0.5625 = 607.5, stored as 607, which also becomes viewHeight.
	 */
	public void applyRatio(SizeInfo size) {
		if (size != null) {
			int vw = size.getWidth();
			int vh = size.getHeight();
			if (vw != 0 && vh != 0) {
				ViewGroup.LayoutParams lp = this.albumStub.getLayoutParams();
				lp.width = (int) this.screenWidth;
				lp.height = (int) (this.screenWidth * ((float) vh / (float) vw));
				this.viewHeight = lp.height;
				this.albumStub.setLayoutParams(lp);
			}
		}

	}

	/**
	 * On the no-network code, it shows a toast and pauses through the same path as a user pause.
	 */
	@SuppressLint("HandlerLeak")
	private Handler errorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case noNetWhat:
				ToastUtils.show(getContext(), getContext().getString(R.string.nonet));
				updatePlayState(true, R.drawable.album_pause, AudioPlayerType.SERVICE_PAUSE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * During playback with no network, it posts the error message. Otherwise, before the first
	 * start on a non-Wi-Fi connection, it pauses and asks the user. Confirming resumes playback;
	 * cancelling only dismisses the dialog, so playback stays paused.
	 */
	public void checkNetworkAndWifi() {
		if (!isPaused() && !AppUtil.isNetworkAvailable(getContext())) {
			errorHandler.sendEmptyMessage(noNetWhat);
		} else {
			if (!hasStarted && !AppUtil.isWifi(getContext())) {
				applyPauseState(true);
				DialogUtils.showIsWifi(getContext(), "温馨提示", getContext()
						.getString(R.string.ts_wifi), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						applyResumeState(true);
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			}
		}
	}

	/**
	 * The flag must be set first because pausePlayback acts only when isPaused is true.
	 */
	private void applyPauseState(boolean paused) {
		isPaused = paused;
		pausePlayback();
	}

	private void setPlayBtnBack(int id) {
		playButton.setImageDrawable(getResources().getDrawable(id));
	}

	/**
	 * Acts only when isPaused is already true, re-applying the pause to the icon, the spin and the
	 * service.
	 */
	public void pausePlayback() {
		if (isPaused) {
			updatePlayState(true, R.drawable.album_pause, AudioPlayerType.SERVICE_PAUSE);
		}
	}

	/**
	 * Setting the flag to true lets resumePlayback pass its guard. updatePlayState then replaces
	 * the video_paly icon with broadcast_playing.
	 */
	private void applyResumeState(boolean paused) {
		isPaused = paused;
		setPlayBtnBack(R.drawable.video_paly);
		resumePlayback();
	}

	/**
	 * Acts only when paused. It clears the flag, resumes the spin and posts
	 * SERVICE_RESUME_PLAYING.
	 */
	public void resumePlayback() {
		if (isPaused) {
			updatePlayState(false, R.drawable.broadcast_playing, AudioPlayerType.SERVICE_RESUME_PLAYING);
		}
	}
}
