/*
 * Streams an MP3 into a local cache file and plays it with Android's MediaPlayer through one
 * shared instance. play() either plays a file already cached under a name built from the URL's
 * hash, or starts a DownThread that writes the HTTP body into that file. On the first read and
 * every 20th read after it, the thread calls statistics(). That method opens the player once
 * 1/MINDATA of the file has arrived, then pauses or resumes it depending on how far the download
 * is ahead of the playback position. A Timer reports the position once a second, and status
 * changes reach the caller as integer codes through mCall. mPlayer, mStatus and mCall are shared
 * between the caller, the download thread, the timer thread and the player's listener callbacks.
 */
package com.bradavo.news.ui.sound;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.framework.wujun.base.unit.LOG;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered as the player's completion and error listener, so those callbacks update the same
 * mStatus that the download thread reads.
 */
public class MediaPlayerHelp implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = MediaPlayerHelp.class.getName();

    /**
     * Private, so instances come only from getEntity().
     */
    private MediaPlayerHelp() {
    }

    /**
     * 播放状态<br>
     * SYS_PLAY=0<br>
     * SYS_LOADING=-1<br>
     * SYS_ERROR=-2<br>
     * SYS_NOTODO=99<br>
     */
    public enum PLAYSTATUS {
        /**
         * CallBack maps each constant to its code explicitly, so the order here does not matter;
         * SYS_PUAS reports 99, the same as SYS_NOTODO.
         */
        SYS_PLAY, SYS_LOADING, //
        SYS_ERROR,//
        SYS_NOTODO, SYS_PUAS;
    }

    /**
     * 播放器回调
     */
    public interface onMediaPlayerCallBack {

        /**
         * 返回状态
         * 
         * @param id
         */
        public void playStatus(int id);

        /**
         * 下载进度
         * 
         * @param countSumSize
         * @param sumSize
         */
        public void downing(long countSumSize, long sumSize);

        /**
         * 当前播放进度
         * 
         * @param startPosition
         * @param length
         */
        public void nowPlay(int startPosition, int length);

        /**
         * 播放结束
         */
        public void playEnd();
    }

    // 当前播放状态
    public PLAYSTATUS mStatus = PLAYSTATUS.SYS_NOTODO;

    public PLAYSTATUS getStatus() {
        return mStatus;
    }

    // 调用者回调
    onMediaPlayerCallBack mCall;

    public void setCall(onMediaPlayerCallBack tmpCall) {
        this.mCall = tmpCall;
    }

    /**
     * In statistics this is multiplied by the bytes-per-millisecond estimate to get how many bytes
     * past the current position must already be on disk.
     */
    private final static int INTERVAL_TIME = 50;// 播放位置之后需预留的缓冲时长（毫秒）
    /**
     * Example: for a 4,000,000-byte file, playback starts only after more than 100,000 bytes have
     * been downloaded.
     */
    private final static int MINDATA = 40;// 至少下载文件的 1/MINDATA 后才开始播放
    /**
     * Created lazily and cleared by onDestroy, so the next getEntity call builds a fresh instance.
     */
    static MediaPlayerHelp mMediaPlayerHelp = null;

    /**
     * synchronized so that two threads cannot each create an instance.
     */
    public synchronized static MediaPlayerHelp getEntity() {
        if (mMediaPlayerHelp == null) {
            mMediaPlayerHelp = new MediaPlayerHelp();
        }
        return mMediaPlayerHelp;
    }

    /**
     * Stays null while nothing is loaded; statistics uses null to decide that the player must be
     * created.
     */
    MediaPlayer mPlayer;// 播放器

    /**
     * 开始播放mp3
     * 
     * @param path
     */
    private void startPlaying(String path, boolean isple) {
        // Callers reach this only after mPlayer has been released or nulled, either in play() or
        // when statistics finds it null.
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            FileInputStream in = new FileInputStream(path);
            // The player keeps its own hold on the descriptor, so the stream can be closed right
            // after.
            mPlayer.setDataSource(in.getFD());
            in.close();
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            // prepare() blocks until the source is ready; on failure the exceptions below are only
            // printed, leaving mPlayer set.
            mPlayer.prepare();
            if (isple) {
                mPlayer.start();
                // Status moves to SYS_PLAY and is reported only from SYS_LOADING or SYS_NOTODO, so
                // an error or pause state is left as it is.
                if ((mStatus == PLAYSTATUS.SYS_LOADING || mStatus == PLAYSTATUS.SYS_NOTODO)
                        && mStatus != PLAYSTATUS.SYS_PUAS) {
                    if (this.mPlayer != null) {
                        this.mPlayer.start();
                    }
                    mStatus = PLAYSTATUS.SYS_PLAY;
                    CallBack();
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始播放mp3，或者从缓存中读取
     * 
     * @param savedir
     *            缓存文件路径
     * @param url
     *            地址
     */
    public boolean play(String savedir, String url) {
        boolean re = true;
        // Trimmed before the extension check and hashing, so surrounding spaces change neither the
        // result nor the cache name.
        url = url.trim();
        // Stops only a player that is playing; a paused one is released further down.
        reSetMediaPlayer();

        // Stopping and joining the old download keeps its thread from calling statistics for the
        // new track; the stopped thread deletes its partial file.
        if (mDownThread != null && mDownThread.isAlive()) {
            mDownThread.setDown(false);
            try {
                mDownThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // A non-.mp3 URL returns false, but the player reset and download stop above have already
        // happened.
        if (url.toLowerCase().endsWith(".mp3")) {
            // The earlier player (playing, paused or finished) is released before a new track.
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
            // Example: a URL whose hashCode is -42 is cached as "-42.mp3"; savedir is concatenated
            // directly, so it needs its trailing separator.
            String name = String.valueOf(url.hashCode()) + ".mp3";
            String savepath = savedir + name;
            File file = new File(savepath);
            // An existing file is treated as complete, because failed or stopped downloads delete
            // theirs.
            if (file.exists()) {
                LOG.e(TAG, "开始从本地文件播放:" + savepath);
                this.stopTotileTime();
                startPlaying(savepath, true);
                startTotileTime();
                if (mCall != null) {
                    long filsize = file.length();
                    // Passes the file size as both arguments, so progress shows as finished.
                    mCall.downing(filsize, filsize);
                    mStatus = PLAYSTATUS.SYS_PLAY;
                    CallBack();
                }
            } else {
                // 网络下载
                this.startTotileTime();
                // Null tells statistics to build the player once enough data has arrived.
                mPlayer = null;
                mStatus = PLAYSTATUS.SYS_LOADING;
                CallBack();
                mDownThread = new DownThread(url, savepath);
                mDownThread.start();
            }
        } else {
            re = false;
        }
        return re;
    }

    DownThread mDownThread;

    class DownThread extends Thread {
        String url, savepath;
        /**
         * volatile so that setDown(false) from another thread is seen by the loop; it is checked
         * before each read, so a blocked read (up to the 30 s timeout) finishes first.
         */
        private volatile boolean isDown = true;// 是否继续下载
        private long dowm_size = 0;

        public DownThread(String url, String savepath) {
            super();
            this.url = url;
            this.savepath = savepath;
        }

        public void setDown(boolean isDown) {
            this.isDown = isDown;
        }

        @Override
        public void run() {
            LOG.e(TAG, "run ........");
            InputStream input = null;
            FileOutputStream output = null;
            boolean downsuccess = false;
            try {
                RandomAccessFile downloadingMediaFile = null;
                HttpURLConnection conn = (HttpURLConnection) (new URL(url))
                        .openConnection();
                conn.setConnectTimeout(30 * 1000);
                conn.setReadTimeout(30 * 1000);
                conn.setUseCaches(false);
                conn.setDefaultUseCaches(false);
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                conn.setRequestProperty("User-Agent",
                        "Mozilla/4.0 (compatible; MSIE 6.0; Windows 2000)");
                conn.setRequestProperty("Accept-Encoding", "identity");
                conn.setRequestProperty("Content-Language", "en-US");
                conn.setRequestMethod("GET");
                conn.setInstanceFollowRedirects(true);
                // getContentLength gives -1 when the length is unknown; then -1 / MINDATA is 0, so
                // playback starts after the first reported read.
                long filesize = conn.getContentLength();
                LOG.e(TAG, "filesize:" + filesize);
                mStatus = PLAYSTATUS.SYS_LOADING;
                // The file is sized to the reported content length up front (when the server reports
                // one; -1 means none), then filled from offset 0 through a stream on the same
                // descriptor. The player reads it while it is still being written.
                downloadingMediaFile = new RandomAccessFile(savepath, "rws");
                if (filesize >= 0) {
                    downloadingMediaFile.setLength(filesize);
                }
                input = conn.getInputStream();
                // Writes go through the same descriptor, starting at offset 0, so the player sees
                // the bytes in place.
                output = new java.io.FileOutputStream(
                        downloadingMediaFile.getFD());
                byte[] buffer = new byte[1024];
                int len = 0;
                int i = 0;
                while ((isDown) && ((len = input.read(buffer)) != -1)) {
                    dowm_size += len;
                    output.write(buffer, 0, len);
                    output.flush();
                    i++;
                    i %= 20;
                    // i is incremented before the modulo, so reporting happens on reads 1, 21, 41,
                    // and so on, roughly every 20 KB with this buffer.
                    if (i == 1) {
                        statistics(dowm_size, filesize, savepath);
                    }
                }
                conn.disconnect();
                // One final check after the loop reports the end state even when the last read did
                // not fall on a reporting step; a stopped download starts no player.
                if (isDown) {
                    statistics(dowm_size, filesize, savepath);
                }
                // A stopped download also reaches here; the finally block still deletes its file
                // because isDown is false.
                downsuccess = true;
                input.close();
                output.close();
            } catch (Exception e1) {
                // Any failure, such as a connection, timeout or write error, stops a playing
                // player; SYS_ERROR is set and reported only when a callback is registered.
                reSetMediaPlayer();
                downsuccess = false;
                if (mCall != null) {
                    mStatus = PLAYSTATUS.SYS_ERROR;
                    CallBack();
                }
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                    }
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Removing partial files keeps play() from later treating them as complete cache
                // hits.
                if (!downsuccess || !isDown) {// 下载失败删除
                    new File(savepath).delete();
                }
            }
            super.run();
        }
    }

    /**
     * 通知调用者播放状态
     */
    private void CallBack() {
        if (mCall != null) {
            // Codes: 0 playing, -1 loading, -2 error, 99 for nothing or paused.
            int re = 99;
            switch (mStatus) {
                case SYS_PLAY:
                    re = 0;
                    break;
                case SYS_LOADING:
                    re = -1;
                    break;
                case SYS_ERROR:
                    re = -2;
                    break;
                case SYS_NOTODO:
                    re = 99;
                    break;
                case SYS_PUAS:
                    re = 99;
                    break;
            }
            mCall.playStatus(re);
        }
    }

    /**
     * 重置播放器
     */
    private void reSetMediaPlayer() {
        // A paused player is left untouched; reset returns a stopped one to idle, needing a new
        // data source.
        if (this.mPlayer != null && mPlayer.isPlaying()) {
            this.mPlayer.stop();
            this.mPlayer.reset();
        }
    }

    /**
     * 暂停mp3播放器
     */
    public void Puas() {
        // Acts only while playing, so a second call reports nothing.
        if (this.mPlayer != null && mPlayer.isPlaying()) {
            this.mPlayer.pause();
            mStatus = PLAYSTATUS.SYS_PUAS;
            CallBack();
        }
    }

    /**
     * 继续mp3播放器
     */
    public void Play() {
        // Starts without checking whether the player was prepared, and restarts the one-second
        // timer.
        if (this.mPlayer != null) {
            this.mPlayer.start();
            mStatus = PLAYSTATUS.SYS_PLAY;
            CallBack();
            this.startTotileTime();// 开始记时
        }
    }

    /**
     * 播放器退出，一定要调用这个方法
     */
    public void onDestroy() {
        // Clearing the callback first means later events from other threads report nothing.
        this.mCall = null;
        mMediaPlayerHelp = null;
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
                mPlayer.reset();
            }
            mPlayer.release();
            mPlayer = null;
        }
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        // Waits until the download thread finishes its current read and cleans up.
        if (mDownThread != null && mDownThread.isAlive()) {
            mDownThread.setDown(false);
            try {
                mDownThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mStatus = PLAYSTATUS.SYS_NOTODO;
    }

    /**
     * 统计下载进度
     * 
     * @param dowm_size
     * @param file_size
     * @param savepath
     */
    protected synchronized void statistics(long dowm_size, long file_size,
            String savepath) {
        LOG.e(TAG, dowm_size + ":" + file_size);
        if (mCall != null) {
            mCall.downing(dowm_size, file_size);
        }

        // Example: file_size 4,000,000 gives a threshold of 100,000 bytes.
        if (dowm_size > (file_size / MINDATA)) {// 已下载的数据足够开始播放
            if (mPlayer == null) {
                this.stopTotileTime();
                startPlaying(savepath, true);
                startTotileTime();
            } else {
                // Both values are in milliseconds.
                int c_position = mPlayer.getCurrentPosition();
                int c_total = mPlayer.getDuration();
                LOG.e(TAG, c_position + ":" + c_total);

                // Example: 4,000,000 bytes over 200,000 ms is 20 bytes/ms; at 50,000 ms,
                // play_data_now is 1,000,000 and min_buffer is 1,001,000. Integer division gives 0
                // when the duration exceeds the byte count.
                long play_data_evert = file_size / c_total;
                long play_data_now = play_data_evert * c_position;

                long min_buffer = play_data_now + play_data_evert
                        * INTERVAL_TIME;

                if (min_buffer < dowm_size) {// 可以播放的文件长度
                    // Already playing: the status is corrected without a callback.
                    if (mPlayer.isPlaying()) {
                        mStatus = PLAYSTATUS.SYS_PLAY;
                    } else if (mStatus == PLAYSTATUS.SYS_LOADING
                            || mStatus == PLAYSTATUS.SYS_NOTODO) {
                        if (this.mPlayer != null) {
                            this.mPlayer.start();
                        }
                        mStatus = PLAYSTATUS.SYS_PLAY;
                        CallBack();
                    }
                } else if (mStatus == PLAYSTATUS.SYS_PLAY || mStatus == PLAYSTATUS.SYS_NOTODO) {// 缓存区要加大，暂停并加载
                    if (this.mPlayer != null) {
                        this.mPlayer.pause();
                    }
                    mStatus = PLAYSTATUS.SYS_LOADING;
                    CallBack();
                }
            }
        } else {
            LOG.e(TAG, "文件长度不够");
        }
    }

    // 播放进度计时器
    private Timer timer;
    /**
     * Written by the timer thread and read by onCompletion to detect an early end.
     */
    int now = 0;// 当前播放时间
    int totle = 0;// 总时间

    /**
     * 开始计时
     */
    private void startTotileTime() {
        // Cancels any earlier timer so only one reports the position.
        this.stopTotileTime();
        TimerTask tt = new TimerTask() {

            @Override
            public void run() {
                // 开始播放1秒后计时
                if (mPlayer != null && mPlayer.isPlaying()) {
                    now = mPlayer.getCurrentPosition();
                    totle = mPlayer.getDuration();
                    if (mCall != null) {
                        mCall.nowPlay(now, totle);
                    }
                }
            }
        };
        timer = new Timer();
        // First runs after 1000 ms, then every 1000 ms.
        timer.schedule(tt, 1000, 1000);
    }

    /**
     * 结束计时
     */
    public void stopTotileTime() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 播放结束
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        LOG.e(TAG, "onCompletion...." + now + ":" + totle);
        // 有时候时间没有播放完就自动停了
        int ms = 1000;
        // Example: now 50,000 and totle 200,000 means playback seeks back to 50,000 and starts
        // again. now can be up to a second old, since the timer samples once per second.
        if (now + ms < totle) {
            mStatus = PLAYSTATUS.SYS_PLAY;
            if (mPlayer != null) {
                mPlayer.seekTo(now);
                mPlayer.start();
            }
        } else {
            // A real end stops the timer, returns to SYS_NOTODO and calls playEnd without a status
            // callback.
            this.stopTotileTime();
            mStatus = PLAYSTATUS.SYS_NOTODO;
            if (mCall != null) {
                mCall.playEnd();
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mStatus = PLAYSTATUS.SYS_ERROR;
        CallBack();
        // Handled: an error does not also come as a completion, whose early-end branch would
        // seek and start the failed player again.
        return true;
    }
}
