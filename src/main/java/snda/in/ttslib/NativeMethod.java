/*
 * Native entry points into the speech engine: build and free it, start text, fetch the next sample
 * buffer, and stop, pause or resume.
 */
package snda.in.ttslib;

class NativeMethod {
	public native boolean TtsConstruct(String langdata_file,
			String voicefont_file, String langdata_memory, int nSampleRate,
			int nSampleBits);

	public native boolean TtsDestruct();

	public native boolean TtsSpeak(String text);

	public native int TtsNextBuffer(short[] shBuffer);

	public native boolean TtsStop();

	public native boolean TtsPause();

	public native boolean TtsResume();
}
