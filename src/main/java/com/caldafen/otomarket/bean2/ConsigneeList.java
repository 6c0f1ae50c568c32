/*
 * Groups a list of consignee entries with a login-status code, a title string and the shared
 * response fields. An instance either starts empty through the no-argument constructor or is
 * filled at once by the ten-argument one, whose parameter order matches the field order. The
 * accessors only read and write fields, and toString prints every field.
 */
package com.caldafen.otomarket.bean2;

import java.util.ArrayList;

public class ConsigneeList {
    /**
     * A plain int code; this class gives its values no meaning and never checks them.
     */
    private int user_login_status;
    /**
     * The constructor and setter store this list by reference and the getter returns it as is, so
     * the caller and this object share one list. A null list stays null and prints as "null".
     */
    private ArrayList<Consignee> consignee_list;
    private String age_title;
    private String ctl;
    private String act;
    private int status;
    private String info;
    private String city_name;
    private int returnFlag;
    private String sess_id;

    public ConsigneeList() {
        super();
    }

    /**
     * Arguments are assigned in field order. Adjacent String parameters such as info and city_name
     * can be swapped without a compile error, and each value then lands in the other's field.
     */
    public ConsigneeList(int user_login_status,
                         ArrayList<Consignee> consignee_list, String age_title,
                         String ctl, String act, int status, String info,
                         String city_name, int returnFlag, String sess_id) {
        super();
        this.user_login_status = user_login_status;
        this.consignee_list = consignee_list;
        this.age_title = age_title;
        this.ctl = ctl;
        this.act = act;
        this.status = status;
        this.info = info;
        this.city_name = city_name;
        this.returnFlag = returnFlag;
        this.sess_id = sess_id;
    }

    public int getUser_login_status() {
        return user_login_status;
    }

    public void setUser_login_status(int user_login_status) {
        this.user_login_status = user_login_status;
    }

    public ArrayList<Consignee> getConsignee_list() {
        return consignee_list;
    }

    public void setConsignee_list(ArrayList<Consignee> consignee_list) {
        this.consignee_list = consignee_list;
    }

    public String getAge_title() {
        return age_title;
    }

    public void setAge_title(String age_title) {
        this.age_title = age_title;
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
        // The output starts with the class name and then gives each field as name=value; lists are
        // expanded through ArrayList's toString.
        return "ConsigneeList [user_login_status=" + user_login_status
                + ", consignee_list=" + consignee_list + ", age_title="
                + age_title + ", ctl=" + ctl + ", act=" + act + ", status="
                + status + ", info=" + info + ", city_name=" + city_name
                + ", returnFlag=" + returnFlag + ", sess_id=" + sess_id + "]";
    }

}
