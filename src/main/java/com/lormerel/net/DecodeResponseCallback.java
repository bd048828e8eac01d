package com.lormerel.net;

import com.lormerel.module.gasstation.utils.DESUtil;

import okhttp3.Response;

/**
 * Callback for HttpHelper requests whose reply body is DES-encrypted (the violationFees call):
 * the body is Base64 of DES/ECB/PKCS5Padding with the same key HttpHelper encrypts "param" with
 * (see DESUtil); onResponse gets the decrypted text, e.g. {"status":200,"data":{"sign":"..."}}.
 * A body that does not decrypt fails the request (onError).
 */
public class DecodeResponseCallback extends ResponseCallback {

	/** The key HttpHelper.getParam encrypts with. */
	private static final String DES_KEY = "YOUR_DES_KEY";

	@Override
	public Object parseNetworkResponse(Response response, int id) throws Exception {
		String body = response.body().string();
		return DESUtil.decode(DES_KEY, body.trim());
	}
}
