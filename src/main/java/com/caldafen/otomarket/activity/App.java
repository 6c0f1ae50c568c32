/*
 * Holds the market's shared state as static fields: the request address, the logged-in user with
 * its session and location, and the order currently paid through WeChat with its result flag; it
 * also offers small URL-encoding, logging and toast helpers.
 */
package com.caldafen.otomarket.activity;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.caldafen.otomarket.bean2.User;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 商城的全局状态（不是Application，Application是AppCMS）
 */
public class App {

	/** 接口地址，Base64请求数据直接拼在后面 **/
	public static String baseUrl = "http://market.example/mapi/index.php?requestData=";
	/** 登录的用户，未登录为null **/
	public static User user;
	public static String sess_id;
	public static int city_id = 15;
	public static double m_latitude = 39.987734;
	public static double m_longitude = 116.320621;
	/** 微信支付中的订单id **/
	public static String order_id;
	/**
	 * Set false before a WeChat request and read when the payment screen resumes to decide whether
	 * to reload the order.
	 */
	public static boolean isWxPay;

	/**
	 * Returns s unchanged if the encoding is not supported.
	 */
	public static String urlEncode(String s) {
		try {
			return URLEncoder.encode(s, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return s;
		}
	}

	public static void logMessage(String tag, String msg) {
		// Appending "" makes a null msg print as "null".
		Log.i(tag, msg + "");
	}

	public static void toastMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
