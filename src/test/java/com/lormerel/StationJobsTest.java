/*
 * Drives the gas-station features through the UI as a user would: it logs in from the launcher,
 * opens a frame tab, clicks views and waits with Host.idleUntil for asynchronous results from
 * StandInServer and the map and navigation libraries. Each test starts from a reset server and a
 * fixed location given in system properties. The @After methods clear those properties, including
 * the navigation-init switch one test sets, and end the run. The helpers at the end lay out lists
 * so that rows exist to read and click, send a synthetic pull-up gesture, and unwrap the header
 * adapter to reach station rows.
 */
package com.lormerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lormerel.activity.AboutMeActivity;
import com.lormerel.host.Host;
import com.lormerel.module.gasstation.NavigationRouteActivity;
import com.lormerel.module.gasstation.OperationGuideActivity;
import com.lormerel.module.gasstation.RouteNaviActivity;
import com.lormerel.module.gasstation.StationListActivity;
import com.lormerel.module.gasstation.model.domain.StationInfo;
import com.lormerel.server.StandInServer;
import com.solrelin.datepicker.WheelPicker;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The station map, list, search, route planning and navigation, from the station tab against the stand-in. */
@RunWith(AppTestRunner.class)
public class StationJobsTest {

	/**
	 * The owner logs into a different frame, whose station tab has another id (tab1 rather than
	 * plan).
	 */
	private static final String DRIVER = "13800000001";
	private static final String OWNER = "13800000003";

	private final StandInServer server = StandInServer.shared();

	@Before
	public void freshStart() throws Exception {
		server.reset();
		// This fixed position is where the map first centres and what distances are measured from.
		// The iv_location check expects latitude 34.248 back.
		System.setProperty("amap.location.lat", "34.2480");
		System.setProperty("amap.location.lng", "109.0060");
	}

	/**
	 * amap.navi.init is cleared as well because aNavigationThatCannotInitialiseSaysSo sets it to
	 * "fail", and a leftover value would affect later navigation.
	 */
	@After
	public void noFix() {
		System.clearProperty("amap.location.lat");
		System.clearProperty("amap.location.lng");
		System.clearProperty("amap.navi.init");
	}

	@After
	public void endRun() {
		Host.end();
	}

