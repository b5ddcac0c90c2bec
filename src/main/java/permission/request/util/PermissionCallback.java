/*
 * At most one method is called per request, and onGranted may run at once, inside
 * requestPermissions.
 */
package permission.request.util;

/**
 * The answer to a PermissionManager request: every permission granted, or the first one denied.
 */
public interface PermissionCallback {
    void onDenied(String permission);

    void onGranted();
}
