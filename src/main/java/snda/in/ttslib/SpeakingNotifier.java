/*
 * Callback told once, on the UI thread, when speaking has ended.
 */
package snda.in.ttslib;

public interface SpeakingNotifier {
	public void onSpeakingEnd();
}
