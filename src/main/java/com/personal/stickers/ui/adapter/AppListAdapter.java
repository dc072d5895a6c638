/*
 * Shows a list of app entries as icon images in a RecyclerView and opens the entry that is tapped.
 * The adapter keeps its own copy of the entries and captures a Context when it inflates a row.
 * Binding a row loads the entry's icon URL and installs a click listener. A click starts the
 * entry's package through its launcher activity when that package is installed, and otherwise
 * opens the entry's content URL with a view intent.
 */
package com.personal.stickers.ui.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.personal.stickers.model.config.AppEntry;
import com.personal.stickers.ui.holder.PlainViewHolder;
import com.personal.stickers.util.AppUtils;
import com.wasticker.custom.diwali.stickerpack.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter {
    private static final String logTag = "AppListAdapter";
    private List<AppEntry> items;
    /**
     * Assigned only in onCreateViewHolder, so launchItem does nothing until at least one row has
     * been created.
     */
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        PlainViewHolder plainViewHolder = (PlainViewHolder)holder;
        if (plainViewHolder != null && plainViewHolder.view != null) {
            AppEntry item = items.get(pos);
            if (item != null) {
                // The icon is loaded only when the inflated row root is a drawee view, but the
                // click listener is set either way.
                if (plainViewHolder.view instanceof SimpleDraweeView) {
                    ((SimpleDraweeView)plainViewHolder.view).setImageURI(item.iconUrl);
                }

                // The entry is captured at bind time, so a recycled holder's listener is replaced
                // with the new position's entry.
                plainViewHolder.view.setOnClickListener(
                        v -> launchItem(item, v)
                );
            }
        }
    }

    public AppListAdapter(List<AppEntry> appList) {
        setItems(appList);
    }

    /**
     * Copies the given entries into the adapter's own list instead of keeping the caller's list,
     * so later edits to that list show only after another setItems call; the list must not be
     * null.
     */
    public final void setItems(List<AppEntry> list) {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 开始创建ViewHolder
        context = parent.getContext();
        // The parent is passed so the layout params from the XML apply, and attachToRoot is false
        // because RecyclerView adds the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.apps_list_item_image, parent, false);
        return new PlainViewHolder(view);
    }

    private void launchItem(AppEntry app, View v) {
        if (context == null || app == null) {
            return ;
        }
        String packageName = app.packageName;
        String url = app.contentUrl;
        // The launch branch needs a non-empty package that AppUtils reports as installed;
        // otherwise the URL branch runs, and an entry with neither does nothing.
        if (!TextUtils.isEmpty(packageName) &&
            AppUtils.isAppInstalled(context, packageName)) {
            // 强制打开，先找到对应的包名，再找activity，启动
            PackageInfo packageInfo = null;
            if (!TextUtils.isEmpty(packageName)) {
                try {
                    // If the package cannot be resolved, NameNotFoundException leaves packageInfo
                    // null and the method returns without starting anything.
                    packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            if (packageInfo == null) {
                return ;
            }

            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mainIntent.setPackage(packageInfo.packageName);
            // Only launcher activities of this one package match; the first match is started, and
            // a package with no launcher activity does nothing.
            List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(mainIntent, 0);
            Iterator<ResolveInfo> iterator = apps.iterator();
            ResolveInfo resolveinfo = iterator.hasNext() ? iterator.next() : null;
            if (resolveinfo != null) {
                String pkgName = resolveinfo.activityInfo.packageName;
                String className = resolveinfo.activityInfo.name;
                // 设置ComponentName参数1:packagename参数2:MainActivity路径
                ComponentName cn = new ComponentName(pkgName, className);
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(cn);
                context.startActivity(intent);
            }

        } else if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                // A failure to start, such as no app handling the URI, is caught and printed, so
                // the tap has no visible effect.
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
