/*
 * Checks the join screen, with no server needed: the join button starts a call intent, and the
 * login button opens LoginActivity and closes this screen.
 */
package com.bradavo.news.ui.publics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bradavo.mynews.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JoinNewsActivityTest {

	@Test
	public void joinDialsAndLoginOpensLogin() {
		JoinNewsActivity a = Robolectric.buildActivity(JoinNewsActivity.class).setup().get();
		a.findViewById(R.id.join).performClick();
		// The call intent is only recorded by Robolectric, so no dialer runs; the test checks its
		// action and tel: data.
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:55555", call.getDataString());

		a.findViewById(R.id.login).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Opening login also finishes this screen.
		assertTrue(a.isFinishing());
	}
}
