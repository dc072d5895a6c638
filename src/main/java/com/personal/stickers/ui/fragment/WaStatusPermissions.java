/*
 * Runs the storage permission flow for WaStatusFragment. requestStoragePermission loads statuses
 * when WRITE_EXTERNAL_STORAGE is already held, and otherwise asks for it with request code 1.
 * handlePermissionResult turns the answer for that code into a load or a denied state, acting
 * directly on the fragment's list, adapter and stored state.
 */
package com.personal.stickers.ui.fragment;

import android.Manifest;
import android.app.Activity;

import permissions.dispatcher.PermissionUtils;

final class WaStatusPermissions {
    private static final String[] WRITE_STORAGE_PERMISSION = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static void requestStoragePermission(WaStatusFragment fragment) {
        final Activity activity = fragment.getActivity();
        if (PermissionUtils.hasSelfPermissions(activity, WRITE_STORAGE_PERMISSION)) {
            fragment.loadStatuses();
        } else {
            // The answer arrives through the fragment's onRequestPermissionsResult, and
            // handlePermissionResult acts only on this code.
            fragment.requestPermissions(WRITE_STORAGE_PERMISSION, 1);
        }
    }

    static void handlePermissionResult(WaStatusFragment fragment, int requestCode, int[] grantResults) {
        // Any other request code is ignored.
        switch (requestCode) {
            case 1:
                // Granted leads to a load. A denial with no rationale means never ask again (2),
                // and a denial with a rationale allows asking later (1). Both denied branches also
                // empty the grid.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.loadStatuses();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, WRITE_STORAGE_PERMISSION)) {
                    // setPermissionState shows the denied state itself.
                    fragment.setPermissionState(2);
                    fragment.statusItems.clear();
                    fragment.adapter.setItems(fragment.statusItems);
                } else {
                    fragment.setPermissionState(1);
                    fragment.statusItems.clear();
                    fragment.adapter.setItems(fragment.statusItems);
                }
                break;
        }
    }

}
