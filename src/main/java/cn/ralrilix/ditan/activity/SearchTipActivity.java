/*
 * A BaseListActivity subclass for search. Every override is empty, and showView returns 0 instead
 * of a layout resource id, so no layout is supplied.
 */
package cn.ralrilix.ditan.activity;

import cn.ralrilix.ditan.bean.ResultData;
import cn.ralrilix.ditan.biz.BaseListActivity;

/**
 * 搜索
 */
public class SearchTipActivity extends BaseListActivity {

    @Override
    protected int showView() {
        return 0;
    }

    @Override
    protected void init() {

    }

    @Override
    public void doCompelt(ResultData ver) {

    }

    @Override
    protected void doGetData(int pagePosition) {

    }

}
