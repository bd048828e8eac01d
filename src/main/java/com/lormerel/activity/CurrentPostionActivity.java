/*
 * Shows a map framed so that both the current position and a car's position are visible, with a
 * car marker carrying the CarInfo from the launching intent. onCreate creates the MapView, then
 * initView wires the traffic, locate, zoom and back buttons and calls initData. initData sets up
 * the map and the current position before adding the marker. The current position starts from
 * saved preferences. A location client then updates it; the map starts and stops that client
 * through its LocationSource. Lifecycle calls are forwarded to AMapManager, and onDestroy also
 * releases the location client.
 */
package com.lormerel.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.lormerel.R;
import com.lormerel.bean.CarInfo;
import com.lormerel.common.BasicActivity;
import com.lormerel.module.gasstation.widget.amap.AMapManager;
import com.lormerel.tools.PreferenceUitl;

public class CurrentPostionActivity extends BasicActivity implements
        View.OnClickListener {
    private final String TAG = this.getClass().getSimpleName();

    CarInfo carData;
    private MapView mMapView;
    private AMap mAMap;
    /**
     * Starts from the saved preference coordinates and is overwritten by each successful location
     * fix. It is read for the camera bounds and by the locate button.
     */
    private LatLonPoint mCurrentPositionPoint;
    private AMapManager mAMapManager;
    private AMapLocationClient aMapLocationClient;
    /**
     * Set by the map in activate and cleared in deactivate. Fixes reach the map only while this is
     * non-null.
     */
    private LocationSource.OnLocationChangedListener onLocationChangedListener;

    RelativeLayout titleView;

    ImageButton view_back;

    /**
     * Starts this screen. The extra keys "lat_lon" and "data" must match the ones read back in
     * initData.
     */
    public static void actionCurrentPosition(Context context, LatLng pos, CarInfo carInfo) {
        Intent mIntent = new Intent(context, CurrentPostionActivity.class);
        mIntent.putExtra("lat_lon", pos);
        mIntent.putExtra("data", carInfo);
        context.startActivity(mIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acticty_currentpostion);

        mMapView = (MapView) findViewById(R.id.mv_map);
        // The MapView gets the saved state in its own onCreate before loadAMapData calls getMap on
        // it.
        mMapView.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.main_title_name);
        tvTitle.setText(getString(R.string.e_text_gassation_current_pos));

        findViewById(R.id.action_left).setOnClickListener(this);

        findViewById(R.id.iv_traffic).setOnClickListener(this);
        findViewById(R.id.iv_location).setOnClickListener(this);
        findViewById(R.id.iv_zoom_in).setOnClickListener(this);
        findViewById(R.id.iv_zoom_out).setOnClickListener(this);

        initData();
    }

    private void initData() {
        carData = (CarInfo) getIntent().getSerializableExtra("data");
        LatLng mLng = getIntent().getParcelableExtra("lat_lon");
        // Must come before addCarMarket, which builds the camera bounds from the
        // mCurrentPositionPoint set here.
        loadAMapData();

        addCarMarket(mLng);
    }

    //加载地图相关数据
    private void loadAMapData() {
        mAMapManager = new AMapManager(mContext, mMapView);
        mAMap = mMapView.getMap();

        //获取当前的经纬度
        String latStr = PreferenceUitl.getSharedPre(mContext, "latitude", "34.247931");
        // Coordinates are stored as strings, and the literal defaults apply when none are saved. A
        // saved value that is not a number makes parseDouble throw NumberFormatException.
        String lngStr = PreferenceUitl.getSharedPre(mContext, "longitude", "109.005887");
        LatLng mLngLat = new LatLng(Double.parseDouble(latStr), Double.parseDouble(lngStr));
        mCurrentPositionPoint = new LatLonPoint(mLngLat.latitude, mLngLat.longitude);

        AMapLocationListener mAMapLocationListener = new AMapLocationListener() {


            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // Only fixes with error code 0 are used. Failed fixes leave both the map's
                // location display and mCurrentPositionPoint unchanged.
                if (onLocationChangedListener != null && amapLocation != null) {
                    if (amapLocation != null
                            && amapLocation.getErrorCode() == 0) {
                        onLocationChangedListener.onLocationChanged(amapLocation);
                        mCurrentPositionPoint.setLatitude(amapLocation.getLatitude());
                        mCurrentPositionPoint.setLongitude(amapLocation.getLongitude());
                    }
                }
            }

        };

        mAMap.setLocationSource(new LocationSource() {
            @Override
            public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener1) {
                onLocationChangedListener = onLocationChangedListener1;
                // The client is built once per activation. A second activate without a deactivate
                // in between only replaces the map listener.
                if (aMapLocationClient == null) {
                    aMapLocationClient = new AMapLocationClient(mContext);
                    AMapLocationClientOption mAMapLocationClientOption =
                            mAMapManager.getDefaultOption();

                    aMapLocationClient
                            .setLocationListener(mAMapLocationListener);
                    aMapLocationClient
                            .setLocationOption(mAMapLocationClientOption);
                    aMapLocationClient.startLocation();
                }
            }

            @Override
            public void deactivate() {
                onLocationChangedListener = null;
                // The client is stopped, destroyed and nulled, so the next activate builds a fresh
                // one.
                if (aMapLocationClient != null) {
                    aMapLocationClient.stopLocation();
                    aMapLocationClient.onDestroy();
                }
                aMapLocationClient = null;
            }
        });

        mAMapManager.loadMapView();
        mAMapManager.loadUiSettings();
        mAMapManager.loadMyLocationStyle();
    }


    private void addCarMarket(LatLng latLng) {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(latLng);
        markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.ic_dw_che)));
        Marker mMarker = mMapView.getMap().addMarker(markerOption);
        // Attaches the car data to the marker so marker handlers can read it back.
        mMarker.setObject(carData);

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(new LatLng(mCurrentPositionPoint.getLatitude(), mCurrentPositionPoint.getLongitude()));
        builder.include(latLng);
        // The bounds span the current position and the car, with 10 pixels of padding around them.
        mMapView.getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 10));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_traffic:
                if (v instanceof ImageView) {
                    // A return of 1 shows the selected traffic icon and 0 the unselected one. Any
                    // other value leaves the icon unchanged.
                    int isSwitchStatus = mAMapManager.aMapSwitchTrafficStatus();
                    if (isSwitchStatus == 1) {
                        ((ImageView) v).setImageResource(R.drawable.traffic_selected);
                    } else if (isSwitchStatus == 0) {

                        ((ImageView) v)
                                .setImageResource(R.drawable.traffic_unselected);
                    }
                }
                break;
            case R.id.iv_location:

                // Uses the latest fix, or the preference position if no fix has arrived yet.
                LatLng lngLat = new LatLng(mCurrentPositionPoint.getLatitude(), mCurrentPositionPoint.getLongitude());
                mAMapManager.aMapGo2CurrentLocation(lngLat);
                break;
            case R.id.iv_zoom_in:

                mAMapManager.aMapZoomIn();
                break;
            case R.id.iv_zoom_out:

                mAMapManager.aMapZoomOut();
                break;
            case R.id.action_left:
                finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        mAMapManager.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        mAMapManager.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        mAMapManager.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mAMapManager.onDestroy();
        // deactivate may already have destroyed and nulled the client, and the null check skips it
        // then.
        if (aMapLocationClient != null) {
            aMapLocationClient.onDestroy();
            aMapLocationClient = null;
        }
    }
}
