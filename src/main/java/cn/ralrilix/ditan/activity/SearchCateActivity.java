/*
 * A BaseListActivity subclass for search subcategories. init, doCompelt and doGetData do nothing,
 * and showView returns 0 rather than a layout resource id.
 */
package cn.ralrilix.ditan.activity;

import cn.ralrilix.ditan.bean.ResultData;
import cn.ralrilix.ditan.biz.BaseListActivity;

/**
 * 搜索二级分类
 */
public class SearchCateActivity extends BaseListActivity {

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
