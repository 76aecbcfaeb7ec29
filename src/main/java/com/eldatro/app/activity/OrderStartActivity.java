/*
 * Sets up an order-start screen with a back arrow, a title and a list. Right away it shows a
 * dialog telling the user they have no permission for this operation, and pressing OK finishes the
 * activity. The list's item taps do nothing.
 */
package com.eldatro.app.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldatro.app.R;
import com.eldatro.app.widget.XListView;

public class OrderStartActivity extends AppCompatActivity {
    private static final String TAG = "OrderStart";
    private Context mContext;
    public ImageView imgBack;
    public TextView headTitle;
    public XListView mListview;
    private String  vehicleId;
    private String username, password;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_start);
        mContext = this;
        initView();
    }

    private void initView() {
        imgBack = (ImageView) this.findViewById(R.id.img_btn_back);
        imgBack.setOnClickListener(backClickListener);

        headTitle = (TextView) this.findViewById(R.id.txt_title);
        mListview = (XListView) this.findViewById(R.id.list_order_start);
        mListview.setOnItemClickListener(itemClickListener);
        headTitle.setText(R.string.title_activity_order_start);
        // Built and shown from `initView`, so it appears on every create, before the user can use
        // the list.
        new AlertDialog.Builder(mContext).setTitle(R.string.dialog_title_hint)
                .setMessage("你没有权限执行该业务")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closing the screen here is the dialog's only effect; the list is never
                        // filled.
                        finish();
                    }
                }).create().show();

    }

    private void showShortToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The back arrow simply finishes the activity.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };
}
