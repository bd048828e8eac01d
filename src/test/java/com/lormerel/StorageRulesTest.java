/*
 * Exercises the app's stores directly, with the Robolectric application context and no UI: the
 * token table from Dao, history positions and recent routes in GasStationManager, and the
 * province, city and district asset parsed by PullProvinceService. The history test deletes all
 * history first so that its counts are exact. The other tests check only rows they inserted or the
 * shipped asset.
 */
package com.lormerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lormerel.bean.KamoBase;
import com.lormerel.bean.KamoCity;
import com.lormerel.bean.KamoDistrict;
import com.lormerel.bean.KamoProvince;
import com.lormerel.db.Dao;
import com.lormerel.db.UserDataInfo;
import com.lormerel.module.gasstation.db.GasStationManager;
import com.lormerel.module.gasstation.model.domain.HistoryPosition;
import com.lormerel.module.gasstation.model.domain.RecentNavigateRoute;
import com.lormerel.tools.PullProvinceService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The rules the app's stored data rests on: the token table, the gas-station DB, the region asset. */
@RunWith(AppTestRunner.class)
public class StorageRulesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Builds a row with only uid and token set, which is all the token table tests need.
	 */
	private static UserDataInfo token(String uid, String token) {
		UserDataInfo info = new UserDataInfo();
		info.setUid(uid);
		info.setToken(token);
		return info;
	}

	@Test
	public void tokenTableKeepsOneTokenPerUser() {
		// Dao.init runs before any getBannerDao call.
		Dao.init(context);
		Dao.getBannerDao().insert(token("7", "first"));
		// A second insert for uid 7 must replace the first token rather than add a row, so getById
		// returns "second".
		Dao.getBannerDao().insert(token("7", "second"));
		Dao.getBannerDao().insert(token("8", "other"));
		assertEquals("second", Dao.getBannerDao().getById("7").getToken());
		assertEquals("other", Dao.getBannerDao().getById("8").getToken());
		// An unknown uid gives null, not an exception.
		assertNull(Dao.getBannerDao().getById("9"));
	}

	@Test
	public void historyKeepsTheTenNewestPositions() {
		GasStationManager manager = GasStationManager.getInstance(context);
		manager.deleteHistoryPositionAll();
		// The 12 positions get update times from 1000000000000 to 1000000000011, increasing with
		// i, so p11 is the newest.
		for (int i = 0; i < 12; i++) {
			HistoryPosition position = new HistoryPosition();
			position.setName("p" + i);
			position.setUpdateTime(String.valueOf(1000000000000L + i));
			manager.insertHistoryPosition(position);
		}
		List<HistoryPosition> all = manager.getHistoryPositionAll();
		// Only ten positions are kept, newest first: p11 at index 0 down to p2 at index 9, with
		// the two oldest, p0 and p1, dropped.
		assertEquals(10, all.size());
		assertEquals("p11", all.get(0).getName());
		assertEquals("p2", all.get(9).getName());
	}

	@Test
	public void recentRouteKeepsItsPositionsInOrder() {
		GasStationManager manager = GasStationManager.getInstance(context);
		RecentNavigateRoute route = new RecentNavigateRoute();
		route.setName("A-B");
		route.setUpdateTime(String.valueOf(System.currentTimeMillis()));
		List<RecentNavigateRoute.PositionsBean> positions = new ArrayList<RecentNavigateRoute.PositionsBean>();
		String[] names = { "A", "via", "B" };
		for (int i = 0; i < names.length; i++) {
			RecentNavigateRoute.PositionsBean bean = new RecentNavigateRoute.PositionsBean();
			bean.setName(names[i]);
			bean.setLatitude(34.2 + i);
			bean.setLongitude(109.0 + i);
			// Each bean stores its index as its position, and its latitude is 34.2 + i, giving
			// 34.2, 35.2 and 36.2.
			bean.setPosition(i);
			positions.add(bean);
		}
		route.setPositions(positions);
		manager.insertRecentRoute(route);
		RecentNavigateRoute stored = manager.getRecentRouteAll().get(0);
		assertEquals("A-B", stored.getName());
		assertEquals(3, stored.getPositions().size());
		assertEquals("via", stored.getPositions().get(1).getName());
		// Latitude comes back as a string, so it is parsed. "via" at index 1 was stored with 34.2
		// + 1 = 35.2.
		assertEquals(35.2, Double.parseDouble(stored.getPositions().get(1).getLatitude()), 1e-9);
	}

	@Test
	public void regionAssetParsesIntoProvincesCitiesAndDistricts() throws Throwable {
		// Reads province_datas.txt from the app's assets, the same file the region picker is built
		// from.
		InputStream in = context.getAssets().open("province_datas.txt");
		ArrayList<KamoBase> provinces = PullProvinceService.getKamoProvince(in);
		assertFalse(provinces.isEmpty());
		for (KamoBase province : provinces) {
			assertFalse(((KamoProvince) province).getCities().isEmpty());
			for (KamoBase city : ((KamoProvince) province).getCities()) {
				// get(0) throws on an empty district list, so every city must have at least one
				// named district for the test to pass.
				KamoBase district = ((KamoCity) city).getDistricts().get(0);
				assertTrue(district instanceof KamoDistrict);
				assertFalse(district.getName().isEmpty());
			}
		}
	}
}
