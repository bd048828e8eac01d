/*
 * Shows a paged, pull-to-refresh list of stations in one of three modes: a default listing, a
 * province/city/district filter picked in a bottom dialog, and favorites. showingModule records
 * the mode. The pull handlers, the tab clicks and the picker's confirm button each call the
 * matching request method with a page number. Every response goes to responseStationData and every
 * failure to requestStationError, and both work on the shared mStationInfoList, its adapter and
 * currentPage. Setup runs from onCreate through initView into initData, and the list is only built
 * when the user has an access token. Tapping a row opens a details page through a signed URL.
 */
package com.lormerel.module.gasstation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.lormerel.AppController;
import com.lormerel.Data;
import com.lormerel.R;
import com.lormerel.activity.AboutMeActivity;
import com.lormerel.activity.LogInActivity;
import com.lormerel.common.BasicActivity;
import com.lormerel.module.gasstation.model.StationModel;
import com.lormerel.module.gasstation.model.domain.StationInfo;
import com.lormerel.module.gasstation.ui.adapter.LvStationListAdapter;
import com.lormerel.module.gasstation.utils.MapUtil;
import com.lormerel.module.gasstation.utils.RegionUtil;
import com.lormerel.module.gasstation.widget.CustomProgressDialog;
import com.lormerel.module.gasstation.widget.dialog.CustomDialog;
import com.lormerel.module.gasstation.widget.dialog.ICustomDialog;
import com.lormerel.net.ErrorListenerWrap;
import com.lormerel.tools.CommonUtil;
import com.lormerel.tools.GsonUtil;
import com.lormerel.tools.NumberUtil;
import com.lormerel.tools.PreferenceUitl;
import com.lormerel.tools.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.solrelin.regionpicker.RegionPicker;
import com.solrelin.regionpicker.domain.RegionDomain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StationListActivity extends BasicActivity implements View.OnClickListener {

    /**
     * Log tag taken from the runtime class's simple name, so a subclass would log under its own
     * name.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Static starter for this screen. It passes no extras, so every launch begins in the default
     * listing mode on page 1.
     */
    public static void actionStationListActivity(Context context) {
        Intent intent = new Intent(context, StationListActivity.class);
        context.startActivity(intent);
    }

    /**
     * Empty-state panel, made visible only when page 1 comes back with no stations.
     */
    private LinearLayout mLlNoStation;
    private PullToRefreshListView mPrlvStation;
    private LvStationListAdapter mStationListAdapter;
    /**
     * Backing list shared with the adapter. It is cleared and refilled in place, never replaced,
     * so the adapter keeps the same reference and each change must be followed by
     * notifyDataSetChanged.
     */
    private List<StationInfo> mStationInfoList;
    private StationModel mStationModel;
    /**
     * Loading dialog. Only the default-listing request callbacks dismiss it, and onDestroy
     * dismisses it as a fallback.
     */
    private CustomProgressDialog mProgress;
    private LinearLayout mLlSwitch;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_list);
        // initView binds the views and then calls initData, so every field used by the request
        // methods is set before the first request goes out.
        initView();
    }

    private void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.main_title_name);
        tvTitle.setText(getString(R.string.station_list));
        mLlNoStation = (LinearLayout) findViewById(R.id.ll_no_station);
        mPrlvStation = (PullToRefreshListView) findViewById(R.id.prlv_station);
        mTvTabOne = (TextView) findViewById(R.id.tv_tab_one);
        mTvTabTwo = (TextView) findViewById(R.id.tv_tab_two);
        mTvTabThree = (TextView) findViewById(R.id.tv_tab_three);
        mIvTabOneArrow = (ImageView) findViewById(R.id.iv_tab_one_arrow);
        mIvTabTwoArrow = (ImageView) findViewById(R.id.iv_tab_two_arrow);
        mIvTabThreeArrow = (ImageView) findViewById(R.id.iv_tab_three_arrow);
        mLlSwitch = (LinearLayout) findViewById(R.id.ll_switch);
        // The header, tab, back, search and switch views all share this activity as their click
        // listener; onClick tells them apart by view id.
        mLlSwitch.setOnClickListener(this);
        findViewById(R.id.ll_tab_one).setOnClickListener(this);
        findViewById(R.id.action_left).setOnClickListener(this);
        findViewById(R.id.ll_tab_two).setOnClickListener(this);
        findViewById(R.id.ll_tab_three).setOnClickListener(this);
        findViewById(R.id.ll_search).setOnClickListener(this);
        initData();
    }

    private void initData() {
        // Starts in the default listing mode, which matches the tab highlighted a few lines below.
        showingModule = MODULE_SHOWING_OPTION;
        mProgress = new CustomProgressDialog(mContext);
        String token = Data.getUserData().getAccess_token();
        CommonUtil.getMD5(token + "APPID_SIGN_PLACEHOLDER");
        // With no access token the screen never builds its list. It opens the login screen and
        // finishes itself, so mStationModel and mStationInfoList stay null.
        if (CommonUtil.isEmpty(token)) {
            Intent intent = new Intent(AppController.getInstance(), LogInActivity.class);
            startActivity(intent);
            finish();
        } else {
            // The order matters here: the model and the list adapter must exist before
            // requestStationList runs, because its response handler writes into the adapter's
            // list.
            mStationModel = new StationModel(mContext);
            loadListView();
            tabPerformClickUI(R.id.ll_tab_one);
            mProgress.show();
            // currentPage is still 1 at this point, so this first call loads page 1, and the
            // response handler resets the list for that page.
            requestStationList(currentPage);
            operationGuide();
        }
    }

    /**
     * 加载站点列表listView
     */
    private void loadListView() {
        mStationInfoList = new ArrayList<>();
        mStationListAdapter = new LvStationListAdapter(mContext, mStationInfoList);
        mPrlvStation.setAdapter(mStationListAdapter);
        mPrlvStation.setVerticalScrollBarEnabled(false);
        // OnRefreshListener2 splits the pull gestures. Pull-down reloads page 1 of whichever mode
        // is showing. Pull-up asks for currentPage + 1 of that mode; for example, with currentPage
        // 2 the district mode requests page 3 for the same saved mDistrict.
        mPrlvStation.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                switch (showingModule) {
                    case MODULE_SHOWING_OPTION:
                        requestStationList(1);
                        break;
                    case MODULE_SHOWING_DISTRICT:
                        requestStationByDistrict(mDistrict, 1);
                        break;
                    case MODULE_SHOWING_FAVORITE:
                        requestStationFavorite(1);
                        break;
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                switch (showingModule) {
                    case MODULE_SHOWING_OPTION:
                        requestStationList(currentPage + 1);
                        break;
                    case MODULE_SHOWING_DISTRICT:
                        requestStationByDistrict(mDistrict, currentPage + 1);
                        break;
                    case MODULE_SHOWING_FAVORITE:
                        requestStationFavorite(currentPage + 1);
                        break;
                }
            }
        });
        mPrlvStation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is read as one ahead of the data index, so the row is taken
                // at position - 1. Rows without a station id do nothing.
                if (!TextUtils.isEmpty(mStationInfoList.get(position - 1).getStationId())) {
                    String token = Data.getUserData().getAccess_token();
                    String MD5Token = CommonUtil.getMD5(token + "APPID_SIGN_PLACEHOLDER");
                    Data.getUserData();
                    // The user's position comes from saved preferences as strings, with fixed
                    // default coordinates when none have been stored.
                    String lat = PreferenceUitl.getSharedPre(mContext, "latitude", "34.247931");
                    String lon = PreferenceUitl.getSharedPre(mContext, "longitude", "109.005887");
                    double stationLatitude = NumberUtil.parseDouble(mStationInfoList.get(position - 1).getLatitude());
                    double stationLongitude = NumberUtil.parseDouble(mStationInfoList.get(position - 1).getLongitude());
                    String lineDistance;
                    // A station whose latitude or longitude parses to 0 is treated as having no
                    // location. It gets the fixed "unknown distance" text instead of a
                    // straight-line distance.
                    if (stationLatitude != 0 && stationLongitude != 0) {
                        LatLonPoint latLonPoint = new LatLonPoint(NumberUtil.parseDouble(lat), NumberUtil.parseDouble(lon));
                        LatLng locationLatLng = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
                        LatLng stationLatLng = new LatLng(stationLatitude, stationLongitude);
                        lineDistance = MapUtil.calculateLineDistance(locationLatLng, stationLatLng);
                    } else {
                        lineDistance = "未知距离";
                    }
                    // The details URL carries the station id, the raw token and its MD5 sign in
                    // the path. The distance text is unicode-escaped by StringUtil before it goes
                    // into the query, and the user's latitude and longitude are appended after it.
                    String location = "&lat=" + lat + "&lon=" + lon;
                    String urlsb = "http://station.example/Index/detail/id/" + mStationInfoList.get(position - 1).getStationId()
                            + "/token/" + token + "/sign/" + MD5Token + ".html"
                            + "?distance=" + StringUtil.unicode(lineDistance) + location;
                    AboutMeActivity.actionStationDetails(mContext, urlsb);
                    AppController.getInstance().loadAMapLocation();
                }
            }
        });
        // Images are deferred while the list moves. The adapter is told the scroll state, and once
        // scrolling stops the visible rows load their pictures here.
        mPrlvStation.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        mStationListAdapter.setScrollState(false);
                        // Only the currently attached child views are walked, so rows scrolled off
                        // screen are left for the next idle pass.
                        int count = view.getChildCount();
                        for (int i = 0; i < count; i++) {
                            ImageView ivStationImg = (ImageView) view.getChildAt(i).findViewById(R.id.iv_img);
                            ImageView ivLeftCorner = (ImageView) view.getChildAt(i).findViewById(R.id.iv_left_corner);
                            if (ivLeftCorner != null) {
                                // The corner view's tag serves as a per-row marker. An empty tag
                                // or "1" means there is nothing to load. Any other text is taken
                                // as the image address, loaded into iv_img, and then replaced by
                                // "1", so the next idle pass skips that row.
                                if (ivLeftCorner.getTag() != null) {
                                    Object tag = ivLeftCorner.getTag();
                                    boolean isEmpty = TextUtils.isEmpty(tag.toString());
                                    boolean isEmpty1 = TextUtils.equals(tag.toString(), "1");
                                    if (!isEmpty && !isEmpty1) {
                                        String imageUrl = tag.toString();
                                        if (!TextUtils.isEmpty(imageUrl)) {
                                            Glide.with(mContext).load(imageUrl).into(ivStationImg);
                                        }
                                        ivLeftCorner.setTag("1");
                                    }
                                }
                            }
                        }
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        mStationListAdapter.setScrollState(true);
                        break;
                    case SCROLL_STATE_FLING:
                        mStationListAdapter.setScrollState(true);
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Loads one page of the default listing. Both callbacks dismiss the loading dialog, since this
     * is the request that initData shows it for.
     */
    private void requestStationList(final int page) {
        mStationModel.requestStationsWithOption(
                page,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        // The page number is captured in the callback, so the handler knows
                        // whether to replace the list (page 1) or append to it.
                        responseStationData(response, page);
                    }
                },
                new ErrorListenerWrap() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        // requestStationError runs before the dialog is dismissed. It finishes the
                        // pull animation and, for page 1, empties the list.
                        requestStationError(page, error);
                        if (mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        error.printStackTrace();
                    }
                });
    }

    /**
     * Favorites request. Unlike the default listing, it never touches the loading dialog.
     */
    private void requestStationFavorite(final int page) {
        mStationModel.requestFavoriteStations(
                page,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        responseStationData(response, page);
                    }
                },
                new ErrorListenerWrap() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        requestStationError(page, error);
                        error.printStackTrace();
                    }
                });
    }

    /**
     * The district array holds province, city and district ids in that order. An id of -1 is the
     * "all" entry that the picker adds at the front of each list.
     */
    private void requestStationByDistrict(int[] district, final int page) {
        mStationModel.requestStationsWithDistrict(
                district,
                page,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        responseStationData(response, page);
                    }
                },
                new ErrorListenerWrap() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        requestStationError(page, error);
                        error.printStackTrace();
                    }
                });
    }

    private void responseStationData(JSONObject response, final int page) {
        // The pull-to-refresh animation is ended first, so it stops even when the status check or
        // the token check below drops the response.
        mPrlvStation.onRefreshComplete();
        try {
            // A status other than "200" is only logged with the server's msg. The list and
            // currentPage are left as they were.
            if (!TextUtils.equals(response.getString("status"), "200")) {
                CommonUtil.log(1, TAG, response.getString("msg"));
            } else {
                String accessToken = AppController.getInstance().getAccess_token();
                String token = response.getJSONObject("data").getString("token");
                // Stations are applied only when the token echoed in data matches the app's
                // current access token. A mismatch drops the response without changing anything on
                // screen.
                if (TextUtils.equals(token, accessToken)) {
                    String stations = response.getJSONObject("data").getString("stations");
                    List<StationInfo> stationInfos = GsonUtil.jsonToList(stations, StationInfo.class);
                    // An empty page 1 shows the empty panel and clears the list. An empty later
                    // page goes to the append branch instead: nothing is added, but currentPage
                    // still advances.
                    if (page == 1 && stationInfos.size() == 0) {
                        mLlNoStation.setVisibility(View.VISIBLE);
                        currentPage = 1;
                        mStationInfoList.clear();
                        mStationListAdapter.notifyDataSetChanged();
                    } else {
                        mLlNoStation.setVisibility(View.GONE);
                        if (page == 1) {
                            currentPage = 1;
                            mStationInfoList.clear();
                            mStationInfoList.addAll(stationInfos);
                            mStationListAdapter.notifyDataSetChanged();
                            ListView listView = mPrlvStation.getRefreshableView();
                            // Stack-from-bottom is switched on and then off again, so the list
                            // always ends with stacking from the top after a page-1 reload.
                            if (!listView.isStackFromBottom()) {
                                listView.setStackFromBottom(true);
                            }
                            listView.setStackFromBottom(false);
                        } else if (page > 1) {
                            // currentPage moves up by one per later-page response, not to the page
                            // that was asked for. For example, a response for page 3 while
                            // currentPage is 2 sets it to 3.
                            ++currentPage;
                            mStationInfoList.addAll(stationInfos);
                            mStationListAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On failure, page 1 resets the list to empty with currentPage at 1. A later page keeps what
     * is already shown, so pull-up can be retried for the same page.
     */
    private void requestStationError(int page, VolleyError error) {
        mPrlvStation.onRefreshComplete();
        if (page == 1) {
            currentPage = 1;
            mStationInfoList.clear();
            mStationListAdapter.notifyDataSetChanged();
        }
    }

    private void operationGuide() {
        // The guide opens only once per install. The flag is stored before the guide starts, so it
        // is not shown again even if the guide is left early.
        if (!PreferenceUitl.getSharedPreBoolean(mContext, "station_list_switch_operation_guide", false)) {
            PreferenceUitl.setSharedPreBoolean(mContext, "station_list_switch_operation_guide", true);
            OperationGuideActivity.actionOperationGuide(mContext);
        }
    }

    /**
     * Built lazily by openDistrictWheel and reused on later opens. It is set back to null when the
     * user leaves district mode, so the next open builds a new picker with reset lists.
     */
    private CustomDialog mDistrictDialog;
    private TextView mTvTabOne;
    private TextView mTvTabTwo;
    private TextView mTvTabThree;
    private ImageView mIvTabOneArrow;
    private ImageView mIvTabTwoArrow;
    private ImageView mIvTabThreeArrow;
    /**
     * Mode ids stored in showingModule. They choose the request method in the pull handlers and
     * decide whether a tab click changes anything.
     */
    private final int MODULE_SHOWING_OPTION = 1;
    private final int MODULE_SHOWING_DISTRICT = 2;
    private final int MODULE_SHOWING_FAVORITE = 3;
    private int showingModule = MODULE_SHOWING_OPTION;
    /**
     * Province, city and district ids from the last confirmed picker choice. Pull gestures reuse
     * them while district mode is showing, and they stay null until the first confirm.
     */
    private int[] mDistrict;
    /**
     * Last page number applied to the list, used as the base for pull-up. Page-1 responses and
     * errors reset it to 1.
     */
    private int currentPage = 1;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_tab_one:
                // Clicking the tab that is already active does nothing. Switching resets paging,
                // reloads page 1 and moves the highlight.
                if (showingModule != MODULE_SHOWING_OPTION) {
                    if (showingModule == MODULE_SHOWING_DISTRICT) {
                        mDistrictDialog = null;
                    }
                    showingModule = MODULE_SHOWING_OPTION;
                    currentPage = 1;
                    requestStationList(1);
                    tabPerformClickUI(R.id.ll_tab_one);
                }
                break;
            case R.id.ll_tab_two:
                // Tab two only opens the picker. The mode, the highlight and the request change
                // only when the picker's confirm button is pressed, so cancelling keeps the
                // current mode.
                openDistrictWheel();
                break;
            case R.id.ll_tab_three:
                if (showingModule != MODULE_SHOWING_FAVORITE) {
                    if (showingModule == MODULE_SHOWING_DISTRICT) {
                        mDistrictDialog = null;
                    }
                    showingModule = MODULE_SHOWING_FAVORITE;
                    currentPage = 1;
                    requestStationFavorite(1);
                    tabPerformClickUI(R.id.ll_tab_three);
                }
                break;
            case R.id.action_left:
                finish();
                break;
            case R.id.ll_search:
                // The search screen is started with the value 1 as its second argument.
                StationSearchActivity.actionStationSearch(mContext, 1);
                break;
            case R.id.ll_switch:
                // Records an analytics event before finishing, then leaves the screen the same way
                // the back button does.
                MobclickAgent.onEvent(mContext, "switch_to_map", "切换到地图模式");
                finish();
                break;
        }
    }

    /**
     * TAB栏点击UI相应操作
     *
     * @param viewId 被点击的TAB视图id
     */
    public void tabPerformClickUI(int viewId) {
        // Each case marks one tab's text and arrow as selected and the other two as unselected, so
        // exactly one tab looks active after every call. An unknown id changes nothing.
        switch (viewId) {
            case R.id.ll_tab_one:
                mTvTabOne.setTextColor(getResources().getColor(R.color.tab_selected));
                mTvTabTwo.setTextColor(getResources().getColor(R.color.tab_no_select));
                mTvTabThree.setTextColor(getResources().getColor(R.color.tab_no_select));
                mIvTabOneArrow.setBackgroundResource(R.drawable.station_list_tab_arrow_down_selected);
                mIvTabTwoArrow.setBackgroundResource(R.drawable.station_list_tab_arrow_down_unselected);
                mIvTabThreeArrow.setBackgroundResource(R.drawable.station_list_tab_arrow_down_unselected);
                break;
            case R.id.ll_tab_two:
                mTvTabOne.setTextColor(getResources().getColor(R.color.tab_no_select));
                mTvTabTwo.setTextColor(getResources().getColor(R.color.tab_selected));
                mTvTabThree.setTextColor(getResources().getColor(R.color.tab_no_select));
                mIvTabOneArrow.setBackgroundResource(R.drawable.station_list_tab_arrow_down_unselected);
                mIvTabTwoArrow.setBackgroundResource(R.drawable.station_list_tab_arrow_down_selected);
                mIvTabThreeArrow.setBackgroundResource(R.drawable.station_list_tab_arrow_down_unselected);
                break;
            case R.id.ll_tab_three:
                mTvTabOne.setTextColor(getResources().getColor(R.color.tab_no_select));
                mTvTabTwo.setTextColor(getResources().getColor(R.color.tab_no_select));
                mTvTabThree.setTextColor(getResources().getColor(R.color.tab_selected));
                mIvTabOneArrow.setBackgroundResource(R.drawable.station_list_tab_arrow_down_unselected);
                mIvTabTwoArrow.setBackgroundResource(R.drawable.station_list_tab_arrow_down_unselected);
                mIvTabThreeArrow.setBackgroundResource(R.drawable.station_list_tab_arrow_down_selected);
                break;
        }
    }

    private void openDistrictWheel() {
        // The picker content is built only on the first open, or after the dialog reference was
        // cleared. Later opens show the same dialog with its last selection.
        if (mDistrictDialog == null) {
            mDistrictDialog = new CustomDialog(
                    mContext,
                    R.layout.dialog_region,
                    new ICustomDialog() {
                        @Override
                        public void inflateViewAndData(final CustomDialog dialog) {
                            // Touching outside the dialog does not close it, so it closes only
                            // through cancel or confirm.
                            dialog.setCanceledOnTouchOutside(false);
                            final RegionPicker regionPicker = (RegionPicker) dialog.findViewById(R.id.rp_content);
                            regionPicker.setZoomInSelectedItem(true);
                            List<RegionDomain> provinceList = RegionUtil.getProvince(mContext);
                            regionPicker.setProvinceList(provinceList);
                            final RegionDomain itemAllCity = new RegionDomain();
                            itemAllCity.setRegionId(-1);
                            itemAllCity.setRegionName(mContext.getString(R.string.all_select));
                            // The first city list is filled for the first province, with an "all"
                            // entry at its front. The district list starts with only its "all"
                            // entry, until a city is picked.
                            List<RegionDomain> cityList = RegionUtil.getCity(mContext, provinceList.get(0).getRegionId());
                            cityList.add(0, itemAllCity);
                            regionPicker.setCityList(cityList);
                            final RegionDomain itemAllDistrict = new RegionDomain();
                            itemAllDistrict.setRegionId(-1);
                            itemAllDistrict.setRegionName(mContext.getString(R.string.all_select));
                            List<RegionDomain> districtList = new ArrayList<>();
                            districtList.add(0, itemAllDistrict);
                            regionPicker.setDistrictList(districtList);
                            // A province change reloads the cities and a city change reloads the
                            // districts. Each new list gets the shared "all" entry (id -1)
                            // prepended and selected, so a lower level never keeps a choice from
                            // another parent.
                            regionPicker.setOnRegionSelectedListener(new RegionPicker.OnRegionSelectedListener() {
                                @Override
                                public void onProvinceSelected(RegionDomain province) {
                                    List<RegionDomain> cityList = RegionUtil.getCity(mContext, province.getRegionId());
                                    cityList.add(0, itemAllCity);
                                    regionPicker.setCityList(cityList);
                                    regionPicker.setSelectedCity(cityList.get(0));
                                }

                                @Override
                                public void onCitySelected(RegionDomain city) {
                                    List<RegionDomain> districtList = RegionUtil.getDistrict(mContext, city.getRegionId());
                                    districtList.add(0, itemAllDistrict);
                                    regionPicker.setDistrictList(districtList);
                                    regionPicker.setSelectedDistrict(districtList.get(0));
                                }

                                @Override
                                public void onDistrictSelected(RegionDomain district) {
                                }
                            });
                            dialog.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.findViewById(R.id.bt_confirm).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Confirm switches to district mode, highlights tab two and
                                    // reads the three current selections into mDistrict. Paging is
                                    // not reset here; the page-1 response sets currentPage back to
                                    // 1.
                                    if (showingModule != MODULE_SHOWING_DISTRICT) {
                                        showingModule = MODULE_SHOWING_DISTRICT;
                                    }
                                    dialog.dismiss();
                                    tabPerformClickUI(R.id.ll_tab_two);
                                    mDistrict = new int[]{regionPicker.getSelectedProvince().getRegionId()
                                            , regionPicker.getSelectedCity().getRegionId()
                                            , regionPicker.getSelectedDistrict().getRegionId()};
                                    requestStationByDistrict(mDistrict, 1);
                                }
                            });
                        }
                    }, -1f, -1f, Gravity.BOTTOM);
        }
        mDistrictDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mProgress != null) {
            if (mProgress.isShowing()) {
                mProgress.dismiss();
            }
        }
        if (mDistrictDialog != null) {
            if (mDistrictDialog.isShowing()) {
                mDistrictDialog.dismiss();
            }
        }
    }
}
