// Stand-in for the Alibaba Baichuan login callback.
package com.alibaba.baichuan.trade.biz.login;

public interface AlibcLoginCallback {
    void onSuccess(int resultCode, String resultMsg, String data);

    void onFailure(int code, String msg);
}
