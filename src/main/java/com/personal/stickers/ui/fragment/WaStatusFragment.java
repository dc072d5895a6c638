/*
 * Shows the images and videos found in WhatsApp's hidden status folder together with those already
 * copied to the app's own status folder, in a two-column staggered grid, and handles the storage
 * permission needed to read them. Each onResume checks WRITE_EXTERNAL_STORAGE and, through
 * WaStatusPermissions, either loads the files at once or asks for the permission. The answer
 * returns via onRequestPermissionsResult to the same helper. loadStatuses and setPermissionState
 * share statusItems, the adapter and the stored PREF_KEY_PERMISSION_WES value (0, 1 or 2), which
 * decides whether the grid or the permission tip is visible. A guide card stays hidden once
 * skipped, but any load that finds nothing shows it again.
 */
package com.personal.stickers.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.personal.stickers.analytics.EventTracker;
import com.personal.stickers.fragment.BaseFragment;
import com.personal.stickers.model.thumb.Thumbnail;
import com.personal.stickers.ui.adapter.StatusAdapter;
import com.personal.stickers.util.FileTypeChecker;
import com.personal.stickers.util.PrefsManager;
import com.wasticker.custom.diwali.stickerpack.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import permissions.dispatcher.PermissionUtils;

public class WaStatusFragment extends BaseFragment {
    private static final String TAG = "WaStatusFragment";

    /**
     * Computed once when the class loads, from the external storage root. Files here are only
     * listed; each one appears in the grid unless a file with the same name already sits in the
     * saved folder.
     */
    private static final String WHATSAPP_STATUSES_DIR = Environment.getExternalStorageDirectory().toString() +
            "/WhatsApp/Media/.Statuses/";

    /**
     * Folder of statuses already saved. Its files are listed first and marked as added, and their
     * names decide which WhatsApp files count as duplicates.
     */
    private static final String SAVED_STATUS_DIR = Environment.getExternalStorageDirectory().toString() +
            "/was_store/status/";

    private RecyclerView statusList;
    private RecyclerView.LayoutManager layoutManager;
    StatusAdapter adapter;


    /**
     * Shared with the adapter and WaStatusPermissions. It is cleared and refilled in place, then
     * passed to the adapter again with setItems.
     */
    List<Thumbnail> statusItems = new ArrayList<>();

    private View guideCard;
    private View guideSkipButton;
    private View guideGoToWaButton;
    private View permissionTipView;
    private View permissionTipNeverView;
    private View permissionRequestButton;


    public static WaStatusFragment newInstance() {
        return new WaStatusFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wastatus_list, container, false);
        statusList = view.findViewById(R.id.wastatus_list);
        guideCard = view.findViewById(R.id.wastatus_guide);
        guideSkipButton = view.findViewById(R.id.wastatus_guide_skip);
        guideGoToWaButton = view.findViewById(R.id.wastatus_guide_gotowa);
        permissionTipView = view.findViewById(R.id.wastatus_permission_tip);
        permissionRequestButton = view.findViewById(R.id.wastatus_permission_req);
        permissionTipNeverView = view.findViewById(R.id.wastatus_permission_tip_never);

        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        statusList.setLayoutManager(layoutManager);

        adapter = new StatusAdapter(statusItems);
        statusList.setAdapter(adapter);
        // init is called before sharedPreferences is read directly. The guide stays visible until
        // the skip button stores PREF_KEY_GUIDE_CLOSED as true.
        PrefsManager prefs = PrefsManager.getInstance();
        prefs.init();
        if (prefs.sharedPreferences.getBoolean("PREF_KEY_GUIDE_CLOSED", false)) {
            guideCard.setVisibility(View.GONE);
        }

