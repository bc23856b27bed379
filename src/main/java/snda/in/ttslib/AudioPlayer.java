/*
 * Background task that pulls synthesized 16-bit mono PCM from the native engine and streams it to
 * an AudioTrack until it is stopped or the engine reports it is done. SndaTtsProvider flips the
 * volatile playing and paused flags from the UI thread, and the loop reads them. At the end it
 * marks its TtsSpeaker stopped and reports the result on the UI thread.
 */
package snda.in.ttslib;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;

class AudioPlayer extends AsyncTask<String, String, String> {
	private volatile boolean playing = false;
	private volatile boolean paused = false;

	private NativeMethod nativeMethod = null;
	private TtsSpeaker speaker = null;
	private SndaTtsProvider ttsProvider = null;

	public void audioPlay() {
		playing = true;
	}

	public void audioStop() {
		playing = false;
	}

	public void audioPause() {
		paused = true;
	}

	public void audioResume() {
		paused = false;
	}

	public void setNativeMethod(NativeMethod nativeMethod) {
		this.nativeMethod = nativeMethod;
	}

	public void setTtsSpeaker(TtsSpeaker speaker) {
		this.speaker = speaker;
	}

	public void setSndaTtsProvider(SndaTtsProvider sndaTtsProvider) {
		this.ttsProvider = sndaTtsProvider;
	}

	@Override
	protected String doInBackground(String... params) {

		int ret = -1;
		int sr = 16000; // 采样率
		int duration = 1000; // 处理时间, MS
		int chn = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		int eq = AudioFormat.ENCODING_PCM_16BIT;
		AudioTrack audioTrack = null;
		try {
			// 16000 Hz times 1000 ms gives 16000 samples per read; the track gets 32000 bytes, two
			// per 16-bit sample.
			int bufferSize = sr * duration / 1000;
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sr, chn, eq,
					bufferSize * 2, AudioTrack.MODE_STREAM);
			short[] audioData = new short[bufferSize];
			// Pauses and empty reads wait 1000 / 20 = 50 ms before polling again.
			int interval = duration / 20;
			audioTrack.play();
			while (playing) {
				if (!paused)
					; // pause
				else {
					Thread.sleep(interval);
					continue;
				}
				if (!playing) // stop
					break;

				// A return of 0 means no new audio yet and 2 means conversion finished; any other
				// value has the full buffer written.
				ret = nativeMethod.TtsNextBuffer(audioData);
				if (ret == 0) { // 没有新的转换结果
					Thread.sleep(interval); // 还没转换完成，等会
					continue;
				}
				if (ret == 2) // 全部已转换完成，也就是处理完成
					break;
				// 正常拿到了buffer，准备播放
				audioTrack.write(audioData, 0, audioData.length);
			}
			// Still playing here means the loop ended on ret 2 rather than on a stop.
			if (playing)
				Thread.sleep(duration); // 最后再挂空跑一次，发出处理完成通知
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		} finally {
			if (audioTrack != null) {
				audioTrack.stop();
				audioTrack.release();
			}
		}
		// 处理完毕后，通知代码
		audioStop(); // 把循环变量也改了
		speaker.setStoppedFlag(true);
		// ret stays -1 when playback was stopped before the first read.
		return String.valueOf(ret);
	}

	@Override
	protected void onPostExecute(String result) {
		// On the UI thread, as Speak and Stop are, so a player that a newer Speak replaced is left
		// alone.
		if (result.equals("2") && ttsProvider.player == this) // 则应直接停止，而不用等播放完毕
			ttsProvider.Stop();
		speaker.onPostExecute(result);
	}

}
