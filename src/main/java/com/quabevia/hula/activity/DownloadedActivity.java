/*
 * Shows either a failure message chosen by the "result" extra or a progress bar. The bar starts
 * from DownloadUtil's current download info and then follows FORCED_PROGRESS broadcasts until the
 * screen is destroyed.
 */
package com.quabevia.hula.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quabevia.hula.util.Constant;
import com.quabevia.hula.util.DownloadUtil;
import com.quabevia.zxt.R;

/**
 * 更新下载界面. Shows why a download could not start, or the progress DownloadUtil broadcasts.
 */
public class DownloadedActivity extends BaseActivity {

    private TextView stateTextView;
    private ProgressBar progressBar;
    private TextView progressTextView;
    /**
     * Registered only while a download is shown, so onDestroy unregisters only when it is set.
     */
    private BroadcastReceiver progressReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_downloaded);

        // This activity is passed as the click listener; onClick closes the screen for the left
        // title icon.
        setTitle(R.string.download_title, R.drawable.ic_back, 0, this);

        stateTextView = (TextView) findViewById(R.id.tv_download_state);
        progressBar = (ProgressBar) findViewById(R.id.pb_download);
        progressTextView = (TextView) findViewById(R.id.tv_download_progress);

        // The notification starts this screen without "result"; it then shows the running download.
        int result = getIntent().getIntExtra("result", DownloadUtil.RESULT_SUCCESS);
        // The failure cases hide the bar and percentage and register no receiver.
        if (result == DownloadUtil.RESULT_NOSDCARD) {
            showFailure(R.string.download_nosdcard);
        } else if (result == DownloadUtil.RESULT_ERRORURL) {
            showFailure(R.string.download_errorurl);
        } else {
            stateTextView.setText(R.string.download_ing);
            // Progress already made before this screen opened comes from the current download.
            DownloadUtil.DownloadInfo di = DownloadUtil.getInstace().getDownloadInfo();
            // With no running download the bar starts at 0%.
            if (di != null) {
                updateProgress(di.curLength, di.fileLength);
            } else {
                updateProgress(0, 0);
            }

            progressReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // Missing extras read as 0, which updateProgress shows as 0%.
                    updateProgress(intent.getIntExtra("curLength", 0), intent.getIntExtra("fileLength", 0));
                }
            };
            // Paired with the unregister in onDestroy, so updates arrive for as long as this
            // screen exists, also while it is in the background.
            registerReceiver(progressReceiver, new IntentFilter(Constant.FORCED_PROGRESS));
        }
    }

    private void showFailure(int resId) {
        stateTextView.setText(resId);
        progressBar.setVisibility(View.GONE);
        progressTextView.setVisibility(View.GONE);
    }

    private void updateProgress(int curLength, int fileLength) {
        // The length is unknown (0) until the server has answered.
        int progress = fileLength > 0 ? (int) (curLength * 100L / fileLength) : 0;
        progressBar.setProgress(progress);
        progressTextView.setText(getString(R.string.download_progress, progress));
        // At 100% or more the state switches to done; below that it keeps the earlier text.
        if (progress >= 100) {
            stateTextView.setText(R.string.download_done);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_title_left) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Null after a failure start, since no receiver was registered; unregistering one that was
        // never registered throws IllegalArgumentException.
        if (progressReceiver != null) {
            unregisterReceiver(progressReceiver);
            progressReceiver = null;
        }
        super.onDestroy();
    }
}
