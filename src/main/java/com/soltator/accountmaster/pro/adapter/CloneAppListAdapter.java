/*
 * Shows app entries in a RecyclerView with drag selection from DragSelectRecyclerViewAdapter, plus
 * one ad row mixed into the list. setItems copies the given apps and, unless showAd is false,
 * inserts a marker entry named "NATIVE_AD". getItemViewType spots that marker, so binding fills
 * either an app row or the ad row. App rows show icon, name and a check icon that mirrors the base
 * class selection. They pass clicks and selectability to the ItemEventListener, which is called
 * without a null check. setBannerAd stores a banner and rebinds the marker row so the banner moves
 * into that row's container.
 */
package com.soltator.accountmaster.pro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.soltator.accountmaster.pro.R;
import com.soltator.accountmaster.pro.model.MultiInfo;

import java.util.ArrayList;
import java.util.List;

import app.virtual.AppIconUtils;
import app.virtual.BackgroundTaskRunner;

public class CloneAppListAdapter extends DragSelectRecyclerViewAdapter<RecyclerView.ViewHolder> {
    public static final String TAG = "CloneAppListAdapter";
    /**
     * Only onCreateViewHolder checks for this type, wrapping headerView; getItemViewType returns
     * TYPE_AD or TYPE_ITEM alone.
     */
    private static final int TYPE_HEADER = -2;
    public static final int TYPE_ITEM = 0;
    private static final int TYPE_AD = 1;
    private Context context;
    private LayoutInflater inflater;
    private List<MultiInfo> items;
    private View headerView;
    private ItemEventListener itemEventListener;
    /**
     * True unless the two-argument constructor passes false, in which case setItems adds no ad
     * marker.
     */
    private boolean showAd = true;
    private UnifiedNativeAd nativeAd;
    private boolean nativeAdLoaded = false;
    private AdView bannerAd;
    /**
     * Reset by setBannerAd and set once a bind has placed the banner in an ad row.
     */
    private boolean bannerAttached;

    public CloneAppListAdapter(Context context) {
        initialize(context);
    }
    public CloneAppListAdapter(Context context,boolean showAd) {
        this.showAd = showAd;
        initialize(context);
    }

