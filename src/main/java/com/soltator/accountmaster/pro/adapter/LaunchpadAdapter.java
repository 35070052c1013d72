/*
 * Shows MultiInfo rows in item_launchpad_app and keeps its own list in step with single-row
 * changes. Taps on the row and on the Add button both go to onRowClick, which uses isInstall to
 * call onOpenClick or onAddClick, and long presses go to a separate listener. contains,
 * findExisting, update and remove all find a row through indexOf, which matches on package name
 * and user id, so a caller can pass a fresh MultiInfo with the same key. add, update and remove
 * notify only the affected index, which keeps RecyclerView's animations.
 */
package com.soltator.accountmaster.pro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soltator.accountmaster.pro.R;
import com.soltator.accountmaster.pro.model.MultiInfo;

import java.util.ArrayList;
import java.util.List;

import app.virtual.ImageLoader;
import app.virtual.VirtualAppManager;

/**
 * Home's saved rows. A tap on an installed row opens it; a row not yet installed shows an Add
 * action instead. Rows are matched by package name and user id.
 */
public class LaunchpadAdapter extends RecyclerView.Adapter<LaunchpadAdapter.ItemViewHolder> {
    private Context context;
    /**
     * setData copies the elements into this list, so later changes to the caller's list do not
     * reach the adapter, though the MultiInfo objects themselves are shared.
     */
    private List<MultiInfo> items = new ArrayList<>();
    private AppActionListener listener;
    private AppLongClickListener longClickListener;

    public LaunchpadAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_launchpad_app, parent, false);
        ItemViewHolder holder = new ItemViewHolder(view);
        view.setOnClickListener(v -> onRowClick(holder, v));
        // The button handles its own tap, so a tap on it reaches onRowClick once, with the button
        // as the view.
        holder.addButton.setOnClickListener(v -> onRowClick(holder, v));
        view.setOnLongClickListener(v -> {
            int pos = holder.getBindingAdapterPosition();
            // Returns false when there is no listener or no position, so the press is not
            // consumed.
            return pos != RecyclerView.NO_POSITION && longClickListener != null
                    && longClickListener.onLongClick(items.get(pos));
        });
        return holder;
    }

    private void onRowClick(ItemViewHolder holder, View view) {
        // The position is read at tap time, so taps still match rows that add or remove have
        // moved.
        int pos = holder.getBindingAdapterPosition();
        if (pos == RecyclerView.NO_POSITION || listener == null) {
            return;
        }
        MultiInfo item = items.get(pos);
        if (item.isInstall()) {
            listener.onOpenClick(pos, item, view);
        } else {
            listener.onAddClick(pos, item);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        MultiInfo item = items.get(position);
        ImageLoader.getInstance().loadBytes(context, item.getAppIcon(), holder.appIcon, R.mipmap.ic_launcher);
        holder.appName.setText(item.getAppName());
        if (item.isInstall()) {
            // Installed rows show the account title for the row's user id.
            holder.appSummary.setText(VirtualAppManager.getInstance().getAccountTitle(context, item.getUserId()));
            holder.addButton.setVisibility(View.GONE);
        } else {
            holder.appSummary.setText(R.string.screen_not_cloned);
            holder.addButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setData(List<MultiInfo> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    private int indexOf(MultiInfo info) {
        for (int i = 0; i < items.size(); i++) {
            MultiInfo item = items.get(i);
            // TextUtils.equals treats two null names as equal. For example, with rows (a,0) and
            // (a,1), a query for (a,1) returns 1, and when keys repeat the first match wins.
            if (TextUtils.equals(item.getPkgName(), info.getPkgName()) && item.getUserId() == info.getUserId()) {
                return i;
            }
        }
        return -1;
    }

    public boolean contains(MultiInfo info) {
        return indexOf(info) >= 0;
    }

    public MultiInfo findExisting(MultiInfo info) {
        int index = indexOf(info);
        return index >= 0 ? items.get(index) : null;
    }

    public void add(MultiInfo info) {
        // There is no duplicate check, so a second row with an existing key is never returned by
        // indexOf, because the earlier row matches first.
        items.add(info);
        notifyItemInserted(items.size() - 1);
    }

    public void update(MultiInfo info) {
        int index = indexOf(info);
        if (index >= 0) {
            // Replaces the stored object with the one passed in. An unknown key changes nothing
            // and adds no row.
            items.set(index, info);
            notifyItemChanged(index);
        }
    }

    public void remove(MultiInfo info) {
        int index = indexOf(info);
        if (index >= 0) {
            items.remove(index);
            // notifyItemRemoved lets the later rows move up one index with an animation instead of
            // a full refresh.
            notifyItemRemoved(index);
        }
    }

    public void setAppClickListener(AppActionListener listener) {
        this.listener = listener;
    }

    public void setAppOnLongClickListener(AppLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public interface AppActionListener {
        void onAddClick(int pos, MultiInfo item);

        void onOpenClick(int pos, MultiInfo item, View view);
    }

    public interface AppLongClickListener {
        boolean onLongClick(MultiInfo item);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView appIcon;
        TextView appName;
        TextView appSummary;
        TextView addButton;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.item_app_icon);
            appName = itemView.findViewById(R.id.item_app_name);
            appSummary = itemView.findViewById(R.id.item_app_summary);
            addButton = itemView.findViewById(R.id.btn_add);
        }
    }
}
