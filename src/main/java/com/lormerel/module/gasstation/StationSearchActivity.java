/*
 * Searches gas stations by a typed keyword and shows the server's stations followed by AMap POI
 * matches in one RecyclerView. Each text change starts a keyword request through StationModel, and
 * only one such request runs at a time. When its answer or error arrives and the text still
 * matches, the list is cleared and refilled with server stations, then a POI search for the same
 * text around the saved location appends entries of type 2. Tapping a type 1 entry opens a web
 * detail page with a computed distance; tapping a type 2 entry starts route navigation to its
 * coordinates.
 */
package com.lormerel.module.gasstation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lormerel.AppController;
import com.lormerel.Data;
import com.lormerel.R;
import com.lormerel.activity.AboutMeActivity;
import com.lormerel.common.BasicActivity;
import com.lormerel.module.gasstation.model.StationModel;
import com.lormerel.module.gasstation.model.domain.StationInfo;
import com.lormerel.module.gasstation.ui.ListDividerItemDecoration;
import com.lormerel.module.gasstation.ui.OnItemClickListener;
import com.lormerel.module.gasstation.ui.adapter.StationSearchAdapter;
import com.lormerel.module.gasstation.utils.MapUtil;
import com.lormerel.module.gasstation.widget.TextWatcherWrap;
import com.lormerel.module.gasstation.widget.amap.PoiSearchManager;
import com.lormerel.module.setting.model.LogModel;
import com.lormerel.net.ErrorListenerWrap;
import com.lormerel.tools.CommonUtil;
import com.lormerel.tools.GsonUtil;
import com.lormerel.tools.KeyboardUtil;
import com.lormerel.tools.NumberUtil;
import com.lormerel.tools.PreferenceUitl;
import com.lormerel.tools.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索
 */

public class StationSearchActivity extends BasicActivity implements View.OnClickListener{

    private final String TAG = getClass().getSimpleName();

    public static final int TYPE_FROM_MAP = 1;

    public static final int TYPE_FROM_LIST = 2;

    private Context mContext;

    private EditText mEtSearchContent;

    private ImageView mIvSearchContentDelete;

    private LinearLayout mLlNoStation;

    private RecyclerView mRvStation;

    private StationSearchAdapter mStationSearchAdapter;

    /**
     * Set while a server keyword request is in flight; requestStationData starts nothing new while
     * it is true, and both callbacks reset it before checking for newer text.
     */
    private boolean isLoadingStation;

    private StationModel mStationModel;

    /**
     * Backing list for the adapter, holding server stations first and POI entries after them.
     * After it is handed to the adapter it is only changed in place with clear and addAll, never
     * reassigned.
     */
    private List<StationInfo> mStationInfoList;

    private LogModel mLogModel;

    /**
     * Starts this screen and puts the caller's origin, such as TYPE_FROM_MAP or TYPE_FROM_LIST,
     * under the "type" extra.
     */
    public static void actionStationSearch(Context context, int type) {
        Intent intent = new Intent(context, StationSearchActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_station_search);

        mContext = this;

        initView();
    }

    private void initView() {
        mEtSearchContent = (EditText) findViewById(R.id.et_search);
        mIvSearchContentDelete = (ImageView) findViewById(R.id.iv_delete);
        mLlNoStation = (LinearLayout) findViewById(R.id.ll_no_station);
        mRvStation = (RecyclerView)findViewById(R.id.rv_station);

        mIvSearchContentDelete.setOnClickListener(this);
        findViewById(R.id.action_left).setOnClickListener(this);

        initData();
    }

