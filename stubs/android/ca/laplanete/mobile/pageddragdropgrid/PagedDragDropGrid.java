// Stand-in for the PagedDragDropGrid library's view (the library is not served): it holds one
// DragDropGrid that lays out the adapter's cells.
package ca.laplanete.mobile.pageddragdropgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PagedDragDropGrid extends FrameLayout
{
    public final DragDropGrid grid;

    public PagedDragDropGrid(Context context)
    {
        this(context, null);
    }

    public PagedDragDropGrid(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        grid = new DragDropGrid(context);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(PagedDragDropGridAdapter adapter)
    {
        grid.setAdapter(adapter);
    }

    /** Takes a cell out of the grid; the caller updates the adapter itself. */
    public void removeItem(int page, int index)
    {
        grid.removeItem(page, index);
    }
}
