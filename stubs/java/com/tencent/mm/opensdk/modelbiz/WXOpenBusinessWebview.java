// Stand-in for the WeChat OpenSDK's WXOpenBusinessWebview (not served).
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.HashMap;

public final class WXOpenBusinessWebview {
    private WXOpenBusinessWebview() {
    }

    public static class Req extends BaseReq {
        public int businessType;
        public HashMap<String, String> queryInfo;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_OPEN_BUSINESS_WEBVIEW;
        }
    }

    public static class Resp extends BaseResp {
        public String resultInfo;
        public int businessType;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_OPEN_BUSINESS_WEBVIEW;
        }
    }
}
