/*
 * Shows one catalog entry as a row with a cover, title, author, a shortened description and a
 * button. The button either opens an item already downloaded or downloads it. bind stores the book
 * in currentBook and fills the views; rewrapText then cuts the title and description to fit the
 * collapsed row, and a one-shot layout listener repeats this once line counts are known. Tapping
 * the description toggles the open flag between an expanded row showing the full text and a
 * fixed-height row that is cut again. The button reads currentBook, so bind must run before it is
 * clicked.
 */
package com.galvato.poeziebieb.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.galvato.Variant;
import com.galvato.poeziebieb.PoezieBiebApplication;
import com.galvato.poeziebieb.helpers.FileSystem;
import com.galvato.poeziebieb.preferences.AuthenticationPreferences_;
import com.galvato.poeziebieb.server.ServerBook;
import com.galvato.vakantiebieb.R;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@SuppressWarnings("Convert2Diamond")
@EViewGroup(R.layout.catalog_list_item)
class CatalogListItem extends LinearLayout {
    /**
     * The annotated fields are filled by the subclass's initialisation and view binding, so they
     * are null until then.
     */
    @App
    PoezieBiebApplication app;

    @ViewById
    TextView bookTitle;
    @ViewById
    TextView bookAuthor;
    @ViewById
    TextView bookDescription;
    @ViewById
    ImageView bookCover;
    @ViewById
    Button biographyButton;
    @ViewById
    Button bookButton;

    @Bean
    FileSystem fileSystem;

    public CatalogListItem(Context context) {
        super(context);
    }

    public CatalogListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CatalogListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * True while the description is expanded. bind doesn't reset it, so a reused row keeps its
     * state, and bind only cuts the text when the row is collapsed.
     */
    boolean open;

    @Pref
    AuthenticationPreferences_ authPref;

    /**
     * offset is a line index. The text is kept up to the end of that line minus five characters,
     * then gets "...". For example, if that line ends at character 120, the first 115 characters
     * stay; if it ends before character 5, the text is left unchanged.
     */
    void wrapTextBookDescription(int offset) {
        int maxLine = bookDescription.getLayout().getLineEnd(offset);
        int canfitsize = maxLine - 5;
        if (canfitsize >= 0) {
            // cut the text at the end of the given line, leaving room for the ellipsis
            String trimmed = bookDescription.getText().subSequence(0, canfitsize).toString() + "...";
            bookDescription.setText(trimmed);
            Log.d("", "NewText:" + trimmed);
        }
    }

    /**
     * The book shown by this row. The click handlers read it, so it is null until bind runs.
     */
    ServerBook currentBook;

    /**
     * Applies the same cut as wrapTextBookDescription to the title.
     */
    void wrapTextBookTitle(int offset) {
        int maxLine = bookTitle.getLayout().getLineEnd(offset);
        int canfitsize = maxLine - 5;
        if (canfitsize >= 0) {
            // cut the text at the end of the given line, leaving room for the ellipsis
            String trimmed = bookTitle.getText().subSequence(0, canfitsize).toString() + "...";
            bookTitle.setText(trimmed);
            Log.d("", "NewText:" + trimmed);
        }
    }

    /**
     * Relies on the TextViews' current layouts. Before the first layout pass getLineCount is 0, so
     * neither branch runs and the text stays whole.
     */
    void rewrapText() {
        if (bookDescription.getLineCount() > 4) {
            Log.i("lines",bookTitle.getText()+" line count: "+bookTitle.getLayout().getLineCount());
            Log.i("lines",bookAuthor.getText()+" line count: "+bookAuthor.getLayout().getLineCount());
            // The last kept description line is index 3, less one for each title or author line
            // beyond the first. With a one-line title and a one-line author, text is kept through
            // the fourth line (index 3); with a two-line title, through the third.
            wrapTextBookDescription(3-(bookTitle.getLayout().getLineCount()+ bookAuthor.getLayout().getLineCount()-2));
        }
        if (bookTitle.getLineCount() > 1) {

            Log.i("lines",bookTitle.getText()+" line count: "+bookTitle.getLayout().getLineCount());
            Log.i("lines",bookAuthor.getText()+" line count: "+bookAuthor.getLayout().getLineCount());

            // Keeps the title through the end of its second line, five characters shorter, then
            // adds the ellipsis.
            wrapTextBookTitle(1);
        }
    }

