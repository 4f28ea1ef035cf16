// Replacement (the runtime-permission helper is served by no registry): the answer to a permission request.
package com.aress.permission.handler;

public interface PermissionResultListener {

    void onAllPermissionsGranted(int requestCode, String[] permissions, int[] grantResults);

    void onPermissionDenied(int requestCode, String[] permissions, int[] grantResults);
}
