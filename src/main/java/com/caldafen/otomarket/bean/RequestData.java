/*
 * Builds JSON request bodies from one shared set of parameters. Callers fill a RequestData through
 * a constructor or setters, then pass it to one static builder, which copies a fixed subset of
 * fields plus its extra arguments into a Gson JsonObject and returns its text. Which keys go out
 * depends only on the builder chosen, so a field set on the object but not read by that builder is
 * dropped. The fifteen builders up to getJsonPageTag send city_id as a string, while the five from
 * getJsonPagePayStatus on send it as a number.
 */
package com.caldafen.otomarket.bean;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 请求接口 公用的参数
 * 新增加具体接口的请求参数实例
 */
public class RequestData {

	
	/**请求接口 公用的参数**/
	private int city_id;
	private String ctl;//比如deal
	private String email;
	private double m_latitude;
	private double m_longitude;
	/**
	 * Sent only by getJsonComment, getJsonNotice, getJsonPage, getJsonPageTag and
	 * getJsonPagePayStatus.
	 */
	private int page;
	private String pwd;
	private String sess_id;
	
	
	
	/**以下接口请求 不同的参数**/
	private int tag;//表示具体类型
	/**
	 * Read only by getJsonPagePayStatus; tag, likewise, only by getJsonPageTag.
	 */
	private int pay_status;//表示具体的状态
	
	private String act;
	/**
	 * A String, read only by getJsonId; builders that take an int id argument ignore this field.
	 */
	private String id;
	
	
	/**
	 * These three are read only by the four builders from getJsonOrder(RequestData) to
	 * getJsonOrderDaijinquan.
	 */
	private double all_account_money;
	private int delivery_id;
	private int payment;
	
	
	
	
	
	
	
	/**
	 * Sends the seven shared fields, without act or page; city_id is turned into text, so 12 goes
	 * out as "12".
	 */
	public static String  getJson(RequestData rd){
		JsonObject jo=new JsonObject();	
	
		jo.addProperty("city_id", rd.getCity_id()+"");
		jo.addProperty("ctl", rd.getCtl());
		jo.addProperty("email", rd.getEmail());
		jo.addProperty("m_latitude", rd.getM_latitude());
		jo.addProperty("m_longitude", rd.getM_longitude());
		jo.addProperty("pwd", rd.getPwd());
		jo.addProperty("sess_id", rd.getSess_id());
				
		return jo.toString();
		
	}
	
	/**
	 * No email or pwd from the object is sent; the credentials come only from user_key and
	 * user_pwd, placed beside act.
	 */
	public static String  getJsonLogin(RequestData rd,String user_key,String user_pwd){
		JsonObject jo=new JsonObject();	
	
		jo.addProperty("act", rd.getAct());
		jo.addProperty("city_id", rd.getCity_id()+"");
		jo.addProperty("ctl", rd.getCtl());
		jo.addProperty("m_latitude", rd.getM_latitude());
		jo.addProperty("m_longitude", rd.getM_longitude());
		jo.addProperty("sess_id", rd.getSess_id());
		jo.addProperty("user_key", user_key);
		jo.addProperty("user_pwd", user_pwd);
				
		return jo.toString();
		
	}
	
	/**
	 * Same keys as getJsonLogin apart from the credentials: the new account's email, name and
	 * password come from the arguments.
	 */
	public static String  getJsonRegister(RequestData rd,String user_email,String user_name,String user_pwd){
		JsonObject jo=new JsonObject();	
	
		jo.addProperty("act", rd.getAct());
		jo.addProperty("city_id", rd.getCity_id()+"");
		jo.addProperty("ctl", rd.getCtl());
		jo.addProperty("m_latitude", rd.getM_latitude());
		jo.addProperty("m_longitude", rd.getM_longitude());
		jo.addProperty("sess_id", rd.getSess_id());
		jo.addProperty("user_email", user_email);
		jo.addProperty("user_name", user_name);
		jo.addProperty("user_pwd", user_pwd);
				
		return jo.toString();
		
	}
	
	
	/**
	 * Adds page and the caller's data_id and type to the shared fields; data_id is a JSON number
	 * while type stays a string.
	 */
	public static String getJsonComment(RequestData rd,int data_id,String type){
		JsonObject jo=new JsonObject();	
		
		jo.addProperty("city_id", rd.getCity_id()+"");
		jo.addProperty("ctl", rd.getCtl());
		jo.addProperty("data_id", data_id);
		jo.addProperty("email", rd.getEmail());
		jo.addProperty("m_latitude", rd.getM_latitude());
		jo.addProperty("m_longitude", rd.getM_longitude());
		jo.addProperty("page", rd.getPage());
		jo.addProperty("pwd", rd.getPwd());
		jo.addProperty("sess_id", rd.getSess_id());
		jo.addProperty("type", type);			
						
		return jo.toString();
		
	}
	
	
	
