// Stand-in for the Alibaba Baichuan trade SDK's fail mode for a native open.
package com.alibaba.baichuan.trade.biz.applink.adapter;

public enum AlibcFailModeType {
    AlibcNativeFailModeNONE
}
