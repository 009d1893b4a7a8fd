/*
 * Provides shared behaviour for screens with a left navigation drawer, a toolbar and in-app
 * browser tabs for news and web pages. After the views are bound, setupToolbar wires a drawer
 * toggle that slides the main content along with the drawer, then builds the adapter and fills it
 * through refreshNavigation. Which items appear depends on the build variant and on whether a
 * reading session is stored. navClick maps each item's string id to a destination and often
 * finishes the current screen. onCreate binds the Custom Tabs service; once it connects, checkNews
 * may fetch news and open it in a tab, with an optional timed restart marked by the "hidenews"
 * extra. onDestroy unbinds the service and drops any pending restart.
 */
package com.galvato.poeziebieb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galvato.Variant;
import com.galvato.poeziebieb.PoezieBiebApplication;
import com.galvato.poeziebieb.helpers.APIException;
import com.galvato.poeziebieb.helpers.JSONCallback;
import com.galvato.poeziebieb.helpers.customtabs.CustomTabActivityHelper;
import com.galvato.poeziebieb.helpers.customtabs.WebViewFallback;
import com.galvato.poeziebieb.preferences.AuthenticationPreferences_;
import com.galvato.poeziebieb.preferences.ReadingSessionPreferences_;
import com.galvato.poeziebieb.preferences.SettingsPreferences_;
import com.galvato.vakantiebieb.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;

@EBean
public class DrawerActivity extends AppCompatActivity implements CustomTabActivityHelper.ConnectionCallback {

	/**
	 * Created in setupToolbar; refreshNavigation calls notifyDataSetChanged on it, so it must not
	 * run before setupToolbar.
	 */
	ArrayAdapter<NavItem> adapter;

	@App
	PoezieBiebApplication app2;

	@ViewById(R.id.left_drawer)
	ListView drawer;

	@ViewById(R.id.drawer_layout)
	DrawerLayout drawerLayout;

	ActionBarDrawerToggle drawerToggle;

	/**
	 * Backing list of the adapter. refreshNavigation changes it in place, so the adapter sees the
	 * new items without being replaced.
	 */
	List<NavItem> navItems = new ArrayList<>();

	@ViewById
	LinearLayout mainFrame;

	@ViewById(R.id.toolbar)
	Toolbar toolbar;

	@Pref
	ReadingSessionPreferences_ readingSessionPref;
	
	@Pref
	AuthenticationPreferences_ authPref;
	
	@Pref
	SettingsPreferences_ settingsPref;

	/**
	 * Set whenever a tab opens; the next checkNews skips the news fetch and clears the flag.
	 */
	boolean justOpenedCustomTab = false;
	/**
	 * When true, the next checkNews skips the fetch and clears the flag, so it suppresses exactly
	 * one check.
	 */
	boolean doNotShowNews = false;
	
	private CustomTabActivityHelper customTabActivityHelper;
	
