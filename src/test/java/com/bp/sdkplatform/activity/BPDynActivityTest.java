/*
 * A Robolectric test of the dynamics screen against the stub PlatformServer. It logs in a game
 * activity, seeds eleven dynamics, opens the screen through BPPlatformEntry, then checks praise,
 * follow, the photo preview and paging. Finally it reopens the screen to confirm that praise and
 * follow are kept, waiting on async results with idleUntil.
 */
package com.bp.sdkplatform.activity;

import static com.evtarex.dmxklApp.TestSupport.idleUntil;
import static com.evtarex.dmxklApp.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.stub.PlatformServer;
import com.bp.sdkplatform.util.MResource;
import com.evtarex.dmxklApp.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BPDynActivityTest {
	private Activity dyn;

	/**
	 * Looks views up by resource name through MResource, the same way the SDK does.
	 */
	private View view(Activity a, String name) {
		return a.findViewById(MResource.findViewId(a, name));
	}

	private String page() {
		// The page label reads current/total, such as "1/10".
		return ((TextView) view(dyn, "bp_page_index_textview")).getText().toString();
	}

	private Activity open(Activity game) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Clearing queued intents makes getNextStartedActivity return the one BPAccessDynamic
		// starts.
		shadowOf(app).clearNextStartedActivities();
		BPPlatformEntry.getInstance().BPAccessDynamic(game);
		dyn = Robolectric.buildActivity(BPDynActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		idleUntil(() -> page().equals("1/10"));
		return dyn;
	}

	@Test
	public void dynamicsPageAndPraiseAndFollowAndShowPhotos() throws Exception {
		PlatformServer server = TestSupport.server();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// A nanoTime suffix gives each run its own user on the stub server.
		TestSupport.login(game, "dynreader" + System.nanoTime() % 100000);
		server.addDynamic("70001", "老玩家", "最早的一条");
		for (int i = 2; i <= 10; i++) {
			server.addDynamic("70001", "老玩家", "第" + i + "条");
		}
		// Ten dynamics come from one author, then one with two photo URLs from another.
		server.addDynamic("70002", "攻略君", "带图的心得", "http://img.example/a.png", "http://img.example/b.png");
		open(game);
		ListView list = (ListView) view(dyn, "bp_dyn_listview");
		// Each page shows one row, and the newest dynamic comes first.
		idleUntil(() -> list.getChildCount() == 1);
		View row = list.getChildAt(0);
		assertTrue(texts(row), texts(row).startsWith("攻略君\n"));
		assertTrue(texts(row).contains("带图的心得\n"));

		View praise = view(dyn, "bp_praise_btn");
		praise.performClick();
		idleUntil(() -> !praise.isEnabled());
		// The praise reaches the server exactly once and leaves the button disabled.
		assertEquals(1, server.received("praise").size());

		TextView follow = (TextView) row.findViewById(MResource.findViewId(dyn, "dyn_attention_btn"));
		assertEquals("关注", follow.getText().toString());
		follow.performClick();
		// The view is looked up again through the list's current first child, since the row may be
		// rebuilt after following.
		idleUntil(() -> "已关注".equals(((TextView) list.getChildAt(0).findViewById(follow.getId())).getText().toString()));

		GridView photos = (GridView) row.findViewById(MResource.findViewId(dyn, "gridview"));
		idleUntil(() -> photos.getChildCount() == 2);
		// Clicking the second photo opens the preview with tag 13, showing image 2 of 2.
		photos.performItemClick(photos.getChildAt(1), 1, 1);
		Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity preview = Robolectric.buildActivity(BPPublicActivity.class, gallery).setup().get();
		assertEquals(13, gallery.getIntExtra("tag", 0));
		assertEquals("2/2", ((TextView) view(preview, "bp_image_pre_index")).getText().toString());

		// Nine presses go from page 1 to page 10, and the label updates at once.
		for (int i = 2; i <= 10; i++) {
			view(dyn, "bp_page_down_btn").performClick();
		}
		assertEquals("10/10", page());
		// Paging past the known last page raises the total to 11, and page 11 holds the oldest
		// dynamic.
		view(dyn, "bp_page_down_btn").performClick();
		idleUntil(() -> page().equals("10/11"));
		view(dyn, "bp_page_down_btn").performClick();
		assertEquals("11/11", page());
		idleUntil(() -> texts(list).contains("最早的一条\n"));
		view(dyn, "bp_page_up_btn").performClick();
		assertEquals("10/11", page());

		view(dyn, "bp_left_btn").performClick();
		assertTrue(dyn.isFinishing());

		// opened again, the praised item keeps its praise off and the follow list marks the author followed
		open(game);
		assertFalse(view(dyn, "bp_praise_btn").isEnabled());
		// Paging down and back up re-renders the list, repeated until a row shows the followed
		// state.
		idleUntil(() -> {
			view(dyn, "bp_page_down_btn").performClick();
			view(dyn, "bp_page_up_btn").performClick();
			return texts(view(dyn, "bp_dyn_listview")).contains("已关注");
		});
	}
}
