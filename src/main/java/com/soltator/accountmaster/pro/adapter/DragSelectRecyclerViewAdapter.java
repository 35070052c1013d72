package com.soltator.accountmaster.pro.adapter;

import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Keeps selection as a list of adapter positions. Positions are not shifted when items are added
 * or removed.
 */
public abstract class DragSelectRecyclerViewAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {
    private SelectionListener selectionListener;
    /**
     * Starting at -1 makes the first notifySelectionChanged report to the listener, even when the
     * count is 0.
     */
    private int selectedCount = -1;
    /**
     * -1 means no limit on how many items can be selected.
     */
    private int maxSelectionCount = -1;
    private ArrayList<Integer> selectedIndices = new ArrayList<>();

    private void notifySelectionChanged() {
        // The listener hears only changes in the count, so swapping one selected item for another
        // reports nothing.
        if (selectedCount == selectedIndices.size()) {
            return;
        }
        selectedCount = selectedIndices.size();
        if (selectionListener != null)
            selectionListener.onSelectionCountChanged(selectedCount);
    }

    /**
     * Clears the selection so that no items are selected.
     */
    public final void clearSelection() {
        selectedIndices.clear();
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    /**
     * Returns the number of currently selected views.
     */
    public final int getSelectedCount() {
        return selectedIndices.size();
    }

    /**
     * Returns all currently selected view positions as an array.
     */
    public final Integer[] getSelectedIndices() {
        return selectedIndices.toArray(new Integer[selectedIndices.size()]);
    }

    /**
     * Tells whether a view at the given position is currently selected.
     *
     * @param position The position of the view to check.
     */
    public final boolean isSelected(int position) {
        return selectedIndices.contains(position);
    }

    /**
     * Returns whether the item at the specified position can be selected. The
     * default implementation always returns true.
     *
     * @param position The position of the item in question.
     * @return True if the item can be selected, false otherwise.
     */
    public boolean isItemSelectable(int position) {
        return true;
    }

    /**
     * Restores selection from a previously saved instance state bundle.
     */
    public void restoreFromBundle(String key, Bundle bundle) {
        if (bundle != null && bundle.containsKey(key)) {
            // A key present with a null value leaves an empty selection and sends no notification.
            selectedIndices = (ArrayList<Integer>) bundle.getSerializable(key);
            if (selectedIndices == null) {
                selectedIndices = new ArrayList<>();
            } else {
                notifySelectionChanged();
            }
        }
    }

    /**
     * Saves the current state of the adapter selections.
     */
    public void saveInstanceState(Bundle outState) {
        // Uses the same key that restoreInstanceState reads.
        saveSelection("selected_indices", outState);
    }

    public void saveSelection(String key, Bundle outState) {
        outState.putSerializable(key, selectedIndices);
    }

    /**
     * Selects all items that may be selected.
     */
    public final void selectAll() {
        final int count = getItemCount();
        selectedIndices.clear();
        // Adds positions directly, so maxSelectionCount does not limit this call.
        for (int pos = 0; pos < count; pos++) {
            if (!isItemSelectable(pos))
                continue;
            selectedIndices.add(pos);
        }
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    /**
     * Selects all views between the start and end positions and deselects the
     * others within the given min and max positions.
     *
     * @param startPos The initial position of the first view in the current
     *                 drag-selection session.
     * @param endPos   The current position of the last view in the current
     *                 drag-selection session.
     * @param min      The minimum view position to change.
     * @param max      The maximum view position to change.
     */
    public final void selectRange(int startPos, int endPos, int min, int max) {
        // The start position itself is never changed. Every other position from min to max is
        // deselected.
        if (startPos == endPos) {
            for (int i = min; i <= max; i++) {
                if (i != startPos) {
                    setSelected(i, false);
                }
            }
            notifySelectionChanged();
            return;
        }

        // Dragging backwards, for example start 5, end 2, min 0, max 8. This selects 2..5 and
        // deselects 0..1 and 6..8. A min or max of -1 skips that trim.
        if (endPos < startPos) {
            for (int i = endPos; i <= startPos; i++) {
                setSelected(i, true);
            }
            if (min > -1 && min < endPos) {
                for (int i = min; i < endPos; i++) {
                    if (i != startPos) {
                        setSelected(i, false);
                    }
                }
            }
            if (max > -1) {
                for (int i = startPos + 1; i <= max; i++) {
                    setSelected(i, false);
                }
            }
        } else {
            // Dragging forwards, for example start 2, end 5, min 0, max 8. This selects 2..5 and
            // deselects 0..1 and 6..8.
            for (int i = startPos; i <= endPos; i++) {
                setSelected(i, true);
            }
            if (max > -1 && max > endPos) {
                for (int i = endPos + 1; i <= max; i++) {
                    if (i == startPos) {
                        continue;
                    }
                    setSelected(i, false);
                }
            }
            if (min > -1) {
                for (int i = min; i < startPos; i++) {
                    setSelected(i, false);
                }
            }
        }
        notifySelectionChanged();
    }

    /**
     * Maximum number of elements that can be selected
     *
     * @param maxSelectionCount The maximum elements that can be selected
     */
    public void setMaxSelectionCount(int maxSelectionCount) {
        this.maxSelectionCount = maxSelectionCount;
    }

    /**
     * Sets the selection state of the view at the given position to that of the
     * given {@code selected} parameter.
     *
     * @param position The position of the view to change.
     * @param selected True if the view is to be selected, false otherwise.
     */
    public final void setSelected(int position, boolean selected) {
        boolean canSelect = isItemSelectable(position);
        // An unselectable position takes the deselect branch even when selected is true, so it
        // loses any existing selection.
        if (canSelect && selected) {
            boolean countOK = maxSelectionCount == -1
                    || selectedIndices.size() < maxSelectionCount;
            if (!selectedIndices.contains(position) && countOK) {
                selectedIndices.add(position);
                notifyItemChanged(position);
            }
        } else if (selectedIndices.contains(position)) {
            // Integer.valueOf removes by value. remove(int) would remove by index instead.
            selectedIndices.remove(Integer.valueOf(position));
            notifyItemChanged(position);
        }
        notifySelectionChanged();
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    /**
     * Toggles the selection state of the view at the given position.
     *
     * @param position The position of the view to toggle.
     */
    public final boolean toggleSelected(int position) {
        // Returns true only when the item became selected. Deselecting, hitting the limit or an
        // unselectable item all return false.
        boolean canSelect = isItemSelectable(position);
        boolean isNowSelected = false;
        if (canSelect) {
            if (selectedIndices.contains(position)) {
                selectedIndices.remove(Integer.valueOf(position));
            } else if (maxSelectionCount == -1 || selectedIndices.size() < maxSelectionCount) {
                selectedIndices.add(position);
                isNowSelected = true;
            }
            notifyItemChanged(position);
        }
        notifySelectionChanged();
        return isNowSelected;
    }

    @Override
    @CallSuper
    public void onBindViewHolder(VH holder, int position) {
        // Tags the view with its holder so code that has only the view can recover the holder.
        // Subclasses must call super.
        holder.itemView.setTag(holder);
    }

    public void restoreInstanceState(Bundle in) {
        restoreFromBundle("selected_indices", in);
    }

    public interface SelectionListener {
        void onSelectionCountChanged(int count);
    }
}
