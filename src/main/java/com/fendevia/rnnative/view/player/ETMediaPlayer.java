/*
 * Plays a lesson section through an IjkMediaPlayer while making the EtMediaDecoder calls
 * configured from playData, and reports progress through an OnPlayListener. createPlayer must run
 * first: it tears down any earlier player, surface, receiver and decoder, resets the flags,
 * configures a new player and registers a broadcast receiver. prepareAsync runs only once both a
 * URL from setDataSource and the action_can_prepare broadcast have arrived, and whichever comes
 * second triggers it. Until the player reports prepared, pause and speed requests are only stored,
 * seeks are ignored, and queries return 0 or false.
 */
package com.fendevia.rnnative.view.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.view.Surface;

import com.valvitec.etfilestream.EtMediaDecoder;
import com.facebook.react.bridge.ReadableMap;
import com.fendevia.utils.AppLog;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class ETMediaPlayer implements IETMediaPlayer {

	private Context mContext;
	private IMediaPlayer mMediaPlayer;
	private boolean hasGotPlayUrl = false;
	private boolean canPrepare = false;
	private Surface mSurface;
	private SurfaceTexture surfaceTexture;
	private ReadableMap playData;
	private String sectionId;
	/**
	 * Cache and local directories under the external storage root, passed to the decoder with the
	 * item.
	 */
	public static final String VIDEO_CACHE = Environment.getExternalStorageDirectory().getPath() + "/fendevia/cache";
	public static final String VIDEO_LOCAL = Environment.getExternalStorageDirectory().getPath() + "/fendevia/local";
	private String lessonId;

	private OnPlayListener onPlayListener;
	/**
	 * Pause state last requested by JavaScript, kept so it can be applied once preparation ends.
	 */
	private boolean jsPaused = false;

	@Override
	public void createPlayer(Context context, ReadableMap playData) {
		mContext = context;
		this.playData = playData;
		AppLog.e("Video", "createPlayer");

		// Recreating tears down the previous instance in the same order as release, minus stop(),
		// so the receiver and decoder are not registered or created twice.
		if (null != mMediaPlayer) {
			mMediaPlayer.release();
			mMediaPlayer = null;
			if (null != mSurface) {
				mSurface.release();
			}
			unRegisterReceiver();
			destroyDecoder();
		}
		// Clearing the flags keeps a URL or prepare signal left from the previous item from
		// triggering preparation of the new player.
		reset();
		IjkMediaPlayer ijkPlayer = new IjkMediaPlayer();
		ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
		ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
		ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
		ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48L);
		// Playback does not start by itself after preparing; onPrepared decides from jsPaused.
		ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
		ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 100L);
		ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 1L);
		ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 1L);
		ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1L); // 大于0,就用变速不变调
		ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 10 * 1024);
		ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1L);
		ijkPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		ijkPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_SILENT);
		mMediaPlayer = ijkPlayer;
		// Attaches any SurfaceTexture given earlier through setSurface to the new player.
		setVideoSurface();
		setMediaPlayerListeners();
		registerReceiver();
		createDecoder();
	}

	private void setMediaPlayerListeners() {
		mMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mediaPlayer) {
				// From here canPlay is true, and applying jsPaused starts playback unless
				// JavaScript asked for a pause.
				hasPrepared = true;
				if (onPlayListener != null) {
					onPlayListener.onPrepared();
				}
				setPauseOrPlay(jsPaused);
			}
		});

		mMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
				switch (i) {
					case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
						AppLog.e("Video","--------->BUFFERING_START");
						if (null != onPlayListener) {
							onPlayListener.onBufferStart();
						}
						break;
					case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
						AppLog.e("Video","--------->BUFFERING_END");
						if (null != onPlayListener) {
							onPlayListener.onBufferEnd();
						}
						break;
					case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
						// re-apply the requested speed once frames are rendered
						setPlaySpeed(speed);
						// firstPlayStart makes onStart fire only once per item until reset clears
						// it.
						if (onPlayListener != null && !firstPlayStart) {
							firstPlayStart = true;
							onPlayListener.onStart();
						}
						break;
					case IMediaPlayer.MEDIA_INFO_VIDEO_SEEK_RENDERING_START:
						if (onPlayListener != null) {
							onPlayListener.onSeekEnd();
						}
						break;
					default:
						break;
				}
				return true;
			}
		});

		mMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
				if (onPlayListener != null) {
					// Player errors use code 0, while broadcast errors use code 1 with the
					// sender's errMsg.
					onPlayListener.onError(0, "播放出错了");
				}
				return true;
			}
		});

		mMediaPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int i, int i1, int i2, int i3) {
				if (onPlayListener != null) {
					onPlayListener.onVideoSizeChanged(i, i1);
				}
			}
		});

		mMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IMediaPlayer iMediaPlayer) {
				if (onPlayListener != null) {
					onPlayListener.onCompletion();
				}
			}
		});
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts are the second source of state. action_can_prepare sets the other half of
			// the prepare condition, action_key_available passes the current lessonId and
			// sectionId to the decoder, and action_download_progress is received but ignored.
			switch (intent.getAction()) {
				case "action_can_prepare":
					canPrepare = true;
					if (hasGotPlayUrl) {
						mMediaPlayer.prepareAsync();
					}
					break;
				case "action_download_progress":
					break;
				case "action_key_available":
					EtMediaDecoder.prepare_to_decode_v(ETMediaPlayer.this, lessonId, sectionId);
					break;
                case "action_error_comes":
                    String errMsg = intent.getStringExtra("errMsg");
                    if(onPlayListener != null){
                        onPlayListener.onError(1,errMsg);
                    }
                    break;
                default:
                    break;
			}
		}
	};

	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_can_prepare");
		intentFilter.addAction("action_download_progress");
		intentFilter.addAction("action_key_available");
		intentFilter.addAction("action_error_comes");
		// From API 33 a runtime receiver must declare its export state; RECEIVER_NOT_EXPORTED
		// limits it to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mReceiver, intentFilter);
		}
	}

	/**
	 * unregisterReceiver throws if the receiver is not registered, so this relies on createPlayer
	 * having run.
	 */
	private void unRegisterReceiver() {
		mContext.unregisterReceiver(mReceiver);
	}

	private void createDecoder() {
		EtMediaDecoder.create_decoder(mContext, playData.getString("userName"), "aaaaa");
		EtMediaDecoder.start_decoder();
		addPlayItemEx();
	}

	/**
	 * Builds the single decode item: path is split on '|' into parts, so "a|b" gives two, and
	 * sectionId and key are joined as sectionId#key.
	 */
	private void addPlayItemEx() {
		String courseId = playData.getString("courseId");
		lessonId = playData.getString("lessonId");
		sectionId = playData.getString("id");
		String path = playData.getString("path");
		String key = playData.getString("key");
		String[] split = path.split("\\|");
		String sectionIdAndKey = sectionId + '#' + key;
		String[] sectionMsg = new String[1];
		sectionMsg[0] = sectionIdAndKey;
		EtMediaDecoder.add_decode_itemsEx(split, VIDEO_CACHE, VIDEO_LOCAL, lessonId, courseId, courseId, 1, sectionMsg);
	}

	private void destroyDecoder() {
		EtMediaDecoder.stop_decoder();
		EtMediaDecoder.destroy_decoder();
	}

	/**
	 * Prepares at once if the can-prepare broadcast already arrived; otherwise the receiver
	 * prepares later.
	 */
	@Override
	public void setDataSource(String url) {
		try {
			mMediaPlayer.setDataSource(url);
			hasGotPlayUrl = true;
			if (canPrepare) {
				mMediaPlayer.prepareAsync();
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (onPlayListener != null) {
				onPlayListener.onError(0, "播放出错了");
			}
		}
	}

	@Override
	public void pause(boolean pause) {
		jsPaused = pause;
		setPauseOrPlay(jsPaused);
	}

	/**
	 * Before preparation this does nothing, and onPrepared replays the stored jsPaused.
	 */
	private void setPauseOrPlay(boolean pause) {
		if (!canPlay()) {
			return;
		}
		if (pause) {
			mMediaPlayer.pause();
		} else {
			mMediaPlayer.start();
		}
	}

	private boolean canPlay() {
		return mMediaPlayer != null && hasPrepared;
	}

	@Override
	public void seekTo(long time) {
		if (canPlay()) {
			AppLog.e("Video","seek---->"+time);
			mMediaPlayer.seekTo(time);
		}
	}

	/**
	 * Requested speed, default 1; it is kept so it takes effect once rendering starts.
	 */
	private float speed = 1;
	@Override
	public void setPlaySpeed(float speed) {
		this.speed = speed;
		AppLog.e("Video","setPlaySpeed"+speed);
		if (canPlay()) {
			AppLog.e("Video","setPlaySpeed"+speed+"success");
			mMediaPlayer.setSpeed(speed);
		}
	}

	/**
	 * Clears the gating flags only; the player, receiver and decoder are left untouched.
	 */
	@Override
	public void reset() {
		hasPrepared = false;
		hasGotPlayUrl = false;
		canPrepare = false;
		firstPlayStart = false;
	}

	@Override
	public void release() {
		if (null != mMediaPlayer) {
			AppLog.e("Video","release");
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if (null != mSurface) {
			mSurface.release();
		}
		unRegisterReceiver();
		destroyDecoder();
	}

	@Override
	public long getDuration() {
		return canPlay() ? mMediaPlayer.getDuration() :0;
	}

	@Override
	public long getCurrentPosition() {
		return canPlay() ? mMediaPlayer.getCurrentPosition() : 0;
	}

	@Override
	public void setOnPlayListener(OnPlayListener onPlayListener) {
		this.onPlayListener = onPlayListener;
	}

	@Override
	public boolean isPlaying() {
		return canPlay() ? mMediaPlayer.isPlaying() : false;
	}

	@Override
	public void setSurface(SurfaceTexture surfaceTexture) {
		this.surfaceTexture = surfaceTexture;
		setVideoSurface();
	}

	/**
	 * The new Surface is set on the player before the old one is released, so the player never
	 * holds a released surface.
	 */
	private void setVideoSurface() {
		if (mMediaPlayer != null && surfaceTexture != null) {
			Surface oldSurface = mSurface;
			mSurface = new Surface(surfaceTexture);
			mMediaPlayer.setSurface(mSurface);
			if (null != oldSurface) {
				oldSurface.release();
			}
		}
	}

	/**
	 * Set in onPrepared and cleared by reset; canPlay depends on it.
	 */
	private boolean hasPrepared = false;
	private boolean firstPlayStart = false;
}
