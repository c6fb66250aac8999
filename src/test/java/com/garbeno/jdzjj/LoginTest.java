/*
 * Drives the login, start-up and about screens against a local OA server and checks where each
 * flow ends up: the started intent, the user and department kept in StaticParam, toasts, dialogs
 * and the contacts stored in the database. Several tests run a second server with serverWith,
 * which copies the seed file with one text swapped and points StaticParam.API_URL at the new
 * server. Each of those tests stops its server in a finally block. StaticParam fields are static,
 * so the assertions read whatever the last login wrote there. Asynchronous steps are awaited with
 * waitFor conditions before any assertion.
 */
package com.garbeno.jdzjj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.garbeno.jdzjj.activity.LoginActivity;
import com.garbeno.jdzjj.activity.MainActivity;
import com.garbeno.jdzjj.activity.StartUpActivity;
import com.garbeno.jdzjj.activity.setting.AboutActivity;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.db.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import oaserver.OaServer;

/** Logging in: the contact sync and the home, departments, wrong passwords, remembered logins, update checks. */
public class LoginTest extends AppTest {
	@Test
	public void loginSyncsContactsAndOpensTheHome() throws Exception {
		LoginActivity login = login("zhangsan");
		// The home opens when the chat login reports it is connected.
		Intent home = shadowOf(login).getNextStartedActivity();
		// The helper has already logged in, so the next intent started by the login screen must be
		// the home.
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// These are the seeded ids of this user, read from static state rather than from the
		// intent.
		assertEquals("u1", StaticParam.USER_ID);
		assertEquals("d1", StaticParam.DEPT_ID);
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		// Looking up someone other than the logged-in user shows that the sync stored other people
		// as well.
		assertEquals("李四", db.queryPersonPid(db.getReadableDatabase(), "lisi").get(0).getUserName());
	}

	@Test
	public void aLogUserWithMoreOtherMenusGetsTheWorkLogOnce() throws Exception {
		login("fenju");
		StringBuilder own = new StringBuilder();
		// Each name is followed by a comma, so order, gaps and a duplicate work-log entry all show
		// up in one string compare.
		for (com.garbeno.jdzjj.bean.ChannelItem c : StaticParam.USERCHANNElLIST) {
			own.append(c.getName()).append(',');
		}
		assertEquals("公文处理,通知公告,工作日志,", own.toString());
		// The menus the user did not get go to the other list, and there must be exactly three of
		// them.
		assertEquals(3, StaticParam.OTHERCHANNElLIST.size());
	}

