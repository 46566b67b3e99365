/*
 * getItemOffsets gives each cell part of the gaps on either side by its column index, and
 * rowSpacing above every row after the first, with items taken to fill rows in order from position
 * 0, one cell each.
 */
package cn.welbero.measurement_speed.tool;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces the cells of a vertical grid of spanCount columns, in pixels: rowSpacing between rows,
 * columnSpacing between columns, nothing along the outer edges.
 */
public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Must be positive, or the modulo below throws ArithmeticException.
     */
    public int spanCount;
    public int rowSpacing;
    public int columnSpacing;

    public GridSpaceItemDecoration(int spanCount, int rowSpacing, int columnSpacing) {
        this.spanCount = spanCount;
        this.rowSpacing = rowSpacing;
        this.columnSpacing = columnSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view that is being removed keeps the offsets it was passed.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % spanCount;
        // Column c takes c/spanCount of a gap on its left and the rest of its share on its right,
        // so every cell loses about the same width.
        outRect.left = column * columnSpacing / spanCount;
        // With 3 columns and 12 px the left/right offsets are 0/8, 4/4 and 8/0, so each gap adds
        // up to 12 and each cell loses 8.
        outRect.right = columnSpacing - (column + 1) * columnSpacing / spanCount;
        // RecyclerView clears outRect before each call, so first-row items end up with top 0.
        if (position >= spanCount) {
            outRect.top = rowSpacing;
        }
    }
}
