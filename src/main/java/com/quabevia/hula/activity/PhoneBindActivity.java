/*
 * Binds a phone number to the account in two steps on one screen. The first step compares the
 * typed password with the locally stored one. If they are equal, it swaps the password panel for
 * the phone panel and relabels the right title action. In the second step the code button requests
 * an SMS code through ChangeBindProtocol, and the right action submits phone and code through
 * BindSubmitProtocol; both send the stored uid and password. The phone field is shared by both
 * requests, and the timer Runnable posted on handler disables the code button during a countdown
 * that onDestroy cancels.
 */
package com.quabevia.hula.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.framework.network.http.NewPostEntityProvider;
import com.quabevia.hula.app.UEManager;
import com.quabevia.hula.app.UserConfApp;
import com.quabevia.hula.protocol.BindSubmitProtocol;
import com.quabevia.hula.protocol.ChangeBindProtocol;
import com.quabevia.hula.protocol.pojo.BasePojo;
import com.quabevia.hula.util.PhoneUtil;
import com.quabevia.hula.util.SystemUtil;
import com.quabevia.zxt.R;

/**
 * 绑定手机
 */
public class PhoneBindActivity extends BaseActivity {

  /**
   * True while the password panel is shown; onClick uses it to decide what the right title action
   * does.
   */
  private boolean isPwdStep = true;
  private TextView rightTextView;
  private String phone;
  private EditText opwdEditText, phoneEditText, codeEditText;// 密码、电话、短信验证码
  private View vPwd, vPhone;
  private TextView btncode;
  private Handler handler = new Handler();
  /**
   * Seconds left in the countdown; set back to 24 when it ends so the next request starts from the
   * same value.
   */
  private int time = 24;
  /**
   * Each run shows the remaining seconds and reposts itself one second later. Starting at 24, the
   * button reads label(24) through label(1). On the 25th run, about 24 seconds after start, time
   * is 0, so the button is enabled, its label restored and time reset.
   */
  private Runnable timer = new Runnable() {
    public void run() {
      if (time == 0) {
        time = 24;
        btncode.setEnabled(true);
        btncode.setText(getResources().getString(R.string.login_code));
        // Drops any pending post of this Runnable so the countdown stops here.
        handler.removeCallbacks(this);
      } else {
        btncode.setEnabled(false);
        btncode.setText(getResources().getString(R.string.login_code) + "(" + time + ")");
        handler.postDelayed(this, 1 * 1000);// 间隔1秒
        time--;
      }
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_phonebind);

    setTitle(getString(R.string.phoneset_title), R.drawable.ic_back, getString(R.string.next),
        this);

    rightTextView = (TextView) findViewById(R.id.tv_title_right);
    opwdEditText = (EditText) findViewById(R.id.et_opwd);
    opwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

    phoneEditText = (EditText) findViewById(R.id.et_phone);
    phoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);
    codeEditText = (EditText) findViewById(R.id.et_seccode);
    codeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
    btncode = (TextView) findViewById(R.id.bt_bindivr);
    btncode.setOnClickListener(this);

