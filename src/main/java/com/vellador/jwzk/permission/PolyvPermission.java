package com.vellador.jwzk.permission;

import android.app.Activity;
import android.support.annotation.NonNull;

/**
 * Runs the callback for a video operation. Playing a stream or an app-private file needs no
 * runtime permission, so the callback runs at once.
 */
public class PolyvPermission {

    public enum OperationType {
        play
    }

    public interface ResponseCallback {
        void callback(@NonNull OperationType type);
    }

    private ResponseCallback responseCallback;

    public void setResponseCallback(ResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
    }

    public void applyPermission(Activity activity, OperationType type) {
        responseCallback.callback(type);
    }
}
