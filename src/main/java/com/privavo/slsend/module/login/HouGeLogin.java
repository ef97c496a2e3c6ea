/*
 * Login screen that checks the app version with the server as soon as it opens, then collects a
 * username, password and one of three options. Requests go through UserModule with a ResultHandler
 * tagged CHECK_VERSION or LOGIN, and the reply comes back to successHandle or failedHandle with
 * that tag as what. A version reply may open UpdateAppDialog. A login success opens Main and
 * closes this screen. A login failure shows the error message.
 */
package com.privavo.slsend.module.login;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.privavo.slsend.R;
import com.privavo.slsend.common.base.App;
import com.privavo.slsend.common.base.BaseActivity;
import com.privavo.slsend.common.data.mode.userModule.UserModule;
import com.privavo.slsend.common.data.volley.VolleyError;
import com.privavo.slsend.common.utils.ProgressDialogUtil;
import com.privavo.slsend.common.widgets.autofitTextView.AutoFitTextView;
import com.privavo.slsend.module.main.Main;
import com.privavo.slsend.module.main.UpdateAppDialog;
import com.privavo.slsend.module.splash.Welcome;

import org.json.JSONObject;

public class HouGeLogin extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the most recently created instance, set in onCreate, so other code can reach this
     * screen the same way this screen reaches Welcome.instance.
     */
    public static HouGeLogin instance;
    /**
     * Request tag handed to ResultHandler and returned as what, selecting the login branch in both
     * result handlers.
     */
    private static final int LOGIN = 2;
    /**
     * Request tag for the version check, the only request sent before the views are set up.
     */
    private static final int CHECK_VERSION = 0;
    private LinearLayout root_layout;
    private EditText username;
    private EditText password;
    private Button login;
    private AutoFitTextView tv_one, tv_two, tv_three;
    private LinearLayout ll_one, ll_two, ll_three;
    private int ifSend = -1;/* selected option: 0, 1 or 2; -1 while none is chosen */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Closes the splash screen if it is still alive, so pressing back from here does not
        // return to it.
        if (Welcome.instance != null) {
            Welcome.instance.finish();
        }
        instance = this;
        setContentView(R.layout.login);
        // The version check is sent before initContent, so its reply can arrive at any time after
        // the views exist or while they are being set up.
        checkVersion();
        initContent();
    }

    private void checkVersion() {
        PackageManager pm = this.getPackageManager();

        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The installed versionCode is what the server compares against to decide the update field
        // read in successHandle.
        int version = pi.versionCode;
        UserModule.getInstance().checkVersionLogin(new ResultHandler(CHECK_VERSION), version);
    }

    private void initContent() {
        setTitleImg(R.drawable.back_button_white, "登录", 0);
        root_layout = findViewById(R.id.root_layout);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        login = findViewById(R.id.login);
        ll_one = findViewById(R.id.ll_one);
        ll_two = findViewById(R.id.ll_two);
        tv_one = findViewById(R.id.tv_one);
        tv_two = findViewById(R.id.tv_two);
        tv_three = findViewById(R.id.tv_three);
        ll_three = findViewById(R.id.ll_three);

        ll_one.setOnClickListener(this);
        ll_two.setOnClickListener(this);
        ll_three.setOnClickListener(this);
        login.setOnClickListener(this);
        try {
            // Touching outside the inputs hides the soft keyboard
            root_layout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent ev) {
                    InputMethodManager manager = ((InputMethodManager) HouGeLogin.this.getSystemService(INPUT_METHOD_SERVICE));
                    if (manager != null) {

                        // The keyboard can only be hidden through a focused view's window token,
                        // so with nothing focused the touch is left unhandled.
                        if (HouGeLogin.this.getCurrentFocus() != null && HouGeLogin.this.getCurrentFocus().getWindowToken() != null) {
                            return manager.hideSoftInputFromWindow(HouGeLogin.this.getCurrentFocus().getWindowToken(), 0);
                        } else {
                            return false;

                        }
                    }
                    return false;
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        // The three option rows act as one single choice: each case fills its own circle with
        // white text, resets the other two to the divider style, and records 0, 1 or 2 in ifSend.
        switch (v.getId()) {
            case R.id.ll_one:
                tv_one.setBackgroundResource(R.drawable.frame_circle_solid_main_coclor);
                tv_one.setTextColor(getResources().getColor(R.color.white));
                tv_two.setBackgroundResource(R.drawable.frame_circle_true_divider);
                tv_two.setTextColor(getResources().getColor(R.color.text_color_deep_gray));
                tv_three.setBackgroundResource(R.drawable.frame_circle_true_divider);
                tv_three.setTextColor(getResources().getColor(R.color.text_color_deep_gray));
                ifSend = 0;
                break;
            case R.id.ll_two:
                tv_two.setBackgroundResource(R.drawable.frame_circle_solid_main_coclor);
                tv_two.setTextColor(getResources().getColor(R.color.white));
                tv_one.setBackgroundResource(R.drawable.frame_circle_true_divider);
                tv_one.setTextColor(getResources().getColor(R.color.text_color_deep_gray));
                tv_three.setBackgroundResource(R.drawable.frame_circle_true_divider);
                tv_three.setTextColor(getResources().getColor(R.color.text_color_deep_gray));
                ifSend = 1;
                break;
            case R.id.ll_three:
                tv_two.setBackgroundResource(R.drawable.frame_circle_true_divider);
                tv_two.setTextColor(getResources().getColor(R.color.text_color_deep_gray));
                tv_one.setBackgroundResource(R.drawable.frame_circle_true_divider);
                tv_one.setTextColor(getResources().getColor(R.color.text_color_deep_gray));
                tv_three.setBackgroundResource(R.drawable.frame_circle_solid_main_coclor);
                tv_three.setTextColor(getResources().getColor(R.color.white));
                ifSend = 2;
                break;
            case R.id.login:
                // The username is checked before the password, so when both are empty only the
                // username message shows, and login is never called while either field is empty.
                if (TextUtils.isEmpty(username.getText())) {
                    Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(password.getText())) {
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                login();
                break;
        }
    }

    /**
     * 登陆
     */
    private void login() {
        // The loading dialog shown here is dismissed in successHandle or failedHandle when the
        // reply arrives.
        ProgressDialogUtil.showLoading(this);
        // The push token is sent along with the typed credentials.
        UserModule.getInstance().loginSend(
                new ResultHandler(LOGIN),
                username.getText().toString(), password.getText().toString(), App.getInstance().getPushToken());
    }

    @Override
    protected void successHandle(Object response, int what) throws Exception {
        // Dismissed for every reply, including the version check, which did not show a loading
        // dialog.
        ProgressDialogUtil.dismiss(this);
        super.successHandle(response, what);
        switch (what) {
            case CHECK_VERSION:
                JSONObject json = (JSONObject) response;
                String update = json.optString("update");
                // The comparison is exact and case-sensitive, and optString gives an empty string
                // when the key is missing, so "yes" or an absent field shows no dialog.
                if (update.equals("Yes")) {
                    String updateLog = json.optString("update_log");
                    String path = json.optString("path");
                    String versionName = json.optString("versionName");
                    // The dialog is sized from the current display width in pixels.
                    new UpdateAppDialog(this, updateLog, path, versionName, getWindowManager()
                            .getDefaultDisplay().getWidth()).show();
                }
                break;
            case LOGIN:
                Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
                // Main is started and this screen finished, so back from Main does not return to
                // the login form.
                startActivity(new Intent(HouGeLogin.this, Main.class));
                finish();
                break;
        }
    }

    @Override
    protected void failedHandle(Object response, int what) {
        ProgressDialogUtil.dismiss(this);
        // Only login failures are shown to the user. A failed version check just dismisses the
        // dialog and the form stays usable.
        switch (what) {
            case LOGIN:
                // The handler expects the failure object for a login request to be a VolleyError,
                // and shows its message as the text.
                VolleyError error = (VolleyError) response;
                showText(error.getMessage());
                break;
        }

    }


}
