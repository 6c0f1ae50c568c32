/*
 * Payment details of an order: pay_info, a payment name and a nested Config, all read-only.
 */
package com.caldafen.otomarket.bean2;

/**
 * 订单的支付信息（payment_code）
 */
public class OrderPaymentCode {

	private String pay_info;
	private String payment_name;
	private Config config;

	public String getPay_info() {
		return pay_info;
	}

	public String getPayment_name() {
		return payment_name;
	}

	public Config getConfig() {
		return config;
	}

	/**
	 * 支付参数
	 */
	public static class Config {
		/**
		 * total_fee is text, so a payment call that needs a number must parse it.
		 */
		private String total_fee;
		private String order_spec;

		public String getTotal_fee() {
			return total_fee;
		}

		public String getOrder_spec() {
			return order_spec;
		}
	}
}
