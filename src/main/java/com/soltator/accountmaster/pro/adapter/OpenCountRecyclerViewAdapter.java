/*
 * Feeds a RecyclerView with one row per AppOpenCount, showing the app's icon, its name and a
 * pluralised open count. setData replaces the whole backing list and asks for a full rebind.
 * onCreateViewHolder inflates item_open_count rows, and onBindViewHolder fills a cached holder
 * from the item at its position.
 */
package com.soltator.accountmaster.pro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soltator.accountmaster.pro.R;
import com.soltator.accountmaster.pro.model.AppOpenCount;

import java.util.ArrayList;
import java.util.List;

import app.virtual.ImageLoader;

/**
 * Summary rows: each app opened this session and how many times.
 */
public class OpenCountRecyclerViewAdapter extends RecyclerView.Adapter<OpenCountRecyclerViewAdapter.ItemViewHolder> {
    private Context context;
    /**
     * Owned by the adapter and starts empty, so getItemCount returns 0 until setData runs.
     */
    private List<AppOpenCount> items = new ArrayList<>();

    public OpenCountRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToParent is false because the RecyclerView attaches the row itself; the parent is
        // passed only so the row's layout params come from it.
        return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_open_count, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        AppOpenCount item = items.get(position);
        ImageLoader.getInstance().loadBytes(context, item.getAppIcon(), holder.appIcon, R.mipmap.ic_launcher);
        holder.appName.setText(item.getAppName());
        // The count is passed twice: the first value picks the plural form and the second fills
        // the format placeholder, so a count of 1 can read differently from a count of 3.
        holder.count.setText(context.getResources().getQuantityString(R.plurals.screen_open_count, item.getCount(), item.getCount()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setData(List<AppOpenCount> list) {
        // Clearing and then adding copies the caller's elements, so later changes to the caller's
        // list don't reach the adapter until setData is called again; a null list throws from
        // addAll.
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Looks up the three row views once per inflated row, so each rebind reuses them instead of
     * searching the view tree again.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView appIcon;
        TextView appName;
        TextView count;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.item_app_icon);
            appName = itemView.findViewById(R.id.item_app_name);
            count = itemView.findViewById(R.id.item_open_count);
        }
    }
}
