/*
 * Shows one book or magazine cover in the shelf grid and turns taps on it into actions. bind
 * stores the item and loads its thumbnail file into bookCover, and setGridView must be called
 * before the drag option is chosen, because that branch uses gridview. A tap starts reading
 * through the application object, and a long press opens a dialog with three choices: read, start
 * dragging in the grid, or delete. Deleting clears the stored reading bookID when it points at
 * this item, removes the database row and hands the rest of the removal to the hosting
 * BookshelfActivity.
 */
package com.galvato.poeziebieb.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid;

import com.galvato.poeziebieb.Database;
import com.galvato.poeziebieb.PoezieBiebApplication;
import com.galvato.poeziebieb.helpers.FileSystem;
import com.galvato.vakantiebieb.R;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.LongClick;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.book_view)
class BookView extends RelativeLayout {
    /**
     * The item last passed to bind; both click handlers read it, so they rely on bind having run
     * first.
     */
    Database.Media media;
    /**
     * Only the drag choice of the long-press dialog uses this, to reach the grid's drag mode.
     */
    PagedDragDropGrid gridview;

    /**
     * Filled in from the inflated layout by BookView_.onViewChanged, which also attaches the click
     * listeners to it.
     */
    @ViewById
    ImageView bookCover;

    public BookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookView(Context context) {
        super(context);
    }

    /**
     * Loads the thumbnail file that FileSystem.thumbFile gives for the item, and shows
     * placeholder_cover while Picasso loads it.
     */
    public void bind(Database.Media item) {
        media = item;

        File image = FileSystem.thumbFile(getContext(), media);

        Picasso.with(getContext())
                .load(image)
                .placeholder(R.drawable.placeholder_cover)
                .into(bookCover);
    }

    public void setGridView(PagedDragDropGrid gridview) {
        this.gridview = gridview;
    }

    @Click(R.id.bookCover)
    void bookCoverClick() {
        Log.i("ExamplePagedDragDropGr.", "Clicked read");
        ((PoezieBiebApplication)getContext().getApplicationContext()).startReading(getContext(), media);
    }

    /**
     * The choice indices follow the order of the items array: 0 reads, 1 drags and 2 deletes.
     */
    @LongClick(R.id.bookCover)
    void bookCoverLong() {
        // Options: read, drag to reorder, delete
        final PoezieBiebApplication app = ((PoezieBiebApplication)getContext().getApplicationContext());

        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(media.getTitle())
                .setItems(new String[]{"Lezen", "Verslepen", "Verwijderen"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            ((PoezieBiebApplication)getContext().getApplicationContext()).startReading(getContext(), media);
                        } else if (which == 1) {
                            // Starts the fast rotate on this cover and then activates the grid,
                            // which BookshelfActivity.userIsDragging reports as drag mode.
                            Animation rot = gridview.grid.createFastRotateAnimation();
                            bookCover.startAnimation(rot);
                            gridview.grid.activate();
                        } else if (which == 2) {
                            // The reading preference keeps an ID plus an isBook flag, so it is
                            // cleared only when both agree; for example, deleting book 5 keeps the
                            // pointer if magazine 5 is the one being read.
                            if (media instanceof Database.Book) {
                                if (app.readingPreferences.bookID().get() == media.getID() && app.readingPreferences.isBook().get()) {
                                    // After removing the pointer, the host is cast to
                                    // DrawerActivity and asked to refresh its navigation.
                                    app.readingPreferences.bookID().remove();
                                    ((DrawerActivity) BookView.this.getContext()).refreshNavigation();
                                }

                                // The database row goes first; BookshelfActivity.deleteMedia then
                                // removes the grid entry, deletes the file and restarts the shelf.
                                app.db.deleteBook(media.getID());
                                ((BookshelfActivity) BookView.this.getContext()).deleteMedia(true, media.getID());
                            } else {
                                if (app.readingPreferences.bookID().get() == media.getID() && !app.readingPreferences.isBook().get()) {
                                    app.readingPreferences.bookID().remove();
                                    ((DrawerActivity) BookView.this.getContext()).refreshNavigation();
                                }

                                app.db.deleteMagazine(media.getID());
                                ((BookshelfActivity) BookView.this.getContext()).deleteMedia(false, media.getID());
                            }
                        }

                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Annuleren", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        // Lets a touch outside the dialog cancel it, like the cancel button does.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
