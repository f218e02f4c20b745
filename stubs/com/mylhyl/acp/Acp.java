// Stands in for com.mylhyl.acp.Acp of the Acp permission library (not served by any package
// registry): a small working replacement checking runtime permissions through Android.
package com.mylhyl.acp;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class Acp {

    public static final int REQUEST_CODE = 0x41;
    private final Context context;

    private Acp(Context context) {
        this.context = context;
    }

    public static Acp getInstance(Context context) {
        return new Acp(context);
    }

    /**
     * All permissions granted: listener.onGranted(). Otherwise, when the context is an Activity, it is
     * asked for the missing ones; its onRequestPermissionsResult (the host's) gets the user's answer.
     */
    public void request(AcpOptions options, AcpListener listener) {
        List<String> missing = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= 23) { // below, permissions are granted at install time
            for (String permission : options.getPermissions()) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        // This stub never calls onDenied, which the Acp library calls on denial.
        if (missing.isEmpty()) {
            listener.onGranted();
        } else if (context instanceof Activity) {
            ((Activity) context).requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }
}
