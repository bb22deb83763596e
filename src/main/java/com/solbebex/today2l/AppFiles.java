package com.solbebex.today2l;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;

/**
 * Files and folders: existence checks, names, the storage roots and picture files.
 */
public class AppFiles {

    private static final String INVALID_NAME_CHARS = "\\/:*?\"<>|";

    public static boolean fileExists(String path) {
        return path != null && path.length() > 0 && new File(path).isFile();
    }

    public static boolean dirExists(String path) {
        return path != null && path.length() > 0 && new File(path).isDirectory();
    }

    /**
     * The folder part of a path: "/x/notes.txt" gives "/x"; a bare name gives "".
     */
    public static String pathToFile(String path) {
        String parent = new File(path).getParent();
        return parent == null ? "" : parent;
    }

    /**
     * The name part of a path: "/x/notes.txt" gives "notes.txt".
     */
    public static String nameOnly(String path) {
        return new File(path).getName();
    }

    /**
     * A file name without folder separators or the characters file systems refuse.
     */
    public static boolean isValidName(String name) {
        if (name == null || name.trim().length() == 0 || name.equals(".") || name.equals(".."))
            return false;
        for (char c : name.toCharArray()) {
            if (c < ' ' || INVALID_NAME_CHARS.indexOf(c) >= 0)
                return false;
        }
        return true;
    }

    /**
     * Gives the name the extension ext (".t2lbk"): "a/t2l.db" gives "a/t2l.t2lbk", "a/t2l" gives
     * "a/t2l.t2lbk", a name that already has it is returned as it is.
     */
    public static String replaceExt(String name, String ext) {
        if (name.toLowerCase(Locale.ROOT).endsWith(ext.toLowerCase(Locale.ROOT)))
            return name;
        int dot = name.lastIndexOf('.');
        if (dot > name.lastIndexOf(File.separatorChar) + 1)
            name = name.substring(0, dot);
        return name + ext;
    }

    /**
     * True when the file can be read and written. A missing file is created to test it and
     * deleted again, so no empty file is left behind.
     */
    public static boolean fileEnableRW(String path) {
        try {
            File f = new File(path);
            if (f.exists())
                return f.isFile() && f.canRead() && f.canWrite();
            if (!f.createNewFile())
                return false;
            boolean ok = f.canRead() && f.canWrite();
            f.delete();
            return ok;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True when a new folder can be made in path: a test folder is made and removed.
     */
    public static boolean testCreateDir(String path) {
        File test = new File(path, ".t2l_" + System.nanoTime());
        try {
            return test.mkdir();
        } catch (Exception e) {
            return false;
        } finally {
            test.delete();
        }
    }

    /**
     * Makes the folders above a file; true when its folder exists afterwards.
     */
    public static boolean prepareDir4File(String path) {
        File dir = new File(path).getAbsoluteFile().getParentFile();
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    public static String getInternalMemoryStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The root of a removable SD card, or "" when there is none.
     */
    public static String getRemovableSDCardStoragePath() {
        try {
            for (File f : AppContext.getContext().getExternalFilesDirs(null)) {
                if (f != null && Environment.isExternalStorageRemovable(f)) {
                    String path = f.getAbsolutePath();
                    int i = path.indexOf("/Android/data/");
                    return i > 0 ? path.substring(0, i) : path;
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static String fileSizeAsStr(long size) {
        if (size < 1024)
            return size + " B";
        if (size < 1024 * 1024)
            return String.format(Locale.getDefault(), "%.1f KB", size / 1024.0);
        return String.format(Locale.getDefault(), "%.1f MB", size / (1024.0 * 1024.0));
    }

    /**
     * Decodes a content:// or file:// image and turns it upright by its EXIF orientation; null
     * when it cannot be read.
     */
    public static Bitmap fls_getBitmapByUriWithOrientCorrection(Context context, Uri uri) {
        if (uri == null)
            return null;
        try {
            Bitmap bitmap;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (bitmap == null)
                return null;
            int orientation;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
            } catch (Exception e) {
                orientation = ExifInterface.ORIENTATION_NORMAL;
            }
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: return AppGraph.rotateBitmap(bitmap, 90);
                case ExifInterface.ORIENTATION_ROTATE_180: return AppGraph.rotateBitmap(bitmap, 180);
                case ExifInterface.ORIENTATION_ROTATE_270: return AppGraph.rotateBitmap(bitmap, 270);
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The file path behind a file:// or media content:// Uri; the Uri's own path otherwise.
     */
    public static String fls_getPathFromURI(Context context, Uri uri) {
        if ("content".equals(uri.getScheme())) {
            try (Cursor c = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                if (c != null && c.moveToFirst() && c.getString(0) != null)
                    return c.getString(0);
            } catch (Exception e) {
            }
        }
        return uri.getPath() == null ? "" : uri.getPath();
    }

    /**
     * Writes the bitmap to a temporary PNG in the cache folder and gives its file Uri.
     */
    public static Uri writeToTempImageAndGetPathUri(Context context, Bitmap bitmap) {
        File f = new File(context.getCacheDir(), "temp_image.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return Uri.EMPTY;
        }
        return Uri.fromFile(f);
    }
}
