package cn.bratatec.guoguang.myinterface;

/**
 * 出入境 交互接口
 */
public interface CountryInOutCallBack {

    /**
     * Each direction has its own method, and neither returns a value.
     */
    void goIn();//入境游接口

    void goOut();//出境游接口
}
