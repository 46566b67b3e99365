/*
 * getItemOffsets splits each column gap between neighbouring cells by column index and puts
 * rowSpacing above every row after the first, taking items to fill rows in order from position 0,
 * one cell each.
 */
package cn.welbero.measurement_speed.tool;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing for a vertical grid of spanCount columns, in pixels: rowSpacing between rows and
 * columnSpacing between columns, none at the outer edges. Each column gives up about the same
 * width, so the cells stay about equally wide.
 */
public class GridLayoutItemDecorain extends RecyclerView.ItemDecoration {

    /**
     * Must be positive; position % 0 would throw ArithmeticException.
     */
    public int spanCount;
    public int rowSpacing;
    public int columnSpacing;

    public GridLayoutItemDecorain(int spanCount, int rowSpacing, int columnSpacing) {
        this.spanCount = spanCount;
        this.rowSpacing = rowSpacing;
        this.columnSpacing = columnSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view being removed has no adapter position; its offsets are left as RecyclerView
        // passed them.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % spanCount;
        // e.g. 4 columns and 10 px give left/right 0/8, 2/5, 5/3, 7/0
        outRect.left = column * columnSpacing / spanCount;
        outRect.right = columnSpacing - (column + 1) * columnSpacing / spanCount;
        // every row but the first keeps rowSpacing above it
        outRect.top = position >= spanCount ? rowSpacing : 0;
    }
}