    private void initialize(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        headerView = new View(context);
        // Full span makes the header cover every column of a staggered grid; the 60dp height is
        // converted to pixels for the current screen.
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, BackgroundTaskRunner.dpToPx(context, 60));
        layoutParams.setFullSpan(true);
        headerView.setLayoutParams(layoutParams);
        items = new ArrayList<>();
    }

    private void onItemClick(MultiInfo item, int position, View view) {
        itemEventListener.onItemClick(item, position);
    }

    @Override
    public boolean isItemSelectable(int position) {
        // The base class selection methods (setSelected, toggleSelected, selectAll) ask this for
        // each position, so the listener decides whether the ad row or any app can be selected.
        return itemEventListener.canSelect(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        MultiInfo item = getItem(position);
        // Any item whose app name equals "NATIVE_AD" exactly is the ad slot; with ten apps the
        // marker sits at index 6, so getItemViewType(6) returns TYPE_AD and every other position
        // returns TYPE_ITEM.
        if (item != null && !TextUtils.isEmpty(item.getAppName()) && item.getAppName().equals("NATIVE_AD")) {
            return TYPE_AD;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Lets the base class tag the item view with its holder before this method fills it.
        super.onBindViewHolder(viewHolder, position);
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_ITEM:
                MultiInfo item = items.get(position);
                if (item != null) {
                    CloneAppItemViewHolder holder = (CloneAppItemViewHolder) viewHolder;
                    holder.getAppIcon().setImageDrawable(AppIconUtils.toDrawable(item.getAppIcon()));
                    holder.getAppName().setText(item.getAppName());
                    // Selection is stored by adapter position, so positions after the ad row count
                    // the marker as one of the rows.
                    if (isSelected(position)) {
                        holder.getCheckIcon().setImageResource(R.drawable.ic_check_sel);
                    } else {
                        holder.getCheckIcon().setImageResource(R.drawable.ic_no_check);
                    }
                    // The listener gets the position as it was at bind time, captured together
                    // with the item.
                    holder.itemView.setOnClickListener(view -> onItemClick(item, position, view));
                }
                break;
            case TYPE_AD:
                AdViewHolder adHolder = ((AdViewHolder) viewHolder);
                if (bannerAd != null) {
                    // A view can have only one parent, so the banner is first removed from any
                    // FrameLayout holding it, such as an earlier ad row, before it is added here.
                    ViewParent parent = bannerAd.getParent();
                    if (parent instanceof FrameLayout) {
                        ((FrameLayout) parent).removeAllViews();
                    }
                    adHolder.adContainer.removeAllViews();
                    adHolder.adContainer.addView(bannerAd);
                    adHolder.adContainer.setVisibility(View.VISIBLE);
                    bannerAttached = true;
                } else {
                    // Until a banner is set, a placeholder layout fills the container; it is
                    // inflated unattached and added by hand after the container is emptied.
                    View placeholder = LayoutInflater.from(context).inflate(R.layout.layout_banner_temp, adHolder.adContainer, false);
                    adHolder.adContainer.removeAllViews();
                    adHolder.adContainer.addView(placeholder);
                }
                adHolder.adContainer.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new CloneAppItemViewHolder(this.headerView);
        } else if (viewType != TYPE_ITEM) {
            return new AdViewHolder(inflater.inflate(R.layout.native_ad_container, null));
        } else {
            return new CloneAppItemViewHolder(inflater.inflate(R.layout.item_clone_app, null));
        }
    }

    public MultiInfo getItem(int position) {
        return items.get(position);
    }

    /**
     * Returns the adapter's own list, marker included, so changes made through it are not reported
     * to the RecyclerView.
     */
    public List<MultiInfo> getItems() {
        return items;
    }

    public void setBannerAd(AdView bannerAd) {
        this.bannerAd = bannerAd;
        bannerAttached = false;
        // Only the first marker row is rebound; with no marker (empty list or showAd false)
        // nothing is redrawn and the banner waits for a later bind of an ad row.
        for (int i = 0; i < items.size(); i++) {
            if ("NATIVE_AD".equals(items.get(i).getAppName())) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    public class CloneAppItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView appIcon;
        private TextView appName;
        private ImageView checkIcon;

        public CloneAppItemViewHolder(View itemView) {
            super(itemView);
            this.appIcon = itemView.findViewById(R.id.item_app_icon);
            this.appName = itemView.findViewById(R.id.item_app_name);
            this.checkIcon = itemView.findViewById(R.id.item_app_checked);
        }

        public ImageView getAppIcon() {
            return this.appIcon;
        }

        public TextView getAppName() {
            return this.appName;
        }

        public ImageView getCheckIcon() {
            return this.checkIcon;
        }
    }
    public class AdViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout adContainer;

        public AdViewHolder(View view) {
            super(view);
            adContainer = view.findViewById(R.id.fl_ad);
        }
    }
    public interface ItemEventListener {
        void onItemClick(MultiInfo item, int position);
        boolean canSelect(int position);
        void onSelectionChanged();
    }

    public void setNativeAd(UnifiedNativeAd ad) {
        nativeAd = ad;
        // Stores the ad and rebinds the first marker row; nativeAdLoaded turns true only when a
        // marker is found.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getAppName().equals("NATIVE_AD")) {
                nativeAdLoaded = true;
                notifyItemChanged(i);
                break;
            }
        }
    }

    // Inserts the ad placeholder at position 6, or at the end of shorter lists.
    private void addAdPlaceholder() {
        // Null or empty lists get no marker, so an empty list stays empty.
        if (items == null) {
            return;
        }
        if (items.isEmpty()) {
            return;
        }
        // Worked cases: 10 apps puts the marker at index 6 for 11 rows; 4 apps appends it at index
        // 4 for 5 rows; exactly 6 apps appends it at index 6.
        if (items.size() > 6) {
            MultiInfo adItem = new MultiInfo();
            adItem.setAppName("NATIVE_AD");
            items.add(6, adItem);
        } else {
            MultiInfo adItem = new MultiInfo();
            adItem.setAppName("NATIVE_AD");
            items.add(adItem);
        }
    }

    public void setItems(List<MultiInfo> apps) {
        // Clearing and notifying first drops the old rows before the list is replaced; selection
        // indices held by the base class are left untouched.
        items.clear();
        notifyDataSetChanged();
        // The marker is added to this copy, never to the caller's list; a null apps list throws
        // NullPointerException here.
        items = new ArrayList<>(apps);
        if (showAd) {
            addAdPlaceholder();
        }
        notifyDataSetChanged();
    }

    public void setItemEventListener(ItemEventListener itemEventListener) {
        this.itemEventListener = itemEventListener;
    }

}
