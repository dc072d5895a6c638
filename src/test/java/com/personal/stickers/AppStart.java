package com.personal.stickers;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.personal.stickers.ui.activity.StickersHomeActivity;
import com.wasticker.custom.diwali.stickerpack.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: the host's part and no more. Starts the stand-in packs server, registers the WhatsApp
 * stand-in, launches the launcher activity through the real application, lets the Store load,
 * prints the visible texts and writes target/home.png. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Host.setUp();
        StickersHomeActivity home = Robolectric.buildActivity(StickersHomeActivity.class).setup().get();
        RecyclerView store = home.findViewById(R.id.list);
        Host.idleUntil(() -> store.getAdapter() != null && store.getAdapter().getItemCount() > 1, 15000);
        Host.idleUntil(() -> false, 1500);
        View decor = home.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        Host.visibleTexts(decor, texts);
        System.out.println("SCREEN: " + String.join(" | ", texts));
        File png = Host.screenshot(decor, "home");
        System.out.println("SCREENSHOT: " + png.getAbsolutePath());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
