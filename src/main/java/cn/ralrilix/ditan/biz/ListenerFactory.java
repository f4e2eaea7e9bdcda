package cn.ralrilix.ditan.biz;

import cn.ralrilix.ditan.bean.ResultData;
import cn.ralrilix.ditan.view.fragment.BaseFragment;

public class ListenerFactory {
	public static ITaskListener createListener(final BaseActivity actvity) {
		ITaskListener listener = new ITaskListener() {
			@Override
			public void taskFinished( ResultData result) {
				actvity.doCompelt(result);
			}
		};
		return listener;
	}
	
	public static ITaskListener createListener(final BaseFragment actvity) {
		ITaskListener listener = new ITaskListener() {
			@Override
			public void taskFinished( ResultData result) {
				actvity.doCompelt(result);
			}
		};
		return listener;
	}

}
