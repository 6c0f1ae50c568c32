/*
 * Holds a page of collected goods: a list of entries, a Page object, a page title, a login-status
 * code and the shared response fields. It has the same layout as MyReview except that its list is
 * named goods_list and holds MyCollectItem entries. Values go in through the eleven-argument
 * constructor or the setters and come back unchanged through the getters.
 */
package com.caldafen.otomarket.bean2;

import java.util.ArrayList;

public class MyCollect {
    private int user_login_status;
    /**
     * The getter returns this same list, so sorting or clearing it in a caller changes what this
     * object later returns and prints.
     */
    private ArrayList<MyCollectItem> goods_list;
    /**
     * Paging information is kept in a separate Page object, and this class never checks it against
     * goods_list's size.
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

    public MyCollect() {
        super();
    }

    /**
     * The eleven arguments are assigned in field order without checks, so a null goods_list or
     * page stays null.
     */
    public MyCollect(int user_login_status,
                     ArrayList<MyCollectItem> goods_list, Page page,
                     String page_title, String ctl, String act, int status,
                     String info, String city_name, int returnFlag,
                     String sess_id) {
        super();
        this.user_login_status = user_login_status;
        this.goods_list = goods_list;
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

    public ArrayList<MyCollectItem> getGoods_list() {
        return goods_list;
    }

    public void setGoods_list(ArrayList<MyCollectItem> goods_list) {
        this.goods_list = goods_list;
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
        // The output starts with "MyCollect [" and lists every field; page and each list entry
        // print through their own toString.
        return "MyCollect [user_login_status=" + user_login_status
                + ", goods_list=" + goods_list + ", page=" + page
                + ", page_title=" + page_title + ", ctl=" + ctl + ", act="
                + act + ", status=" + status + ", info=" + info
                + ", city_name=" + city_name + ", returnFlag=" + returnFlag
                + ", sess_id=" + sess_id + "]";
    }

}
