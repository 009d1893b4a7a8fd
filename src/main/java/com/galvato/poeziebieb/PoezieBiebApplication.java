/*
 * Holds the state shared by reading: preference stores, database, helpers and the currently parsed
 * EPUB. Opening a book shows a static progress dialog, decodes the stored file on a background
 * thread into a decrypted copy, then on the UI thread writes the reading position into preferences
 * and starts the reader; magazines skip decoding and go to MuPDFActivity_. getCurrentBook parses
 * the decrypted copy for the preferred book id and extracts its resources to the cache.
 * startDownload fetches a file with progress shown in a caller's dialog. The generated
 * PoezieBiebApplication_ runs @Background methods off the main thread and @UiThread ones on it.
 */
package com.galvato.poeziebieb;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.galvato.poeziebieb.activity.ReaderActivity_;
import com.galvato.poeziebieb.helpers.APIHelper;
import com.galvato.poeziebieb.helpers.DialogHelper;
import com.galvato.poeziebieb.helpers.FileSystem;
import com.galvato.poeziebieb.preferences.AuthenticationPreferences_;
import com.galvato.poeziebieb.preferences.ReadStylePreferences_;
import com.galvato.poeziebieb.preferences.ReadingSessionPreferences_;
import com.galvato.poeziebieb.server.ServerBook;
import com.galvato.vakantiebieb.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.MediaType;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubReader;
import nl.siegmann.epublib.service.MediatypeService;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EApplication
public class PoezieBiebApplication extends Application{

	/**
	 * Valid only while loadedBookID equals the book id in readingPreferences.
	 */
	public Book loadedBook;
	public int loadedBookID;

	/**
	 * openBook must set this before decryptBook runs, since startBook hides it and the decode
	 * failure path dismisses it.
	 */
	public static ProgressDialog pd;

	public boolean newsShown;

	@Pref public ReadingSessionPreferences_ readingPreferences;
	@Pref public ReadStylePreferences_ readingStyle;
	@Pref public AuthenticationPreferences_ auth;

	@Bean public Database db;
	@Bean public APIHelper API;
	@Bean public DialogHelper dialog;
	@Bean FileSystem fileSystem;

	EpubReader reader= new EpubReader();

