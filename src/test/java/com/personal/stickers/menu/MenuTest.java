/*
 * Checks the home screen's options menu, the app wall screen, the push messaging service and the
 * apps-config parser under Robolectric. setUp prepares Host, empties the ConfigManager singleton's
 * app list and opens home. clickMenu clicks one menu item and returns the activity it started, or
 * null. The app wall test waits for the remote config load to fill the wall, then calls parseApps
 * directly and expects the open wall to follow the change, including after a recreate. The parse
 * test feeds JSON strings to parseApps and reads back the apps list.
 */
package com.personal.stickers.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.appsflyer.AppsFlyerProperties;
import com.google.firebase.messaging.RemoteMessage;
import com.personal.stickers.Host;
import com.personal.stickers.model.config.AppEntry;
import com.personal.stickers.model.config.ConfigManager;
import com.personal.stickers.service.StickerFirebaseMessagingService;
import com.personal.stickers.ui.activity.AppWallActivity;
import com.personal.stickers.ui.activity.PrivacyActivity;
import com.personal.stickers.ui.activity.StickersHomeActivity;
import com.wasticker.custom.diwali.stickerpack.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * The app's own store listing. It is expected both as the rate link and at the end of the
     * shared text.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.wasticker.custom.diwali.stickerpack";
    private StickersHomeActivity home;

    @Before
    public void setUp() {
        Host.setUp();
        // A new process starts without an apps config.
        ConfigManager.getInstance().apps.clear();
        home = Host.openStore();
    }

    private Intent clickMenu(int id) {
        // Clearing first means the result is only what this click started, and null when the item
        // starts nothing.
        shadowOf(home).clearNextStartedActivities();
        shadowOf(home).clickMenuItem(id);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void menuItems() {
        Intent rate = clickMenu(R.id.action_rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(STORE, rate.getDataString());

        Intent share = clickMenu(R.id.action_share);
        // The share is wrapped in a chooser. The inner send intent sits in EXTRA_INTENT, and its
        // text is share_content followed directly by STORE.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals(home.getString(R.string.share_content) + STORE, send.getStringExtra(Intent.EXTRA_TEXT));

        // The settings item is expected to start no activity.
        assertNull(clickMenu(R.id.action_settings));
        assertEquals(AppWallActivity.class.getName(), clickMenu(R.id.action_appwall).getComponent().getClassName());

        Intent privacy = clickMenu(R.id.action_privacy_policy);
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        // The privacy intent is used to build the page, which must load a URL containing
        // "PrivacyPolicy" into its WebView.
        PrivacyActivity policy = Robolectric.buildActivity(PrivacyActivity.class, privacy).setup().get();
        WebView web = policy.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("PrivacyPolicy"));
    }

    @Test
    public void appWallListsConfiguredAppsRefreshesAndOpensThem() {
        // The wall is built from the intent that the app-wall menu item started, as it would open
        // in the app.
        ActivityController<AppWallActivity> controller = Robolectric.buildActivity(AppWallActivity.class, clickMenu(R.id.action_appwall)).setup();
        AppWallActivity wall = controller.get();
        RecyclerView list = wall.findViewById(R.id.appwall_recyclerview);
        // The Store's remote config load delivers was_apps_config; the update broadcast refreshes the wall.
        assertTrue(Host.idleUntil(() -> list.getAdapter().getItemCount() == 2, 15000));

        // A launcher activity is registered for the first entry's package, so clicking that entry
        // is expected to launch it directly.
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.Main");
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(gallery);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(gallery, launcher);
        // Waits for row 1 to be bound so both rows can be clicked.
        Host.idleUntil(() -> list.findViewHolderForAdapterPosition(1) != null, 2000);

        shadowOf(home).clearNextStartedActivities();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(gallery, shadowOf(home).getNextStartedActivity().getComponent());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The second entry's package has no registered activity, and its click is expected to open
        // a view link to that app's store page instead.
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.music", link.getDataString());

        // A new config with stamp 2 and one entry. The open wall is expected to shrink to one row,
        // so parseApps replaces the list and reaches listeners.
        ConfigManager.getInstance().parseApps("{\"stamp\":2,\"apps\":[{\"iurl\":\"i\",\"pn\":\"p\",\"curl\":\"c\"}]}");
        Host.idleUntil(() -> list.getAdapter().getItemCount() == 1, 2000);
        assertEquals(1, list.getAdapter().getItemCount());

        // Turned: only the new screen takes the next update.
        controller.recreate();
        RecyclerView turned = controller.get().findViewById(R.id.appwall_recyclerview);
        // Stamp 3 with two entries, parsed while only the recreated screen should still be
        // listening.
        ConfigManager.getInstance().parseApps("{\"stamp\":3,\"apps\":[{\"iurl\":\"i\",\"pn\":\"p\",\"curl\":\"c\"},"
                + "{\"iurl\":\"j\",\"pn\":\"q\",\"curl\":\"d\"}]}");
        Host.idleUntil(() -> turned.getAdapter().getItemCount() == 2, 2000);
        assertEquals(2, turned.getAdapter().getItemCount());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void pushMessagesAndNewToken() {
        // The service is created through Robolectric so its lifecycle has run before the messages
        // are sent in.
        StickerFirebaseMessagingService service = Robolectric.buildService(StickerFirebaseMessagingService.class).create().get();
        String tag = "StickerFirebaseMessagingService";
        ShadowLog.clear();
        // A null message writes nothing under the service's tag.
        service.onMessageReceived(null);
        assertTrue(ShadowLog.getLogsForTag(tag).isEmpty());

        Bundle notification = new Bundle();
        // The first bundle carries notification keys and the second only a data key. Together they
        // are expected to write two log lines under the tag.
        notification.putString("gcm.n.e", "1");
        notification.putString("gcm.n.title", "Happy Diwali");
        service.onMessageReceived(new RemoteMessage(notification));
        Bundle data = new Bundle();
        data.putString("pack", "lamps");
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(2, ShadowLog.getLogsForTag(tag).size());

        // The new token is expected to reach AppsFlyer's properties as part of the uninstall token
        // value.
        service.onNewToken("token-42");
        assertTrue(AppsFlyerProperties.getInstance().getString("afUninstallToken").contains("token-42"));
    }

    @Test
    public void parseAppsSkipsOwnPackageAndNeedsIconAndContentUrls() {
        ConfigManager config = ConfigManager.getInstance();
        // Three entries. The first names this app's own package and is dropped. The second has no
        // pn and is kept with an empty package name. The third is kept whole.
        config.parseApps("{\"stamp\":1,\"apps\":["
                + "{\"iurl\":\"i1\",\"pn\":\"com.wasticker.custom.diwali.stickerpack\",\"curl\":\"c1\"},"
                + "{\"iurl\":\"i2\",\"curl\":\"c2\"},"
                + "{\"iurl\":\"i3\",\"pn\":\"p3\",\"curl\":\"c3\"}]}");
        List<String> parsed = new ArrayList<>();
        for (AppEntry app : config.apps) parsed.add(app.iconUrl + "|" + app.packageName + "|" + app.contentUrl);
        assertEquals("[i2||c2, i3|p3|c3]", parsed.toString());

        // An entry without iurl or curl ends the parse; entries before it stay.
        config.parseApps("{\"stamp\":1,\"apps\":[{\"iurl\":\"i4\",\"pn\":\"p4\",\"curl\":\"c4\"},{\"pn\":\"p5\",\"curl\":\"c5\"},"
                + "{\"iurl\":\"i6\",\"pn\":\"p6\",\"curl\":\"c6\"}]}");
        // Only the i4 entry survives. The list was 2 long before this call, so each parse replaces
        // the list rather than appending to it.
        assertEquals(1, config.apps.size());
        // The only entry lacks curl, so the parse stops before adding anything and the list ends
        // up empty.
        config.parseApps("{\"stamp\":1,\"apps\":[{\"iurl\":\"i7\",\"pn\":\"p7\"}]}");
        assertTrue(config.apps.isEmpty());
    }
}
