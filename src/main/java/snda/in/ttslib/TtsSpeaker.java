package snda.in.ttslib;

import android.os.AsyncTask;

class TtsSpeaker extends AsyncTask<String, String, String> {
	private SpeakingNotifier notifier = null;
	private NativeMethod nativeMethod = null;
	private boolean stopped = false;
	
	public void setStoppedFlag(boolean stop) {
		stopped = stop;
	}
	
	public boolean getStoppedFlag() {
		return stopped;
	}
	
	public void setSpeakingNotifier(SpeakingNotifier notifier) {
		this.notifier = notifier;
	}
	
	public void setTtsProvider(NativeMethod nativeMethod) {
		this.nativeMethod = nativeMethod;
	}
	
	@Override
	protected String doInBackground(String... params) {
		String text = params[0];
		nativeMethod.TtsSpeak(text);
		return "";
	}

	protected void onPostExecute(String result) {
		try {
			while (!getStoppedFlag()) {
				Thread.sleep(100);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		notifier.onSpeakingEnd();
	}

}
