package com.caldafen.otomarket.bean2;

/**
 * 门店的活动（event_list）。没有用到的字段。
 */
public class MerchantEvent {
}
