/*
 * Lists apps with an icon, a name, an account summary and an action button. setData replaces the
 * rows. Each bind asks VirtualAppManager for the app's installed user count, writes it into the
 * item's userId, then shows the account title for that id. Button presses go to
 * ItemClickListener.onCloneClick with the bound item, and refreshAll rebinds every row so counts
 * and titles are recomputed.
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
import java.util.List;

import app.virtual.ImageLoader;
import app.virtual.VirtualAppManager;

public class HomeSystemAdapter extends RecyclerView.Adapter<HomeSystemAdapter.ItemViewHolder> {
    public static final String REFRESH_ITEM = "refresh_item";
    private Context context;
    private List<MultiInfo> items = new ArrayList<>();
    private ItemClickListener itemListener;


    public HomeSystemAdapter(Context context) {
        this.context = context;
    }

    /**
     * With no listener set, button presses do nothing.
     */
    private void handleCloneClick(MultiInfo appModel, View view) {
        if (itemListener != null) {
            itemListener.onCloneClick(appModel);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        MultiInfo item = items.get(position);
        ImageLoader.getInstance()
                .loadBytes(context, item.getAppIcon(), holder.getAppIcon(), R.mipmap.ic_launcher);
        holder.getAppName().setText(item.getAppName());
        // The count overwrites userId on every bind, and the title is then read from that stored
        // value; with two installed users, for example, userId becomes 2 and the title is
        // requested for 2.
        int installedUserCount = VirtualAppManager.getInstance().getInstalledUserCount(item);
        item.setUserId(installedUserCount);
        String accountTitle = VirtualAppManager.getInstance().getAccountTitle(context, item.getUserId());
        holder.getAppSummary().setText(accountTitle);
        holder.getHandleButton().setOnClickListener(view -> handleCloneClick(item, view));
    }

    @NonNull
    @Override
    public HomeSystemAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so its layout params apply and
        // RecyclerView adds the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_home_system, parent, false);
        return new ItemViewHolder(view);
    }

    public void setData(List<MultiInfo> list) {
        // Copies into the same list instance; a null list throws NullPointerException from addAll
        // after the old rows are already cleared.
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void refreshAll() {
        // Rebinds each row one by one, which reruns the user-count lookup in onBindViewHolder.
        for (int i = 0; i < items.size(); i++) {
            notifyItemChanged(i);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItemListener(ItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    public interface ItemClickListener {
        void onCloneClick(MultiInfo appModel);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView appIcon;
        private TextView appName;
        private TextView appSummary;
        private TextView handleButton;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.item_app_icon);
            appName = itemView.findViewById(R.id.item_app_name);
            appSummary = itemView.findViewById(R.id.item_app_summary);
            handleButton = itemView.findViewById(R.id.btn_handle);
        }

        public ImageView getAppIcon() {
            return appIcon;
        }

        public TextView getAppName() {
            return appName;
        }

        public TextView getAppSummary() {
            return appSummary;
        }

        public TextView getHandleButton() {
            return handleButton;
        }
    }
}
