/*
 * A serializable holder for a list with no declared element type, together with an int tag, paging
 * data, a page title, a login-status code and the shared response fields. Because the list is a
 * raw type, elements of any class can be stored, and this class never reads the tag. The
 * constructor and setters store values unchanged, and the getters return them unchanged.
 */
package com.caldafen.otomarket.bean2;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 团购券/优惠券bean
 */
public class MyGptCouponEvent implements Serializable {
    /**
     * A fixed value stops Java serialization from computing a UID from the class shape, so adding
     * methods does not by itself make earlier serialized instances unreadable, as long as this
     * number stays the same.
     */
    private static final long serialVersionUID = -7727732329661353996L;

    private int user_login_status;
    private int tag;
    /**
     * The constructor asks for an ArrayList<Object>, but the setter takes any ArrayList and
     * getItem returns the raw type. Elements therefore come out as Object and must be cast, and
     * assigning the list to a generic type draws an unchecked warning.
     */
    private ArrayList item;
    /**
     * Serializing this object succeeds only if Page and every element in item are serializable,
     * because Java writes these fields along with the object.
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

    public MyGptCouponEvent() {
        super();
    }

    /**
     * The twelve arguments are assigned in field order, and the list is stored by reference.
     */
    public MyGptCouponEvent(int user_login_status, int tag,
                            ArrayList<Object> item, Page page, String page_title, String ctl,
                            String act, int status, String info, String city_name,
                            int returnFlag, String sess_id) {
        super();
        this.user_login_status = user_login_status;
        this.tag = tag;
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

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public ArrayList getItem() {
        return item;
    }

    public void setItem(ArrayList item) {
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
        // The item list prints through each element's own toString.
        return "MyGroupPurchaseTicket [user_login_status=" + user_login_status
                + ", tag=" + tag + ", item=" + item + ", page=" + page
                + ", page_title=" + page_title + ", ctl=" + ctl + ", act="
                + act + ", status=" + status + ", info=" + info
                + ", city_name=" + city_name + ", returnFlag=" + returnFlag
                + ", sess_id=" + sess_id + "]";
    }

}
