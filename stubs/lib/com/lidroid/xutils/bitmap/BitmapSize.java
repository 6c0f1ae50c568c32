/* Stand-in for xUtils 2 (com.lidroid.xutils), which can't be had: a width and height in pixels. */
package com.lidroid.xutils.bitmap;

public class BitmapSize {
	public final int width;
	public final int height;

	public BitmapSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
