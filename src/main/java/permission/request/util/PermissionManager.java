/*
 * Keeps one shared list of pending requests, each with the permissions it still waits for.
 * requestPermissions asks the system only for permissions not yet held and queues a Request for
 * them. onRequestPermissionsResult checks every pending request against each result. It ends a
 * request with onDenied at its first refused permission, or with onGranted once nothing is left
 * waiting. Both methods are synchronized on the single instance, so queueing and answering never
 * interleave.
 */
package permission.request.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Asks for runtime permissions and tells each request's callback the answer. The screen hands its
 * onRequestPermissionsResult on to {@link #onRequestPermissionsResult}.
 */
public class PermissionManager {

    private static PermissionManager instance;

    /**
     * Requests still waiting for results. A request leaves this list only when its callback is
     * called.
     */
    private final List<Request> requests = new ArrayList<Request>();

    public static synchronized PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    /** Calls onGranted at once when all are granted already; else asks for the missing ones. */
    public synchronized void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        Set<String> missing = new HashSet<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted();
            return;
        }
        requests.add(new Request(missing, callback));
        // The request code is always 1, so results are not matched by code: any result is checked
        // against every pending request.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 1);
    }

    public synchronized void onRequestPermissionsResult(String[] permissions, int[] results) {
        // Iterates over a copy because the loop removes entries from requests, and changing the
        // list while iterating it would throw ConcurrentModificationException.
        Iterator<Request> it = new ArrayList<Request>(requests).iterator();
        while (it.hasNext()) {
            Request request = it.next();
            // For example, a request waiting for CAMERA and RECORD_AUDIO, given CAMERA granted and
            // then RECORD_AUDIO denied, drops CAMERA and then gets onDenied with RECORD_AUDIO.
            for (int i = 0; i < permissions.length && i < results.length; i++) {
                if (request.waiting.contains(permissions[i]) && results[i] != PackageManager.PERMISSION_GRANTED) {
                    requests.remove(request);
                    request.callback.onDenied(permissions[i]);
                    break;
                }
                // Removing a permission the request never waited for changes nothing.
                request.waiting.remove(permissions[i]);
            }
            // The contains check stops a request already answered with onDenied from also getting
            // onGranted. A result that leaves out one of its permissions keeps the request
            // pending.
            if (request.waiting.isEmpty() && requests.contains(request)) {
                requests.remove(request);
                request.callback.onGranted();
            }
        }
    }

    private static class Request {
        final Set<String> waiting;
        final PermissionCallback callback;

        Request(Set<String> waiting, PermissionCallback callback) {
            // Copied, so later changes to the caller's set do not touch waiting.
            this.waiting = new HashSet<String>(waiting);
            this.callback = callback;
        }
    }
}
