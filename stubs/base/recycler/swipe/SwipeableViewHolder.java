// Stand-in for the in-house recycler helper library (not served): the view holder that binds one
// item and tells the list adapter whether and how its row can be swiped.
package base.recycler.swipe;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public abstract class SwipeableViewHolder<T> extends RecyclerView.ViewHolder {

    public SwipeableViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /** Shows the item in the row; the adapter calls it on every bind. */
    public void bind(@Nullable T item) {
    }

    /** The view that moves with the finger. */
    @Nullable
    public View getForegroundView() {
        return itemView;
    }

    /** The view uncovered by a swipe in the given ItemTouchHelper direction (LEFT or RIGHT). */
    @Nullable
    public View getBackgroundView(int direction) {
        return null;
    }

    /** A dismissible row is removed from the list when swiped. */
    public boolean isDismissible() {
        return false;
    }

    /** Whether a swipe may uncover the row's background, its action menu. */
    public boolean canRevealActionMenu() {
        return true;
    }

    public boolean hasLeftBackground() {
        return true;
    }

    public boolean hasRightBackground() {
        return true;
    }
}
