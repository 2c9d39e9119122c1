/*
 * Mutable holder for the fields of a charge request, read and written only through plain getters
 * and setters with no validation. String fields stay null until set, and priceType defaults to 0.
 */
package com.welravia.pro;

/**
 * 构造请求参数
 * 
 */
public class RequestParams {
	private String appName; // 应用名称
	private String product; // 社区名称
	private String channel; // 渠道ID
	private String chargeName; // 商品名称
	private String orderId; // 计费点编码
	private String apName;
	/**
	 * The price is held as text, not as a number, so it is neither parsed nor range-checked here.
	 */
	private String price;
	/**
	 * The only primitive field, so it is never null.
	 */
	private int priceType;

	public String getApName() {
		return apName;
	}

	public String getAppName() {
		return appName;
	}

	public String getChannel() {
		return channel;
	}

	public String getChargeName() {
		return chargeName;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getPrice() {
		return price;
	}

	public int getPriceType() {
		return priceType;
	}

	public String getProduct() {
		return product;
	}

	public void setApName(String apName) {
		this.apName = apName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setChargeName(String chargeName) {
		this.chargeName = chargeName;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}

	public void setProduct(String product) {
		this.product = product;
	}
}