	/**
	 * Like getJsonComment, but with act, content and point instead of page; point goes out as a
	 * number.
	 */
	public static String getJsonCommentPublish(RequestData rd,String content,int data_id,int point,String type){
		JsonObject jo=new JsonObject();	
		
		jo.addProperty("act", rd.getAct());
		jo.addProperty("content", content);
		jo.addProperty("city_id", rd.getCity_id()+"");
		jo.addProperty("ctl", rd.getCtl());
		jo.addProperty("data_id", data_id);
		jo.addProperty("email", rd.getEmail());
		jo.addProperty("m_latitude", rd.getM_latitude());
		jo.addProperty("m_longitude", rd.getM_longitude());
		jo.addProperty("point", point);
		jo.addProperty("pwd", rd.getPwd());
		jo.addProperty("sess_id", rd.getSess_id());
		jo.addProperty("type", type);			
						
		return jo.toString();
		
	}
	
	
	
	
	/**
	 * Sends only city, ctl, location and session, with no email or pwd.
	 */
	public static String  getJsonDeliveryRegion(RequestData rd){
		JsonObject jo=new JsonObject();	
	
		jo.addProperty("city_id", rd.getCity_id()+"");
		jo.addProperty("ctl", rd.getCtl());
		jo.addProperty("m_latitude", rd.getM_latitude());
		jo.addProperty("m_longitude", rd.getM_longitude());
		jo.addProperty("sess_id", rd.getSess_id());
				
		return jo.toString();
		
	}
	
	
	/**
	 * Adds act and the numeric id argument to the account fields; the keys match getJsonActId.
	 */
	public static String  getJsonOrderCancel(RequestData rd,int id){
		JsonObject jo=new JsonObject();	
	
		jo.addProperty("act", rd.getAct());
		jo.addProperty("city_id", rd.getCity_id()+"");
		jo.addProperty("ctl", rd.getCtl());
		jo.addProperty("email", rd.getEmail());
		jo.addProperty("id", id);
		jo.addProperty("m_latitude", rd.getM_latitude());
		jo.addProperty("m_longitude", rd.getM_longitude());
		jo.addProperty("pwd", rd.getPwd());
		jo.addProperty("sess_id", rd.getSess_id());
				
		return jo.toString();
		
	}
	
	
	
	/**
	 * The keys of getJsonDeliveryRegion plus page, still without email or pwd.
	 */
	public static String  getJsonNotice(RequestData rd){
		JsonObject jo=new JsonObject();	
	
		jo.addProperty("city_id", rd.getCity_id()+"");
		jo.addProperty("ctl", rd.getCtl());
		jo.addProperty("m_latitude", rd.getM_latitude());
		jo.addProperty("m_longitude", rd.getM_longitude());
		jo.addProperty("page", rd.getPage());
		jo.addProperty("sess_id", rd.getSess_id());
				
		return jo.toString();
		
	}
	
	
	/**
	 * Adds act and the numeric id to getJsonDeliveryRegion's keys, without email or pwd.
	 */
	public static String  getJsonNoticeDetail(RequestData rd,int id){
		JsonObject jo=new JsonObject();	
	
		jo.addProperty("act", rd.getAct());
		jo.addProperty("city_id", rd.getCity_id()+"");
		jo.addProperty("ctl", rd.getCtl());
		jo.addProperty("id", id);
		jo.addProperty("m_latitude", rd.getM_latitude());
		jo.addProperty("m_longitude", rd.getM_longitude());
		jo.addProperty("sess_id", rd.getSess_id());
				
		return jo.toString();
		
	}
	
	
	/**
	 * Overloads getJsonOrder(RequestData), but sends the num object instead of the payment fields.
	 */
	public static String  getJsonOrder(RequestData rd,String num){
		JsonObject jo=new JsonObject();	
	
		jo.addProperty("act", rd.getAct());
		jo.addProperty("city_id", rd.getCity_id()+"");
		jo.addProperty("ctl", rd.getCtl());
		jo.addProperty("email", rd.getEmail());
		jo.addProperty("m_latitude", rd.getM_latitude());
		jo.addProperty("m_longitude", rd.getM_longitude());
		//num 是 JSON 字符串，作为对象嵌入
		JsonParser parser=new JsonParser();
		// JsonParser throws on malformed text, and getAsJsonObject throws if num holds an array or
		// a primitive, so either case ends the builder without a result.
		JsonObject jo2=parser.parse(num).getAsJsonObject();
		jo.add("num", jo2);
		
		jo.addProperty("pwd", rd.getPwd());
		jo.addProperty("sess_id", rd.getSess_id());
				
		return jo.toString();
		
	}
	
	
	

