/*
 * Server response extending ModelBean with a task id, which tells one listener which request
 * replied, and an optional keyword suggestion list.
 */
package cn.ralrilix.ditan.bean;

import java.util.List;

//服务器返回对象
public class ResultData extends ModelBean {
	private static final long serialVersionUID = 1L;

	/**
	 * 请求标识, 同一个监听器据此区分是哪个请求返回
	 */
	private String taskid;

	/**
	 * 关键字联想结果, 没有时为null
	 */
	private List<KeySearchBean> keySearchList;

	public String getTaskid() {
		return taskid;
	}

	public void setTaskid(String taskid) {
		this.taskid = taskid;
	}

	public List<KeySearchBean> getKeySearchList() {
		return keySearchList;
	}

	public void setKeySearchList(List<KeySearchBean> keySearchList) {
		this.keySearchList = keySearchList;
	}
}
