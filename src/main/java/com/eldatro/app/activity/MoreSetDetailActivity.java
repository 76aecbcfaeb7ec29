/*
 * Shows a single-choice list for one of five camera settings, picked by the "which" intent extra,
 * and sends the chosen value to the device over HTTP. A tap marks the new row at once and submits
 * MyRunnable, which runs setCMD off the main thread. setCMD sends the set request and, if the
 * device accepts it, refreshes the command/status map kept in PreferenceUtil. It then posts
 * OPERATE_SUCCESS or OPERATE_FAILED to handler, which either keeps the new row or restores the old
 * one. The fields selectedId, newSelectedId, isSending and listData are shared between the tap
 * listener, the worker thread and handler.
 */
package com.eldatro.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldatro.app.R;
import com.eldatro.app.adapter.ResolutionRatioAdapter;
import com.eldatro.app.application.AppApplication;
import com.eldatro.app.bean.CommandCode;
import com.eldatro.app.bean.ResolutionRatioBean;
import com.eldatro.app.bean.WifiRespCmdAndStatus;
import com.eldatro.app.network.Xmlparser;
import com.eldatro.app.network.okhttputils.OKHttpManager;
import com.eldatro.app.utils.PreferenceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MoreSetDetailActivity extends Activity {
    // 按钮操作成功失败
    private static final int OPERATE_SUCCESS = 0;
    /**
     * Used as Message.what values between setCMD on the worker thread and handler on the main
     * thread.
     */
    private static final int OPERATE_FAILED = 1;

    private ImageView back;
    private TextView title;
    private ListView listView;
    private ResolutionRatioAdapter adapter;
    private List<ResolutionRatioBean> listData;
    /**
     * Read from the intent in initData; it picks both the list that is built and the cmd number
     * that setCMD sends.
     */
    private int which = 1;  //1- 曝光补偿  2 - TV制式  3-光源频率  4-听侧监控  5-gsensor
    /**
     * Position in listData of the value the device last confirmed. It comes from the intent and is
     * replaced only in handler on success.
     */
    private int selectedId = 0; // 原来选中的
    /**
     * Position tapped and waiting for the device's answer. handler resets it to 0 after either
     * result.
     */
    private int newSelectedId = 0;  //新选择的
    /**
     * Set true in itemClick before the request is submitted and false in handler, so only one
     * request runs at a time.
     */
    private boolean isSending = false; // 请求进行中

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resolution_ratio);

        back = (ImageView) findViewById(R.id.resolution_ratio_pre);
        title = (TextView) findViewById(R.id.resolution_ratio_title);

        listView = (ListView) findViewById(R.id.resolution_ratio_listview);
        listView.setOnItemClickListener(itemClick);

        back.setOnClickListener(backClick);

        // Must run after the views are found, because it sets the title text and attaches the
        // adapter to listView.
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Both extras fall back to defaults when absent: "which" to 1 (exposure list) and
        // "selectedId" to 0 (first row).
        which = getIntent().getIntExtra("which", 1);
        selectedId = getIntent().getIntExtra("selectedId", 0);
        // Any "which" value other than 1 to 4, including 5, builds the gsensor list.
        if (which == 1) {
            title.setText(R.string.baoguang_buchang);
            initBaoguangList();
        } else if (which == 2) {
            title.setText(R.string.tv_mode);
            initTVzhishiList();
        } else if (which == 3) {
            title.setText(R.string.guangyuan_frequency);
            initGuangyuanFrequencyList();
        } else if (which == 4) {
            title.setText(R.string.tingce_jiankong);
            initTingcejiankongList();
        } else {
            title.setText(R.string.gsensor);
            initGsensorList();
        }

        // The adapter gets listData itself, so the later setSelected calls in itemClick and
        // handler change the beans the adapter shows.
        adapter = new ResolutionRatioAdapter(this, listData);
        listView.setAdapter(adapter);
    }

    /**
     * Builds 13 exposure steps from +2.0 down to -2.0 in thirds. par equals the row index (0 to
     * 12), so par 6 is +0.0 and a row position can also serve as the par value.
     */
    private void initBaoguangList() {
        listData = new ArrayList<ResolutionRatioBean>();
        ResolutionRatioBean data1 = new ResolutionRatioBean();
        data1.setName("+2.0");
        data1.setCmd(CommandCode.WIFIAPP_CMD_MOVIE_EV);
        data1.setPar(0);
        listData.add(data1);

        ResolutionRatioBean data2 = new ResolutionRatioBean();
        data2.setName("+5/3");
        data2.setCmd(CommandCode.WIFIAPP_CMD_MOVIE_EV);
        data2.setPar(1);
        listData.add(data2);

        ResolutionRatioBean data3 = new ResolutionRatioBean();
        data3.setName("+4/3");
        data3.setCmd(CommandCode.WIFIAPP_CMD_MOVIE_EV);
        data3.setPar(2);
        listData.add(data3);

        ResolutionRatioBean data4 = new ResolutionRatioBean();
        data4.setName("+1.0");
        data4.setCmd(CommandCode.WIFIAPP_CMD_MOVIE_EV);
        data4.setPar(3);
        listData.add(data4);

        ResolutionRatioBean data5 = new ResolutionRatioBean();
        data5.setName("+2/3");
        data5.setCmd(CommandCode.WIFIAPP_CMD_MOVIE_EV);
        data5.setPar(4);
        listData.add(data5);

        ResolutionRatioBean data6 = new ResolutionRatioBean();
        data6.setName("+1/3");
        data6.setCmd(CommandCode.WIFIAPP_CMD_MOVIE_EV);
        data6.setPar(5);
        listData.add(data6);

        ResolutionRatioBean data7 = new ResolutionRatioBean();
        data7.setName("+0.0");
        data7.setCmd(CommandCode.WIFIAPP_CMD_MOVIE_EV);
        data7.setPar(6);
        listData.add(data7);

        ResolutionRatioBean data8 = new ResolutionRatioBean();
        data8.setName("-1/3");
        data8.setCmd(CommandCode.WIFIAPP_CMD_MOVIE_EV);
        data8.setPar(7);
        listData.add(data8);

        ResolutionRatioBean data9 = new ResolutionRatioBean();
        data9.setName("-2/3");
        data9.setCmd(CommandCode.WIFIAPP_CMD_MOVIE_EV);
        data9.setPar(8);
        listData.add(data9);

        ResolutionRatioBean data10 = new ResolutionRatioBean();
        data10.setName("-1.0");
        data10.setCmd(CommandCode.WIFIAPP_CMD_MOVIE_EV);
        data10.setPar(9);
        listData.add(data10);

        ResolutionRatioBean data11 = new ResolutionRatioBean();
        data11.setName("-4/3");
        data11.setCmd(CommandCode.WIFIAPP_CMD_MOVIE_EV);
        data11.setPar(10);
        listData.add(data11);

        ResolutionRatioBean data12 = new ResolutionRatioBean();
        data12.setName("-5/3");
        data12.setCmd(CommandCode.WIFIAPP_CMD_MOVIE_EV);
        data12.setPar(11);
        listData.add(data12);

        ResolutionRatioBean data13 = new ResolutionRatioBean();
        data13.setName("-2.0");
        data13.setCmd(CommandCode.WIFIAPP_CMD_MOVIE_EV);
        data13.setPar(12);
        listData.add(data13);

        // An out-of-range selectedId, for example 13 or -1, leaves every row unmarked instead of
        // throwing.
        if (selectedId >= 0 && selectedId < listData.size()) {
            listData.get(selectedId).setSelected(true);
        }

    }

    /**
     * Two TV formats with par 0 and 1. The same bounds check as the other lists guards the initial
     * mark.
     */
    private void initTVzhishiList() {
        listData = new ArrayList<ResolutionRatioBean>();
        ResolutionRatioBean data1 = new ResolutionRatioBean();
        data1.setName("NTSC");
        data1.setCmd(CommandCode.WIFIAPP_CMD_TVFORMAT);
        data1.setPar(0);
        listData.add(data1);

        ResolutionRatioBean data2 = new ResolutionRatioBean();
        data2.setName("PAL");
        data2.setCmd(CommandCode.WIFIAPP_CMD_TVFORMAT);
        data2.setPar(1);
        listData.add(data2);

        if (selectedId >= 0 && selectedId < listData.size()) {
            listData.get(selectedId).setSelected(true);
        }
    }


    /**
     * 光源频率
     */
    private void initGuangyuanFrequencyList() {
        listData = new ArrayList<ResolutionRatioBean>();
        ResolutionRatioBean data1 = new ResolutionRatioBean();
        data1.setName("50Hz");
        // The cmd stored in each bean is never read by setCMD, which takes the cmd number from
        // which and only the par from the bean.
        data1.setCmd(3037);
        data1.setPar(0);
        listData.add(data1);

        ResolutionRatioBean data2 = new ResolutionRatioBean();
        data2.setName("60Hz");
        data2.setCmd(3037);
        data2.setPar(1);
        listData.add(data2);

        if (selectedId >= 0 && selectedId < listData.size()) {
            listData.get(selectedId).setSelected(true);
        }
    }

    /**
     *听侧监控
     */
    private void initTingcejiankongList() {
        // Four levels from off to high with par 0 to 3. The gsensor list below uses the same
        // labels and par values.
        listData = new ArrayList<ResolutionRatioBean>();
        ResolutionRatioBean data1 = new ResolutionRatioBean();
        data1.setName("关闭");
        data1.setCmd(3038);
        data1.setPar(0);
        listData.add(data1);

        ResolutionRatioBean data2 = new ResolutionRatioBean();
        data2.setName("低");
        data2.setCmd(3038);
        data2.setPar(1);
        listData.add(data2);

        ResolutionRatioBean data3 = new ResolutionRatioBean();
        data3.setName("中");
        data3.setCmd(3038);
        data3.setPar(2);
        listData.add(data3);

        ResolutionRatioBean data4 = new ResolutionRatioBean();
        data4.setName("高");
        data4.setCmd(3038);
        data4.setPar(3);
        listData.add(data4);

        if (selectedId >= 0 && selectedId < listData.size()) {
            listData.get(selectedId).setSelected(true);
        }
    }

    private void initGsensorList() {
        listData = new ArrayList<ResolutionRatioBean>();
        ResolutionRatioBean data1 = new ResolutionRatioBean();
        data1.setName("关闭");
        data1.setCmd(CommandCode.WIFIAPP_CMD_MOVIE_GSENSOR_SENS);
        data1.setPar(0);
        listData.add(data1);

        ResolutionRatioBean data2 = new ResolutionRatioBean();
        data2.setName("低");
        data2.setCmd(CommandCode.WIFIAPP_CMD_MOVIE_GSENSOR_SENS);
        data2.setPar(1);
        listData.add(data2);

        ResolutionRatioBean data3 = new ResolutionRatioBean();
        data3.setName("中");
        data3.setCmd(CommandCode.WIFIAPP_CMD_MOVIE_GSENSOR_SENS);
        data3.setPar(2);
        listData.add(data3);

        ResolutionRatioBean data4 = new ResolutionRatioBean();
        data4.setName("高");
        data4.setCmd(CommandCode.WIFIAPP_CMD_MOVIE_GSENSOR_SENS);
        data4.setPar(3);
        listData.add(data4);

        if (selectedId >= 0 && selectedId < listData.size()) {
            listData.get(selectedId).setSelected(true);
        }
    }

    /**
     * 设置命令
     */
    private void setCMD() {
        // Runs on an executor thread through MyRunnable. Both HTTP calls block that thread, and
        // all UI updates go through handler.
        String url = null;
        // 执行请求
        OkHttpClient okHttpClient = OKHttpManager.getInstance().getOKHttpClient();
        // newSelectedId was set in itemClick before the runnable was submitted, so this reads the
        // tapped row.
        ResolutionRatioBean resolutionRatioBean = listData.get(newSelectedId);
        // Maps which to a device cmd number: 1→2005, 2→3009, 3→3037, 4→3038, 5→2011. For example,
        // with which 1 a tap on "+1.0" (position 3) sends cmd=2005&par=3.
        switch (which) {
            case 1:
                url = "http://192.168.1.254/?custom=1&cmd=2005&par="+resolutionRatioBean.getPar();
                break;
            case 2:
                url = "http://192.168.1.254/?custom=1&cmd=3009&par="+resolutionRatioBean.getPar();
                break;
            case 3:
                url = "http://192.168.1.254/?custom=1&cmd=3037&par="+resolutionRatioBean.getPar();
                break;
            case 4:
                url = "http://192.168.1.254/?custom=1&cmd=3038&par="+resolutionRatioBean.getPar();
                break;
            case 5:
                url = "http://192.168.1.254/?custom=1&cmd=2011&par="+resolutionRatioBean.getPar();
                break;
        }

        Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = okHttpClient.newCall(request);

        try {
            // Synchronous call: an IOException from it lands in the outer catch and is reported as
            // failure.
            Response res = call.execute();
            if (res == null) {
                handler.sendEmptyMessage(OPERATE_FAILED);
                return ;
            }
            WifiRespCmdAndStatus status;
            try {
                // The finally block closes the body even when the parser throws, and that
                // exception then reaches the outer catch.
                status = Xmlparser.parserCmdAndStatus(res.body().byteStream());
            } finally {
                res.body().close();
            }
            if (status == null) {
                handler.sendEmptyMessage(OPERATE_FAILED);
            } else if (status.getStatus() != 0) {
                handler.sendEmptyMessage(OPERATE_FAILED);
            } else {

                //获取 CMD和status
                url = "http://192.168.1.254/?custom=1&cmd=3014";
                Request cmdAndStatusRequest = new Request.Builder()
                        .url(url)
                        .build();

                Call cmdAndStatuscall = okHttpClient.newCall(cmdAndStatusRequest);
                try {
                    Response response = cmdAndStatuscall.execute();
                    if(response != null){
                        Map<Integer,Integer> map;
                        try {
                            map = Xmlparser.parserCmdAndStatuslist(response.body().byteStream());
                        } finally {
                            response.body().close();
                        }
                        // The setting was already accepted, so every result of this follow-up,
                        // even an empty map or no response, reports success; only the cache write
                        // is skipped.
                        if(map != null && map.size()>0){
                            PreferenceUtil.getInstance(getApplicationContext()).setCmdsAndStatus(map);
                            handler.sendEmptyMessage(OPERATE_SUCCESS);
                        }else{
                            handler.sendEmptyMessage(OPERATE_SUCCESS);
                        }
                    } else{
                        handler.sendEmptyMessage(OPERATE_SUCCESS);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(OPERATE_SUCCESS);
                }catch (Exception e){
                    e.printStackTrace();
                    handler.sendEmptyMessage(OPERATE_SUCCESS);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(OPERATE_FAILED);
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(OPERATE_FAILED);
        }

    }

    /**
     * Wraps setCMD so it can be handed to the application's executor instead of blocking the main
     * thread.
     */
    private class MyRunnable implements Runnable {
        @Override
        public void run() {
            setCMD();
        }
    }

    //处理设置结果，失败时恢复原选中项
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case OPERATE_SUCCESS:
                    Toast.makeText(MoreSetDetailActivity.this,"操作成功",Toast.LENGTH_SHORT).show();
                    // Commits the tapped row as the confirmed one and sets the application-wide
                    // isMoreSetChanged flag, which other code can read to learn that a setting
                    // changed.
                    selectedId = newSelectedId;
                    newSelectedId = 0;
                    isSending = false;
                    AppApplication.isMoreSetChanged = true;
                    break;
                // Reverts what itemClick did: the old row is marked again and the tapped row
                // unmarked, both in listData and in any visible row view.
                case OPERATE_FAILED:
                    Toast.makeText(MoreSetDetailActivity.this,"操作失败",Toast.LENGTH_SHORT).show();
                    if (selectedId >= 0 && selectedId < listData.size()) {
                        ResolutionRatioBean selectRatio = listData.get(selectedId);
                        selectRatio.setSelected(true);
                    }
                    //原选中的
                    if(selectedId>=listView.getFirstVisiblePosition() && selectedId<= listView.getLastVisiblePosition()){
                        View mview = listView.getChildAt(selectedId - listView.getFirstVisiblePosition());
                        mview.findViewById(R.id.resolution_ration_selected_icon).setVisibility(View.VISIBLE);
                    }

                    //新选中的
                    ResolutionRatioBean selectRatio2 = listData.get(newSelectedId);
                    selectRatio2.setSelected(false);
                    if(newSelectedId>=listView.getFirstVisiblePosition() && newSelectedId<= listView.getLastVisiblePosition()){
                        View mview = listView.getChildAt(newSelectedId - listView.getFirstVisiblePosition());
                        mview.findViewById(R.id.resolution_ration_selected_icon).setVisibility(View.GONE);
                    }
                    // Resetting here and clearing isSending lets the next tap start a new request.
                    newSelectedId = 0;
                    isSending = false;
                    break;
            }
            return true;
        }
    });



    /**
     * Because isSending is set in this listener before the task is submitted, a second tap during
     * a request is ignored.
     */
    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping the row that is already active, or any row while a request is pending, sends nothing.
            if(position!=selectedId && !isSending){
                // Clears the old mark in the model first. The visible-range check below handles
                // the row view separately, because it may be scrolled away.
                if (selectedId >= 0 && selectedId < listData.size()) {
                    ResolutionRatioBean oneData = listData.get(selectedId);
                    oneData.setSelected(false);
                }
                //把 之前的取消
                if(selectedId>=listView.getFirstVisiblePosition() && selectedId<= listView.getLastVisiblePosition()){
                    View mview = listView.getChildAt(selectedId - listView.getFirstVisiblePosition());
                    mview.findViewById(R.id.resolution_ration_selected_icon).setVisibility(View.GONE);
                }

                //设置新选中的
                ResolutionRatioBean currentData = listData.get(position);
                currentData.setSelected(true);

                // view is the tapped row itself, so it needs no position-to-child calculation.
                view.findViewById(R.id.resolution_ration_selected_icon).setVisibility(View.VISIBLE);

                newSelectedId= position;
                isSending = true;


                // Submitted only after newSelectedId and isSending are set, so setCMD and handler
                // see the new position.
                AppApplication.getInstance().getExec().execute(new MyRunnable());
            }
        }
    };

    /**
     * Closes the screen without returning a result; changes are signalled only through
     * AppApplication.isMoreSetChanged.
     */
    private View.OnClickListener backClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
}
