/*
 * Singleton torch control over camera2. isTorchAvailable has to succeed once to pick the first
 * camera that reports a flash. setTorchState then switches that camera's torch, and mTorchOn
 * remembers the last state this class set.
 */
package com.welrovan.smart.android.beta.search.utils;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

/**
 * App-wide torch switch. isTorchAvailable finds a camera with a flash unit and keeps it;
 * until then, and when the device has none, setTorchState does nothing and getTorchState is
 * false.
 */
public class CameraHandler {
    private static final CameraHandler sInstance = new CameraHandler();

    private CameraManager mCameraManager;
    private String mTorchCameraId;
    private boolean mTorchOn;

    private CameraHandler() {
    }

    public static CameraHandler getCameraHandler() {
        return sInstance;
    }

    public boolean isTorchAvailable(Context context) {
        // A found camera is cached, so later calls skip the camera service. A failed search is not
        // cached and runs again on the next call.
        if (mTorchCameraId != null) return true;
        try {
            // The application context keeps the singleton from holding on to an activity.
            mCameraManager = (CameraManager) context.getApplicationContext()
                    .getSystemService(Context.CAMERA_SERVICE);
            if (mCameraManager == null) return false;
            for (String id : mCameraManager.getCameraIdList()) {
                Boolean flash = mCameraManager.getCameraCharacteristics(id)
                        .get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (Boolean.TRUE.equals(flash)) {
                    mTorchCameraId = id;
                    return true;
                }
            }
        } catch (CameraAccessException | RuntimeException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean getTorchState() {
        return mTorchOn;
    }

    /**
     * The state is kept only when the camera service accepted the change.
     */
    public void setTorchState(boolean on) {
        if (mCameraManager == null || mTorchCameraId == null) return;
        // Asking for the current state makes no call to the service.
        if (on == mTorchOn) return;
        try {
            mCameraManager.setTorchMode(mTorchCameraId, on);
            mTorchOn = on;
        } catch (CameraAccessException | RuntimeException e) {
            e.printStackTrace();
        }
    }
}
