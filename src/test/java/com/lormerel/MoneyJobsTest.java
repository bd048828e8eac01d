/*
 * Drives the home entries and the money flows (top-ups, recharge and consumption records, paying
 * from the balance, coupons and orders) under Robolectric, against a shared server reset before
 * every test. Tests log in through Host and reach screens in one of two ways. open clicks, waits
 * for a queued start and follows it, while clicked only takes the requested class without starting
 * it. Lists are awaited with waitRows, and a finished screen's result is handed to the one below
 * with returnResult. WXAPIFactory.payResultForTests is a static that a paid test sets to 0, and an
 * @After puts it back to -2.
 */
package com.lormerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lormerel.activity.AboutMeActivity;
import com.lormerel.activity.ConsumHistoryActivity;
import com.lormerel.activity.ConsumptionActivity;
import com.lormerel.activity.CouponsFragment;
import com.lormerel.activity.EpayActivity;
import com.lormerel.activity.EpayHistoryActivity;
import com.lormerel.activity.EpayResultActivity;
import com.lormerel.activity.FrameworkActivity;
import com.lormerel.activity.HuoDongActivity;
import com.lormerel.activity.KamoHuoyunListActivity;
import com.lormerel.activity.KamoPayActivity;
import com.lormerel.activity.KamoProductListAcitivity;
import com.lormerel.activity.KamopayResultActivity;
import com.lormerel.activity.MyProductorderActivity;
import com.lormerel.activity.MyorderActivity;
import com.lormerel.activity.NewNavigtionActivity;
import com.lormerel.activity.NewsActivity;
import com.lormerel.activity.YouhuiquanActivity;
import com.lormerel.host.Host;
import com.lormerel.server.Money;
import com.lormerel.server.StandInServer;
import com.lormerel.tools.PreferenceUitl;
import com.lormerel.view.AutoSkipViewPager;
import com.lormerel.wxapi.WXEntryActivity;
import com.lormerel.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zbar.lib.CaptureActivity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home and money jobs, from the launcher against the stand-in server. */
@RunWith(AppTestRunner.class)
public class MoneyJobsTest {

	/** A driver without a safety password, and one with 123456 (money seed), balance 300.00. */
	private static final String DRIVER = "13800000001", PAYER = "13800000061";

	/**
	 * The instance outlives each test, which is why freshServer resets it.
	 */
	private final StandInServer server = StandInServer.shared();

	@Before
	public void freshServer() {
		// Balances and record states change in these tests. For example, paying a consumption
		// takes PAYER from 300.00 down to 200.00, and other tests expect 300.00 again.
		server.reset();
	}

	@After
	public void weChatUnpaidAgain() {
		// The static field is not reset between tests by itself. Restoring -2 makes the next
		// top-up end with the unpaid answer again.
		WXAPIFactory.payResultForTests = -2;
	}

	// ---- home ----

	@After
	public void endRun() {
		// Ends the app run started by Host.launch after every test.
		Host.end();
	}

	@Test
	public void theNavigationPageShowsTheIndexBannersAndItsButtonsLeadOn() {
		Host.logIn(Host.launch(), DRIVER, server);
		// A second launch after logging in opens the navigation page, not the login flow.
		final Activity nav = Host.launch();
		assertTrue(nav instanceof NewNavigtionActivity);
		// The banner data is awaited in preferences under "ad_info_index" before the pager's 2
		// pages are counted.
		Host.idleUntil(() -> !PreferenceUitl.getSharedPre(nav, "ad_info_index").isEmpty());
		assertEquals(2, ((AutoSkipViewPager) nav.findViewById(R.id.auto_skip_viewpager)).getAdapter().getCount());
		// Each button is checked by the screen it requests. None of these screens is started.
		assertEquals(FrameworkActivity.class, clicked(nav, R.id.btn_home));
		assertEquals(KamoProductListAcitivity.class, clicked(nav, R.id.btn_jifen));
		assertEquals(EpayActivity.class, clicked(nav, R.id.btn_cz));
	}