	@Test
	public void aUserOfTwoDepartmentsPicksOne() throws Exception {
		startChat();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.cardNumAuto)).setText("zhaoliu");
		((EditText) login.findViewById(R.id.passwordET)).setText("zhaoliu");
		click(login, R.id.login);
		// The first submit asks which department to use.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// 取消 leaves the form usable: no dialog stays.
		AlertDialog cancelled = ShadowAlertDialog.getLatestAlertDialog();
		cancelled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Cancelling must leave no dialog showing before the form is submitted again.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		click(login, R.id.login);
		// This compares by identity, so the wait ends only when a new dialog appears. The
		// cancelled one stays the latest until then.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != cancelled);
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, pick.getListView().getCount());
		// Item 1 is the second department, which the next asserts expect to be d3.
		shadowOf(pick).clickOnItem(1);
		pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(login::isFinishing);
		assertEquals("d3", StaticParam.DEPT_ID);
		assertEquals("信息科", StaticParam.DEPT_NAME);
	}

	@Test
	public void aWrongPasswordKeepsTheForm() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.cardNumAuto)).setText("zhangsan");
		((EditText) login.findViewById(R.id.passwordET)).setText("wrong");
		click(login, R.id.login);
		waitFor(() -> toastIs("用户名或密码错误！"));
		assertFalse(login.isFinishing());
		// Null means no activity was started at all.
		assertNull(shadowOf(login).getNextStartedActivity());
		// The push token comes with the app id from the app's config.
		waitFor(() -> ShadowLog.getLogsForTag("Token:").stream().anyMatch(l -> l.msg.startsWith("token:获取token：")));
	}

	@Test
	public void rememberedLoginsFillAndSubmitTheForm() throws Exception {
		startChat();
		LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) first.findViewById(R.id.cardNumAuto)).setText("lisi");
		((EditText) first.findViewById(R.id.passwordET)).setText("lisi");
		click(first, R.id.login);
		// The first login saves the credentials that the later starts read back.
		waitFor(first::isFinishing);
		// Saved password only: the next start fills the form and waits.
		LoginActivity second = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("lisi", text(second, R.id.cardNumAuto));
		assertEquals("lisi", text(second, R.id.passwordET));
		assertFalse(second.isFinishing());
		// With auto-login ticked too, the next start logs in by itself.
		((CheckBox) second.findViewById(R.id.autologinCB)).setChecked(true);
		click(second, R.id.login);
		waitFor(second::isFinishing);
		// Nothing is typed on the third start, so finishing and opening the home can only come
		// from the saved auto-login.
		LoginActivity third = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitFor(third::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(third).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aNewerServerVersionOffersTheDownload() throws Exception {
		// The seed's version goes from 1 to 2. The unchanged seed, used in
		// theSameVersionGoesOnToLogin, counts as the same version.
		OaServer newer = serverWith("\"version\": \"1\"", "\"version\": \"2\"");
		try {
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(login::isFinishing);
			Intent download = shadowOf(login).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, download.getAction());
			// The download link is built from API_URL, which now points at the replacement server.
			assertTrue(download.getDataString().startsWith(StaticParam.API_URL + "files/"));

			StartUpActivity start = Robolectric.buildActivity(StartUpActivity.class).setup().get();
			// The start-up screen must raise its own offer (a dialog other than the one already
			// accepted) and wait instead of moving on.
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
			assertFalse(start.isFinishing());
		} finally {
			newer.stop();
		}
	}

	@Test
	public void aVersionThatIsNoNumberIsReportedAtStartAndInAbout() throws Exception {
		// 1.0.1 is not a plain number, and the start-up screen reports this as a load failure.
		OaServer odd = serverWith("\"version\": \"1\"", "\"version\": \"1.0.1\"");
		try {
			StartUpActivity start = Robolectric.buildActivity(StartUpActivity.class).setup().get();
			String failure = "数据加载失败，请确保网络、服务正常！";
			AlertDialog failed = SettingsTest.dialogSaying(failure);
			assertFalse(start.isFinishing());
			AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
			click(about, R.id.about_update);
			// The identity check makes sure the about screen raised its own failure dialog instead
			// of the wait matching the start-up one.
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != failed
					&& failure.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
			// No progress dialog may be left spinning after the failure.
			assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		} finally {
			odd.stop();
		}
	}

	@Test
	public void aSyncThatCannotBeReadOrStoredEndsTheLoginWithTheFailure() throws Exception {
		// A department without its type; a section without an order, which only the database refuses.
		String[][] changes = {{", \"org_type\": \"2\"", ""}, {"\"d4\", \"px\": \"1\"", "\"d4\", \"px\": \"\""}};
		for (String[] change : changes) {
			OaServer odd = serverWith(change[0], change[1]);
			try {
				// Toasts from the previous round are cleared so toastIs sees only this round's
				// message.
				ShadowToast.reset();
				LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
				((EditText) login.findViewById(R.id.cardNumAuto)).setText("zhangsan");
				((EditText) login.findViewById(R.id.passwordET)).setText("zhangsan");
				click(login, R.id.login);
				waitFor(() -> toastIs("请确保网络通畅！"));
				assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
				assertFalse(login.isFinishing());
				DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
				// An empty result for d1 means the failed sync stored none of the people.
				assertTrue(db.queryPerson(db.getReadableDatabase(), "d1").isEmpty());
			} finally {
				odd.stop();
			}
		}
	}

	/** A server replacement whose seed has one text replaced, with the app pointed at it. */
	static OaServer serverWith(String from, String to) throws Exception {
		// The copy goes to a temp file so the shared seed stays unchanged for the other tests.
		Path seed = Files.createTempFile("seed", ".json");
		String data = new String(Files.readAllBytes(Paths.get("stubs/oa-server/seed.json")), StandardCharsets.UTF_8);
		// String.replace changes every occurrence. If from is not found, the server gets the seed
		// unchanged.
		Files.write(seed, data.replace(from, to).getBytes(StandardCharsets.UTF_8));
		// The server is asked for port 0, and the real port is read back from it.
		OaServer s = new OaServer(0, seed.toString()).start();
		// API_URL is static, so every screen built afterwards in the test talks to this server.
		StaticParam.API_URL = "http://127.0.0.1:" + s.getPort() + "/";
		return s;
	}

	@Test
	public void theSameVersionGoesOnToLogin() {
		// The login screen is built first so the test can check that the start-up flow does not
		// close it.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		StartUpActivity start = Robolectric.buildActivity(StartUpActivity.class).setup().get();
		waitFor(start::isFinishing);
		// With equal versions, start-up finishes and opens the login screen without showing any
		// dialog.
		assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(login.isFinishing());
	}
}
