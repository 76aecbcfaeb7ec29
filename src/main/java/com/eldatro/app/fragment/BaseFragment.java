/*
 * Base fragment that manages one shared non-cancelable loading dialog and one reused toast for its
 * subclasses. The dialog is shown or hidden directly through showProgress and disShowProgress, or
 * by sending any message to progressHander or disProgressHander. Every show path first dismisses
 * the current dialog, so this fragment keeps at most one on screen. onPause, onStop and onDestroy
 * each dismiss it, so it does not outlive the visible fragment.
 */
package com.eldatro.app.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.eldatro.app.widget.LoadingDialog;

public class BaseFragment extends Fragment {
    public LoadingDialog progress;

    /**
     * Message contents are ignored; it replaces any dialog with a new one, and creates nothing
     * when the fragment is detached or its activity is finishing.
     */
    public Handler progressHander = new Handler() {
        public void handleMessage(Message msg) {

            if (progress != null) {
                progress.dismiss();
            }
            // Checked because the message may arrive after the fragment has left its activity,
            // when getActivity() returns null.
            if (getActivity() != null && !getActivity().isFinishing()) {
                progress = new LoadingDialog(getActivity());
                progress.setCancelable(false);
                progress.show();
            }
        }

        ;
    };

    public Handler disProgressHander = new Handler() {
        public void handleMessage(Message msg) {
            if (progress != null) {
                progress.dismiss();
            }

        }

        ;
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progress != null)
            progress.dismiss();
    }

    /**
     * Dismissing on pause as well as on stop and destroy keeps the dialog from staying up while
     * the fragment is out of the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (progress != null)
            progress.dismiss();
    }

    public void onStop() {
        super.onStop();
        if (progress != null)
            progress.dismiss();
    }

    /**
     * Works like progressHander but is called directly; here getActivity() must be non-null, since
     * only isFinishing() is checked.
     */
    public void showProgress(String message) {
        if (progress != null) {
            progress.dismiss();
        }
        if (!getActivity().isFinishing()) {
            progress = new LoadingDialog(getActivity());
            progress.setCancelable(false);
            progress.show();
        }
    }

    public void disShowProgress() {
        if (progress != null) {
            progress.dismiss();
        }
    }

    private Toast mToast;

    /**
     * Reuses one Toast, so repeated calls update its text and duration instead of stacking new
     * toasts; a String is shown as text and an Integer as a string resource id.
     */
    private void showToast(Object msg, int duration) {
        if (msg instanceof String) {
            if (mToast == null) {
                mToast = Toast.makeText(getActivity(), (String) msg, duration);
            } else {
                mToast.setText((String) msg);
                mToast.setDuration(duration);
            }
        } else if (msg instanceof Integer) {
            if (mToast == null) {
                mToast = Toast.makeText(getActivity(), (Integer) msg, duration);
            } else {
                mToast.setText((Integer) msg);
                mToast.setDuration(duration);
            }
        }
        mToast.show();
    }

    public void showShortToast(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public void showLongToast(String msg) {
        showToast(msg, Toast.LENGTH_LONG);
    }

    public void showShortToast(int res) {
        showToast(res, Toast.LENGTH_SHORT);
    }

    public void showLongToast(int res) {
        showToast(res, Toast.LENGTH_LONG);
    }

    /**
     * Reads the device id from the telephony service of the attached activity, so the fragment
     * must be attached when this is called.
     */
    public String getImei() {
        TelephonyManager TelephonyMgr = (TelephonyManager) getActivity()
                .getSystemService(Context.TELEPHONY_SERVICE);
        return TelephonyMgr.getDeviceId();
    }

}
