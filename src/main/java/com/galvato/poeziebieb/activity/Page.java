package com.galvato.poeziebieb.activity;

import com.galvato.poeziebieb.Database.Media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A "page" holds the list of media items that will be shown
 * in the grid.
 */
public class Page {
	/**
	 * getItems and setItems share the list itself, without copying.
	 */
	private List<Media> items = new ArrayList<Media>();
	
	public List<Media> getItems() {
		return items;
	}

	public void setItems(List<Media> items) {
		this.items = items;
	}
	
	public void addItem(Media item){
		this.items.add(item);
	}
	
	public void swapItems(int a, int b){
		Collections.swap(items, a, b);
	}
	
	public Media removeItem(int index){
		return items.remove(index);
	}

	public void deleteItem(int itemIndex) {
		// An int index selects List.remove(int), removing by position; an out-of-range index
		// throws.
		items.remove(itemIndex);
		
	}
}
