/*
 * Shows a catalogue of books fetched from the server in two switchable views, a genre-grouped
 * expandable list and an A–Z list, both backed by the shared books list. Once views are bound,
 * setupList starts callAPI on a background thread. Its callback fills and sorts books, sets
 * gotUpdatedServerData, and has addBooks build both adapters on the main thread. The same callback
 * then finds books whose thumbnail file is missing or has the wrong size and fetches them per type
 * through getThumbs, which writes the images to disk and refreshes both adapters. The tab handlers
 * do nothing until the first result has arrived.
 */
package com.galvato.poeziebieb.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvato.poeziebieb.PoezieBiebApplication;
import com.galvato.poeziebieb.QuickTypable;
import com.galvato.poeziebieb.helpers.APIException;
import com.galvato.poeziebieb.helpers.APIHelper;
import com.galvato.poeziebieb.helpers.ClosableContext;
import com.galvato.poeziebieb.helpers.ClosedHelper;
import com.galvato.poeziebieb.helpers.FileSystem;
import com.galvato.poeziebieb.helpers.JSONCallback;
import com.galvato.poeziebieb.server.ServerBook;
import com.galvato.poeziebieb.server.ServerBook.Type;
import com.galvato.poeziebieb.server.ServerThumb;
import com.galvato.vakantiebieb.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.book_catalog_activity)
public class BookCatalogActivity extends DrawerActivity implements ClosableContext {

	@App
	PoezieBiebApplication app;
	@ViewById
	ListView azBookList;
	@ViewById
	ExpandableListView genreBookList;
	@Bean
	FileSystem fileSystem;

	@ViewById(R.id.empty)
	View emptyView;

	@Extra
	int tabGroupStringID;

	@Extra
	int tabSingleStringID;

	@Extra
	String activityTitle;

	@Extra
	boolean hideNews;

	@ViewById(R.id.noResults)
	LinearLayout noResultsView;
	@ViewById(R.id.noResultsTeaser)
	LinearLayout noResultsTeaserView;

	GenreCatalogAdapter genreAdapter;
	AZCatalogAdapter azAdapter;
	/**
	 * Shared by both adapters and written from the API callback; it is only appended to, so each
	 * successful callAPI result adds its books on top of whatever is already held.
	 */
	final List<ServerBook> books = new ArrayList<ServerBook>();


	@ViewById
	Button tab1;
	@ViewById
	Button tab2;


	/**
	 * Sends the key extra as a parameter set to "1" together with call "books". A JSONException
	 * while building the request is only printed, so no result arrives and the loading view stays
	 * visible.
	 */
	@Background
	void callAPI(String key) {

		// API call
		try {
			JSONObject data = new JSONObject();
			data.put(key, "1");
			data.put("call", "books");
			app.API.call(data, new JSONCallback() {

				@Override
				public void onResultRecieved(JSONObject result) {
					try {
						JSONArray dataJSON = result.getJSONObject("response").getJSONArray("boeken");
						final List<ServerBook> allDataItems = APIHelper.listOf(dataJSON, ServerBook.class);
						Log.i("API", "result gave " + allDataItems.toString());

						books.addAll(allDataItems);
						// Reversing the id comparison puts higher ids first, so ids 3, 7 and 5 end
						// up as 7, 5, 3.
						Collections.sort(books, Collections.reverseOrder(new Comparator<ServerBook>() {

							@Override
							public int compare(ServerBook lhs, ServerBook rhs) {
								return Integer.valueOf(lhs.id).compareTo(rhs.id);
							}
						}));
						// Set before addBooks is queued, so the tab1 call inside addBooks passes
						// its gate.
						gotUpdatedServerData = true;
						addBooks();
					}
					catch (JSONException e) {
						// After a parse failure the code still falls through to the thumbnail
						// scan, which then works on whatever books already holds.
						onException(e);
					}

					// Now download all thumbs
					final List<Integer> epubIdsToDownload = new ArrayList<>();
					final List<Integer> pdfIdsToDownload = new ArrayList<>();


					for (ServerBook b : books) {
						File file = fileSystem.thumbFile(b);
						// A thumbnail is fetched again when its file is missing or its byte length
						// differs from the thumbSize the server reported; books of any type other
						// than EPUB or PDF are never fetched.
						if (!file.exists() || file.length() != b.thumbSize) {
							if (b.type.equals(ServerBook.Type.EPUB)) {
								epubIdsToDownload.add(b.id);
							}
							else if (b.type.equals(ServerBook.Type.PDF)) {
								pdfIdsToDownload.add(b.id);
							}
						}
					}

					// One request per type, since getThumbs uses a different call for EPUB and PDF
					// thumbnails.
					if (epubIdsToDownload.size() > 0) {
						getThumbs(epubIdsToDownload, Type.EPUB);
					}
					if (pdfIdsToDownload.size() > 0) {
						getThumbs(pdfIdsToDownload, Type.PDF);
					}
				}

				@Override
				public void onException(Exception e) {
					if (e instanceof APIException) {
						app.dialog.dialog(BookCatalogActivity.this, R.string.general_error, R.string.general_error_explanation);
					}
					else {
						app.dialog.dialog(BookCatalogActivity.this, R.string.general_error, R.string.general_error_connection);
					}
					// Hides the loading view so it does not stay visible behind the error dialog.
					hideEmptyView();
					e.printStackTrace();
				}
			});
		}
		catch (JSONException e) {
			e.printStackTrace();

		}
	}


