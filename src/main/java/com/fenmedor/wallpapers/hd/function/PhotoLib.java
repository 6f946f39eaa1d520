/*
 * Lists images from the device's external MediaStore as str_wallpaper objects, newest first,
 * leaving out files under the Pictures/Screenshots folder. getPhotos picks one of three query
 * methods by API level. All three read from and advance the shared start field, so repeated calls
 * on the same instance page onward through the cursor instead of starting over. The API 16 and 11
 * versions filter on the stored HEIGHT and WIDTH columns. The API 9 version has no query filter
 * and decodes each file to check its size.
 */
package com.fenmedor.wallpapers.hd.function;

import android.annotation.TargetApi;
import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.fenmedor.wallpapers.hd.classes.str_wallpaper;

import java.util.ArrayList;

public class PhotoLib {

	/**
	 * Cursor row index where the next query resumes. It moves past every row that is read,
	 * including skipped screenshots, and it is never reset.
	 */
	private int start = 0;


	public ArrayList<str_wallpaper> getPhotos(Activity activity, int amount) {

		ArrayList<str_wallpaper> ret_wallpapers;
		
		// On API 11 and above the amount argument is not passed on; Integer.MAX_VALUE is used, so
		// those paths return every remaining matching row.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
	    	ret_wallpapers = getPhotosAPI16(activity, Integer.MAX_VALUE);
	    } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
	    	try {
	    		ret_wallpapers = getPhotosAPI11(activity, Integer.MAX_VALUE);
	    	} catch (Exception e) {
	            Log.e("getPhotos", "API 11-15");
	            ret_wallpapers = getPhotosAPI9(activity, amount);
	        }
	    } else
	    	ret_wallpapers = getPhotosAPI9(activity, amount);
			
	
		return ret_wallpapers;
	
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private ArrayList<str_wallpaper> getPhotosAPI16(Activity activity, int amount) {


		String[] field_data = { MediaStore.Images.ImageColumns._ID,
	            MediaStore.Images.ImageColumns.DATA,
	            MediaStore.Images.ImageColumns.HEIGHT,
	            MediaStore.Images.ImageColumns.WIDTH,
	            MediaStore.Images.ImageColumns.DATE_ADDED,
				MediaStore.Images.ImageColumns.DESCRIPTION,				
	            MediaStore.Images.ImageColumns.TITLE };
		
		// Accepts images that are at least full HD in either orientation: at least 1080 tall and
		// 1920 wide, or at least 1920 tall and 1080 wide. A 1440 by 2560 portrait image passes the
		// second clause, while 1280 by 720 fails both.
		String selection = 	"( " + MediaStore.Images.ImageColumns.HEIGHT + " >= ? AND " +
							MediaStore.Images.ImageColumns.WIDTH + " >= ? ) OR " +
							"( " + MediaStore.Images.ImageColumns.HEIGHT + " >= ? AND " +
							MediaStore.Images.ImageColumns.WIDTH + " >= ? )";
		
		String[] selectionArgs = {"1080",
								  "1920",
								  "1920",
								  "1080"};
		
		String ordination = MediaStore.Images.ImageColumns.DATE_ADDED + " DESC";
		
		Cursor imagesCursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI , field_data, selection, selectionArgs, ordination);

		ArrayList<str_wallpaper> ret = new ArrayList<>();
		// moveToPosition returns false when start is at or beyond the row count, so an exhausted
		// result set yields an empty list.
		if (imagesCursor.moveToPosition(start)) {
			do {
				long image_ID = Long.parseLong(imagesCursor.isNull(0) ? "" : imagesCursor.getString(0));
				String media_path = imagesCursor.isNull(1) ? "" : imagesCursor.getString(1);
				int image_HEIGHT = imagesCursor.isNull(2) ? 0 : imagesCursor.getInt(2);
				int image_WIDTH = imagesCursor.isNull(3) ? 0 : imagesCursor.getInt(3);
				String date_added = imagesCursor.isNull(4) ? "" : imagesCursor.getString(4);
				String title = imagesCursor.isNull(6) ? "" : imagesCursor.getString(6);

				// Incremented before the screenshot check, so a skipped row is not visited again
				// on the next call.
				start = start + 1;
				
				// skip images from the Screenshots folder
				if (media_path.indexOf(Environment.getExternalStorageDirectory().getPath() + "/Pictures/Screenshots") != 0) {

					ret.add(new str_wallpaper(image_ID,
							title,
							"",
							-1000,
							media_path,
							media_path,
							media_path,
							"-1000",
							"-1000",
							media_path,
							image_WIDTH,
							image_HEIGHT,
							date_added,
							"",
							media_path));


					// break leaves the do-while, so the close below still runs. start already
					// points past this row, so the next call continues from the following one.
					if (ret.size() == amount)
						break;
				}

			} while (imagesCursor.moveToNext()); 
            imagesCursor.close();
		} else
			imagesCursor.close();
		
	    return ret;
	}

	/**
	 * Runs the same query, filter and paging as the API 16 version.
	 */
	private ArrayList<str_wallpaper> getPhotosAPI11(Activity activity, int amount) {

		
		String[] field_data = { MediaStore.Images.ImageColumns._ID,
	            MediaStore.Images.ImageColumns.DATA,
	            MediaStore.Images.ImageColumns.HEIGHT,
	            MediaStore.Images.ImageColumns.WIDTH,
	            MediaStore.Images.ImageColumns.DATE_ADDED,
				MediaStore.Images.ImageColumns.DESCRIPTION,				
	            MediaStore.Images.ImageColumns.TITLE };

		
		String selection = 	"( " + MediaStore.Images.ImageColumns.HEIGHT + " >= ? AND " +
							MediaStore.Images.ImageColumns.WIDTH + " >= ? ) OR " +
							"( " + MediaStore.Images.ImageColumns.HEIGHT + " >= ? AND " +
							MediaStore.Images.ImageColumns.WIDTH + " >= ? )";
		
		String[] selectionArgs = {"1080",
								  "1920",
								  "1920",
								  "1080"};
		
		String ordination = MediaStore.Images.ImageColumns.DATE_ADDED + " DESC";
		
		Cursor imagesCursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI , field_data, selection, selectionArgs, ordination);

		ArrayList<str_wallpaper> ret = new ArrayList<>();
		if (imagesCursor.moveToPosition(start)) {
			do {
				long image_ID = Long.parseLong(imagesCursor.isNull(0) ? "" : imagesCursor.getString(0));
				String media_path = imagesCursor.isNull(1) ? "" : imagesCursor.getString(1);
				int image_HEIGHT = imagesCursor.isNull(2) ? 0 : imagesCursor.getInt(2);
				int image_WIDTH = imagesCursor.isNull(3) ? 0 : imagesCursor.getInt(3);
				String date_added = imagesCursor.isNull(4) ? "" : imagesCursor.getString(4);
				String title = imagesCursor.isNull(6) ? "" : imagesCursor.getString(6);

				start = start + 1;
				
				// skip images from the Screenshots folder
				if (media_path.indexOf(Environment.getExternalStorageDirectory().getPath() + "/Pictures/Screenshots") != 0) {

					ret.add(new str_wallpaper(image_ID,
							title,
							"",
							-1000,
							media_path,
							media_path,
							media_path,
							"-1000",
							"-1000",
							media_path,
							image_WIDTH,
							image_HEIGHT,
							date_added,
							"",
							media_path));


					if (ret.size() == amount)
						break;
				}

			} while (imagesCursor.moveToNext()); 
            imagesCursor.close();
		} else
			imagesCursor.close();
		
	    return ret;
	}
	
	
	private ArrayList<str_wallpaper> getPhotosAPI9(Activity activity, int amount) {

		
		// HEIGHT and WIDTH are not requested here, so the column indexes below differ from the
		// other two versions: DATE_ADDED is 2 and TITLE is 4.
		String[] field_data = { MediaStore.Images.ImageColumns._ID,
	            MediaStore.Images.ImageColumns.DATA,
	            MediaStore.Images.ImageColumns.DATE_ADDED,
				MediaStore.Images.ImageColumns.DESCRIPTION,				
	            MediaStore.Images.ImageColumns.TITLE };

		
		// No selection is applied, so every image row is read and the size check happens only
		// after decoding.
		String selection = null;
		String[] selectionArgs = null;
		
		String ordination = MediaStore.Images.ImageColumns.DATE_ADDED + " DESC";
		
		Cursor imagesCursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI , field_data, selection, selectionArgs, ordination);

		ArrayList<str_wallpaper> ret = new ArrayList<>();
		if (imagesCursor.moveToPosition(start)) {
			do {
				long image_ID = Long.parseLong(imagesCursor.isNull(0) ? "" : imagesCursor.getString(0));
				String media_path = imagesCursor.isNull(1) ? "" : imagesCursor.getString(1);
				int image_HEIGHT = 0;
				int image_WIDTH = 0;
				String date_added = imagesCursor.isNull(2) ? "" : imagesCursor.getString(2);
				String title = imagesCursor.isNull(4) ? "" : imagesCursor.getString(4);

				start = start + 1;
				
				// skip images from the Screenshots folder
				if (media_path.indexOf(Environment.getExternalStorageDirectory().getPath() + "/Pictures/Screenshots") != 0) {
					try {
						// Decodes the whole file just to read its dimensions. If this throws,
						// width and height stay 0 and the row fails the size test below.
						Bitmap _bitmapPreScale = BitmapFactory.decodeFile(media_path);

						image_WIDTH = _bitmapPreScale.getWidth();
						image_HEIGHT = _bitmapPreScale.getHeight();
		            } catch (Exception e) {
		                e.printStackTrace();
		            } 		

					// Only exact 1080 by 1920 or 1920 by 1080 images are kept, unlike the
					// minimum-size filter of the other versions. A 1440 by 2560 image is dropped
					// here.
					if ((image_WIDTH == 1080 && image_HEIGHT == 1920) ||
						(image_WIDTH == 1920 && image_HEIGHT == 1080)) {
						ret.add(new str_wallpaper(image_ID,
								title,
								"",
								-1000,
								media_path,
								media_path,
								media_path,
								"-1000",
								"-1000",
								media_path,
                                image_WIDTH,
								image_HEIGHT,
								date_added,
								"",
								media_path));
					}
					
					// Checked after every non-screenshot row, added or not. The list only grows
					// when a row is added, so the cap still counts kept images.
					if (ret.size() == amount)
						break;
				}

			} while (imagesCursor.moveToNext()); 
            imagesCursor.close();
		} else
			imagesCursor.close();
		
	    return ret;
	}	
}
