/*
 * Groups server books by genre for an expandable list, with genres ordered by their first
 * appearance in the input. The constructor fills map from each genre to its books and adds each
 * new genre once to genres. A group position indexes genres and a child position indexes that
 * genre's book list, so every lookup goes through both. Headers are bold TextViews and rows are
 * CatalogListItem views bound to one book each.
 */
package com.galvato.poeziebieb.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galvato.poeziebieb.server.ServerBook;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class GenreCatalogAdapter extends BaseExpandableListAdapter
{
	
	Context context;
	final List<String> genres = new ArrayList<>();
	final Map<String, List<ServerBook>> map = new LinkedHashMap<>();

	public GenreCatalogAdapter(Context context, List<ServerBook> books) {
		this.context = context;
		for(ServerBook b : books){
			// A book whose genre was already seen joins that genre's list in input order; for
			// example, genres A, B, A give group A with books 1 and 3 and group B with book 2.
			if(map.containsKey(b.genre))
			{
				map.get(b.genre).add(b);
			}else{
				List<ServerBook> list = new ArrayList<>();
				list.add(b);
				map.put(b.genre, list);
				genres.add(b.genre);
			}
		}
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
 
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return map.get(genres.get(groupPosition)).get(childPosition);
	}
 
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions within their group, so they repeat across groups. They stay
		// stable because this class fills the lists only in its constructor.
		return childPosition;
	}
 
	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ServerBook bookItem = (ServerBook) getChild(groupPosition, childPosition);
		// A recycled convertView is cast and rebound to the new book, so the list must hand back
		// only views that this method returned.
		CatalogListItem itemView = (convertView == null) ? CatalogListItem_.build(context) : (CatalogListItem)convertView;
        itemView.bind(bookItem);
        
        if (childPosition % 2 == 1) {
			itemView.setBackgroundColor(Color.parseColor("#FFFFFF"));
		} else {
			itemView.setBackgroundColor(Color.parseColor("#FFFFFF"));
		}

		return itemView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {			
		return map.get(genres.get(groupPosition)).size();
	}
 
	@Override
	public Object getGroup(int groupPosition) {
		return genres.get(groupPosition);
	}
 
	@Override
	public int getGroupCount() {
		return genres.size();
	}
 
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
 
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Each time a header is drawn its group is expanded, so all groups open as they appear;
		// this requires the parent to be an ExpandableListView.
		String headerTitle = (String) getGroup(groupPosition);
		if (convertView == null) {
			convertView = new TextView(context);
			
			((TextView)convertView).setTypeface(((TextView)convertView).getTypeface(), Typeface.BOLD);
			((TextView)convertView).setTextColor(Color.parseColor("#ff7320"));
			((TextView)convertView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
			
            // Padding is given in dp, converted with the parent's display density and truncated:
            // at density 2.0 that is 8 px bottom, 24 px sides and 40 px top. Styling and padding
            // are set only on new headers; recycled headers keep them and just get new text.
            int padding_bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, parent.getResources().getDisplayMetrics());
			int padding_sides = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, parent.getResources().getDisplayMetrics());
			int padding_top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, parent.getResources().getDisplayMetrics());
	        
			convertView.setPadding(padding_sides, padding_top, padding_sides, padding_bottom);
		}
 
		((TextView) convertView).setText(headerTitle);
		((ExpandableListView) parent).expandGroup(groupPosition);
		return convertView;
	}
 
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
}
