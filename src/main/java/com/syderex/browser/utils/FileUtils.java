/*
 * Static file helpers for the browser: whole-file text reads and stream copies, recursive
 * deletion, PNG bitmaps written through a temporary file, conversion between files and Uris in
 * both directions, housekeeping of the camera photo folder, input preparation for the history
 * index, and window screenshots. Most methods report failure with a false or null return and log
 * it rather than throwing; readText and copyFromAssets throw IOException instead.
 */
package com.syderex.browser.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;

import com.syderex.browser.ForEverApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * File helpers: reading, writing, bitmaps, content Uris for other apps, screenshots of a screen.
 */
public class FileUtils {
    /** Folder where the camera of the upload chooser puts its photos. */
    private static final String CAMERA_DIR = "browser-photos";

    public static String readText(File file, String charset) throws IOException {
        // Loads the whole file into memory; an unknown charset name throws
        // UnsupportedEncodingException, which is an IOException.
        return new String(Files.readAllBytes(file.toPath()), charset);
    }

    public static void copyFromAssets(Context context, String asset, File dest) throws IOException {
        try (InputStream in = context.getAssets().open(asset)) {
            // writeToFile only logs and returns false, so here the failure is turned into an
            // exception for the caller.
            if (!writeToFile(in, dest)) {
                throw new IOException("cannot write " + dest);
            }
        }
    }

    /** Copies the stream into file (replacing it) and closes the stream. */
    public static boolean writeToFile(InputStream in, File file) {
        File parent = file.getParentFile();
        if (parent != null) {
            // A parent folder that cannot be made shows up as FileNotFoundException when the
            // stream opens, and the method returns false.
            parent.mkdirs();
        }
        try (InputStream is = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            LogUtils.error(e);
            return false;
        }
    }

    /** Deletes a file, or a folder with all it holds. */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // Children are removed first because a folder must be empty before it can be deleted;
        // listFiles is null for a plain file. The result is that of the top entry only.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * Writes the bitmap as PNG to dir/name, through a temporary file, so that a reader on another
     * thread (the logo lists read the icon cache while it is filled) never sees half a file.
     */
    public static boolean saveBitmap(Bitmap bitmap, String dir, String name) {
        if (bitmap == null || dir == null || name == null) {
            return false;
        }
        File folder = new File(dir);
        folder.mkdirs();
        // The thread id keeps two threads that save the same name apart: "a.png" on thread 12
        // writes "a.png.12.part".
        File part = new File(folder, name + "." + Thread.currentThread().getId() + ".part");
        boolean written;
        try (OutputStream out = new FileOutputStream(part)) {
            written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtils.error(e);
            return false;
        }
        // Only a fully compressed file is renamed into place; otherwise the temporary file is
        // removed and false is returned.
        if (written && part.renameTo(new File(folder, name))) {
            return true;
        }
        part.delete();
        return false;
    }

