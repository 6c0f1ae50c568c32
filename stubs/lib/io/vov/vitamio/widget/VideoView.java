/*
 * Stand-in for Vitamio's (a video renderer) VideoView, which can't be had. It plays nothing: it keeps only the
 * position that the app seeks to (back to 0 on a new video), and never reports completion.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends SurfaceView {
	/** Layout modes 0 to 3: ORIGIN, two between, ZOOM. */
	public static final int VIDEO_LAYOUT_ORIGIN = 0;
	public static final int VIDEO_LAYOUT_ZOOM = 3;

	private long position;

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoURI(Uri uri) {
		position = 0;
	}

	public void setMediaController(MediaController controller) {
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
	}

	public void setVideoLayout(int layout, float aspectRatio) {
	}

	public void start() {
	}

	public void pause() {
	}

	public void seekTo(long msec) {
		position = msec;
	}

	public long getCurrentPosition() {
		return position;
	}

	public void stopPlayback() {
	}
}
