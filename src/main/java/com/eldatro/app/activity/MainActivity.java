/*
 * Runs the app's main screen: a bottom tab bar that swaps three fragments in one container, a left
 * drawer with an animated slide, and background work that follows login. On create it handles an
 * exit request by clearing the stored session and starting the login screen. It then shows the
 * control tab and either logs in again with saved credentials or, when arriving from login, goes
 * straight to downloading the avatar and car logo and starting push. Login runs on the
 * application's executor and, when the server asks for an update, posts message 0 to the
 * main-thread handler, which shows an update dialog. Each resume posts message 1 after two seconds
 * to take a one-shot location fix; its city name drives a weather request whose first result is
 * saved to preferences, while session data lives in a serialized Option read and written through
 * SerializableFileUtil.
 */
package com.eldatro.app.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.eldatro.app.R;
import com.eldatro.app.application.AppApplication;
import com.eldatro.app.bean.Car;
import com.eldatro.app.bean.Customer;
import com.eldatro.app.bean.Option;
import com.eldatro.app.bean.ResultInfo;
import com.eldatro.app.bean.TotalInfo;
import com.eldatro.app.bean.VehicleStatusInfo;
import com.eldatro.app.fragment.CarControlFragment;
import com.eldatro.app.fragment.CarLocationFragment;
import com.eldatro.app.fragment.CarMyFragment;
import com.eldatro.app.log.LogClass;
import com.eldatro.app.service.UpdateService;
import com.eldatro.app.tcp.comm.PushUtil;
import com.eldatro.app.utils.APKUtil;
import com.eldatro.app.utils.ConstantUtils;
import com.eldatro.app.utils.FileUtil;
import com.eldatro.app.utils.NetUtil;
import com.eldatro.app.utils.PhoneUtil;
import com.eldatro.app.utils.RSACoder;
import com.eldatro.app.utils.SerializableFileUtil;
import com.eldatro.app.utils.SharedPreferenceUtil;
import com.eldatro.app.utils.SiginPreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.utils.Utils;

