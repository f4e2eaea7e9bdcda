/*
 * Checks that Res, once given the application by Res.init, maps resource names to the generated R
 * ids for layouts, widget ids and drawables, and answers 0 for a name with no resource.
 */
package cn.ralrilix.ditan.addpic;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.torvirex.client.activity.R;

@RunWith(RobolectricTestRunner.class)
public class ResTest {

	@Test
	public void resolvesByNameAndGivesZeroForUnknown() {
		Res.init(RuntimeEnvironment.getApplication());
		assertEquals(R.layout.home, Res.getLayoutID("home"));
		assertEquals(R.id.bom_1_btn, Res.getWidgetID("bom_1_btn"));
		assertEquals(R.drawable.home001, Res.getDrawableID("home001"));
		// Android never assigns 0 as a resource id, so callers can test a lookup against 0.
		assertEquals(0, Res.getWidgetID("no_such_view"));
		assertEquals(0, Res.getLayoutID("no_such_layout"));
	}
}
