/*
 * Holds static identifiers and keys for WeChat Pay, Alipay and encryption, together with the
 * broadcast action used to report a WeChat payment result.
 */
package com.lormerel;

public class Constants {

	// 商户相关资料

	public static final String APP_ID = "WX_APP_ID_PLACEHOLDER";											//appId

	public static final String MCH_ID = "MCH_ID_PLACEHOLDER";											//商户号

	public static final String API_KEY = "API_KEY_PLACEHOLDER";											//API密钥

	public static final String RSA_PRIVATE = "RSA_PRIVATE_KEY_PLACEHOLDER";
	public static final String RSA_PUBLIC = "RSA_PUBLIC_KEY_PLACEHOLDER";
	public static final String DES_KEY = "DES_KEY_PLACEHOLDER";

	// 支付宝
	//支付宝账户id
	public static final String PARTNER = "ALIPAY_PARTNER_PLACEHOLDER";

	//支付成功后回调广播过滤
	public static final String PAY_ACTION = "com.lormerel.paywx";

	public static final String SELLER = "ALIPAY_SELLER_PLACEHOLDER";


}
