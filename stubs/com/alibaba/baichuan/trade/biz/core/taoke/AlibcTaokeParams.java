// Stand-in for the Alibaba Baichuan trade SDK's affiliate (taoke) parameters: kept as given.
package com.alibaba.baichuan.trade.biz.core.taoke;

import java.util.HashMap;
import java.util.Map;

public class AlibcTaokeParams {
    public String pid;
    public String adzoneid;
    public Map<String, String> extraParams = new HashMap<>();

    public AlibcTaokeParams(String pid, String unionId, String subPid) {
        this.pid = pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setAdzoneid(String adzoneid) {
        this.adzoneid = adzoneid;
    }
}
