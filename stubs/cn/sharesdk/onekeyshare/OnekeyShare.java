/*
 * Stand-in for ShareSDK's OnekeyShare: the share panel. show() hands the title, text (with the URL, if set, on a new
 * line) and the image, if its file exists, to Android's ACTION_SEND chooser. The extra menu item given to
 * setCustomerLogo cannot be placed in that chooser; it is kept only.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import java.io.File;

public class OnekeyShare {
    private String address;
    private String title;
    private String titleUrl;
    private String text;
    private String imagePath;
    private String url;
    private String filePath;
    private boolean silent;
    private Bitmap customerEnableLogo;
    private Bitmap customerDisableLogo;
    private String customerLabel;
    private View.OnClickListener customerListener;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setCustomerLogo(Bitmap enableLogo, Bitmap disableLogo, String label, View.OnClickListener listener) {
        customerEnableLogo = enableLogo;
        customerDisableLogo = disableLogo;
        customerLabel = label;
        customerListener = listener;
    }

    public void show(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, url == null ? text : text + "\n" + url);
        if (imagePath != null && new File(imagePath).exists()) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        } else {
            send.setType("text/plain");
        }
        context.startActivity(Intent.createChooser(send, title));
    }
}
