/*
 * Extends BookView by inflating book_view into itself and binding the cover view and its click
 * handlers. Each constructor registers the instance with its own OnViewChangedNotifier.
 * onFinishInflate inflates the layout once and then notifies that notifier, which calls
 * onViewChanged. onViewChanged looks up bookCover and attaches listeners that forward to
 * bookCoverClick and bookCoverLong. The static build methods construct the view and call
 * onFinishInflate directly, so views made in code end up inflated too.
 */
package com.galvato.poeziebieb.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.galvato.vakantiebieb.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BookView_
    extends BookView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating book_view a second time if onFinishInflate runs again, which would
     * add a duplicate set of child views.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BookView_(Context context) {
        super(context);
        init_();
    }

    public BookView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public BookView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static BookView build(Context context) {
        BookView_ instance = new BookView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.book_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier just long enough to register this view as its
        // listener, then restores the previous notifier so other registrations still go to it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public static BookView build(Context context, AttributeSet attrs) {
        BookView_ instance = new BookView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static BookView build(Context context, AttributeSet attrs, int defStyleAttr) {
        BookView_ instance = new BookView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The lookup can give null if the layout lacks the id; in that case no listeners are
        // attached.
        bookCover = ((ImageView) hasViews.internalFindViewById(R.id.bookCover));
        if (bookCover!= null) {
            bookCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BookView_.this.bookCoverClick();
                }
            });
        }
        if (bookCover!= null) {
            bookCover.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    BookView_.this.bookCoverLong();
                    // Returning true consumes the long press, so a plain click is not also
                    // delivered for the same touch.
                    return true;
                }
            });
        }
    }
}
