package com.calsara.learning.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

	

	/**
	 * save profile pic
	 * 
	 * @param context
	 * @param pic
	 * @param fileName
	 * @return boolean
	 */
	public static boolean saveProfilePic(Context context, Bitmap pic,
			String fileName) {

		// Profile pictures go in the "Profiles" sub directory of internal storage.
		String groupName = "Profiles";
		return saveInternalStorage(context, pic, groupName, fileName);

	}

	/**
	 * * Saves image at internal storage path:
	 * /data/data/{package-name}/files/{group}/{fileName}
	 * 
	 * @param context
	 *            Application / Activiy context
	 * @param picBytes
	 * @param group
	 *            name of sub directory, may be null or empty
	 * @param fileName
	 * @return stored bitmap or null
	 */
	public static Bitmap saveInternalStorage(Context context, byte[] picBytes,
			String group, String fileName) {

		if (picBytes != null) {
			// If the bytes are not a decodable image, pic is null and the save below fails inside
			// its catch. The save result is ignored, so the decoded bitmap is returned even when
			// writing failed.
			Bitmap pic = BitmapFactory.decodeByteArray(picBytes, 0,
					picBytes.length);
			saveInternalStorage(context, pic, group, fileName);
			return pic;
		}
		return null;
	}

	/**
	 * * Saves image at internal storage path:
	 * /data/data/{package-name}/files/{group}/{fileName}
	 * 
	 * @param context
	 *            Application / Activiy context
	 * @param pic
	 * @param group
	 *            name of sub directory, may be null or empty
	 * @param fileName
	 * 
	 * @return boolean
	 */

	public static boolean saveInternalStorage(Context context, Bitmap pic,
			String group, String fileName) {
		// Only a name without a dot gets ".jpg", so "a.png" keeps its name but still holds JPEG
		// data. A null fileName throws here, before the try.
		if (!fileName.contains(".")) {
			fileName += ".jpg";
		}
		File directory = null;
		directory = context.getFilesDir();
		BufferedOutputStream bos = null;

		//if valid group, create sub directory
		if (!TextUtils.isEmpty(group)) {
			directory = new File(directory, group);
			if (!directory.exists()) {
				// The mkdirs result is not checked; a missing directory surfaces as an exception
				// when the file is opened, which the catch below turns into false.
				directory.mkdirs();
			}
		} 
		try {
			File imgFile = new File(directory, fileName);
			bos = new BufferedOutputStream(new FileOutputStream(imgFile));
			pic.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			// Flush before returning true; the stream is closed in finally.
			bos.flush();
			return true;
		} catch (Exception e) {
			System.out.println("failed to store pic " + e.getMessage());

		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					// do nothing
				}
			}
		}
		return false;
	}

	/**
	 * @param pic
	 * @param subdir
	 * @param fileName
	 */
	public static boolean saveExternallStorage(Context context, Bitmap pic,
			String subdir, String fileName) {

		File directory;
		File ss;

		// Files live under the app's external "MyPal_Pictures" directory, one sub directory per
		// subdir.
		directory = context.getExternalFilesDir("MyPal_Pictures");
		if (directory == null) {
			return false;
		}
		ss = new File(directory.getAbsoluteFile(), subdir);

		if (!ss.exists()) {
			ss.mkdirs();

		}
		if (!fileName.contains(".")) {
			fileName += ".jpg";
		}

		BufferedOutputStream bos = null;
		try {
			File imgFile = new File(ss.getAbsoluteFile(), fileName);
			bos = new BufferedOutputStream(new FileOutputStream(imgFile));
			pic.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			return true;
		} catch (Exception e) {
			System.out.println("failed to store pic " + e.getMessage());

		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
				}

			}
		}
		return false;
	}

	/**
	 * Largest power of two that keeps both sides at or above the request. For a 2000x1500 image
	 * and a 400x300 request, halves are 1000x750: 1 passes, 2 passes (500x375), 4 fails (250x187),
	 * so the result is 4.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) >= reqHeight
					&& (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	public static Bitmap decodeSampledBitmapFromResource(Resources res,
			int resId, int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only pass: fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		// decode stream
		BitmapFactory.decodeResource(res, resId, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		// inJustDecodeBounds was reset, so this pass returns the scaled bitmap.
		return BitmapFactory.decodeResource(res, resId, options);
	}

	public static Bitmap getSampledProfileBitmap(Context c, int reqWidth,
			int reqHeight) {
		// The preference holds the stored profile file name; null means no picture was saved.
		String fileName = LearningUtil.getPreference(c, "com.learning.calsara.UserPrefrences", "prof_pic");	
		if (fileName == null) {
			return null;
		}
		return getSampledBitmapFromFile(c, "Profiles", fileName, reqWidth,reqHeight);
	}

	public static void removeProfileBitmap(Context ctx) {
		String fileName = LearningUtil.getPreference(ctx, "com.learning.calsara.UserPrefrences", "prof_pic");
		if (fileName == null) {
			return;
		}
		removeBitmap(ctx, "Profiles", fileName);
	}

	public static void removeBitmap(Context context, String subdir,
			String fileName) {
		File directory;
		File ss;
		directory = context.getFilesDir();
		ss = new File(directory.getAbsoluteFile(), subdir);

		if (!ss.exists()) {
			return;

		}
		// Same ".jpg" rule as the save methods, so a name resolves to the same file.
		if (!fileName.contains(".")) {
			fileName += ".jpg";
		}
		File cachedBitmap = new File(ss, fileName);
		if (!cachedBitmap.exists()) {
			return;
		}
		// The delete result is ignored.
		cachedBitmap.delete();

	}

	public static Bitmap getSampledBitmapFromFile(Context c,
			String subdir, String fileName,
			int reqWidth, int reqHeight) {

		File directory;
		File ss;
		directory = c.getFilesDir();
		ss = new File(directory.getAbsoluteFile(), subdir);

		if (!ss.exists()) {
			return null;

		}
		if (!fileName.contains(".")) {
			fileName += ".jpg";
		}
		File cachedBitmap = new File(ss, fileName);
		if (!cachedBitmap.exists()) {
			return null;
		}
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Bounds-only pass; the second decodeFile call returns the pixels.
		BitmapFactory.decodeFile(cachedBitmap.getAbsolutePath(), options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(cachedBitmap.getAbsolutePath(),
				options);
	}

	public static byte[] readFile(Context ctx, Uri uri) {
		ContentResolver cr = ctx.getContentResolver();
		InputStream ips = null;
		try {
			// A missing or unreadable uri returns null rather than throwing.
			ips = cr.openInputStream(uri);
		} catch (FileNotFoundException e) {
			return null;
		}

		if (ips == null) {
			return null;
		}

		BufferedInputStream bis = null;
		ByteArrayOutputStream bos = null;

		try {
			bis = new BufferedInputStream(ips);

			bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[8196];
			int read;
			// read returns -1 at end of stream, which ends the loop.
			while ((read = bis.read(buffer)) > 0) {
				bos.write(buffer, 0, read);
			}
			// The whole stream is held in memory, with no size limit.
			return bos.toByteArray();

		} catch (Exception e) {
			Log.e("BitmapUtils", "error while reading file : " + uri, e);
			
		} finally {
			try {
				if (bis != null) {
					// Closing the buffered stream also closes ips.
					bis.close();
				}
			} catch (IOException e) {
			}

			try {
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e) {
			}
		}
		return null;
	}
}
