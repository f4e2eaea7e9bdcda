/*
 * Serializable keyword suggestion with a name and a key; only the name can be read back.
 */
package cn.ralrilix.ditan.bean;

import java.io.Serializable;

//关键字联想项
public class KeySearchBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String key;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
