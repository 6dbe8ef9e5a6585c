/*
 * Plays a book-embedded video in an overlay placed over a reading page's base view, with a popup
 * control bar, full-screen switching, sensor-driven rotation, audio-focus handling and pausing
 * when a headset is unplugged. playVideo may first ask for confirmation on some network types,
 * then startPlayback routes the URL through the local HTTP server, requests audio focus, builds
 * the rootLayout → videoParent → videoView plus loading overlay tree and attaches it to baseView;
 * stopPlayback detaches it again. The control bar and its popup are created lazily by
 * initController once the video view is shown, and later calls read its full-screen flag to pick
 * between the inline and full-screen layouts. One main-looper handler carries two messages shared
 * across the class: a control-bar hide, and a 100 ms progress poll that runs only between
 * startOrientationTracking and stopOrientationTracking or around a seek. The host forwards key
 * events through onKeyDown and onKeyUp.
 */
package com.torbedor.iReader.read.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.AppFlags;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.IreaderVideoControler;
import com.torbedor.iReader.ui.extension.view.MaterialProgressBar;
import com.torbedor.iReader.ui.extension.view.MediaView;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.net.NetStatusProvider;
import video.VideoEnvironment;
import httpserver.LocalHttpServer;
import proxy.ProxyRegistration;

/**
 * controller and controlPopup stay null until initController runs while the video view is shown,
 * which is why most callers test for null or go through isPopupShowing and isFullScreen.
 */
public class BookVideoController {

	// message to hide control bar
	private static final int MSG_HIDE_CONTROLS = 1;
	// message to update progress
	private static final int MSG_UPDATE_PROGRESS = 2;
	/**
	 * Delay in milliseconds before the control bar popup is dismissed; it is also the delay used
	 * for any positive timeout passed to scheduleControllerHide and after a seek finishes.
	 */
	private static final int HIDE_DELAY_MS = 5000;

	private Activity activity = null;
	/**
	 * Supplies the media source that the local server registers when the video URL has no host.
	 */
	private ReadBook book = null;
	/**
	 * Inline video bounds in baseView coordinates: they set videoParent's size and left/top
	 * margins and the inline control bar's width and position.
	 */
	private Rect videoRect = null;
	/**
	 * Bound to the activity's main looper, so both messages and the posted runnables run on the UI
	 * thread.
	 */
	private Handler handler = null;
	/**
	 * Told onStart after the overlay is attached, onPause when a playing video is paused, and
	 * onClose when a shown video is stopped.
	 */
	private PageCallback playbackListener;
	
	private MediaView videoView = null; // video
	
	/**
	 * Built once, together with the first children of videoParent, and hidden again in onPrepared.
	 */
	private View loadingView;
    
    /**
     * True from the moment the loading overlay is built until onPrepared or onError; while it is
     * true, a tap on the video does not open the control bar.
     */
    private boolean loading;

	/**
	 * Host container; rootLayout is added to it when playback starts and removed in stopPlayback.
	 */
	private ViewGroup baseView = null; // base view
	/**
	 * Null until initController succeeds; its full flag is the single record of whether the video
	 * is in full-screen mode.
	 */
	private IreaderVideoControler controller = null; // control bar
	private PopupWindow controlPopup = null; // control bar popup view
	/**
	 * Created on the first startOrientationTracking and only enabled or disabled afterwards.
	 */
	private OrientationEventListener orientationListener;

	// 0: portrait
	// 1: landscape
	private int orientationState = -1;
	/**
	 * Holds videoView and the loading overlay, and takes the pinch and tap gestures; its layout
	 * params switch between videoRect and match-parent.
	 */
	private RelativeLayout videoParent = null; // video parent
	/**
	 * Full-size layer added to baseView so videoParent can be positioned by margins or stretched
	 * for full screen.
	 */
	private RelativeLayout rootLayout = null;

	/**
	 * False right after the headset receiver registers, so the first headset broadcast is ignored
	 * and only later unplug events pause playback.
	 */
	private boolean headsetFirstEvent = false;
	/**
	 * Finger distance in pixels when a second pointer touched down; compared at lift to detect a
	 * spread or pinch.
	 */
	private float pinchStartDistance;
	private boolean pinching = false;
	/**
	 * Music stream volume saved before ducking; -1 means no volume is saved and nothing needs
	 * restoring.
	 */
	private int savedVolume = -1;

	private AudioFocusListener audioFocusListener = null;
	private AudioManager audioManager = null;
	private BroadcastReceiver headsetReceiver = null;
	
	/**
	 * Local server instance used for videos without a host; fetched once on the first
	 * startPlayback.
	 */
	private LocalHttpServer proxyServer;
	
	/**
	 * Created and registered with the local server on the first remote playback, then reused.
	 */
	private ProxyRegistration proxyRegistration;

    /**
     * Control bar height allowance of 30 dp, subtracted from the bottom edge so the popup sits
     * inside the video area.
     */
    private int controlBarOffset = Util.dipToPixel(APP.getAppContext(),30);

