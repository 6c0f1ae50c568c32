/*
 * Holds every request parameter of the market screens, and each static method builds a Gson
 * JsonObject from its own subset of the fields and returns its compact JSON text. The constructor
 * takes all twenty values by position, and fields an endpoint does not use are simply ignored by
 * that method. getMerchantListJson and getMerchantOrderListJson share the private list helper, and
 * the second adds order_type to its result. getSubmitJson is the only method that parses field
 * text, turning two fields into nested JSON arrays.
 */
package com.caldafen.otomarket.bean;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 商城各接口的请求参数，静态方法把它转成对应接口的请求JSON。
 * 和RequestData一样，null的字符串写成JSON的null，键按字母排序。
 */
public class MyRequestData {

	private String cate_id;// 分类id
	/**
	 * A primitive, so it defaults to 0 instead of null when unset; every builder writes it as a
	 * string.
	 */
	private int city_id;
	private String ctl;
	private String id;// 详情的id
	private String email;// 用户名
	/**
	 * Primitive doubles are written as JSON numbers, for example 39.9 stays 39.9, and 0.0 when not
	 * given.
	 */
	private double m_latitude;
	private double m_longitude;
	private String pwd;
	private String page;
	private String qid;// 地区id（门店、团购、活动列表）
	private String sess_id;
	private String tid;// 二级分类id
	private String bid;// 品牌id（商品、积分列表）
	private String quan_id;// 地区id（优惠券列表）
	private String order_type;// 排序方式
	private String act;
	private String event_id;
	private String field_ids;// 活动报名字段的id，JSON数组
	private String field_values;// 活动报名的内容，JSON数组
	private String deal_id;

	/**
	 * Twenty arguments of mostly the same type, so swapping two neighbours compiles silently;
	 * check the order against the field list when calling.
	 */
	public MyRequestData(String cate_id, int city_id, String ctl, String id,
			String email, double m_latitude, double m_longitude, String pwd,
			String page, String qid, String sess_id, String tid, String bid,
			String quan_id, String order_type, String act, String event_id,
			String field_ids, String field_values, String deal_id) {
		super();
		this.cate_id = cate_id;
		this.city_id = city_id;
		this.ctl = ctl;
		this.id = id;
		this.email = email;
		this.m_latitude = m_latitude;
		this.m_longitude = m_longitude;
		this.pwd = pwd;
		this.page = page;
		this.qid = qid;
		this.sess_id = sess_id;
		this.tid = tid;
		this.bid = bid;
		this.quan_id = quan_id;
		this.order_type = order_type;
		this.act = act;
		this.event_id = event_id;
		this.field_ids = field_ids;
		this.field_values = field_values;
		this.deal_id = deal_id;
	}

	/**
	 * 首页（index），不带用户
	 */
	public static String getHomePageJson(MyRequestData mrd) {
		JsonObject jo = new JsonObject();
		// Appending an empty string makes the value a JSON string, so city_id 5 is sent as "5"
		// rather than 5.
		jo.addProperty("city_id", mrd.city_id + "");
		jo.addProperty("ctl", mrd.ctl);
		jo.addProperty("m_latitude", mrd.m_latitude);
		jo.addProperty("m_longitude", mrd.m_longitude);
		// No email or pwd is written, so this request carries only the session and location.
		jo.addProperty("sess_id", mrd.sess_id);
		return jo.toString();
	}

	/**
	 * 列表（stores、tuan、goods、scores、events、youhuis）：分类、地区、品牌和页数
	 */
	public static String getMerchantListJson(MyRequestData mrd) {
		// Serializes the helper's object without adding any keys.
		return list(mrd).toString();
	}

	/**
	 * 同getMerchantListJson，另加排序方式order_type
	 */
	public static String getMerchantOrderListJson(MyRequestData mrd) {
		JsonObject jo = list(mrd);
		// Added after the helper returns, so order_type ends the object and follows tid instead of
		// sitting in alphabetical position.
		jo.addProperty("order_type", mrd.order_type);
		return jo.toString();
	}