	/**
	 * Created with the activity on the main thread, so delayed restarts run there; onDestroy
	 * clears its queue.
	 */
	final Handler handler = new Handler();
	/**
	 * Used inside the delayed runnable, where this would mean the runnable, to build a restart
	 * intent for the concrete subclass.
	 */
	final Activity currentActivity = this;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper is created and bound here, before the views exist; its connect callback is
		// what starts the news check.
		customTabActivityHelper = new CustomTabActivityHelper();
		customTabActivityHelper.setConnectionCallback(this);
		customTabActivityHelper.bindCustomTabsService(this);
	}

	@AfterViews
	void setupToolbar() {
		// Screens without a toolbar keep their default action bar, and the toggle is built with a
		// null toolbar.
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}

		// Shadows the field with a Context-typed copy for the instanceof check inside the
		// listener.
		final Context currentActivity = this;

		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// A drag in progress on the bookshelf is cancelled as soon as the drawer starts
				// moving.
				if (currentActivity instanceof BookshelfActivity) {
					BookshelfActivity activity = (BookshelfActivity) currentActivity;
					if (activity.userIsDragging()) {
						activity.cancelDragging();
					}
				}
				// move the main content along with the drawer
				float moveFactor = drawer.getWidth() * slideOffset;

				// With a drawer 300 px wide, an offset of 0.5 shifts the content 150 px and a
				// fully open drawer shifts it 300 px. This override never calls super, so the
				// parent does not animate the toggle icon during slides.
				mainFrame.setTranslationX(moveFactor);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// Calling the parent's slide handler directly with 0 resets the toggle icon to its
				// start position without moving mainFrame.
				super.onDrawerSlide(drawerView, 0);
			}
		};

		drawerLayout.addDrawerListener(drawerToggle);

		// A transparent scrim keeps the content undimmed, because it slides aside instead of being
		// covered.
		drawerLayout.setScrimColor((Color.TRANSPARENT));
		// Aligns the toggle icon with the drawer's current open or closed state.
		drawerToggle.syncState();

		drawerLayout.setStatusBarBackgroundColor(ContextCompat.getColor(this, android.R.color.white));

		adapter = new ArrayAdapter<NavItem>(this, android.R.layout.simple_list_item_1, android.R.id.text1, navItems) {
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;

				if (convertView == null) {
					// Rows use a custom layout, and the holder stored as the tag saves the view
					// lookups on recycled rows.
					convertView = LayoutInflater.from(DrawerActivity.this).inflate(R.layout.navigation_list_item, parent, false);

					holder = new ViewHolder();

					holder.text = (TextView) convertView.findViewById(android.support.v4.R.id.text);
					holder.navImage = (ImageView) convertView.findViewById(R.id.navImage);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				holder.text.setText(this.getItem(position).text);

				// The icon is reloaded by resource id every time a row is bound, including
				// recycled rows.
				Picasso.with(getContext()).load(this.getItem(position).res).into(holder.navImage);

				return convertView;
			}

			class ViewHolder {
				TextView text;
				ImageView navImage;
			}
		};

		// Fills the items before the adapter is attached, so the drawer shows them as soon as it
		// is first displayed.
		refreshNavigation();

		drawer.setAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.bibliotheek, menu);
		return true;
	}

	@Override
	protected void onResume() {
		// if you select something after opening navigation, close it
		super.onResume();

		if (drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawer(Gravity.START);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		customTabActivityHelper.setConnectionCallback(null);
		customTabActivityHelper.unbindCustomTabsService(this);
		// A timed restart after the news must not bring back a screen the user has left.
		handler.removeCallbacksAndMessages(null);
		// Dismisses the application-wide dialog if it is still on screen, so it does not outlive
		// this activity.
		if (app2.pd != null){
			if (app2.pd.isShowing()){
				app2.pd.dismiss();
			}
		}
		
	}

	@Override
	public void onBackPressed() {
		// if navigation is opened, close it
		if (drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawer(Gravity.START);
		} else {
			super.onBackPressed();
		}
	}

	
	
	@ItemClick(R.id.left_drawer)
	void navClick(NavItem item) {

		// Items are matched by their string resource id. An id that matches no branch does
		// nothing, and the drawer stays open.
		if (item.text == R.string.drawer_boekenkast){
			// When the target is the current screen, the drawer just closes instead of starting a
			// new copy.
			if (this instanceof BookshelfActivity) {
				drawerLayout.closeDrawer(Gravity.START);
			} else {
				BookshelfActivity_.intent(this).start();
				finish();
			}
		} else if (item.text == R.string.drawer_leesverder) {
			// This item is listed only when a book id is stored; isBook chooses between opening it
			// as a book or looking it up as a magazine.
			if (readingSessionPref.isBook().get()) {
				app2.openBook(this, readingSessionPref.bookID().get());
			} else {
				app2.openMagazine(this, app2.db.getMagazine(readingSessionPref.bookID().get()));
			}
		} else if (item.text == R.string.drawer_boekenuitzoeken) {
			if (this instanceof BookCatalogActivity) {
				drawerLayout.closeDrawer(Gravity.START);
			} else {
				BookCatalogActivity_.intent(this).start();
				finish();
			}
		} else if (item.text == R.string.drawer_overdezeapp) {
			drawerLayout.closeDrawer(Gravity.START);
			WebViewActivity_.intent(this).local(true).inputFile("overdezeapp.html").start();
		} else if (item.text == R.string.drawer_poezieweek) {
			WebViewActivityDrawer_.intent(this).inputFile("poezieweek.html").start();
			finish();
		} else if (item.text == R.string.drawer_boekenuitzoeken_jeugd) {
			if (this instanceof BookCatalogActivity) {
				BookCatalogActivity activity = (BookCatalogActivity) this;
				// The catalog's title tells whether it already shows this key. A null or different
				// title starts a fresh catalog and finishes this one.
				if (activity.activityTitle != null && activity.activityTitle.equals(getString(R.string.drawer_boekenuitzoeken_jeugd))) {
					// jeugd is currently selected, do not proceed
					drawerLayout.closeDrawer(Gravity.START);
				} else {
					// The key, title and tab labels together configure which catalog section
					// opens.
					BookCatalogActivity_.intent(this).key("jeugd").activityTitle(getString(R.string.drawer_boekenuitzoeken_jeugd)).tabGroupStringID(R.string.leeftijd_tab).tabSingleStringID(R.string.AZ_tab).start();
					finish();
				}
			} else {
				BookCatalogActivity_.intent(this).key("jeugd").activityTitle(getString(R.string.drawer_boekenuitzoeken_jeugd)).tabGroupStringID(R.string.leeftijd_tab).tabSingleStringID(R.string.AZ_tab).start();
				finish();
			}
		} else if (item.text == R.string.drawer_boekenuitzoeken_volwassenen) {
			if (this instanceof BookCatalogActivity){
				BookCatalogActivity activity = (BookCatalogActivity) this;
				if (activity.activityTitle != null && activity.activityTitle.equals(getString(R.string.drawer_boekenuitzoeken_volwassenen))){
					// volwassen are currently selected, do not proceed
					drawerLayout.closeDrawer(Gravity.START);
				} else {
					BookCatalogActivity_.intent(this).key("volwassen").activityTitle(getString(R.string.drawer_boekenuitzoeken_volwassenen)).tabGroupStringID(R.string.genre_tab).tabSingleStringID(R.string.AZ_tab).start();
					finish();
				}
			} else {
				BookCatalogActivity_.intent(this).key("volwassen").activityTitle(getString(R.string.drawer_boekenuitzoeken_volwassenen)).tabGroupStringID(R.string.genre_tab).tabSingleStringID(R.string.AZ_tab).start();
				finish();
			}
		} else if (item.text == R.string.drawer_winactie) {
			drawerLayout.closeDrawer(Gravity.START);
			// Opens without a duration, so no timed restart is scheduled.
			openCustomTab(Uri.parse(getString(R.string.url_win)));
		} else if (item.text == R.string.drawer_boekenkasthulp) {
			drawerLayout.closeDrawer(Gravity.START);
			WebViewActivity_.intent(this).local(true).inputFile("hulpboekenkast.html").start();
		} else if (item.text == R.string.drawer_notification) {
			drawerLayout.closeDrawer(Gravity.START);
			openNews();
		} else if (item.text == R.string.drawer_question) {
			drawerLayout.closeDrawer(Gravity.START);
			openCustomTab(Uri.parse(getString(R.string.url_help)));
		} else if (item.text == R.string.drawer_privacy) {
			PrivacyActivity_.intent(this).start();
			finish();
		}
	}

	public void refreshNavigation() {
		// The list is rebuilt from scratch, so calling this again never duplicates items.
		navItems.clear();

		switch (Variant.getVariant()) {

			case POEZIEBIEB:
				
				navItems.add(new NavItem(R.drawable.ic_library, R.string.drawer_boekenkast));
				
				// The continue-reading item appears only when a book id has been stored.
				if (readingSessionPref.bookID().exists()){
					navItems.add(new NavItem(R.drawable.ic_read_on, R.string.drawer_leesverder));
				}
				
				navItems.add(new NavItem(R.drawable.icon_boekzoeken, R.string.drawer_boekenuitzoeken));
				navItems.add(new NavItem(R.drawable.icon_overdezeapp, R.string.drawer_overdezeapp));
				navItems.add(new NavItem(R.drawable.ic_question,R.string.drawer_boekenkasthulp));

				break;
				
			case VAKANTIEBIEB:
				
				navItems.add(new NavItem(R.drawable.ic_library, R.string.drawer_boekenkast));
				
				if (readingSessionPref.bookID().exists()){
					navItems.add(new NavItem(R.drawable.ic_read_on, R.string.drawer_leesverder));
				}
				
				navItems.add(new NavItem(R.drawable.ic_adults, R.string.drawer_boekenuitzoeken_volwassenen));
				navItems.add(new NavItem(R.drawable.ic_child, R.string.drawer_boekenuitzoeken_jeugd));
				
				navItems.add(new NavItem(R.drawable.ic_notification, R.string.drawer_notification));
				
				navItems.add(new NavItem(R.drawable.ic_question,R.string.drawer_question));
				navItems.add(new NavItem(R.drawable.ic_question, R.string.drawer_privacy));

				break;

			// Any other variant leaves the drawer empty.
			default:

				break;
		}
		
		adapter.notifyDataSetChanged();
	}

	@UiThread
	void openNews() {
		// Checks connectivity first; without a connection only a dialog is shown. The news url
		// opens without a duration.
		if (isNetworkAvailable()) {
			app2.API.getNews(new JSONCallback() {
				@Override
				public void onResultRecieved(JSONObject result) {

					try {
						
						openCustomTab(Uri.parse(result.getJSONObject("response").getString("url")));
						
					} catch (Exception e) {
						onException(e);
					}
				}
				
				public void onException(Exception e) {

					// API errors show the general explanation and any other failure shows the
					// connection message, both without a title.
					int messageID = (e instanceof APIException) ? R.string.general_error_explanation : R.string.general_error_connection;
					app2.dialog.dialog(DrawerActivity.this, null, messageID);

				}
			}, null, true);
			
			
		} else {
			app2.dialog.dialog(this, R.string.internet_required_error_title, R.string.internet_required_error_explanation);
		}
	}

	@Background
	public void checkNews() {
		
		// If a tab was just opened or the news was suppressed, this call skips the fetch. The
		// flags reset below either way, so the following call fetches again.
		if (!doNotShowNews && ! justOpenedCustomTab) {
			
			// activity was restarted after a timed news tab, do not show the news again
			if (getIntent().hasExtra("hidenews")){
				return;
			}
			
			app2.API.getNews(new JSONCallback() {
				@Override
				public void onResultRecieved(JSONObject result) {

					try {

						JSONObject child = result.getJSONObject("response");

						// Server settings are saved before the show flag is read, so a new
						// duration applies to this same tab.
						if (child.has("setting-duration")) {
							settingsPref.duration().put(child.getInt("setting-duration"));
						}

						if (child.has("setting-notice")) {
							settingsPref.notice().put(child.getString("setting-notice"));
						}

						// A missing "show" key throws and ends in onException, which ignores it,
						// so nothing opens.
						if (child.getBoolean("show")) {
							openCustomTab(Uri.parse(child.getString("url")), settingsPref.duration().get());
						}

					} catch (Exception e) {
						onException(e);
					}
				}

				@Override
				public void onException(Exception e) {
					// failures of the news check are ignored silently
				}
			}, authPref.hash().get(), false);
			
		}
		
		// Both flags are cleared as soon as the request is sent, without waiting for its answer.
		if (justOpenedCustomTab) justOpenedCustomTab = false;
		if (doNotShowNews) doNotShowNews = false;
		
	}
	
	@UiThread
	public void openCustomTab(Uri url){
		// A duration of 0 opens the tab without a timed restart.
		openCustomTab(url, 0);
	}
	
	@UiThread
	public void openCustomTab (Uri url, Integer duration) {
		
		CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder(customTabActivityHelper.getSession())
                .setShowTitle(true)
                .setToolbarColor(ContextCompat.getColor(this, R.color.main_white_toolbar))
                .setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.main_white_dark))
                .build();

        // Set before opening so the next checkNews, for example after a reconnect, skips one
        // fetch.
        justOpenedCustomTab = true;
        CustomTabActivityHelper.openCustomTab(this, customTabsIntent, url, new WebViewFallback());
        
        // The duration is in seconds; 10 schedules the restart check after 10000 ms.
        if (duration > 0){
        	// after the duration, restart this activity unless the user navigated further in the tab
        	handler.postDelayed(new Runnable() {
				public void run() {
					if (customTabActivityHelper.pagesOpened <= 1){
						// The restart targets the same concrete class, and the "hidenews" extra
						// makes checkNews on the new screen return early. FLAG_ACTIVITY_CLEAR_TOP
						// closes anything above an existing instance of this activity in the task,
						// such as the tab.
						final Intent mStartActivity = new Intent(currentActivity, currentActivity.getClass());
						mStartActivity.putExtra("hidenews", true);
						mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(mStartActivity);
					}
				}
			}, (duration*1000));
        }
        
	}


	public boolean isNetworkAvailable() {
		
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// if no network is available, networkInfo will be null, otherwise check
		// if we are connected
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle handles the home button by opening or closing the drawer and then consumes
		// the click.
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCustomTabsConnected() {
		// News is checked each time the tab service connects, as long as the application has not
		// marked it as shown.
		if (! app2.newsShown){
			checkNews();
		}
	}

	@Override
	public void onCustomTabsDisconnected() {
		
	}
}