    vPwd = findViewById(R.id.linpwd);
    vPhone = findViewById(R.id.linbind);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    try {
      // Stops the pending countdown post so the Runnable does not touch views after the activity
      // is destroyed.
      handler.removeCallbacks(timer);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_title_left:
        finish();
        break;
      case R.id.bt_bindivr:
        // Stored in the phone field because bindCodeAction sends the field, not the input box.
        phone = phoneEditText.getText().toString();
        // A null from getMobile counts as an invalid number, and no request is sent.
        if (PhoneUtil.getMobile(phone) == null) {
          showToast(R.string.login_phone_pro);
          return;
        }

        bindCodeAction();
        break;
      // 下一步
      case R.id.tv_title_right:
        if (isPwdStep) {
          String opwd = opwdEditText.getText().toString();
          if (opwdEditText.length() == 0) {
            showToast(R.string.input_password);
            opwdEditText.requestFocus();
            return;
          } else if (!opwd.equals(UserConfApp.getPwd(this))) {
            showToast(R.string.input_password_err);
            return;
          } else {
            vPwd.setVisibility(View.GONE);
            vPhone.setVisibility(View.VISIBLE);
            isPwdStep = false;
            rightTextView.setText(getString(R.string.complete));
            phoneEditText.requestFocus();
          }
        } else {
          // Read again at submit, so bindAction binds whatever number is in the box now.
          phone = phoneEditText.getText().toString();
          if (PhoneUtil.getMobile(phone) == null) {
            showToast(R.string.login_phone_pro);
          } else if (codeEditText.length() == 0) {
            showToast(R.string.hint_vfcode);
          } else {
            bindAction(codeEditText.getText().toString());
          }
        }
        break;
      default:
        break;
    }
  }

  /**
   * Requests an SMS code for the number currently held in the phone field.
   */
  private void bindCodeAction() {
    loadingDialog = SystemUtil.createLoadingDialog(this, getString(R.string.getvcode));
    loadingDialog.show();
    UEManager.onHttpEvent("bindcode");
    new ChangeBindProtocol(UserConfApp.getUid(this), UserConfApp.getPwd(this), phone,
        new IProviderCallback<BasePojo>() {
          @Override
          public void onSuccess(BasePojo obj) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
              loadingDialog.dismiss();
              loadingDialog.cancel();
            }
            // The countdown starts on every onSuccess, whether or not a body or a zero code came
            // back.
            handler.post(timer);
            String errmsg = null;
            try {
              if (obj != null) {
                // A non-empty server message is shown as a toast whatever the code; an empty one
                // shows nothing. An exception while handling the body shows the bind error
                // instead.
                if (!TextUtils.isEmpty(obj.msg)) {
                  errmsg = obj.msg;
                }
                UEManager.onEventEnd("bindcode", obj.code);
              } else {
                showToast(R.string.net_request_err);
                UEManager.onEventEnd("bindcode", "null");
              }
            } catch (Exception e) {
              errmsg = getString(R.string.bind_err);
              e.printStackTrace();
            }
            if (errmsg != null) {
              showToast(errmsg);
            }
          }

          @Override
          public void onFailed(int code, String msg, Object obj) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
              loadingDialog.dismiss();
              loadingDialog.cancel();
            }
            if (code == NewPostEntityProvider.ERROR_NETWORK) {
              showToast(R.string.net_error);
            } else {
              showToast(R.string.bind_err);
            }
            UEManager.onEventEnd("bindcode", "fail");
          }

          @Override
          public void onCancel() {
            if (loadingDialog != null && loadingDialog.isShowing()) {
              loadingDialog.dismiss();
              loadingDialog.cancel();
            }
            UEManager.onEventEnd("bindcode", "cancel");
          }
        }).send();
  }

  private void bindAction(String code) {
    loadingDialog = SystemUtil.createLoadingDialog(this, getString(R.string.binding));
    loadingDialog.show();
    UEManager.onHttpEvent("bind");
    new BindSubmitProtocol(UserConfApp.getUid(this), UserConfApp.getPwd(this), phone, code,
        new IProviderCallback<BasePojo>() {
          @Override
          public void onSuccess(BasePojo obj) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
              loadingDialog.dismiss();
              loadingDialog.cancel();
            }
            // msg collects the single toast shown at the end. It stays null, so nothing is shown,
            // for a non-zero code with an empty server message.
            String msg = null;
            try {
              if (obj != null) {
                if (!TextUtils.isEmpty(obj.msg)) {
                  msg = obj.msg;
                }
                // Code 0 means bound: the phone is saved locally, an account copy is saved and the
                // screen closes. The default success text is used when the server sent none.
                if (obj.code == 0) {
                  UserConfApp.savePhone(PhoneBindActivity.this, phone);
                  SystemUtil.saveAccountCopy();
                  if (msg == null) {
                    msg = getString(R.string.bind_success);
                  }
                  finish();
                }

                UEManager.onEventEnd("bind", obj.code);
              } else {
                msg = getString(R.string.bind_err);
                UEManager.onEventEnd("bind", "null");
              }
            } catch (Exception e) {
              msg = getString(R.string.bind_err);
              e.printStackTrace();
            }
            if (msg != null) {
              showToast(msg);
            }
          }

          @Override
          public void onFailed(int code, String msg, Object obj) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
              loadingDialog.dismiss();
              loadingDialog.cancel();
            }
            // Network errors get their own message; any other failure code shows the bind error.
            if (code == NewPostEntityProvider.ERROR_NETWORK) {
              showToast(R.string.net_error);
            } else {
              showToast(R.string.bind_err);
            }
            UEManager.onEventEnd("bind", "fail");
          }

          @Override
          public void onCancel() {
            if (loadingDialog != null && loadingDialog.isShowing()) {
              loadingDialog.dismiss();
              loadingDialog.cancel();
            }
            UEManager.onEventEnd("bind", "cancel");
          }
        }).send();
  }
}
