package com.vellador.jwzk.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the runtime permissions a video operation needs. When all are granted the callback runs
 * at once; otherwise they are requested from the system.
 */
public class PolyvPermission {
    public static final int REQUEST_CODE = 1001;

    public enum OperationType {
        play, download
    }

    public interface ResponseCallback {
        void callback(@NonNull OperationType type);
    }

    private ResponseCallback responseCallback;

    public void setResponseCallback(ResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
    }

    public void applyPermission(Activity activity, OperationType type) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissionsFor(type)) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (responseCallback != null) responseCallback.callback(type);
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_CODE);
        }
    }

    private static List<String> permissionsFor(OperationType type) {
        List<String> list = new ArrayList<>();
        // Playing streams or app-private files needs no dangerous permission. Keeping a download
        // on shared storage needs write access before API 29.
        if (type == OperationType.download && Build.VERSION.SDK_INT < 29) {
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return list;
    }
}
