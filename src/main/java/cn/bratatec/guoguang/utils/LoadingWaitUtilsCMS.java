/*
 * Builds a spinner ProgressDialog with a please-wait message that ignores the normal cancel path
 * but still closes on the Back key. Both methods configure the dialog the same way and return it
 * without showing it, so the caller must call show() and keep the returned instance to dismiss it
 * later.
 */
package cn.bratatec.guoguang.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

public class LoadingWaitUtilsCMS {

    /**
     * The pDialog argument is replaced on the first line, so the passed instance is neither used
     * nor changed; only the returned dialog is configured.
     */
    public static ProgressDialog wait(Context context,ProgressDialog pDialog){
        pDialog=new ProgressDialog(context);
        pDialog.setProgressStyle(
                ProgressDialog.STYLE_SPINNER);
        pDialog.setMessage("请稍候...");
        pDialog
                .setIndeterminate(false);
        pDialog
                .setCancelable(false);
        pDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event                           ) {
                if (keyCode==KeyEvent.KEYCODE_BACK) {
                    // dismiss, not cancel, is called, so an OnCancelListener set on the dialog
                    // will not run when Back closes it.
                    dialog.dismiss();//返回键关闭对话框
                    return true;
                }
                // Returning false for other keys leaves them to the dialog's default handling.
                return false;
            }
        });
        return pDialog;
    }
    /**
     * Same configuration as wait, but creates the dialog itself with no argument to replace.
     */
    public static ProgressDialog wait2(Context context){
        ProgressDialog pDialog=new ProgressDialog(context);
        pDialog.setProgressStyle(
                ProgressDialog.STYLE_SPINNER);
        pDialog.setMessage("请稍候...");
        pDialog
                .setIndeterminate(false);
        pDialog
                .setCancelable(false);
        pDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event                           ) {
                if (keyCode==KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();//返回键关闭对话框
                    return true;
                }
                return false;
            }
        });
        return pDialog;
    }
}
