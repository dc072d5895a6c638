/*
 * Hosts the app's home screen: a toolbar, a three-page ViewPager with an icon tab indicator, and a
 * floating add button. HomePagerAdapter maps each title in tabTitles to a store, status or
 * local-pack fragment, reusing any the FragmentManager already holds after the activity is
 * recreated. The add button and onAddPack both open the inherited mode dialog, and images that the
 * superclass flow picks or creates arrive in onImagesPicked, which forwards them to
 * StickerPackPickActivity. The options menu opens the store listing, an app wall, a privacy page
 * or a share chooser, and page changes toggle the add button and record tab events.
 */
package com.personal.stickers.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.personal.stickers.analytics.EventTracker;
import com.personal.stickers.ui.fragment.AddPackListener;
import com.personal.stickers.ui.fragment.LocalFragment;
import com.personal.stickers.ui.fragment.StoreFragment;
import com.personal.stickers.ui.fragment.WaStatusFragment;
import com.personal.stickers.ui.view.TabIndicatorView;
import com.personal.stickers.util.Logger;
import com.wasticker.custom.diwali.stickerpack.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class StickersHomeActivity extends AddStickerPackActivity implements AddPackListener {

    /**
     * The nested static HomePagerAdapter also logs under this tag from its static initializer,
     * which it can do because it is nested in this class.
     */
    private static final String logTag = StickersHomeActivity.class.getSimpleName();

    private ViewPager viewPager;

    private FloatingActionButton fab;

    /**
     * The order of tabTitles fixes the page order. HomePagerAdapter and onPageSelected both
     * compare against these exact strings, so renaming a title means changing its case in getItem
     * and the assignFragment calls too. tabIcons pairs with the titles by index.
     */
    private String[] tabTitles = new String[] {"Store", "Status", "My Packs"};
    private int[] tabIcons = new int[] {R.drawable.icon_menu_home,
            R.drawable.icon_menu_status, R.drawable.icon_menu_my_moji};

    private TabIndicatorView tabIndicator;

    private HomePagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stickers_home);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), tabTitles);
        viewPager = (ViewPager) findViewById(R.id.container);
        // With only three pages, a limit of 3 keeps every page's fragment alive while the pager
        // lives, so switching tabs never rebuilds a page.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        tabIndicator = (TabIndicatorView) findViewById(R.id.main_tiv);
        tabIndicator.setTabIndicatorFactory(new TabIndicatorView.ViewPagerIndicatorFactory(viewPager, tabIcons));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 shows the fab and every other page hides it. Tab events are sent only
                // for pages after the first.
                if(position==0){
                    fab.show();
                }else{
                    fab.hide();
                    // The bounds check keeps the tabTitles lookup in range. For example, selecting
                    // page 2 finds "My Packs" and sends mypack_show_time, and page 1 finds
                    // "Status" and sends status_tab_show_time.
                    if(position<tabTitles.length&&position>=0){
                        if("Status".equals(tabTitles[position])){
                            EventTracker.trackEvent(StickersHomeActivity.this, "status_tab_show_time");
                        }else if("My Packs".equals(tabTitles[position])) {
                            EventTracker.trackEvent(StickersHomeActivity.this, "mypack_show_time");
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setCurrentItem(0);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        // A click opens the same dialog as onAddPack and also records an analytics event.
        fab.setOnClickListener(this::onAddButtonClick);
    }

    private void onAddButtonClick(View view) {
        showModeDialog();
        EventTracker.trackEvent(StickersHomeActivity.this, "main_add_click");
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // If the menu's class is named MenuBuilder, this calls its non-public
        // setOptionalIconsVisible(true) through reflection so overflow items show their icons. Any
        // reflection failure is printed and the menu still opens, just without icons.
        if (menu != null) {
            // Show icons in the overflow menu
            if (menu.getClass().getSimpleName().equalsIgnoreCase("MenuBuilder")) {
                try {
                    Method m = menu.getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_stickers_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled id returns true to consume the event, and any other id is passed to the
        // superclass.
        int id = item.getItemId();

        // The settings item is consumed without doing anything.
        if (id == R.id.action_settings) {
            return true;
        }else if(id == R.id.action_rate){
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.wasticker.custom.diwali.stickerpack")));
            return true;
        }else if(id == R.id.action_appwall){
            startActivity(new Intent(StickersHomeActivity.this, AppWallActivity.class));
            return true;
        }else if(id == R.id.action_privacy_policy){
            startActivity(new Intent(StickersHomeActivity.this, PrivacyActivity.class));
            return true;
        }else if(id == R.id.action_share){
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // The shared text is the share_content string with the store listing address appended
            // directly after it, offered through a chooser titled with title_share.
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_content) + "https://play.google.com/store/apps/details?id=com.wasticker.custom.diwali.stickerpack");
            startActivity(Intent.createChooser(shareIntent, getString(R.string.title_share)));
            EventTracker.trackEvent(this, "home_share_click");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected final void onEmojiCreated(ArrayList<Uri> selectedStickers) {
        // Created stickers go down the same path as picked images.
        onImagesPicked(selectedStickers);
    }

    @Override
    public final void onAddPack() {
        showModeDialog();
    }

    @Override
    protected final void onImagesPicked(ArrayList<Uri> uris) {
        // The picked URIs travel under the key "extra_picked_images", so StickerPackPickActivity
        // must read that same key.
        Intent intent = new Intent(this, StickerPackPickActivity.class);
        intent.putParcelableArrayListExtra("extra_picked_images", uris);
        startActivity(intent);
    }

    @Override
    protected final int getMaxImageCount() {
        // Returns a fixed limit of 30 to the inherited image-picking flow.
        return 30;
    }

    /**
     * fragments caches one fragment per title slot. getItem fills a slot on first use and returns
     * the same instance after that. FragmentStatePagerAdapter restores its own fragments when the
     * activity is recreated, so the constructor pulls those existing instances out of the manager
     * to keep the cached slots in step with them.
     */
    public static final class HomePagerAdapter extends FragmentStatePagerAdapter {

        String[] titles;
        Fragment[] fragments;
        private static final Field activeFragmentsField;

        static {
            Field f = null;
            try {
                Class<?> managerClass = Class.forName("android.support.v4.app.FragmentManagerImpl");
                f = managerClass.getDeclaredField("mActive");
                f.setAccessible(true);
            } catch (Exception e) {
                Logger.e(logTag, e.getMessage());
            }
            activeFragmentsField = f;
        }

        HomePagerAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            this.titles = titles;
            // The array has one slot per title, so getCount equals the number of titles.
            fragments = new Fragment[this.titles.length];
            // Reuse fragments the FragmentManager already holds
            try {
                // If activeFragmentsField is null, or mActive holds something other than an
                // ArrayList, the exception is caught and logged. Every slot then stays null, and
                // getItem creates fresh fragments. Fragments of other types in the list are
                // ignored.
                ArrayList<Fragment> activeFragments = (ArrayList) activeFragmentsField.get(fm);
                if(activeFragments!=null) {
                    for (Fragment fragment : activeFragments) {
                        if(fragment instanceof StoreFragment){
                            assignFragment("Store", fragment);
                        }else if(fragment instanceof WaStatusFragment){
                            assignFragment("Status", fragment);
                        }else if(fragment instanceof LocalFragment){
                            assignFragment("My Packs", fragment);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.e(logTag, e.getMessage());
            }
        }

        /**
         * Does a linear search for the title and stores the fragment in its slot. An unknown title
         * stores nothing. If the manager holds two fragments of the same type, the later one in
         * the list overwrites the earlier one.
         */
        private void assignFragment(String title, Fragment fragment) {
            for(int i=0;i<titles.length;i++){
                if(titles[i].equals(title)){
                    fragments[i] = fragment;
                    return;
                }
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Example: getItem(1) on an empty slot reads titles[1] as "Status", creates a
            // WaStatusFragment and stores it in slot 1. A title that no case matches leaves the
            // slot null, and null is returned.
            if(fragments[position] == null){
                switch (titles[position]){
                    case "Store":
                        fragments[position] = StoreFragment.newInstance();
                        break;
                    case "Status":
                        fragments[position] = WaStatusFragment.newInstance();
                        break;
                    case "My Packs":
                        fragments[position] = LocalFragment.newInstance();
                        break;
                }
            }

            return fragments[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }
}
