/*
 * Runs the account screen: it shows the cached user's name and a masked username, and offers
 * logout only when Main's status says the user is resting. Logout goes to the server first. On
 * success, the cached user and the token are cleared, every activity is finished, and the login
 * screen opens.
 */
package com.privavo.slsend.module.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privavo.slsend.R;
import com.privavo.slsend.common.base.App;
import com.privavo.slsend.common.base.AppManager;
import com.privavo.slsend.common.base.BaseActivity;
import com.privavo.slsend.common.data.mode.UserPrivacyHougeModule;
import com.privavo.slsend.common.data.mode.intercepter.UserHougePrivacy;
import com.privavo.slsend.common.data.mode.userModule.UserModule;
import com.privavo.slsend.common.widgets.dialog.DialogCommon;
import com.privavo.slsend.module.login.HouGeLogin;

public class Manage extends BaseActivity implements View.OnClickListener {
    public static final int LOGOUT = 0x00;
    public static Manage instance;
    private ImageView iv_avatar;
    private TextView name;
    private TextView username;
    private LinearLayout ll_title_left;
    private RelativeLayout rl_modify_password;
    private Button btn_logout;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.mylayout);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Clears the static field only if it still points to this activity, so a newer instance is
        // not wiped.
        if (instance == this) instance = null;
        super.onDestroy();
    }

    private void initView() {
        ll_title_left = findViewById(R.id.ll_title_left);
        ll_title_left.setOnClickListener(this);
        rl_modify_password = findViewById(R.id.rl_modify_password);
        btn_logout = findViewById(R.id.btn_logout);
        btn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoutDialog();
            }
        });
        iv_avatar = findViewById(R.id.iv_avatar);
        name = findViewById(R.id.name);
        username = findViewById(R.id.username);
    }

    private void initData(){
        UserPrivacyHougeModule userPrivacyHougeModule = new UserPrivacyHougeModule(new Handler());
        // Reads the stored user through UserPrivacyHougeModule before filling the views.
        UserHougePrivacy userPrivacy = userPrivacyHougeModule.Load();
        name.setText(userPrivacy.getName());
        // Names longer than 5 characters show the first 3, "****", then the last 3. For example,
        // "abcdefgh" becomes "abc****fgh".
        if (userPrivacy.getUserName().length()>5){
            username.setText(userPrivacy.getUserName().substring(0,3)+"****"+userPrivacy.getUserName().substring(userPrivacy.getUserName().length()-3,userPrivacy.getUserName().length()));
        }else {
            username.setText(userPrivacy.getUserName());
        }


        // "type" comes from Main's status. Any value other than "1" or "0" leaves the button as
        // the layout sets it.
        if (getIntent().getStringExtra("type").equals("1")){ //1 工作中 0 休息
            btn_logout.setVisibility(View.GONE);
        }else if (getIntent().getStringExtra("type").equals("0")){
            btn_logout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void successHandle(final Object object, int tag) throws Exception {
    	super.successHandle(object, tag);
    	switch (tag){
		    case LOGOUT:
			    // Clears the cached user and token before finishing every activity, then opens
			    // login.
			    new UserPrivacyHougeModule(new Handler()).execute(UserPrivacyHougeModule.CLEAR_USER_CACHE);
			    App.getInstance().setToken("");
				AppManager.getAppManager().finishAllActivity();
			    startActivity(new Intent(Manage.this,HouGeLogin.class));
			    break;
	    }
    }

    private void logoutDialog(){
    	DialogCommon dialogCommon = new DialogCommon(this);
    	dialogCommon.setMessage("确认退出？");
    	dialogCommon.setDialogClick("确定", "取消", new DialogCommon.DialogClick() {
			@Override
			public void okClick(DialogCommon dialogCommon) {
				// Closes the dialog right after sending. A success arrives in successHandle's
				// LOGOUT branch; failures go to the base class, since this class doesn't override
				// failedHandle.
				UserModule.getInstance().logout(new ResultHandler(LOGOUT));
				dialogCommon.dismiss();
			}
			@Override
			public void cancelClick(DialogCommon dialogCommon) {
				dialogCommon.dismiss();
			}
		});
    	dialogCommon.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_title_left:
                finish();
                break;
	    }
    }

}
