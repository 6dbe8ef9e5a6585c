/*
 * Two integer state codes, idle and active, for text-to-speech.
 */
package com.torbedor.iReader.read.Tts;

public class TtsConstants {

	public static final int STATE_IDLE = 0;
	public static final int STATE_ACTIVE = 1;
}
