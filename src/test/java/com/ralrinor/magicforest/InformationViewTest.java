/*
 * Follows the information button from BasicMenu to InformationView and back. It checks the started
 * screen's class, the start of its text, and that go_back finishes it.
 */
package com.ralrinor.magicforest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InformationViewTest {

	@Test
	public void infoButtonOpensTheTextAndBackReturns() {
		BasicMenu menu = Robolectric.buildActivity(BasicMenu.class).setup().get();
		menu.findViewById(R.id.button_information).performClick();
		// The menu opens this screen for a result, so the intent is read from the for-result
		// queue.
		Intent intent = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals(InformationView.class.getName(), intent.getComponent().getClassName());

		InformationView info = Robolectric.buildActivity(InformationView.class, intent).setup().get();
		TextView text = info.findViewById(R.id.information_text);
		assertTrue(text.getText().toString().startsWith("Magic Forest"));
		info.findViewById(R.id.go_back).performClick();
		assertTrue(info.isFinishing());
	}
}
