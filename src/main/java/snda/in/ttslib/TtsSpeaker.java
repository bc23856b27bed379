/*
 * Hands the text to the native engine on a background thread, then tells the SpeakingNotifier that
 * speaking ended, but only after its AudioPlayer has set the stopped flag.
 */
package snda.in.ttslib;

import android.os.AsyncTask;

class TtsSpeaker extends AsyncTask<String, String, String> {
	private SpeakingNotifier notifier = null;
	private NativeMethod nativeMethod = null;
	private volatile boolean stopped = false;
	
	public void setStoppedFlag(boolean stop) {
		stopped = stop;
	}
	
	public boolean getStoppedFlag() {
		return stopped;
	}
	
	public void setSpeakingNotifier(SpeakingNotifier notifier) {
		this.notifier = notifier;
	}
	
	public void setNativeMethod(NativeMethod nativeMethod) {
		this.nativeMethod = nativeMethod;
	}
	
	@Override
	protected String doInBackground(String... params) {
		String text = params[0];
		// The result is ignored; the audio is fetched by AudioPlayer polling TtsNextBuffer.
		nativeMethod.TtsSpeak(text);
		return "";
	}

	// Runs on the UI thread, which must not wait for the player: while it still plays, its own
	// end (AudioPlayer.onPostExecute) calls this again. The end is told once.
	protected void onPostExecute(String result) {
		if (getStoppedFlag() && notifier != null) {
			notifier.onSpeakingEnd();
			notifier = null;
		}
	}

}