	@Test
	public void theDriverHomeTabShowsTheLoginBannersAndItsEntries() {
		Activity frame = Host.logIn(Host.launch(), DRIVER, server);
		assertEquals(2, ((AutoSkipViewPager) frame.findViewById(R.id.auto_skip_viewpager)).getAdapter().getCount());
		assertEquals(ConsumHistoryActivity.class, clicked(frame, R.id.tab1_consum));
		assertEquals(NewsActivity.class, clicked(frame, R.id.tab1_news));
		assertEquals(EpayHistoryActivity.class, clicked(frame, R.id.tab1_epay_history));
		assertEquals(KamoProductListAcitivity.class, clicked(frame, R.id.tab1_kamo));
		assertEquals(HuoDongActivity.class, clicked(frame, R.id.tab1_huodong));
	}

	@Test
	public void newsPageByPageAndARowOpensItsPage() {
		Activity news = open(Host.logIn(Host.launch(), DRIVER, server), R.id.tab1_news);
		ListView list = news.findViewById(R.id.car_list);
		// The first news page has 10 rows, and the load-more tap adds 2 more, for 12.
		waitRows(list, 10);
		assertEquals("油品质量抽检结果公布", text(row(list, 0), R.id.new_title));
		loadMore(list);
		waitRows(list, 12);
		// tapRow adds the header count, so data index 11 is the last row loaded.
		Intent page = tapRow(list, 11);
		assertEquals(8, page.getIntExtra("data", 0));
		assertEquals("http://m.app.example/news/1", page.getStringExtra("url"));
	}

