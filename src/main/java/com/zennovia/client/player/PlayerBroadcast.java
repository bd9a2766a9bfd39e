/*
 * Routes media-button broadcasts to whichever playback service the global application object
 * currently exposes. When isXiamiPlay is true, only that service is used; otherwise the regular
 * player service is tried first, and for toggle and next the random ting and then random music
 * services follow, with the first non-null one acting. Stop ends the chosen service with stopSelf,
 * and previous reaches only the two non-random services.
 */
package com.zennovia.client.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.zennovia.client.app.GlobalApp;

public class PlayerBroadcast extends BroadcastReceiver {

	private static final String TAG = PlayerBroadcast.class.getSimpleName();

	/**
	 * Uses the runtime class, so a subclass reports its own name.
	 */
	public String getClassName(){
		String className = getClass().getName();
		return className;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Needs the intent to carry an action, and a media-button intent to carry a KeyEvent under
		// EXTRA_KEY_EVENT.
		if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
			KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);

			// Only the down half of a press is handled, so each press and release acts once.
			switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_MEDIA_STOP: {

					if (GlobalApp.mApp.isXiamiPlay() == true) {
						if (GlobalApp.mApp.getXiamiPlayerService() != null) {
							GlobalApp.mApp.getXiamiPlayerService().stopSelf();
						}
					} else {
						if (GlobalApp.mApp.getPlayerService() != null) {
							GlobalApp.mApp.getPlayerService().stopSelf();
						}
					}
				}
					break;
				// The headset hook and the play, pause and play-pause keys all map to a toggle.
				case KeyEvent.KEYCODE_HEADSETHOOK:
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				case KeyEvent.KEYCODE_MEDIA_PAUSE:
				case KeyEvent.KEYCODE_MEDIA_PLAY: {

					if (GlobalApp.mApp.isXiamiPlay() == true) {
						if (GlobalApp.mApp.getXiamiPlayerService() != null) {
							GlobalApp.mApp.getXiamiPlayerService().playerToggle();
						}
					} else {

						if (GlobalApp.mApp.getPlayerService() != null) {
							GlobalApp.mApp.getPlayerService().playerToggle();
						} else if (GlobalApp.mApp.getRandomPlayerTingService() != null) {
							GlobalApp.mApp.getRandomPlayerTingService().playerToggle();
						} else if (GlobalApp.mApp.getRandomPlayerMusicService() != null) {
							GlobalApp.mApp.getRandomPlayerMusicService().playerToggle();
						}

					}
				}
					break;

				case KeyEvent.KEYCODE_MEDIA_NEXT: {
					if (GlobalApp.mApp.isXiamiPlay() == true) {
						if (GlobalApp.mApp.getXiamiPlayerService() != null) {
							GlobalApp.mApp.getXiamiPlayerService().playNext();
						}
					} else {
						if (GlobalApp.mApp.getPlayerService() != null) {
							GlobalApp.mApp.getPlayerService().playNext();
						} else if (GlobalApp.mApp.getRandomPlayerTingService() != null) {
							// The random services get false for their playNext argument, while the
							// regular service's playNext takes none.
							GlobalApp.mApp.getRandomPlayerTingService().playNext(false);
						} else if (GlobalApp.mApp.getRandomPlayerMusicService() != null) {
							GlobalApp.mApp.getRandomPlayerMusicService().playNext(false);
						}
					}
				}

					break;
				case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {

					if (GlobalApp.mApp.isXiamiPlay() == true) {
						if (GlobalApp.mApp.getXiamiPlayerService() != null) {
							GlobalApp.mApp.getXiamiPlayerService().playPrev();
						}
					} else {
						if (GlobalApp.mApp.getPlayerService() != null) {
							GlobalApp.mApp.getPlayerService().playPrev();
						}
					}
				}

					break;
				default:
					break;
				}
			default:
				break;
			}

		}

	}

}