	@TargetApi(9)
	@AfterInject
	void devMode(){
		// Only network access on the calling thread (the main thread, via init_ in onCreate) is
		// detected, and violations are only logged.
		if (Build.VERSION.SDK_INT >= 9) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectNetwork()
					.penaltyLog()
					.build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.penaltyLog()
					.build());
		}
	}

	public Book getCurrentBook() throws IOException{
		// Reparses only when nothing is loaded or the preferred id changed. Example: loadedBookID
		// 7 with preference 7 returns loadedBook with no file access; preference 9 parses again.
		if (loadedBook==null || loadedBookID!=readingPreferences.bookID().get()){

			// Reads the copy written by decryptBook; if it is absent, FileInputStream throws
			// FileNotFoundException, which reaches the caller as an IOException.
			File decryptedFile = fileSystem.decryptedFile(new QuickTypable(ServerBook.Type.EPUB,readingPreferences.bookID().get()));
			FileInputStream bookStream = new FileInputStream(decryptedFile);
			Book book = reader.readEpub(bookStream);
			bookStream.close();

			Collection<Resource> list = book.getResources().getAll();
			for (Resource resource : list) {
				MediaType mediaType = resource.getMediaType();
				// Resources with no media type are extracted too.
				if (mediaType==null || !mediaType.equals(MediatypeService.EPUB)){
					// every non-EPUB resource is written to the cache
						String href = resource.getHref();
						if (!staysInCache(href)){
							continue;
						}
						// Only the part before the last '/' becomes folders: for 'OEBPS/img/a.png'
						// that is 'OEBPS/img' under the cache.
						if (href.contains("/")){
							File folder = FileSystem.cacheFile(this, href.substring(0,href.lastIndexOf('/')));
							folder.mkdirs();
						}
						BufferedInputStream input = new BufferedInputStream (resource.getInputStream());
						BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(FileSystem.cacheFile(this,href)));

						byte data[] = new byte[1024];
						int count;
						// Writing the data
						while ((count = input.read(data)) > 0)
						    output.write(data, 0, count);

						// Don't forget to close
						input.close();
						output.close();
				}
			}
			// Id and book are stored only after every resource is written, so an exception midway
			// keeps the old state and the next call tries again.
			loadedBookID=readingPreferences.bookID().get();
			loadedBook=book;
		}
		return loadedBook;
	}

	/**
	 * Splits on both '/' and '\' and rejects any '..' segment, so extracted files stay under the
	 * cache folder. Example: 'img/../../x' gives img, .., .., x and returns false; 'img/a.png'
	 * returns true.
	 */
	private static boolean staysInCache(String href){
		for (String segment : href.split("[/\\\\]")){
			if (segment.equals("..")){
				return false;
			}
		}
		return true;
	}

	@Background
	public void decryptBook(Context context, int bookID){
        try{

            // bookFile is the stored byte-inverted download; decryptedFile is where the plain EPUB
            // goes.
            File bookFile = fileSystem.readableFile(new QuickTypable(ServerBook.Type.EPUB,bookID));

	    File decryptedFile = fileSystem.decryptedFile(new QuickTypable(ServerBook.Type.EPUB,bookID));

		// An existing decrypted copy is reused, so each book is decoded once.
		if (decryptedFile.exists()){
			startBook(context,bookID);
			return;
		}

            // Decoded into a part file that becomes the decrypted file only when complete, so a
            // failure midway leaves nothing that the check above takes for a decoded book.
            File partFile = new File(decryptedFile.getPath() + ".part");
            FileOutputStream fos= new FileOutputStream(partFile);
	    BufferedInputStream bis=new BufferedInputStream(new FileInputStream(bookFile));
	    byte[] buffer= new byte[8000];
	    int count;
            // the stored book has every byte inverted
            while((count = bis.read(buffer, 0, 8000)) != -1){
                for(int j=0; j<count;j++){
                	// Inverting twice restores a byte, so this loop is its own inverse; 0x0F
                	// becomes 0xF0.
                	buffer[j] =(byte) ~buffer[j];
                }
                fos.write(buffer, 0, count);
            }
            fos.flush();
            fos.close();
            bis.close();
            partFile.renameTo(decryptedFile);
	    startBook(context,bookID);
        }catch(Exception e){
            e.printStackTrace();
            pd.dismiss();
            dialog.dialog(context, R.string.general_error, R.string.general_error_explanation);
        }
	}

	@UiThread
	public void startBook(Context context, int bookID){
		try{
			// Position comes from the database row for this book and is written into
			// readingPreferences before the reader starts.
			Database.Book dbBook = db.getBook(bookID);
			readingPreferences.isBook().put(true);
			readingPreferences.bookID().put(bookID);
			readingPreferences.currentPage().put(dbBook.getCurrentPage());
			readingPreferences.currentResource().put(dbBook.getCurrentResource());
		    // Hides rather than dismisses, unlike the failure path in decryptBook.
		    pd.hide();
			context.startActivity(new Intent(context,ReaderActivity_.class));
		}catch (Exception e){

		}
	}

	public void openBook(Context context,int ID){
		try{
			// A new dialog per call replaces the static pd; it stays up until startBook hides it
			// or decryptBook dismisses it.
			pd = new ProgressDialog(context);
			pd.show();

			pd.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			pd.setIndeterminate(true);
			pd.setCancelable(true);
			pd.setContentView(R.layout.invis_progress);

			// Returns at once, since the generated subclass runs decryptBook on a background
			// thread.
			decryptBook(context,ID);
		}catch(Exception e){

		}
	}

	/**
	 * Sets isBook false so the stored id is read as a magazine; the generated subclass posts this
	 * to the UI thread.
	 */
	@UiThread
	public void startMagazine(Context context, Database.Magazine magazine){
		readingPreferences.isBook().put(false);
		readingPreferences.bookID().put(magazine.getID());
		readingPreferences.currentPage().put(magazine.getCurrentPage());
		readingPreferences.currentResource().put(magazine.getCurrentResource());
		context.startActivity(new Intent(context,MuPDFActivity_.class));
	}

	@Background
	public void decryptMagazine(Context context, Database.Magazine magazine){
		try {
		    startMagazine(context, magazine);
		} catch ( Exception e) {
		    e.printStackTrace();
		}
	}

	public void openMagazine(Context context, Database.Magazine magazine){
		readingPreferences.isBook().put(false);
		readingPreferences.bookID().put(magazine.getID());
		readingPreferences.currentPage().put(magazine.getCurrentPage());
		readingPreferences.currentResource().put(magazine.getCurrentResource());
		context.startActivity(new Intent(context, MuPDFActivity_.class));
	}

	public void startReading(Context context, Database.Media media){
		// Only Book and Magazine are handled; any other Media subtype does nothing.
		if (media instanceof Database.Book) {
			Log.i("PoezieBiebApplication","media instanceof Database.Book");
			openBook(context, media.getID());
		}else if (media instanceof Database.Magazine) {
			startMagazine(context, (Database.Magazine) media);
		}
	}

	@Background
	public void  startDownload(Context context, String fromURL, File toFile, ProgressDialog pd, Runnable callback){
		try {
		            URL url = new URL (fromURL);
		            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		            connection.setUseCaches(false);
		            connection.setRequestMethod("GET");
		            connection.setRequestProperty("hash",auth.hash().get());
		            connection.connect();
		            // Size comes from the custom-length header. A missing header makes parseInt
		            // throw and a value of 0 makes the division below throw; both end in the catch
		            // block.
		            int totalFileSize = Integer.parseInt(connection.getHeaderField("custom-length"));

		            if (toFile.exists())
		                    toFile.delete();

		            InputStream in = new BufferedInputStream(connection.getInputStream());
		            OutputStream out = new FileOutputStream(toFile);

		            byte[] data = new byte[1024];
		            int count=1;

		            long total = 0;
		            // Reading stops early once the dialog no longer shows, which is how a cancel
		            // ends the download.
		            while ((count = in.read(data)) != -1 && pd.isShowing()) {

		                    total += count;
		                    // publishing the progress....
		                    updateBar(pd, (int)((total*100)/totalFileSize));
		                    out.write(data, 0, count);
		            }

		            out.flush();
		            out.close();
		            in.close();

		            connection.disconnect();
		            // A stopped download leaves a partial file, so it is deleted and callback is
		            // skipped; callback runs only after a full read.
		            if (!pd.isShowing()){
		                toFile.delete();
		            }else{
		            	callback.run();
		            }
		            pd.dismiss();

		    } catch (Exception e) {
		    	e.printStackTrace();
		    	// Removes the partial file and closes the dialog before the error dialog shows.
		    	toFile.delete();
		    	pd.dismiss();
		    	dialog.dialog(context, R.string.general_error, R.string.general_error_explanation);
		    }
	}

	@UiThread
	void updateBar(ProgressDialog d, int progress){
		d.setProgress(progress);
	}


	/**
	 * Maps the display rotation to an ActivityInfo orientation, using current width and height to
	 * tell a portrait-natural device from a landscape-natural one.
	 */
	private int getScreenOrientation(Activity activity)
	{
	    int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
	    DisplayMetrics dm = new DisplayMetrics();
	    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    int width = dm.widthPixels;
	    int height = dm.heightPixels;
	    int orientation;
	    // if the device's natural orientation is portrait:
	    if ((rotation == Surface.ROTATION_0
	            || rotation == Surface.ROTATION_180) && height > width ||
	        (rotation == Surface.ROTATION_90
	            || rotation == Surface.ROTATION_270) && width > height) {
	        // Example: ROTATION_90 at 1920 wide by 1080 high counts as portrait-natural and
	        // returns LANDSCAPE.
	        switch(rotation) {
	            case Surface.ROTATION_0:
	                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	                break;
	            case Surface.ROTATION_90:
	                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	                break;
	            case Surface.ROTATION_180:
	                orientation =
	                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
	                break;
	            case Surface.ROTATION_270:
	                orientation =
	                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
	                break;
	            default:
	                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	                break;
	        }
	    }
	    // if the device's natural orientation is landscape or if the device
	    // is square:
	    else {
	        // Example: ROTATION_0 at 1280 by 800 lands here and returns LANDSCAPE; a square 1000
	        // by 1000 screen lands here too.
	        switch(rotation) {
	            case Surface.ROTATION_0:
	                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	                break;
	            case Surface.ROTATION_90:
	                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	                break;
	            case Surface.ROTATION_180:
	                orientation =
	                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
	                break;
	            case Surface.ROTATION_270:
	                orientation =
	                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
	                break;
	            default:
	                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	                break;
	        }
	    }

	    return orientation;
	}


}
