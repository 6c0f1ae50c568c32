/*
 * Callback interface with a single no-argument finish hook; no data is passed back.
 */
package cn.bratatec.guoguang.myinterface;

/**
 * 广告图片接口
 */
public interface AdCallBack {

    void finish();
}