	/**
	 * The account fields plus act, with no id or page.
	 */
	public static String  getJsonAct(RequestData rd){
		JsonObject jo=new JsonObject();	
	
		jo.addProperty("act", rd.getAct());
		jo.addProperty("city_id", rd.getCity_id()+"");
		jo.addProperty("ctl", rd.getCtl());
		jo.addProperty("email", rd.getEmail());
		jo.addProperty("m_latitude", rd.getM_latitude());
		jo.addProperty("m_longitude", rd.getM_longitude());
		jo.addProperty("pwd", rd.getPwd());
		jo.addProperty("sess_id", rd.getSess_id());
				
		return jo.toString();
		
	}
	
	/**
	 * getJsonAct plus the numeric id argument.
	 */
	public static String  getJsonActId(RequestData rd,int id){
		JsonObject jo=new JsonObject();	
	
		jo.addProperty("act", rd.getAct());
		jo.addProperty("city_id", rd.getCity_id()+"");
		jo.addProperty("ctl", rd.getCtl());
		jo.addProperty("email", rd.getEmail());
		jo.addProperty("id", id);
		jo.addProperty("m_latitude", rd.getM_latitude());
		jo.addProperty("m_longitude", rd.getM_longitude());
		jo.addProperty("pwd", rd.getPwd());
		jo.addProperty("sess_id", rd.getSess_id());
				
		return jo.toString();		
	}
	
	
	/**
	 * Same keys as getJsonActId, but id comes from the object's String field, so "7" is sent
	 * quoted rather than as 7.
	 */
	public static String  getJsonId(RequestData rd){
		JsonObject jo=new JsonObject();	
	
		jo.addProperty("act", rd.getAct());
		jo.addProperty("city_id", rd.getCity_id()+"");
		jo.addProperty("ctl", rd.getCtl());
		jo.addProperty("email", rd.getEmail());
		jo.addProperty("id", rd.getId());
		jo.addProperty("m_latitude", rd.getM_latitude());
		jo.addProperty("m_longitude", rd.getM_longitude());
		jo.addProperty("pwd", rd.getPwd());
		jo.addProperty("sess_id", rd.getSess_id());
				
		return jo.toString();
		
	}
	
	
	/**
	 * getJson's keys plus page.
	 */
	public static String  getJsonPage(RequestData rd){
		JsonObject jo=new JsonObject();	
	
		jo.addProperty("city_id", rd.getCity_id()+"");
		jo.addProperty("ctl", rd.getCtl());
		jo.addProperty("email", rd.getEmail());
		jo.addProperty("m_latitude", rd.getM_latitude());
		jo.addProperty("m_longitude", rd.getM_longitude());
		jo.addProperty("page", rd.getPage());
		jo.addProperty("pwd", rd.getPwd());
		jo.addProperty("sess_id", rd.getSess_id());
				
		return jo.toString();
		
	}
	
	
	/**
	 * getJsonPage's keys plus tag.
	 */
	public static String  getJsonPageTag(RequestData rd){
		JsonObject jo=new JsonObject();	
	
		jo.addProperty("city_id", rd.getCity_id()+"");
		jo.addProperty("ctl", rd.getCtl());
		jo.addProperty("email", rd.getEmail());
		jo.addProperty("m_latitude", rd.getM_latitude());
		jo.addProperty("m_longitude", rd.getM_longitude());
		jo.addProperty("page", rd.getPage());
		jo.addProperty("pwd", rd.getPwd());
		jo.addProperty("sess_id", rd.getSess_id());
		jo.addProperty("tag", rd.getTag());
				
		return jo.toString();
		
	}
	
