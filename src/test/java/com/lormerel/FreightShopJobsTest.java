/*
 * Drives the freight and shop screens end to end under Robolectric, against a shared server object
 * that every test resets first and whose records the assertions read back. Each test logs in
 * through Host, taps views, and then waits with Host.idleUntil until the network answers appear on
 * screen. The private helpers chain into paths: offerDetail reaches an offer's page, payPage goes
 * on to the grab page, and payWith types a password on the pad dialog. addressList opens the
 * address list through the shop page's JS bridge. Host.end runs after every test.
 */
package com.lormerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lormerel.activity.AboutMeActivity;
import com.lormerel.activity.KamoFreePayActivity;
import com.lormerel.activity.KamoHuoyunListActivity;
import com.lormerel.activity.KamoPayActivity;
import com.lormerel.activity.KamoProductDetailAcitivity;
import com.lormerel.activity.KamoProductListAcitivity;
import com.lormerel.activity.KamoProductTransDetailAcitivity;
import com.lormerel.activity.KamopayResultActivity;
import com.lormerel.activity.ReceiptAddressListActivity;
import com.lormerel.activity.VervifyActivity;
import com.lormerel.bean.ModelUser;
import com.lormerel.host.Host;
import com.lormerel.server.Freight;
import com.lormerel.server.Shop;
import com.lormerel.server.StandInServer;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Freight offers, grab and pay, orders; the shop tab and receipt addresses. */
@RunWith(AppTestRunner.class)
public class FreightShopJobsTest {

	/**
	 * offerDetail logs this account in as the unverified case and waits for ModelUser.isVerify()
	 * to read 0.
	 */
	private static final String DRIVER = "13800000001";
	/** A verified driver with the safety password 123456. */
	private static final String VERIFIED = "13800000017";

	/**
	 * One server instance serves every test, so its state lives across tests until reset clears
	 * it.
	 */
	private final StandInServer server = StandInServer.shared();

	@Before
	public void freshServer() {
		// Without the reset, balance changes would carry between tests. The grab test takes 860.50
		// down to 848.50, and the wrong-password test expects 860.50 untouched.
		server.reset();
	}

	@After
	public void endRun() {
		// Host.end runs after each test, even when the test failed part way.
		Host.end();
	}

	@Test
	public void offersArePagedAndFilteredByRegionAndGoodsType() {
		Activity frame = Host.logIn(Host.launch(), DRIVER, server);
		KamoProductListAcitivity list = (KamoProductListAcitivity) click(frame, R.id.tab1_kamo);
		AdapterView<?> rows = (AdapterView<?>) list.findViewById(R.id.product_gridview);
		// The first page holds 5 offers. The footer tap appends the next page, giving 7, and
		// onRefresh reloads from the first page, back to 5.
		untilRows(rows, 5);
		footer(rows).performClick();
		untilRows(rows, 7);
		list.onRefresh();
		untilRows(rows, 5);

		list.findViewById(R.id.fahuo_rel).performClick();
		// The province is tapped before the city in the same dialog. Confirming narrows the list
		// to the 2 offers from that city.
		pickInDialog("陕西省", "西安市");
		untilRows(rows, 2);
		list.findViewById(R.id.type_rel).performClick();
		// The goods-type filter combines with the region filter, leaving 1 row. Both header labels
		// keep showing their choices.
		pickInDialog("大块");
		untilRows(rows, 1);
		assertEquals("西安市", text(list, R.id.fahuo_text));
		assertEquals("大块", text(list, R.id.type_text));
		assertEquals("陕西省西安市雁塔区", text(row(rows, 0), R.id.tx_km_p_from));
	}

	@Test
	public void anUnverifiedDriverIsSentToVerificationInsteadOfGrabbing() {
		// Passing false logs in DRIVER, whose profile reports no verification.
		Activity detail = offerDetail("G1001", false);
		detail.findViewById(R.id.btn_kamo_qiangdan).performClick();
		// The grab tap does not reach the pay page: it shows a toast and asks for the verification
		// screen. nextScreen reads that request without starting the screen.
		assertEquals("请先进行实名认证", ShadowToast.getTextOfLatestToast());
		assertEquals(VervifyActivity.class.getName(), nextScreen());
	}

