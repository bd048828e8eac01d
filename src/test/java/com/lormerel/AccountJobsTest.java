/*
 * Drives the app through its screens under Robolectric, from launch and login to account,
 * settings, update and push features, and checks both what the screens show and what the shared
 * StandInServer stored. Each test resets that server first and calls Host.end afterwards, so
 * accounts changed by one test do not leak into the next. Screens are reached as a person would
 * reach them: helpers tap views with a real-time pause for the app's double-click guard, follow
 * the activities the app starts, and hand results back as the platform would. Camera, gallery and
 * push clicks are imitated by writing a small PNG or sending the push SDK's broadcast.
 */
package com.lormerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lormerel.activity.AboutMeActivity;
import com.lormerel.activity.ChangeCustomPassActivity;
import com.lormerel.activity.CompleteInfoActivity;
import com.lormerel.activity.ConsumHistoryActivity;
import com.lormerel.activity.EVervifyResultActivity;
import com.lormerel.activity.EpayHistoryActivity;
import com.lormerel.activity.FindSafePassActivity;
import com.lormerel.activity.LogInActivity;
import com.lormerel.activity.MangeActivity;
import com.lormerel.activity.NewDriverActivity;
import com.lormerel.activity.NotifyQuotaActivity;
import com.lormerel.host.Host;
import com.lormerel.module.setting.updateversion.DownloadVersionService;
import com.lormerel.server.Accounts;
import com.lormerel.server.Home;
import com.lormerel.server.StandInServer;
import com.lormerel.tools.CommonUtil;
import com.lormerel.tools.ConstServer;
import com.lormerel.tools.PreferenceUitl;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account, settings, update and push jobs, from the launcher against the stand-in server. */
@RunWith(AppTestRunner.class)
public class AccountJobsTest {

	/**
	 * Login mobiles of the starting accounts: a driver, an owner, and one whose info is not yet
	 * completed.
	 */
	private static final String DRIVER = "13800000001", OWNER = "13800000003", NEWCOMER = "13800000000";
	/**
	 * One server for every test; its accounts are read back to check what the app sent.
	 */
	private final StandInServer server = StandInServer.shared();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void freshServer() throws Exception {
		server.reset();
	}

	/** Lets answers still on their way arrive in this test, not in the next one's start. */
	@After
	public void endRun() {
		Host.end();
	}

	@Test
	public void aNewUserCompletesHisInfoAsADriverWithBothPhotos() throws Exception {
		// Right after login a newcomer gets the dialog offering to complete his info; its button
		// opens the form.
		Activity frame = Host.logIn(Host.launch(), NEWCOMER, server);
		Activity info = open(frame, ShadowDialog.getLatestDialog().findViewById(R.id.complete_now));
		assertTrue(info instanceof CompleteInfoActivity);
		chooseRole(R.id.select_ll_1);
		// The car options arrive by request, so the form is filled only once the spinner holds
		// them.
		carOptionsLoaded(info);
		pickFromList(info, R.id.info_car_name_pre, 1);
		pickFromList(info, R.id.epay_check_type1, 2);
		type(info, R.id.edit_info_nickname, "李雷");
		type(info, R.id.edit_car_number, "陕A12345");
		// One photo by each route, so both the camera and the gallery result paths reach the
		// upload.
		photoByCamera(info, R.id.img_select_jsz);
		photoFromGallery(info, R.id.img_select_xsz);
		click(info.findViewById(R.id.btn_complete));
		// Submitting is asynchronous; on success the form finishes itself, which is what this
		// waits for.
		Host.idleUntil(info::isFinishing);
		assertEquals(info.getString(R.string.complete_success), ShadowToast.getTextOfLatestToast());
		JsonObject a = server.account(NEWCOMER);
		// The role picked with select_ll_1 is stored as SIJI; is_verify 1 marks the photos as sent
		// but not yet reviewed.
		assertEquals("SIJI", a.get("role").getAsString());
		assertEquals("李雷", a.get("name").getAsString());
		assertEquals("陕A12345", a.getAsJsonObject("car").get("car_number").getAsString());
		assertEquals(1, a.get("is_verify").getAsInt());
		assertTrue(a.get("identity").getAsString().endsWith("/verify/images/1.jpg"));
		// The app also remembers locally that the info is complete.
		assertTrue(PreferenceUitl.getSharedPreBoolean(app, "hascomplete", false));
	}

