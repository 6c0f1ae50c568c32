package cn.bratatec.guoguang.utils;

import cn.bratatec.guoguang.myinterface.NetStateCMS;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * POST requests of the portal: the query stays in the url, params (may be null) go in the body.
 * ok and error run on the main thread.
 */
public class NetXUtilsCMS {

	public static void getJsonPost(String url, RequestParams params, final NetStateCMS netState) {
		HttpUtils http = new HttpUtils(10000);
		http.configCurrentHttpCacheExpiry(1000);
		http.send(HttpRequest.HttpMethod.POST, encode(url), params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				netState.error(msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				netState.ok(responseInfo.result);
			}
		});
	}

	/**
	 * Callers put search words into the url as typed: spaces and other than ASCII are escaped
	 * here as UTF-8.
	 */
	private static String encode(String url) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); ) {
			int c = url.codePointAt(i);
			if (c > 0x20 && c < 0x7f) {
				sb.append((char) c);
			} else {
				try {
					sb.append(URLEncoder.encode(new String(Character.toChars(c)), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					throw new IllegalStateException(e);
				}
			}
			i += Character.charCount(c);
		}
		return sb.toString();
	}
}
