package com.personal.stickers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.liulishuo.filedownloader.FileDownloadServiceProxy;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.personal.stickers.model.StickerLoader;
import com.personal.stickers.model.config.PackCatalog;
import com.personal.stickers.ui.activity.StickersHomeActivity;
import com.personal.stickers.util.PrefsManager;
import com.wasticker.custom.diwali.stickerpack.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.PacksServer;
import standin.WhatsAppStandInActivity;
import standin.WhatsAppWhitelistProvider;

/** The host's part under Robolectric: the stand-in packs server, WhatsApp and FileDownloader's service. */
public final class Host {
    private static PacksServer server;

    private Host() {
    }

    /**
     * Starts the packs server once, registers the WhatsApp stand-in and binds FileDownloader's service.
     * The app's singletons are dropped, as a new process would start without them.
     */
    public static PacksServer setUp() {
        for (Class<?> single : new Class<?>[] {StickerLoader.class, PrefsManager.class, PackCatalog.class}) {
            try {
                Field instance = single.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        if (server == null) {
            server = new PacksServer();
            try {
                server.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        ComponentName whatsApp = new ComponentName(app, WhatsAppStandInActivity.class);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsApp,
                new IntentFilter("com.whatsapp.intent.action.ENABLE_STICKER_PACK"));
        Robolectric.setupContentProvider(WhatsAppWhitelistProvider.class, "com.whatsapp.provider.sticker_whitelist_check");
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), binder);
        // FileDownloader's client side is static: connect it to this test's service, not the last one's. Both
        // sides share one process, so the service's messages go straight to the client's gate.
        FileDownloadServiceProxy.getImpl().bindStartByContext(app);
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        // Its callbacks reach the main looper delayed by this interval, which the paused clock never reaches.
        FileDownloader.setGlobalPost2UIInterval(0);
        shadowOf(Looper.getMainLooper()).idle();
        return server;
    }

    /**
     * Launches the app and waits until the Store's first load is done and its spinner stops, so none of the
     * load reaches the next test.
     */
    public static StickersHomeActivity openStore() {
        StickersHomeActivity home = Robolectric.buildActivity(StickersHomeActivity.class).setup().get();
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_refresh_layout);
        if (!idleUntil(() -> !swipe.isRefreshing(), 15000)) throw new AssertionError("the Store's load did not end");
        return home;
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean idleUntil(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Answers the caller's pending ENABLE_STICKER_PACK request with the WhatsApp stand-in, as WhatsApp would. */
    public static Activity answerWhatsApp(Activity caller) {
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        WhatsAppStandInActivity whatsApp = Robolectric.buildActivity(WhatsAppStandInActivity.class, new Intent(request)).setup().get();
        shadowOf(caller).receiveResult(request, shadowOf(whatsApp).getResultCode(), shadowOf(whatsApp).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return whatsApp;
    }

    /** The texts of the visible text views under a view, in tree order. */
    public static void visibleTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) visibleTexts(group.getChildAt(i), out);
        }
    }

    /**
     * Draws a view into target/NAME.png. Fresco fades each image in from the first frame that draws it, timed by
     * the paused clock, so one frame starts the fades, the clock runs past them and the second frame is saved.
     */
    public static File screenshot(View view, String name) throws IOException {
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        bmp.eraseColor(0);
        view.draw(new Canvas(bmp));
        File png = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
