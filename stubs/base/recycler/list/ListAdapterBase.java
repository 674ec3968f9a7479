// Stand-in for the in-house recycler helper library (not served): a list adapter that binds its
// items to SwipeableViewHolders, reports clicks and long clicks, and lets rows be swiped.
package base.recycler.list;

import android.graphics.Canvas;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import base.recycler.swipe.SwipeableViewHolder;

public abstract class ListAdapterBase<T, VH extends SwipeableViewHolder<T>> extends RecyclerView.Adapter<VH> {

    public interface ItemListener<T> {
        void onItemClick(T item, int position, int viewType);

        void onItemLongClick(T item, int position, int viewType);
    }

    public interface ItemActionListener<T> {
        /** A row was swiped past the threshold in the given ItemTouchHelper direction. */
        void onSwipe(T item, int position, int direction);

        /** The swipe gesture of that row has settled. */
        void onSwipeEnded(T item, int position, int direction);
    }

    private static final int[] DIRECTIONS = {ItemTouchHelper.LEFT, ItemTouchHelper.RIGHT};

    private List<T> data = new ArrayList<>();
    private ItemListener<T> itemListener;
    private ItemActionListener<T> itemActionListener;
    private final ItemTouchHelper touchHelper = new ItemTouchHelper(new SwipeCallback());
    /** The row a swipe left open over its action menu, and the direction it was swiped. */
    private int revealedPosition = RecyclerView.NO_POSITION;
    private int revealedDirection;
    /** The last swipe, reported as ended once its row settles. */
    private T swipedItem;
    private int swipedPosition = RecyclerView.NO_POSITION;
    private int swipedDirection;

    public List<T> getData() {
        return data;
    }

    public List<T> getItems() {
        return data;
    }

    public void setItems(List<T> items) {
        data = items != null ? items : new ArrayList<>();
        revealedPosition = RecyclerView.NO_POSITION;
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public ItemListener<T> getItemListener() {
        return itemListener;
    }

    public void setItemListener(ItemListener<T> itemListener) {
        this.itemListener = itemListener;
    }

    public void setItemActionListener(ItemActionListener<T> itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    /** Rebinds every row. */
    public void notifyItemsChanged() {
        notifyItemRangeChanged(0, getItemCount());
    }

    /** Slides the row left open by a swipe back over its action menu. */
    public void closeActionMenu() {
        int position = revealedPosition;
        revealedPosition = RecyclerView.NO_POSITION;
        if (position != RecyclerView.NO_POSITION) {
            notifyItemChanged(position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.bind(getItem(position));
        holder.itemView.setOnClickListener(view -> {
            int current = holder.getAdapterPosition();
            if (itemListener != null && current != RecyclerView.NO_POSITION) {
                itemListener.onItemClick(getItem(current), current, holder.getItemViewType());
            }
        });
        holder.itemView.setOnLongClickListener(view -> {
            int current = holder.getAdapterPosition();
            if (itemListener == null || current == RecyclerView.NO_POSITION) {
                return false;
            }
            itemListener.onItemLongClick(getItem(current), current, holder.getItemViewType());
            return true;
        });
        moveForeground(holder, position == revealedPosition ? openOffset(holder, revealedDirection) : 0f);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        touchHelper.attachToRecyclerView(null);
    }

    /** The translation that uncovers the whole background of the given direction. */
    private static float openOffset(SwipeableViewHolder<?> holder, int direction) {
        View background = holder.getBackgroundView(direction);
        float width = background != null ? background.getWidth() : 0f;
        return direction == ItemTouchHelper.LEFT ? -width : width;
    }

    /**
     * Moves the foreground by dX and shows only the background it uncovers. A row that cannot be
     * dismissed moves no further than that background's width.
     */
    private static void moveForeground(SwipeableViewHolder<?> holder, float dX) {
        View foreground = holder.getForegroundView();
        if (foreground == null) {
            return;
        }
        View shown = dX < 0 ? holder.getBackgroundView(ItemTouchHelper.LEFT)
                : dX > 0 ? holder.getBackgroundView(ItemTouchHelper.RIGHT) : null;
        if (!holder.isDismissible() && shown != null && shown.getWidth() > 0) {
            dX = Math.max(-shown.getWidth(), Math.min(shown.getWidth(), dX));
        }
        foreground.setTranslationX(dX);
        for (int direction : DIRECTIONS) {
            View background = holder.getBackgroundView(direction);
            if (background != null) {
                background.setVisibility(background == shown ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    private class SwipeCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            SwipeableViewHolder<?> holder = (SwipeableViewHolder<?>) viewHolder;
            if (!holder.isDismissible() && !holder.canRevealActionMenu()) {
                return 0;
            }
            int swipeFlags = (holder.hasLeftBackground() ? ItemTouchHelper.LEFT : 0)
                    | (holder.hasRightBackground() ? ItemTouchHelper.RIGHT : 0);
            return makeMovementFlags(0, swipeFlags);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                              @NonNull RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            int position = viewHolder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            T item = getItem(position);
            if (((SwipeableViewHolder<?>) viewHolder).isDismissible()) {
                data.remove(position);
                notifyItemRemoved(position);
            } else {
                closeActionMenu();
                revealedPosition = position;
                revealedDirection = direction;
                notifyItemChanged(position);
            }
            swipedItem = item;
            swipedPosition = position;
            swipedDirection = direction;
            if (itemActionListener != null) {
                itemActionListener.onSwipe(item, position, direction);
            }
        }

        @Override
        public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView,
                                @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                int actionState, boolean isCurrentlyActive) {
            moveForeground((SwipeableViewHolder<?>) viewHolder, dX);
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            SwipeableViewHolder<?> holder = (SwipeableViewHolder<?>) viewHolder;
            int position = holder.getAdapterPosition();
            boolean open = position != RecyclerView.NO_POSITION && position == revealedPosition;
            moveForeground(holder, open ? openOffset(holder, revealedDirection) : 0f);
            if (swipedPosition != RecyclerView.NO_POSITION) {
                int endedPosition = swipedPosition;
                swipedPosition = RecyclerView.NO_POSITION;
                if (itemActionListener != null) {
                    itemActionListener.onSwipeEnded(swipedItem, endedPosition, swipedDirection);
                }
                swipedItem = null;
            }
        }
    }
}
