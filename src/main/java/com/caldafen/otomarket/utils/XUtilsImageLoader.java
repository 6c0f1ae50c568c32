/*
 * Loads network images into ImageViews through a single shared BitmapUtils instance. When the
 * device is on mobile data and the stored "isLoadByMobile" preference is false, it shows only the
 * loading placeholder and downloads nothing.
 */
package com.caldafen.otomarket.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

import cn.bratatec.xiqing.R;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;

/** 图片加载框架 **/
public class XUtilsImageLoader {
  /**
   * Created lazily by the first loadImage call and reused for every later call.
   */
  private static BitmapUtils bitmapUtils;

  public static void loadImage(ImageView imageview, String url, Context context) {
    // The instance keeps the context from the first caller.
    if (bitmapUtils == null) {
      bitmapUtils = new BitmapUtils(context);
    }
    // For example, on mobile data with the preference set to false, only the placeholder is set.
    // On Wi-Fi, or with the preference true or missing, the image is fetched.
    if ((isMobileState(context) && getIsLoadByMobile(context) == false)) {
      imageview.setImageResource(R.drawable.loading);
    } else {
      // The configuration is reapplied on every call: three loader threads, memory and disk
      // caching, ARGB_8888 bitmaps, and decoding capped at the screen size.
      bitmapUtils.configDefaultLoadingImage(R.drawable.loading);
      bitmapUtils.configDefaultLoadFailedImage(R.drawable.loaddingfaile);
      bitmapUtils.configThreadPoolSize(3);
      bitmapUtils.configMemoryCacheEnabled(true);
      bitmapUtils.configDiskCacheEnabled(true);
      bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.ARGB_8888);
      bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
          .getScreenSize(context));
      bitmapUtils.display(imageview, url);
    }
  }

  /**
   * 判断是否为移动网络
   * 
   * @return true or false
   */
  public static boolean isMobileState(Context context) {
    // False when there is no active connection, for Wi-Fi, and for any other network type; true
    // only for a connected mobile network.
    boolean isMobile = false;
    ConnectivityManager connectivityManager = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
    if (activeNetInfo != null && activeNetInfo.isConnected()) {
      int type = activeNetInfo.getType();
      if (type == ConnectivityManager.TYPE_MOBILE) {
        isMobile = true;
      } else if (type == ConnectivityManager.TYPE_WIFI) {
        isMobile = false;
      } 
    }
    return isMobile;
  }

  private static boolean getIsLoadByMobile(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(
        "user_o2o.xml", Context.MODE_PRIVATE);
    // The default is true, so images load on mobile data until the preference is explicitly stored
    // as false.
    return sharedPreferences.getBoolean("isLoadByMobile", true);
  }

}
