/*
 * Feeds a list of ServerBook entries into list rows, building each row as a CatalogListItem and
 * binding the book at that position to it. Callers can re-sort the held items by title with
 * sort(), which the ArrayAdapter base applies and then notifies the list.
 */
package com.galvato.poeziebieb.activity;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.galvato.poeziebieb.server.ServerBook;

import java.util.Comparator;
import java.util.List;

class AZCatalogAdapter extends ArrayAdapter<ServerBook> {

    /**
     * The layout resource id is 0 because getView creates every row itself, so the base class
     * never inflates one.
     */
    public AZCatalogAdapter(Context context, List<ServerBook> items) {
        super(context, 0);
        addAll(items);
        Log.i("AZCatalogAdapter", "Added " + items.toString());
    }

    public void sort() {
        // Titles are compared without regard to case, so "abc" and "Abd" sort next to each other.
        sort(new Comparator<ServerBook>() {
            @Override
            public int compare(ServerBook lhs, ServerBook rhs) {
                return lhs.title.compareToIgnoreCase(rhs.title);
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServerBook book = getItem(position);

        CatalogListItem listItem;
        // A recycled row is reused and only rebound, which assumes this adapter supplies only
        // CatalogListItem rows.
        if (convertView == null) {
            listItem = CatalogListItem_.build(getContext());
        } else {
            listItem = (CatalogListItem) convertView;
        }

        listItem.bind(book);

        if (position % 2 == 1) {
            listItem.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            listItem.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        return listItem;
    }
}
