/*
 * Launches the home activity under Robolectric and checks that its pager has three pages whose
 * adapter yields store, status and local fragments in that order, that the tab labels read Store,
 * Status and My Packs, and that the floating button is hidden on the last page and shown again on
 * the first.
 */
package com.personal.stickers.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;

import com.personal.stickers.Host;
import com.personal.stickers.ui.activity.StickersHomeActivity;
import com.personal.stickers.ui.fragment.LocalFragment;
import com.personal.stickers.ui.fragment.StoreFragment;
import com.personal.stickers.ui.fragment.WaStatusFragment;
import com.wasticker.custom.diwali.stickerpack.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Test
    public void launcherShowsThreeTabsAndTheAddButtonOnlyOnStore() {
        Host.setUp();
        StickersHomeActivity home = Robolectric.buildActivity(StickersHomeActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.container);
        assertEquals(3, pager.getAdapter().getCount());
        // getItem is called on the adapter directly, so these checks cover the fragment class that
        // each position yields, not what is drawn on screen.
        StickersHomeActivity.HomePagerAdapter adapter = (StickersHomeActivity.HomePagerAdapter) pager.getAdapter();
        assertTrue(adapter.getItem(0) instanceof StoreFragment);
        assertTrue(adapter.getItem(1) instanceof WaStatusFragment);
        assertTrue(adapter.getItem(2) instanceof LocalFragment);
        List<String> tabs = new ArrayList<>();
        Host.visibleTexts(home.findViewById(R.id.main_tiv), tabs);
        assertEquals(Arrays.asList("Store", "Status", "My Packs"), tabs);

        FloatingActionButton fab = home.findViewById(R.id.fab);
        // Each visibility assertion comes after an idleUntil call with a 2000 limit, not straight
        // after setCurrentItem.
        pager.setCurrentItem(2);
        Host.idleUntil(() -> !fab.isShown(), 2000);
        assertTrue(!fab.isShown());
        pager.setCurrentItem(0);
        Host.idleUntil(fab::isShown, 2000);
        assertTrue(fab.isShown());
    }
}
