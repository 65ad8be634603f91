/*
 * Lays out items horizontally with a LinearLayoutManager and snaps them with a LinearSnapHelper.
 * The scroll listener reports drag starts and in-flight offsets, and when scrolling goes idle,
 * settle() makes the snapped view current and notifies both listener lists. currentPosition stays
 * NO_POSITION until scrollToPosition or a settle sets it. Until then, onScrollStart and onScroll
 * are not sent, and fling skips its one-item limit and falls back to the normal fling. onLayout
 * pads both sides by half the free width and reapplies the scale transformer to every child.
 */
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for com.yarolegovich:discrete-scrollview's DiscreteScrollView, which no registry
 * serves; only the members this app calls. A horizontal RecyclerView whose items settle one at a
 * time at its centre: when a scroll comes to rest, the centred item is current and the listeners
 * hear onScrollEnd(holder, position); the item transformer scales items by their distance from
 * the centre.
 */
public class DiscreteScrollView extends RecyclerView {

    public interface ScrollStateChangeListener<T extends ViewHolder> {
        void onScrollStart(@NonNull T currentItemHolder, int adapterPosition);

        void onScrollEnd(@NonNull T currentItemHolder, int adapterPosition);

        void onScroll(float scrollPosition, int currentPosition, int newPosition,
                      @Nullable T currentHolder, @Nullable T newCurrent);
    }

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(@Nullable T viewHolder, int adapterPosition);
    }

    private final List<ScrollStateChangeListener> scrollStateChangeListeners = new ArrayList<>();
    private final List<OnItemChangedListener> onItemChangedListeners = new ArrayList<>();
    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private ScaleTransformer itemTransformer;
    private boolean slideOnFling;
    private int slideOnFlingThreshold;
    private int currentPosition = NO_POSITION;

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false));
        setClipToPadding(false);
        snapHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                ViewHolder holder = currentPosition == NO_POSITION ? null : findViewHolderForAdapterPosition(currentPosition);
                if (newState == SCROLL_STATE_DRAGGING && holder != null) {
                    for (ScrollStateChangeListener listener : scrollStateChangeListeners) {
                        listener.onScrollStart(holder, currentPosition);
                    }
                } else if (newState == SCROLL_STATE_IDLE) {
                    settle();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                transformItems();
                View centre = snapHelper.findSnapView(getLayoutManager());
                if (centre == null || currentPosition == NO_POSITION) return;
                int newPosition = getChildAdapterPosition(centre);
                ViewHolder current = findViewHolderForAdapterPosition(currentPosition);
                float scrolled = current == null ? 0 : -offsetFromCentre(current.itemView);
                for (ScrollStateChangeListener listener : scrollStateChangeListeners) {
                    listener.onScroll(scrolled, currentPosition, newPosition, current, getChildViewHolder(centre));
                }
            }
        });
    }

    /**
     * Pads both sides by half the free width, so the first and last items can reach the centre;
     * when the padding changes, the current item is placed again at the centre.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() > 0) {
            int padding = Math.max(0, (getWidth() - getChildAt(0).getWidth()) / 2);
            if (padding != getPaddingLeft()) {
                setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
                if (currentPosition != NO_POSITION) {
                    ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(currentPosition, 0);
                    super.onLayout(changed, l, t, r, b);
                }
            }
            transformItems();
        }
    }

    /** The centred item becomes current; the listeners hear of it. */
    private void settle() {
        View centre = snapHelper.findSnapView(getLayoutManager());
        if (centre == null) return;
        int position = getChildAdapterPosition(centre);
        ViewHolder holder = getChildViewHolder(centre);
        for (ScrollStateChangeListener listener : scrollStateChangeListeners) {
            listener.onScrollEnd(holder, position);
        }
        if (position != currentPosition) {
            currentPosition = position;
            for (OnItemChangedListener listener : onItemChangedListeners) {
                listener.onCurrentItemChanged(holder, position);
            }
        }
    }

    /** The item's distance from the centre, in item widths. */
    private float offsetFromCentre(View item) {
        float itemCentre = (item.getLeft() + item.getRight()) / 2f;
        return item.getWidth() == 0 ? 0 : (itemCentre - getWidth() / 2f) / item.getWidth();
    }

    private void transformItems() {
        if (itemTransformer == null) return;
        for (int i = 0; i < getChildCount(); i++) {
            itemTransformer.transformItem(getChildAt(i), offsetFromCentre(getChildAt(i)));
        }
    }

    /** Below the threshold, or with slide on fling off, a fling moves one item at most. */
    @Override
    public boolean fling(int velocityX, int velocityY) {
        if ((!slideOnFling || Math.abs(velocityX) < slideOnFlingThreshold) && currentPosition != NO_POSITION
                && getAdapter() != null) {
            int target = currentPosition + Integer.signum(velocityX);
            smoothScrollToPosition(Math.max(0, Math.min(getAdapter().getItemCount() - 1, target)));
            return true;
        }
        return super.fling(velocityX, velocityY);
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        currentPosition = position;
    }

    public void addScrollStateChangeListener(@NonNull ScrollStateChangeListener<?> scrollStateChangeListener) {
        scrollStateChangeListeners.add(scrollStateChangeListener);
    }

    public void addOnItemChangedListener(@NonNull OnItemChangedListener<?> onItemChangedListener) {
        onItemChangedListeners.add(onItemChangedListener);
    }

    public void setItemTransformer(ScaleTransformer transformer) {
        itemTransformer = transformer;
    }

    public void setSlideOnFling(boolean result) {
        slideOnFling = result;
    }

    public void setSlideOnFlingThreshold(int threshold) {
        slideOnFlingThreshold = threshold;
    }
}
