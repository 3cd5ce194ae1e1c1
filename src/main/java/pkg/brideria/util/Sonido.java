/*
 * Plays a sound resource on a new thread, first stopping and releasing any earlier sound. The
 * class lock keeps overlapping calls from interleaving on the one shared player.
 */
package pkg.brideria.util;

import android.content.Context;
import android.media.MediaPlayer;

public class Sonido {

	private static MediaPlayer xPlayer = null;

	public static void Play(final Context context, final int iSound) {
		Thread xThread = new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (Sonido.class) {
					if (xPlayer != null) {
						xPlayer.stop();
						xPlayer.release();
						xPlayer = null;
					}
					xPlayer = MediaPlayer.create(context, iSound);
					xPlayer.start();
				}
			}
		});
		xThread.start();
	}

}
