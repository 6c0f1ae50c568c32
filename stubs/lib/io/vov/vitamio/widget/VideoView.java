/*
 * Stand-in for Vitamio's (a video renderer) VideoView, which can't be had. It plays nothing: it keeps the video,
 * position, playing state and layout mode that the app sets, and never reports completion.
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

	private Uri uri;
	private long position;
	private boolean playing;
	private int layout = VIDEO_LAYOUT_ZOOM;
	private MediaController controller;
	private MediaPlayer.OnCompletionListener onCompletionListener;

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoURI(Uri uri) {
		this.uri = uri;
		position = 0;
		playing = false;
	}

	public void setMediaController(MediaController controller) {
		this.controller = controller;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		onCompletionListener = l;
	}

	public void setVideoLayout(int layout, float aspectRatio) {
		this.layout = layout;
	}

	public void start() {
		playing = uri != null;
	}

	public void pause() {
		playing = false;
	}

	public void seekTo(long msec) {
		position = msec;
	}

	public long getCurrentPosition() {
		return position;
	}

	public void stopPlayback() {
		playing = false;
		uri = null;
	}
}
