/*
 * Settings screen for calling options: seven on/off preferences stored through OtherConfApp, plus
 * a local area code. Each preference can be changed in two ways. Sliding its ToggleButton only
 * saves the new value. Tapping its row goes through the shared listener, which flips the stored
 * value, redraws the button with toggle, saves the value and reports the change to UEManager. The
 * area code row opens ProfileUpdateActivity for a result, and onActivityResult puts the returned
 * code into tvCode and reports it.
 */
package com.quabevia.hula.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quabevia.hula.app.LocatHelper;
import com.quabevia.hula.app.OtherConfApp;
import com.quabevia.hula.app.UEManager;
import com.quabevia.hula.app.UserConfApp;
import com.quabevia.hula.view.togglebutton.ToggleButton;
import com.quabevia.zxt.R;

public class DialSetActivity extends BaseActivity {

    /**
     * Request code for the area-code editor; onActivityResult acts only on this one.
     */
    public static final int RESULT_LOCAL = 1;
    public static final int RESULT_DIALCHOOSE = 2;

    public static final int RESULT_HOSTCHOOSE = 3;

    private ToggleButton toneToggleButton;

    private ToggleButton displayToggleButton;
    private ToggleButton mediaToggleButton;
    private ToggleButton bsToggleButton;

    private ToggleButton wifiToggleButton;
    private ToggleButton autoToggleButton;
    private ToggleButton direct34GToggleButton;
    private TextView tvCode;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dial_set);
        setTitle(R.string.set_title, R.drawable.ic_back, 0, this);

        // Clickable rows; the listener matches each row id to the preference it flips and the
        // button it redraws.
        View cbDisplay = findViewById(R.id.rlyt_display);
        View cbTone = findViewById(R.id.rlyt_video);
        View cbMedia = findViewById(R.id.rlyt_media);

        View wifi  = findViewById(R.id.rlyt_wifi);
        findViewById(R.id.view_line_wifi);
        View cb3G   = findViewById(R.id.rlyt_3g);
        View autoring = findViewById(R.id.rlyt_autoring);
        View blacescreen = findViewById(R.id.rlyt_blackscreen);

        displayToggleButton = (ToggleButton) findViewById(R.id.toggle_button_display);
        mediaToggleButton = (ToggleButton) findViewById(R.id.toggle_button_media);
        toneToggleButton = (ToggleButton) findViewById(R.id.toggle_button_video);
        direct34GToggleButton = (ToggleButton) findViewById(R.id.toggle_button_3g);
        wifiToggleButton= (ToggleButton) findViewById(R.id.toggle_button_wifi);
        autoToggleButton = (ToggleButton) findViewById(R.id.toggle_button_autoring);
        bsToggleButton = (ToggleButton) findViewById(R.id.toggle_button_blackscreen);

        // Initial states come from the stored preferences, and the change listeners are attached
        // only after that.
        toggle(OtherConfApp.getIsDisplay(this), displayToggleButton);
        toggle(OtherConfApp.getIsMedia(this), mediaToggleButton);
        toggle(OtherConfApp.getIsToneOpen(this), toneToggleButton);
        toggle(OtherConfApp.isDirect34G(this), direct34GToggleButton);
        toggle(OtherConfApp.getWifiToggleStates(this), wifiToggleButton);
        toggle(OtherConfApp.getIsAutonRing(this), autoToggleButton);
        toggle(OtherConfApp.getIsBlackScreen(this), bsToggleButton);

        // Sliding a button saves the new value directly; unlike a row tap, it sends no UEManager
        // event.
        displayToggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                OtherConfApp.saveIsDisplay(DialSetActivity.this, on);
            }
        });
        mediaToggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                OtherConfApp.saveIsMedia(DialSetActivity.this, on);
            }
        });
        // The "video" row holds the key tone setting (ToneOpen).
        toneToggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                OtherConfApp.saveIsToneOpen(DialSetActivity.this, on);
            }
        });

        // The "3g" row holds the direct 3G/4G setting.
        direct34GToggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                OtherConfApp.saveIsDirect34G(DialSetActivity.this, on);
            }
        });

        wifiToggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                OtherConfApp.saveWifiToggleStates(DialSetActivity.this, on);
            }
        });

        autoToggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                OtherConfApp.saveIsAutonRing(DialSetActivity.this, on);
            }
        });

        bsToggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                OtherConfApp.saveIsBlackScreen(DialSetActivity.this, on);
            }
        });

        cbDisplay.setOnClickListener(listener);
        cbTone.setOnClickListener(listener);
        cbMedia.setOnClickListener(listener);
        wifi.setOnClickListener(listener);
        cb3G.setOnClickListener(listener);

        autoring.setOnClickListener(listener);
        blacescreen.setOnClickListener(listener);

        // local profile show
        tvCode = (TextView) findViewById(R.id.tv_localecode);
        // getLocationCode must return a string, because length() is called on it. A value shorter
        // than two characters counts as never set by the user and is replaced by the code
        // LocatHelper finds for the stored phone number.
        String code = OtherConfApp.getLocationCode(this);

        if(code.length() < 2 ){//用户未更改过地区座位代码
            code = LocatHelper.getInstance().queryCodeForMobile((UserConfApp.getPhone(this)));
        }

        // Only codes longer than two characters are shown. A code of exactly two characters is
        // neither replaced above nor displayed, so tvCode keeps whatever text it already has.
        if(code.length()>2){//地理位置代码不为空
            tvCode.setText(code);
        }

        findViewById(R.id.rlyt_localecode).setOnClickListener(this);
    }

    /**
     * Draws the button in the given state without reading or saving any preference.
     */
    private void toggle(boolean flag, ToggleButton tbtn) {
        if (flag) {
            tbtn.setToggleOn();
        } else {
            tbtn.setToggleOff();
        }
    }

    /**
     * Row taps negate the stored preference rather than the button's drawn state, so the stored
     * value decides. For example, with display stored as true, a tap computes false, turns
     * displayToggleButton off, saves false and reports ("display", false). Each case sends its own
     * UEManager event name.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Flips the tapped row's own selected state, separately from the preference value.
            v.setSelected(!v.isSelected());

            switch ( v.getId() ){
                case R.id.rlyt_display:
                    boolean display = !OtherConfApp.getIsDisplay(DialSetActivity.this);
                    toggle(display, displayToggleButton);
                    OtherConfApp.saveIsDisplay(DialSetActivity.this, display);
                    UEManager.onClickEvent("display", display);
                    break;
                case R.id.rlyt_blackscreen:
                    boolean blackscreen = !OtherConfApp.getIsBlackScreen(DialSetActivity.this);
                    toggle(blackscreen, bsToggleButton);
                    OtherConfApp.saveIsBlackScreen(DialSetActivity.this, blackscreen);
                    UEManager.onClickEvent("blscreen", blackscreen);
                    break;
                case R.id.rlyt_autoring:
                    boolean isAuton = !OtherConfApp.getIsAutonRing(DialSetActivity.this);
                    toggle(isAuton, autoToggleButton);
                    OtherConfApp.saveIsAutonRing(DialSetActivity.this, isAuton);
                    UEManager.onClickEvent("autoasw", isAuton);
                    break;
                case R.id.rlyt_media:
                    boolean isMedia = !OtherConfApp.getIsMedia(DialSetActivity.this);
                    toggle(isMedia, mediaToggleButton);
                    OtherConfApp.saveIsMedia(DialSetActivity.this, isMedia);
                    UEManager.onClickEvent("waitring", isMedia);
                    break;

                case R.id.rlyt_video:
                    boolean toneOpen = !OtherConfApp.getIsToneOpen(DialSetActivity.this);
                    toggle(toneOpen, toneToggleButton);
                    OtherConfApp.saveIsToneOpen(DialSetActivity.this, toneOpen);
                    UEManager.onClickEvent("keyring", toneOpen);
                    break;
                case R.id.rlyt_3g:
                    boolean direct34G = !OtherConfApp.isDirect34G(DialSetActivity.this);
                    toggle(direct34G, direct34GToggleButton);
                    OtherConfApp.saveIsDirect34G(DialSetActivity.this, direct34G);
                    UEManager.onClickEvent("3g_4g", direct34G);
                    break;
                case R.id.rlyt_wifi:
                    boolean wifi = !OtherConfApp.getWifiToggleStates(DialSetActivity.this);
                    toggle(wifi, wifiToggleButton);
                    OtherConfApp.saveWifiToggleStates(DialSetActivity.this, wifi);
                    UEManager.onClickEvent("wifi_toggle", wifi);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.rlyt_localecode:
                // The editor receives the code currently shown and profileType 1. It is started
                // with RESULT_LOCAL so that its answer comes back to onActivityResult.
                Intent inn = new Intent(this, ProfileUpdateActivity.class);
                inn.putExtra("profile", tvCode.getText());
                inn.putExtra("profileType", 1);
                gotoActivity(inn, RESULT_LOCAL);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or data-less results leave tvCode as it is. On success only the label and the
        // UEManager report change; this method saves nothing itself.
        if (resultCode == android.app.Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case RESULT_LOCAL:
                    tvCode.setText(data.getStringExtra("profile"));
                    UEManager.onClickEvent("localarea", tvCode.getText().toString());
                    break;
            }

        }
    }
}
