/*
 * Robolectric tests of startup and exit: the splash screen's permission request for storage and
 * phone state, the login form it opens, the privacy link, and back on the login screen. When the
 * permissions are denied, the test steps through the permission library's own activities, refuses
 * every permission, opens the system settings from the dialog, grants the permissions there, and
 * returns to the splash.
 */
package com.garbeno.jdzjj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.garbeno.jdzjj.activity.LoginActivity;
import com.garbeno.jdzjj.activity.PrivacyActivity;
import com.garbeno.jdzjj.activity.SplashActivity;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Start, privacy and exit: the launcher's permissions, the login form, leaving the app. */
public class StartTest extends AppTest {
	static final String[] PERMISSIONS = { Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE };

	@Test
	public void grantedPermissionsOpenTheLoginForm() {
		Application app = RuntimeEnvironment.getApplication();
		// Granted before the splash starts, the permissions need no request.
		shadowOf(app).grantPermissions(PERMISSIONS);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> true);
		LoginActivity login = next(splash, LoginActivity.class);
		assertTrue(splash.isFinishing());
		assertNotNull((EditText) login.findViewById(R.id.cardNumAuto));
		assertNotNull((EditText) login.findViewById(R.id.passwordET));
		// The form starts with save password checked and auto login unchecked.
		assertTrue(((CheckBox) login.findViewById(R.id.savePasswordCB)).isChecked());
		assertFalse(((CheckBox) login.findViewById(R.id.autologinCB)).isChecked());
		assertNotNull((Button) login.findViewById(R.id.login));
	}

	@Test
	public void deniedPermissionsKeepTheSplashUntilTheSettingsGrantThem() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> true);
		// The library's own activity first asks whether to explain, then requests; the user denies.
		PermissionActivity pa = null;
		// The library may start more than one of its activities before one records a request, so
		// up to three started intents are built in turn.
		for (int i = 0; i < 3 && (pa == null || shadowOf(pa).getLastRequestedPermission() == null); i++) {
			Intent ask = shadowOf(splash).getNextStartedActivity();
			assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
			pa = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
			waitFor(() -> true);
		}
		String[] asked = shadowOf(pa).getLastRequestedPermission().requestedPermissions;
		int[] denied = new int[asked.length];
		java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
		// Every permission is refused with the same request code the library used.
		pa.onRequestPermissionsResult(shadowOf(pa).getLastRequestedPermission().requestCode, asked, denied);
		waitFor(() -> toastIs("失败提示"));
		assertFalse(splash.isFinishing());
		// Draining the started intents checks that none opened the login form; intents without a
		// component are allowed.
		for (Intent i; (i = shadowOf(splash).getNextStartedActivity()) != null;) {
			assertNotEquals(LoginActivity.class.getName(), i.getComponent() == null ? null : i.getComponent().getClassName());
		}
		// The dialog opens the system settings; granted there, the login form follows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		Intent settings = shadowOf(splash).getNextStartedActivity();
		assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		// The settings result arrives after the grant, so the splash finds the permissions and
		// goes on.
		shadowOf(splash).receiveResult(settings, Activity.RESULT_OK, null);
		waitFor(() -> true);
		next(splash, LoginActivity.class);
	}

	@Test
	public void privacyLinkOpensThePolicy() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.privacy);
		PrivacyActivity privacy = next(login, PrivacyActivity.class);
		assertFalse(privacy.isFinishing());
	}

	@Test
	public void backOnLoginFinishesEveryActivity() {
		// The splash is only created, so it is still open when back is pressed on the login
		// screen.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(login.isFinishing());
		// Back on the login screen finishes the splash as well.
		assertTrue(splash.isFinishing());
	}
}
