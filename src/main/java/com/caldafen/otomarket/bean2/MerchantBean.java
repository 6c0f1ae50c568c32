/*
 * Aggregates one merchant's data: an id, a store-info object and lists of other supplier
 * locations, tuan entries, deals, events, youhui entries and reviews, plus page_title and the
 * shared response fields. Three of the list element types come from the
 * com.caldafen.otomarket.bean package and the rest come from this one, so the class ties the two
 * packages together. The sixteen-argument constructor or the individual setters fill it, the
 * getters return what was stored, and toString walks every nested object and list.
 */
package com.caldafen.otomarket.bean2;

import com.caldafen.otomarket.bean.HomePageDealList;
import com.caldafen.otomarket.bean.HomePageSupperList;
import com.caldafen.otomarket.bean.HomePageYouHuiList;

import java.util.ArrayList;

public class MerchantBean {
    private int status;
    private String info;
    /**
     * Kept as a String rather than an int, so any identifier text is stored unchanged.
     */
    private String id;
    /**
     * A single nested object rather than a list. It is null until set and prints through its own
     * toString.
     */
    private MerchantStoreInfo store_info;
    /**
     * The element types of this list, tuan_list and youhui_list come from
     * com.caldafen.otomarket.bean, where the home-page beans are declared.
     */
    private ArrayList<HomePageSupperList> other_supplier_location;
    private ArrayList<HomePageDealList> tuan_list;
    /**
     * MerchantDeal declares no fields, so entries in this list carry no data of their own and
     * print in Object's default class@hash form.
     */
    private ArrayList<MerchantDeal> deal_list;
    private ArrayList<MerchantEvent> event_list;
    private ArrayList<HomePageYouHuiList> youhui_list;
    /**
     * Uses MyReviewItem, the same element type that MyReview.item holds, so review entries have
     * the same shape in both beans.
     */
    private ArrayList<MyReviewItem> dp_list;
    private String page_title;
    private String ctl;
    private String act;
    private String city_name;
    private int returnFlag;
    private String sess_id;

    public MerchantBean() {
        super();
    }

    /**
     * The sixteen parameters are assigned one-to-one to the fields in declaration order. Nothing
     * is copied or checked, so passing null for a list leaves that list null and its getter
     * returns null.
     */
    public MerchantBean(int status, String info, String id, MerchantStoreInfo store_info,
                        ArrayList<HomePageSupperList> other_supplier_location,
                        ArrayList<HomePageDealList> tuan_list, ArrayList<MerchantDeal> deal_list,
                        ArrayList<MerchantEvent> event_list, ArrayList<HomePageYouHuiList> youhui_list,
                        ArrayList<MyReviewItem> dp_list, String page_title, String ctl, String act,
                        String city_name, int returnFlag, String sess_id) {
        super();
        this.status = status;
        this.info = info;
        this.id = id;
        this.store_info = store_info;
        this.other_supplier_location = other_supplier_location;
        this.tuan_list = tuan_list;
        this.deal_list = deal_list;
        this.event_list = event_list;
        this.youhui_list = youhui_list;
        this.dp_list = dp_list;
        this.page_title = page_title;
        this.ctl = ctl;
        this.act = act;
        this.city_name = city_name;
        this.returnFlag = returnFlag;
        this.sess_id = sess_id;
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public MerchantStoreInfo getStore_info() {
        return store_info;
    }

    public void setStore_info(MerchantStoreInfo store_info) {
        this.store_info = store_info;
    }

    public ArrayList<HomePageSupperList> getOther_supplier_location() {
        return other_supplier_location;
    }

    /**
     * Each setter replaces the whole reference. No method adds a single element, so callers change
     * a list's contents through the list its getter returns.
     */
    public void setOther_supplier_location(
            ArrayList<HomePageSupperList> other_supplier_location) {
        this.other_supplier_location = other_supplier_location;
    }

    public ArrayList<HomePageDealList> getTuan_list() {
        return tuan_list;
    }

    public void setTuan_list(ArrayList<HomePageDealList> tuan_list) {
        this.tuan_list = tuan_list;
    }

    public ArrayList<MerchantDeal> getDeal_list() {
        return deal_list;
    }

    public void setDeal_list(ArrayList<MerchantDeal> deal_list) {
        this.deal_list = deal_list;
    }

    public ArrayList<MerchantEvent> getEvent_list() {
        return event_list;
    }

    public void setEvent_list(ArrayList<MerchantEvent> event_list) {
        this.event_list = event_list;
    }

    public ArrayList<HomePageYouHuiList> getYouhui_list() {
        return youhui_list;
    }

    public void setYouhui_list(ArrayList<HomePageYouHuiList> youhui_list) {
        this.youhui_list = youhui_list;
    }

    public ArrayList<MyReviewItem> getDp_list() {
        return dp_list;
    }

    public void setDp_list(ArrayList<MyReviewItem> dp_list) {
        this.dp_list = dp_list;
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
        // Printing a merchant calls toString on store_info and on every element of the six lists,
        // so the result can be long when those lists are large.
        return "MerchantBean [status=" + status + ", info=" + info + ", id="
                + id + ", store_info=" + store_info
                + ", other_supplier_location=" + other_supplier_location
                + ", tuan_list=" + tuan_list + ", deal_list=" + deal_list
                + ", event_list=" + event_list + ", youhui_list=" + youhui_list
                + ", dp_list=" + dp_list + ", page_title=" + page_title
                + ", ctl=" + ctl + ", act=" + act + ", city_name=" + city_name
                + ", returnFlag=" + returnFlag + ", sess_id=" + sess_id + "]";
    }

}
