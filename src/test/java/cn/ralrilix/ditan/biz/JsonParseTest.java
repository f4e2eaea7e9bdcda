/*
 * Checks JsonParse.getJsonPareseData. A JSON reply becomes nested ModelBean objects whose keys
 * match in any case. Arrays of objects become lists of beans and arrays of strings become string
 * lists, JSON null reads back as null, and empty or non-JSON input gives null instead of throwing.
 */
package cn.ralrilix.ditan.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;

import cn.ralrilix.ditan.bean.ModelBean;
import cn.ralrilix.ditan.bean.ResultData;

public class JsonParseTest {

	@Test
	public void replyBecomesModelTree() {
		ResultData data = JsonParse.getJsonPareseData(
				"{\"R\":{\"Info\":\"ok\",\"page\":2,\"List\":[{\"ItemId\":\"7\",\"gone\":null},{\"itemid\":\"8\"}],"
						+ "\"tags\":[\"a\",\"b\"],\"gone\":null}}");

		ModelBean r = data.getModel("r");
		assertEquals("ok", r.getString("info"));
		// getInt returns a boxed value, hence the cast before comparing.
		assertEquals(2, (int) r.getInt("PAGE"));
		List<ModelBean> list = r.getList("list");
		assertEquals(2, list.size());
		assertEquals("7", list.get(0).getString("itemid"));
		// A key present with a JSON null reads the same as an absent key.
		assertNull(list.get(0).get("gone"));
		assertEquals("8", list.get(1).getString("ItemID"));
		assertEquals("[a, b]", r.getStringList("tags").toString());
		assertNull(r.get("gone"));
	}

	@Test
	public void emptyOrUnreadableReplyGivesNull() {
		assertNull(JsonParse.getJsonPareseData(""));
		assertNull(JsonParse.getJsonPareseData("<html>404</html>"));
	}
}