    /** The decoded image at path, or null when there is none. */
    public static Bitmap readBitmap(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        // Also returns null when the file is not a decodable image.
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap loadBitmap(String path) {
        return readBitmap(path);
    }

    public static void closeCursor(Cursor cursor) {
        // Accepts null and already closed cursors, so it can sit in any finally block.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /** A content Uri of this app's file provider, which other apps may read and write. */
    public static Uri getUriForFile(File file) {
        Context context = ForEverApp.getAppContext();
        // The authority is the package name plus ".fileprovider"; FileProvider throws
        // IllegalArgumentException for a file outside the provider's configured roots.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static Uri toUri(File file) {
        return getUriForFile(file);
    }

    /** The file path behind a file:// or content:// Uri (also a document of the system picker), or null. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String authority = context.getPackageName() + ".fileprovider";
        if (authority.equals(uri.getAuthority())) {
            // our own provider: <root name>/<path below the root>
            String path = uri.getPath();
            // The root name is swapped for its folder and the rest kept with its leading slash, so
            // /external_files/a/b.jpg becomes <external files dir>/a/b.jpg. A path under none of
            // the three roots falls through to the query below.
            if (path != null && path.startsWith("/external/")) {
                return Environment.getExternalStorageDirectory() + path.substring("/external".length());
            }
            File externalFiles = context.getExternalFilesDir(null);
            if (path != null && externalFiles != null && path.startsWith("/external_files/")) {
                return externalFiles + path.substring("/external_files".length());
            }
            if (path != null && path.startsWith("/files/")) {
                return context.getFilesDir() + path.substring("/files".length());
            }
        }
        String selection = null;
        String[] selectionArgs = null;
        // Matches any system documents authority, for example
        // com.android.externalstorage.documents.
        if (uri.getAuthority() != null && uri.getAuthority().matches("com\\.android\\..*\\.documents")) {
            // the system picker's documents: "primary:<path>" (storage), "image:<id>" (media),
            // "<id>", "raw:<path>" or "msf:<id>" (downloads)
            String[] doc = DocumentsContract.getDocumentId(uri).split(":", 2);
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // primary:Download/a.pdf becomes <external storage>/Download/a.pdf; any other
                // volume name is taken as a folder under /storage.
                return ("primary".equalsIgnoreCase(doc[0]) ? Environment.getExternalStorageDirectory().getPath()
                        : "/storage/" + doc[0]) + "/" + doc[1];
            }
            if ("raw".equals(doc[0])) {
                return doc[1];
            }
            if (doc.length == 1) {
                // A bare id is looked up as a row of the public downloads table.
                uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(doc[0]));
            } else {
                // The prefix picks the media collection and the id becomes an _ID filter: image:42
                // queries the images table for row 42, while msf:17 or any other prefix uses the
                // general files table.
                uri = "image".equals(doc[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : "video".equals(doc[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : "audio".equals(doc[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Files.getContentUri("external");
                selection = MediaStore.MediaColumns._ID + "=?";
                selectionArgs = new String[]{doc[1]};
            }
        }
        // All remaining cases read the DATA column of the first matching row; no row, a null
        // cursor or any query exception gives null.
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    private static File cameraDir() {
        // The folder sits inside the shared DCIM folder.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), CAMERA_DIR);
    }

    /** Removes the empty photo files left by a camera capture that was not finished. */
    public static void clearTempFiles() {
        File[] files = cameraDir().listFiles();
        // listFiles is null when the folder does not exist, and then there is nothing to clean.
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Only zero-length files are removed, so finished photos stay.
            if (f.isFile() && f.length() == 0) {
                f.delete();
            }
        }
    }

    /** Lets the media store know the photos that the camera folder now holds. */
    public static void syncTempFiles() {
        File[] files = cameraDir().listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getAbsolutePath();
        }
        // Scanning runs asynchronously, and no callback is passed, so completion is not reported.
        MediaScannerConnection.scanFile(ForEverApp.getAppContext(), paths, null, null);
    }

    /** The title as UTF-8 bytes, for the native history index. */
    public static byte[] prepareTitle(String title) {
        return (title == null ? "" : title).getBytes(StandardCharsets.UTF_8);
    }

    /** The url without surrounding blanks, for the native history index. */
    public static String prepareUrl(String url) {
        return url == null ? "" : url.trim();
    }

    /**
     * Draws the activity's window into a bitmap. Without withStatusBar the strip above the visible
     * frame is cut off, without withNavigationBar the strip below it.
     */
    public static Bitmap captureScreen(Activity activity, boolean withStatusBar, boolean withNavigationBar) {
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth();
        int height = decor.getHeight();
        // Before the first layout the decor has no size, and null is returned.
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap full = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(full));
        Rect frame = new Rect();
        // The visible frame is the area left between the system bars.
        decor.getWindowVisibleDisplayFrame(frame);
        int top = withStatusBar ? 0 : Math.max(0, frame.top);
        // With a decor 2400 high and a frame from 80 to 2260, cutting both bars keeps rows 80 to
        // 2260, a bitmap 2180 high. A frame ending at or above top is ignored and the full height
        // kept.
        int bottom = withNavigationBar || frame.bottom <= top ? height : Math.min(height, frame.bottom);
        if (top == 0 && bottom == height) {
            // With nothing to cut, the drawn bitmap itself is returned; otherwise a copy is taken
            // and the full bitmap recycled. The caller owns whichever is returned.
            return full;
        }
        Bitmap cut = Bitmap.createBitmap(full, 0, top, width, bottom - top);
        full.recycle();
        return cut;
    }
}
