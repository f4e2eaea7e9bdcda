/*
 * Stores named values of any type in one HashMap, with typed getters that cast the stored object
 * and return a fixed default when the key is missing. Most accessors lowercase the key, so
 * "picSrc" and "picsrc" reach the same entry; setArrayList and getArrayList use the key as given.
 * Every setter ignores a null value, so clearing an entry needs remove. A getter used on a value
 * of another type throws ClassCastException.
 */
package cn.ralrilix.ditan.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ModelBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private HashMap<String, Object> paraMap = new HashMap<String, Object>();

	public String getString(String key) {
		// Returns "" when the key is missing and converts anything else by string concatenation,
		// so a stored Integer 200 comes back as "200".
		Object result = paraMap.get(key.toLowerCase());
		if (result == null) {
			return "";
		} else {
			return "" + result;
		}
	}
	
	/**
	 * Returns false when the key is missing; any non-Boolean value fails the cast.
	 */
	public Boolean getBoolean(String key) {
		Object result = paraMap.get(key.toLowerCase());
		if (result == null) {
			return false;
		} else {
			return (Boolean) result;
		}
	}

	public void setBoolean(String key, Boolean value) {
		if (value == null) {
			return;
		}
		paraMap.put(key.toLowerCase(), value);
	}


	/**
	 * Returns null when the key is missing, and the cast means a stored Integer fails here rather
	 * than being widened.
	 */
	public Long getLong(String key) {
		Object result = paraMap.get(key.toLowerCase());
		if (result == null) {
			return null;
		} else {
			return (Long) result;
		}
	}
	
	/**
	 * Returns 0 when the key is missing, so a missing key cannot be told apart from a stored zero.
	 */
	public Integer getInt(String key) {
		Object result = paraMap.get(key.toLowerCase());
		if (result == null) {
			return 0;
		} else {
			return (Integer) result;
		}
	}

	public Double getDouble(String key) {
		Object result = paraMap.get(key.toLowerCase());
		if (result == null) {
			return null;
		} else {
			return (Double) result;
		}
	}
	public Date getDate(String key) {
		Object result = paraMap.get(key.toLowerCase());
		if (result == null) {
			return null;
		} else {
			return (Date) result;
		}
	}

	public void setString(String key, String value) {
		if (value == null) {
			return;
		}
		paraMap.put(key.toLowerCase(), value);
	}

	public void setDouble(String key, Double value) {
		if (value == null) {
			return;
		}
		paraMap.put(key.toLowerCase(), value);
	}

	public void setLong(String key, Long value) {
		if (value == null) {
			return;
		}
		paraMap.put(key.toLowerCase(), value);
	}
	
	public void setInt(String key, Integer value) {
		if (value == null) {
			return;
		}
		paraMap.put(key.toLowerCase(), value);
	}

	public void setDate(String key, Date value) {
		if (value == null) {
			return;
		}
		paraMap.put(key.toLowerCase(), value);
	}
	
	/**
	 * A null value is skipped, leaving any earlier value under the key in place.
	 */
	public void set(String key, Object value) {
		if (value == null) {
			return;
		}
		paraMap.put(key.toLowerCase(), value);
	}

	public void remove(String key) {
		paraMap.remove(key.toLowerCase());
	}

	public Object get(String key) {
		return paraMap.get(key.toLowerCase());
	}

	/**
	 * Yields the keys as stored: lowercased ones, plus any mixed-case keys put by setArrayList.
	 */
	public Iterator<String> keys() {
		return paraMap.keySet().iterator();
	}

	public void clear() {
		paraMap.clear();
	}

	public ModelBean getModel(String key) {
		Object result = paraMap.get(key.toLowerCase());
		if (result == null) {
			return null;
		} else {
			return (ModelBean) result;
		}
	}

	@SuppressWarnings("unchecked")
	public List<ModelBean> getList(String key) {
		Object result = paraMap.get(key.toLowerCase());
		if (result == null) {
			return new ArrayList<ModelBean>();
		} else {
			return (List<ModelBean>) result;
		}
	}

	/**
	 * Looks up the nested model under key, then the list under key2 inside it, and returns an
	 * empty list if the nested model is absent.
	 */
	public List<ModelBean> getList(String key, String key2) {
		ModelBean model = getModel(key);
		if (model == null) {
			return new ArrayList<ModelBean>();
		}
		return model.getList(key2);
	}

	// 手动加入arraylist
	public void setArrayList(String key, List<ModelBean> list) {
		if (list == null) {
			return;
		}
		paraMap.put(key, list);
	}
	
	@SuppressWarnings("unchecked")
	public List<ModelBean> getArrayList(String key) {
		return (List<ModelBean>) paraMap.get(key);
	}


	@SuppressWarnings("unchecked")
	public List<String> getStringList(String key) {
		Object result = paraMap.get(key.toLowerCase());
		if (result == null) {
			return new ArrayList<String>();
		} else {
			return (List<String>) result;
		}
	}

	public List<String> getStringList(String key, String key2) {
		ModelBean model = getModel(key);
		if (model == null) {
			return new ArrayList<String>();
		}
		return model.getStringList(key2);
	}
	
	@SuppressWarnings("unchecked")
	public List<Integer> getIntegerList(String key) {
		Object result = paraMap.get(key.toLowerCase());
		if (result == null) {
			return new ArrayList<Integer>();
		} else {
			return (List<Integer>) result;
		}
	}

	public List<Integer> getIntegerList(String key, String key2) {
		ModelBean model = getModel(key);
		if (model == null) {
			return new ArrayList<Integer>();
		}
		return model.getIntegerList(key2);
	}
}
