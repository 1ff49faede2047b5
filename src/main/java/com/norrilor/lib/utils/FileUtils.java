/*
 * Copies a whole file through NIO channels, and deletes the file behind a Uri's path.
 */
package com.norrilor.lib.utils;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtils {

    public static void copyFileByChannels(File source, File dest) throws IOException {
        try (FileChannel in = new FileInputStream(source).getChannel();
             FileChannel out = new FileOutputStream(dest).getChannel()) {
            // Writes in.size() bytes into dest from position 0; both channels close even when this
            // throws.
            out.transferFrom(in, 0, in.size());
        }
    }

    /**
     * Deletes the file a file: Uri points to.
     */
    public static boolean deleteLocalFile(Uri uri) {
        // A null path returns false.
        return uri.getPath() != null && new File(uri.getPath()).delete();
    }
}
