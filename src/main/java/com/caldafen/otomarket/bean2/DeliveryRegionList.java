/*
 * Pairs a list of delivery regions with the shared response fields status, info, ctl, act,
 * city_name, returnFlag and sess_id. The class only stores data: the eight-argument constructor or
 * the setters fill the fields, the getters return them and toString prints them.
 */
package com.caldafen.otomarket.bean2;

import java.util.ArrayList;

public class DeliveryRegionList {
    /**
     * The list is shared by reference, so elements added to the list returned by getRegion_list
     * become part of this object's state. An empty list prints as "[]".
     */
    private ArrayList<DeliveryRegion> region_list;
    private String ctl;
    private String act;
    private int status;
    private String info;
    private String city_name;
    private int returnFlag;
    private String sess_id;

    /**
     * Leaves status and returnFlag at 0 and every reference null until they are set.
     */
    public DeliveryRegionList() {
        super();
    }

    /**
     * ctl and act are adjacent String parameters, as are info and city_name. Passing either pair
     * swapped compiles, and each value is stored in the other's field.
     */
    public DeliveryRegionList(ArrayList<DeliveryRegion> region_list, String ctl,
                              String act, int status, String info, String city_name,
                              int returnFlag, String sess_id) {
        super();
        this.region_list = region_list;
        this.ctl = ctl;
        this.act = act;
        this.status = status;
        this.info = info;
        this.city_name = city_name;
        this.returnFlag = returnFlag;
        this.sess_id = sess_id;
    }

    public ArrayList<DeliveryRegion> getRegion_list() {
        return region_list;
    }

    public void setRegion_list(ArrayList<DeliveryRegion> region_list) {
        this.region_list = region_list;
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
        // Fields appear in declaration order, and a null region_list prints as "null" instead of
        // throwing.
        return "DeliveryRegionList [region_list=" + region_list + ", ctl=" + ctl
                + ", act=" + act + ", status=" + status + ", info=" + info
                + ", city_name=" + city_name + ", returnFlag=" + returnFlag
                + ", sess_id=" + sess_id + "]";
    }

}
