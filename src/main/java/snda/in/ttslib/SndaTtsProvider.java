/*
 * Front end to the native speech engine. Init builds it at 16000 Hz, 16-bit, and must run before
 * any other call. Each Speak starts a TtsSpeaker to feed the text and an AudioPlayer to play the
 * output, while Stop, Pause and Resume act on the current player and the engine together.
 */
package snda.in.ttslib;

// TTS provider
public class SndaTtsProvider  {
	private NativeMethod nativeMethod = null;
	AudioPlayer player = null; // AudioPlayer checks that it is still the current one
	
	public void Init(String langdataFileFullPath, String voicefontFileFullPath, String langdataMemory) {
		nativeMethod = new NativeMethod();
		nativeMethod.TtsConstruct(
				langdataFileFullPath, 
				voicefontFileFullPath, 
				langdataMemory,
				16000,
				16);
	}

	public void Destroy() {
		nativeMethod.TtsDestruct();
	}

	public void Speak(SpeakingNotifier spNfr, String text) {
		TtsSpeaker speaker = new TtsSpeaker();
		player = new AudioPlayer();
		speaker.setNativeMethod(nativeMethod);
		speaker.setSpeakingNotifier(spNfr);
		speaker.execute(new String[]{text});
		
		player.setNativeMethod(nativeMethod);
		player.setTtsSpeaker(speaker);
		player.setSndaTtsProvider(this);
		player.audioPlay();
		player.execute();
	}

	public void Stop() {
		if (player != null) {
			player.audioStop(); 
			nativeMethod.TtsStop();
		}
		// Clearing player makes an older player that finishes later skip its own Stop call.
		player = null;
	}

	public void Pause() {
		if (player != null) {
			player.audioPause();
			nativeMethod.TtsPause();
		}
	}

	public void Resume() {
		if (player != null) {
			player.audioResume();
			nativeMethod.TtsResume();
		}
	}
}
