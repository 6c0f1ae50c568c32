/*
 * Carries a page of review entries: a list of MyReviewItem, a Page object, a page title, a
 * login-status code and the shared response fields. It matches MyCollect field for field except
 * for the list, and MerchantBean's dp_list uses the same MyReviewItem type. Values go in through
 * the constructor or setters and come back unchanged.
 */
package com.caldafen.otomarket.bean2;

import java.util.ArrayList;

public class MyReview {
    private int user_login_status;
    /**
     * A shared list reference: replacing it through setItem detaches the old list from this
     * object, while editing the list returned by getItem changes it in place.
     */
    private ArrayList<MyReviewItem> item;
    /**
     * Held separately from item; its values are never compared with the list's size.
     */
    private Page page;
    private String page_title;
    private String ctl;
    private String act;
    private int status;
    private String info;
    private String city_name;
    private int returnFlag;
    private String sess_id;

    public MyReview() {
        super();
    }

    /**
     * The eleven arguments are stored in field order without checks, so status, user_login_status
     * and returnFlag accept any int, including negative values.
     */
    public MyReview(int user_login_status, ArrayList<MyReviewItem> item,
                    Page page, String page_title, String ctl, String act, int status,
                    String info, String city_name, int returnFlag, String sess_id) {
        super();
        this.user_login_status = user_login_status;
        this.item = item;
        this.page = page;
        this.page_title = page_title;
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

    public ArrayList<MyReviewItem> getItem() {
        return item;
    }

    public void setItem(ArrayList<MyReviewItem> item) {
        this.item = item;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public String getPage_title() {
        return page_title;
    }

    public void setPage_title(String page_title) {
        this.page_title = page_title;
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
        // Null strings and lists print as "null", and an empty list prints as "[]".
        return "MyReview [user_login_status=" + user_login_status + ", item="
                + item + ", page=" + page + ", page_title=" + page_title
                + ", ctl=" + ctl + ", act=" + act + ", status=" + status
                + ", info=" + info + ", city_name=" + city_name
                + ", returnFlag=" + returnFlag + ", sess_id=" + sess_id + "]";
    }

}