	@Test
	public void activitiesListAndARowOpensItsPage() {
		Activity list = open(Host.logIn(Host.launch(), DRIVER, server), R.id.tab1_huodong);
		ListView rows = list.findViewById(R.id.car_list);
		// The first activity row opens the web page screen with its own extras.
		waitRows(rows, 3);
		Intent page = tapRow(rows, 0);
		assertEquals(AboutMeActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(4, page.getIntExtra("data", 0));
		assertEquals("http://m.app.example/activity/3", page.getStringExtra("url"));
	}

	@Test
	public void afterAFailedAnswerPullingDownLoadsTheNews() {
		pullingDownAfterAFailedAnswerLoads("/news/list", 40321, "新闻暂不可用", R.id.tab1_news, R.id.car_list, 10);
	}

	@Test
	public void afterAFailedAnswerPullingDownLoadsTheActivities() {
		pullingDownAfterAFailedAnswerLoads("/activity/list", 40500, "系统繁忙，请稍后再试", R.id.tab1_huodong, R.id.car_list, 3);
	}

	/** The list behind the home tab's entry gets the path's error first (shown as a toast), then a pull-down. */
	private void pullingDownAfterAFailedAnswerLoads(String path, int errcode, final String errmsg, int entry, int listId, int count) {
		Activity frame = Host.logIn(Host.launch(), DRIVER, server);
		// The failure is queued before the list opens, so the list's very first request gets the
		// error code and message.
		Money.failNext(path, errcode, errmsg);
		Activity list = open(frame, entry);
		// The failed answer's message appears as a toast, word for word.
		Host.idleUntil(() -> errmsg.equals(ShadowToast.getTextOfLatestToast()));
		ListView rows = list.findViewById(listId);
		// The pull-down sends the request again, which this time succeeds and fills the first
		// page.
		pullDown(rows);
		waitRows(rows, count);
	}

	@Test
	public void theScanButtonOpensTheScanner() {
		Host.logIn(Host.launch(), DRIVER, server);
		// The scan button is on the navigation page, so it is reached by launching after login.
		Activity scan = open(Host.launch(), R.id.btn_saoma);
		assertTrue(scan instanceof CaptureActivity);
	}

	// ---- money ----

	@Test
	public void topUpOrdersOnTheServerAndWeChatAnswersUnpaid() {
		Host.logIn(Host.launch(), DRIVER, server);
		Activity epay = open(Host.launch(), R.id.btn_cz);
		((EditText) epay.findViewById(R.id.edit_epay_money)).setText("200");
		Activity wx = open(epay, R.id.btn_epay_pay);
		// The WeChat pay callback screen is started, and with the default -2 it shows the
		// cancelled text first.
		assertTrue(wx instanceof WXPayEntryActivity && !wx.isFinishing());
		assertEquals("支付取消", text(wx.getWindow().getDecorView(), R.id.pay_result_tip));
		// Advancing the main looper by 500 ms runs the callback's delayed close. After that the
		// failure toast shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(wx.isFinishing());
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		// The top-up page stays open and the success flag stays false.
		assertTrue(!epay.isFinishing() && !ConsumptionActivity.isPaySuccess);
		// The order was created on the server before payment, with the typed amount formatted to
		// two decimals.
		JsonObject order = Money.recharges(DRIVER).get(0);
		assertEquals("200.00", order.get("money").getAsString());
		assertEquals(1, order.get("pay_state").getAsInt());
	}

	@Test
	public void aPaidTopUpShowsSuccessAndMarksTheRecordPaid() {
		Activity history = open(Host.logIn(Host.launch(), DRIVER, server), R.id.tab1_epay_history);
		ListView list = history.findViewById(R.id.epay_history_list);
		waitRows(list, 20);
		// The fifth row of the first page is a top-up still awaiting payment. Its state label
		// doubles as the button that reopens it.
		View unpaid = row(list, 4);
		assertEquals("去支付", text(unpaid, R.id.a_epay_info_state));
		Activity epay = open(history, unpaid.findViewById(R.id.a_epay_info_state));
		((EditText) epay.findViewById(R.id.edit_epay_money)).setText("250");
		// 0 makes the pay callback report success, which opens the result screen instead.
		WXAPIFactory.payResultForTests = 0;
		Activity result = open(epay, R.id.btn_epay_pay);
		assertTrue(result instanceof EpayResultActivity);
		// A successful top-up sets the static success flags on both the consumption and grab pay
		// screens.
		assertTrue(ConsumptionActivity.isPaySuccess && KamoPayActivity.isPaySuccess);
		assertEquals(View.VISIBLE, result.findViewById(R.id.consum_view_sussces).getVisibility());
		result.findViewById(R.id.action_left).performClick();
		// Results go back one level at a time. returnResult checks that the top-up page finishes
		// on its result before the history gets its result and reloads.
		returnResult(result, epay);
		returnResult(epay, history);
		assertEquals("已完成", text(row(list, 4), R.id.a_epay_info_state));
	}

	@Test
	public void rechargeRecordsPageAndFilterByTypeAndDate() {
		Activity history = open(Host.logIn(Host.launch(), DRIVER, server), R.id.tab1_epay_history);
		ListView list = history.findViewById(R.id.epay_history_list);
		waitRows(list, 20);
		loadMore(list);
		// The first recharge page has 20 records, and load-more adds the last 3.
		waitRows(list, 23);
		// Popup position 2 is the type asserted next. The filter is sent only when
		// btn_check_history is tapped.
		chooseType(history, 2);
		assertEquals("支付宝充值", text(history.getWindow().getDecorView(), R.id.check_type1));
		history.findViewById(R.id.btn_check_history).performClick();
		waitRows(list, 4);
		// Position 0 clears the type filter, bringing back the first 20 rows.
		chooseType(history, 0);
		history.findViewById(R.id.btn_check_history).performClick();
		waitRows(list, 20);
		// A single day leaves one record, whose time the row shows.
		chooseDate(history, 2024, 4, 7);
		history.findViewById(R.id.btn_check_history).performClick();
		waitRows(list, 1);
		assertEquals("2024-04-07 08:10:00", text(row(list, 0), R.id.e_epay_indo_time));
	}

	@Test
	public void afterAFailedAnswerPullingDownLoadsTheRecords() {
		Activity frame = Host.logIn(Host.launch(), DRIVER, server);
		// Only the recharge records path fails, and only once.
		Money.failNext("/recharge/record", 40500, "系统繁忙，请稍后再试");
		Activity history = open(frame, R.id.tab1_epay_history);
		Host.idleUntil(() -> "系统繁忙，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		ListView list = history.findViewById(R.id.epay_history_list);
		pullDown(list);
		waitRows(list, 20);
	}

	@Test
	public void consumptionRecordsPageFilterByDateAndAnUnpaidRowOpensPayment() {
		Activity history = open(Host.logIn(Host.launch(), DRIVER, server), R.id.tab1_consum);
		ListView list = history.findViewById(R.id.consum_history_list);
		waitRows(list, 20);
		loadMore(list);
		// There are 22 consumption records in all, 20 on the first page.
		waitRows(list, 22);
		chooseDate(history, 2024, 5, 17);
		history.findViewById(R.id.btn_check_history).performClick();
		waitRows(list, 1);
		assertEquals("去付款", text(row(list, 0), R.id.e_a_cunsum_state));
		// Tapping an unpaid row's state requests the pay screen, with the record's number in the
		// "data" extra.
		row(list, 0).findViewById(R.id.e_a_cunsum_state).performClick();
		Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ConsumptionActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("T20240022", pay.getStringExtra("data"));
	}

	@Test
	public void afterAFailedAnswerPullingDownLoadsTheConsumptionRecords() {
		pullingDownAfterAFailedAnswerLoads("/consume/record", 40500, "系统繁忙，请稍后再试", R.id.tab1_consum, R.id.consum_history_list, 20);
	}

	@Test
	public void payingAConsumptionTakesTheBalanceAfterTheSafetyPassword() {
		Activity history = consumptions();
		ListView list = history.findViewById(R.id.consum_history_list);
		// The third of PAYER's rows is unpaid, and its pay page shows the balance of 300.00 and
		// one usable coupon.
		Activity pay = payPage(history, list, 2);
		assertEquals("壳牌东三环加油站", text(pay.getWindow().getDecorView(), R.id.tx_consum_station));
		assertEquals("¥ 300.00", text(pay.getWindow().getDecorView(), R.id.tx_consum_balance));
		assertEquals("1张可用", text(pay.getWindow().getDecorView(), R.id.tx_consum_coupon));
		Activity chooser = open(pay, R.id.rel_consum_coupon);
		ListView coupons = chooser.findViewById(R.id.youhuiquan_list);
		// Tapping the coupon row chooses it and closes the chooser, which returnResult then
		// checks.
		coupons.performItemClick(null, 0, 0);
		returnResult(chooser, pay);
		// The right password pays, which closes the pay page without starting a new screen.
		typePassword(pay, "123456");
		Host.idleUntil(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
		returnResult(pay, history);
		assertEquals("已完成", text(row(list, 2), R.id.e_a_cunsum_state));
		// The balance goes from 300.00 to 200.00, so 100.00 is taken. The coupon is marked used
		// and the record's state becomes 1.
		assertEquals("200.00", server.account(PAYER).get("my_balance").getAsString());
		assertEquals(1, Money.consumption("T20240023").get("state").getAsInt());
		assertEquals("used", server.account(PAYER).getAsJsonArray("coupons").get(0).getAsJsonObject().get("status").getAsString());
	}

	@Test
	public void aWrongPasswordAndTooLowABalanceShowWhatToDo() {
		Activity history = consumptions();
		Activity pay = payPage(history, (ListView) history.findViewById(R.id.consum_history_list), 1);
		// A wrong password opens the result screen in its failure view, with the button for
		// resetting the password.
		typePassword(pay, "111111");
		Activity result = Host.follow(pay);
		assertTrue(result instanceof KamopayResultActivity);
		assertEquals(View.VISIBLE, result.findViewById(R.id.btn_find_pass).getVisibility());
		assertEquals("失败原因：安全密码错误", text(result.getWindow().getDecorView(), R.id.consum_result_faid_des));
		// The pay page is still open, so the right password can be tried. This row costs more than
		// the balance, so the result offers a top-up instead.
		typePassword(pay, "123456");
		result = Host.follow(pay);
		assertEquals(View.VISIBLE, result.findViewById(R.id.btn_czhi).getVisibility());
		assertEquals(EpayActivity.class, clicked(result, R.id.btn_czhi));
		// Neither attempt changed the balance.
		assertEquals("300.00", server.account(PAYER).get("my_balance").getAsString());
	}

	@Test
	public void couponsInThreeTabsWithTheirCounts() {
		Activity frame = Host.logIn(Host.launch(), DRIVER, server);
		frame.findViewById(R.id.more).performClick();
		Host.idle();
		// The Me tab's unused-coupon badge is visible only once the profile has loaded. The coupon
		// screen is opened after that.
		Host.idleUntil(() -> frame.findViewById(R.id.un_consume).getVisibility() == View.VISIBLE);
		Activity coupons = open(frame, R.id.me_rela_0_1);
		assertTrue(coupons instanceof CouponsFragment);
		ViewPager pager = coupons.findViewById(R.id.pager);
		assertEquals("未使用(3)", pager.getAdapter().getPageTitle(0));
		// The expired tab's title counts all 22 coupons, although its list first loads 20 of them.
		assertEquals("已过期(22)", pager.getAdapter().getPageTitle(2));
		ListView[] tab = new ListView[3];
		for (int i = 0; i < 3; i++) {
			Fragment f = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i);
			tab[i] = f.getView().findViewById(R.id.coupons_list);
		}
		waitRows(tab[0], 3);
		waitRows(tab[1], 2);
		waitRows(tab[2], 20);
		loadMore(tab[2]);
		waitRows(tab[2], 22);
		assertEquals("加油满200减20", text(row(tab[0], 0), R.id.a_t_coupons_content));
	}

	@Test
	public void theSelectIconChoosesTheCouponForThePayment() {
		Activity history = consumptions();
		Activity pay = payPage(history, (ListView) history.findViewById(R.id.consum_history_list), 2);
		Activity chooser = open(pay, R.id.rel_consum_coupon);
		assertTrue(chooser instanceof YouhuiquanActivity);
		ListView coupons = chooser.findViewById(R.id.youhuiquan_list);
		// The select icon inside the row chooses the coupon without an item click. action_left
		// then returns it to the pay page.
		row(coupons, 0).findViewById(R.id.select_coupons).performClick();
		chooser.findViewById(R.id.action_left).performClick();
		returnResult(chooser, pay);
		// The pay page's coupon line switches from the count to the chosen coupon's name.
		assertEquals("加油满100减20", text(pay.getWindow().getDecorView(), R.id.tx_consum_coupon));
	}

	@Test
	public void ordersHubAndPointsOrders() {
		Activity frame = Host.logIn(Host.launch(), DRIVER, server);
		frame.findViewById(R.id.more).performClick();
		Host.idle();
		// me_rela_0 on the Me tab opens the orders hub. Three of its entries only request screens,
		// and the points entry is opened.
		Activity hub = open(frame, R.id.me_rela_0);
		assertTrue(hub instanceof MyProductorderActivity);
		assertEquals(ConsumHistoryActivity.class, clicked(hub, R.id.order_jiaqi));
		assertEquals(EpayHistoryActivity.class, clicked(hub, R.id.order_chongzhi));
		assertEquals(KamoHuoyunListActivity.class, clicked(hub, R.id.order_huoyun));
		Activity orders = open(hub, R.id.order_jifen);
		assertTrue(orders instanceof MyorderActivity);
		ListView list = orders.findViewById(R.id.youhuiquan_list);
		waitRows(list, 3);
		assertEquals("洗车券一张", text(row(list, 0), R.id.a_order_name));
		assertEquals("已兑换", text(row(list, 0), R.id.a_order_state));
	}

	@Test
	public void weChatShareCallbackAndTheRegisterReceiver() {
		// Starting the share callback directly with these extras stands for the app's answer to a
		// share.
		Intent share = new Intent().setClassName(RuntimeEnvironment.getApplication(), WXEntryActivity.class.getName())
				.putExtra(WXAPIFactory.EXTRA_COMMAND_TYPE, 2).putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0);
		// The callback screen finishes as soon as it has handled the answer.
		assertTrue(Host.start(share).isFinishing());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
		// The refresh action must have a receiver registered in the app.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(refresh));
	}

	// ---- how a person gets there ----

	/** PAYER's consumption records, from the driver frame's home tab. */
	private Activity consumptions() {
		// PAYER is the account seeded with the safety password and the 300.00 balance.
		Activity history = open(Host.logIn(Host.launch(), PAYER, server), R.id.tab1_consum);
		waitRows((ListView) history.findViewById(R.id.consum_history_list), 3);
		return history;
	}

	/** The pay page of an unpaid row, once its details are there. */
	private static Activity payPage(Activity history, ListView list, int index) {
		final Activity pay = open(history, row(list, index).findViewById(R.id.e_a_cunsum_state));
		assertTrue(pay instanceof ConsumptionActivity);
		// The amount line starts with "¥ " only once the record's details have arrived. Until then
		// the page is not ready to pay.
		Host.idleUntil(() -> text(pay.getWindow().getDecorView(), R.id.tx_consum_money).startsWith("¥ "));
		return pay;
	}

	/** The screen a click on the view asks for, started. */
	private static Activity open(Activity from, int id) {
		return open(from, from.findViewById(id));
	}

	private static Activity open(Activity from, View view) {
		view.performClick();
		// Peeking leaves the request queued for Host.follow, which starts and returns that screen.
		Host.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return Host.follow(from);
	}

	/** The class of the screen a click asks for (not started). */
	private static Class<?> clicked(Activity from, int id) {
		from.findViewById(id).performClick();
		// Only idling here, with no wait for an answer, suits buttons that start a screen straight
		// from the tap.
		Host.idle();
		try {
			// Taking the intent off the queue lets the next clicked call on the same page see only
			// its own request.
			return Class.forName(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
					.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Tells the screen below what the finished one answered. */
	private static void returnResult(Activity finished, Activity below) {
		// A screen that never finished would have no result to hand back, so the assertion stops
		// the test there.
		assertTrue(finished.isFinishing());
		// receiveResult delivers the result to the lower screen as onActivityResult would.
		shadowOf(below).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		// The idle lets the lower screen's reload request run.
		Host.idle();
	}

	private static ListView waitRows(final ListView list, final int n) {
		Host.idleUntil(() -> items(list) == n);
		return list;
	}

	private static int items(ListView list) {
		// A wrapping adapter also counts header and footer views, so only the wrapped data
		// adapter's count is used.
		return list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() : list.getAdapter().getCount();
	}

	/** A row as the list's adapter draws it (index without the pull header). */
	private static View row(ListView list, int index) {
		// The outer adapter's positions begin with the header views. With one pull header, data
		// index 0 is drawn at position 1.
		int header = list.getHeaderViewsCount();
		return list.getAdapter().getView(index + header, null, list);
	}

	private static Intent tapRow(ListView list, int index) {
		int position = index + list.getHeaderViewsCount();
		// Passing the drawn row and the same outer position makes the click look like a real tap
		// on that row.
		list.performItemClick(row(list, index), position, position);
		// The requested screen is returned as an intent and is not started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** A tap on the "load more" footer. */
	private static void loadMore(ListView list) {
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		// The footer is the wrapping adapter's last position. Its first child is the view with the
		// load-more click.
		View footer = adapter.getView(adapter.getCount() - 1, null, list);
		((ViewGroup) footer).getChildAt(0).performClick();
	}

	/** A finger pulling the list down from its top and letting go. */
	static void pullDown(ListView list) {
		// All three events share the same down time, 100 ms apart. The finger moves from y 10 to y
		// 600, a 590-pixel pull from the top.
		long t = SystemClock.uptimeMillis();
		// The events go to onTouchEvent directly, so the list's own pull handling sees them
		// without a dispatch pass.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	private static void chooseType(Activity history, int position) {
		history.findViewById(R.id.epay_check_type1).performClick();
		// The type popup lists the types, and the position picks one by its place in that list.
		ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.epay_history_pop_list);
		types.performItemClick(null, position, position);
	}

	private static void chooseDate(Activity history, int year, int month, int day) {
		history.findViewById(R.id.epay_check_time).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.program_notify_date)).updateDate(year, month - 1, day);
		// Saving only sets the date label. The records are filtered when btn_check_history is
		// tapped.
		dialog.findViewById(R.id.save_chenges).performClick();
	}

	/** Pay, then the digits on the safety password pad. */
	private static void typePassword(Activity pay, String password) {
		pay.findViewById(R.id.btn_consum_pay).performClick();
		View pad = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		for (char c : password.toCharArray()) {
			// Each character is a separate key tap, in order.
			key(pad, String.valueOf(c)).performClick();
		}
		// Success closes the pay page, while a failure starts a result screen. The wait ends on
		// whichever happens first.
		Host.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
				|| pay.isFinishing());
	}

	private static View key(View view, String label) {
		// Requiring a click listener skips views that only display the same digit, so the tap
		// lands on the pad key itself.
		if (view instanceof TextView && label.contentEquals(((TextView) view).getText()) && view.hasOnClickListeners()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = key(((ViewGroup) view).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String text(View in, int id) {
		// The view is expected to exist. A missing id ends the test with an exception rather than
		// returning null.
		return ((TextView) in.findViewById(id)).getText().toString();
	}
}