	/**
	 * Like getJsonPageTag with pay_status in place of tag; city_id is added as an int here, so 12
	 * goes out as 12, not "12".
	 */
	public static String  getJsonPagePayStatus(RequestData rd){
		JsonObject jo=new JsonObject();	
	
		jo.addProperty("city_id", rd.getCity_id());
		jo.addProperty("ctl", rd.getCtl());
		jo.addProperty("email", rd.getEmail());
		jo.addProperty("m_latitude", rd.getM_latitude());
		jo.addProperty("m_longitude", rd.getM_longitude());
		jo.addProperty("page", rd.getPage());
		jo.addProperty("pay_status", rd.getPay_status());
		jo.addProperty("pwd", rd.getPwd());
		jo.addProperty("sess_id", rd.getSess_id());
				
		return jo.toString();
		
	}
	
	
	/**
	 * The three payment fields, act and the account fields; city_id is numeric, as in
	 * getJsonPagePayStatus.
	 */
	public static String  getJsonOrder(RequestData rd){
		JsonObject jo=new JsonObject();	
	
		jo.addProperty("act", rd.getAct());
		jo.addProperty("all_account_money", rd.getAll_account_money());
		jo.addProperty("city_id", rd.getCity_id());
		jo.addProperty("ctl", rd.getCtl());
		jo.addProperty("delivery_id", rd.getDelivery_id());
		jo.addProperty("email", rd.getEmail());
		jo.addProperty("m_latitude", rd.getM_latitude());
		jo.addProperty("m_longitude", rd.getM_longitude());
		jo.addProperty("payment", rd.getPayment());
		jo.addProperty("pwd", rd.getPwd());
		jo.addProperty("sess_id", rd.getSess_id());
				
		return jo.toString();
		
	}
	
	
	
	/**
	 * getJsonOrder(RequestData)'s keys plus the numeric id argument.
	 */
	public static String  getJsonOrderId(RequestData rd,int id){
		JsonObject jo=new JsonObject();	
	
		jo.addProperty("act", rd.getAct());
		jo.addProperty("all_account_money", rd.getAll_account_money());
		jo.addProperty("city_id", rd.getCity_id());
		jo.addProperty("ctl", rd.getCtl());
		jo.addProperty("delivery_id", rd.getDelivery_id());
		jo.addProperty("email", rd.getEmail());
		jo.addProperty("id", id);
		jo.addProperty("m_latitude", rd.getM_latitude());
		jo.addProperty("m_longitude", rd.getM_longitude());
		jo.addProperty("payment", rd.getPayment());
		jo.addProperty("pwd", rd.getPwd());
		jo.addProperty("sess_id", rd.getSess_id());
				
		return jo.toString();
		
	}
	
	
	/**
	 * The id argument goes out under the key order_id, not id, together with the message content.
	 */
	public static String  getJsonOrderIdLiuyan(RequestData rd,int id,String content){
		JsonObject jo=new JsonObject();	
	
		jo.addProperty("act", rd.getAct());
		jo.addProperty("all_account_money", rd.getAll_account_money());
		jo.addProperty("city_id", rd.getCity_id());
		jo.addProperty("content", content);
		jo.addProperty("ctl", rd.getCtl());
		jo.addProperty("delivery_id", rd.getDelivery_id());
		jo.addProperty("email", rd.getEmail());
		jo.addProperty("m_latitude", rd.getM_latitude());
		jo.addProperty("m_longitude", rd.getM_longitude());
		jo.addProperty("order_id", id);
		jo.addProperty("payment", rd.getPayment());
		jo.addProperty("pwd", rd.getPwd());
		jo.addProperty("sess_id", rd.getSess_id());
				
		return jo.toString();
		
	}
	
	
	/**
	 * Adds the ecvsn and ecvpassword arguments as strings to getJsonOrder(RequestData)'s keys.
	 */
	public static String  getJsonOrderDaijinquan(RequestData rd,String ecvsn,String ecvpassword){
		JsonObject jo=new JsonObject();	
	
		jo.addProperty("act", rd.getAct());
		jo.addProperty("all_account_money", rd.getAll_account_money());
		jo.addProperty("city_id", rd.getCity_id());
		jo.addProperty("ctl", rd.getCtl());
		jo.addProperty("delivery_id", rd.getDelivery_id());
		jo.addProperty("ecvpassword", ecvpassword);
		jo.addProperty("ecvsn", ecvsn);
		jo.addProperty("email", rd.getEmail());
		jo.addProperty("m_latitude", rd.getM_latitude());
		jo.addProperty("m_longitude", rd.getM_longitude());
		jo.addProperty("payment", rd.getPayment());
		jo.addProperty("pwd", rd.getPwd());
		jo.addProperty("sess_id", rd.getSess_id());
				
		return jo.toString();
		
	}
	
	
	
	
	/**
	 * Every field keeps its default of 0, 0.0 or null, and the builders copy those defaults as
	 * they are.
	 */
	public RequestData() {
		super();
	}

