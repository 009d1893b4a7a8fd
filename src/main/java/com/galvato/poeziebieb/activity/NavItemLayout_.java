/*
 * Inflates navigation_list_item into a NavItemLayout and binds its view fields. Each constructor
 * registers the view with its own OnViewChangedNotifier. The first onFinishInflate inflates the
 * layout and fires that notifier, so onViewChanged looks up the label and image and then runs
 * setTextStyles. The build methods call onFinishInflate themselves, for views made in code instead
 * of from XML.
 */
package com.galvato.poeziebieb.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvato.vakantiebieb.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NavItemLayout_
    extends NavItemLayout
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps inflation to a single pass even when onFinishInflate is reached more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public NavItemLayout_(Context context) {
        super(context);
        init_();
    }

    public NavItemLayout_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public NavItemLayout_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static NavItemLayout build(Context context) {
        NavItemLayout_ instance = new NavItemLayout_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.navigation_list_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The view's notifier is swapped in only for the registration and the previous one is
        // restored afterwards, so this listener lands on the view's own notifier rather than on
        // one in use by an enclosing object.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static NavItemLayout build(Context context, AttributeSet attrs) {
        NavItemLayout_ instance = new NavItemLayout_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static NavItemLayout build(Context context, AttributeSet attrs, int defStyle) {
        NavItemLayout_ instance = new NavItemLayout_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        text = hasViews.internalFindViewById(android.support.v4.R.id.text);
        navImage = hasViews.internalFindViewById(R.id.navImage);
        // Runs only after both fields are assigned, since setTextStyles uses text.
        setTextStyles();
    }

}
