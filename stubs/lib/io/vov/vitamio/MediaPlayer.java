/* Stand-in for Vitamio (a video renderer), which can't be had: only the listener the app sets on VideoView. */
package io.vov.vitamio;

public class MediaPlayer {

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}
}
