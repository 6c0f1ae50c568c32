/*
 * Holds six request values, two integer type codes and four strings, with getters, setters and a
 * readable toString; it does no checking or serialization itself.
 */
package com.caldafen.otomarket.bean;

public class MyRequestDataAfter {

	
	private int i_type;
	private int r_type;
	private String ctl;
	private String act;
	private String from;
	private String dev_type;
	
	
	public MyRequestDataAfter() {
		super();
	}

	
	/**
	 * Copies all six values as given, nulls included.
	 */
	public MyRequestDataAfter(int i_type, int r_type, String ctl, String act,
			String from, String dev_type) {
		super();
		this.i_type = i_type;
		this.r_type = r_type;
		this.ctl = ctl;
		this.act = act;
		this.from = from;
		this.dev_type = dev_type;
	}


	/**
	 * The printed label is RequestDataAfter, not the class name.
	 */
	@Override
	public String toString() {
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
