package com.obnedor.apparcrm;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns the Uri of a picked image into a file path for the attachment tables: a file Uri gives its
 * path, a media document or content Uri the MediaStore DATA column (null when there is none).
 */
public class FetchPath {

	public static String getPath(final Context context, final Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (DocumentsContract.isDocumentUri(context, uri)) {
			// "image:42" names row 42 of the media store
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
				return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
			}
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		String[] projection = {MediaStore.MediaColumns.DATA};
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}
}