/**
 * Implements View.OnClickListener so the three tab views share one click handler, which maps each
 * view id to a layout id for changeFragment.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    private final static String TAG = "MainActivity";

    /**
     * Tab views whose selected state is set by changeFragment, so exactly one of them is marked
     * selected after each switch.
     */
    public TextView ibControl;
    public TextView ibLocation;
    public TextView ibMy;

    /**
     * Padding strip at the top of the network warning; initView shows it only from KitKat onward.
     */
    public TextView warningAlertPaddingTxt;
    public LinearLayout warningAlertLayout;

    /**
     * Created lazily on first selection and then kept; tabs are switched with show/hide rather
     * than replace, so each fragment stays added after its first display.
     */
    private Fragment carControlFragment;
    private Fragment carLocationFragment;
    private Fragment carMyFragment;

    /**
     * Holds the layout resource id of the visible tab, not an index; it starts at 0, which matches
     * no case, so the first changeFragment call has nothing to hide.
     */
    private int currentFragmentPosition;

    /**
     * Drawer content, which initView widens to the full screen width.
     */
    public LinearLayout mLeftMenuLayout;
    private DrawerLayout mDrawerLayout;

    private AppApplication appApplication;

    private Context mContext;

    /**
     * Action broadcast once at least one of the two icon downloads has succeeded.
     */
    public final static String CarLogo_BROAD_ACTION = "car_logo_broad_aciton";

    /**
     * Only onDrawerSlide has a body; the open, close and state callbacks are empty, so the whole
     * effect is driven by the slide offset.
     */
    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            // Child 0 of the drawer layout is taken as the main content view that sits beside the
            // menu.
            View mContent = mDrawerLayout.getChildAt(0);
            View mMenu = drawerView;
            // Worked values: at slideOffset 0 the menu is scaled to 0.5 with alpha 0.6 and the
            // content stays at 1.0; at 1 the menu is at full size and opacity, and the content
            // shrinks to 0.8 and is pushed right by the menu's full measured width.
            float scale = 0.5f + 0.5f * slideOffset;
            float rightScale = 1 - 0.2f * slideOffset;

            mMenu.setScaleX(scale);
            mMenu.setScaleY(scale);
            mMenu.setAlpha(0.6f + 0.4f * (slideOffset));

            // Pivoting on the right edge at mid-height makes the content shrink toward its right
            // side while the translation pushes it out of the menu's way.
            mContent.setPivotX(mContent.getWidth());
            mContent.setPivotY(mContent.getHeight() / 2);
            mContent.setScaleX(rightScale);
            mContent.setScaleY(rightScale);
            mContent.setTranslationX(mMenu.getMeasuredWidth() * slideOffset);
            mContent.invalidate();
        }

        @Override
        public void onDrawerOpened(View drawerView) {

        }

        @Override
        public void onDrawerClosed(View drawerView) {

        }

        @Override
        public void onDrawerStateChanged(int newState) {

        }
    };

    /**
     * Bound to the looper of the thread that constructs the activity, the main thread, so worker
     * threads can post here to reach the UI: what 0 comes from doLogin, what 1 from onResume.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The isDestroyed check stops an update dialog from being built against a window that
            // is already gone when the login finishes late; message 1 has no such check, and
            // onDestroy removes it instead.
            if (msg.what == 0 && !isDestroyed()) {
                // 升级
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(android.R.string.dialog_alert_title)
                       .setMessage("有新版本需要更新");
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The option is read when OK is tapped; doLogin writes it just before
                        // posting message 0. If it reads null, no service starts and the dialog
                        // simply closes.
                        Option option = SerializableFileUtil.readerObject();
                        if (option != null) {
                            String newVersion = option.getUpdateVersion();
                            String versionUrl = option.getUpdateURL();

                            Intent updateIntent = new Intent(MainActivity.this, UpdateService.class);
                            updateIntent.putExtra("newVersion", newVersion);
                            updateIntent.putExtra("downLoadUrl", versionUrl);
                            startService(updateIntent);
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                // Not cancelable by touch or back, so tapping OK is the only way to leave the
                // dialog.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }
            else if (msg.what == 1) {
                initLocation();
            }
            return true;
        }
    });


    // 定位
    private AMapLocationClient mLocationClient = null;

    /**
     * Called with the single fix requested by getLocationClientOption; nothing happens when the
     * location is null or carries no city.
     */
    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                String cityName = "";
                if (aMapLocation.getCity() != null)
                    cityName = aMapLocation.getCity();
                if (!TextUtils.isEmpty(cityName)) {
                    try {
                        getBaiduWeather(cityName);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        LogClass.WriteLogToSdCard(TAG, e);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        mContext = this;
        appApplication = AppApplication.getInstance();
        // Sets a translucent pixel format on the window before the content view is set.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        setContentView(R.layout.activity_main);
        initView();

        // Both extras default to false, so a plain launch neither logs out nor skips the re-login.
        boolean exit = false;
        boolean loginJump = false;

        Intent intent = getIntent();
        if (intent != null) {
            exit = intent.getBooleanExtra("exit", false);
            loginJump = intent.getBooleanExtra("loginJump", false);
        }

        // Exit clears the stored Option by writing null and resets isLogin before starting
        // LoginActivity; this activity is not finished, so the rest of onCreate still runs.
        if (exit) {
            SerializableFileUtil.writerObject(null);
            SharedPreferenceUtil.saveBoolean(getApplicationContext(), "isLogin", false);

            Intent intentlogin = new Intent(this, LoginActivity.class);
            startActivity(intentlogin);
        }

        // 清除缓存
        Glide.get(mContext).clearMemory();

        // Shows the control tab first; because currentFragmentPosition is still 0, the early
        // return in changeFragment cannot trigger here.
        changeFragment(R.layout.fragment_car_control);

        // Without loginJump, the re-login, downloads and push start only if the isLogin flag is
        // set; with loginJump the re-login is skipped and only the downloads and push start.
        if (!loginJump) {
            if (SharedPreferenceUtil.getBooleanValue(mContext.getApplicationContext(), "isLogin")) {
                String userName = SharedPreferenceUtil.getStringValue(mContext.getApplicationContext(), "UserName");
                String userPwd = SharedPreferenceUtil.getStringValue(mContext.getApplicationContext(), "UserPwd");
                // doLogin returns at once and works on another thread, so the download below reads
                // the Option already on disk, not the one this login will write.
                doLogin(userName, userPwd);
                // 下载用户头像和车标
                downUserHeaderAndCarLogo();
                PushUtil.startPushService();
            }
        }
        else {
            // 下载用户头像和车标
            downUserHeaderAndCarLogo();
            PushUtil.startPushService();
        }
    }

    private void initView() {
        warningAlertPaddingTxt = (TextView)findViewById(R.id.txt_net_warning_padding);
        warningAlertLayout = (LinearLayout)findViewById(R.id.ll_net_warning);
        ibControl = (TextView)findViewById(R.id.ib_tab_control);
        ibLocation = (TextView)findViewById(R.id.ib_tab_location);
        ibMy = (TextView)findViewById(R.id.ib_tab_my);
        mLeftMenuLayout = (LinearLayout)findViewById(R.id.frame_left_menu);
        mDrawerLayout = (DrawerLayout)findViewById(R.id.dl_menu_left);

        // The padding strip is hidden below KitKat and shown from KitKat on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            warningAlertPaddingTxt.setVisibility(View.GONE);
        }
        else {
            warningAlertPaddingTxt.setVisibility(View.VISIBLE);
        }

        ibControl.setOnClickListener(this);
        ibLocation.setOnClickListener(this);
        ibMy.setOnClickListener(this);

        // The menu's width is set to the screen width in pixels, for example 1080 px on a 1080 px
        // wide display, so an open drawer spans the whole screen.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int windowWidth = displayMetrics.widthPixels;
        ViewGroup.LayoutParams params = mLeftMenuLayout.getLayoutParams();
        params.width = windowWidth;
        mLeftMenuLayout.setLayoutParams(params);

        mDrawerLayout.addDrawerListener(drawerListener);


        // Saves the IMEI as the device number in the SiginPreferenceUtil singleton.
        SiginPreferenceUtil siginPreferenceUtil = SiginPreferenceUtil.getInstance(getApplicationContext());
        siginPreferenceUtil.setDeviceNum(PhoneUtil.getImei(getApplicationContext()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The steps undo what onCreate and onResume started: the drawer listener, the push
        // service, any pending location message, and the location client.
        mDrawerLayout.removeDrawerListener(drawerListener);
        PushUtil.stopPushService();
        // Drops a pending delayed message 1 so initLocation cannot run after the activity is
        // destroyed.
        if (mHandler.hasMessages(1)) {
            mHandler.removeMessages(1);
        }
        closeLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted on every resume with a two-second delay; each delivery calls initLocation, which
        // creates a fresh client.
        mHandler.sendEmptyMessageDelayed(1, 2000);
    }

    /**
     * Takes a layout resource id, not an index; tapping the tab that is already shown returns
     * early and commits nothing.
     */
    private void changeFragment(int position) {
        if (position == currentFragmentPosition) {
            return;
        }
        //创建新Fragment
        Fragment showfragment=null;
        Fragment hidefragment=null;
        // The first switch picks and lazily creates the fragment to show and marks its tab; the
        // second switch picks the previously shown fragment to hide.
        switch (position) {
            case R.layout.fragment_car_control:
                ibControl.setSelected(true);
                ibLocation.setSelected(false);
                ibMy.setSelected(false);
                if (carControlFragment == null) {
                    carControlFragment = new CarControlFragment();
                }
                showfragment=carControlFragment;
                break;
            case R.layout.fragment_car_location:
                ibControl.setSelected(false);
                ibLocation.setSelected(true);
                ibMy.setSelected(false);
                if (carLocationFragment == null) {
                    carLocationFragment = new CarLocationFragment();
                }
                showfragment=carLocationFragment;
                break;
            case R.layout.fragment_car_my:
                ibControl.setSelected(false);
                ibLocation.setSelected(false);
                ibMy.setSelected(true);
                if (carMyFragment == null) {
                    carMyFragment = new CarMyFragment();
                }
                showfragment=carMyFragment;
                break;
        }
        switch (currentFragmentPosition) {
            case R.layout.fragment_car_control:
                hidefragment=carControlFragment;
                break;
            case R.layout.fragment_car_location:
                hidefragment=carLocationFragment;
                break;
            case R.layout.fragment_car_my:
                hidefragment=carMyFragment;
                break;
        }
        //切换Fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A fragment is added only on its first display, because adding a fragment that is already
        // added throws; later switches just show it. Example: going from control to location adds
        // the location fragment once, shows it and hides control.
        if (showfragment != null) {
            if (!showfragment.isAdded()) {
                transaction.add(R.id.fl_view_content, showfragment);
            }
            transaction.show(showfragment);
        }
        if (hidefragment != null) {
            transaction.hide(hidefragment);
        }
        // commit() is asynchronous, but currentFragmentPosition is updated at once, so a second
        // call for the same tab is ignored even before the transaction runs.
        transaction.commit();
        currentFragmentPosition = position;
    }

    /**
     * 打开左侧菜单
     */
    public void openLeftMenu() {
        mDrawerLayout.openDrawer(Gravity.LEFT);
    }


    public void closeLeftMenu() {
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }




    @Override
    public void onClick(View view) {
        // Stays 0 for any other view id.
        int res = 0;
        switch (view.getId()) {
            case R.id.ib_tab_control:
                res = R.layout.fragment_car_control;
                break;
            case R.id.ib_tab_location:
                res = R.layout.fragment_car_location;
                break;
            case R.id.ib_tab_my:
                res = R.layout.fragment_car_my;
                break;
        }
        changeFragment(res);
    }


    /**
     * Requests vehicle status: the plate and vehicle id go in plain, the IMEI goes as
     * conditionCode, and the username and password are encrypted before being sent as input1 and
     * input2.
     */
    private void getCarStatus(String username, String password, String platnumber, String vehicleid) {
        // With no network only a toast is shown and no request is made.
        if (!NetUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.net_not_valid, Toast.LENGTH_SHORT).show();
        }
        else {
            AjaxParams params = new AjaxParams();

            params.put("plateNumber", platnumber);
            params.put("vehicleID", vehicleid);

            params.put("conditionCode", PhoneUtil.getImei(getApplicationContext()));

            try {
                // Each credential is UTF-8 encoded, encrypted with the public key given inline and
                // Base64-encoded; any failure shows a toast and returns before a request is sent.
                String ec_username = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(username.getBytes("UTF-8"),
                        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgFGdDEn7ZPGVk8OOrnakY9Z+N8D9GF3o29rX/tnFj+iSbZw+h7tLQmWaMZOvi+UIfDQGMZgosnSN6eEIXtNtUWo0anWuiLx0S/U6dDTuTHFxLU+5pLiWUa4hk+bOGTxAszv5PJ3j2ye51n/3TPOCY1TciJa6BJ1+8KRFv9ejOWwIDAQAB"));
                String ec_pwd = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(password.getBytes("UTF-8"),
                        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgFGdDEn7ZPGVk8OOrnakY9Z+N8D9GF3o29rX/tnFj+iSbZw+h7tLQmWaMZOvi+UIfDQGMZgosnSN6eEIXtNtUWo0anWuiLx0S/U6dDTuTHFxLU+5pLiWUa4hk+bOGTxAszv5PJ3j2ye51n/3TPOCY1TciJa6BJ1+8KRFv9ejOWwIDAQAB"));
                params.put("input1", ec_username);
                params.put("input2", ec_pwd);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.request_exception, Toast.LENGTH_SHORT).show();
                return;
            }

            LogClass.WriteLogToSdCard(TAG, ConstantUtils.GET_STATUS_URL);

            FinalHttp fh = new FinalHttp();
            // The request timeout is set to 30000 ms; the same value is used for the login and
            // weather requests.
            fh.configTimeout(30000);
            fh.post(ConstantUtils.GET_STATUS_URL, params, new AjaxCallBack<String>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    Toast.makeText(MainActivity.this, R.string.service_exception, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);

                    LogClass.WriteLogToSdCard(TAG, t);

                    // The response holds a result object with a code and message; a nonzero code
                    // shows the message, while zero means an entity with the vehicle status is
                    // present.
                    JSONObject obj = JSONObject.parseObject(t);
                    ResultInfo result = obj.getObject("result", ResultInfo.class);
                    if (result.getResultCode() != 0) {
                        Toast.makeText(MainActivity.this, result.getResultMessage(), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        VehicleStatusInfo status = obj.getObject("entity", VehicleStatusInfo.class);

                        // Read-modify-write of the stored Option: only the first TotalInfo
                        // receives the new status, and the whole Option is written back even when
                        // the list is empty.
                        Option option = SerializableFileUtil.readerObject();
                        List<TotalInfo> totals = option.getTotalInfos();
                        if (totals != null && totals.size() > 0) {
                            TotalInfo total = totals.get(0);
                            total.vehicleStatusInfo = status;
                        }
                        SerializableFileUtil.writerObject(option);
                    }
                }
            });
        }
    }

    // 下载用户头像和车标
    private void downUserHeaderAndCarLogo() {
        // Does nothing when no Option is stored, for example after an exit request has cleared it.
        Option option = SerializableFileUtil.readerObject();
        if (option != null) {
            Customer customer = option.getCustomer();
            final String userUrl = customer.getHeadIcon();
            String carId = null;
            List<Car> cars = customer.getCars();
            // The brand id of the first car fills the logo URL template, with 1 as the second
            // argument; with no cars, carId stays null.
            if (cars != null && cars.size() > 0) {
                Car car = cars.get(0);
                carId = String.valueOf(car.getBrandID());
            }
            final String carUrl = String.format(ConstantUtils.CAR_IMAGE_URL, carId, 1);

            // The downloads use blocking HttpURLConnection calls, which Android forbids on the
            // main thread, so they run on a new thread and report back through a broadcast.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean res = downloadIcon(userUrl, carUrl);
                    if (res) {
                        Intent intent = new Intent();
                        intent.setAction(CarLogo_BROAD_ACTION);
                        mContext.sendBroadcast(intent);
                    }
                }
            }).start();
        }
    }

    /**
     * The two downloads go to the fixed files userlogo and carlogo in the afinalCache directory,
     * overwriting any earlier copy; the result is true if either succeeded.
     */
    private boolean downloadIcon(String userUrl, String carUrl) {
        boolean resUserLogo = false;
        boolean resCarLogo = false;
        try {
            File path = new File(Utils.getDiskCacheDir(mContext, "afinalCache"), "userlogo");

            Uri uri = getImageURI(userUrl, path.getPath());
            if (uri != null) {
                LogClass.WriteLogToSdCard(TAG, "download user logo finished");
                resUserLogo = true;
            }
            else {
                LogClass.WriteLogToSdCard(TAG, "download user logo error");
                resUserLogo = false;
            }

            File path1 = new File(Utils.getDiskCacheDir(mContext, "afinalCache"), "carlogo");
            uri = getImageURI(carUrl, path1.getPath());
            if (uri != null) {
                LogClass.WriteLogToSdCard(TAG, "download car logo finished");
                resCarLogo = true;
            }
            else {
                LogClass.WriteLogToSdCard(TAG, "download car logo error");
                resCarLogo = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogClass.WriteLogToSdCard(TAG, e);
        }

        return resUserLogo || resCarLogo;
    }

    /**
     * Streams the response into "<fileName>.tmp", then replaces fileName with it; for example
     * fileName ".../userlogo" downloads into ".../userlogo.tmp". Any status other than 200 returns
     * null, and connection or I/O errors propagate to the caller.
     */
    public Uri getImageURI(String path, String fileName) throws Exception {
        Uri uri = null;
        File file = new File(fileName);
        File fileTemp = new File(fileName + ".tmp");
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(10000);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        if (conn.getResponseCode() == 200) {
            InputStream is = conn.getInputStream();
            // Creates the parent folders before the first write, since the cache directory may not
            // exist yet.
            fileTemp.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(fileTemp);
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            is.close();
            fos.close();

            // The old file is deleted only after the new data is fully written, so a failed
            // download leaves the previous image in place.
            if (file.exists()) {
                file.delete();
            }
            FileUtil.copyFile(fileTemp, file, true);
            uri = Uri.fromFile(file);
        }
        // The temp file is removed whether or not the copy ran.
        if (fileTemp.exists()) {
            fileTemp.delete();
        }
        return uri;
    }


    // 登录操作
    private void doLogin(final String userName, final String userPwd) {
        if (!NetUtil.isNetworkAvailable(this)) {
            // The network check and this toast run on the calling thread, which is the main thread
            // when called from onCreate.
            Toast.makeText(mContext, mContext.getString(R.string.net_not_valid), Toast.LENGTH_LONG).show();
        }
        else {
            appApplication.getExec().execute(new Runnable() {
                @Override
                public void run() {
                    String imei = PhoneUtil.getImei(getApplicationContext());

                    AjaxParams params = new AjaxParams();
                    params.put("userName", userName);
                    // The version code is sent as a string, and the IMEI appears as phoneID,
                    // inside phoneToken after a fixed prefix, and as conditionCode.
                    params.put("version", APKUtil.getAppVersionCode(appApplication.getApplicationContext()) + "");
                    params.put("phoneType", "2");
                    params.put("phoneID", imei);
                    params.put("phoneToken", "android_mqtt___" + imei);
                    params.put("osVersion", Build.VERSION.SDK_INT + "");
                    params.put("isBackground", "0");
                    params.put("exhibition", "false");
                    params.put("app", "obdcar");

                    params.put("conditionCode", imei);

                    // Credentials are encrypted the same way as in getCarStatus, but with the key
                    // from ConstantUtils; if encryption fails the login is dropped without any
                    // message.
                    try {
                        String ec_username = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(userName.getBytes("UTF-8"),
                                ConstantUtils.RSA_PUBLIC_KEY));
                        String ec_pwd = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(userPwd.getBytes("UTF-8"),
                                ConstantUtils.RSA_PUBLIC_KEY));
                        params.put("input1", ec_username);
                        params.put("input2", ec_pwd);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    // params carry the credentials, so only the URL is logged
                    LogClass.WriteLogToSdCard(TAG, ConstantUtils.PHONE_LOGIN_URL);

                    FinalHttp fh = new FinalHttp();
                    fh.configTimeout(30000);
                    // postSync blocks this executor thread until the response or the 30-second
                    // timeout; the result is cast to String.
                    String t = (String) fh.postSync(ConstantUtils.PHONE_LOGIN_URL, params);

                    // An empty response, a nonzero result code or any parse error leaves the
                    // stored session unchanged and shows nothing to the user.
                    if (!TextUtils.isEmpty(t)) {
                        LogClass.WriteLogToSdCard(TAG, "login response received");
                        try {
                        JSONObject obj = JSONObject.parseObject(t);
                        ResultInfo result = obj.getObject("result", ResultInfo.class);
                        if (result.getResultCode() == 0) {
                            // 保存到本地
                            SharedPreferenceUtil.saveBoolean(MainActivity.this.mContext.getApplicationContext(), "isLogin", true);

                            Option option = obj.getObject("option", Option.class);
                            Customer customer = option.getCustomer();
                            // The username and password passed in are put on the customer before
                            // saving, so the stored Option holds the credentials used for this
                            // login.
                            customer.setCustomerUserName(userName);
                            customer.setCustomerPassword(userPwd);
                            SerializableFileUtil.writerObject(option);

                            // The update dialog must be built on the UI thread, so this worker
                            // only posts message 0 to the main-thread handler.
                            if (option.isNeedUpdate()) {
                                mHandler.sendEmptyMessage(0);
                            }
                        }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Creates a new client on each call, registers the shared listener and options, and starts a
     * fix.
     */
    private void initLocation() {
        mLocationClient = new AMapLocationClient(mContext);
        mLocationClient.setLocationListener(locationListener);
        mLocationClient.setLocationOption(getLocationClientOption());
        mLocationClient.startLocation();
    }

    /**
     * Stops and destroys the client and then nulls it, so calling this again does nothing.
     */
    private void closeLocation() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }

    private AMapLocationClientOption getLocationClientOption() {
        AMapLocationClientOption locationClientOption = new AMapLocationClientOption();
        // Battery-saving mode with one fix per start; address data is requested so that getCity
        // can return a city name.
        locationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        locationClientOption.setNeedAddress(true);
        locationClientOption.setOnceLocation(true);

        return locationClientOption;
    }

    /**
     * The city is percent-encoded as UTF-8 before being put in the query, so for example "New
     * York" becomes "New+York"; any character outside ASCII becomes %XX escapes of its UTF-8
     * bytes.
     */
    private void getBaiduWeather(String cityName) throws UnsupportedEncodingException {
        FinalHttp fh = new FinalHttp();
        fh.configTimeout(30000);
        fh.get("http://api.map.baidu.com/telematics/v3/weather?location=" + URLEncoder.encode(cityName, "UTF-8")
                + "&output=json&ak=YOUR_BAIDU_AK&mcode=YOUR_BAIDU_MCODE",
                new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // A failed request is only logged; the weather saved earlier stays in preferences.
                LogClass.WriteLogToSdCard(TAG, "Get weather failure " + strMsg);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                // The success callback passes the response body to getBaiduJsonInfo as text.
                getBaiduJsonInfo(t.toString());
            }
        });
    }

    private void getBaiduJsonInfo(String json) {
        try {
            JSONObject object = JSONObject.parseObject(json);
            // A missing "error" field makes the cast throw, and a nonzero value skips saving;
            // either way the weather saved earlier is kept.
            int error = (int)object.get("error");

            if (error == 0) {
                JSONArray results = object.getJSONArray("results");
                if (results != null && results.size() > 0) {
                    // Only the first element of "results" is saved, as a JSON string under the
                    // WeatherInfo key, replacing any earlier value.
                    JSONObject result = results.getJSONObject(0);

                    // 保存到本地
                    SharedPreferenceUtil.saveString(mContext.getApplicationContext(), "WeatherInfo", result.toJSONString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
