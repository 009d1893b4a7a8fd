// Stand-in for the PagedDragDropGrid library's grid (the library is not served). The adapter's
// cells of each page follow each other in columnCount() columns over rowCount() rows. In drag
// mode (activate) a cell dropped on another cell of its page swaps the two through the adapter.
package ca.laplanete.mobile.pageddragdropgrid;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DragDropGrid extends ViewGroup
{
    private PagedDragDropGridAdapter adapter;
    /** The cells in adapter order, with the page each one belongs to. */
    private final List<View> cells = new ArrayList<>();
    private final List<Integer> cellPages = new ArrayList<>();
    private int dragged = -1;
    private float downX, downY;

    public DragDropGrid(Context context)
    {
        super(context);
    }

    void setAdapter(PagedDragDropGridAdapter adapter)
    {
        this.adapter = adapter;
        removeAllViews();
        cells.clear();
        cellPages.clear();
        for (int page = 0; page < adapter.pageCount(); page++)
        {
            for (int i = 0; i < adapter.itemCountInPage(page); i++)
            {
                View cell = adapter.view(page, i);
                cells.add(cell);
                cellPages.add(page);
                addView(cell);
            }
        }
        requestLayout();
    }

    void removeItem(int page, int index)
    {
        int cell = cellIndex(page, index);
        removeView(cells.remove(cell));
        cellPages.remove(cell);
    }

    private int cellIndex(int page, int index)
    {
        return cellPages.indexOf(page) + index;
    }

    public void activate()
    {
        setActivated(true);
    }

    /** Leaves drag mode and stops the wiggle of every cell. */
    public void cancel()
    {
        setActivated(false);
        for (View cell : cells)
        {
            cell.clearAnimation();
            if (cell instanceof ViewGroup)
            {
                for (int i = 0; i < ((ViewGroup) cell).getChildCount(); i++)
                {
                    ((ViewGroup) cell).getChildAt(i).clearAnimation();
                }
            }
        }
    }

    /** Puts a cell that is being dragged back in its place. */
    public void touchUpDraggingCancelled()
    {
        if (dragged >= 0)
        {
            cells.get(dragged).setTranslationX(0);
            cells.get(dragged).setTranslationY(0);
            dragged = -1;
        }
    }

    public Animation createFastRotateAnimation()
    {
        Animation rotate = new RotateAnimation(-2f, 2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setRepeatMode(Animation.REVERSE);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setDuration(60);
        return rotate;
    }

    /** Lays the cells out again in their current order. */
    public void reorderChildren()
    {
        requestLayout();
    }

    private int cellWidth()
    {
        return getMeasuredWidth() / adapter.columnCount();
    }

    private int cellHeight()
    {
        int height = cells.isEmpty() ? 0 : cells.get(0).getLayoutParams().height;
        return height > 0 ? height : cellWidth() * 3 / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, 0);
        if (adapter == null)
        {
            return;
        }
        int rows = Math.max(adapter.rowCount(), (cells.size() + adapter.columnCount() - 1) / adapter.columnCount());
        for (View cell : cells)
        {
            cell.measure(MeasureSpec.makeMeasureSpec(cellWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cellHeight(), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, rows * cellHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // All pages' cells run on in one grid, row after row, while the library's own grid scrolls
        // its pages side by side across the screen.
        for (int i = 0; i < cells.size(); i++)
        {
            int left = (i % adapter.columnCount()) * cellWidth();
            int top = (i / adapter.columnCount()) * cellHeight();
            cells.get(i).layout(left, top, left + cellWidth(), top + cellHeight());
        }
    }

    private int cellAt(float x, float y)
    {
        int cell = ((int) y / cellHeight()) * adapter.columnCount() + (int) x / cellWidth();
        return x >= 0 && y >= 0 && x < getWidth() && cell < cells.size() ? cell : -1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        return isActivated();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!isActivated())
        {
            return false;
        }
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                dragged = cellAt(event.getX(), event.getY());
                downX = event.getX();
                downY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragged >= 0)
                {
                    cells.get(dragged).setTranslationX(event.getX() - downX);
                    cells.get(dragged).setTranslationY(event.getY() - downY);
                }
                break;
            case MotionEvent.ACTION_UP:
                int target = cellAt(event.getX(), event.getY());
                int from = dragged;
                touchUpDraggingCancelled();
                if (from >= 0 && target >= 0 && target != from && cellPages.get(from).equals(cellPages.get(target)))
                {
                    int page = cellPages.get(from);
                    int first = cellPages.indexOf(page);
                    adapter.swapItems(page, from - first, target - first);
                    Collections.swap(cells, from, target);
                    reorderChildren();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                touchUpDraggingCancelled();
                break;
        }
        return true;
    }
}