	/**
	 * Returns the JsonObject rather than text, so a caller can add keys before serializing.
	 */
	private static JsonObject list(MyRequestData mrd) {
		JsonObject jo = new JsonObject();
		jo.addProperty("bid", mrd.bid);
		jo.addProperty("cate_id", mrd.cate_id);
		jo.addProperty("city_id", mrd.city_id + "");
		jo.addProperty("ctl", mrd.ctl);
		jo.addProperty("email", mrd.email);
		jo.addProperty("m_latitude", mrd.m_latitude);
		jo.addProperty("m_longitude", mrd.m_longitude);
		// The page number is a string field and is sent as a JSON string.
		jo.addProperty("page", mrd.page);
		jo.addProperty("pwd", mrd.pwd);
		jo.addProperty("qid", mrd.qid);
		jo.addProperty("quan_id", mrd.quan_id);
		jo.addProperty("sess_id", mrd.sess_id);
		jo.addProperty("tid", mrd.tid);
		return jo;
	}

	/**
	 * 详情（deal、youhui、event、store），按id
	 */
	public static String getDetailJson(MyRequestData mrd) {
		JsonObject jo = new JsonObject();
		jo.addProperty("city_id", mrd.city_id + "");
		jo.addProperty("ctl", mrd.ctl);
		jo.addProperty("email", mrd.email);
		// Uses the generic id field; the cart builder below uses deal_id instead.
		jo.addProperty("id", mrd.id);
		jo.addProperty("m_latitude", mrd.m_latitude);
		jo.addProperty("m_longitude", mrd.m_longitude);
		jo.addProperty("pwd", mrd.pwd);
		jo.addProperty("sess_id", mrd.sess_id);
		return jo.toString();
	}

	/**
	 * 领取优惠券（youhui/download_youhui）
	 */
	public static String getDownloadYouhuiJson(MyRequestData mrd) {
		JsonObject jo = new JsonObject();
		// Same keys as getDetailJson plus act, which leads the object.
		jo.addProperty("act", mrd.act);
		jo.addProperty("city_id", mrd.city_id + "");
		jo.addProperty("ctl", mrd.ctl);
		jo.addProperty("email", mrd.email);
		jo.addProperty("id", mrd.id);
		jo.addProperty("m_latitude", mrd.m_latitude);
		jo.addProperty("m_longitude", mrd.m_longitude);
		jo.addProperty("pwd", mrd.pwd);
		jo.addProperty("sess_id", mrd.sess_id);
		return jo.toString();
	}

	/**
	 * 加入购物车（cart/addcart）和收藏（deal/add_collect），按deal_id
	 */
	public static String getAddCartJson(MyRequestData mrd) {
		JsonObject jo = new JsonObject();
		jo.addProperty("act", mrd.act);
		jo.addProperty("city_id", mrd.city_id + "");
		jo.addProperty("ctl", mrd.ctl);
		// deal_id, not id, identifies the item here, so callers must fill deal_id for this
		// request.
		jo.addProperty("deal_id", mrd.deal_id);
		jo.addProperty("email", mrd.email);
		jo.addProperty("m_latitude", mrd.m_latitude);
		jo.addProperty("m_longitude", mrd.m_longitude);
		jo.addProperty("pwd", mrd.pwd);
		jo.addProperty("sess_id", mrd.sess_id);
		return jo.toString();
	}

	/**
	 * 活动报名（event/do_submit）。field_ids和field_values是JSON文本，作为数组嵌入
	 */
	public static String getSubmitJson(MyRequestData mrd) {
		JsonObject jo = new JsonObject();
		jo.addProperty("act", mrd.act);
		jo.addProperty("city_id", mrd.city_id + "");
		jo.addProperty("ctl", mrd.ctl);
		jo.addProperty("email", mrd.email);
		jo.addProperty("event_id", mrd.event_id);
		// Parsing makes the text a nested value, so field_ids "[1,2]" becomes the array [1,2]
		// instead of the string "[1,2]". Malformed text makes parseString throw, so both fields
		// must hold valid JSON before this call.
		jo.add("field_ids", JsonParser.parseString(mrd.field_ids));
		jo.add("field_values", JsonParser.parseString(mrd.field_values));
		jo.addProperty("m_latitude", mrd.m_latitude);
		jo.addProperty("m_longitude", mrd.m_longitude);
		jo.addProperty("pwd", mrd.pwd);
		jo.addProperty("sess_id", mrd.sess_id);
		return jo.toString();
	}
}
