// Stand-in for the Alibaba Baichuan trade SDK's detail page: the Taobao item page for an item id.
package com.alibaba.baichuan.android.trade.page;

public class AlibcDetailPage extends AlibcBasePage {
    private final String itemId;

    public AlibcDetailPage(String itemId) {
        this.itemId = itemId;
    }

    @Override
    public String getUrl() {
        return "http://item.taobao.com/item.htm?id=" + itemId;
    }
}
