package com.lormerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.lormerel.activity.AddCarActivity;
import com.lormerel.activity.AddDriverActivty;
import com.lormerel.activity.CarDetailActivity;
import com.lormerel.activity.CarListActivity;
import com.lormerel.activity.CurrentPostionActivity;
import com.lormerel.activity.DriverDetailActivity;
import com.lormerel.activity.FrameworkOwnerActivity;
import com.lormerel.activity.NewDriverActivity;
import com.lormerel.host.Host;
import com.lormerel.owner.activity.ViolationActivity;
import com.lormerel.server.Fleet;
import com.lormerel.server.Money;
import com.lormerel.server.StandInServer;
import com.lormerel.wxapi.WXPayEntryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The owner's fleet jobs, from the launcher against the stand-in server. */
@RunWith(AppTestRunner.class)
public class FleetJobsTest {

	/**
	 * Seeded logins. The owner account is used by most tests; the driver account is used only by
	 * the team-driver test, which also types its own safety password.
	 */
	private static final String OWNER = "13800000003", TEAM_DRIVER = "13800000005";

	/**
	 * A single server instance is obtained from StandInServer.shared(), so each test resets it
	 * before running.
	 */
	private final StandInServer server = StandInServer.shared();

	@Before
	public void freshServer() throws Exception {
		// Resetting first keeps changes made by an earlier test from shifting the seeded counts
		// the waits below expect, such as three drivers and four cars.
		server.reset();
	}

	@After
	public void endRun() {
		// @After runs whether the test passed or failed, so the launched app is always ended
		// before the next test.
		Host.end();
	}

	@Test
	public void theOwnerFrameOpensOnItsHomeTabAndEachTabShowsItsList() {
		Activity frame = Host.logIn(Host.launch(), OWNER, server);
		assertTrue(frame instanceof FrameworkOwnerActivity);
		// An owner must land on the frame with the ticket tab already shown, before any tab is
		// tapped.
		assertTrue(frame.findViewById(R.id.tab1_violation).isShown());
		frame.findViewById(R.id.plan).performClick();
		// The plan tab lists the drivers, and new_driver_count is expected to read 2, matching the
		// two applications handled in the application test.
		waitRows(frame, R.id.driver_list, 3);
		waitText(frame, R.id.new_driver_count, "2");
		frame.findViewById(R.id.forum).performClick();
		// rows() joins each row's visible texts with spaces, so a plate and its brand become one
		// string; the list comparison also checks the order.
		assertEquals(Arrays.asList("陕A45678 解放", "陕A34567 重汽", "陕A23456 东风", "陕A12345 解放"),
				waitRows(frame, R.id.car_list, 4));
	}

	@Test
	public void afterAFailedAnswerPullingDownLoadsTheOwnersCars() {
		Activity frame = Host.logIn(Host.launch(), OWNER, server);
		// Arranges for the next /car/my answer to fail with this code and message, so opening the
		// cars tab shows only the toast.
		Money.failNext("/car/my", 40500, "系统繁忙，请稍后再试");
		frame.findViewById(R.id.forum).performClick();
		waitToast("系统繁忙，请稍后再试");
		// Reuses the pull-down gesture from MoneyJobsTest; the retry must then load all four cars.
		MoneyJobsTest.pullDown((ListView) frame.findViewById(R.id.car_list));
		waitRows(frame, R.id.car_list, 4);
	}

