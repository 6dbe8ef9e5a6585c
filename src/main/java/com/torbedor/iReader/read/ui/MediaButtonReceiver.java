/*
 * Turns hardware media-button presses and the audio-becoming-noisy broadcast into the app's own
 * broadcasts for next, previous, play/pause and unplugged, sent through the application context
 * for other receivers to act on.
 */
package com.torbedor.iReader.read.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.torbedor.iReader.app.APP;

public class MediaButtonReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();

		if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
			KeyEvent event = (KeyEvent) intent
					.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			// Only key-up events pass, so each physical press sends one broadcast; a missing key
			// event is ignored.
			if (event == null || event.getAction() != KeyEvent.ACTION_UP) {
				return;
			}
			int keycode = event.getKeyCode();
			switch (keycode) {
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				APP.getAppContext().sendBroadcast(
						new Intent("com.torbedor.iReader.mediabutton.nextmedia"));
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				APP.getAppContext().sendBroadcast(
						new Intent("com.torbedor.iReader.mediabutton.prevmedia"));
				break;
			// Play/pause, headset hook, play and pause keys all send the same playmedia broadcast,
			// leaving the toggle to its receiver; any other key sends nothing.
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY:
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				APP.getAppContext().sendBroadcast(
						new Intent("com.torbedor.iReader.mediabutton.playmedia"));
				break;
			}
		} else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY
				.equals(intentAction)) {
			APP.getAppContext().sendBroadcast(
					new Intent("com.torbedor.iReader.mediabutton.unpluged"));
		}
	}
}
