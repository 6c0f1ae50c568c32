/*
 * Makes a square bitmap the size of the shorter side of the input, paints an opaque circle on it,
 * then draws the centred square of the input through SRC_IN, so only the pixels inside the circle
 * are kept; a null input gives null.
 */
package cn.bratatec.guoguang.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Cuts the largest centred circle out of a picture (for avatars).
 */
public class RoundImgUtilCMS {

	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int side = Math.min(width, height);
		Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The circle must be drawn first: SRC_IN keeps source pixels only where this destination
		// is already opaque, so drawing the picture before it would leave nothing to mask.
		canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Centres the crop on the longer side, e.g. 300x200 gives side 200, left (300-200)/2 = 50
		// and top 0.
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side), new Rect(0, 0, side, side), paint);
		return output;
	}
}
