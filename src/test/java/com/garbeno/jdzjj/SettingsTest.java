/*
 * Robolectric tests for the settings area: changing the password and logging in again, setting,
 * checking and switching off the gesture lock, the about screen's update check, the tool download,
 * and log out. loginWith drives the login form as a user would, draw turns gesture points into
 * touch events over the lock view, and dialogSaying waits for an alert with a given message.
 * StaticParam.ISGUSPWD is static and shared by every test, so it is reset to "0" before and after
 * each one.
 */
package com.garbeno.jdzjj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.garbeno.jdzjj.activity.LoginActivity;
import com.garbeno.jdzjj.activity.MainActivity;
import com.garbeno.jdzjj.activity.setting.AboutActivity;
import com.garbeno.jdzjj.activity.setting.SetPasswordActivity;
import com.garbeno.jdzjj.activity.setting.SettingActivity;
import com.garbeno.jdzjj.activity.setting.ToolActivity;
import com.garbeno.jdzjj.activity.setting.UpdatePwdActivity;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.utils.FileUtil;
import com.garbeno.jdzjj.utils.HttpComm;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Settings: password, gesture lock, about and update, tools, log out. */
public class SettingsTest extends AppTest {
	@Before
	@After
	public void reset() {
		StaticParam.ISGUSPWD = "0";
	}

