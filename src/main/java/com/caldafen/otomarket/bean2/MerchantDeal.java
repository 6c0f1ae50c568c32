/*
 * Declares an empty class that serves as the element type of MerchantBean's deal_list.
 */
package com.caldafen.otomarket.bean2;

public class MerchantDeal {
}
