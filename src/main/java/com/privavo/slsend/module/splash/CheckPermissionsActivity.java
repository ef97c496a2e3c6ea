/*
 * Each resume re-checks the two location permissions while isNeedCheck is true, and only those not
 * yet granted are requested, in one system request. When nothing is missing the outcome is written
 * at once; otherwise it arrives in onRequestPermissionsResult. isNeedCheck is cleared only in that
 * callback, so a screen whose permissions were already granted keeps checking on every resume.
 */
package com.privavo.slsend.module.splash;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.privavo.slsend.common.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the location permissions on resume while isNeedCheck, and records the outcome in
 * Welcome.permissonNum: 1 when all are granted, 0 when one is denied.
 */
public class CheckPermissionsActivity extends BaseActivity {
    private static final int PERMISSON_REQUESTCODE = 0;
    protected String[] needPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    protected boolean isNeedCheck = true;

    @Override
    protected void onResume() {
        if (isNeedCheck) {
            checkPermissions(needPermissions);
        }
        super.onResume();
    }

    /**
     * Collects the permissions whose checkSelfPermission is not PERMISSION_GRANTED, so a partial
     * grant asks only for the rest.
     */
    private void checkPermissions(String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            Welcome.permissonNum = 1;
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSON_REQUESTCODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSON_REQUESTCODE) {
            // Starts at 1 and any single denial lowers it to 0; an empty grantResults array leaves
            // it at 1.
            Welcome.permissonNum = 1;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Welcome.permissonNum = 0;
                }
            }
            // Without this, the resume that follows the system dialog would ask again straight
            // away.
            isNeedCheck = false;
        }
    }
}
