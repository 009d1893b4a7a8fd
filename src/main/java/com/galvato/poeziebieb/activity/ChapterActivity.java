/*
 * Shows a book's table of contents as one flat, tappable list and, on a tap, stores that chapter
 * as the reading position and closes. Once the views are bound, the toolbar gets an up button and
 * the list is filled by a depth-first walk of the table-of-contents tree. Each list entry keeps
 * its title, anchor fragment and resource href. A tap writes the anchor, the resource's spine
 * index and page 1 into the application's reading preferences before the activity finishes.
 */
package com.galvato.poeziebieb.activity;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvato.poeziebieb.PoezieBiebApplication;
import com.galvato.poeziebieb.helpers.FontHelper;
import com.galvato.vakantiebieb.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nl.siegmann.epublib.domain.Spine;
import nl.siegmann.epublib.domain.TOCReference;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.chapter_activity)
public class ChapterActivity extends AppCompatActivity {

	@App
	PoezieBiebApplication app;

	@ViewById(R.id.toolbar)
	Toolbar toolbar;

	@ViewById(android.R.id.list)
	ListView chapterList;

	@AfterViews
	void setupToolbar() {
		// The toolbar must be installed as the action bar first, because getSupportActionBar below
		// relies on it.
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// The up arrow acts like Back, but the call still falls through to super, which
			// decides the returned value.
			onBackPressed();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@AfterViews
	void setupAdapterSpine() {

		try {
			// The spine is captured as final so the click listener can turn an entry's resource
			// href into a spine index.
			final Spine spine = app.getCurrentBook().getSpine();

			List<TOCStrip> data = new ArrayList<TOCStrip>();

			// Only top-level references are looped here and addToc recurses, so nested entries
			// follow their parent. Chapter A with sections A1 and A2, then chapter B, lists as A,
			// A1, A2, B.
			for (TOCReference r : app.getCurrentBook().getTableOfContents().getTocReferences()) {
				addToc(data,r);
			}
			
			chapterList.setAdapter(new ArrayAdapter<TOCStrip>(this, android.R.layout.simple_list_item_1, android.R.id.text1, data) {
				public View getView(int position, View convertView, ViewGroup parent) {
					// Rows are recycled, so the font is applied only when a row is first inflated.
					if (convertView == null) {
						convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
						FontHelper.setFont((TextView) convertView);
					}

					((TextView) convertView).setText(this.getItem(position).title);
					return convertView;
				}
			});
			
			chapterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					try {
						TOCStrip entry = (TOCStrip) chapterList.getItemAtPosition(position);
						String fragment = entry.fragment;

						app.readingPreferences.moveToAnchor().put(fragment);

						app.readingPreferences.currentResource().put(spine.getResourceIndex(entry.resource));
						// Starting at page 1 puts the reader at the beginning of the chosen
						// resource.
						app.readingPreferences.currentPage().put(1);

						ChapterActivity.this.finish();
					} catch (Exception e) {
						
					}
				}
			});
			
		} catch (IOException e) {
			// If the book cannot be read, the list gets no adapter and the user sees a general
			// error dialog.
			e.printStackTrace();
			app.dialog.dialog(this, R.string.general_error, R.string.general_error_explanation);
		}
	}

	void addToc(List<TOCStrip> input, TOCReference ref) {
		TOCStrip entry = new TOCStrip();
		entry.title = ref.getTitle();
		entry.fragment = ref.getFragmentId();
		entry.resource = ref.getResource().getHref();
		
			
		input.add(entry);
		
		// Leaf references may have no child list, so null is checked before recursing.
		if (ref.getChildren() != null){
			for (TOCReference r : ref.getChildren()) {
				addToc(input, r);
			}
		}
			
		
	}
	
	/**
	 * Holds plain strings copied from each TOCReference, so the adapter needs only what it shows
	 * and what a tap stores.
	 */
	class TOCStrip {
		String title;
		String fragment;
		String resource;
	}
	
	
}