	@Test
	public void anAddedDriverWithHisCarShowsInTheDriversTab() {
		Activity frame = Host.logIn(Host.launch(), OWNER, server);
		frame.findViewById(R.id.plan).performClick();
		waitRows(frame, R.id.driver_list, 3);
		frame.findViewById(R.id.e_t_right_pre).performClick();
		// e_t_right_pre starts the add-driver screen, which Host.follow brings up.
		Activity add = Host.follow(frame);
		assertTrue(add instanceof AddDriverActivty);
		type(add, R.id.edit_a_name, "钱进");
		type(add, R.id.edit_a_phone, "13800000010");
		add.findViewById(R.id.add_car_1).performClick();
		pick("陕A45678");
		assertEquals("陕A45678", text(add, R.id.add_car_1));
		// Submitting brings up the safety-password pad, which must be the latest dialog when
		// typeSafePass looks it up.
		tapAfterAWhile(add.findViewById(R.id.adddriver_btn_complete));
		typeSafePass("123456");
		waitFinished(add);
		// back() resumes the frame with the add screen's result; after that, the list is expected
		// to hold four rows with the new driver first.
		back(frame, add);
		assertTrue(waitRows(frame, R.id.driver_list, 4).get(0).startsWith("钱进 13800000010"));
		JsonObject d = null;
		// Scans every driver record and keeps the last one with the new phone; d stays null, and
		// the next lines fail, if none was stored.
		for (JsonObject o : Fleet.drivers()) {
			d = o.get("driver_mobile").getAsString().equals("13800000010") ? o : d;
		}
		// cars is compared as JSON text, so the one picked plate must be stored as a one-element
		// array holding its car id as a string.
		assertEquals("[\"104\"]", d.get("cars").toString());
		assertEquals(4, d.get("state").getAsInt());
	}

	@Test
	public void aDriversRecordsPageOnAndHeIsFrozenBehindTheSafetyPassword() {
		Activity detail = driverDetail("李强");
		assertEquals("正常", text(detail, R.id.detail_driver_state));
		// The first records tab holds three rows; the second tab loads 20, and loadMore brings it
		// to 23.
		assertEquals(3, waitRows(detail, R.id.epay_history_list, 3).size());
		detail.findViewById(R.id.select_d_type2).performClick();
		waitRows(detail, R.id.consum_history_list, 20);
		loadMore(detail, R.id.consum_history_list);
		List<String> rows = waitRows(detail, R.id.consum_history_list, 23);
		assertTrue(rows.get(22), rows.get(22).contains("2024-03-01"));
		// Freezing goes through the action popup and is confirmed with the password; both the
		// shown state text and the stored state must change.
		detail.findViewById(R.id.action_right).performClick();
		popupClick(R.id.e_order_dongjie);
		typeSafePass("123456");
		waitText(detail, R.id.detail_driver_state, "已冻结");
		assertEquals(2, Fleet.driver("301").get("state").getAsInt());
	}

	@Test
	public void anApplicationIsAgreedAndTheOtherRefusedThenTheScreenCloses() {
		Activity frame = Host.logIn(Host.launch(), OWNER, server);
		frame.findViewById(R.id.plan).performClick();
		waitText(frame, R.id.new_driver_count, "2");
		frame.findViewById(R.id.new_driver_add).performClick();
		Activity apply = Host.follow(frame);
		assertTrue(apply instanceof NewDriverActivity);
		waitRows(apply, R.id.driver_list, 2);
		// The list is kept, but rowView rebuilds row 0 from the adapter on each call, so after the
		// accepted row goes, row 0 is the remaining application.
		ListView list = (ListView) apply.findViewById(R.id.driver_list);
		rowView(list, 0).findViewById(R.id.mycar_delete).performClick(); // accept
		typeSafePass("123456");
		waitRows(apply, R.id.driver_list, 1);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		rowView(list, 0).findViewById(R.id.mycar_update).performClick(); // refuse
		typeSafePass("123456");
		// Handling the last pending application finishes the screen, so the test waits for that
		// instead of an empty list.
		waitFinished(apply);
		assertEquals(1, Fleet.driver("304").get("state").getAsInt());
		assertEquals(3, Fleet.driver("305").get("state").getAsInt());
	}

