package cn.bratatec.guoguang.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.bratatec.xiqing.R;

import com.lidroid.xutils.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Images of the portal: plain images through xUtils, splash ads saved as ad_img + index + .jpg
 * at the external storage root where SplashActivityCMS reads them, and round avatars.
 */
public class XUtilsImageLoaderCMS {

	private static BitmapUtils bitmapUtils;

	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void loadImage(ImageView imageview, String url, Context context) {
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(context.getApplicationContext());
			bitmapUtils.configDefaultLoadingImage(R.drawable.loading);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.loaddingfaile);
		}
		bitmapUtils.display(imageview, url);
		// no image at all: the "failed" picture rather than "loading" for good
		if (TextUtils.isEmpty(url)) {
			imageview.setImageResource(R.drawable.loaddingfaile);
		}
	}

	/**
	 * Replaces the saved image of ad index; a failed download leaves no file, so the splash skips
	 * that ad.
	 */
	public static void loadImageAd(final int index, final String url) {
		final File file = new File(Environment.getExternalStorageDirectory() + "/ad_img" + index + ".jpg");
		file.delete();
		if (TextUtils.isEmpty(url)) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] data = download(url);
				if (data == null) {
					return;
				}
				File part = new File(file.getPath() + ".part");
				FileOutputStream out = null;
				try {
					file.getParentFile().mkdirs();
					out = new FileOutputStream(part);
					out.write(data);
					out.close();
					out = null;
					part.renameTo(file);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Shows the image at url cut round; the view keeps what it shows when the download fails or when
	 * it was given another picture meanwhile.
	 */
	public void loadImageRound(final ImageView imageview, final String url) {
		final Drawable shown = imageview.getDrawable();
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] data = download(url);
				final Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (imageview.getDrawable() != shown) {
							return;
						}
						imageview.setImageBitmap(RoundImgUtilCMS.toRoundBitmap(bitmap));
					}
				});
			}
		}).start();
	}

	/** The body of a GET, or null on any failure. */
	private static byte[] download(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(5 * 1000);
			connection.setReadTimeout(10 * 1000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
