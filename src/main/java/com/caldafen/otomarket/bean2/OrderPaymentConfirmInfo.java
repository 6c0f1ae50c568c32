/*
 * Plain data holder for a payment confirmation result: a pay status, a nested OrderPaymentCode,
 * the ctl/act routing strings, a status with info text, a city name, a return flag and a session
 * id. Every field has a getter and setter with no validation, and toString prints all nine fields
 * on one line.
 */
package com.caldafen.otomarket.bean2;

public class OrderPaymentConfirmInfo {
	private int pay_status;
	private OrderPaymentCode payment_code;
	private String ctl;
	private String act;
	private int status;
	private String info;
	private String city_name;
	private int returnFlag;
	private String sess_id;
	/**
	 * No-argument constructor: the int fields start at 0 and the object and String fields start at
	 * null until the setters fill them.
	 */
	public OrderPaymentConfirmInfo() {	
	}
	/**
	 * Sets every field from the arguments, in the same order as the field declarations.
	 */
	public OrderPaymentConfirmInfo(int pay_status,
			OrderPaymentCode payment_code, String ctl, String act, int status,
			String info, String city_name, int returnFlag, String sess_id) {
		super();
		this.pay_status = pay_status;
		this.payment_code = payment_code;
		this.ctl = ctl;
		this.act = act;
		this.status = status;
		this.info = info;
		this.city_name = city_name;
		this.returnFlag = returnFlag;
		this.sess_id = sess_id;
	}
	public int getPay_status() {
		return pay_status;
	}
	public void setPay_status(int pay_status) {
		this.pay_status = pay_status;
	}
	public OrderPaymentCode getPayment_code() {
		return payment_code;
	}
	public void setPayment_code(OrderPaymentCode payment_code) {
		this.payment_code = payment_code;
	}
	public String getCtl() {
		return ctl;
	}
	public void setCtl(String ctl) {
		this.ctl = ctl;
	}
	public String getAct() {
		return act;
	}
	public void setAct(String act) {
		this.act = act;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public String getCity_name() {
		return city_name;
	}
	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}
	public int getReturnFlag() {
		return returnFlag;
	}
	public void setReturnFlag(int returnFlag) {
		this.returnFlag = returnFlag;
	}
	public String getSess_id() {
		return sess_id;
	}
	public void setSess_id(String sess_id) {
		this.sess_id = sess_id;
	}
	@Override
	public String toString() {
		// payment_code is printed through its own toString, and any null field is printed as the
		// text "null".
		return "OrderPaymentConfirmInfo [pay_status=" + pay_status
				+ ", payment_code=" + payment_code + ", ctl=" + ctl + ", act="
				+ act + ", status=" + status + ", info=" + info + ", city_name="
				+ city_name + ", returnFlag=" + returnFlag + ", sess_id="
				+ sess_id + "]";
	}

}