	/**
	 * Joins the ids with ';' into one parameter, so ids 4, 9 and 12 are sent as "4;9;12".
	 */
	@Background
	void getThumbs(final List<Integer> idsToDownload, final Type bookType) {
		// API call

		try {
			JSONObject data = new JSONObject();
			data.put("call", bookType.equals(Type.EPUB) ? "book_thumbs" : "magazine_thumbs");
			data.put("ids", TextUtils.join(";", idsToDownload));
			app.API.call(data, new JSONCallback() {

				@Override
				public void onResultRecieved(JSONObject result) {
					try {
						JSONArray dataJSON = result.getJSONObject("response").getJSONArray("thumbs");
						final List<ServerThumb> allDataItems = APIHelper.listOf(dataJSON, ServerThumb.class);

						for (ServerThumb t : allDataItems) {
							// Each decoded Base64 image goes to the path that callAPI checks,
							// keyed by book type and id, so the next scan finds a matching size
							// and skips it.
							File file = fileSystem.thumbFile(new QuickTypable(bookType, t.id));
							FileOutputStream fos = new FileOutputStream(file);
							fos.write(Base64.decode(t.base64, Base64.DEFAULT));
							fos.close();
						}

						// Refreshes both lists on the main thread so rows pick up the new image
						// files.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								notifyDataSetChanged();
							}
						});

					}
					catch (Exception e) {
						onException(e);
					}

				}

				@Override
				public void onException(Exception e) {
					e.printStackTrace();
				}
			});
		}
		catch (JSONException e) {
		}

	}


	@AfterViews
	void setNews() {
		// Copies the hideNews extra into the flag that the superclass news check reads.
		doNotShowNews = hideNews;
	}

	@Override
	public void close() {
		finish();
	}

	@Override
	public void checkedClosing() {
		// News is checked only when the closing helper reports that the activity should not close.
		if (!closer.shouldClose()) {
			checkNews();
		}
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Bean
	ClosedHelper closer;

	@Override
	protected void onResume() {
		// closer sees the resume before the superclass handles it.
		closer.onResume(this);
		super.onResume();

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		refreshNavigation();

		// Both adapters exist only after addBooks has run, so before the first result there is
		// nothing to refresh.
		if (azAdapter != null && genreAdapter != null) {
			notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Orientation is locked during creation; onResume then requests portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
	}

	@UiThread
	void updateProgress(final ProgressBar pb, final int progress) {
		// Progress is treated as a percentage from 0 to 100.
		pb.setMax(100);
		pb.setProgress(progress);

	}

	@AfterViews
	void setupList() {
		// This returns at once because the fetch runs on a background thread; the books are
		// sorted when they arrive.
		callAPI(key);
	}

	/**
	 * Used as the parameter name of the books request, so it must be set before setupList runs.
	 */
	@Extra
	String key;

	@Override
	void setupToolbar() {
		super.setupToolbar();
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(activityTitle);
	}

	@UiThread
	void addBooks() {
		azAdapter = new AZCatalogAdapter(getContext(), books);
		// Only the A–Z adapter gets a sort call here; the genre adapter receives books in the
		// descending-id order set in callAPI.
		azAdapter.sort();
		azBookList.setAdapter(azAdapter);
		genreAdapter = new GenreCatalogAdapter(getContext(), books);

		genreBookList.setAdapter(genreAdapter);

		int groupCount = genreAdapter.getGroupCount();
		// Expands every group by index 0 to groupCount − 1; with 3 groups it expands 0, 1 and 2.
		for (int i = 1; i <= groupCount; i++) {
			genreBookList.expandGroup(i - 1);
		}

		// Switches to the genre tab each time the lists are rebuilt.
		tab1();

		hideEmptyView();

		if (books.size() == 0) {
			showNoResults();
		}
		else {
			noResultsView.setVisibility(View.GONE);
			noResultsTeaserView.setVisibility(View.GONE);
		}
	}

	@UiThread
	void hideEmptyView() {
		emptyView.setVisibility(View.GONE);
	}

	@UiThread
	void notifyDataSetChanged() {
		azAdapter.notifyDataSetChanged();
		genreAdapter.notifyDataSetChanged();
	}

	@AfterViews
	void setupTabs() {

		tab1.setText(getString(R.string.genre_tab));
		tab2.setText(getString(R.string.AZ_tab));
	}

	void showNoResults() {

		Calendar calendar = Calendar.getInstance();
		calendar.set(2020, Calendar.MARCH, 1, 0, 0, 0);

		// For the "volwassen" key before a fixed cutoff date, the teaser view replaces the plain
		// no-results view; any other key, or any later date, shows the plain one.
		if (key.equals("volwassen") && new Date().before(calendar.getTime())) {
			noResultsView.setVisibility(View.GONE);
			noResultsTeaserView.setVisibility(View.VISIBLE);
		}
		else {
			noResultsView.setVisibility(View.VISIBLE);
			noResultsTeaserView.setVisibility(View.GONE);
		}
	}

	/**
	 * Gate for both tab handlers; it is set from the API callback and never reset.
	 */
	boolean gotUpdatedServerData = false;

	@Click
	void tab1() {

		// Before the first result neither list has an adapter, so clicks are ignored.
		if (!gotUpdatedServerData) {
			// wait..
			return;
		}

		if (books.size() == 0) {
			showNoResults();
			azBookList.setVisibility(View.GONE);
			genreBookList.setVisibility(View.GONE);
		}
		else {
			noResultsView.setVisibility(View.GONE);
			noResultsTeaserView.setVisibility(View.GONE);
			azBookList.setVisibility(View.GONE);
			genreBookList.setVisibility(View.VISIBLE);
		}

		// Highlights the active tab and clears the other; tab2 mirrors this with the roles
		// swapped.
		tab1.setBackgroundColor(ContextCompat.getColor(this, R.color.main_orange));
		tab1.setTextColor(ContextCompat.getColor(this, android.R.color.white));
		tab2.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
		tab2.setTextColor(ContextCompat.getColor(this, R.color.abc_primary_text_material_light));
	}

	@Click
	void tab2() {

		if (!gotUpdatedServerData) {
			// wait..
			return;
		}

		// Same empty handling as tab1, but the A–Z list is the one made visible.
		if (books.size() == 0) {
			showNoResults();
			azBookList.setVisibility(View.GONE);
			genreBookList.setVisibility(View.GONE);
		}
		else {
			noResultsView.setVisibility(View.GONE);
			noResultsTeaserView.setVisibility(View.GONE);
			azBookList.setVisibility(View.VISIBLE);
			genreBookList.setVisibility(View.GONE);
		}
		tab2.setBackgroundColor(ContextCompat.getColor(this, R.color.main_orange));
		tab2.setTextColor(ContextCompat.getColor(this, android.R.color.white));
		tab1.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
		tab1.setTextColor(ContextCompat.getColor(this, R.color.abc_primary_text_material_light));
	}

}
