/*
 * Checks the order of the analytics events logged under the Analytics tag. events() keeps the last
 * space-separated word of each message. Launching logs three events, and opening live video adds
 * two more.
 */
package com.elrorex.hispantv;

import static org.junit.Assert.assertEquals;

import com.elrorex.hispantv.PageLive.PLive;
import com.elrorex.hispantv.PageMain.PMain;
import com.elrorex.hispantv.stubs.AppStart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class UsageEventsTest extends AppTest
{
	private static List<String> events()
	{
		List<String> events = new ArrayList<String>();
		for (ShadowLog.LogItem hit : ShadowLog.getLogsForTag("Analytics"))
			events.add(hit.msg.substring(hit.msg.lastIndexOf(' ') + 1));
		return events;
	}

	@Test
	public void eachPageAndActionSendsItsEventInOrder() throws Exception
	{
		PMain main = AppStart.launch();
		AppStart.waitFor(() -> events().size() == 3);
		main.liveClick(null);
		AppStart.follow(main, PLive.class);
		AppStart.waitFor(() -> events().size() == 5);
		assertEquals(Arrays.asList("ApplicationOpen", "NewsCategory", "NewsCategory", "PageLive", "PageLiveOrClip"), events());
	}
}
