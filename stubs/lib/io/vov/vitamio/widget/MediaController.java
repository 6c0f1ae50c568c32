/* Stand-in for Vitamio's (a video renderer) player controls, which can't be had: an empty view. */
package io.vov.vitamio.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class MediaController extends FrameLayout {
	/** container: the view holding the video, where the controls would show. */
	public MediaController(Context context, boolean fromXml, View container) {
		super(context);
	}

	public void setAnchorView(View view) {
	}
}
