/*
 * Pins two Tool parsers. urlStringToMap turns a link's query into decoded name-value pairs.
 * getSplitMsg splits a |-joined field without dropping empty pieces.
 */
package cn.prilatix.mstmerchantapp.kit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.prilatix.mstmerchantapp.host.ServerRule;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolTest {
	@Rule
	public final ServerRule server = new ServerRule(false);

	@Test
	public void urlStringToMapReadsTheLinkParametersCustormWebViewActsOn() {
		// The fragment is left out of every value, + and percent escapes are decoded, and a name
		// with no = maps to the empty string.
		Map<String, String> p = Tool.urlStringToMap(
				"http://localhost:18765/web/order?ht=home&newActivity=1&title=%E8%AE%A2%E5%8D%95+301&flag#top");
		assertEquals("home", p.get("ht"));
		assertEquals("1", p.get("newActivity"));
		assertEquals("订单 301", p.get("title"));
		assertEquals("", p.get("flag"));
		assertEquals(4, p.size());
		assertEquals("7001", Tool.urlStringToMap("jy://Ticket?showid=7001").get("showid"));
		// A link with no query gives an empty map, for both web and jy links.
		assertTrue(Tool.urlStringToMap("http://localhost:18765/web/my").isEmpty());
		assertTrue(Tool.urlStringToMap("jy://NoNetwork").isEmpty());
	}

	/** GetWashListOrder joins each field of all orders with "|": the nth piece of every field belongs to the nth order. */
	@Test
	public void getSplitMsgKeepsEmptyFieldsSoTheOrdersStayAligned() {
		assertArrayEquals(new String[] { "粤B12345", "" }, Tool.getSplitMsg("粤B12345|")); // the last order has no plate
		assertArrayEquals(new String[] { "", "", "13700000503" }, Tool.getSplitMsg("||13700000503"));
		assertArrayEquals(new String[] { "" }, Tool.getSplitMsg("")); // one order, field empty
		// null gives an empty array, not the single empty piece that the empty string gives.
		assertEquals(0, Tool.getSplitMsg(null).length);
	}
}