	@Test
	public void aVerifiedDriverWithoutAnOrderInTransitGetsToThePayPage() {
		Activity detail = offerDetail("G1001", true);
		// The offer still needs 3 vehicles, and a successful grab brings remaindNumbers down to 2.
		assertEquals("还需3辆", text(detail, R.id.tx_need_number));
		detail.findViewById(R.id.btn_kamo_qiangdan).performClick();
		Activity pay = next(detail);
		assertTrue(pay instanceof KamoPayActivity);
		assertEquals("陕西省西安市雁塔区", text(pay, R.id.tx_kamo_pay_from));
	}

	@Test
	public void grabbingPaysTheFeeFromTheBalanceBehindTheSafetyPassword() {
		Activity pay = payPage("G1001");
		Activity result = payWith(pay, "123456");
		assertTrue(result instanceof KamopayResultActivity);
		assertEquals(View.VISIBLE, result.findViewById(R.id.consum_view_sussces).getVisibility());
		// The balance drops from 860.50 to 848.50, so the grab fee for this offer is 12.00.
		assertEquals("848.50", server.account(VERIFIED).get("my_balance").getAsString());
		assertEquals("G1001", Freight.goingOrder(VERIFIED).get("goodsId").getAsString());
		assertEquals(2, Freight.offer("G1001").get("remaindNumbers").getAsInt());
	}

	@Test
	public void aWrongSafetyPasswordShowsTheReasonAndTheWayToResetIt() {
		// The pad's wrong answer still opens the result screen, in its failure view.
		Activity result = payWith(payPage("G1001"), "654321");
		assertEquals(View.VISIBLE, result.findViewById(R.id.consum_view_faild).getVisibility());
		assertEquals("失败原因：安全密码错误", text(result, R.id.consum_result_faid_des));
		assertEquals(View.VISIBLE, result.findViewById(R.id.btn_find_pass).getVisibility());
		// A failed password leaves the balance as seeded and creates no order in transit.
		assertEquals("860.50", server.account(VERIFIED).get("my_balance").getAsString());
		assertNull(Freight.goingOrder(VERIFIED));
	}

	@Test
	public void aFreeGrabLeadsToTheOrderWhichIsLoadedSignedAndThenFinished() {
		// Offer G1004 carries no fee, so the answer opens the free-pay screen showing ¥0 instead
		// of the result screen.
		Activity pay = payPage("G1004");
		Activity free = payWith(pay, "123456");
		assertTrue(free instanceof KamoFreePayActivity);
		assertEquals(" ¥0 ", text(free, R.id.kamo_free_pay));
		free.findViewById(R.id.btn_check_order).performClick();
		// Robolectric does not pass results between screens by itself. The free page's result is
		// handed to the pay page, which then starts the order list.
		shadowOf(pay).receiveResult(free.getIntent(), shadowOf(free).getResultCode(), shadowOf(free).getResultIntent());
		final Activity orders = Host.follow(pay);
		assertTrue(orders instanceof KamoHuoyunListActivity);
		// The order number exists only on the server, so the list is awaited until its order text
		// matches.
		final String orderNo = Freight.goingOrder(VERIFIED).get("orderNo").getAsString();
		Host.idleUntil(() -> orderNo.equals(text(orders, R.id.tx_p_order)));
		assertEquals("免信息费", text(orders, R.id.tx_p_remark));

		// The loading button opens an edit dialog. The typed 30 comes back as the load shown as
		// "30吨".
		orders.findViewById(R.id.btn_kamo_zhuanghuo).performClick();
		typeInEditDialog("30");
		Host.idleUntil(() -> "30吨".equals(text(orders, R.id.tx_p_o_zaihuo)));
		// After delivery is signed the order leaves the in-transit state. The finished list then
		// loads 3 rows, with this order first.
		orders.findViewById(R.id.btn_kamo_songda).performClick();
		typeInEditDialog("李强");
		AdapterView<?> finished = (AdapterView<?>) orders.findViewById(R.id.car_list);
		untilRows(finished, 3);
		assertNull(Freight.goingOrder(VERIFIED));
		assertEquals("订单编号：" + orderNo, text(row(finished, 0), R.id.order_no));
		// Position 1 opens the first data row because item positions count a leading header, as
		// with offerDetail's i + 1.
		finished.performItemClick(null, 1, 1);
		Activity detail = Host.follow(orders);
		assertTrue(detail instanceof KamoProductTransDetailAcitivity);
		assertEquals("30吨", text(detail, R.id.tx_p_o_zaihuo));
		assertEquals("免信息费", text(detail, R.id.tx_p_remark));
	}

