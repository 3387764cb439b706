/*
 * Edits one profile setting chosen by the "profileType" intent extra, starting from the "profile"
 * extra. Type 1 edits an area code in a text field and saves it with the save button. Type 2 shows
 * two choice views; the selected one's text becomes profile and is returned when the user goes
 * back. Results reach the caller as RESULT_OK with the value under "profile".
 */
package com.quabevia.hula.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quabevia.hula.app.OtherConfApp;
import com.quabevia.zxt.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 个人中心更新
 */
public class ProfileUpdateActivity extends BaseActivity {
    private View profiledel;
    private EditText profileEditText;
    /**
     * The two choice views act as a radio pair; a click selects the clicked one and clears the
     * other.
     */
    private TextView profileRaido1, profileRaido2;
    /**
     * Current value: the passed-in extra, replaced by choice clicks; onBackPressed returns it.
     */
    private String profile;
    /**
     * 1:区号 2:呼出
     */
    private int profileType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // A missing extra gives 0, which sets no title and keeps the text-field layout.
        profileType = getIntent().getIntExtra("profileType", 0);
        profile = getIntent().getStringExtra("profile");
        // type picks the layout: 0 keeps the text field, any other value hides it and shows the
        // choice views. Here only profileType 2 changes it, to 2.
        int type = 0;
        switch (profileType) {

            case 1:
                setTitle(R.string.locale_set, R.drawable.ic_back, 0, this);
                break;
            case 2:
                setTitle(R.string.dial_choose, R.drawable.ic_back, 0, this);
                type = 2;
                break;
            default:
                break;
        }
        if (type == 0) {
            // The edit box and its delete icon are looked up inside the et_profile view.
            profileEditText = (EditText) findViewById(R.id.et_profile).findViewById(R.id.et_clear);
            profileEditText.setBackgroundResource(0);
            // setPadding takes pixels, so the 30 left padding looks different across screen
            // densities.
            profileEditText.setPadding(30, 0, 0, 0);
            profiledel = findViewById(R.id.et_profile).findViewById(R.id.et_del);
            profileEditText.setText(profile);
            profileEditText.addTextChangedListener(new MyTextWatcher());
            profileEditText.requestFocus();
            // With a prefilled value, the cursor moves to the end and the delete icon shows at
            // once, since the watcher only reacts to later changes.
            if (profileEditText.length() > 0) {
                profileEditText.setSelection(profileEditText.length());
                profiledel.setVisibility(View.VISIBLE);
            }
            profiledel.setOnClickListener(this);
            // Area-code editing keeps the input type set in the layout; other types get plain
            // text.
            if (profileType != 1) {
                profileEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        } else {
            findViewById(R.id.lyt_edit).setVisibility(View.GONE);
            findViewById(R.id.lyt_radios).setVisibility(View.VISIBLE);
            profileRaido1 = (TextView) findViewById(R.id.radio0);
            profileRaido2 = (TextView) findViewById(R.id.radio1);
            if (type == 1) {
                profileRaido1.setText(getString(R.string.boy));
                profileRaido2.setText(getString(R.string.girl));
                profileRaido1.setSelected(profile.equals(getString(R.string.boy))
                    || TextUtils.isEmpty(profile));
                profileRaido2.setSelected(profile.equals(getString(R.string.girl)));
            } else {
                // With the save button hidden, the chosen value leaves only through onBackPressed.
                findViewById(R.id.bt_save).setVisibility(View.GONE);
            }
            findViewById(R.id.radio0).setOnClickListener(this);
            findViewById(R.id.radio1).setOnClickListener(this);
        }
        findViewById(R.id.bt_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_save:
                if (profileType == 1) {
                    // Only profileType 1 is saved here; for other types the button does nothing.
                    String code = profileEditText.getText().toString().trim();
                    if (code.length() == 0) {
                        showToast(R.string.area_code_null);
                        return;
                    }
                    // matches() needs the whole string to be a 0 followed by 2 or 3 digits, so
                    // "010" and "0571" pass while "10" and "05712" fail.
                    Pattern p = Pattern.compile("^0\\d{2,3}");
                    Matcher m = p.matcher(code);
                    if (m.matches()) {
                        OtherConfApp.saveLocationCode(this, code);
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        intent.putExtra("profile", code);
                        showToast(R.string.area_code_set_success);
                        finish();
                    } else {
                        showToast(R.string.area_code_input_err);
                    }
                }
                break;
            // 拨号方式
            case R.id.radio0:
            case R.id.radio1:
                // v is compared by reference with the two views, so only the clicked one stays
                // selected.
                profileRaido1.setSelected(v == profileRaido1);
                profileRaido2.setSelected(v == profileRaido2);
                profile = ((TextView) v).getText().toString();
                break;
            // 清空
            case R.id.et_del:
                // Clearing the text fires the watcher, which hides the delete icon.
                profileEditText.setText("");
                break;
            // 返回
            case R.id.iv_title_left:
                // The back icon goes through onBackPressed so it returns a result the same way the
                // system back key does.
                this.onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Area codes are saved only by the save button, so going back leaves without a result.
        if (profileType == 1) {
            super.onBackPressed();
        } else {
            if (TextUtils.isEmpty(profile)) {
                super.onBackPressed();
            } else {
                // matches("\\d") is true only for a single digit, so "5" leaves without a result
                // while a longer value, such as a choice label, is returned with RESULT_OK.
                if (!profile.matches("\\d")) {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    intent.putExtra("profile", profile);
                    finish();
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    class MyTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {

            // Shows the delete icon while there is text and hides it once the box is empty.
            if (s.length() > 0) {
                profiledel.setVisibility(View.VISIBLE);
            } else {
                profiledel.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
