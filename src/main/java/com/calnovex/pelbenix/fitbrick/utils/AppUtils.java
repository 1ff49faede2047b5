/*
 * Offers stateless static helpers for the UI layer. The two MediaStore queries work in opposite
 * directions: getPath turns a content Uri into a file path, and getImageContentUri turns a file
 * back into a content Uri; each returns null when no row matches.
 */
package com.calnovex.pelbenix.fitbrick.utils;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.TypedValue;

import androidx.core.text.HtmlCompat;

import com.calnovex.pelbenix.fitbrick.R;

import java.io.File;

public class AppUtils {

    public static CharSequence fromHtml(String source) {
        // Legacy mode separates block elements such as paragraphs with blank lines.
        return HtmlCompat.fromHtml(source, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    /**
     * colorPrimary of the context's theme, so it follows the chosen app colour.
     */
    public static int getColorPrimary(Context context) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
        // When the attribute resolves to a colour value, data holds the packed ARGB int.
        return typedValue.data;
    }

    public static float dp2px(Context context, float dp) {
        // Example: 5 dp at density 2.0 gives 10.0 px; the result can be fractional, so callers
        // cast or round it.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static String formatString(String format, Object... args) {
        return AppUnit.patternString(format, args);
    }

    /**
     * File path of a picked MediaStore image, or null when the provider has none.
     */
    public static String getPath(Context context, Uri uri) {
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            // Only the first row is read, and the cursor is closed whether or not a row was found.
            if (cursor.moveToFirst()) path = cursor.getString(0);
            cursor.close();
        }
        return path;
    }

    /**
     * MediaStore content Uri of an image file already known to MediaStore, or null.
     */
    public static Uri getImageContentUri(Context context, File file) {
        Uri uri = null;
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + " = ?",
                new String[]{file.getAbsolutePath()}, null);
        if (cursor != null) {
            // The row's _ID is appended to the external images Uri; for example, id 42 gives that
            // Uri ending in /42.
            if (cursor.moveToFirst()) uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            cursor.close();
        }
        return uri;
    }
}
