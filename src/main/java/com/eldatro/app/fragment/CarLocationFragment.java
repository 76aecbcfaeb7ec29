/*
 * Shows a map with the car's last reported position, the phone's live position and nearby shops,
 * parking lots or gas stations, and hands routes to an installed navigation app. onCreateView
 * builds the views, creates the map and its two markers, restores the car status from the
 * serialized Option file, starts continuous location updates and registers two broadcast
 * receivers; onDestroyView stops and unregisters them again. Location fixes, reverse-geocode
 * replies, POI search replies and sync broadcasts arrive through listener fields and update the
 * shared markers, personLocation and statusInfo. Button clicks start searches, toggle map layers,
 * recenter the camera, or open a popup that looks up the car's address and driving distance on a
 * worker thread.
 */
package com.eldatro.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.eldatro.app.R;
import com.eldatro.app.application.AppApplication;
import com.eldatro.app.bean.Option;
import com.eldatro.app.bean.TotalInfo;
import com.eldatro.app.bean.VehicleStatusInfo;
import com.eldatro.app.tcp.comm.NetworkUtil;
import com.eldatro.app.utils.AMapUtil;
import com.eldatro.app.utils.PhoneUtil;
import com.eldatro.app.utils.SerializableFileUtil;
import com.eldatro.app.utils.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.tsz.afinal.utils.Utils;

/**
 * 汽车定位界面
 */
