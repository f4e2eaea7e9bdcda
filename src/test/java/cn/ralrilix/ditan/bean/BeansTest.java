/*
 * Checks two model rules under Robolectric. ModelBean setters and getters agree on mixed-case
 * keys. UserBean stores uid and token through a Context, so a freshly built UserBean reads both
 * back.
 */
package cn.ralrilix.ditan.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import cn.ralrilix.ditan.data.GlobalData;

/**
 * 数据模型: 键不分大小写; 用户的 token 和 uid 各存各的
 */
@RunWith(RobolectricTestRunner.class)
public class BeansTest {

	@Test
	public void mixedCaseKeysAreFoundByEveryGetter() {
		ModelBean bean = new ModelBean();
		bean.setString("shareUrl", "http://www.app.example/s.html");
		bean.setBoolean("isNew", true);
		assertEquals("http://www.app.example/s.html", bean.getString("shareUrl"));
		assertTrue(bean.getBoolean("isNew"));
	}

	@Test
	public void tokenIsKeptAfterRestartWithoutLosingUid() {
		Context context = RuntimeEnvironment.getApplication();
		GlobalData.userBean.setUid(context, "1001"); // 登录保存的用户
		// The token is written through a different instance than the uid. The new bean must still
		// see both, so neither write may wipe the other.
		new UserBean().setToken(context, "tk_2001");

		UserBean restarted = new UserBean();
		assertEquals("1001", restarted.getUid(context));
		assertEquals("tk_2001", restarted.getToken(context));
	}
}
