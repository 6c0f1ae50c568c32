/*
 * Sends form-style POST requests with xUtils HttpUtils and reports results through the NetState
 * callbacks. Callers pass a GET-style path: bodyOf splits it at the first '?', the part before
 * becomes the URL, and each pair after it becomes a decoded body parameter. getJson shows a
 * blocking wait dialog for every request except the init request, which it recognises by a fixed
 * path suffix; getJson2 sends the same request with no dialog. isNetOk separately reports whether
 * a mobile or Wi-Fi connection is up.
 */
package com.caldafen.otomarket.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/** 
* @Description 网络请求工具类
**/
public class NetXUtils {

    public static void getJson(final Context context, final String path, final NetState netState) {
        // The dialog is always created but shown only for non-init paths; onFailure checks
        // isShowing and onSuccess repeats the suffix test before dismissing it.
        final ProgressDialog pd = new ProgressDialog(context);
        // For example, a path ending in ctl=user_center&act=null&from=app&dev_type=android shows
        // the dialog, while one ending in ctl=init&act=null&from=app&dev_type=android does not.
        if (!path.endsWith("&i_type=0&r_type=1&ctl=init&act=null&from=app&dev_type=android")) {
            waitLoad(context, pd);
        }
        // A 10000 ms timeout, with the current HTTP cache expiry set to 1000 ms.
        HttpUtils http = new HttpUtils(10000);
        http.configCurrentHttpCacheExpiry(1000);

        http.send(HttpRequest.HttpMethod.POST, path.substring(0, path.indexOf('?')), bodyOf(path), new RequestCallBack<String>() {

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                // The exception's message is forwarded, not the msg argument.
                netState.error(error.getMessage());
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!path.endsWith("&i_type=0&r_type=1&ctl=init&act=null&from=app&dev_type=android")) {
                    if (pd != null)
                        pd.dismiss();
                }
                netState.ok(responseInfo.result);
            }
        });
    }
    
    /**
     * 此方法不含有Dialog提示框
     * @param context
     * @param path
     * @param netState
     */
    public static void getJson2(final Context context, final String path, final NetState netState) {
        
        // Same timeout, cache setting and '?' precondition as getJson.
        HttpUtils http = new HttpUtils(10000);
        http.configCurrentHttpCacheExpiry(1000);

        http.send(HttpRequest.HttpMethod.POST, path.substring(0, path.indexOf('?')), bodyOf(path), new RequestCallBack<String>() {

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                netState.error(error.getMessage());
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                netState.ok(responseInfo.result);
            }
        });
    }

    /**
     * path中?后的参数（含Base64的用户名和密码）放进POST的正文，不出现在URL、日志和代理里
     */
    private static RequestParams bodyOf(String path) {
        RequestParams params = new RequestParams();
        try {
            // Each pair is split at its first '=', so a value may itself contain '='. A pair with
            // no '=' (including the single empty pair from a path ending in '?') makes
            // substring(0, -1) throw.
            for (String pair : path.substring(path.indexOf('?') + 1).split("&")) {
                int eq = pair.indexOf('=');
                // Decoding reverses the URL-encoding applied by callers, so values such as the
                // Base64 payload arrive in the body in their raw form.
                params.addBodyParameter(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * 网络请求回调接口
     */
    public static interface NetState {
        void ok(String data);

        void error(String s);
    }

    /**
     * 获得网络状态
     */
    public static boolean isNetOk(Context context) {
        // Returns true only for a connected mobile or Wi-Fi network; no connection or any other
        // network type gives false. Each true result also shows a toast naming the type.
        boolean netstate = false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = manager.getActiveNetworkInfo();
        if (networkinfo != null && networkinfo.isConnected()) {
            int i = networkinfo.getType();
            if (i == ConnectivityManager.TYPE_MOBILE) {
                Toast.makeText(context, "mobile", Toast.LENGTH_SHORT).show();
                netstate = true;
            } else if (i == ConnectivityManager.TYPE_WIFI) {
                Toast.makeText(context, "wifi", Toast.LENGTH_SHORT).show();
                netstate = true;
            }
        }
        return netstate;
    }

    /**
     * 等待加载对话框
     */
    private static void waitLoad(Context context, final ProgressDialog pd) {
        // Same setup as LoadingWaitUtils.wait, but applied to the dialog passed in, so the caller
        // keeps the reference it later dismisses.
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage("请稍候...");
        pd.setIndeterminate(false);
        pd.setCancelable(false);
        pd.setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean isConsume = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    isConsume = true;
                    pd.dismiss();
                } else {
                    isConsume = false;
                }
                return isConsume;
            }
        });
        pd.show();
    }

}
