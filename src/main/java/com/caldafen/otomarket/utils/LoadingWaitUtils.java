/*
 * Shows a spinner dialog with a "please wait" message that can only be closed by the Back key or
 * by the caller, and returns it so the caller can dismiss it when work ends.
 */
package com.caldafen.otomarket.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

/** 等待提交数据对话框 **/
public class LoadingWaitUtils {
  public static ProgressDialog wait(Context context, final ProgressDialog pd) {
    ProgressDialog pd0 = new ProgressDialog(context);
    pd0.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    pd0.setMessage("请稍候...");
    pd0.setIndeterminate(false);
    // Non-cancelable turns off the default Back and outside-touch dismissal, so the key listener
    // below handles Back itself by dismissing and consuming the event.
    pd0.setCancelable(false);
    pd0.setOnKeyListener(new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
          boolean isConsume = false;
          if (keyCode == KeyEvent.KEYCODE_BACK) {
            isConsume = true;
            dialog.dismiss();

          } else {
            isConsume = false;
          }
          return isConsume;
        }
      });
    // Shown immediately; the caller owns the returned dialog and must dismiss it.
    pd0.show();
    return pd0;
  }
}
