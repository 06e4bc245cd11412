/*
 * Adds spacing around each RecyclerView item in a grid. Items in the first row get top spacing and
 * every item gets full bottom spacing. Even positions get half spacing on the right and odd
 * positions get half on the left.
 */
package app.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    public int spacing;

    public GridSpacingDecoration(@NonNull Context context, @DimenRes int spacingRes) {
        // Converts the dimension resource to whole pixels once, when the decoration is built.
        spacing = context.getResources().getDimensionPixelSize(spacingRes);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildLayoutPosition(view);
        GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();

        // Positions below the span count form the first row; for example, with 3 spans, positions
        // 0 to 2 get the top offset.
        if (gridLayoutManager != null && position < gridLayoutManager.getSpanCount()) {
            outRect.top = spacing;
        }

        if (position % 2 == 0){
            outRect.right = spacing/2;
        } else {
            outRect.left = spacing/2;
        }
        outRect.bottom = spacing;
    }
}