	@Test
	public void aDriverVerifiesHisNameAndOnceReviewedSeesTheStoredImages() throws Exception {
		Activity frame = meTab(DRIVER);
		Activity manage = open(frame, frame.findViewById(R.id.me_mange_account));
		assertEquals(app.getString(R.string.e_renzheng_unset), text(manage, R.id.tx_renzheng_isset));
		Activity verify = open(manage, manage.findViewById(R.id.pre_inv));
		// The form comes prefilled with the name the account already has.
		assertEquals("张伟", text(verify, R.id.edit_true_name));
		photoByCamera(verify, R.id.img_select_jsz);
		photoFromGallery(verify, R.id.img_select_xsz);
		click(verify.findViewById(R.id.btn_vervify_commit));
		// The result screen starts only after the upload answers.
		Host.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		final Activity result = Host.follow(verify);
		assertTrue(result instanceof EVervifyResultActivity);
		// It finishes by itself; its result goes to the verify screen, which then finishes too,
		// and that result moves the account screen to in progress.
		Host.idleUntil(result::isFinishing);
		giveResult(verify, result);
		assertTrue(verify.isFinishing());
		giveResult(manage, verify);
		assertEquals(app.getString(R.string.e_renzheng_ing), text(manage, R.id.tx_renzheng_isset));
		assertEquals(1, server.account(DRIVER).get("is_verify").getAsInt());

		// The server approves; the app learns of it only when the me tab loads the profile again,
		// which leaving for another tab and coming back triggers.
		Accounts.review(server, DRIVER, true);
		click(frame.findViewById(R.id.session));
		click(frame.findViewById(R.id.more));
		Host.idleUntil(() -> Data.getUserData().getIs_verify() == 2);
		// A fresh account screen and verify screen, now in the reviewed state.
		Activity verified = open(open(frame, frame.findViewById(R.id.me_mange_account)), R.id.pre_inv);
		assertEquals("已完成实名认证！", text(verified, R.id.btn_hint));
		final ImageView identity = (ImageView) verified.findViewById(R.id.img_select_jsz);
		// shown through the screen's display options once loaded (the placeholder is set directly)
		Host.idleUntil(() -> identity.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
	}

	@Test
	public void theAccountScreenShowsTheStatesAndChecksForANewVersion() {
		// The driver starts with build 1 installed and no safety password.
		Activity manage = openManage(meTab(DRIVER));
		assertEquals("build(1)", text(manage, R.id.tv_version_code));
		assertEquals(View.VISIBLE, manage.findViewById(R.id.tx_safe_pass_unset).getVisibility());
		click(manage.findViewById(R.id.check_version_pre));
		// Without a newer version the check only toasts.
		waitToast("没有检测到新版本");

		// Version 2 published as optional, so the offer has a way out; the forced case follows in
		// another test.
		Home.publish(server, 2, false);
		click(manage.findViewById(R.id.check_version_pre));
		// The offer dialog appears after the check's answer; its message holds the release notes.
		Host.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("修复已知问题\n优化充值流程", ((TextView) offer.findViewById(R.id.message)).getText().toString());
		// This button hands the APK link to a browser through an ACTION_VIEW intent.
		click(offer.findViewById(R.id.negativeButton));
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://203.0.113.10/apk/lormerel_1.1.0.apk", browser.getDataString());
	}

	@Test
	public void aDriverMovesHisAccountToANewMobileWithTheCodeSentThere() {
		// Changing the mobile needs a code sent to the new number.
		Activity change = open(openManage(meTab(DRIVER)), R.id.pre_change_phone);
		type(change, R.id.edit_new_phone, "13800000009");
		click(change.findViewById(R.id.login_getvcode));
		// The send button turns into a countdown once the code is sent; its leading digits show
		// that.
		Host.idleUntil(() -> text(change, R.id.login_getvcode).matches("\\d+.*"));
		type(change, R.id.edit_sms_vcode, server.lastSmsCode("13800000009"));
		click(change.findViewById(R.id.btn_complete));
		waitToast("手机号码修改成功");
		assertTrue(change.isFinishing());
		// The account is now found only under the new mobile, with user id 10001.
		assertNull(server.account(DRIVER));
		assertEquals(10001, server.account("13800000009").get("user_id").getAsInt());
	}

	@Test
	public void aDriverSetsHisSafetyPasswordWithAQuestion() {
		Activity manage = openManage(meTab(DRIVER));
		Activity set = open(manage, R.id.me_rela_2);
		// The questions load by request; the first one fills the field once they arrive.
		Host.idleUntil(() -> "您母亲的姓名是？".equals(text(set, R.id.qestion_text)));
		// Row 2 is the question the server then stores, checked below.
		pickFromList(set, R.id.qestion_text, 2);
		type(set, R.id.edit_e_answer, "西安");
		type(set, R.id.edit_set_pass, "123456");
		type(set, R.id.edit_set_re_pass, "123456");
		click(set.findViewById(R.id.btn_complete));
		waitToast("安全密码设置成功!");
		JsonObject a = server.account(DRIVER);
		assertEquals("1", a.get("is_safe_set").getAsString());
		assertEquals("您的出生地是？", a.get("safe_question").getAsString());
		assertEquals("123456", a.get("safe_password").getAsString());
		// the account screen now offers to change it, with the question chosen
		Activity change = open(manage, R.id.me_rela_2);
		assertTrue(change instanceof ChangeCustomPassActivity);
		assertEquals("您的出生地是？", text(change, R.id.qestion_text));
	}

	@Test
	public void anOwnerChangesHisSafetyPasswordWithTheOldOne() {
		// The owner starts with a safety password and question already set.
		Activity change = ownerChangePass();
		assertEquals("您母亲的姓名是？", text(change, R.id.qestion_text));
		type(change, R.id.edit_e_answer, "李秀英");
		type(change, R.id.edit_old_pass, "111111");
		type(change, R.id.edit_set_pass, "654321");
		type(change, R.id.edit_set_re_pass, "654321");
		click(change.findViewById(R.id.btn_complete));
		// Only the old password is retyped; the answer and new password from the refused try are
		// submitted again.
		waitToast("原安全密码错误");
		type(change, R.id.edit_old_pass, "123456");
		click(change.findViewById(R.id.btn_complete));
		waitToast("安全密码修改成功");
		assertEquals("654321", server.account(OWNER).get("safe_password").getAsString());
	}

	@Test
	public void anOwnerResetsHisSafetyPasswordWithAnSmsCodeAndTheAnswer() {
		Activity change = ownerChangePass();
		// The reset screen opens from the change screen.
		Activity find = open(change, change.findViewById(R.id.tx_find_pass));
		assertTrue(find instanceof FindSafePassActivity);
		click(find.findViewById(R.id.login_getvcode));
		// The countdown shows the code went out; the code typed is the last one the server sent to
		// the owner.
		Host.idleUntil(() -> text(find, R.id.login_getvcode).matches("\\d+.*"));
		type(find, R.id.edit_new_anser, "李秀英");
		type(find, R.id.edit_set_pass, "112233");
		type(find, R.id.edit_set_re_pass, "112233");
		type(find, R.id.edit_sms_vcode, server.lastSmsCode(OWNER));
		click(find.findViewById(R.id.btn_complete));
		waitToast("安全密码重置成功");
		// The reset screen's result closes the change screen as well.
		giveResult(change, find);
		assertTrue(change.isFinishing());
		assertEquals("112233", server.account(OWNER).get("safe_password").getAsString());
	}

	@Test
	public void aDriverSendsFeedback() {
		Activity feedback = open(openManage(meTab(DRIVER)), R.id.me_feedback_pre);
		click(feedback.findViewById(R.id.btn_complete));
		// The error for an empty message is already the latest toast once the tap's work has run.
		assertEquals(app.getString(R.string.err_feedback1), ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.edit_feedback, "加油站列表希望能按价格排序");
		click(feedback.findViewById(R.id.btn_complete));
		waitToast(app.getString(R.string.succes_feedback));
		// The server keeps feedback as a list; its first entry is this message.
		assertEquals("加油站列表希望能按价格排序",
				server.account(DRIVER).getAsJsonArray("feedback").get(0).getAsString());
	}

	@Test
	public void anOwnerSetsHisBalanceReminderAndSeesItWhenHeComesBack() {
		Activity frame = meTab(OWNER);
		Activity notify = open(frame, frame.findViewById(R.id.onwer_me_rela_1));
		assertTrue(notify instanceof NotifyQuotaActivity);
		// The owner's reminder threshold starts at 1000 on the server.
		assertEquals("1000", text(notify, R.id.edit_e_notify));
		type(notify, R.id.edit_e_notify, "2000");
		click(notify.findViewById(R.id.btn_complete));
		waitToast(app.getString(R.string.succes_notify_null));
		assertEquals("2000", server.account(OWNER).get("reminder").getAsString());
		// A new notify screen shows the saved value.
		assertEquals("2000", text(open(frame, frame.findViewById(R.id.onwer_me_rela_1)), R.id.edit_e_notify));
	}

	@Test
	public void theServicePageLoadsWithTheTokenAndItsLogoutEndsTheSession() throws Exception {
		Activity frame = meTab(DRIVER);
		// Read before the page opens, which must put this same token in its URL.
		String token = server.tokenFor(DRIVER);
		Activity page = open(frame, frame.findViewById(R.id.me_rela_service));
		assertTrue(page instanceof AboutMeActivity);
		assertEquals(app.getString(R.string.e_my_service), text(page, R.id.main_title_name));
		WebView web = (WebView) page.findViewById(R.id.htm_webview);
		assertEquals("http://m.site.example/question?access_token=" + token, shadowOf(web).getLastLoadedUrl());
		// The page's script reaches the app through the interface registered as Android; calling
		// its logout by reflection does what the page's script would do.
		Object bridge = shadowOf(web).getJavascriptInterface("Android");
		java.lang.reflect.Method logout = bridge.getClass().getMethod("logout");
		logout.setAccessible(true);
		logout.invoke(bridge);
		Host.idle();
		assertTrue(Host.follow(page) instanceof LogInActivity);
		assertTrue(frame.isFinishing());
		// A restart lands on login as well, so the session was not kept.
		assertTrue(restart() instanceof LogInActivity);
	}

	@Test
	public void theMeTabShowsTheProfileAndLogoutForgetsTheToken() {
		Activity frame = meTab(DRIVER);
		// The profile values are the driver's on the server, shown as money or a plain count; the
		// mobile keeps its first three and last four digits.
		assertEquals("¥ 2000.00", text(frame, R.id.index_type_1_value));
		assertEquals("¥ 36.00", text(frame, R.id.index_type_2_value));
		assertEquals("80", text(frame, R.id.index_type_3_value));
		assertEquals("138****0001", text(frame, R.id.user_info_phone));
		assertTrue(open(frame, frame.findViewById(R.id.me_rela_logout)) instanceof LogInActivity);
		assertTrue(frame.isFinishing());
		// Logout also clears the push token on the server and the access token in the app.
		Host.idleUntil(() -> "".equals(server.pushToken(DRIVER)));
		assertEquals("", AppController.getInstance().getAccess_token());
		assertTrue(restart() instanceof LogInActivity);
	}

	@Test
	public void aForcedUpdateIsOfferedAndDownloadedWithItsNotification() throws Exception {
		// A forced version 2: the offer must appear right after login.
		Home.publish(server, 2, true);
		Host.logIn(Host.launch(), DRIVER, server);
		Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_version) != null);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(text(offer.findViewById(R.id.tv_version)).startsWith("最新版本：V1.1.0"));
		// Forced, so the cancel row is hidden.
		assertEquals(View.GONE, offer.findViewById(R.id.ll_cancel).getVisibility());
		click(offer.findViewById(R.id.tv_confirm));
		// Confirming starts the download service with the APK path relative to the server.
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals("apk/lormerel_1.1.0.apk", download.getStringExtra("url"));

