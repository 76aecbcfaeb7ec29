/*
 * Shows the installed version name and, when a saved update record names a newer version, offers a
 * tap that starts UpdateService to fetch it. initView reads the record through
 * SerializableFileUtil and uses compareVersion to set the label and clickability; onClick passes
 * the stored version and URL to the service.
 */
package com.eldatro.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldatro.app.R;
import com.eldatro.app.bean.Option;
import com.eldatro.app.service.UpdateService;
import com.eldatro.app.utils.SerializableFileUtil;

public class SystemAboutActivity extends AppCompatActivity implements View.OnClickListener{
    public ImageView imgBack;
    public TextView headTitle;
    public TextView versionNewTxt, versionInfoTxt;
    private Context mContext;
    private String newVersion;
    private String versionUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_about);
        mContext = this;
        initView();
    }

    private void initView() {
        imgBack = (ImageView) findViewById(R.id.img_btn_back);
        imgBack.setOnClickListener(backClickListener);
        headTitle = (TextView) findViewById(R.id.txt_title);
        versionNewTxt = (TextView) findViewById(R.id.tv_about_newversion);
        versionInfoTxt = (TextView) findViewById(R.id.tv_about_version);
        headTitle.setText(R.string.title_activity_system_about);
        String version = getVersion();
        versionInfoTxt.setText(getString(R.string.system_about_version_name) + version);
        versionNewTxt.setOnClickListener(this);

        Option option = SerializableFileUtil.readerObject();
        if (option != null) {
            newVersion = option.getUpdateVersion();
            versionUrl = option.getUpdateURL();
        }
        // With no saved record, or no version in it, the no-update label is shown and the tap is
        // disabled.
        if (newVersion == null) {
            versionNewTxt.setText(getString(R.string.system_about_version_not_new_version));
            versionNewTxt.setClickable(false);
        } else {
            // Only a strictly newer version enables the tap; equal versions, and comparisons that
            // hit a non-numeric part, return 0 or less and disable it.
            if (compareVersion(newVersion, version) > 0) {
                versionNewTxt.setText(getString(R.string.system_about_version_new_version));
                versionNewTxt.setClickable(true);
            } else {
                versionNewTxt.setText(getString(R.string.system_about_version_not_new_version));
                versionNewTxt.setClickable(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent updateIntent = new Intent(this, UpdateService.class);
        updateIntent.putExtra("newVersion", newVersion);
        updateIntent.putExtra("downLoadUrl", versionUrl);
        startService(updateIntent);
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View paramView) {
            finish();
        }
    };

    public String getVersion() {
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            // Returns an empty string when the lookup fails; compareVersion then cannot parse it
            // and returns 0.
            return "";
        }
    }


    public static int compareVersion(String newVersion, String currVersion) {
        if (newVersion.equals(currVersion)) {
            return 0;
        }

        String[] newVerArray = newVersion.split("\\.");
        String[] currVerArray = currVersion.split("\\.");

        int idx = 0;
        int minLength = Math.min(newVerArray.length, currVerArray.length);

        int diff = 0;

        for (; idx < minLength; idx++) {
            try {
                diff = Integer.parseInt(newVerArray[idx])
                        - Integer.parseInt(currVerArray[idx]);
            } catch (Exception e) {
                e.printStackTrace();
                // A non-numeric part within the shared range ends the comparison as equal.
                return 0;
            }
            if (diff != 0) {
                break;
            }
        }

        if (diff == 0) {
            for (int i = idx; i < newVerArray.length; i++) {
                try {
                    if (Integer.parseInt(newVerArray[i]) > 0) {
                        return 1;
                    }
                } catch (Exception e) {
                    // Non-numeric trailing parts are skipped rather than ending the comparison.
                    e.printStackTrace();
                }
            }
            for (int i = idx; i < currVerArray.length; i++) {
                try {
                    if (Integer.parseInt(currVerArray[i]) > 0) {
                        return -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return 0;
        } else {
            return diff > 0 ? 1 : -1;
        }
    }
}
