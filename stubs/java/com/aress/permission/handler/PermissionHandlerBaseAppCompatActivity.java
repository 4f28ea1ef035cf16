// Replacement (the runtime-permission helper is served by no registry): asks Android for a permission and hands the answer to the caller's listener by request code.
package com.aress.permission.handler;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;

import java.util.Arrays;

public class PermissionHandlerBaseAppCompatActivity extends AppCompatActivity {

    private final SparseArray<PermissionResultListener> listeners = new SparseArray<>();

    public void requestCameraPermission(int requestCode, PermissionResultListener listener) {
        askPermissions(requestCode, listener, Manifest.permission.CAMERA);
    }

    /**
     * Coarse location is asked with fine location, since Android grants them as one group.
     */
    public void requestFineLocationPermission(int requestCode, PermissionResultListener listener) {
        askPermissions(requestCode, listener,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public void requestCallPhonePermission(int requestCode, PermissionResultListener listener) {
        askPermissions(requestCode, listener, Manifest.permission.CALL_PHONE);
    }

    private void askPermissions(int requestCode, PermissionResultListener listener, String... permissions) {
        boolean allGranted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        if (allGranted) {
            int[] grantResults = new int[permissions.length];
            Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
            listener.onAllPermissionsGranted(requestCode, permissions, grantResults);
            return;
        }
        // A later request with the same code replaces the listener that waits for it.
        listeners.put(requestCode, listener);
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionResultListener listener = listeners.get(requestCode);
        if (listener == null) {
            return;
        }
        listeners.remove(requestCode);
        // An interrupted request comes back with no results and counts as denied.
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        if (allGranted) {
            listener.onAllPermissionsGranted(requestCode, permissions, grantResults);
        } else {
            listener.onPermissionDenied(requestCode, permissions, grantResults);
        }
    }
}