	@Test
	public void theShopTabLoadsThePageWithTheTokenAndItsBridgeOpensTheAppsScreens() throws Exception {
		Activity frame = Host.logIn(Host.launch(), DRIVER, server);
		frame.findViewById(R.id.forum).performClick();
		Host.idle();
		WebView web = (WebView) frame.findViewById(R.id.htm_webview);
		// The shop page's address carries the server's token for the logged-in driver as its token
		// parameter.
		assertEquals("https://shop.demoapp.example/?token=" + server.tokenFor(DRIVER), shadowOf(web).getLastLoadedUrl());
		// The page script reaches the app through the object registered under the name "Android".
		Object bridge = shadowOf(web).getJavascriptInterface("Android");
		// openSubUrl opens a screen that receives the given address in the "url" extra.
		call(bridge, "openSubUrl", "https://shop.demoapp.example/product?id=1");
		Intent sub = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AboutMeActivity.class.getName(), sub.getComponent().getClassName());
		assertEquals("https://shop.demoapp.example/product?id=1", sub.getStringExtra("url"));
		// showAdress starts the address list, and Host.follow creates it.
		call(bridge, "showAdress");
		assertTrue(Host.follow(frame) instanceof ReceiptAddressListActivity);
		// openVervify only requests the verification screen, which is read here and not started.
		call(bridge, "openVervify");
		assertEquals(VervifyActivity.class.getName(), nextScreen());
	}

	@Test
	public void anAddressIsAddedThroughTheRegionCascadeAndMadeTheDefault() throws Exception {
		Activity list = addressList();
		final AdapterView<?> rows = (AdapterView<?>) list.findViewById(R.id.receiptaddresslist);
		// The seeded account starts with 2 addresses.
		untilRows(rows, 2);
		final Activity edit = click(list, R.id.create_address);
		// A new address opens with default regions. Waiting for the area label ensures the pickers
		// have loaded before they are tapped.
		Host.idleUntil(() -> "碑林区".equals(text(edit, R.id.detail_area_text)));
		edit.findViewById(R.id.detail_prive_text).performClick();
		pickInList("北京市");
		// Picking a province reloads the area list, and the label shows 朝阳区. The next pick is made
		// only after that, so it hits the new list.
		Host.idleUntil(() -> "朝阳区".equals(text(edit, R.id.detail_area_text)));
		edit.findViewById(R.id.detail_area_text).performClick();
		pickInList("海淀区");
		((EditText) edit.findViewById(R.id.edit_detail_pname)).setText("李娜");
		((EditText) edit.findViewById(R.id.edit_detail_contact)).setText("13900000009");
		((EditText) edit.findViewById(R.id.edit_detail_address)).setText("中关村大街1号");
		Thread.sleep(600); // the save button refuses a tap within 500 ms of the last (real time)
		edit.findViewById(R.id.btn_save).performClick();
		Host.idleUntil(edit::isFinishing);
		// The edit screen's result is handed back to the list, which reloads and shows the new
		// address last, at index 2.
		shadowOf(list).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		untilRows(rows, 3);
		// The row joins province, city, area and street with commas. For Beijing the city name
		// repeats the province name.
		assertEquals("北京市,北京市,海淀区,中关村大街1号", text(row(rows, 2), R.id.a_address_desc));

		// The selection only takes effect on the server once the screen is left through
		// action_left. That is why the server flag is awaited afterwards.
		row(rows, 2).findViewById(R.id.select_address).performClick();
		list.findViewById(R.id.action_left).performClick();
		Host.idleUntil(() -> Shop.addresses(DRIVER).get(2).get("is_default").getAsInt() == 1);
		// Setting the new default clears the flag on the address that was the default before.
		assertEquals(0, Shop.addresses(DRIVER).get(0).get("is_default").getAsInt());
	}

	@Test
	public void anAddressIsEditedAndAnotherDeleted() throws Exception {
		Activity list = addressList();
		final AdapterView<?> rows = (AdapterView<?>) list.findViewById(R.id.receiptaddresslist);
		untilRows(rows, 2);
		row(rows, 0).findViewById(R.id.a_address_update).performClick();
		// The update button opens the edit screen already filled from that row, including its
		// area.
		Activity edit = Host.follow(list);
		assertEquals("雁塔区", text(edit, R.id.detail_area_text));
		((EditText) edit.findViewById(R.id.edit_detail_address)).setText("科技路20号");
		Thread.sleep(600); // the save button refuses a tap within 500 ms of the last (real time)
		edit.findViewById(R.id.btn_save).performClick();
		Host.idleUntil(edit::isFinishing);
		// Only the street was typed, so the saved record's area id is the one the row already
		// carried.
		JsonObject saved = Shop.addresses(DRIVER).get(0);
		assertEquals("科技路20号", saved.get("address").getAsString());
		assertEquals("610113", saved.get("area_id").getAsString());

		row(rows, 1).findViewById(R.id.a_address_delete).performClick();
		// Deleting asks for confirmation first. Only the positive button sends the delete, after
		// which the list and the server both hold 1 address.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		untilRows(rows, 1);
		assertEquals(1, Shop.addresses(DRIVER).size());
	}

	// ---- the way there ----

	/** The offer's detail page, reached from the home tab's freight entry (after the Me tab showed the profile). */
	private Activity offerDetail(String id, boolean verified) {
		// The verified flag picks the account, and each account's profile decides whether grabbing
		// is allowed.
		Activity frame = Host.logIn(Host.launch(), verified ? VERIFIED : DRIVER, server);
		// The Me tab is opened first so the profile loads. The wait below holds until both the
		// verification state (2 when verified, 0 when not) and the score are filled in.
		frame.findViewById(R.id.more).performClick();
		Host.idleUntil(() -> ModelUser.isVerify() == (verified ? 2 : 0) && Data.getUserData().getScore().length() > 0);
		// The home tab is shown again before its freight entry is tapped.
		frame.findViewById(R.id.session).performClick();
		Host.idle();
		Activity list = click(frame, R.id.tab1_kamo);
		AdapterView<?> rows = (AdapterView<?>) list.findViewById(R.id.product_gridview);
		untilRows(rows, 5);
		// The grid's adapter wraps the data adapter with a header and footer. Ids are matched in
		// the data adapter, and the click is made at i + 1 in the outer positions.
		ListAdapter items = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			// If no row has the id, nothing is clicked, no detail screen opens and the test fails
			// below.
			if (id.equals(((com.lormerel.bean.KamoInfo) items.getItem(i)).getId())) {
				rows.performItemClick(null, i + 1, i + 1);
			}
		}
		Activity detail = Host.follow(list);
		assertTrue(detail instanceof KamoProductDetailAcitivity);
		return detail;
	}

	private Activity payPage(String id) {
		// Only a verified driver gets past the grab button to the pay page.
		Activity detail = offerDetail(id, true);
		detail.findViewById(R.id.btn_kamo_qiangdan).performClick();
		return next(detail);
	}

	/** Taps "确认抢单", types the password on the pad; returns the screen the answer opens. */
	private static Activity payWith(Activity pay, String password) {
		// The pay button opens a pad dialog. Its digit keys are found by their text in the
		// dialog's view tree.
		pay.findViewById(R.id.btn_kamo_pay).performClick();
		View pad = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		for (char c : password.toCharArray()) {
			withText(pad, String.valueOf(c)).performClick();
		}
		// The screen chosen by the server's answer is awaited and then started.
		return next(pay);
	}

	private Activity addressList() throws Exception {
		Activity frame = Host.logIn(Host.launch(), DRIVER, server);
		frame.findViewById(R.id.forum).performClick();
		Host.idle();
		// The shop page's JS bridge is the only way shown into the address list here.
		call(shadowOf((WebView) frame.findViewById(R.id.htm_webview)).getJavascriptInterface("Android"), "showAdress");
		Activity list = Host.follow(frame);
		assertTrue(list instanceof ReceiptAddressListActivity);
		return list;
	}

	// ---- small helpers ----

	private static Activity click(Activity from, int id) {
		// click does not wait for a network answer. It suits screens that start straight from the
		// tap.
		from.findViewById(id).performClick();
		Host.idle();
		return Host.follow(from);
	}

	/** The screen the app starts once a network answer has come. */
	private static Activity next(Activity from) {
		// peekNextStartedActivity leaves the request queued, so Host.follow can still take it
		// after the wait.
		Host.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return Host.follow(from);
	}

	/** The screen the app asked for (not started here: another area's screen). */
	private static String nextScreen() {
		// getNextStartedActivity removes the request from the queue, so a later call sees the next
		// one.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
	}

	private static void untilRows(final AdapterView<?> list, final int count) {
		// Only data rows count, so a header or a load-more footer never satisfies the wait.
		Host.idleUntil(() -> items(list).getCount() == count);
	}

	private static ListAdapter items(AdapterView<?> list) {
		ListAdapter a = (ListAdapter) list.getAdapter();
		// A list with a header or footer returns a wrapping adapter. Unwrapping it gives data
		// positions starting at 0.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static View row(AdapterView<?> list, int index) {
		// With no view to reuse, the adapter builds a fresh row from its current data. Assertions
		// therefore see the latest values, not a stale on-screen row.
		return items(list).getView(index, null, (ViewGroup) list);
	}

	private static View footer(AdapterView<?> list) {
		ListAdapter a = (ListAdapter) list.getAdapter();
		// The footer sits at the outer adapter's last position. Its first child is the view that
		// takes the load-more tap.
		return ((ViewGroup) a.getView(a.getCount() - 1, null, (ViewGroup) list)).getChildAt(0);
	}

	/** In the latest KamoDlg/KamoPtypeDlg: taps each name in turn, then "确定". */
	private static void pickInDialog(String... names) {
		// Names are tapped in the order given, so a cascade such as province then city works.
		// kamo_dlg_left then confirms the dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		AdapterView<?> grid = (AdapterView<?>) d.findViewById(R.id.gridview);
		for (String name : names) {
			tapItem(grid, name);
		}
		d.findViewById(R.id.kamo_dlg_left).performClick();
		Host.idle();
	}

	/** In the latest list dialog (ReceiptAddressActivity's region pickers): taps the row with this name. */
	private static void pickInList(String name) {
		tapItem((AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.epay_history_pop_list), name);
		Host.idle();
	}

	private static void tapItem(AdapterView<?> list, String name) {
		// Each row is rendered and searched for the name, and the first matching row is clicked.
		// If none matches, the AssertionError names the missing item.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (withText(list.getAdapter().getView(i, null, (ViewGroup) list), name) != null) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no item " + name);
	}

	/** The latest CustomEditDialog: types the text and taps "确认". */
	private static void typeInEditDialog(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edit_data)).setText(text);
		d.findViewById(R.id.negativeButton).performClick();
		Host.idle();
	}

	private static View withText(View v, String text) {
		// The search is depth first in child order and returns the first TextView whose whole text
		// matches. It returns null when none does.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View hit = withText(((ViewGroup) v).getChildAt(i), text);
				if (hit != null) {
					return hit;
				}
			}
		}
		return null;
	}

	private static String text(Activity a, int id) {
		// The search starts at the decor view, so views anywhere in the window are found.
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		View v = root.findViewById(id);
		// A missing view gives null rather than an exception. An idleUntil check such as
		// "30吨".equals(...) is then simply false until the view exists.
		return v == null ? null : ((TextView) v).getText().toString();
	}

	/** Calls a method of the page's JS bridge object as the page's script would. */
	private static void call(Object bridge, String name, String... args) throws Exception {
		// Every bridge method is looked up as taking only Strings, one per argument. With no
		// arguments, as for showAdress, the parameterless method is found.
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		Method m = bridge.getClass().getMethod(name, types);
		m.setAccessible(true);
		// The cast to Object[] passes the Strings as separate arguments. Host.idle then runs
		// whatever the call posted.
		m.invoke(bridge, (Object[]) args);
		Host.idle();
	}
}