	@Test
	public void aTeamDriverSeesHisTeamAndPersonalCarsAndDeletesHisOwn() {
		Activity frame = Host.logIn(Host.launch(), TEAM_DRIVER, server);
		frame.findViewById(R.id.more).performClick();
		Host.idle();
		// On the me tab, me_rela_my_car opens the car list with a team list and a personal list.
		frame.findViewById(R.id.me_rela_my_car).performClick();
		Activity cars = Host.follow(frame);
		assertTrue(cars instanceof CarListActivity);
		assertEquals(2, waitRows(cars, R.id.car_team_list, 2).size());
		assertEquals("陕C22222 解放", waitRows(cars, R.id.car_list, 1).get(0));
		rowView((ListView) cars.findViewById(R.id.car_list), 0).findViewById(R.id.mycar_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the delete dialog brings up the pad, where this driver's own password is
		// typed.
		Host.idle();
		typeSafePass("654321");
		// With n of 0, waitRows waits until the personal list is empty.
		waitRows(cars, R.id.car_list, 0);
		assertEquals("车辆删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(Fleet.car("陕C22222"));
	}

	@Test
	public void anAddedCarWithBrandModelAndMileageShowsInTheCarsTab() {
		Activity frame = Host.logIn(Host.launch(), OWNER, server);
		frame.findViewById(R.id.forum).performClick();
		waitRows(frame, R.id.car_list, 4);
		frame.findViewById(R.id.e_add_car).performClick();
		final Activity add = Host.follow(frame);
		assertTrue(add instanceof AddCarActivity);
		// The mileage row starts on its first choice; waiting for it lets the screen finish
		// loading before the plate is typed.
		waitText(add, R.id.check_type1, "5万公里以下");
		type(add, R.id.edit_car_number, "陕A56789");
		add.findViewById(R.id.info_car_name_pre).performClick();
		pick("东风");
		add.findViewById(R.id.info_car_type_pre).performClick();
		pick("大力神");
		add.findViewById(R.id.epay_check_type1).performClick();
		pick("10-20万公里");
		tapAfterAWhile(add.findViewById(R.id.addcar_btn_complete));
		waitFinished(add);
		assertEquals("车辆添加成功", ShadowToast.getTextOfLatestToast());
		back(frame, add);
		assertEquals("陕A56789 东风", waitRows(frame, R.id.car_list, 5).get(0));
		JsonObject car = Fleet.car("陕A56789");
		// model_id holds the id of the picked model rather than its name.
		assertEquals("22", car.get("model_id").getAsString());
		assertEquals("10-20万公里", car.get("mileage").getAsString());
	}

	@Test
	public void aCarsRecordsPageOnAreSearchedByDateAndItsPositionIsShownOnTheMap() {
		// Opens the detail for this plate; the records list pages 20 rows at a time, as in the
		// driver test.
		Activity detail = carDetail("陕A12345");
		waitRows(detail, R.id.consum_history_list, 20);
		loadMore(detail, R.id.consum_history_list);
		assertTrue(waitRows(detail, R.id.consum_history_list, 23).get(22).contains("2024-03-01"));
		// DatePicker months are zero-based, so month 2 here is the third month, and the single
		// matching row must carry that day.
		searchDay(detail, 2024, 2, 5);
		List<String> rows = waitRows(detail, R.id.consum_history_list, 1);
		assertTrue(rows.get(0), rows.get(0).contains("2024-03-05"));
		// The position button is waited for before the click, because it only needs to become
		// visible at some point after the detail screen opens.
		waitShown(detail, R.id.detail_driver_pos);
		detail.findViewById(R.id.detail_driver_pos).performClick();
		Activity map = Host.follow(detail);
		assertTrue(map instanceof CurrentPostionActivity);
		// Reads the first marker placed on the map; its position must match the stored coordinates
		// within 1e-6 degrees.
		LatLng car = ((MapView) map.findViewById(R.id.mv_map)).getMap().getMapScreenMarkers().get(0).getPosition();
		assertEquals(34.3416, car.latitude, 1e-6);
		assertEquals(108.9398, car.longitude, 1e-6);
	}

	@Test
	public void theOwnersMeTabShowsHisProfile() {
		Activity frame = Host.logIn(Host.launch(), OWNER, server);
		frame.findViewById(R.id.more).performClick();
		waitText(frame, R.id.user_info_name, "王建国");
		// Amounts are shown with a yen sign, a space and two decimals.
		assertEquals("¥ 30000.00", text(frame, R.id.index_type_1_value));
		assertEquals("¥ 450.00", text(frame, R.id.index_type_3_value));
		// The phone number is masked, keeping its first three and last four digits.
		assertEquals("138****0003", text(frame, R.id.user_info_phone));
		assertEquals("车主", text(frame, R.id.user_info_type));
	}

	@Test
	public void aTicketWithItsPhotoIsSubmittedAndWeChatPayComesBackUnpaid() throws Exception {
		Activity frame = Host.logIn(Host.launch(), OWNER, server);
		frame.findViewById(R.id.tab1_violation).performClick();
		Activity ticket = Host.follow(frame);
		assertTrue(ticket instanceof ViolationActivity);
		type(ticket, R.id.et_card_number, "610100123456");
		type(ticket, R.id.et_punishedPerson, "李强");
		type(ticket, R.id.et_ticketLocation, "西安市雁塔路");
		type(ticket, R.id.et_ticketFee, "150");
		// The sum updates while typing: a typed fee of 150 shows 160.00, which is 10 more than the
		// fee.
		assertEquals("160.00", text(ticket, R.id.tv_violation_sum2));
		ticket.findViewById(R.id.r3_violation).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, so 2 is the third month; the field later shows
		// that month as 3.
		date.updateDate(2024, 2, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		// Confirming the date opens the time dialog, so the latest dialog is now the time picker.
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 5);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		// The month and hour have no zero padding, while minutes and seconds are padded, giving
		// 9:05:00.
		assertEquals("2024-3-5 9:05:00", text(ticket, R.id.et_ticketTime));
		// The image row opens a chooser whose item 1 must start a gallery pick.
		ticket.findViewById(R.id.et_ticketImage).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		// getNextStartedActivity removes the intent from the queue, so the later peek only sees
		// activities started after the gallery.
		Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// A real 64×48 JPEG is written to the cache directory, so the screen reads an actual image
		// from the returned Uri.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Delivers the gallery result as RESULT_OK with the photo's file Uri, as the picker would.
		shadowOf(ticket).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		ticket.findViewById(R.id.btn_violation_pay).performClick();
		// Paying only starts the pay screen after a wait, so the test idles until a started
		// activity is queued.
		Host.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		assertTrue(Host.follow(ticket) instanceof WXPayEntryActivity);
		// The pay screen reports failure, yet the ticket screen stays open and the stored ticket
		// remains unpaid.
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertFalse(ticket.isFinishing());
		JsonObject t = Fleet.tickets().get(0);
		// Fees are stored in hundredths: the typed 150 becomes 15000, and the shown 160.00 total
		// becomes 16000.
		assertEquals(15000, t.get("ticketFee").getAsInt());
		assertEquals(16000, t.get("total_fee").getAsInt());
		assertEquals("UNPAID", t.get("state").getAsString());
		assertEquals("2024-3-5 9:05:00", t.get("ticketTime").getAsString());
		// ticketImage names an upload that the server must hold.
		assertNotNull(Fleet.upload(t.get("ticketImage").getAsString()));
	}

	// ---- the rules these jobs rest on ----

	@Test
	public void removingTheSecondCarOfAnEditedDriverKeepsOnlyTheFirst() {
		Activity detail = driverDetail("孙磊");
		detail.findViewById(R.id.action_right).performClick();
		popupClick(R.id.e_order_edit);
		Activity edit = Host.follow(detail);
		// This driver starts with two cars; removing the second hides its row, and only the first
		// car's id is saved.
		assertEquals("陕A45678", text(edit, R.id.add_car_2));
		edit.findViewById(R.id.remove_car_2).performClick();
		assertFalse(edit.findViewById(R.id.add_use_car2).isShown());
		type(edit, R.id.edit_a_name, "孙磊磊");
		tapAfterAWhile(edit.findViewById(R.id.adddriver_btn_complete));
		typeSafePass("123456");
		waitFinished(edit);
		back(detail, edit);
		assertEquals("孙磊磊", text(detail, R.id.detail_driver_name));
		assertEquals("[\"103\"]", Fleet.driver("303").get("cars").toString());
	}

	@Test
	public void anEditedCarKeepsItsMileageForTheNextEdit() {
		Activity detail = carDetail("陕A23456");
		// Edits twice, so the second pass checks that the mileage shown on opening is the one
		// saved by the first pass, not the first choice.
		for (int i = 0; i < 2; i++) {
			detail.findViewById(R.id.action_right).performClick();
			popupClick(R.id.e_order_edit_car);
			Activity edit = Host.follow(detail);
			assertEquals("5-10万公里", text(edit, R.id.check_type1));
			edit.findViewById(R.id.info_car_name_pre).performClick();
			pick("东风");
			tapAfterAWhile(edit.findViewById(R.id.addcar_btn_complete));
			waitFinished(edit);
			back(detail, edit);
		}
		assertEquals("5-10万公里", Fleet.car("陕A23456").get("mileage").getAsString());
	}

	@Test
	public void aDriversRecordsSearchedByDateShowThatDayOnly() {
		Activity detail = driverDetail("李强");
		detail.findViewById(R.id.select_d_type2).performClick();
		waitRows(detail, R.id.consum_history_list, 20);
		// After the search, only rows from that day may remain, so the list shrinks from 20 to 1.
		searchDay(detail, 2024, 2, 5);
		List<String> rows = waitRows(detail, R.id.consum_history_list, 1);
		assertTrue(rows.get(0), rows.get(0).contains("2024-03-05"));
	}

	@Test
	public void aWrongSafetyPasswordChangesNothing() {
		Activity detail = driverDetail("李强");
		detail.findViewById(R.id.action_right).performClick();
		popupClick(R.id.e_order_del);
		// A wrong pad entry must show the error toast, keep the screen open and leave the driver
		// record in place.
		typeSafePass("111111");
		waitToast("安全密码错误");
		assertFalse(detail.isFinishing());
		assertNotNull(Fleet.driver("301"));
	}

	// ---- the way there ----

	private Activity driverDetail(String name) {
		// Waits for all three drivers, then taps the first row whose text starts with name;
		// indexOf fails the test if there is none.
		Activity frame = Host.logIn(Host.launch(), OWNER, server);
		frame.findViewById(R.id.plan).performClick();
		List<String> rows = waitRows(frame, R.id.driver_list, 3);
		clickRow(frame, R.id.driver_list, indexOf(rows, name));
		Activity detail = Host.follow(frame);
		assertTrue(detail instanceof DriverDetailActivity);
		return detail;
	}

	private Activity carDetail(String plate) {
		Activity frame = Host.logIn(Host.launch(), OWNER, server);
		frame.findViewById(R.id.forum).performClick();
		List<String> rows = waitRows(frame, R.id.car_list, 4);
		// The plate is matched as a row prefix, because each row continues with the brand.
		clickRow(frame, R.id.car_list, indexOf(rows, plate));
		Activity detail = Host.follow(frame);
		assertTrue(detail instanceof CarDetailActivity);
		return detail;
	}

	// ---- what a person does and sees ----

	/** Android's way back: the finished screen's result goes to the screen below, which comes to the front again. */
	private static void back(Activity below, Activity top) {
		// Pausing first, then delivering the result and then resuming follows the order Android
		// uses, where onActivityResult comes before onResume.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(below);
		// receiveResult matches the request by the intent top was started with, and passes on
		// whatever result code and data top set before finishing.
		shadowOf(below).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(below);
		Host.idle();
	}

	/** The date row, a day in the picker, "save", then "search". */
	private static void searchDay(Activity a, int year, int month, int day) {
		// sreach_text opens a dialog holding a DatePicker; save applies the chosen day, and
		// sreach_btn runs the query.
		a.findViewById(R.id.sreach_text).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((DatePicker) picker.findViewById(R.id.program_notify_date)).updateDate(year, month, day);
		picker.findViewById(R.id.save_chenges).performClick();
		a.findViewById(R.id.sreach_btn).performClick();
	}

	/** A tap that CommonUtil.isFastDoubleClick lets through: more than 500 ms after the last (on the real clock). */
	private static void tapAfterAWhile(View v) {
		try {
			// Thread.sleep blocks the test thread on the real clock; the scheduled app clock is
			// not advanced by it.
			Thread.sleep(600);
		} catch (InterruptedException e) {
			// Rethrowing as unchecked keeps callers free of InterruptedException, and the test
			// still fails if the sleep is interrupted.
			throw new IllegalStateException(e);
		}
		v.performClick();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The six digits on the safety-password pad. */
	private static void typeSafePass(String digits) {
		// Each digit key is found by its label anywhere in the latest dialog's window, so the
		// pad's layout order does not matter; a digit with no visible key gives null and a
		// NullPointerException.
		View pad = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		for (char c : digits.toCharArray()) {
			find(pad, String.valueOf(c)).performClick();
		}
		// Idles once after the last digit, so whatever the sixth tap set off can run before the
		// caller asserts.
		Host.idle();
	}

	/** Taps the row showing this text in the list of the dialog on top, once it shows it. */
	private static void pick(final String row) {
		Host.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// A missing or dismissed dialog yields null, so the wait simply continues instead
				// of failing.
				ListView l = d == null || !d.isShowing() ? null : (ListView) d.findViewById(R.id.epay_history_pop_list);
				// The row must equal the trimmed row text exactly here, while indexOf below only
				// needs it as a prefix.
				return l != null && rows(l).contains(row);
			}
		});
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.epay_history_pop_list);
		int i = indexOf(rows(list), row);
		// The position is not offset by headers here, unlike clickRow, because the dialog list is
		// used with data positions.
		list.performItemClick(rowView(list, i), i, i);
		Host.idle();
	}

	private static void popupClick(int id) {
		// Taps the item in the most recently shown popup, which is the action menu opened just
		// before.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
		Host.idle();
	}

	private static void clickRow(Activity a, int listId, int index) {
		ListView list = (ListView) a.findViewById(listId);
		// ListView positions count header views and the id does not; with one header, data row 2
		// is clicked at position 3 with id 2.
		list.performItemClick(null, index + list.getHeaderViewsCount(), index);
		Host.idle();
	}

	/** The "查看更多" footer of an XListView. */
	private static void loadMore(Activity a, int listId) {
		ListView list = (ListView) a.findViewById(listId);
		ListAdapter all = list.getAdapter();
		// The footer is the adapter's last item, since getCount includes headers and footers; its
		// visible text view is found and tapped.
		find(all.getView(all.getCount() - 1, null, list), "查看更多").performClick();
	}

	/**
	 * A depth-first search that returns the first visible TextView, Buttons included, whose whole
	 * text equals text, or null. A hidden container is still searched, because only the matched
	 * view's own visibility is checked.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text) && v.getVisibility() == View.VISIBLE) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/**
	 * Unwraps HeaderViewListAdapter so that i counts data rows only; the row is built fresh, so
	 * taps reach the listeners the adapter set while building it.
	 */
	private static View rowView(ListView list, int i) {
		ListAdapter a = list.getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		return a.getView(i, null, list);
	}

	/** Each row's visible texts, joined by a space. */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		// Only data rows are counted, so header views and the load-more footer are never read as
		// rows.
		int n = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
		for (int i = 0; i < n; i++) {
			out.add(texts(rowView(list, i)).trim());
		}
		return out;
	}

	/**
	 * A hidden view and everything inside it contribute nothing. Each non-empty TextView adds its
	 * text and a space in child order, so a plate and a brand become the plate, a space, the brand
	 * and a trailing space, which rows() trims.
	 */
	private static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		String s = v instanceof TextView && ((TextView) v).getText().length() > 0 ? ((TextView) v).getText() + " " : "";
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				s += texts(((ViewGroup) v).getChildAt(i));
			}
		}
		return s;
	}

	/**
	 * Returns the first row that starts with start, and fails with the whole list in the message
	 * if no row does.
	 */
	private static int indexOf(List<String> rows, String start) {
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).startsWith(start)) {
				return i;
			}
		}
		throw new AssertionError(start + " not in " + rows);
	}

	/** Runs the app until the list shows n rows. */
	private static List<String> waitRows(final Activity a, final int listId, final int n) {
		Host.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The null check covers a tab that has not inflated its list yet; the size must
				// equal n exactly, so a list past n keeps waiting.
				return a.findViewById(listId) != null && rows((ListView) a.findViewById(listId)).size() == n;
			}
		});
		// Rows are read again after the wait and returned, so callers can assert on the texts.
		return rows((ListView) a.findViewById(listId));
	}

	private static void waitText(final Activity a, final int id, final String s) {
		Host.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.findViewById(id) != null && text(a, id).equals(s);
			}
		});
	}

	private static void waitShown(final Activity a, final int id) {
		Host.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Unlike waitText, there is no null check here, so the view must already exist
				// when the wait starts.
				return a.findViewById(id).getVisibility() == View.VISIBLE;
			}
		});
	}

	private static void waitFinished(final Activity a) {
		Host.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// isFinishing turns true once the screen calls finish(), before it is destroyed.
				return a.isFinishing();
			}
		});
	}

	private static void waitToast(final String s) {
		Host.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Only the latest toast is compared, and calling equals on s treats having no
				// toast yet as not matched.
				return s.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