		// Robolectric's package manager knows no signer, of the app nor of an APK: give both the
		// release signer, and the APK the package it holds (the stand-in serves the app's own APK).
		PackageManager pm = app.getPackageManager();
		Signature release = new Signature(new byte[] {1, 2, 3, 4});
		// The same Signature on the installed app and on the APK makes their signers match.
		shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {release};
		PackageInfo apk = pm.getPackageArchiveInfo(app.getApplicationInfo().sourceDir, 0);
		apk.signatures = new Signature[] {release};
		final File file = new File(ConstServer.PATH_DIRECTORY, app.getString(R.string.app_name) + ".apk");
		// The download's target file is given the APK's package info.
		shadowOf(pm).setPackageArchiveInfo(file.getPath(), apk);

		// The service is built and started here with the confirm intent, since Robolectric does
		// not run a started service by itself.
		Robolectric.buildService(DownloadVersionService.class, download).create().startCommand(0, 1);
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The service reports on notification 0; this waits for its success text.
		Host.idleUntil(() -> shadowOf(nm).getNotification(0) != null && "下载成功".equals(String.valueOf(
				shadowOf(nm).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT))));
		// A length equal to the installed APK shows the download arrived whole.
		assertEquals(new File(app.getApplicationInfo().sourceDir).length(), file.length());
		// After the download the app asks the platform to install the package.
		assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
	}

	@Test
	public void thePushIdIsUploadedAtLoginAndClickedMessagesOpenTheirScreens() {
		Activity login = Host.launch();
		// The push registration id is saved at launch, before login.
		String regId = PreferenceUitl.getSharedPre(app, "uploadregid");
		assertFalse(regId.isEmpty());
		Host.logIn(login, DRIVER, server);
		// Logging in uploads it as the account's push token.
		Host.idleUntil(() -> regId.equals(server.pushToken(DRIVER)));

		// Each message type opens its own screen.
		assertEquals(EpayHistoryActivity.class.getName(), click("recharge", "").getComponent().getClassName());
		assertEquals(NewDriverActivity.class.getName(), click("siji_man", "").getComponent().getClassName());
		Intent system = click("system", "http://m.site.example/news");
		// A system message carries 7 in its data extra and its link in the url extra.
		assertEquals(7, system.getIntExtra("data", 0));
		assertEquals("http://m.site.example/news", system.getStringExtra("url"));
		// In the background the click restarts the app, which opens the screen above its main page.
		ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
				app.getPackageName(), android.os.Process.myPid(), null);
		// Marks the app's process as cached, so the next push click is handled as in the
		// background.
		background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(background));
		// Host.start launches the intent the click returned, and follow returns the screen on top.
		assertTrue(Host.follow(Host.start(click("consume", ""))) instanceof ConsumHistoryActivity);
	}

	// The loading dialog goes only up with a request (CompleteInfoActivity showed it after every early return).
	@Test
	public void completingInfoWithoutAcceptingTheTermsLeavesNoLoadingDialog() {
		Activity frame = Host.logIn(Host.launch(), NEWCOMER, server);
		Activity info = open(frame, ShadowDialog.getLatestDialog().findViewById(R.id.complete_now));
		chooseRole(R.id.select_ll_3);
		carOptionsLoaded(info);
		type(info, R.id.edit_info_nickname, "韩梅梅");
		// After this tap the terms count as not accepted for the submit below.
		click(info.findViewById(R.id.agree_icon));
		click(info.findViewById(R.id.btn_complete));
		assertEquals(app.getString(R.string.inc_error_select_teamservice), ShadowToast.getTextOfLatestToast());
		// The refusal must not leave the form's latest dialog showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void switchingFromTeamDriverBackToDriverShowsTheCarFieldsAgain() {
		Activity frame = Host.logIn(Host.launch(), NEWCOMER, server);
		Activity info = open(frame, ShadowDialog.getLatestDialog().findViewById(R.id.complete_now));
		chooseRole(R.id.select_ll_2);
		// With select_ll_2 the pre_signal_driver section is hidden.
		assertFalse(info.findViewById(R.id.pre_signal_driver).isShown());
		// btn_switch brings back the role dialog that chooseRole uses.
		click(info.findViewById(R.id.btn_switch));
		chooseRole(R.id.select_ll_1);
		assertTrue(info.findViewById(R.id.pre_signal_driver).isShown());
	}

	@Test
	public void aNewUserIsSentToCompleteHisInfoOnEachTapOfTheShopTab() {
		Activity frame = Host.logIn(Host.launch(), NEWCOMER, server);
		// Two taps, so the redirect is not one-off; finishing the form returns to the frame for
		// the next tap.
		for (int tap = 0; tap < 2; tap++) {
			Activity info = open(frame, R.id.forum);
			assertTrue(info instanceof CompleteInfoActivity);
			info.finish();
		}
	}

	// An expired token on the me tab logs out (BasicTrackFragment.logout): the frame goes, the token too.
	@Test
	public void anExpiredTokenOnTheMeTabLeadsToTheLoginScreenForGood() {
		Activity frame = Host.logIn(Host.launch(), DRIVER, server);
		// Resetting the server after login drops the token it issued, so the me tab's request
		// fails as it would with an expired token.
		server.reset();
		click(frame.findViewById(R.id.more));
		Host.idleUntil(frame::isFinishing);
		assertTrue(Host.follow(frame) instanceof LogInActivity);
		// The token is forgotten too: a restart shows login.
		assertTrue(restart() instanceof LogInActivity);
	}

	// The owner's logout (Tab4OwnerFrameworkFragment) forgets the token as well.
	@Test
	public void anOwnersLogoutShowsTheLoginScreenOnRestart() {
		Activity frame = meTab(OWNER);
		assertTrue(open(frame, frame.findViewById(R.id.onwer_me_rela_logout)) instanceof LogInActivity);
		assertTrue(restart() instanceof LogInActivity);
	}

	// ---- the way a person gets there ----

	/** Logs in and opens the "me" tab, its profile loaded. */
	private Activity meTab(String mobile) {
		// The profile counts as loaded once its congzhi value is non-empty.
		final Activity frame = Host.logIn(Host.launch(), mobile, server);
		click(frame.findViewById(R.id.more));
		Host.idleUntil(() -> !Data.getUserData().getCongzhi().isEmpty());
		return frame;
	}

	private static Activity openManage(Activity meTab) {
		Activity manage = open(meTab, meTab.findViewById(R.id.me_mange_account));
		assertTrue(manage instanceof MangeActivity);
		return manage;
	}

	private Activity ownerChangePass() {
		Activity change = open(openManage(meTab(OWNER)), R.id.me_rela_2);
		assertTrue(change instanceof ChangeCustomPassActivity);
		return change;
	}

	private static Activity restart() {
		// Starts the app anew from its launcher intent and returns the first screen shown.
		return Host.follow(Host.start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())));
	}

	/**
	 * Static helpers cannot reach the app field, so they read the application here.
	 */
	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static Activity open(Activity from, int id) {
		return open(from, from.findViewById(id));
	}

	/** Taps the view and starts the screens the app asked for. */
	private static Activity open(Activity from, View view) {
		click(view);
		// Returns the activity the app started from this screen, as Host.follow gives it.
		return Host.follow(from);
	}

	/** A person's tap, apart enough from the last one for the app's double-click guard (real time). */
	private static void click(View view) {
		try {
			// The guard's last tap time is a private static field of CommonUtil, read by
			// reflection.
			java.lang.reflect.Field last = CommonUtil.class.getDeclaredField("lastClickTime");
			last.setAccessible(true);
			// Sleeps whatever is left of 600 ms since that tap: 250 ms after it the wait is 350
			// ms, and after 600 ms or more there is none.
			Thread.sleep(Math.max(0, 600 - (System.currentTimeMillis() - last.getLong(null))));
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
		// performClick returns false when the view has no click listener, which would mean the
		// wrong view was tapped.
		assertTrue(view.performClick());
		// Runs the work the tap queued before the test looks at the result.
		Host.idle();
	}

	private static void chooseRole(int role) {
		// The role dialog is the latest one shown; a role is tapped, then its confirm button.
		Dialog roles = ShadowDialog.getLatestDialog();
		click(roles.findViewById(role));
		click(roles.findViewById(R.id.btn_select_complete));
	}

	/** Opens the list dialog behind the view and picks the row. */
	private static void pickFromList(Activity screen, int id, int row) {
		click(screen.findViewById(id));
		// Every list dialog used here shares this list id.
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.epay_history_pop_list);
		// No row view is passed; position and id are both the row index.
		list.performItemClick(null, row, row);
		Host.idle();
	}

	private static void carOptionsLoaded(final Activity info) {
		// A non-zero count means the car options have arrived.
		Host.idleUntil(() -> ((AdapterView<?>) info.findViewById(R.id.spinner_info_car_name)).getCount() > 0);
	}

	/**
	 * Sets the text directly, without key events.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return text(screen.findViewById(id));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static void waitToast(final String text) {
		try {
			Host.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError e) {
			// Replaces idleUntil's failure with one naming the expected and the latest toast.
			throw new AssertionError("no toast " + text + ", last: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** The callee's result, handed back to the caller as Android does when the callee finishes. */
	private static void giveResult(Activity caller, Activity callee) {
		// The callee's starting intent identifies the request the caller made, so the result
		// arrives with the caller's own request code.
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(),
				shadowOf(callee).getResultIntent());
		Host.idle();
	}

	/** Taps the photo, then "camera": the camera writes a photo to the file it was given. */
	private static void photoByCamera(Activity screen, int photo) throws Exception {
		click(screen.findViewById(photo));
		click(screen.findViewById(R.id.take_phone));
		// The camera intent names the file to write in EXTRA_OUTPUT.
		Intent camera = shadowOf(app()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The uri is turned into a file path and a real image is written there, as a camera app
		// would do.
		writeImage(new File(CommonUtil.getImageAbsolutePath(app(), output)));
		// A camera result carries no data: the app reads the file it handed out.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		Host.idle();
	}

	/** Taps the photo, then "gallery": the picker hands back the uri of an image on the device. */
	private static void photoFromGallery(Activity screen, int photo) throws Exception {
		click(screen.findViewById(photo));
		click(screen.findViewById(R.id.select_from_sd));
		Intent pick = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// An image in the app's files folder, returned as a file uri.
		File image = new File(app().getFilesDir(), "picked.png");
		writeImage(image);
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		Host.idle();
	}

	private static void writeImage(File file) throws Exception {
		// The target folder may not exist yet.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A small blank 40x30 PNG is enough for an image that decodes.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** A push message the user clicks; returns the screen the app asks for. */
	private Intent click(String type, String extra) {
		MiPushMessage message = new MiPushMessage();
		// The content is JSON with the type and extra the app branches on; the values passed here
		// hold no quotes, so plain concatenation yields valid JSON.
		message.setContent("{\"type\":\"" + type + "\",\"extra\":\"" + extra + "\"}");
		// Addressed to the app's own package and marked as clicked, as the push SDK delivers a
		// tapped notification.
		app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName())
				.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message)
				.putExtra(PushMessageReceiver.EXTRA_KIND, PushMessageReceiver.KIND_CLICKED));
		Host.idle();
		// The next started activity is the screen the click asked for.
		return shadowOf(app).getNextStartedActivity();
	}
}
