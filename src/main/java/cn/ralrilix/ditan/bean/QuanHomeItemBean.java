/*
 * Holds the data for a home item: a main list, banner and diy lists, and two position-keyed maps.
 * The list and map getters hand out the live collections, so callers fill them in place. The two
 * list setters replace the banner and diy lists outright.
 */
package cn.ralrilix.ditan.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuanHomeItemBean {
	private List<ModelBean> list = new ArrayList<ModelBean>();
	private HashMap<Integer, ModelBean> bannerMap = new HashMap<Integer, ModelBean>();
	private HashMap<Integer, Integer> numMap = new HashMap<Integer, Integer>();
	private List<ModelBean> bannerList = new ArrayList<ModelBean>();
	private List<ModelBean> diyList = new ArrayList<ModelBean>();
	public List<ModelBean> getList() {
		return list;
	}
	public HashMap<Integer, ModelBean> getBannerMap() {
		return bannerMap;
	}
	public HashMap<Integer, Integer> getNumMap() {
		return numMap;
	}
	public List<ModelBean> getBannerList() {
		return bannerList;
	}
	public void setBannerList(List<ModelBean> bannerList) {
		this.bannerList = bannerList;
	}
	/**
	 * Reports loaded only once the main list holds at least one entry.
	 */
	public boolean getIsLoadData(){
		if(list == null || list.size() == 0){
			return false;
		}else{
			return true;
		}
	}
	public List<ModelBean> getDiyList() {
		return diyList;
	}
	public void setDiyList(List<ModelBean> diyList) {
		this.diyList = diyList;
	}
}