    private void initData(){
        mStationModel = new StationModel(mContext);
        mLogModel = new LogModel(mContext);

        mLlNoStation.setVisibility(View.VISIBLE); //先把数据置为无数据
        mIvSearchContentDelete.setVisibility(View.INVISIBLE);
        mEtSearchContent.setHint(getString(R.string.station_name_address));
        // The watcher uses mStationInfoList and mStationSearchAdapter, which are only assigned
        // further down in this method; it relies on no text change arriving before initData
        // returns.
        mEtSearchContent.addTextChangedListener(new TextWatcherWrap() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty text clears results at once; any request still in flight is then
                // discarded by searchAgainIfChanged, because its keyword no longer equals the
                // empty text.
                if(TextUtils.isEmpty(s)){
                    mIvSearchContentDelete.setVisibility(View.INVISIBLE);
                    mStationInfoList.clear();
                    mStationSearchAdapter.notifyDataSetChanged();
                    mLlNoStation.setVisibility(View.VISIBLE);
                } else {
                    mIvSearchContentDelete.setVisibility(View.VISIBLE);
                    mLlNoStation.setVisibility(View.GONE);

                    // Typing while a request is loading is ignored here; the newer text is picked
                    // up when that request's callback runs searchAgainIfChanged.
                    requestStationData();
                }
            }
        });

        //自动弹出软键盘
        KeyboardUtil.activityShowKeyboard(getWindow());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRvStation.setLayoutManager(layoutManager);
        mRvStation.addItemDecoration(new ListDividerItemDecoration(mContext, 1));
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mStationInfoList = new ArrayList<>();
        mStationSearchAdapter = new StationSearchAdapter(mContext, mStationInfoList);
        mRvStation.setAdapter(mStationSearchAdapter);
        mStationSearchAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Type 1 entries open the detail page, and type 2 is what the POI loop in
                // getPoiSearchAddress sets, so those entries go to navigation.
                if(mStationInfoList.get(position).type==1){
                    if (!TextUtils.isEmpty(mStationInfoList.get(position).getStationId())) {

                        String ac = Data.getUserData().getAccess_token();
                        // The sign segment of the detail URL is the MD5 of the access token joined
                        // with a fixed suffix.
                        String acm = CommonUtil.getMD5(ac + "SIGN_SALT_PLACEHOLDER");

                        double stationLatitude = NumberUtil.parseDouble(mStationInfoList.get(position).getLatitude());
                        double stationLongitude = NumberUtil.parseDouble(mStationInfoList.get(position).getLongitude());

                        String result;
                        // A station latitude or longitude of 0.0 is treated as missing, so the
                        // distance text becomes the unknown-distance label instead of a computed
                        // value.
                        if (stationLatitude!=0.0 && stationLongitude!=0.0){
                            // The user's position comes from the saved preferences, with fixed
                            // fallback coordinates when none are stored.
                            String lat = PreferenceUitl.getSharedPre(mContext, "latitude", "34.247931");
                            String lon = PreferenceUitl.getSharedPre(mContext, "longitude", "109.005887");
                            LatLonPoint latLonPoint = new LatLonPoint(NumberUtil.parseDouble(lat),NumberUtil.parseDouble(lon));
                            LatLng locationLatLng = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
                            LatLng stationLatLng = new LatLng(stationLatitude, stationLongitude);

                            result = MapUtil.calculateLineDistance(locationLatLng, stationLatLng);
                        } else {
                            result = "未知距离";
                        }

                        // The distance text is passed through StringUtil.unicode before it is
                        // appended as the distance query parameter.
                        String url = "http://stations.example/Index/detail/id/"+ mStationInfoList.get(position).getStationId() + "/token/" + ac +
                                "/sign/" +acm+ ".html?distance=" + StringUtil.unicode(result);

                        AboutMeActivity.actionStationDetails(mContext, url);
                    }
                } else if(mStationInfoList.get(position).type==2){
                    double stationLatitude = NumberUtil.parseDouble(mStationInfoList.get(position).getLatitude());
                    double stationLongitude = NumberUtil.parseDouble(mStationInfoList.get(position).getLongitude());
                    // As with type 1, a zero coordinate means no route can be built, so a toast is
                    // shown instead of opening navigation.
                    if (stationLatitude!=0.0 && stationLongitude!=0.0){
                        final NaviLatLng endLatLng = new NaviLatLng(stationLatitude, stationLongitude);
                        NavigationRouteActivity.actionNavigationRouteActivity(mContext, 1000, endLatLng, mStationInfoList.get(position).getStationName());
                    } else {
                        CommonUtil.showToast(mContext, "高德位置信息转换失败");
                    }
                }
            }
        });
    }

    /**
     * True when the search text changed while the answer for searchKeyword was on its way; a search
     * for the new text is then started (none for an empty text).
     */
    private boolean searchAgainIfChanged(String searchKeyword) {
        // Example: a request starts for "sh", and the user types "she" while it loads. The answer
        // for "sh" then fails this equality check, its result is dropped, and a new request for
        // "she" starts.
        if (TextUtils.equals(searchKeyword, mEtSearchContent.getText().toString())) {
            return false;
        }
        // No new request is made for empty text, since the text watcher has already cleared the
        // list in that case.
        if (mEtSearchContent.getText().length() > 0) {
            requestStationData();
        }
        return true;
    }

    /**
     * The keyword is captured before the request so that both callbacks can compare it with the
     * text as it stands when the answer comes back.
     */
    private void requestStationData(){
        if(!isLoadingStation) {
            final String searchKeyword = mEtSearchContent.getText().toString();
            isLoadingStation = true;
            mStationModel.requestStationsWithKeyword(searchKeyword, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The flag must be cleared before searchAgainIfChanged, otherwise the
                    // follow-up requestStationData call would be blocked.
                    isLoadingStation = false;
                    if (searchAgainIfChanged(searchKeyword)) {
                        return;
                    }
                    // Old results are cleared before parsing, so a failed parse or a bad status
                    // still leaves an empty list for the POI step to fill.
                    mStationInfoList.clear();
                    mStationSearchAdapter.notifyDataSetChanged();
                    try {
                        String status = response.getString("status");

                        if (TextUtils.equals(status, "200")) {
                            String accessToken = AppController.getInstance().getAccess_token();
                            String token = response.getJSONObject("data").getString("token");

                            // If the token in the response differs from the app's current access
                            // token, the server stations are dropped. The finally block still runs
                            // the POI search.
                            if (!TextUtils.equals(token, accessToken)) {
                                return;
                            }

                            String stations = response.getJSONObject("data").getString("stations");
                            List<StationInfo> stationInfos = GsonUtil.jsonToList(stations, StationInfo.class);

                            // The no-station view is only hidden here; whether it shows in the end
                            // is decided after the POI results in getPoiSearchAddress.
                            if (stationInfos.size() > 0) {
                                mLlNoStation.setVisibility(View.GONE);
                            }

                            mStationInfoList.clear();
                            mStationInfoList.addAll(stationInfos);

                            mStationSearchAdapter.notifyDataSetChanged();

                        } else {
                            CommonUtil.log(1, TAG, response.getString("msg"));
                        }

                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    } finally {
                        // 继续请求高德POI地址信息
                        getPoiSearchAddress(mContext);
                    }
                }
            }, new ErrorListenerWrap() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The error path mirrors the success path: it resets the flag, discards stale
                    // answers, clears the list and still runs the POI search, so POI matches can
                    // appear without server data.
                    super.onErrorResponse(error);

                    isLoadingStation = false;
                    error.printStackTrace();
                    if (searchAgainIfChanged(searchKeyword)) {
                        return;
                    }
                    mStationInfoList.clear();
                    mStationSearchAdapter.notifyDataSetChanged();
                    getPoiSearchAddress(mContext);
                }
            });

        }
    }

    /**
     * Holds the most recent POI query; the listener compares each result's query with it and
     * ignores answers to older searches.
     */
    private PoiSearch.Query poiSearchQuery;

    /**
     * A new PoiSearchManager is made on each call. The search text is read from the field at call
     * time, and the callers have just checked that it equals the keyword of the answered request.
     */
    private void getPoiSearchAddress(final Context context) {
        PoiSearchManager poiSearchManager = new PoiSearchManager(mContext);

        String lat = PreferenceUitl.getSharedPre(context, "latitude", "34.247931");
        String lon = PreferenceUitl.getSharedPre(context, "longitude", "109.005887");

        LatLonPoint latLonPoint = new LatLonPoint(NumberUtil.parseDouble(lat),NumberUtil.parseDouble(lon));

        PoiSearch.OnPoiSearchListener onPoiSearchListener = new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {
                // Only code 1000 takes the parsing path; any other code just updates the
                // no-station view from what the list already holds.
                if (i == 1000) {
                    try {
                        if (poiResult != null && poiResult.getQuery() != null) {// 搜索poi的结果
                            if (poiResult.getQuery().equals(poiSearchQuery)) {// 是否是同一条
                                PoiResult result = poiResult;

                                List<PoiItem> poiItems = result.getPois();

                                List<SuggestionCity> suggestionCities = result
                                        .getSearchSuggestionCitys();

                                if (poiItems != null && poiItems.size() > 0) {
                                    List<StationInfo> poiAddress = new ArrayList<>();

                                    // Each POI item becomes a type 2 StationInfo carrying its
                                    // title, snippet as address, distance and coordinates, all
                                    // stored as strings.
                                    for(int position=0; position<poiItems.size(); position++){
                                        StationInfo poiSearchInfo = new StationInfo();
                                        poiSearchInfo.type = 2;
                                        poiSearchInfo.setAddress(poiItems.get(position).getSnippet());
                                        poiSearchInfo.setStationName(poiItems.get(position).getTitle());
                                        poiSearchInfo.setDistance(String.valueOf(poiItems.get(position).getDistance()));
                                        LatLonPoint latLonPoint = poiItems.get(position).getLatLonPoint();
                                        poiSearchInfo.setLatitude(String.valueOf(latLonPoint.getLatitude()));
                                        poiSearchInfo.setLongitude(String.valueOf(latLonPoint.getLongitude()));

                                        poiAddress.add(poiSearchInfo);
                                    }

                                    // POI entries are appended after the server stations, which
                                    // the server callback put in the list before starting this
                                    // search.
                                    mStationInfoList.addAll(poiAddress);
                                    mStationSearchAdapter.notifyDataSetChanged();

                                } else if (suggestionCities != null) {
                                    suggestionCities.size();
                                }
                            }
                        }
                    } finally {
                        // This runs in finally, so the no-station view matches the combined list
                        // size even when the result is stale, empty or throws while being read.
                        if (mStationInfoList.size() == 0) {
                            mLlNoStation.setVisibility(View.VISIBLE);
                        } else {
                            mLlNoStation.setVisibility(View.GONE);
                        }
                    }
                } else {    //poi error
                    if (mStationInfoList.size() == 0) {
                        mLlNoStation.setVisibility(View.VISIBLE);
                    } else {
                        mLlNoStation.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {
            }
        };

        poiSearchQuery = poiSearchManager.doPoiSearch(mEtSearchContent.getText().toString(), onPoiSearchListener, latLonPoint);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_left:
                finish();
                break;
            case R.id.iv_delete:
                // Clearing the text fires the watcher's empty branch, which hides this button,
                // empties the list and shows the no-station view.
                mEtSearchContent.getText().clear();
                break;
        }
    }
}
