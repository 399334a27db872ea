// Stand-in for ijkplayer's IjkMediaPlayer (FFmpeg): renders nothing; takes duration and video size from the source's MP4 header and moves its position with the clock.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;
    public static final int IJK_LOG_SILENT = 8;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPrepared;
    private OnInfoListener onInfo;
    private OnErrorListener onError;
    private OnVideoSizeChangedListener onSizeChanged;
    private OnCompletionListener onCompletion;
    private String source;
    private long duration, position, since;
    private int width, height;
    private float speed = 1;
    private boolean playing, rendered;

    private final Runnable complete = () -> {
        update(false, duration);
        onCompletion.onCompletion(this);
    };

    /**
     * This stub ignores options, unlike IjkMediaPlayer, which passes them to its FFmpeg-based
     * player.
     */
    public void setOption(int category, String name, long value) {
    }

    public void setAudioStreamType(int streamType) {
    }

    public void native_setLogLevel(int level) {
    }

    @Override
    public void setDataSource(String path) throws IOException {
        source = path;
    }

    @Override
    public void prepareAsync() {
        // Unlike IjkMediaPlayer, which prepares on its own thread, this stub opens and parses the
        // source on the calling thread before posting the prepared event.
        try (InputStream in = source.contains("://") ? new URL(source).openStream() : new FileInputStream(source)) {
            read(new DataInputStream(in), Long.MAX_VALUE);
        } catch (IOException e) {
            handler.post(() -> onError.onError(this, 1, -1004));
            return;
        }
        handler.post(() -> {
            onPrepared.onPrepared(this);
            if (width > 0) {
                onSizeChanged.onVideoSizeChanged(this, width, height, 1, 1);
            }
        });
    }

    /** 读 length 字节内的盒子，取 mvhd 的时长和视频轨 tkhd 的宽高；读完 moov 即止 */
    private void read(DataInputStream in, long length) throws IOException {
        while (length > 0) {
            long size = in.readInt() & 0xffffffffL;
            String type = new String(new byte[]{in.readByte(), in.readByte(), in.readByte(), in.readByte()});
            long body = size == 1 ? in.readLong() - 16 : size - 8;
            length -= size == 1 ? body + 16 : size;
            if (type.equals("moov") || type.equals("trak")) {
                read(in, body);
                if (type.equals("moov")) {
                    return;
                }
            } else if (type.equals("mvhd") || type.equals("tkhd")) {
                byte[] bytes = new byte[(int) body];
                in.readFully(bytes);
                ByteBuffer b = ByteBuffer.wrap(bytes);
                int v = b.get(0);
                if (type.equals("mvhd")) {
                    duration = (v == 1 ? b.getLong(24) : b.getInt(16) & 0xffffffffL) * 1000 / b.getInt(12 + 8 * v);
                } else if (b.getInt(76 + 12 * v) > 0) {
                    width = b.getInt(76 + 12 * v) >> 16;
                    height = b.getInt(80 + 12 * v) >> 16;
                }
            } else {
                in.skipNBytes(body);
            }
        }
    }

    /** 从 at 处播放或停住，重排到达结尾的时刻 */
    private void update(boolean play, long at) {
        position = at;
        since = SystemClock.uptimeMillis();
        playing = play;
        handler.removeCallbacks(complete);
        if (play) {
            handler.postDelayed(complete, (long) ((duration - at) / speed));
        }
    }

    @Override
    public void start() {
        update(true, getCurrentPosition());
        if (!rendered) {
            rendered = true;
            handler.post(() -> onInfo.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0));
        }
    }

    @Override
    public void pause() {
        update(false, getCurrentPosition());
    }

    @Override
    public void stop() {
        pause();
    }

    @Override
    public void release() {
        pause();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void seekTo(long ms) {
        update(playing, ms);
        handler.post(() -> onInfo.onInfo(this, MEDIA_INFO_VIDEO_SEEK_RENDERING_START, 0));
    }

    @Override
    public void setSpeed(float speed) {
        long at = getCurrentPosition();
        this.speed = speed;
        update(playing, at);
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public long getCurrentPosition() {
        return playing ? Math.min(duration, position + (long) ((SystemClock.uptimeMillis() - since) * speed)) : position;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    /**
     * The surface is dropped here, whereas IjkMediaPlayer draws decoded frames onto it.
     */
    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfo = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onError = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onSizeChanged = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletion = listener;
    }
}
