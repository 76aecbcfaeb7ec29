/*
 * Shows a dialog screen that touches outside cannot dismiss; its close button returns to
 * MainActivity with an "exit" extra set to true.
 */
package com.eldatro.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.eldatro.app.R;

public class DialogActivity extends AppCompatActivity {

    public TextView closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        closeButton = (TextView) findViewById(R.id.closeButton);
        closeButton.setOnClickListener(closeClickListener);
        setFinishOnTouchOutside(false);
    }

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intentlogin = new Intent(DialogActivity.this, MainActivity.class);
            // CLEAR_TOP removes any activities stacked above an existing MainActivity.
            intentlogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentlogin.putExtra("exit", true);
            startActivity(intentlogin);
            finish();
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Skips the superclass key handling for every key, including Back.
        return false;
    }
}
