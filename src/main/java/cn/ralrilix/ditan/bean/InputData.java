/*
 * A ModelBean request payload that also carries its own PagingBean, created fresh for each
 * instance.
 */
package cn.ralrilix.ditan.bean;

//服务器输入对象
public class InputData extends ModelBean {
	private static final long serialVersionUID = 1L;
	
	PagingBean paging = new PagingBean();
	
	public PagingBean getPaging() {
		return paging;
	}

	public void setPaging(PagingBean paging) {
		this.paging = paging;
	}
}