	SettingActivity settings(String account) throws Exception {
		// Takes the activity the login started off the queue, so it is not taken for one the
		// settings screen starts later.
		shadowOf(login(account)).getNextStartedActivity();
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	/** Logs in as a user does; stops at the wrong-password message. */
	static LoginActivity loginWith(AppTest t, String account, String password) throws Exception {
		if (t.chatServer == null) {
			// The chat server is started once if the test has not started it.
			t.startChat();
		}
		// Old toasts are cleared so an earlier wrong-password toast cannot end the wait.
		ShadowToast.reset();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.cardNumAuto)).setText(account);
		((EditText) login.findViewById(R.id.passwordET)).setText(password);
		click(login, R.id.login);
		// The caller tells success by isFinishing on the returned screen: finished means logged
		// in.
		waitFor(() -> login.isFinishing() || toastIs("用户名或密码错误！"));
		return login;
	}

	/** Draws the gesture through the given points (0-8, row by row). */
	static void draw(Activity a, int... points) {
		View v = a.findViewById(R.id.mLocusPassWordView);
		// The lock is treated as a square of side min(w, h), centred in the view and split into 3
		// by 3 cells.
		float w = v.getWidth(), h = v.getHeight(), side = Math.min(w, h), cell = side / 3;
		float x = 0, y = 0;
		for (int k = 0; k < points.length; k++) {
			// Point p lies in column p % 3 and row p / 3, touched at its cell's centre; e.g. point
			// 5 is column 2, row 1, so x = (w - side) / 2 + 2.5 cell.
			x = (w - side) / 2 + cell * (points[k] % 3) + cell / 2;
			y = (h - side) / 2 + cell * (points[k] / 3) + cell / 2;
			// The first point is pressed down and the rest are moved through.
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// The finger lifts at the last point; with no points it lifts at (0, 0) after no press.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	static AlertDialog dialogSaying(String message) {
		// Waits until the latest alert dialog has exactly this message.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void changedPasswordIsNeededAtTheNextLogin() throws Exception {
		SettingActivity settings = settings("zhangsan");
		click(settings, R.id.rl_mm);
		UpdatePwdActivity up = next(settings, UpdatePwdActivity.class);
		((EditText) up.findViewById(R.id.et_opwd)).setText("wrong1");
		((EditText) up.findViewById(R.id.et_pwd1)).setText("newpass");
		((EditText) up.findViewById(R.id.et_pwd2)).setText("newpass");
		click(up, R.id.btn_submit);
		// A wrong current password gives a toast and leaves the form open.
		waitFor(() -> toastIs("当前密码错误，请重试"));
		((EditText) up.findViewById(R.id.et_opwd)).setText("zhangsan");
		click(up, R.id.btn_submit);
		dialogSaying("修改成功").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		next(up, LoginActivity.class);
		// After the change, the old password is refused and the new one is accepted.
		assertFalse(loginWith(this, "zhangsan", "zhangsan").isFinishing());
		assertTrue(loginWith(this, "zhangsan", "newpass").isFinishing());
	}

	@Test
	public void gestureSetAskedRefusedAndAccepted() throws Exception {
		SettingActivity settings = settings("zhangsan");
		click(settings, R.id.view_switch);
		SetPasswordActivity set = next(settings, SetPasswordActivity.class);
		draw(set, 0, 1, 2, 5);
		// Saving after the first drawing asks for the same pattern again.
		click(set, R.id.tvSave);
		draw(set, 0, 1, 2, 5);
		draw(set, 0, 1, 2);
		assertEquals("两次输入的解锁手势密码图案不一致", text(set, R.id.tips));
		// After a mismatch, saving stays disabled until a matching pattern is drawn.
		assertFalse(set.findViewById(R.id.tvSave).isEnabled());
		draw(set, 0, 1, 2, 5);
		click(set, R.id.tvSave);
		waitFor(set::isFinishing);
		// The next login asks for the gesture.
		SetPasswordActivity ask = next(login("zhangsan"), SetPasswordActivity.class);
		assertEquals("请确认已保存的解锁手势密码图案", text(ask, R.id.tips));
		draw(ask, 0, 3, 6);
		assertEquals("错误的手势密码图案,请重新绘制", text(ask, R.id.tips));
		assertFalse(ask.isFinishing());
		draw(ask, 0, 1, 2, 5);
		next(ask, MainActivity.class);
	}

	@Test
	public void gestureSwitchedOffIsNotAsked() throws Exception {
		// Turns the gesture on directly through the server call, so the login below asks for it.
		JSONObject set = new JSONObject().put("userid", "u1").put("ifGusPwd", "1").put("gusturePwd", "1236");
		assertEquals(0, HttpComm.getData("updatePwd", set).getInt("errorCode"));
		next(login("zhangsan"), SetPasswordActivity.class);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(settings, R.id.view_switch);
		// Switching off finishes when the shared flag reads "0".
		waitFor(() -> StaticParam.ISGUSPWD.equals("0"));
		next(login("zhangsan"), MainActivity.class);
	}

	@Test
	public void aboutCheckOffersANewerVersion() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertTrue(text(about, R.id.about_version).startsWith("For Android V1.0 build1"));
		click(about, R.id.about_update);
		dialogSaying("您所使用的已是最新版本。");
		// An older build installed: the server's version 1 is newer.
		shadowOf(about.getPackageManager()).getInternalMutablePackageInfo(about.getPackageName()).versionCode = 0;
		click(about, R.id.about_update);
		dialogSaying("示例单位移动办公已发布新版本，是否下载更新？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		Intent view = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Accepting opens the server's package URL in a viewer.
		assertEquals(StaticParam.API_URL + "files/jdzjj.apk", view.getDataString());
	}

	@Test
	public void toolDownloadWritesTheFile() throws Exception {
		File apk = new File(FileUtil.apkPath("WPS", 1, ".apk"));
		// The old file is removed so the download runs instead of the already-present dialog.
		apk.delete();
		bindDownloadService();
		ToolActivity tool = Robolectric.buildActivity(ToolActivity.class).setup().get();
		click(tool, R.id.btn_open0);
		// The library posts its callbacks to the main thread a few milliseconds later: let the clock run.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return shadowOf(tool).peekNextStartedActivity() != null;
		});
		// The file holds the body the server sent for the path.
		assertEquals("File /files/WPSOffice_249.apk", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
		Intent open = shadowOf(tool).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(apk.getPath(), open.getData().getPath());
		click(tool, R.id.btn_open0);
		// A second click finds the file and only shows a dialog titled with that message.
		assertEquals("安装包已存在", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
	}

	@Test
	public void logOutReturnsToTheLoginScreen() throws Exception {
		SettingActivity settings = settings("zhangsan");
		// Auto login is switched on in the stored preferences before logging out.
		settings.getSharedPreferences("test", Context.MODE_PRIVATE).edit().putString("autologin", "2").commit();
		click(settings, R.id.rl_log);
		LoginActivity login = next(settings, LoginActivity.class);
		// Log out stores "0", and the login form shows auto login unchecked.
		assertEquals("0", settings.getSharedPreferences("test", Context.MODE_PRIVATE).getString("autologin", ""));
		assertFalse(((CheckBox) login.findViewById(R.id.autologinCB)).isChecked());
		assertFalse(login.isFinishing());
	}
}
