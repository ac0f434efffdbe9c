package com.dalrozo.propertymanagement.util.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens this app's page in the system settings (where permissions are granted) for a result, so
 * the caller can check its permissions again when the user comes back.
 */
public class JumpUtil {
    private final Activity activity;
    private final int requestCode;

    public JumpUtil(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public void jumpToSet() {
        // The "package" URI names this app, so settings open on its own details page; the result
        // comes back to the caller's onActivityResult under requestCode.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }
}
