/*
 * Calls DirectoryContent.retrieveContent directly against the local server, with no Robolectric
 * runner, and parses each reply through JsonParse. The home requests pass true. The news/add
 * request passes false, and its parameters are checked to reach the server as written, spaces and
 * a plus sign included.
 */
package cn.ralrilix.ditan.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import cn.ralrilix.ditan.bean.ModelBean;
import localserver.LocalServer;

public class DirectoryContentTest {

	@BeforeClass
	public static void startServer() throws Exception {
		LocalServer.start();
	}

	/**
	 * Every reply keeps its payload under the key r.
	 */
	private static ModelBean r(String json) {
		return JsonParse.getJsonPareseData(json).getModel("r");
	}

	@Test
	public void homeListIsPagedAndFilteredByType() {
		String json = DirectoryContent.retrieveContent("home", "p=1&dlsource=default&vid=1", true);
		// The raw string is checked before parsing so that a failure prints the whole reply.
		assertTrue(json, json.startsWith("{\"r\":{\"bannerlist\":["));
		ModelBean first = r(json);
		assertEquals("女装", ((ModelBean) first.getList("typelist").get(0)).getString("name"));
		List<ModelBean> page1 = first.getList("list");
		assertEquals(10, page1.size());
		assertEquals("39.9", page1.get(0).getString("qprice"));

		// 没有 type 即第一个分类, 第 2 页是其余的
		List<ModelBean> page2 = r(DirectoryContent.retrieveContent("home", "type=1&p=2&dlsource=default", true)).getList("list");
		// Page 1 of category 1 held ten items and page 2 holds the remaining four, 14 in all.
		assertEquals(4, page2.size());
		assertEquals("701011", page2.get(0).getString("itemid"));

		List<ModelBean> other = r(DirectoryContent.retrieveContent("home", "type=3&p=1&dlsource=default", true)).getList("list");
		// Category 3 has six items, and the first one's name contains 面膜.
		assertEquals(6, other.size());
		assertTrue(other.get(0).getString("name").contains("面膜"));
	}

	@Test
	public void rawBodyIsReadAsSent() {
		String json = DirectoryContent.retrieveContent("news/add", "pic=a.jpg;&istop=1&info=今天 买了 a+b&userid=20001", false);
		ModelBean news = r(json).getModel("news");
		assertEquals("今天 买了 a+b", news.getString("info"));
		// The trailing semicolon of pic survives unchanged.
		assertEquals("a.jpg;", news.getString("pic"));
	}
}
