package com.quabevia.hula.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.framework.network.http.NewPostEntityProvider;
import com.quabevia.framework.util.AndroidUtil;
import com.quabevia.hula.app.OtherConfApp;
import com.quabevia.hula.app.UEManager;
import com.quabevia.hula.app.UserConfApp;
import com.quabevia.hula.protocol.UpdateProtocol;
import com.quabevia.hula.protocol.pojo.UpdatePojo;
import com.quabevia.hula.util.DownloadUtil;
import com.quabevia.hula.util.SystemUtil;
import com.quabevia.hula.view.CustomDialog;
import com.quabevia.zxt.R;

public class AboutActivity extends BaseActivity {
    /**
     * The update row, kept as a field so onResume can add the "new" badge to it later.
     */
    TextView tvVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(R.string.about_title, R.drawable.ic_back, 0, this);
        findView();
    }

    private void findView() {
        TextView view = (TextView) findViewById(R.id.tv_version);
        view.setText(String.format(getResources().getString(R.string.about_version), AndroidUtil.getVersionName(this)));
        TextView tvwap = (TextView) findViewById(R.id.tv_wap);
        tvwap.setText(OtherConfApp.getWapUrl(this));
        TextView tvphone = (TextView) findViewById(R.id.tv_serverphone);
        tvphone.setText(OtherConfApp.getServicePhone(this));
        TextView tvqq = (TextView) findViewById(R.id.tv_serverqq);
        tvqq.setText(OtherConfApp.getQQ(this));
        // Empty configuration hides the row instead of showing a blank, clickable entry. The phone
        // and chat rows below follow the same rule.
        if (tvwap.length() == 0) {
            findViewById(R.id.rlyt_wap).setVisibility(View.GONE);
        } else {
            findViewById(R.id.rlyt_wap).setOnClickListener(this);
        }
        if (tvphone.length() == 0) {
            findViewById(R.id.tv_servicer).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv_servicer).setOnClickListener(this);
        }
        if (tvqq.length() == 0) {
            findViewById(R.id.tv_qq).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv_qq).setOnClickListener(this);
        }
        tvVersion = (TextView) findViewById(R.id.tv_uprage);
        tvVersion.setOnClickListener(this);
        TextView companyTextView = (TextView) findViewById(R.id.tv_company_copyright);
        String company = OtherConfApp.getCompanyName(this);
        String copyright = OtherConfApp.getCopyright(this);
        // The text is blanked only when both values are empty. If just one is empty, the other
        // still appears with a newline.
        if (TextUtils.isEmpty(company) && TextUtils.isEmpty(copyright)) {
            companyTextView.setText("");
        } else {
            companyTextView.setText(company + "\n" + copyright);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The badge is only ever added here, never removed, so it stays while the activity lives
        // once a new version is known.
        if (OtherConfApp.haveNewVersion()) {
            tvVersion.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_new, 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_uprage:
            updateVersion();
            break;
        case R.id.rlyt_wap:
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // A malformed or unhandled URL ends up in the catch block and shows an error toast
                // instead of crashing.
                Uri uri = Uri.parse(OtherConfApp.getWapUrl(this));
                intent.setData(uri);
                gotoActivity(intent);
            } catch (Exception e) {
                showToast(R.string.goto_webview_error);
            }
            break;
        case R.id.tv_servicer:
            // The service number is not dialled directly. It goes to the app's own call screen
            // through the "phone" extra.
            Intent intent = new Intent(this, CallWaitActivity.class);
            intent.putExtra("phone", OtherConfApp.getServicePhone(this));
            startActivity(intent);
            break;
        case R.id.tv_qq:
            try {
                // Tries to open a chat with the configured number through a URI scheme. If no app
                // handles it, the number is copied to the clipboard and a toast says so.
                String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + OtherConfApp.getQQ(this) + "&version=1";
                Intent qq = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(qq);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    ClipboardManager cmb = (ClipboardManager) getSystemService("clipboard");
                    cmb.setText(OtherConfApp.getQQ(this));
                    showToast(R.string.copy_clipboard);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            break;
        case R.id.iv_title_left:
            finish();
            break;

        default:
            break;
        }
    }

    private void updateVersion() {
        if (OtherConfApp.haveNewVersion()) {
            // Array order is version, description, download URL, forced flag, matching what
            // showNewVersion stores.
            String newv[] = OtherConfApp.newVersion;
            showNewVersion(newv[0], newv[1], newv[2], newv[3]);
        } else {
            loadingDialog = SystemUtil.createLoadingDialog(this, getString(R.string.checkupdate));
            loadingDialog.show();
            UEManager.onHttpEvent("update");
            new UpdateProtocol(UserConfApp.getUid(this), new IProviderCallback<UpdatePojo>() {
                // Default toast text; each onSuccess branch overwrites it before it is read.
                String reason = getResources().getString(R.string.is_new);

                @Override
                public void onSuccess(UpdatePojo obj) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog.cancel();
                    }
                    if (obj != null) {
                        try {
                            // Until the code is checked, a non-empty server msg wins over the "is
                            // new" text. With code 0, reason becomes null, so no toast is shown.
                            reason = TextUtils.isEmpty(obj.msg) ? getResources().getString(R.string.is_new) : obj.msg;
                            if (obj.code == 0) {
                                reason = null;
                                if (obj.data != null) {
                                    UpdatePojo.Data data = obj.data;
                                    if (data != null && null != data.down_url && data.down_url.length() > 10) {
                                        showNewVersion(data.version, data.tips, data.down_url, data.forced_flag);
                                    }
                                }
                            }
                            UEManager.onEventEnd("update", obj.code);
                        } catch (Exception e) {
                            reason = getString(R.string.net_request_err);
                            e.printStackTrace();
                        }
                    } else {
                        reason = getString(R.string.net_request_err);
                        UEManager.onEventEnd("update", "null");
                    }
                    // reason is null only when the code is 0. Every other outcome, including a
                    // parse exception or a null response, ends in a toast.
                    if (reason != null) {
                        showToast(reason);
                    }
                }

                @Override
                public void onFailed(int code, String msg, Object obj) {
                    // Each callback closes the loading dialog first, so it never stays on screen
                    // after the request ends.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog.cancel();
                    }
                    if (code == NewPostEntityProvider.ERROR_NETWORK) {
                        showToast(R.string.net_error);
                    } else {
                        showToast(R.string.net_request_err);
                    }
                    UEManager.onEventEnd("update", "fail");
                }

                @Override
                public void onCancel() {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog.cancel();
                    }
                    UEManager.onEventEnd("update", "cancel");
                }
            }).send();
        }
    }

    private void showNewVersion(String newVersion, String description, final String downurl, final String isForced) {
        // Saving the offer lets a later tap on the update row skip the network request and show
        // this dialog again.
        OtherConfApp.newVersion = new String[] { newVersion, description, downurl, isForced };
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(getString(R.string.new_version) + newVersion);
        dialog.setMessage(TextUtils.isEmpty(description) ? getString(R.string.has_new) : description);
        // Only the exact string "y" makes the update forced. Then there is no cancel button and
        // back cannot dismiss the dialog, so the user must install.
        if (!"y".equals(isForced)) {
            dialog.setCancelButton(R.string.com_cancel);
        } else {
            dialog.setCancelable(false);
        }
        dialog.setOtherButtons(new String[] { getString(R.string.install) });
        dialog.setListener(new CustomDialog.ActionListener() {

            @Override
            public void onClick(CustomDialog dialog, int buttonIndex) {
                // Only buttonIndex 1 starts the download. DownloadedActivity receives
                // DownloadUtil's result code in the "result" extra.
                if (buttonIndex == 1) {
                    int result = DownloadUtil.getInstace().startDownload(downurl, null);
                    Intent intent = new Intent(AboutActivity.this, DownloadedActivity.class);
                    intent.putExtra("result", result);
                    startActivity(intent);
                }
            }
        });
        dialog.show();
    }
}
