// Stand-in for the in-house recycler helper library (not served): an item decoration that puts a
// divider of a set height between rows, and optionally above the first and below the last.
package base.recycler.list;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerDecoration extends RecyclerView.ItemDecoration {

    private static final int DIVIDER_COLOR = 0x1F000000;

    private final boolean showTop;
    private final boolean showBottom;
    private final int heightPx;
    private final Paint paint = new Paint();

    private RecyclerDecoration(boolean showTop, boolean showBottom, int heightPx) {
        this.showTop = showTop;
        this.showBottom = showBottom;
        this.heightPx = heightPx;
        paint.setColor(DIVIDER_COLOR);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        outRect.top = position > 0 || showTop ? heightPx : 0;
        outRect.bottom = showBottom && position == state.getItemCount() - 1 ? heightPx : 0;
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            int top = child.getTop() + Math.round(child.getTranslationY());
            int bottom = child.getBottom() + Math.round(child.getTranslationY());
            if (position > 0 || showTop) {
                canvas.drawRect(child.getLeft(), top - heightPx, child.getRight(), top, paint);
            }
            if (showBottom && position == state.getItemCount() - 1) {
                canvas.drawRect(child.getLeft(), bottom, child.getRight(), bottom + heightPx, paint);
            }
        }
    }

    public static class Builder {
        private final RecyclerView recyclerView;
        private boolean showTop;
        private boolean showBottom;
        private int heightDp;

        public Builder(@NonNull RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        public Builder showTopDivider(boolean show) {
            showTop = show;
            return this;
        }

        public Builder showBottomDivider(boolean show) {
            showBottom = show;
            return this;
        }

        /** Height of each divider in dp. */
        public Builder setDividerHeight(int heightDp) {
            this.heightDp = heightDp;
            return this;
        }

        /** Builds the decoration and adds it to the RecyclerView. */
        public RecyclerDecoration build() {
            float density = recyclerView.getResources().getDisplayMetrics().density;
            RecyclerDecoration decoration = new RecyclerDecoration(showTop, showBottom, Math.round(heightDp * density));
            recyclerView.addItemDecoration(decoration);
            return decoration;
        }
    }
}
