/*
 * Binds MultiInfo rows into item_app_list and reports each tap, with its position and item, to one
 * AppClickListener. A set of positions marks the rows in progress. onBindViewHolder reads that set
 * on every bind to swap the progress view and the clone label, and showLoading and hideLoading
 * redraw only the row they touch. setData replaces the rows and clears every mark.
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
import com.soltator.accountmaster.pro.model.MultiInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.virtual.ImageLoader;

/**
 * The device's apps to clone. A row being cloned shows a progress view in place of its Clone label.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ItemViewHolder> {
    private Context context;
    private List<MultiInfo> items = new ArrayList<>();
    /**
     * The set is keyed by adapter position, not by item, so a mark belongs to whatever row sits at
     * that index. Because it is a set, calling showLoading twice for the same position is
     * harmless.
     */
    private Set<Integer> loadingPositions = new HashSet<>();
    private AppClickListener listener;

    public AppListAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_app_list, parent, false);
        ItemViewHolder holder = new ItemViewHolder(view);
        view.setOnClickListener(v -> {
            // The position is NO_POSITION while the row is being removed or the data is being
            // rebound, and such taps are dropped.
            int pos = holder.getBindingAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && listener != null) {
                listener.onAppClick(pos, items.get(pos));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        MultiInfo item = items.get(position);
        ImageLoader.getInstance().loadBytes(context, item.getAppIcon(), holder.appIcon, R.mipmap.ic_launcher);
        holder.appName.setText(item.getAppName());
        // Both visibilities are set on every bind, so a recycled view never keeps the previous
        // row's state.
        boolean loading = loadingPositions.contains(position);
        holder.progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        holder.cloneButton.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setData(List<MultiInfo> list) {
        items.clear();
        items.addAll(list);
        // The old positions would point at new rows, so the marks are cleared along with the old
        // data.
        loadingPositions.clear();
        notifyDataSetChanged();
    }

    public void showLoading(int pos) {
        loadingPositions.add(pos);
        notifyItemChanged(pos);
    }

    public void hideLoading(int pos) {
        // pos is boxed to an Integer, so the matching mark is removed. An unmarked position is
        // only redrawn.
        loadingPositions.remove(pos);
        notifyItemChanged(pos);
    }

    public void setAppClickListener(AppClickListener listener) {
        this.listener = listener;
    }

    public interface AppClickListener {
        void onAppClick(int position, MultiInfo appModel);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView appIcon;
        TextView appName;
        TextView cloneButton;
        View progress;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.item_app_icon);
            appName = itemView.findViewById(R.id.item_app_name);
            cloneButton = itemView.findViewById(R.id.btn_handle);
            progress = itemView.findViewById(R.id.item_progress);
        }
    }
}