	/**
	 * Sets the seven fields getJson reads; page, tag, pay_status, act, id and the payment fields
	 * stay at their defaults.
	 */
	public RequestData(int city_id, String ctl, String email,
			double m_latitude, double m_longitude, String pwd, String sess_id) {
		super();
		this.city_id = city_id;
		this.ctl = ctl;
		this.email = email;
		this.m_latitude = m_latitude;
		this.m_longitude = m_longitude;
		this.pwd = pwd;
		this.sess_id = sess_id;
	}

	

	/**
	 * Also sets page, tag and pay_status, which the paged builders read.
	 */
	public RequestData(int city_id, String ctl, String email,
			double m_latitude, double m_longitude, int page, String pwd,
			String sess_id, int tag, int pay_status) {
		super();
		this.city_id = city_id;
		this.ctl = ctl;
		this.email = email;
		this.m_latitude = m_latitude;
		this.m_longitude = m_longitude;
		this.page = page;
		this.pwd = pwd;
		this.sess_id = sess_id;
		this.tag = tag;
		this.pay_status = pay_status;
	}
	

	/**
	 * Also sets act and the String id, the inputs getJsonId reads.
	 */
	public RequestData(int city_id, String ctl, String email,
			double m_latitude, double m_longitude, int page, String pwd,
			String sess_id, int tag, int pay_status, String act, String id) {
		super();
		this.city_id = city_id;
		this.ctl = ctl;
		this.email = email;
		this.m_latitude = m_latitude;
		this.m_longitude = m_longitude;
		this.page = page;
		this.pwd = pwd;
		this.sess_id = sess_id;
		this.tag = tag;
		this.pay_status = pay_status;
		this.act = act;
		this.id = id;
	}

	/**
	 * Prints the shared fields and tag only; pay_status, act, id and the payment fields are left
	 * out.
	 */
	@Override
	public String toString() {
		return "RequestData [city_id=" + city_id + ", ctl=" + ctl + ", email="
				+ email + ", m_latitude=" + m_latitude + ", m_longitude="
				+ m_longitude + ", page=" + page + ", pwd=" + pwd
				+ ", sess_id=" + sess_id + ", tag=" + tag + "]";
	}

	public int getCity_id() {
		return city_id;
	}

	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}

	public String getCtl() {
		return ctl;
	}

	public void setCtl(String ctl) {
		this.ctl = ctl;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public double getM_latitude() {
		return m_latitude;
	}

	public void setM_latitude(double m_latitude) {
		this.m_latitude = m_latitude;
	}

	public double getM_longitude() {
		return m_longitude;
	}

	public void setM_longitude(double m_longitude) {
		this.m_longitude = m_longitude;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getSess_id() {
		return sess_id;
	}

	public void setSess_id(String sess_id) {
		this.sess_id = sess_id;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public int getPay_status() {
		return pay_status;
	}

	public void setPay_status(int pay_status) {
		this.pay_status = pay_status;
	}

	public String getAct() {
		return act;
	}

	public void setAct(String act) {
		this.act = act;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public double getAll_account_money() {
		return all_account_money;
	}

	/**
	 * Kept as a double, so the order builders send it with a fraction part, e.g. 50 goes out as
	 * 50.0.
	 */
	public void setAll_account_money(double all_account_money) {
		this.all_account_money = all_account_money;
	}

	public int getDelivery_id() {
		return delivery_id;
	}

	public void setDelivery_id(int delivery_id) {
		this.delivery_id = delivery_id;
	}

	public int getPayment() {
		return payment;
	}

	/**
	 * Read by the same four order builders as all_account_money and delivery_id, and sent as an
	 * integer.
	 */
	public void setPayment(int payment) {
		this.payment = payment;
	}
	
}
