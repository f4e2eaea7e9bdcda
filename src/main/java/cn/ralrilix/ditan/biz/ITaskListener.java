/*
 * Single-method callback receiving a finished task's ResultData; it extends Serializable.
 */
package cn.ralrilix.ditan.biz;

import cn.ralrilix.ditan.bean.ResultData;

import java.io.Serializable;

public interface ITaskListener extends Serializable {
	public void taskFinished( ResultData result);
}