	@Test
	public void theMapShowsStationsAroundThePositionReloadsWhereItIsMovedAndOpensADetailPage() {
		Activity frame = stationTab();
		// The AMap behind the map view serves every check on this page: the markers on screen, the
		// traffic flag, the camera and marker clicks.
		final AMap map = ((MapView) frame.findViewById(R.id.map)).getMap();
		Host.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return map.getMapScreenMarkers().size() == 20; // the Xi'an stations, within 100 km
			}
		});
		frame.findViewById(R.id.iv_traffic).performClick();
		assertTrue(map.isTrafficEnabled());

		// Moving the camera far away makes the page load the stations around the new centre. The
		// count of exactly 2 shows the old markers were dropped.
		map.dragTo(new LatLng(39.90, 116.40));
		Host.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return map.getMapScreenMarkers().size() == 2; // the Beijing ones
			}
		});
		// Marker order is not fixed, so the loop finds S021 by the StationInfo each marker
		// carries. The first marker is only a starting value.
		Marker marker = map.getMapScreenMarkers().get(0);
		for (Marker m : map.getMapScreenMarkers()) {
			if ("S021".equals(((StationInfo) m.getObject()).getStationId())) marker = m;
		}
		map.clickMarker(marker);
		assertEquals("莲花池联盟加气站", text(frame, R.id.tv_name));
		assertEquals("¥4.60/m³", text(frame, R.id.tv_price));
		// The distance depends on the fixed position, so only its shape is checked: a three-digit
		// km value starting with 9, with one decimal.
		assertTrue(text(frame, R.id.tv_distance).matches("距您9\\d\\d\\.\\dkm"));

		frame.findViewById(R.id.ll_station_details).performClick();
		Activity detail = Host.follow(frame);
		assertTrue(detail instanceof AboutMeActivity);
		String token = server.tokenFor(DRIVER);
		assertTrue(detail.getIntent().getStringExtra("url").startsWith("https://gasstation.company.example/Index/detail/id/S021/token/"
				+ token + "/sign/" + com.lormerel.tools.CommonUtil.getMD5(token + "SIGN_SALT_PLACEHOLDER") + ".html?distance=\\u8ddd\\u60a8"));

		frame.findViewById(R.id.iv_location).performClick(); // back to the position and its stations
		Host.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return map.getMapScreenMarkers().size() == 20;
			}
		});
		// The camera target is a double, hence the 1e-6 tolerance when comparing it with the fixed
		// position.
		assertEquals(34.248, map.getCameraPosition().target.latitude, 1e-6);
	}

	@Test
	public void theListPagesFiltersByDistrictAndFavouritesAndShowsItsGuideOnce() {
		Activity frame = stationTab();
		// On the first switch the list activity opens the operation guide on top of itself, which
		// the next two lines start and follow.
		frame.findViewById(R.id.ll_switch).performClick();
		// ll_switch only asks Android to start the list, so the test takes the next started intent
		// from the application shadow and hands it to Host.start.
		Activity list = Host.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		Activity guide = Host.follow(list);
		assertTrue(guide instanceof OperationGuideActivity);
		guide.findViewById(R.id.iv_i_known).performClick();
		assertTrue(guide.isFinishing());

		PullToRefreshListView stations = (PullToRefreshListView) list.findViewById(R.id.prlv_station);
		// The first page holds 20 rows. Pulling up loads the next page, 4 more here, for 24.
		waitForRows(stations, 20);
		assertEquals("韩森寨加气站", name(stations, 0)); // nearest first
		pullUp(stations);
		waitForRows(stations, 24);

		// ll_tab_three shows the driver's favourites, 3 stations in a fixed order.
		list.findViewById(R.id.ll_tab_three).performClick();
		waitForRows(stations, 3);
		assertEquals("咸宁西路联盟加气站", name(stations, 0));
		assertEquals("莲花池联盟加气站", name(stations, 2));

		list.findViewById(R.id.ll_tab_two).performClick();
		Dialog regions = ShadowDialog.getLatestDialog();
		// Children 1 and 2 of the region picker are set without animation to the city and district
		// named in the comments. Confirming then filters the list.
		View picker = regions.findViewById(R.id.rp_content);
		((WheelPicker<?>) ((android.view.ViewGroup) picker).getChildAt(1)).setCurrentPosition(1, false); // 西安市
		((WheelPicker<?>) ((android.view.ViewGroup) picker).getChildAt(2)).setCurrentPosition(4, false); // 雁塔区
		regions.findViewById(R.id.bt_confirm).performClick();
		// Each of the 5 filtered rows must have an address that starts with the chosen city and
		// district.
		waitForRows(stations, 5);
		for (int i = 0; i < 5; i++) {
			assertTrue(((StationInfo) rows(stations).getItem(i)).getAddress().startsWith("西安市雁塔区"));
		}

		// Switching back from the list returns to the map. The second switch starts the list
		// directly, because the guide was already dismissed once.
		list.findViewById(R.id.ll_switch).performClick();
		frame.findViewById(R.id.ll_switch).performClick();
		assertTrue(Host.follow(frame) instanceof StationListActivity); // no guide the second time
	}

	@Test
	public void aSearchFindsStationsAndPlacesAndAStationOpensItsPage() {
		// The owner's frame reaches the search through R.id.tab1 instead of the driver's
		// R.id.plan.
		final RecyclerView results = search(stationTab(OWNER, R.id.tab1), "长乐"); // the owner frame's tab
		Host.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return results.getAdapter().getItemCount() == 3;
			}
		});
		assertEquals("长乐东路加气站", rowText(results, 0, R.id.tv_name));
		assertEquals("长乐公园", rowText(results, 1, R.id.tv_name)); // places after the stations, nearest first
		assertEquals("中国石化加油站(长乐东路)", rowText(results, 2, R.id.tv_name));

		Activity search = (Activity) results.getContext();
		row(results, 0).performClick();
		Activity detail = Host.follow(search);
		// The owner's station page uses another host than the driver's detail URL, and S001 is the
		// first station result.
		assertTrue(detail.getIntent().getStringExtra("url").startsWith("http://stations.example/Index/detail/id/S001/token/"));
	}

	@Test
	public void aRouteToASearchedPlaceShowsItsStationsAndIsRecalledFromRecentRoutesAndHistory() {
		Activity frame = stationTab();
		frame.findViewById(R.id.ll_navigation_route).performClick();
		final Activity route = Host.follow(frame);
		assertEquals("我的位置", text(route, R.id.et_start));
		assertEquals("暂无历史路线", text(route, R.id.tv_hint));

		final RecyclerView list = (RecyclerView) route.findViewById(R.id.rv_content);
		// type focuses the field before setting the text. The suggestion list is expected to show
		// exactly one match for the place.
		type(route, R.id.et_end, "大雁塔");
		Host.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getItemCount() == 1;
			}
		});
		row(list, 0).performClick();
		waitForRoute(route);
		assertEquals("推荐", text(route, R.id.route_line_one_strategy));
		assertEquals("5.3公里", text(route, R.id.route_line_one_distance));
		assertEquals("方案二", text(route, R.id.route_line_two_strategy));
		assertEquals("沿途周边气站共5个，其中联盟站1个", text(route, R.id.tv_total_station));

		route.findViewById(R.id.ll_strategy).performClick(); // 高速优先 is preset
		Host.idle();
		Dialog strategy = ShadowDialog.getLatestDialog();
		// Two more preferences are added to the preset one. Tapping rl_dialog closes the dialog
		// and makes the route be recalculated.
		strategy.findViewById(R.id.ll_avoid_jam).performClick();
		strategy.findViewById(R.id.ll_avoid_fee).performClick();
		strategy.findViewById(R.id.rl_dialog).performClick();
		// route_line_one's tag holds the id under which getNaviPaths keys the first path. The wait
		// ends when that path's labels list the recommended label followed by all three chosen
		// preferences.
		Host.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				Object id = route.findViewById(R.id.route_line_one).getTag();
				return "推荐,躲避拥堵,避免收费,高速优先".equals(AMapNavi.getInstance(route).getNaviPaths().get(id).getLabels());
			}
		});
		// With several preferences chosen, the strategy label shows the first one followed by an
		// ellipsis.
		assertEquals("躲避拥堵...", text(route, R.id.tv_strategy));

		// Leaving and reopening the route page must list the route just planned first, named
		// start→end, and tapping it fills in the destination again.
		route.findViewById(R.id.ll_left).performClick();
		frame.findViewById(R.id.ll_navigation_route).performClick();
		final Activity again = Host.follow(frame);
		RecyclerView recent = (RecyclerView) again.findViewById(R.id.rv_content);
		assertEquals("我的位置→大雁塔", rowText(recent, 0, R.id.tv_name));
		row(recent, 0).performClick();
		waitForRoute(again);
		assertEquals("大雁塔", text(again, R.id.et_end));

		// Clearing the destination swaps the list from recent routes to the history of searched
		// positions.
		type(again, R.id.et_end, "");
		assertEquals("大雁塔", rowText(recent, 0, R.id.tv_name)); // the history of searched positions
		row(recent, 0).performClick();
		assertEquals("大雁塔", text(again, R.id.et_end));
		waitForRoute(again);
	}

	@Test
	public void navigationStartsOnTheChosenRouteAndEndsAfterConfirming() {
		Activity navi = navigateTo("长乐公园");
		assertTrue(navi instanceof RouteNaviActivity);
		((AMapNaviView) navi.findViewById(R.id.navi_view)).clickBack();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertEquals("确定退出导航？", ((TextView) exit.findViewById(R.id.tv_content)).getText().toString());
		exit.findViewById(R.id.bt_confirm).performClick();
		assertTrue(navi.isFinishing());
	}

	@Test
	public void aNavigationThatCannotInitialiseSaysSo() {
		System.setProperty("amap.navi.init", "fail");
		navigateTo("长乐公园");
		Host.idle();
		assertEquals("init navi Failed", ShadowToast.getTextOfLatestToast());
	}

	// ---- the way a person goes ----

	/** Logs the driver in and opens the station tab of the frame. */
	private Activity stationTab() {
		return stationTab(DRIVER, R.id.plan);
	}

	private Activity stationTab(String mobile, int tab) {
		Activity frame = Host.logIn(Host.launch(), mobile, server);
		frame.findViewById(tab).performClick();
		Host.idle();
		return frame;
	}

	/** The station search of the tab with the keyword typed; its result list. */
	private RecyclerView search(Activity frame, String keyword) {
		frame.findViewById(R.id.ll_search).performClick();
		Activity search = Host.follow(frame);
		((EditText) search.findViewById(R.id.et_search)).setText(keyword);
		return (RecyclerView) search.findViewById(R.id.rv_station);
	}

	/** Searches the place, taps it (a route to it is calculated), then "start navigation". */
	private Activity navigateTo(final String place) {
		final RecyclerView results = search(stationTab(), place);
		Host.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Results arrive asynchronously and may first show other rows, so the wait holds
				// until the searched place is row 0.
				return results.getAdapter().getItemCount() > 0 && place.equals(rowText(results, 0, R.id.tv_name));
			}
		});
		row(results, 0).performClick();
		Activity route = Host.follow((Activity) results.getContext());
		assertTrue(route instanceof NavigationRouteActivity);
		assertEquals(place, text(route, R.id.et_end));
		waitForRoute(route);
		// The navigation activity is started only once waitForRoute has seen a calculated route.
		route.findViewById(R.id.calculate_route_start_navi).performClick();
		return Host.follow(route);
	}

	/** Focuses the field (Robolectric keeps the activity's focus apart) and types the text. */
	private static void type(Activity activity, int id, String text) {
		EditText field = (EditText) activity.findViewById(id);
		field.requestFocus();
		// Both the view and the activity shadow are given the focus before the text is set.
		shadowOf(activity).setCurrentFocus(field);
		field.setText(text);
		Host.idle();
	}

	private static void waitForRoute(final Activity route) {
		Host.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// A route counts as ready only when both the route map and the row with the
				// station count along the route are visible.
				return route.findViewById(R.id.rl_map).getVisibility() == View.VISIBLE
						&& route.findViewById(R.id.ll_total_station).getVisibility() == View.VISIBLE;
			}
		});
	}

	/** A pull from the list's last row upwards, past the trigger distance. */
	private static void pullUp(PullToRefreshListView view) {
		ListView list = view.getRefreshableView();
		// Selecting the last real row scrolls the list to its end, which a pull-up needs. A second
		// measure and layout at the list's own size apply the selection without a real draw.
		list.setSelection(list.getCount() - 2); // the last row above the footer
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y 300, moves slightly to 280, then to 40, and lifts at 40. That
		// is a 260-pixel pull upward, with events 50 ms apart and x fixed at 100.
		float[] ys = {300, 280, 40, 40};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < ys.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
		}
	}

	private static ListAdapter rows(PullToRefreshListView view) {
		// The ListView's adapter wraps the station adapter with header and footer views.
		// Unwrapping it makes counts and positions refer to station rows only.
		return ((HeaderViewListAdapter) view.getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	private static String name(PullToRefreshListView view, int i) {
		return ((StationInfo) rows(view).getItem(i)).getStationName();
	}

	private static void waitForRows(final PullToRefreshListView view, final int count) {
		Host.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows(view).getCount() == count;
			}
		});
	}

	/** The row's view, after a layout pass of the list. */
	private static View row(RecyclerView list, int position) {
		// RecyclerView creates view holders only during layout, so a 1080x1920 pass is forced.
		// findViewHolderForAdapterPosition returns null for a row that did not fit on screen.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private static String rowText(RecyclerView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
