/*
 * Shows terminal details read from a serialized Option object: the first TotalInfo's vehicle basic
 * info fills four text views, and the back image closes the screen.
 */
package com.eldatro.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldatro.app.R;
import com.eldatro.app.bean.Option;
import com.eldatro.app.bean.TotalInfo;
import com.eldatro.app.bean.VehicleBasicInfo;
import com.eldatro.app.utils.SerializableFileUtil;

import java.util.List;

public class TerminalInfoActivity extends AppCompatActivity {
    public TextView headTitle;
    public ImageView imgBack;

    public TextView baseHostNumberTxt;
    public TextView terminalSerialTxt;
    public TextView carNumberTxt;
    public TextView terminalBalanceTxt;

    private Context mContext;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terminal_info);
        mContext = this;
        initView();
    }

    private void initView() {
        imgBack = (ImageView) findViewById(R.id.img_btn_back);
        imgBack.setOnClickListener(backClickListener);
        headTitle = (TextView) findViewById(R.id.txt_title);

        baseHostNumberTxt = (TextView) findViewById(R.id.txt_base_host_number);
        terminalSerialTxt = (TextView) findViewById(R.id.txt_terminal_serial);
        carNumberTxt = (TextView) findViewById(R.id.txt_car_number);
        terminalBalanceTxt = (TextView) findViewById(R.id.txt_terminal_balance);

        headTitle.setText(R.string.title_activity_terminal_info);

        // The object is read synchronously on the UI thread. If it is null, has no TotalInfo
        // entries, or the first entry has no vehicle info, all four fields keep their layout text.
        Option ob = SerializableFileUtil.readerObject();
        if (ob != null) {
            ob.getCustomer();
            List<TotalInfo> totalInfos = ob.getTotalInfos();
            if (totalInfos != null && totalInfos.size() != 0) {
                // Only the first entry is shown; any later entries are ignored.
                TotalInfo totalInfo = totalInfos.get(0);
                VehicleBasicInfo vehicleBasicInfo = totalInfo.vehicleBasicInfo;
                if (vehicleBasicInfo != null) {
                    // Mapping goes by field: serialNumber fills the base host number view, barcode
                    // the terminal serial view, and msisdn the car number view.
                    baseHostNumberTxt.setText(vehicleBasicInfo.serialNumber);
                    terminalSerialTxt.setText(vehicleBasicInfo.barcode);
                    carNumberTxt.setText(vehicleBasicInfo.msisdn);
                    // The balance is formatted to one decimal place in the default locale,
                    // followed by a suffix; e.g. 12.34 gives "12.3" plus the suffix.
                    terminalBalanceTxt.setText(String.format("%.1f元", vehicleBasicInfo.balance));

                }
            }
        }
    }


}
