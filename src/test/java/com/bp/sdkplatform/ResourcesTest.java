/*
 * A Robolectric test that inflates a layout through the generated R class, checks that its content
 * view is a TextView, and checks that MResource's name lookup returns the same layout id.
 */
package com.bp.sdkplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bp.sdkplatform.util.MResource;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void layoutReadAsRInflatesAndMResourceFindsSameId() {
		Context ctx = RuntimeEnvironment.getApplication();
		View v = LayoutInflater.from(ctx).inflate(R.layout.bp_public_dialog, null);
		assertTrue(v.findViewById(R.id.bp_dialog_content) instanceof TextView);
		assertEquals(R.layout.bp_public_dialog, MResource.findLayout(ctx, "bp_public_dialog"));
	}
}
