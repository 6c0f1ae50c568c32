/*
 * Holds only a store's name, with a getter and no setter.
 */
package com.caldafen.otomarket.bean2;

/**
 * 门店信息（store_info）
 */
public class MerchantStoreInfo {

	private String name;

	public String getName() {
		return name;
	}
}
