/*
 * Holds six request parameters, two integer type codes and four strings, that are set either
 * through the six-argument constructor or one at a time through setters. toString prints all six
 * in declaration order.
 */
package com.caldafen.otomarket.bean;

/**
 * 各项参数请求部分
 */
public class RequestDataAfter {

	private int i_type;
	private int r_type;
	private String ctl;
	private String act;
	private String from;
	private String dev_type;

	/**
	 * The no-argument form leaves both ints at 0 and all four strings null until the setters fill
	 * them.
	 */
	public RequestDataAfter() {
	}

	/**
	 * @param ctl
	 *        控制器
	 * @param act
	 *        控制器动作
	 * @param from
	 *        来源
	 * @param devType
	 *        设备类型
	 */
	public RequestDataAfter(int iType, int rType, String ctl, String act,
			String from, String devType) {
		// The camelCase parameters iType, rType and devType go into the underscore-named fields,
		// so the getter and setter names follow the fields rather than the parameters.
		super();
		i_type = iType;
		r_type = rType;
		this.ctl = ctl;
		this.act = act;
		this.from = from;
		dev_type = devType;
	}

	@Override
	public String toString() {
		// Null strings print as "null" here instead of throwing.
		return "RequestDataAfter [i_type=" + i_type + ", r_type=" + r_type
				+ ", ctl=" + ctl + ", act=" + act + ", from=" + from
				+ ", dev_type=" + dev_type + "]";
	}

	public int getI_type() {
		return i_type;
	}

	public void setI_type(int i_type) {
		this.i_type = i_type;
	}

	public int getR_type() {
		return r_type;
	}

	public void setR_type(int r_type) {
		this.r_type = r_type;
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

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getDev_type() {
		return dev_type;
	}

	public void setDev_type(String dev_type) {
		this.dev_type = dev_type;
	}

}