    @Click
    void bookDescription() {
        if (!open) {
            open = true;
            // Pinning the current height as the minimum keeps the row from shrinking while it
            // switches to wrap_content.
            bookDescription.setMinimumHeight(bookDescription.getHeight());
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bookDescription.getLayoutParams();
            params.weight = 0;
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            bookDescription.setLayoutParams(params);
            bookDescription.setMaxLines(Integer.MAX_VALUE);

            ViewGroup.LayoutParams enclosingParams = ((View) bookDescription.getParent()).getLayoutParams();
            enclosingParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            ((View) bookDescription.getParent()).setLayoutParams(enclosingParams);

            // Restores the untruncated texts so the expanded row shows them in full.
            bookDescription.setText(currentBook.desc);
            bookTitle.setText(currentBook.title);
        } else {
            open = false;
            bookDescription.setMinimumHeight(0);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bookDescription.getLayoutParams();
            params.weight = 1;
            // Height 0 with weight 1 makes the description fill whatever space the row leaves
            // after the title and author.
            params.height = 0;
            bookDescription.setLayoutParams(params);

            ViewGroup.LayoutParams enclosingParams = ((View) bookDescription.getParent()).getLayoutParams();
            // The enclosing view returns to 150dp converted to pixels, for example 300 px at a
            // density of 2.0.
            enclosingParams.height = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());
            ((View) bookDescription.getParent()).setLayoutParams(enclosingParams);

            // The texts still hold the full strings set when the row was expanded, so they are cut
            // again here.
            rewrapText();
        }
    }

    void bind(final ServerBook book) {
        currentBook = book;

        bookTitle.setText(book.title);
        bookAuthor.setText(book.author);

        // Picasso loads the book's local thumbnail and shows the placeholder while it loads.
        Picasso.with(getContext()).load(fileSystem.thumbFile(currentBook)).placeholder(R.drawable.placeholder_cover).into(bookCover);

        bookDescription.setText(book.desc);

        // Only a collapsed row is cut. On a fresh view the layout may not exist yet, which the
        // listener below covers.
        if (!open) rewrapText();

        bookDescription.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Removed first so the listener runs once per bind, after the next layout pass has
                // measured the text.
                bookDescription.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (!open) {
                    // Resets the full text before cutting, so the cut starts from the complete
                    // strings and not from an earlier truncation.
                    bookDescription.setText(book.desc);
                    bookTitle.setText(book.title);
                    rewrapText();
                }
            }
        });

        biographyButton.setVisibility(GONE);

        // The button label follows whether media for the book is already stored.
        if (app.db.hasMedia(book)) {
            bookButton.setText("Open boek");
        } else {
            bookButton.setText("Download");
        }
    }

    @Click
    void bookButton() {
        // Opens a stored item; any exception while starting the reader is shown as the general
        // error dialog.
        if (app.db.hasMedia(currentBook)) {
            try {
                app.startReading(getContext(),app.db.getMedia(currentBook));
            } catch (Exception e) {
                e.printStackTrace();
                app.dialog.dialog(getContext(), R.string.general_error, R.string.general_error_explanation);
            }
        } else {
            // Download path: the horizontal progress dialog can't be dismissed by back or an
            // outside touch, so only its cancel button closes it.
            final ProgressDialog pd = new ProgressDialog(getContext());
            pd.setTitle("Boek wordt gedownload...");
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            pd.setButton(DialogInterface.BUTTON_NEGATIVE, "Annuleren", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    pd.dismiss();
                }
            });

            pd.setCancelable(false);
            pd.setIndeterminate(false);

            pd.show();
            String url;

            // The download address depends on the app variant and carries the book id and the
            // user's hash. In the variant that has PDF items, those use a magazine parameter
            // instead of boek, and any other variant throws.
            switch (Variant.getVariant()) {
                case POEZIEBIEB:
                    url = "https://books-a.example/app/download?boek=" + currentBook.id + "&hash=" + authPref.hash().get();
                    break;
                case VAKANTIEBIEB:
                    if (currentBook.getType().equals(ServerBook.Type.PDF)) {
                        url = "https://app.books-b.example/new/download?magazine=" + currentBook.id + "&hash=" + authPref.hash().get();
                    } else {
                        url = "https://app.books-b.example/new/download?boek=" + currentBook.id + "&hash=" + authPref.hash().get();
                    }
                    break;
                default:
                    throw new RuntimeException();
            }
            // the hash authenticates the user and is kept out of the log
            Log.i("BookCatalogActivity", "Download url " + url.replaceFirst("&hash=.*$", "&hash=***"));
            // The download target comes from the file system helper for this book.
            File file = fileSystem.readableFile(currentBook);

            // The runnable runs after a finished download. It logs an event, records EPUB items as
            // books and all others as magazines, then refreshes the list; the cast there requires
            // the row's context to be a BookCatalogActivity.
            app.startDownload(this.getContext(), url, file, pd, new Runnable() {
                @Override
                public void run() {
                    Answers.getInstance().logCustom(new CustomEvent("Download item").putCustomAttribute("Title", currentBook.title).putCustomAttribute("Type", currentBook.getType().toString()).putCustomAttribute("ID", String.valueOf(currentBook.id)));
                    if (currentBook.getType().equals(ServerBook.Type.EPUB)) {
                        app.db.addBook(currentBook.id, currentBook.title, currentBook.author);
                    } else {
                        app.db.addMagazine(currentBook.id, currentBook.title);
                    }

                    ((BookCatalogActivity) getContext()).notifyDataSetChanged();
                }
            });
        }
    }
}
