// Stand-in for the WeChat SDK's WXAPIFactory: no WeChat client here; the api answers as an installed client
// would (every call succeeds) and keeps what was registered and sent in the fields below.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
    public static String registeredAppId;
    public static final List<BaseReq> sentReqs = new ArrayList<>();

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                registeredAppId = id;
                return true;
            }

            @Override
            public boolean openWXApp() {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                sentReqs.add(req);
                return true;
            }
        };
    }
}
