/*
 * Draws one trip's track on an AMap map, loading its points from the server 100 at a time.
 * initView reads the TripID extra sent by DrivingRecordActivity and the stored credentials, and
 * onCreate then sends the first request. Each successful page is added to recordPoints, the whole
 * accumulated list is redrawn, and a handler message requests the next page while isHasMore holds.
 * isResetRefresh is true only until the first success and decides whether the progress dialog and
 * the empty-track message appear. mDestroyed and clearing the handler stop the chain after
 * onDestroy, and the map view receives the activity's lifecycle calls.
 */
package com.eldatro.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.eldatro.app.R;
import com.eldatro.app.bean.Customer;
import com.eldatro.app.bean.DrivingRecordPoint;
import com.eldatro.app.bean.Option;
import com.eldatro.app.bean.ResultInfo;
import com.eldatro.app.log.LogClass;
import com.eldatro.app.utils.ConstantUtils;
import com.eldatro.app.utils.NetUtil;
import com.eldatro.app.utils.PhoneUtil;
import com.eldatro.app.utils.RSACoder;
import com.eldatro.app.utils.SerializableFileUtil;
import com.eldatro.app.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class DrivingRecordDetailMapActivity extends AppCompatActivity {
    private static final String TAG = "DrivingRecord";
    private Context mContext;

    //返回键
    public ImageView imgBack;
    public TextView headTitle;

    public MapView mapView;
    private PolylineOptions pointsPolylineOptions;
    private AMap aMap;
    private MarkerOptions mStartMarkerOptions;
    private MarkerOptions mEndMarkerOptions;

    private int page = 1;
    /**
     * A response with fewer than 100 points is taken as the last page.
     */
    private int pagesize = 100;//每页取点的数量
    /**
     * True until the first successful response; only that request shows and hides the progress
     * dialog.
     */
    private boolean isResetRefresh = true;
    /**
     * Cleared by the first short or empty page; the handler checks it before fetching again.
     */
    private boolean isHasMore = true;

    /**
     * Set first in onDestroy so responses arriving later return without touching views.
     */
    private boolean mDestroyed = false;

    /**
     * All pages appended in arrival order; each redraw uses the full list, so the line grows
     * across pages.
     */
    private List<DrivingRecordPoint> recordPoints;
    public LoadingDialog loadDialog;

    private String tripID;

    /**
     * UI主动设置
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driving_record_detail);
        mContext = this;
        // The map object is taken from mapView inside initView, then mapView.onCreate runs, and
        // only then is the first request sent.
        initView();
        mapView.onCreate(savedInstanceState);
        getDrivingRecordDetail();
    }


    private String username;
    private String password;

    private void initView() {
        imgBack = (ImageView) findViewById(R.id.img_btn_back);
        imgBack.setOnClickListener(backClickListener);
        headTitle = (TextView) findViewById(R.id.txt_title);
        mapView = (MapView) findViewById(R.id.id_driving_record_detail_mapview);
        mContext = this;
        headTitle.setText(R.string.title_activity_driving_record_detail);
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }

        //从文件中获取账号和密码
        Option o = SerializableFileUtil.readerObject();
        if (o != null) {
            Customer customer = o.getCustomer();
            username = customer.getCustomerUserName();
            password = customer.getCustomerPassword();
        }
        recordPoints = new ArrayList<>();

        //获取到传入数据
        Intent intent = getIntent();
        if (intent != null) {
            // May stay null; the request then sends an empty tripID.
            tripID = intent.getStringExtra("TripID");
        }
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private void setUpMap() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Set before anything else so in-flight callbacks bail out; removing handler messages
        // cancels a queued next-page request.
        mDestroyed = true;
        handler.removeCallbacksAndMessages(null);
        disShowProgress();
        super.onDestroy();
        mapView.onDestroy();
    }

    private void showShortToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示进度条
     */
    public void showProgress() {
        loadDialog = new LoadingDialog(mContext);
        loadDialog.setCancelable(false);
        loadDialog.show();
    }

    /**
     * 隐藏进度条
     */
    public void disShowProgress() {
        // Dismisses the dialog whenever a reference exists, showing or not.
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
    }

    /**
     * 获取行程详情
     */
    private void getDrivingRecordDetail() {
        // Without network only a toast appears; no handler message is sent, so paging stops here.
        if (!NetUtil.isNetworkAvailable(mContext)) {
            showShortToast(mContext.getString(R.string.net_not_valid));
        } else {
            AjaxParams params = new AjaxParams();
            params.put("tripID", tripID == null ? "" : tripID);
            params.put("pageIndex", page + "");
            params.put("pageSize", pagesize + "");
            params.put("conditionCode", PhoneUtil.getImei(getApplicationContext()));
            try {
                // Same credential encryption as the trip list. On failure a toast is shown and no
                // request is sent, which also ends paging.
                String ec_username = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(username.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY));
                String ec_pwd = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(password.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY));
                params.put("input1", ec_username);
                params.put("input2", ec_pwd);

            } catch (Exception e) {
                e.printStackTrace();
                showShortToast(mContext.getString(R.string.request_exception));
                return;
            }
            LogClass.WriteLogToSdCard(TAG, ConstantUtils.DRIVING_RECORD_POINTS_URL);

            FinalHttp fh = new FinalHttp();
            fh.configTimeout(30 * 1000);
            fh.post(ConstantUtils.DRIVING_RECORD_POINTS_URL, params, new AjaxCallBack<String>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    // Once destroyed, nothing is done. Otherwise a failure sends no handler
                    // message, so the remaining pages are not requested.
                    if (mDestroyed) {
                        return;
                    }
                    showShortToast(mContext.getString(R.string.service_exception));
                    if (isResetRefresh == true) {
                        disShowProgress();
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // Later pages load without a dialog, so the map stays usable while points keep
                    // arriving.
                    if (isResetRefresh == true)
                        showProgress();
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    if (mDestroyed) {
                        return;
                    }
                    LogClass.WriteLogToSdCard(TAG, t);
                    if (isResetRefresh == true) {
                        disShowProgress();
                    }
                    JSONObject jsonObject = JSONObject.parseObject(t);
                    ResultInfo resultInfo = jsonObject.getObject("result", ResultInfo.class);
                    if (resultInfo.getResultCode() != 0) {
                        showShortToast(resultInfo.getResultMessage());
                    } else {
                        DrivingRecordPoint pointRecord = jsonObject.getObject("pageResult", DrivingRecordPoint.class);
                        List<DrivingRecordPoint> entityList = pointRecord.getEntityList();
                        // First page: an empty list shows the no-track message and stops paging;
                        // 100 points continue; 37 points are kept and end paging.
                        if (isResetRefresh == true) {
                            isResetRefresh = false;
                            if (entityList == null || entityList.size() == 0) {
                                isHasMore = false;
                                Toast.makeText(DrivingRecordDetailMapActivity.this, "无车辆轨迹点信息", Toast.LENGTH_SHORT).show();
                            } else {
                                if (entityList.size() < pagesize) {
                                    isHasMore = false;
                                }
                                recordPoints.addAll(entityList);
                            }
                        } else {
                            // Later pages: null or fewer than 100 points end paging, and non-null
                            // points are still appended.
                            if (entityList == null || entityList.size() < pagesize)
                                isHasMore = false;
                            if (entityList != null)
                                recordPoints.addAll(entityList);
                        }
                        // Redraws everything collected so far, e.g. 237 points after pages of 100,
                        // 100 and 37.
                        addPointsAtMap(recordPoints);
                        // The next page is requested through the handler instead of directly, so
                        // it runs after this callback returns and can be cancelled in onDestroy.
                        handler.sendEmptyMessage(0);
                    }
                }
            });
        }
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Fetches the next page only while isHasMore holds; returning true marks the message
            // handled.
            if (isHasMore) {
                page++;
                getDrivingRecordDetail();
            }
            return true;
        }
    });

    /**
     * Clears the map, then for a non-empty list draws a red 10-px line through every point in
     * order, puts the start marker on the first point and the end marker on the last, and fits the
     * camera to all points with 30 px padding. An empty or null list leaves the map cleared.
     */
    private void addPointsAtMap(List<DrivingRecordPoint> pointsList) {
        aMap.clear();
        if (pointsList != null && pointsList.size() > 0) {
            // The anchor (0.5, 1.0) puts the icon's bottom centre on the coordinate.
            mStartMarkerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(getResources(), R.drawable.ico_driving_record_start))).anchor(0.5f, 1.0f);

            mEndMarkerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(getResources(), R.drawable.ico_driving_record_end))).anchor(0.5f, 1.0f);

            pointsPolylineOptions = new PolylineOptions().width(10).color(Color.RED);
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            for (DrivingRecordPoint point : pointsList) {
                LatLng latLng = new LatLng(point.lat, point.lng);
                pointsPolylineOptions.add(latLng);
                boundsBuilder.include(latLng);
            }
            aMap.addPolyline(pointsPolylineOptions);
            DrivingRecordPoint startPoint = pointsList.get(0);
            DrivingRecordPoint endPoint = pointsList.get(pointsList.size() - 1);
            // Each marker is added from its options and then moved to the first or last point.
            aMap.addMarker(mStartMarkerOptions).setPosition(new LatLng(startPoint.lat, startPoint.lng));
            aMap.addMarker(mEndMarkerOptions).setPosition(new LatLng(endPoint.lat, endPoint.lng));
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 30));
        }
    }
}
