/* Stand-in for Vitamio's (a video renderer) player controls, which can't be had: an empty view that keeps its anchor. */
package io.vov.vitamio.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class MediaController extends FrameLayout {
	private View anchor;

	/** container: the view holding the video, where the controls would show. */
	public MediaController(Context context, boolean fromXml, View container) {
		super(context);
		this.anchor = container;
	}

	public void setAnchorView(View view) {
		anchor = view;
	}
}