	/**
	 * Builds the views and helpers but attaches nothing; nothing appears on screen until
	 * startPlayback succeeds.
	 */
	public BookVideoController(Activity activity, ReadBook book, ViewGroup baseView, Rect videoRect) {
		this.activity = activity;
		this.book = book;
		this.baseView = baseView;
		// Copied so later changes to the caller's Rect do not move the inline video.
		this.videoRect = new Rect(videoRect);
		audioManager = (AudioManager) APP.getAppContext().getSystemService(Context.AUDIO_SERVICE);
		audioFocusListener = new AudioFocusListener();
		rootLayout = new RelativeLayout(activity);
		videoParent = new RelativeLayout(activity);
		
		videoParent.setBackgroundColor(Color.BLACK);
		videoView = new MediaView(activity);
		handler = new Handler(activity.getMainLooper(), new Handler.Callback() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public boolean handleMessage(Message msg) {
				// Returning false below leaves the message to the handler's default handling as
				// well; the Handler itself has no override.
				switch (msg.what) {
				case MSG_HIDE_CONTROLS:
					if (isPopupShowing()) {
						controlPopup.dismiss();
					}
					break;
				// Self-rescheduling poll every 100 ms; it stops by itself as soon as the video
				// view is no longer shown, or when the message is removed.
				case MSG_UPDATE_PROGRESS:
					if (isVideoShowing()) {
						// Inline mode keeps the poll alive but skips updating, so the progress
						// catches up once full screen is entered.
						if (!isFullScreen()) {
							handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 100);
							break;
						}
						updateProgress();
						handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 100);
					}
					break;
				}
				return false;
			}

		});
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	/**
	 * controller.setIsFull below assumes initController has already produced a controller, which
	 * happens only while the video view is shown.
	 */
	public void enterFullScreen() {
		initController();
		if (isPopupShowing()) {
			controlPopup.dismiss();
		}

		// videoParent fills rootLayout; the picture size is then set through setVideoScale rather
		// than layout params.
		RelativeLayout.LayoutParams videoParentParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		videoParent.setLayoutParams(videoParentParam);
		int videoWidth = videoView.getVideoWidth();
		int videoHeight = videoView.getVideoHeight();
		Display display = activity.getWindowManager().getDefaultDisplay();
		if (null != display) {
			int w = display.getWidth();
			int h = display.getHeight();

			// Fits the video inside the display keeping its aspect ratio; e.g. a 1920x1080 display
			// and 640x480 video gives 640*1080 < 1920*480, so it is too tall and w = 1080*640/480
			// = 1440, scale 1440x1080. Unknown (zero) video size keeps the full display size.
			if (videoWidth > 0 && videoHeight > 0) {
				if (videoWidth * h > w * videoHeight) {
					// image too wide, limit by width
					h = w * videoHeight / videoWidth;
				} else if (videoWidth * h < w * videoHeight) {
					// image too tall, limit by height
					w = h * videoWidth / videoHeight;
				}
			}

			videoView.setVideoScale(w, h);
		}

		// Set before showController runs so it takes the full-screen placement branch.
		controller.setIsFull(true);
		// Showing the popup is delayed 100 ms so the new layout params have been applied and
		// rootLayout's bounds are current.
		handler.postDelayed(new Runnable() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void run() {
				showController();
			}
		}, 100);

		// Starts following the sensor and starts the progress poll, which only updates in full
		// screen.
		startOrientationTracking();
	}

	public void exitFullScreen() {
		initController();
		if (isPopupShowing()) {
			controlPopup.dismiss();
		}
		RelativeLayout.LayoutParams mediaParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mediaParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		// Restores the inline size and margins from videoRect, undoing enterFullScreen's
		// match-parent params.
		RelativeLayout.LayoutParams videoParentParams = new RelativeLayout.LayoutParams(videoRect.right - videoRect.left, videoRect.bottom - videoRect.top);
		videoParentParams.setMargins(videoRect.left, videoRect.top, 0, 0);
		videoParent.setLayoutParams(videoParentParams);
		videoView.setLayoutParams(mediaParams);
		controller.setIsFull(false);
		// Hands rotation back to the orientation saved in the reading configuration.
		activity.setRequestedOrientation(ConfigMgr.getInstance().getReadConfig().mScreenDirection);
		// A longer 200 ms delay than on entry, so the control bar is placed against the restored
		// inline layout.
		handler.postDelayed(new Runnable() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void run() {
				showController();
			}
		}, 200);
		// Disables the orientation listener and removes the progress poll, leaving inline mode
		// without updates.
		stopOrientationTracking();
	}
	
	/**
	 * Entry point for playback; remote URLs on some network types need confirmation first,
	 * everything else starts at once.
	 */
	public void playVideo(final String videoUrl){
		
		Uri uri = Uri.parse(videoUrl);
		
		// Only URLs with a host are treated as remote; local paths skip the network check.
		if(!TextUtils.isEmpty(uri.getHost())){
		
			Uri.parse(Util.urlEncode(videoUrl));
			// Net type -1 and 3 play directly; any other type shows a confirmation dialog and
			// returns, leaving the choice to its callback.
			if(DeviceInfor.getNetType(activity) != -1 && DeviceInfor.getNetType(activity)  != 3){
				APP.showDialog_custom(APP.getString(R.string.play_tip),
						APP.getString(R.string.video_network_not_wifi),
						R.array.alert_btn_d, new IDefaultFooterListener() {
					{
						if (Boolean.FALSE) {
							System.out.println(Predicate.class);
						}
						if (Boolean.FALSE) {
							System.out.println(Predicate.class);
						}
						if (Boolean.FALSE) {
							System.out.println(Predicate.class);
						}
						if (Boolean.FALSE) {
							System.out.println(Predicate.class);
						}
						if (Boolean.FALSE) {
							System.out.println(Predicate.class);
						}
					}
					
					@Override
					public void onEvent(int eventID, Object data) {
						int evId = eventID;
						// Event 11 starts playback; every other event goes through stopPlayback,
						// which does nothing if the video is not shown.
						if (evId == 11) {
							startPlayback(videoUrl);	
						} else {
							stopPlayback();
						}
					}
				}, false, null);
				
				return;
			}
		}
		
		startPlayback(videoUrl);
		
	}
	
	/**
	 * Routes the URL through the local HTTP server, takes audio focus, builds or reuses the view
	 * tree and starts the view; exceptions while building are printed and leave playback
	 * unstarted.
	 */
	private void startPlayback(String videoUrl) {

		// The video environment is initialised on each start, before the server instance is
		// fetched.
		VideoEnvironment.init(activity);

		Uri uri = Uri.parse(videoUrl);
		
		if(proxyServer == null){
		
		    proxyServer = LocalHttpServer.getInstance();
		}
		
		if(!TextUtils.isEmpty(uri.getHost())){
			// Net type -1 stops here with an error toast and never reaches the audio focus
			// request.
			if(DeviceInfor.getNetType(activity) == -1 ){
				APP.showToast(R.string.video_network_error);
				stopPlayback();
				return;
			}
			
			// The proxy registration is created and registered only once; every call rewrites the
			// URI to the local server's /app path.
			if(proxyRegistration == null){
				proxyRegistration = new ProxyRegistration(new NetStatusProvider() {
					{
						if (Boolean.FALSE) {
							System.out.println(Predicate.class);
						}
						if (Boolean.FALSE) {
							System.out.println(Predicate.class);
						}
						if (Boolean.FALSE) {
							System.out.println(Predicate.class);
						}
						if (Boolean.FALSE) {
							System.out.println(Predicate.class);
						}
						if (Boolean.FALSE) {
							System.out.println(Predicate.class);
						}
					}
					
					@Override
					public int getNetType() {
						return DeviceInfor.getNetType(activity);
					}
				});
				LocalHttpServer.getInstance().register(proxyRegistration, 0);
			}
			// Remote videos are requested from the local server's /app endpoint with the original
			// URL encoded as the path parameter.
			uri = Uri.parse(LocalHttpServer.getInstance().getBaseUrl() + "/app?path=" + Util.urlEncode(videoUrl));
		}else{
			// Local videos register the book's media source on every call and are served from the
			// server root with the encoded path.
			proxyServer.register(book.getMediaSource(), 0);
			uri = Uri.parse(proxyServer.getBaseUrl() + "/?path=" + Util.urlEncode(videoUrl));
		}
		loading = false;

		// Without granted focus, only a toast is shown and no views are attached.
		int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			APP.showToast(R.string.book_video_trun_off_other);
		} else {

			RelativeLayout.LayoutParams videoParentParams = new RelativeLayout.LayoutParams(videoRect.right - videoRect.left, videoRect.bottom - videoRect.top);
			videoParentParams.setMargins(videoRect.left, videoRect.top, 0, 0);
			RelativeLayout.LayoutParams mediaParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			mediaParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			try {
				FrameLayout.LayoutParams parentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				// Puts the surface above other windows and makes its format translucent, so the
				// video shows over the page content.
				videoView.setZOrderOnTop(true);
				videoView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
				// Once prepared, the seek bar range is set to the duration in milliseconds and the
				// duration label is refreshed, because the controller may have been built before
				// the duration was known.
				videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					{
						if (Boolean.FALSE) {
							System.out.println(Predicate.class);
						}
						if (Boolean.FALSE) {
							System.out.println(Predicate.class);
						}
						if (Boolean.FALSE) {
							System.out.println(Predicate.class);
						}
						if (Boolean.FALSE) {
							System.out.println(Predicate.class);
						}
						if (Boolean.FALSE) {
							System.out.println(Predicate.class);
						}
					}

					@SuppressLint("DefaultLocale")
					@Override
					public void onPrepared(MediaPlayer mp) {
						if(controller!=null){
						  
						  // Example: 3725000 ms gives 3725 s, minute 62, hour 1, second 5, minute
						  // 2, shown as "01:02:05"; 125000 ms with hour 0 shows "02:05".
						  int	durationTime = videoView.getDuration();
						  controller.videoSeekbar.setMax(durationTime);
			    		  durationTime /= 1000;
			    		  int	minute = durationTime / 60;
			    		  int hour = minute / 60;
			    		  int second = durationTime % 60;
			    		  minute %= 60;
			    		  if(hour == 0) 
			    		  {
			    			  controller.setDurationTime(String.format("%02d:%02d", minute, second));
			    		  }
			    		  else
			    		  {
			    			  controller.setDurationTime(String.format("%02d:%02d:%02d", hour, minute, second));
			    		  }
						  controller.videoPlayButton.setImageResource(R.drawable.book_video_controler_pause);
						}
						
						// Hides the loading overlay and clears the loading flag so taps can open
						// the control bar again.
						loadingView.setVisibility(View.GONE);
						loading = false;
						mp.start();
					}
				});
				videoView.setVideoURI(uri);
				videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					{
						if (Boolean.FALSE) {
							System.out.println(Predicate.class);
						}
						if (Boolean.FALSE) {
							System.out.println(Predicate.class);
						}
						if (Boolean.FALSE) {
							System.out.println(Predicate.class);
						}
						if (Boolean.FALSE) {
							System.out.println(Predicate.class);
						}
						if (Boolean.FALSE) {
							System.out.println(Predicate.class);
						}
					}

					@Override
					public void onCompletion(MediaPlayer mp) {
						// Reaching the end tears down the whole overlay, not just the playback.
						stopPlayback();
					}
				});
				videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					{
						if (Boolean.FALSE) {
							System.out.println(Predicate.class);
						}
						if (Boolean.FALSE) {
							System.out.println(Predicate.class);
						}
						if (Boolean.FALSE) {
							System.out.println(Predicate.class);
						}
						if (Boolean.FALSE) {
							System.out.println(Predicate.class);
						}
						if (Boolean.FALSE) {
							System.out.println(Predicate.class);
						}
					}

					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						// Clears the loading flag, tears down and shows a failure toast; returning
						// false lets the media player treat the error as unhandled.
						loading = false;
						stopPlayback();
						APP.showToast(APP.getString(R.string.book_video_failure));
						return false;
					}
				});

				// Installed on every start, which also re-sets the show/hide listener that
				// registers the headset receiver.
				setupTouchListeners();
				// An empty videoParent means this is the first start, so the video view, loading
				// overlay and videoParent placement are created; later starts only reset the video
				// view's params.
				if (videoParent.getChildCount() == 0) {
					videoParent.addView(videoView, mediaParams);

					RelativeLayout.LayoutParams loadingViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT);
					loadingViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					// The overlay background is chosen by night mode, then replaced with black a
					// few lines later; its text and progress colours follow the theme.
					loadingView = View.inflate(activity, R.layout.base_text_progress, null);
					if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
						loadingView.setBackgroundResource(R.drawable.pop_list_shadow_neight);
					} else {
						loadingView.setBackgroundResource(R.drawable.pop_list_shadow);
					}
					MaterialProgressBar progressBar = (MaterialProgressBar) loadingView.findViewById(R.id.alert_progressBar_id);
					progressBar.setProgressColor(Util.getNightColor(ThemeManager.getInstance().getColor(R.color.theme_color_font)));
					loadingView.setBackgroundColor(Color.BLACK);
					TextView tv = (TextView) loadingView.findViewById(R.id.alert_text_show_id);
					tv.setTextColor(Util.getNightColor(APP.getResources().getColor(R.color.color_common_window_background)));
					tv.setText(APP.getString(R.string.dealing_tip));
					videoParent.addView(loadingView, loadingViewParams);
					loadingView.setVisibility(View.VISIBLE);

					loading = true;
					// videoParent enters rootLayout at the inline size and margins from videoRect.
					rootLayout.addView(videoParent, videoParentParams);
				} else {
					videoView.setLayoutParams(mediaParams);
				}
				// stopPlayback removes rootLayout from baseView, so it is re-added here when
				// detached.
				if (rootLayout.getParent() == null) {
					baseView.addView(rootLayout, parentParams);
				}
				// Started right after setting the URI; the prepared callback starts the player
				// again once it is ready.
				videoView.start();
				videoView.requestFocus();
				
				if(playbackListener != null) {
					playbackListener.onStart();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing unless the video view is shown; otherwise it stops playback, releases focus,
	 * restores any ducked volume, closes the control bar, detaches the overlay and resets
	 * full-screen state.
	 */
	public void stopPlayback() {
		if (videoView != null && videoView.isShown()) {
			videoView.stopPlayback();
			audioManager.abandonAudioFocus(audioFocusListener);
			// Restores the volume halved by ducking so the user's music volume is not left
			// lowered.
			if (savedVolume != -1) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
				savedVolume = -1;
			}
			if(controlPopup != null && controlPopup.isShowing()) {
				controlPopup.dismiss();
			}
			// Detaching rootLayout makes the video view no longer shown, which ends the progress
			// poll and makes later calls here no-ops.
			baseView.removeView(rootLayout);
			if(controller != null) {
				controller.setIsFull(false);
			}
			stopOrientationTracking();
			
			if(playbackListener != null) {
				playbackListener.onClose();
			}
		}
	}

	/**
	 * The listener is told only if the video was actually playing; the control bar is shown either
	 * way.
	 */
	public void pausePlayback() {
		if (videoView != null && videoView.isShown()) {
			if (videoView.isPlaying()) {
				videoView.pause();
				
				if(playbackListener != null) {
					playbackListener.onPause();
				}
			}
			// Shows the bar so the user sees the play button to resume.
			showController();
		}

	}

	/**
	 * Places the control bar popup at the bottom of either the full-screen layer or the inline
	 * videoRect, refreshes the play/pause icon and schedules the automatic hide; any error while
	 * showing is swallowed.
	 */
	@SuppressLint("RtlHardcoded")
	public void showController() {
		try {
			if (videoView != null && videoView.isShown()) {
				initController();
				if (controller != null) {
					if (controller.getIsFull()) {

						if (videoView.isPlaying()) {
							controller.videoPlayButton.setImageResource(R.drawable.book_video_controler_pause);
						} else {
							controller.videoPlayButton.setImageResource(R.drawable.book_video_controler_play);
						}

						// The full-screen bar sits 30 dp above rootLayout's bottom, shifted down
						// by the status bar height when the system bar setting is on and the
						// bottom multi-window flag is off.
						int offset = rootLayout.getBottom() - controlBarOffset;

						if (ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar // 设置->阅读设置->显示系统状态栏&&非安卓N多窗口
								&& !APP.isInMultiWindowBottom) {
							offset += Util.getStatusBarHeight();
						}

						try {
							View decorView = activity.getWindow().getDecorView();
							// When rootLayout reaches the decor view's bottom, the bottom of its
							// frame offsets is taken off the position; a failure here is logged
							// and the uncorrected offset is used.
							android.graphics.Rect rect = (android.graphics.Rect) Util.getField(decorView, "mFrameOffsets");
							// offset修正值
							if (rootLayout.getBottom() == decorView.getBottom() && rect != null) {
								offset = offset - rect.bottom;
							}
						} catch (Exception e) {
							LOG.e(e);
						}

						// The popup is first shown at rootLayout's width, then updated to
						// videoParent's width, inset on both sides by the status bar height when
						// AppFlags.statusBarInset is set.
						controlPopup.setWidth(rootLayout.getWidth());
						controlPopup.showAtLocation(videoParent, Gravity.NO_GRAVITY, 0, offset);

						// inset both sides by the status bar height when the flag is set
						int add = AppFlags.statusBarInset ? Util.getStatusBarHeight() : 0;
						// update 修正
						controlPopup.update(0 + add, offset, videoParent.getWidth() - add * 2, controlPopup.getHeight());

					} else {
						if (videoView.isPlaying()) {
							controller.videoPlayButton.setImageResource(R.drawable.book_video_controler_pause);
						} else {
							controller.videoPlayButton.setImageResource(R.drawable.book_video_controler_play);
						}
						// Inline placement uses videoRect: left edge at videoRect.left, 30 dp
						// above videoRect.bottom, with the same status bar shift as full screen.
						int offset = videoRect.bottom - controlBarOffset;

						if (ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar // 设置->阅读设置->显示系统状态栏&&非安卓N多窗口
								&& !APP.isInMultiWindowBottom) {
							offset += Util.getStatusBarHeight();
						}

						controlPopup.setWidth(videoRect.right - videoRect.left);
						controlPopup.showAtLocation(videoParent, Gravity.NO_GRAVITY, videoRect.left, offset);
					}
					// Each showing restarts the hide timer.
					scheduleControllerHide(HIDE_DELAY_MS);
				}
			}
		} catch (Throwable e) {
		}

	}

	/**
	 * A positive timeout cancels any pending hide and schedules one after HIDE_DELAY_MS; zero or
	 * negative hides at once. Either way only one hide message is pending.
	 */
	public void scheduleControllerHide(int timeout) {
		if (timeout > 0) {
			handler.removeMessages(MSG_HIDE_CONTROLS);
			handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, HIDE_DELAY_MS);
		} else {
			handler.removeMessages(MSG_HIDE_CONTROLS);
			handler.sendEmptyMessage(MSG_HIDE_CONTROLS);
		}
	}

	public boolean isFullScreen() {
		return (controller != null && controller.getIsFull());
	}

	public boolean isVideoShowing() {
		return (videoView != null && videoView.isShown());
	}

	/**
	 * Re-applies the full-screen layout and aspect fit against the current display size, then
	 * re-shows the control bar so its position matches; it acts only while shown and in full
	 * screen.
	 */
	public void relayoutFullScreen() {
		if (videoView != null && videoView.isShown() && controller != null && controller.getIsFull()) {
			RelativeLayout.LayoutParams videoParentParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			videoParent.setLayoutParams(videoParentParam);
			RelativeLayout.LayoutParams mediaParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			mediaParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			videoView.setLayoutParams(mediaParam);
			int videoWidth = videoView.getVideoWidth();
			int videoHeight = videoView.getVideoHeight();
			int w = activity.getWindowManager().getDefaultDisplay().getWidth();
			int h = activity.getWindowManager().getDefaultDisplay().getHeight();
			if (videoWidth > 0 && videoHeight > 0) {
				if (videoWidth * h > w * videoHeight) {
					// image too wide, limit by width
					h = w * videoHeight / videoWidth;
				} else if (videoWidth * h < w * videoHeight) {
					// image too tall, limit by height
					w = h * videoWidth / videoHeight;
				}
			}

			videoView.setVideoScale(w, h);
			// controlPopup exists here because a non-null controller implies initController also
			// created the popup.
			controlPopup.dismiss();
			showController();
		}
	}

	/**
	 * Returns true when the key was consumed: Back leaves full screen first and closes the video
	 * on a second press, volume keys adjust the music stream while the video shows.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (isFullScreen()) {
				exitFullScreen();
				return true;
			}
			if (isVideoShowing()) {
				stopPlayback();
				return true;
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (isVideoShowing()) {
				AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
				am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
				return true;
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (isVideoShowing()) {
				AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
				am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
				return true;
			}
			break;
		// Menu toggles the control bar whether or not a video is shown; both branches consume the
		// key.
		case KeyEvent.KEYCODE_MENU:
			if (isPopupShowing()) {
				scheduleControllerHide(0);
				return true;
			} else {
				showController();
				return true;
			}
		// Search is always consumed so it never reaches the host while this controller gets keys.
		case KeyEvent.KEYCODE_SEARCH:
			return true;
		}
		return false;
	}

	/**
	 * Every key-up is reported as consumed, regardless of key or state.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return true;
	}
	
	public void setPlaybackListener(PageCallback listener) {
		playbackListener = listener;
	}

	/**
	 * Builds the control bar and popup once, only while the video view is shown; it wires seeking,
	 * play/pause and the full-screen toggle, and later calls return at once.
	 */
	@SuppressLint("DefaultLocale")
    private void initController() {
		
		if (controller == null && videoView != null && videoView.isShown()) {
			
			controller = new IreaderVideoControler(activity);
			// The duration may still be 0 before the player is prepared; onPrepared sets the seek
			// bar max and label again.
			int durationTime = videoView.getDuration();
			controller.videoSeekbar.setMax(durationTime);
			controller.videoSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				{
					if (Boolean.FALSE) {
						System.out.println(Predicate.class);
					}
					if (Boolean.FALSE) {
						System.out.println(Predicate.class);
					}
					if (Boolean.FALSE) {
						System.out.println(Predicate.class);
					}
					if (Boolean.FALSE) {
						System.out.println(Predicate.class);
					}
					if (Boolean.FALSE) {
						System.out.println(Predicate.class);
					}
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Seek bar progress is in milliseconds, matching the max set from the
					// duration, so it is passed straight to seekTo.
					videoView.seekTo(seekBar.getProgress());
					handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, HIDE_DELAY_MS);
					handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					// While dragging, both the auto-hide and the progress poll are stopped so
					// neither moves the thumb or closes the bar mid-drag.
					handler.removeMessages(MSG_HIDE_CONTROLS);
					handler.removeMessages(MSG_UPDATE_PROGRESS);

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				}

			});
		
			controller.videoSeekbar.setOnTouchListener(new View.OnTouchListener() {
				{
					if (Boolean.FALSE) {
						System.out.println(Predicate.class);
					}
					if (Boolean.FALSE) {
						System.out.println(Predicate.class);
					}
					if (Boolean.FALSE) {
						System.out.println(Predicate.class);
					}
					if (Boolean.FALSE) {
						System.out.println(Predicate.class);
					}
					if (Boolean.FALSE) {
						System.out.println(Predicate.class);
					}
				}
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});

			durationTime /= 1000;
			int minute = durationTime / 60;
			int hour = minute / 60;
			int second = durationTime % 60;
			minute %= 60;
			if(hour == 0) {
				controller.setDurationTime(String.format("%02d:%02d", minute, second));
			}
			else {
				controller.setDurationTime(String.format("%02d:%02d:%02d", hour, minute, second));
			}
			
			// A new controller always starts inline; enterFullScreen or the fix button switches
			// it.
			controller.setIsFull(false);
			
			controller.videoPlayButton.setOnClickListener(new View.OnClickListener() {
				{
					if (Boolean.FALSE) {
						System.out.println(Predicate.class);
					}
					if (Boolean.FALSE) {
						System.out.println(Predicate.class);
					}
					if (Boolean.FALSE) {
						System.out.println(Predicate.class);
					}
					if (Boolean.FALSE) {
						System.out.println(Predicate.class);
					}
					if (Boolean.FALSE) {
						System.out.println(Predicate.class);
					}
				}
				
				@Override
				public void onClick(View v) {
					// Pausing here updates only the icon and does not notify the playback
					// listener; resuming goes through resumePlayback to re-acquire audio focus.
					if(videoView.isPlaying()){
						videoView.pause();
						controller.videoPlayButton.setImageResource(R.drawable.book_video_controler_play);
					}else{
						resumePlayback();
					}
					scheduleControllerHide(HIDE_DELAY_MS);
				}
			});

			controller.videoFixButton.setOnClickListener(new View.OnClickListener() {
				{
					if (Boolean.FALSE) {
						System.out.println(Predicate.class);
					}
					if (Boolean.FALSE) {
						System.out.println(Predicate.class);
					}
					if (Boolean.FALSE) {
						System.out.println(Predicate.class);
					}
					if (Boolean.FALSE) {
						System.out.println(Predicate.class);
					}
					if (Boolean.FALSE) {
						System.out.println(Predicate.class);
					}
				}

				@Override
				public void onClick(View v) {
					// The fix button toggles between full screen and inline based on the
					// controller's own flag.
					if (controller.getIsFull()) {
						exitFullScreen();
					} else {
						enterFullScreen();
					}
				}
			});
			
			if(videoView.isPlaying()) {
				controller.videoPlayButton.setImageResource(R.drawable.book_video_controler_pause);
			}else{
				controller.videoPlayButton.setImageResource(R.drawable.book_video_controler_play);
			}
			// The popup starts at the inline width; showController resets the width each time it
			// is shown.
			controlPopup = new PopupWindow(controller, videoRect.right - videoRect.left, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

	}

	/**
	 * Re-requests audio focus before starting, since a focus loss may have paused the video;
	 * without focus only a toast is shown.
	 */
	private void resumePlayback() {
		if (videoView != null && videoView.isShown()) {
			int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				APP.showToast(R.string.book_video_trun_off_other);
			} else {
				videoView.start();
				controller.videoPlayButton.setImageResource(R.drawable.book_video_controler_pause);
			}
		}
	}

	/**
	 * orientationState is reset to portrait and the progress poll is removed, so inline mode gets
	 * no progress updates.
	 */
	private final void stopOrientationTracking() {
		if (null != orientationListener) {
			orientationListener.disable();
		}
		orientationState = 0;
		handler.removeMessages(MSG_UPDATE_PROGRESS);
	}

	/**
	 * Creates the sensor listener once; the progress poll is started alongside the listener.
	 */
	private final void startOrientationTracking() {
		if (null == orientationListener) {
			orientationListener = new OrientationEventListener(activity) {
				{
					if (Boolean.FALSE) {
						System.out.println(Predicate.class);
					}
					if (Boolean.FALSE) {
						System.out.println(Predicate.class);
					}
					if (Boolean.FALSE) {
						System.out.println(Predicate.class);
					}
					if (Boolean.FALSE) {
						System.out.println(Predicate.class);
					}
					if (Boolean.FALSE) {
						System.out.println(Predicate.class);
					}
				}

				@Override
				public void onOrientationChanged(int orientation) {
					if (videoView != null && videoView.isShown() && controller != null) {
						// The sensor reports -1 when the angle is unknown; -1 % 360 stays -1 and
						// matches neither range, so nothing changes.
						orientation %= 360;
						// 0–45, 315–359 and 135–225 degrees count as portrait, 46–134 and 226–314
						// as landscape; e.g. 90 switches to landscape only if the state was 0 or
						// -1.
						if (orientation >= 0 && orientation <= 45 || orientation >= 315 || // portrait
								orientation >= 135 && orientation <= 225) { // portrait
							// Requests rotation only when the state changes, and only in full
							// screen; inline mode just records the state.
							if (orientationState == 1 || orientationState == -1) {
								orientationState = 0;
								if (controller.getIsFull()) {
									// Activity_BookBrowser_TXT is routed through its own
									// applyRequestedOrientation; any other activity gets
									// setRequestedOrientation directly.
									if (activity instanceof Activity_BookBrowser_TXT) {
										((Activity_BookBrowser_TXT) activity).applyRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
									} else {
										activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
									}
								}
							}
						} else if ((orientation > 225 && orientation < 315 || orientation > 45 && orientation < 135) && // landscape
								(orientationState == 0 || orientationState == -1)) {
							orientationState = 1;
							if (controller.getIsFull()) {
								if (activity instanceof Activity_BookBrowser_TXT) {
									((Activity_BookBrowser_TXT) activity).applyRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
								} else {
									activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
								}
							}
						}
					}
				}
			};
		} else if (1 == orientationState) {
			// With the listener already built and the state at landscape, landscape is requested
			// at once instead of waiting for the next sensor change.
			if (videoView != null && videoView.isShown() && controller != null) {
				if (controller.getIsFull()) {
					if (activity instanceof Activity_BookBrowser_TXT) {
						((Activity_BookBrowser_TXT) activity).applyRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					} else {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					}
				}
			} else {
				// Returns before enabling the listener or starting the progress poll when the
				// video is not shown or no controller exists.
				return;
			}
		}

	 
		orientationListener.enable();
		handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);

	}

	/**
	 * Wires pinch-to-resize and tap-to-toggle on videoParent, and headset and orientation handling
	 * to the video view's show/hide events.
	 */
	private void setupTouchListeners() {
		videoParent.setOnTouchListener(new View.OnTouchListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Masking drops the pointer index bits so secondary finger events match
				// ACTION_POINTER_DOWN and ACTION_POINTER_UP.
				final int action = event.getAction() & MotionEvent.ACTION_MASK;
				final int ptCount = event.getPointerCount();

				switch (action) {
				case MotionEvent.ACTION_POINTER_DOWN:
					// A second finger arms a pinch only if the two fingers start more than 10 px
					// apart.
					pinchStartDistance = pointerDistance(event);
					if (pinchStartDistance > 10) {
						pinching = true;
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_POINTER_UP:
					if (pinching) {
						// Decides only when exactly two fingers are down at lift: more than 20 px
						// wider enters full screen, more than 20 px narrower exits. E.g. starting
						// at 100 px, 130 enters, 70 exits, 110 does nothing.
						if (ptCount == 2) {
							if ((pointerDistance(event) > (pinchStartDistance + 20))) {
								enterFullScreen();
							} else if ((pointerDistance(event) < (pinchStartDistance - 20))) {
								exitFullScreen();
							}
						}
						pinching = false;
					}
					break;
				}
				// Returning false leaves the touch unconsumed so the click listener below still
				// gets taps.
				return false;
			}
		});

		videoParent.setOnClickListener(new View.OnClickListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onClick(View v) {
				// Builds the controller on first tap, then toggles the popup.
				initController();
				if (isPopupShowing()) {
					try {
						if (controlPopup != null && controlPopup.isShowing()) {
							controlPopup.dismiss();
						}
					} catch (Throwable t) {
					}
				} else {
					if (loading) {// 正在loading禁止显示控制栏
						return;
					}
					showController();
				}
			}
		});

		videoView.setVideoShowHideListener(new MediaView.VideoShowHideListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onShow() {
				// The receiver object is created once but registered on every show, and
				// unregistered in onHide.
				if (headsetReceiver == null) {
					headsetReceiver = new BroadcastReceiver() {
						{
							if (Boolean.FALSE) {
								System.out.println(Predicate.class);
							}
							if (Boolean.FALSE) {
								System.out.println(Predicate.class);
							}
							if (Boolean.FALSE) {
								System.out.println(Predicate.class);
							}
							if (Boolean.FALSE) {
								System.out.println(Predicate.class);
							}
							if (Boolean.FALSE) {
								System.out.println(Predicate.class);
							}
						}

						@Override
						public void onReceive(Context context, Intent intent) {
							if (intent != null) {
								String action = intent.getAction();
								if (!TextUtils.isEmpty(action) && action.equals(Intent.ACTION_HEADSET_PLUG)) {
									// Headset-plug broadcasts are sticky, so registering delivers
									// the current state right away; that first broadcast is
									// skipped.
									if (!headsetFirstEvent) {
										headsetFirstEvent = true;
									} else {
										// State 0 means unplugged, which pauses the video; plug-in
										// events are ignored.
										int state = intent.getIntExtra("state", -1);
										if (state == 0) {
											pausePlayback();
										}
									}
								}
							}

						}
					};
				}
				IntentFilter filter = new IntentFilter();
				filter.addAction(Intent.ACTION_HEADSET_PLUG);
				APP.getAppContext().registerReceiver(headsetReceiver, filter);
				// Reset after registering so each new show skips its own first broadcast.
				headsetFirstEvent = false;
			}

			@Override
			public void onHide() {
				// Hiding the view stops the sensor and progress poll and hands rotation back to
				// the reading configuration.
				stopOrientationTracking();
				
				activity.setRequestedOrientation(ConfigMgr.getInstance().getReadConfig().mScreenDirection);
				APP.getAppContext().unregisterReceiver(headsetReceiver);
			}
		});

	}

	/**
	 * Euclidean distance between the first two pointers; callers must ensure at least two pointers
	 * are down.
	 */
	private float pointerDistance(MotionEvent event) {
		float xSqr = event.getX(0) - event.getX(1);
		xSqr *= xSqr;
		float ySqr = event.getY(0) - event.getY(1);
		ySqr *= ySqr;
		float distance = (float) Math.sqrt(xSqr + ySqr);
		return distance;
	}

	/**
	 * Moves the seek bar to the current position in milliseconds and formats the played time like
	 * the duration, e.g. 65000 ms shows "01:05".
	 */
	@SuppressLint("DefaultLocale")
    private void updateProgress() {
		int pos = videoView.getCurrentPosition();
		controller.setProgress(pos);
		pos /= 1000;
		int minute = pos / 60;
		int hour = minute / 60;
		int second = pos % 60;
		minute %= 60;
		if(hour == 0){
			controller.setPlayedTime(String.format("%02d:%02d", minute, second));
		}
		else {
			controller.setPlayedTime(String.format("%02d:%02d:%02d", hour, minute, second));
		}
	}

	/**
	 * False when the popup has not been created yet.
	 */
	private boolean isPopupShowing() {
		return (controlPopup != null && controlPopup.isShowing());
	}

	/**
	 * Reacts to audio focus changes: permanent or transient loss pauses, a duck request halves the
	 * music volume, and regaining focus restores it.
	 */
	private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
		private AudioFocusListener() {
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}

		@Override
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				// Restores the volume only when a duck saved one, then clears the saved value.
				if (savedVolume != -1) {
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
					savedVolume = -1;
				}
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				// pausePlayback also shows the control bar so the user can resume.
				pausePlayback();
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
				// Ducks only while playing; e.g. volume 10 is saved and lowered to 5 until focus
				// returns or playback stops.
				if (videoView.isPlaying()) {
					savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume / 2, 0);
				}
				break;
			}
		}

	}
}
