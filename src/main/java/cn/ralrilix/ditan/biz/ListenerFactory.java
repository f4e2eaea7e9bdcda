/*
 * Adapts an activity or fragment to ITaskListener; taskFinished forwards the ResultData to that
 * object's doCompelt.
 */
package cn.ralrilix.ditan.biz;

import cn.ralrilix.ditan.bean.ResultData;
import cn.ralrilix.ditan.view.fragment.BaseFragment;

public class ListenerFactory {
	public static ITaskListener createListener(final BaseActivity activity) {
		// The listener holds a strong reference to the activity for as long as the listener itself
		// is reachable.
		return new ITaskListener() {
			@Override
			public void taskFinished( ResultData result) {
				activity.doCompelt(result);
			}
		};
	}
	
	public static ITaskListener createListener(final BaseFragment fragment) {
		return new ITaskListener() {
			@Override
			public void taskFinished( ResultData result) {
				fragment.doCompelt(result);
			}
		};
	}

}
