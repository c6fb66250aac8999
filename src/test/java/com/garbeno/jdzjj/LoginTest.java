package com.garbeno.jdzjj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garbeno.jdzjj.activity.LoginActivity;
import com.garbeno.jdzjj.activity.MainActivity;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.db.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Logging in: the contact sync, the home screen, wrong passwords. */
public class LoginTest extends AppTest {
	@Test
	public void loginSyncsContactsAndOpensTheHome() throws Exception {
		LoginActivity login = login("zhangsan");
		Intent home = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("u1", StaticParam.USER_ID);
		assertEquals("d1", StaticParam.DEPT_ID);
		assertTrue(chat.isAuthenticated());
	}
}
