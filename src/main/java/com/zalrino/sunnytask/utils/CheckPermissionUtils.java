/*
 * A lazily created shared instance that checks whether the microphone permission needed for
 * recording has been granted.
 */
package com.zalrino.sunnytask.utils;

import android.Manifest;
import android.content.Context;

import pub.devrel.easypermissions.EasyPermissions;

public class CheckPermissionUtils {
    private static CheckPermissionUtils instance;

    public static CheckPermissionUtils getinstance() {
        if (instance == null) {
            instance = new CheckPermissionUtils();
        }
        return instance;
    }

    public boolean isHasAudioRecordingPermission(Context context) {
        // Returns true only when RECORD_AUDIO is granted for the given context.
        return EasyPermissions.hasPermissions(context, Manifest.permission.RECORD_AUDIO);
    }
}
