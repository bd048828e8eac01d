// Stand-in for the old WeChat SDK's SendAuth (WeChat sign-in): its response, type 1, with the auth code.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Resp extends BaseResp {

        public String code;

        @Override
        public int getType() {
            return 1;
        }
    }
}