        guideSkipButton.setOnClickListener(v -> {
            guideCard.setVisibility(View.GONE);
            PrefsManager.getInstance().putBoolean("PREF_KEY_GUIDE_CLOSED", true);
            EventTracker.trackEvent(getActivity(), "status_card_know_click");
        });
        guideGoToWaButton.setOnClickListener(v -> {
            try {
                PackageManager pm = getActivity().getPackageManager();
                // There is no launch intent when WhatsApp is not installed. Any exception from the
                // lookup or the launch ends in the catch, which shows the toast instead.
                Intent launchIntent = pm.getLaunchIntentForPackage("com.whatsapp");
                startActivity(launchIntent);
                EventTracker.trackEvent(getActivity(), "status_card_wa_click");
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
            }
        });
        permissionRequestButton.setOnClickListener(v -> {
            // When the rationale is true, the system can still show its dialog, so the fragment
            // asks again. Otherwise a request would bring no dialog, so the button opens the app's
            // details page in system settings.
            boolean shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (shouldShowRequestPermissionRationale) {
                WaStatusPermissions.requestStoragePermission(this);
            } else {
                try {
                    Uri packageUri = Uri.parse("package:" + getActivity().getPackageName());
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
                    startActivity(intent);
                } catch (Exception e) {
                    // A failure to open settings is only logged, and the tip stays on screen.
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // With the permission already held, requestStoragePermission sees it and calls
        // loadStatuses directly, so every resume rebuilds the list.
        boolean permissionGranted = PermissionUtils.hasSelfPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        if (permissionGranted) {
            WaStatusPermissions.requestStoragePermission(this);
        } else {
            // A stored -1 goes straight to a request. This check comes before the rationale check
            // because, before the first request, Android also reports no rationale, and that would
            // otherwise be read as state 2.
            int permissionState = PrefsManager.getInstance().getInt("PREF_KEY_PERMISSION_WES");
            if (permissionState == -1) {
                WaStatusPermissions.requestStoragePermission(this);
            } else {
                if (PermissionUtils.shouldShowRequestPermissionRationale(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    // State 0 means the last known outcome was granted. A permission revoked since
                    // then is therefore requested again instead of showing the tip.
                    if (permissionState == 0) {
                        WaStatusPermissions.requestStoragePermission(this);
                    } else {    //可再次申请，显示权限提示页。
                        setPermissionState(1);
                    }
                } else {
                    //永久拒绝状态
                    setPermissionState(2);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WaStatusPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    /**
     * Storing state 0 shows the grid and hides the tip before statusItems is rebuilt from both
     * folders.
     */
    protected final void loadStatuses() {
        setPermissionState(0);

        statusItems.clear();
        try {

            File savedDir = new File(SAVED_STATUS_DIR);
            List<File> statuses = new ArrayList<>();
            List<File> oldStatuses = new ArrayList<>();
            List<String> oldStatusesName = new ArrayList<>();
            // Saved files come first, and their names are collected so the WhatsApp folder can be
            // checked against them.
            if (savedDir.exists()) {
                oldStatuses.addAll(Arrays.asList(savedDir.listFiles()));
                for (File file : oldStatuses)
                    oldStatusesName.add(file.getName());
                statuses.addAll(oldStatuses);
            }

            File waDir = new File(WHATSAPP_STATUSES_DIR);
            if (waDir.exists()) {
                // A WhatsApp file is skipped when a saved file has the same name. Example: saved
                // holds a.jpg, and WhatsApp holds a.jpg and b.mp4, so statuses ends as the saved
                // a.jpg plus the WhatsApp b.mp4.
                List<File> waList = Arrays.asList(waDir.listFiles());
                for (File file : waList) {
                    if (!oldStatusesName.contains(file.getName()))
                        statuses.add(file);
                }
            }

            // Sorts newest first by lastModified, because comparing o2 before o1 reverses the
            // ascending order.
            if (statuses.size() > 1)
                Collections.sort(statuses, (o1, o2) -> Long.compare(o2.lastModified(), o1.lastModified()));


            for (File file : statuses) {
                // True only for files taken from the saved folder. In the example above, a.jpg is
                // marked added and b.mp4 is not.
                boolean added = oldStatuses.contains(file);
                String fileAbsPath = file.getAbsolutePath();
                // Files that FileTypeChecker reports as neither image nor video are left out of
                // the grid.
                if (FileTypeChecker.isImage(fileAbsPath)) {
                    statusItems.add(Thumbnail.forImage(file.getName(), fileAbsPath, added));
                } else if (FileTypeChecker.isVideo(fileAbsPath)) {
                    statusItems.add(Thumbnail.forVideo(file.getName(), fileAbsPath, added));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            statusItems.clear();
        }

        // An empty result resets the stored guide flag and shows the guide card again, even if the
        // user had skipped it.
        if (statusItems.isEmpty()) {
            PrefsManager.getInstance().putBoolean("PREF_KEY_GUIDE_CLOSED", false);
            guideCard.setVisibility(View.VISIBLE);
            EventTracker.trackEvent(getActivity(), "status_remind_card_show_time");
        }
        adapter.setItems(statusItems);
    }

    /**
     * Hides the grid. neverAskAgain decides whether the extra tip view is shown. The grid stays
     * hidden until setPermissionState(0) calls showStatusList.
     */
    final void showPermissionDeniedState(boolean neverAskAgain) {
        statusList.setVisibility(View.GONE);
        permissionTipView.setVisibility(View.VISIBLE);
        EventTracker.trackEvent(getActivity(), "status_permission_card_show_time");
        if (neverAskAgain) {
            permissionTipNeverView.setVisibility(View.VISIBLE);
            EventTracker.trackEvent(getActivity(), "status_permission_step_card_show_time");
        } else {
            permissionTipNeverView.setVisibility(View.GONE);
        }

    }

    private void showStatusList() {
        statusList.setVisibility(View.VISIBLE);
        permissionTipView.setVisibility(View.GONE);
    }

    // 0: granted, 1: denied, 2: denied and never ask again
    final void setPermissionState(int state) {
        // The state is stored before the views change, so the next onResume reads this value.
        // Values other than 0, 1 and 2 are stored but change no view.
        PrefsManager.getInstance().putInt("PREF_KEY_PERMISSION_WES", state);
        switch (state) {
            case 0:
                showStatusList();
                break;
            case 1:
                showPermissionDeniedState(false);
                break;
            case 2:
                showPermissionDeniedState(true);
        }
    }

}
