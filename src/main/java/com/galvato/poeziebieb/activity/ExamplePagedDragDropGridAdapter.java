/*
 * Serves the PagedDragDropGrid with book views built from a list of Media and applies the grid's
 * drag edits back to that data. The constructor wraps the given shelf list in one Page, which
 * keeps the same list object, so swaps, moves and deletes edit the caller's list in place. The
 * grid asks for counts and views by page and position. rowCount comes from shelfSize, columnCount
 * is fixed at 4, and every book view is bookHeight tall.
 */
package com.galvato.poeziebieb.activity;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid;
import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGridAdapter;

import com.galvato.poeziebieb.Database.Media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
* Implements {@link PagedDragDropGridAdapter} to
* provide the pages to the {@link PagedDragDropGrid} view.
*/
public class ExamplePagedDragDropGridAdapter implements PagedDragDropGridAdapter { 

	public List<Page> pages = new ArrayList<Page>();
	Context context;
	private PagedDragDropGrid gridview;
	int shelfSize;
	int bookHeight;

	public ExamplePagedDragDropGridAdapter(Context context, PagedDragDropGrid grid, List<Media> shelf, int shelfSize, int height) {
		this.context = context;
		this.gridview = grid;
		this.bookHeight  = height;	
		this.shelfSize = shelfSize;
		Page page = new Page();
		page.setItems(shelf);
		pages.add(page);
	}
	
	@Override
	public int pageCount() {
		return pages.size();
	}
	
	private List<Media> itemsInPage(int page) {
		// Page numbers at or past the end give an empty list, so itemCountInPage returns 0 for
		// them, whereas getPage and getItemAt throw.
		return pages.size() > page ? pages.get(page).getItems() : Collections.<Media>emptyList();
	}
	
	@Override
	public View view(int page, int position) {
		Media item = getItem(page, position);
		BookView view = BookView_.build(context);
		view.setLayoutParams(new RelativeLayout.LayoutParams(
		        RelativeLayout.LayoutParams.WRAP_CONTENT, bookHeight));
		// Top padding is 5% and bottom padding 10% of bookHeight, truncated to int: a height of
		// 210 px gives 10 px above and 21 px below.
		view.setPadding(0, (int)(0.05 * bookHeight), 0, (int)(0.10 * bookHeight));
		view.setGridView(gridview);
		view.bind(item);
		return view;
	}

	@Override
	public int rowCount() {
		return shelfSize;
	}
	
	@Override
	public int itemCountInPage(int page) {
		return itemsInPage(page).size();
	}
	
	@Override
	public void printLayout() {
		int counter = 0;
		for(Page p : pages){
			Log.d("Page", Integer.toString(counter++));
			for(Media m : p.getItems()){
				Log.d("Item", Long.toString(m.getID()));
			}
		}
	}

    private Media getItem(int page, int position) {
		return itemsInPage(page).get(position);
	}
	
	private Page getPage(int index){
		return pages.get(index);
	}
	
	@Override
	public int columnCount() {
		return 4;
	}

	@Override
	public void swapItems(int page, int a, int b) {
		Page p = getPage(page);
		p.swapItems(a, b);
	}

	@Override
	public void moveItemToPreviousPage(int currentPage, int itemIndex) {
		int previousPage = currentPage - 1;
		// With the single page the constructor creates, currentPage 0 gives -1 here and the move
		// is ignored. moveItemToNextPage likewise returns, because 1 is not below pageCount 1.
		if(previousPage < 0){
			return;
		}
		Page oldPage =  getPage(currentPage);
		Page toPage = getPage(previousPage);
		// removeItem runs before addItem, so the item leaves its page and is appended at the end
		// of the target page.
		toPage.addItem(oldPage.removeItem(itemIndex));
		
	}

	@Override
	public void moveItemToNextPage(int currentPage, int itemIndex) {
		int nextPage = currentPage +1;
		if(nextPage >= pageCount()){
			return;
		}
		Page oldPage =  getPage(currentPage);
		Page toPage = getPage(nextPage);
		toPage.addItem(oldPage.removeItem(itemIndex));
	}

	@Override
	public void deleteItem(int currentPage, int itemIndex) {
		Page page = getPage(currentPage);
		page.deleteItem(itemIndex);
	}

	@Override
	public int deleteDropZoneLocation() {
		return 2;
	}

	/**
	 * {@inheritDoc}
	 * Returning true disables the zoom animations when changing page.
	 */
	@Override
	public boolean disableZoomAnimationsOnChangePage() {
		return true;
	}

	@Override
	public boolean showRemoveDropZone() {
		return false;
	}

	@Override
	public int getPageWidth(int page) {
		return 0;
	}
	
	@Override
	public Object getItemAt(int page, int index) {
		return getPage(page).getItems().get(index);
	}
}
