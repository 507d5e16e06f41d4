/*
 * Records microphone audio into an AAC file through one shared instance. startRecording builds and
 * starts a fresh MediaRecorder, stopRecording stops and frees it, and onDestroy does both and
 * drops the shared instance.
 */
package com.bradavo.news.units;

import android.media.MediaRecorder;

import com.framework.wujun.base.unit.LOG;

import java.io.IOException;

/**
 * 录音
 */
public class MediaRecorderHelp {
	private static final String TAG = MediaRecorderHelp.class.getName();

	static MediaRecorderHelp mMediaRecorderHelp = null;

	MediaRecorder mRecorder;

	private MediaRecorderHelp() {
	}

	/**
	 * Synchronized so two threads calling at once cannot create two instances.
	 */
	public synchronized static MediaRecorderHelp getEntity() {
		if (mMediaRecorderHelp == null) {
			mMediaRecorderHelp = new MediaRecorderHelp();
		}
		return mMediaRecorderHelp;
	}

	/**
	 * 开始录音，麦克风输入，AAC编码，写到path
	 */
	public void startRecording(String path) {
		mRecorder = new MediaRecorder();
		// MediaRecorder needs the source, then the format, encoder and output file, all before
		// prepare; another order makes it throw.
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mRecorder.setOutputFile(path);
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException e) {
			LOG.e(TAG, "录音失败:" + e.getMessage());
			// After a failed prepare the recorder is freed and nulled, so a later stopRecording
			// does nothing.
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * 停止录音，没有在录音时什么也不做
	 */
	public void stopRecording() {
		if (mRecorder == null)
			return;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// 刚开始就停止时没有录到数据，stop会抛出异常
			LOG.e(TAG, "停止录音:" + e.getMessage());
		}
		mRecorder.release();
		mRecorder = null;
	}

	/**
	 * 退出时调用，下次getEntity()重新创建
	 */
	public void onDestroy() {
		stopRecording();
		// Cleared so the next getEntity builds a new instance.
		mMediaRecorderHelp = null;
	}
}
