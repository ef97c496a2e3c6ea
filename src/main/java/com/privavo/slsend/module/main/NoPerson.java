package com.privavo.slsend.module.main;

import android.os.Bundle;

import com.privavo.slsend.R;
import com.privavo.slsend.common.base.BaseActivity;

/**
 * Shown when the server finds no other courier to take the order over.
 */
public class NoPerson extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_person);
        // The screen shows its layout and title only; it sends no request.
        setTitleImg(0, "转让订单", 0);
    }
}
