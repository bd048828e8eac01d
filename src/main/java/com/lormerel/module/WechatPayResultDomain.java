package com.lormerel.module;

/**
 * WeChat pay order from the violation-fee reply (data.sign, a JSON text), filled by Gson. Keys:
 * prepayid, noncestr, timestamp, sign.
 */
public class WechatPayResultDomain {

    private String prepayid;
    private String noncestr;
    private String timestamp;
    private String sign;

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