public class CarLocationFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "CarLocationFragment";
    private Context mContext;
    public LinearLayout warningAlertLayout;

    public ImageView mapTypeImg;

    public ImageView trafficImg;

    public ImageView shareImg;


    public TextView carSpeed;
    public TextView shopTxt;
    public TextView parkTxt;
    public TextView gasStationTxt;

    public MapView aMapView;
    private AMap mAMap;

    public ImageView locationImg;
    public ImageView locationPersonImg;
    public ImageView navigationImg;
    public ImageView locationCarImg;

    private AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationOption = null;//位置设置

    /**
     * Set once the camera has been centred, either on the car in initData or on the first location
     * fix, so later fixes only move the person marker and do not pull the camera back.
     */
    private boolean movedMap;
    /**
     * 周边查询
     */
    private PoiSearch poiSearch;
    private PoiResult poiResult;
    private List<PoiItem> poiItems;
    private PopupWindow popupWindow;
    /**
     * 当前位置
     */
    private LatLng personLocation;
    /**
     * Both markers are created in initData and stay on the map for the fragment's life; the
     * listeners and click handlers below read them without null checks, so initData must run
     * before any of them can fire.
     */
    private Marker mCarMarker;
    private Marker mPersonMarker;
    private MyPoiOverlay poiOverlay;
    /**
     * The latest POI query; onPoiSearched compares each reply's query with it so a reply to an
     * earlier search is dropped, and reads its keyword to choose the marker icon.
     */
    private PoiSearch.Query poiSearchQuery;
    private GeocodeSearch geocodeSearch;

    /**
     * Car status taken from the first TotalInfo of the serialized Option; it stays null when the
     * user is not logged in or no car is stored, which the car and navigation buttons check before
     * use.
     */
    private VehicleStatusInfo statusInfo;

    /**
     * Receives a fix every 5000 ms from the client built in initLocation; each non-null fix
     * replaces personLocation and moves the person marker there.
     */
    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location != null) {
                personLocation = new LatLng(location.getLatitude(), location.getLongitude());
                mPersonMarker.setPosition(personLocation);
                // The first fix centres the camera at zoom 16 only when initData has not already
                // centred it on the car.
                if (!movedMap) {
                    //定位到第一次获取的人的位置
                    mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(personLocation, 16, 0, 0)));
                    movedMap = true;
                }
            }
        }
    };
    private GeocodeSearch.OnGeocodeSearchListener geocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {
        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
        }

        @Override
        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
            // The result is read only for code 1000; code 27 shows the network error string, 32
            // the key error string, and any other code is appended to the generic error text so
            // the number is visible in the toast.
            if (rCode == 1000) {
                if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null) {
                    RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
                    // The title becomes province, city and district joined without separators,
                    // matching the district line used in the find-car popup.
                    mCarMarker.setTitle(regeocodeAddress.getProvince() + regeocodeAddress.getCity() + regeocodeAddress.getDistrict());
                    // Removes the title prefix from the formatted address, so a formatted address
                    // of province, city, district, street and number leaves only the street and
                    // number as the snippet.
                    String address = regeocodeAddress.getFormatAddress().replace(mCarMarker.getTitle(), "");
                    mCarMarker.setSnippet(address);
                } else {
                    Toast.makeText(mContext, R.string.no_result, Toast.LENGTH_SHORT).show();
                }
            } else if (rCode == 27) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            } else if (rCode == 32) {
                Toast.makeText(mContext, R.string.error_key, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, getString(R.string.error_other) + rCode, Toast.LENGTH_SHORT).show();
            }
        }
    };
    private PoiSearch.OnPoiSearchListener poiSearchListener = new PoiSearch.OnPoiSearchListener() {
        @Override
        public void onPoiSearched(PoiResult result, int errorCode) {
            // Codes other than 1000 end here with no message to the user.
            if (errorCode == 1000) {
                if (result != null && result.getQuery() != null) {//搜索poi的结果
                    // A newer doSearchQuery call replaces poiSearchQuery, so a slower reply to an
                    // older search fails this check and is ignored.
                    if (result.getQuery().equals(poiSearchQuery)) {//是否是同一条
                        poiResult = result;
                        // Only page 0 is read, which holds at most 50 items as set in
                        // doSearchQuery.
                        poiItems = poiResult.getPois();//取得第一页的poiitem数据，页数从数字0开始
                        if (poiItems != null && poiItems.size() > 0) {
                            // The previous overlay's markers are removed first so successive
                            // searches do not pile markers on the map.
                            if (poiOverlay != null) {
                                poiOverlay.removeFromMap();
                            }
                            // The keyword chooses the icon; the three strings mean shop, parking
                            // lot and gas station and match exactly the arguments onClick passes
                            // to doSearchQuery.
                            if ("商店".equalsIgnoreCase(poiSearchQuery.getQueryString())) {
                                poiOverlay = new MyPoiOverlay(mAMap, poiItems, R.drawable.ic_location_poi_shop);
                            } else if ("停车场".equalsIgnoreCase(poiSearchQuery.getQueryString())) {
                                poiOverlay = new MyPoiOverlay(mAMap, poiItems, R.drawable.ic_location_poi_park);
                            } else if ("加油站".equalsIgnoreCase(poiSearchQuery.getQueryString())) {
                                poiOverlay = new MyPoiOverlay(mAMap, poiItems, R.drawable.ic_location_poi_gas_station);
                            }
                            poiOverlay.addToMap();
                            // The camera animates to fit every result, overriding whatever view
                            // the user had.
                            poiOverlay.zoomToSpan();
                            mPersonMarker.setPosition(personLocation);
                        } else {
                            Toast.makeText(mContext, R.string.no_result, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(mContext, R.string.no_result, Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onPoiItemSearched(PoiItem poiItem, int errorCode) {

        }
    };
    private AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // Returning false lets the map apply its default handling for the tapped marker, such
            // as showing its info window.
            return false;
        }
    };
    private AMap.OnMapClickListener mapClickListener = new AMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
            // 点击地图,隐藏弹出的window
            if (poiOverlay != null) {
                // POI markers are hidden through the overlay's own list, since the overlay is the
                // only holder of those markers.
                poiOverlay.hideInfoWindow();
            }
            if (mCarMarker != null && mCarMarker.isInfoWindowShown()) {
                mCarMarker.hideInfoWindow();
            }
            if (mPersonMarker != null && mPersonMarker.isInfoWindowShown()) {
                mPersonMarker.hideInfoWindow();
            }
        }
    };
    private AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter() {
        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null here keeps the map's default window frame and has it ask
            // getInfoContents for the inner view.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            View infoContent = null;
            // Car and person markers get null, which leaves the default title-and-snippet content;
            // only POI markers get the inflated layout with their name and snippet.
            if (!marker.equals(mCarMarker) && !marker.equals(mPersonMarker)) {
                infoContent = LayoutInflater.from(mContext).inflate(R.layout.dialog_location_marker_navigaton_content, null);
                String title = marker.getTitle();
                TextView titleUi = ((TextView) infoContent.findViewById(R.id.marker_content_title));
                // A missing title or snippet is shown as empty text rather than passing null to
                // the view.
                if (title != null) {
                    SpannableString titleText = new SpannableString(title);
                    titleUi.setText(titleText);
                } else {
                    titleUi.setText("");
                }
                String snippet = marker.getSnippet();
                TextView snippetUi = ((TextView) infoContent.findViewById(R.id.marker_content_snippet));
                if (snippet != null) {
                    SpannableString snippetText = new SpannableString(snippet);
                    snippetUi.setText(snippetText);
                } else {
                    snippetUi.setText("");
                }
            }
            return infoContent;
        }
    };
    private AMap.OnInfoWindowClickListener infoWindowClickListener = new AMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker marker) {
            marker.hideInfoWindow();
            // Tapping a POI's info window starts navigation from the phone's position to that POI;
            // on the car or person marker the tap only closes the window.
            if (!marker.equals(mCarMarker) && !marker.equals(mPersonMarker)) {
                launchNavigation(personLocation, marker.getPosition());
            }
        }
    };
    private NetStatusReceiver receiver = new NetStatusReceiver();
    private SYNNotification synNotification = new SYNNotification();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: initView must set aMapView before aMapView.onCreate, the map must
        // exist before initData calls getMap, and initData must create mPersonMarker before
        // initLocation starts fixes whose listener moves it.
        View viewRoot = inflater.inflate(R.layout.fragment_car_location, container, false);
        mContext = getActivity();
        initView(viewRoot);
        aMapView.onCreate(savedInstanceState);
        initData();
        initLocation();
        startRegisterReceiver();
        startSYNNotification();
        return viewRoot;
    }


    private void initView(View view) {
        warningAlertLayout = (LinearLayout) view.findViewById(R.id.ll_net_warning);
        mapTypeImg = ((ImageView) view.findViewById(R.id.car_location_map_type));
        trafficImg = ((ImageView) view.findViewById(R.id.car_location_traffic));
        shareImg = ((ImageView) view.findViewById(R.id.car_location_share));
        shopTxt = ((TextView) view.findViewById(R.id.car_location_shop));
        parkTxt = ((TextView) view.findViewById(R.id.car_location_park));
        gasStationTxt = ((TextView) view.findViewById(R.id.car_location_gas_station));
        carSpeed = ((TextView) view.findViewById(R.id.car_location_speed));
        aMapView = ((MapView) view.findViewById(R.id.car_location_mapview));
        locationImg = ((ImageView) view.findViewById(R.id.car_location));
        locationPersonImg = ((ImageView) view.findViewById(R.id.car_location_person));
        navigationImg = ((ImageView) view.findViewById(R.id.car_location_navigation));
        locationCarImg = ((ImageView) view.findViewById(R.id.car_location_car));
        mapTypeImg.setOnClickListener(this);
        trafficImg.setOnClickListener(this);
        shareImg.setOnClickListener(this);
        shopTxt.setOnClickListener(this);
        parkTxt.setOnClickListener(this);
        gasStationTxt.setOnClickListener(this);
        locationImg.setOnClickListener(this);
        locationPersonImg.setOnClickListener(this);
        locationCarImg.setOnClickListener(this);
        navigationImg.setOnClickListener(this);
    }

    private void initData() {
        // Listeners are bound only when the map instance is new or has changed, so a second call
        // on the same map does not register them again.
        if (mAMap == null || mAMap != aMapView.getMap()) {
            mAMap = aMapView.getMap();//地图实例化
            //设置地图监听
            mAMap.setOnMapClickListener(mapClickListener);
            mAMap.setOnMarkerClickListener(markerClickListener);
            mAMap.setOnInfoWindowClickListener(infoWindowClickListener);
            mAMap.setInfoWindowAdapter(infoWindowAdapter);
            mAMap.getUiSettings().setZoomControlsEnabled(false);
        }
        geocodeSearch = new GeocodeSearch(mContext);
        geocodeSearch.setOnGeocodeSearchListener(geocodeSearchListener);
        // The login flag from shared preferences decides both whether the cached avatar goes into
        // the person marker and whether the car status is loaded.
        boolean logined = SharedPreferenceUtil.getBooleanValue(mContext.getApplicationContext(), "isLogin");

        // Anchor (0.5, 1.0) puts the bottom centre of the icon on the coordinate; the car marker
        // shows the "unknown" string as title and snippet until a reverse-geocode reply replaces
        // them.
        MarkerOptions mCarMarkerOptions = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_location_car_location)))
                .anchor(0.5f, 1.0f)
                .title(getString(R.string.unknown))
                .snippet(getString(R.string.unknown));
        MarkerOptions mPersonMarkerOptions = new MarkerOptions()
                .anchor(0.5f, 1.0f)
                .title("当前位置");

        Bitmap userLogoBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_location_person_location);
        Bitmap userLogoBitmap = null;
        if (logined) {
            // Reads the avatar from the file "userlogo" in the afinal disk cache; when not logged
            // in or the file cannot be decoded the value is null and combineBitmap returns the
            // plain background pin.
            userLogoBitmap = BitmapFactory.decodeFile(Utils.getDiskCacheDir(mContext, "afinalCache").getAbsolutePath() + "/" + "userlogo");
        }

        mPersonMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(combineBitmap(userLogoBgBitmap, userLogoBitmap)));

        mCarMarker = mAMap.addMarker(mCarMarkerOptions);
        mPersonMarker = mAMap.addMarker(mPersonMarkerOptions);

        // The label starts at 0 km/h so it is never empty when no car status exists.
        carSpeed.setText(getSpeed(0));
        if (logined) {
            Option option = SerializableFileUtil.readerObject();
            if (option != null) {
                List<TotalInfo> totalInfos = option.getTotalInfos();
                // An empty car list returns early, leaving statusInfo null and the camera
                // untouched until the first location fix centres it.
                if (totalInfos == null || totalInfos.size() < 1) {
                    Toast.makeText(mContext, R.string.no_car_info, Toast.LENGTH_SHORT).show();
                    return;
                }
                TotalInfo totalInfo = totalInfos.get(0);
                statusInfo = totalInfo.vehicleStatusInfo;
            }
            // With a status the camera centres on the car at zoom 16, movedMap blocks the
            // first-fix recentring, and the address request is answered later in
            // geocodeSearchListener.
            if (statusInfo != null) {
                carSpeed.setText(getSpeed((int) statusInfo.speed));
                LatLng gps = new LatLng(statusInfo.lat, statusInfo.lng);
                mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(gps, 16, 0, 0)));
                movedMap = true;
                mCarMarker.setPosition(gps);
                getAddress(new LatLonPoint(statusInfo.lat, statusInfo.lng));
            }
        }


    }


    public void onResume() {
        super.onResume();
        aMapView.onResume();
    }

    public void onPause() {
        super.onPause();
        aMapView.onPause();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        aMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // Location updates stop before the map view is destroyed, since each fix moves a marker on
        // that map; both receivers registered in onCreateView are unregistered here.
        destoryLocation();
        aMapView.onDestroy();
        stopSYNNotification();
        stopRegisterReceiver();
        super.onDestroyView();
    }


    private void initLocation() {
        mLocationClient = new AMapLocationClient(mContext.getApplicationContext());
        // 设置定位监听
        mLocationClient.setLocationListener(locationListener);
        // 初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        // Continuous battery-saving updates every 5000 ms; the listener reads only latitude and
        // longitude from each fix.
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setOnceLocation(false);
        mLocationOption.setInterval(5000);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();

    }

    private void destoryLocation() {
        // The client is nulled after destruction so a repeated call does nothing.
        if (null != mLocationClient) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
            mLocationOption = null;
        }
    }

    public void getAddress(final LatLonPoint latLonPoint) {
        // 200 is the search radius around the point and "autonavi" names the coordinate type of
        // the point, which is the map's own coordinate system.
        RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint, 200,
                "autonavi");
        geocodeSearch.getFromLocationAsyn(regeocodeQuery);
    }

    /**
     * POI搜索
     *
     * @param keyWord 关键字
     */
    private void doSearchQuery(String keyWord) {
        //初始化查询条件
        poiSearchQuery = new PoiSearch.Query(keyWord, "", "");
        poiSearchQuery.setPageSize(50);// 设置每页最多返回多少条poiitem
        poiSearchQuery.setPageNum(0);//设置查询页码
        // Without a fix no query is sent and a toast reports that the person's location failed,
        // although poiSearchQuery has already been replaced above.
        if (personLocation != null) {
            //初始化搜索对象
            poiSearch = new PoiSearch(mContext, poiSearchQuery);
            poiSearch.setOnPoiSearchListener(poiSearchListener);
            //设置搜索范围为自定义的范围
            poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(personLocation.latitude, personLocation.longitude), 5000, true));
            poiSearch.searchPOIAsyn();//异步搜索
        } else {
            Toast.makeText(mContext, R.string.location_person_gps_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Holds the markers for one POI result: addToMap creates one marker per PoiItem and records
     * it, and removeFromMap and hideInfoWindow walk that same list.
     */
    private class MyPoiOverlay {
        private AMap mamap;
        private List<PoiItem> mPois;
        private ArrayList<Marker> mPoiMarks = new ArrayList<>();
        private int markerDrawable;

        public MyPoiOverlay(AMap amap, List<PoiItem> pois, int drawable) {
            mamap = amap;
            mPois = pois;
            markerDrawable = drawable;
        }

        /**
         * 添加Marker到地图中。
         */
        public void addToMap() {
            for (int i = 0; i < mPois.size(); i++) {
                Marker marker = mamap.addMarker(getMarkerOptions(i));
                PoiItem item = mPois.get(i);
                // Each marker carries its PoiItem as its attached object.
                marker.setObject(item);
                mPoiMarks.add(marker);
            }
        }

        /**
         * 去掉PoiOverlay上所有的Marker。
         */
        public void removeFromMap() {
            for (Marker mark : mPoiMarks) {
                mark.remove();
            }
        }

        /**
         * 移动镜头到当前的视角。
         */
        public void zoomToSpan() {
            // An empty or null list leaves the camera as it is, since no bounds could be built.
            if (mPois != null && mPois.size() > 0) {
                if (mamap == null) {
                    return;
                }
                LatLngBounds bounds = getLatLngBounds();
                // A 100 px padding keeps markers on the edge of the bounds inside the view.
                mamap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
            }
        }

        private LatLngBounds getLatLngBounds() {
            // Builds the smallest box that contains every POI in the list.
            LatLngBounds.Builder b = LatLngBounds.builder();
            for (int i = 0; i < mPois.size(); i++) {
                b.include(new LatLng(mPois.get(i).getLatLonPoint().getLatitude(),
                        mPois.get(i).getLatLonPoint().getLongitude()));
            }
            return b.build();
        }

        private MarkerOptions getMarkerOptions(int index) {
            return new MarkerOptions()
                    .position(
                            new LatLng(mPois.get(index).getLatLonPoint()
                                    .getLatitude(), mPois.get(index)
                                    .getLatLonPoint().getLongitude()))
                    .title(getTitle(index)).snippet(getSnippet(index))
                    .icon(getBitmapDescriptor(index));
        }

        protected BitmapDescriptor getBitmapDescriptor(int index) {
            // Every marker of one overlay gets the same icon, chosen when onPoiSearched built the
            // overlay.
            return BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), markerDrawable));
        }

        protected String getTitle(int index) {
            return mPois.get(index).getTitle();
        }

        protected String getSnippet(int index) {
            return mPois.get(index).getSnippet();
        }

        /**
         * 隐藏所有Marker的信息窗口。
         */
        public void hideInfoWindow() {
            // Only markers whose window is open are hidden.
            if (mPoiMarks != null) {
                for (Marker marker : mPoiMarks) {
                    if (marker.isInfoWindowShown()) {
                        marker.hideInfoWindow();
                    }
                }
            }
        }
    }

    private SpannableStringBuilder getSpeed(int speed) {
        // Locale.ENGLISH keeps Western digits in any device locale; a speed of 60 yields
        // "60\nkm/h", seven characters long.
        String string = String.format(Locale.ENGLISH, "%d\nkm/h", speed);
        SpannableStringBuilder spannable = new SpannableStringBuilder(string);
        // The colour covers the whole text, number and unit.
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#13b8f5")), 0, string.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // Excluding the last four characters leaves "km/h" at normal size; for "60\nkm/h" the span
        // covers indexes 0 to 3, that is "60" and the line break.
        spannable.setSpan(new RelativeSizeSpan(1.5f), 0, string.length() - 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, string.length() - 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannable;
    }


    /**
     * 刷新汽车状态
     */
    private void refreshStatus(VehicleStatusInfo statusInfo) {
        // Unlike initData the camera is not moved, so a periodic sync does not pull the view away
        // from where the user panned.
        if (statusInfo != null) {
            carSpeed.setText(getSpeed((int) statusInfo.speed));
            LatLng gps = new LatLng(statusInfo.lat, statusInfo.lng);
            mCarMarker.setPosition(gps);
            getAddress(new LatLonPoint(statusInfo.lat, statusInfo.lng));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.car_location_share:
                showShare();
                break;
            case R.id.car_location_traffic:
                // The button's selected state remembers the toggle: selected means the traffic
                // layer is on.
                if (v.isSelected()) {
                    v.setSelected(false);
                    mAMap.setTrafficEnabled(false);
                } else {
                    v.setSelected(true);
                    mAMap.setTrafficEnabled(true);
                }
                break;
            case R.id.car_location_map_type:
                // Selected means satellite imagery; unselected returns to the normal map.
                if (v.isSelected()) {
                    v.setSelected(false);
                    mAMap.setMapType(AMap.MAP_TYPE_NORMAL);
                } else {
                    v.setSelected(true);
                    mAMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                }
                break;
            case R.id.car_location_shop:
                doSearchQuery("商店");
                break;
            case R.id.car_location_park:
                doSearchQuery("停车场");
                break;
            case R.id.car_location_gas_station:
                doSearchQuery("加油站");
                break;
            case R.id.car_location_person:
                // The person, car and navigation buttons each close the small menu opened by
                // car_location before acting.
                locationImg.setSelected(false);
                locationCarImg.setVisibility(View.INVISIBLE);
                locationPersonImg.setVisibility(View.INVISIBLE);
                navigationImg.setVisibility(View.INVISIBLE);
                // changeLatLng keeps the current zoom and only pans to the person marker.
                mAMap.animateCamera(CameraUpdateFactory.changeLatLng(mPersonMarker.getPosition()));
                break;
            case R.id.car_location:
                // car_location opens or closes the menu of car, person and navigation buttons,
                // using its selected state as the open flag.
                if (v.isSelected()) {
                    v.setSelected(false);
                    locationCarImg.setVisibility(View.INVISIBLE);
                    locationPersonImg.setVisibility(View.INVISIBLE);
                    navigationImg.setVisibility(View.INVISIBLE);
                } else {
                    v.setSelected(true);
                    locationCarImg.setVisibility(View.VISIBLE);
                    locationPersonImg.setVisibility(View.VISIBLE);
                    navigationImg.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.car_location_car:
                locationImg.setSelected(false);
                locationCarImg.setVisibility(View.INVISIBLE);
                locationPersonImg.setVisibility(View.INVISIBLE);
                navigationImg.setVisibility(View.INVISIBLE);
                // The check uses the field set in initData or by the latest sync.
                if (statusInfo == null || mCarMarker.getPosition() == null) {
                    Toast.makeText(mContext, "无车辆状态信息", Toast.LENGTH_SHORT).show();
                } else {
                    mAMap.animateCamera(CameraUpdateFactory.changeLatLng(mCarMarker.getPosition()));
                }
                break;
            case R.id.car_location_navigation:
                locationImg.setSelected(false);
                locationCarImg.setVisibility(View.INVISIBLE);
                locationPersonImg.setVisibility(View.INVISIBLE);
                navigationImg.setVisibility(View.INVISIBLE);
                if (statusInfo == null) {
                    Toast.makeText(mContext, "无车辆状态信息", Toast.LENGTH_SHORT).show();
                    break;
                }
                View popupWindowView = LayoutInflater.from(mContext).inflate(R.layout.dialog_location_find_car, null);
                //弹出框高度
                int popHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 97, getResources().getDisplayMetrics());
                // The popup spans the full width and is created focusable.
                popupWindow = new PopupWindow(popupWindowView, WindowManager.LayoutParams.MATCH_PARENT, popHeight, true);
                popupWindow.setAnimationStyle(R.style.DialogAnimation);
                // ColorDrawable(0) is fully transparent, so only the inflated layout is visible.
                ColorDrawable dw = new ColorDrawable(0);
                popupWindow.setBackgroundDrawable(dw);
                final TextView districtTxt = ((TextView) popupWindowView.findViewById(R.id.dialog_location_car_location_district));
                final TextView addressTxt = ((TextView) popupWindowView.findViewById(R.id.dialog_location_car_location_address));
                final TextView distanceTxt = ((TextView) popupWindowView.findViewById(R.id.dialog_location_car_location_distance));
                // This local shadows the field of the same name; it refers to the button inside
                // the popup, not the map button.
                final ImageView navigationImg = ((ImageView) popupWindowView.findViewById(R.id.dialog_location_car_location_navigation));
                navigationImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (personLocation == null) {
                            Toast.makeText(mContext, R.string.location_person_gps_failed, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // statusInfo is read at tap time, so a sync received while the popup is
                        // open changes the destination.
                        launchNavigation(personLocation, new LatLng(statusInfo.lat, statusInfo.lng));
                    }
                });

                // The reverse geocode and route calls block, so they run on a worker thread, and
                // every view update is posted back with runOnUiThread because views may only be
                // changed on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LatLonPoint latLonPoint = new LatLonPoint(statusInfo.lat, statusInfo.lng);
                        RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint, 200, "autonavi");
                        try {
                            RegeocodeAddress regeocodeAddress = geocodeSearch.getFromLocation(regeocodeQuery);
                            // District and address come from the same reverse-geocode call as in
                            // geocodeSearchListener, but here the full formatted address is shown.
                            final String district = regeocodeAddress.getProvince() + regeocodeAddress.getCity() + regeocodeAddress.getDistrict();
                            final String address = regeocodeAddress.getFormatAddress();
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    districtTxt.setText(district);
                                    addressTxt.setText("地址:" + address);
                                }
                            });
                            RouteSearch mRouteSearch = new RouteSearch(mContext);
                            LatLonPoint mStartPoint = new LatLonPoint(personLocation.latitude, personLocation.longitude);
                            LatLonPoint mEndPoint = latLonPoint;
                            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mStartPoint, mEndPoint);
                            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
                            DriveRouteResult mDriveRouteResult = mRouteSearch.calculateDriveRoute(query);
                            if (mDriveRouteResult != null && mDriveRouteResult.getPaths() != null && mDriveRouteResult.getPaths().size() > 0) {
                                // Uses the distance of the first returned driving path, truncated
                                // to whole units before formatting.
                                final int distance = (int) mDriveRouteResult.getPaths().get(0).getDistance();
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        distanceTxt.setText(AMapUtil.getFriendlyLength(distance));
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // getActivity is checked because the fragment may have been detached
                            // by the time the worker thread fails.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mContext, R.string.no_result, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }
                }).start();
                // The popup is shown at once; district, address and distance fill in as the worker
                // thread's results arrive.
                popupWindow.showAtLocation((View) getActivity().findViewById(R.id.fl_view_content), Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    private void launchNavigation(LatLng startLatLng, LatLng endLatLng) {
        List<String> installedMaps = new ArrayList<>();
        // Only the two map apps whose packages are installed appear in the chooser, in a fixed
        // order.
        if (PhoneUtil.isAvilible(mContext, "com.autonavi.minimap")) {
            installedMaps.add("高德地图");
        }

        if (PhoneUtil.isAvilible(mContext, "com.baidu.BaiduMap")) {
            installedMaps.add("百度地图");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("选择导航地图");

        // With neither app installed the dialog only asks the user to install one and offers an OK
        // button.
        if (installedMaps.size() <= 0) {
            builder.setMessage("请安装\"高德地图\"或\"百度地图\"");
            builder.setNegativeButton(android.R.string.ok, null);
        } else {
            final String[] arrayMaps = new String[installedMaps.size()];
            installedMaps.toArray(arrayMaps);
            builder.setItems(arrayMaps, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String mapName = arrayMaps[which];
                    if ("高德地图".equals(mapName)) {
                        // Locale.ENGLISH makes %f write a dot as the decimal separator whatever
                        // the device locale, so a latitude of 31.23 becomes "31.230000" and the
                        // URI stays parseable.
                        String uriStr = String.format(Locale.ENGLISH, "androidamap://route?sourceApplication=%s&slat=%f&slon=%f&sname=起点&dlat=%f&dlon=%f&dname=终点&dev=0&m=0&t=2", "obdcard", startLatLng.latitude, startLatLng.longitude, endLatLng.latitude, endLatLng.longitude);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr));
                        getActivity().startActivity(intent);
                    } else if ("百度地图".equals(mapName)) {
                        try {
                            String urlStr = String.format(Locale.ENGLISH, "intent://map/direction?origin=%f,%f&destination=%f,%f&mode=driving&coord_type=gcj02&src=%s#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end",
                                    startLatLng.latitude, startLatLng.longitude, endLatLng.latitude, endLatLng.longitude,
                                    "obdcard");
                            // Intent.getIntent parses the intent: URI into an intent aimed at the
                            // package it names; a parse or launch failure is caught and only
                            // logged.
                            Intent intent = Intent.getIntent(urlStr);
                            getActivity().startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        builder.create().show();
    }

    public class NetStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A true extra shows the network warning bar; a false or missing extra hides it.
            boolean res = intent.getBooleanExtra("broadcast.data", false);
            if (res) {
                warningAlertLayout.setVisibility(View.VISIBLE);
            } else {
                warningAlertLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 注册广播
     */
    private void startRegisterReceiver() {
        IntentFilter intent = new IntentFilter();
        intent.addAction("broadcast.yx.net.changed");
        mContext.registerReceiver(receiver, intent);
        // The bar is set from current connectivity at registration so it is right before any
        // broadcast arrives.
        boolean hasNetwork = NetworkUtil.isNetworkAvailable(mContext.getApplicationContext());
        warningAlertLayout.setVisibility(hasNetwork ? View.GONE : View.VISIBLE);
    }

    private void stopRegisterReceiver() {
        // Pairs with startRegisterReceiver; both use mContext, so the receiver is unregistered
        // from the same context that registered it.
        mContext.unregisterReceiver(receiver);
    }

    private void startSYNNotification() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("syn_broad_aciton");
        // Registered in onCreateView and unregistered in onDestroyView, so syncs update the map
        // only while the view exists.
        mContext.registerReceiver(synNotification, intentFilter);
    }

    private void stopSYNNotification() {
        mContext.unregisterReceiver(synNotification);
    }

    /**
     * 同步数据状态通知
     */
    public class SYNNotification extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The file is read again on each broadcast; a missing Option or empty car list leaves
            // the current status untouched.
            Option option = SerializableFileUtil.readerObject();
            if (option != null) {
                List<TotalInfo> totalInfos = option.getTotalInfos();
                if (totalInfos != null && totalInfos.size() >= 1) {
                    TotalInfo totalInfo = totalInfos.get(0);
                    // The field is updated too, so the car and navigation buttons use the new status.
                    statusInfo = totalInfo.vehicleStatusInfo;
                    refreshStatus(statusInfo);
                }
            }
        }
    }

    private void showShare() {
        AppApplication appApplication = (AppApplication) getActivity().getApplication();
        // The share sheet opens with the app's title, short text and image path; silent false
        // shows the platform chooser rather than sharing directly.
        OnekeyShare oks = new OnekeyShare();
        oks.setAddress("");
        oks.setTitle(getString(R.string.share_txt_content));
        // text是分享文本，所有平台都需要这个字段
        oks.setText(getString(R.string.share_short_txt_content));
        // imagePath是图片的本地路径，Linked-in以外的平台都支持此参数
        oks.setImagePath(appApplication.TEST_IMAGE);
        // setFilePath是文件的本地路径，仅在微信附件使用
        oks.setFilePath(appApplication.TEST_IMAGE);
        oks.setSilent(false);
        oks.show(mContext);
    }

    /**
     * 合并图片
     *
     * @param bmpBg    底层图片
     * @param bmpFront 顶层图片
     */
    public static Bitmap combineBitmap(Bitmap bmpBg, Bitmap bmpFront) {
        // If either bitmap is null the background is returned unchanged, so a missing avatar still
        // gives a plain pin.
        Bitmap newmap = bmpBg;
        if (bmpBg != null && bmpFront != null) {
            int fgWidth = bmpFront.getWidth();
            int fgHeight = bmpFront.getHeight();
            int bgWidth = bmpBg.getWidth();
            int bgHeight = bmpBg.getHeight();
            // A square canvas as wide as the background holds the round-cropped avatar.
            Bitmap arcMap = Bitmap.createBitmap(bgWidth, bgWidth, Bitmap.Config.ARGB_8888);
            Canvas arcCanvas = new Canvas(arcMap);
            Rect circleRect = new Rect(4, 4, bgWidth - 4, bgWidth - 4);
            Rect frontRect = new Rect(0, 0, fgWidth, fgHeight);
            Paint mXferPaint = new Paint();
            mXferPaint.setAntiAlias(true);
            // Corner radii of centerX and centerY are at least half the rect's side, so the
            // rounding clamps to a full circle; for a 100 px wide background the rect spans 4 to
            // 96, a circle 92 px across.
            arcCanvas.drawRoundRect(new RectF(circleRect), circleRect.centerX(), circleRect.centerY(), mXferPaint);
            // SRC_IN keeps the avatar's pixels only where the circle was drawn, cutting it to a
            // round shape.
            mXferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // The whole avatar is scaled into the inset square, whatever its own size.
            arcCanvas.drawBitmap(bmpFront, frontRect, circleRect, mXferPaint);
            newmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newmap);
            // The pin is drawn first and the round avatar on top at the top-left, so the avatar
            // fills the upper square of the pin.
            canvas.drawBitmap(bmpBg, 0, 0, null);
            canvas.drawBitmap(arcMap, 0, 0, null);
        }
        return newmap;
    }
}
