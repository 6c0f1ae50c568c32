/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which can't be had: BitmapUtils as the app calls it, written from its callers.
 * display fetches the image through HttpURLConnection on a background thread, decodes it with BitmapFactory
 * and sets it on the main thread; a view reused for another URL meanwhile keeps the newer one.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapSize;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BitmapUtils {
	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** The URL each view shows last; touched on the main thread only. */
	private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();
	private ExecutorService executor;
	private int loadingImage;
	private int failedImage;
	private int threadPoolSize = 3;
	private boolean memoryCacheEnabled = true;
	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	private BitmapSize maxSize;

	public BitmapUtils(Context context) {
	}

	public void configDefaultLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void configDefaultLoadFailedImage(int resId) {
		failedImage = resId;
	}

	/** Takes effect before the first display only. */
	public void configThreadPoolSize(int size) {
		threadPoolSize = size;
	}

	public void configMemoryCacheEnabled(boolean enabled) {
		memoryCacheEnabled = enabled;
	}

	/** Kept only: nothing is cached on disk. */
	public void configDiskCacheEnabled(boolean enabled) {
	}

	public void configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
	}

	public void configDefaultBitmapMaxSize(BitmapSize size) {
		maxSize = size;
	}

	public void display(final ImageView view, final String url) {
		wanted.put(view, url);
		Bitmap cached = memoryCacheEnabled && url != null ? memoryCache.get(url) : null;
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		if (loadingImage != 0) {
			view.setImageResource(loadingImage);
		}
		final Bitmap.Config config = bitmapConfig;
		final BitmapSize size = maxSize;
		executor().execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url, config, size);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url == null || !url.equals(wanted.get(view))) {
							return;
						}
						if (bitmap != null) {
							if (memoryCacheEnabled) {
								memoryCache.put(url, bitmap);
							}
							view.setImageBitmap(bitmap);
						} else if (failedImage != 0) {
							view.setImageResource(failedImage);
						}
					}
				});
			}
		});
	}

	private synchronized ExecutorService executor() {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(Math.max(1, threadPoolSize), new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "xutils-bitmap");
					t.setDaemon(true);
					return t;
				}
			});
		}
		return executor;
	}

	/** The decoded image, scaled down by powers of two to fit within size; null when it can't be had. */
	private static Bitmap load(String url, Bitmap.Config config, BitmapSize size) {
		if (url == null || url.length() == 0) {
			return null;
		}
		byte[] data;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				if (conn.getResponseCode() >= 300) {
					return null;
				}
				data = HttpUtils.readAll(conn.getInputStream());
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = config;
		opts.inSampleSize = 1;
		if (size != null && size.width > 0 && size.height > 0) {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
			while (bounds.outWidth / opts.inSampleSize > size.width
					|| bounds.outHeight / opts.inSampleSize > size.height) {
				opts.inSampleSize *= 2;
			}
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}
}
