/*
 * Extends CatalogListItem: every constructor injects its preferences, application and file system
 * helper. It inflates catalog_list_item into itself, then binds the view fields and click
 * handlers. Rows made in code go through a build method, which calls onFinishInflate by hand, and
 * the alreadyInflated_ flag keeps the layout from being added twice. Inflation fires the notifier,
 * which calls onViewChanged to assign the views and route clicks on the description and the button
 * to the base handlers.
 */
package com.galvato.poeziebieb.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvato.poeziebieb.PoezieBiebApplication_;
import com.galvato.poeziebieb.helpers.FileSystem_;
import com.galvato.poeziebieb.preferences.AuthenticationPreferences_;
import com.galvato.vakantiebieb.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressWarnings("StringBufferReplaceableByString")
public final class CatalogListItem_
    extends com.galvato.poeziebieb.activity.CatalogListItem
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards onFinishInflate, so a second call, from build or from XML inflation, doesn't add a
     * second copy of the layout.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CatalogListItem_(Context context) {
        super(context);
        init_();
    }

    public CatalogListItem_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CatalogListItem_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Rows created in code aren't inflated by the framework, so build calls onFinishInflate itself
     * before returning the finished view.
     */
    public static CatalogListItem build(Context context) {
        CatalogListItem_ instance = new CatalogListItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflating into this view and then notifying binds the fields before the base
            // onFinishInflate runs.
            inflate(getContext(), R.layout.catalog_list_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The swap makes registerOnViewChangedListener attach this view to its own notifier; the
        // previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        authPref = new AuthenticationPreferences_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = PoezieBiebApplication_.getInstance();
        fileSystem = FileSystem_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the view type the caller expects must match the view behind the id.
        return ((T) findViewById(id));
    }

    public static CatalogListItem build(Context context, AttributeSet attrs) {
        CatalogListItem_ instance = new CatalogListItem_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static CatalogListItem build(Context context, AttributeSet attrs, int defStyle) {
        CatalogListItem_ instance = new CatalogListItem_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        bookTitle = ((TextView) hasViews.internalFindViewById(R.id.bookTitle));
        bookAuthor = ((TextView) hasViews.internalFindViewById(R.id.bookAuthor));
        bookDescription = ((TextView) hasViews.internalFindViewById(R.id.bookDescription));
        bookCover = ((ImageView) hasViews.internalFindViewById(R.id.bookCover));
        biographyButton = ((Button) hasViews.internalFindViewById(R.id.biographyButton));
        bookButton = ((Button) hasViews.internalFindViewById(R.id.bookButton));
        {
            // Listeners are attached only when the view exists in the layout, and each click calls
            // the base handler of the same name.
            View view = hasViews.internalFindViewById(R.id.bookDescription);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        bookDescription();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.bookButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        bookButton();
                    }

                }
                );
            }
        }
    }

}
