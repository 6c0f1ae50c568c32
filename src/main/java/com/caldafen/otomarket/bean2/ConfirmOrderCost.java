/*
 * Carries an order cost result: a list of fee entries and a payable amount, plus the status, info,
 * ctl, act, city_name, returnFlag and sess_id fields that recur across these beans. Objects are
 * either built empty and filled by setters or filled at once by the nine-argument constructor.
 * Getters hand back the stored references unchanged.
 */
package com.caldafen.otomarket.bean2;

import java.util.ArrayList;

public class ConfirmOrderCost {
    /**
     * The getter and setter share this list reference without copying it, so changes made to the
     * list returned by getFeeinfo show up in this object.
     */
    private ArrayList<ConfirmOrderCostItem> feeinfo;
    /**
     * Stored as a double, although the constructor takes an int. Passing 12 stores 12.0, so a
     * value such as 12.5 can only arrive through setPay_price.
     */
    private double pay_price;
    private String ctl;
    private String act;
    private int status;
    private String info;
    private String city_name;
    private int returnFlag;
    private String sess_id;

    /**
     * All fields start at 0 or null, and nothing is validated.
     */
    public ConfirmOrderCost() {
        super();
    }

    public ConfirmOrderCost(ArrayList<ConfirmOrderCostItem> feeinfo, int pay_price,
                            String ctl, String act, int status, String info,
                            String city_name, int returnFlag, String sess_id) {
        super();
        this.feeinfo = feeinfo;
        this.pay_price = pay_price;
        this.ctl = ctl;
        this.act = act;
        this.status = status;
        this.info = info;
        this.city_name = city_name;
        this.returnFlag = returnFlag;
        this.sess_id = sess_id;
    }

    public ArrayList<ConfirmOrderCostItem> getFeeinfo() {
        return feeinfo;
    }

    public void setFeeinfo(ArrayList<ConfirmOrderCostItem> feeinfo) {
        this.feeinfo = feeinfo;
    }

    public double getPay_price() {
        return pay_price;
    }

    public void setPay_price(double pay_price) {
        this.pay_price = pay_price;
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
        // ArrayList's toString prints each fee entry through that entry's own toString, so the
        // output grows with the list.
        return "ConfirmOrderCost [feeinfo=" + feeinfo + ", pay_price="
                + pay_price + ", ctl=" + ctl + ", act=" + act + ", status="
                + status + ", info=" + info + ", city_name=" + city_name
                + ", returnFlag=" + returnFlag + ", sess_id=" + sess_id + "]";
    }

}
