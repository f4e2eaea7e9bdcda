/*
 * Serializable type with no fields beyond its serial version.
 */
package cn.ralrilix.ditan.bean;

import java.io.Serializable;

//分页对象
public class PagingBean implements Serializable {
	private static final long serialVersionUID = 1L;
}
