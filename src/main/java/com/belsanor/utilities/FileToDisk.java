/*
 * Saves an HTTP response body as a named file in a cache directory on external storage, finds such
 * files again by name, and builds a view intent that opens one through a content provider. Both
 * write and read check the resolved file with isInsideDirectory before touching it.
 * intentToShowFile gets its MIME type from FileUtility.getMIMEType.
 */
package com.belsanor.utilities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.belsanor.services.exceptions.BelsanorException;
import com.belsanor.utilities.forFiles.FileUtility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/**
 * Files live in download/belsanor-cache on external storage, and both read and write refuse
 * names that resolve outside that directory.
 */
public class FileToDisk {
    /**
     * Returns true only when the whole body was copied and storage is still mounted. It returns
     * false for a null body, a name outside the cache, or an I/O error, and throws
     * BelsanorException if storage stops being mounted during the copy.
     */
    public static boolean write(ResponseBody body, String fileName) throws BelsanorException {
        File myFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/belsanor-cache");

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The directory is only created while mounted. If it is absent, the FileOutputStream
            // below fails with FileNotFoundException and write returns false.
            myFile.mkdirs();
        }

        File file = new File(myFile.getAbsolutePath(), fileName);

        try {
            if (!isInsideDirectory(myFile, file)) {
                return false;
            }
            if (body != null) {

                InputStream inputStream = body.byteStream();
                BufferedInputStream bis = new BufferedInputStream(inputStream);
                OutputStream outputStream = new FileOutputStream(file);

                // Each read fills up to 4096 bytes, and count says how many are valid, so a
                // 10000-byte body is written as 4096, 4096 and 1808 bytes.
                byte[] data = new byte[4096];
                int count;
                while ((count = bis.read(data)) != -1) {
                    outputStream.write(data, 0, count);
                }

                inputStream.close();

                // Mount state is checked again after copying, because the card can be removed
                // while the body streams.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    outputStream.flush();
                    outputStream.close();
                    return true;
                }
                throw new BelsanorException("Attachment can't be written. Please verify SD Card is present and have enough free space.");
            }
            return false;

        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException ioe) {
            return false;
        }
    }

    public static File read(String fileName) {
        try {

            File myFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/belsanor-cache");
            // This path is built by string concatenation with "/", but the canonical check below
            // still resolves any ".." in the name.
            File file = new File(myFile.getAbsolutePath() + "/" + fileName);
            if (!isInsideDirectory(myFile, file)) {
                return null;
            }
            if (file.exists()) {
                return file;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Returns null when the name escapes the cache, the file does not exist, or any exception
        // occurs; the exception is only printed.
        return null;
    }

    /**
     * Canonical paths resolve ".." and symlinks. For example, "../x.pdf" becomes
     * ".../download/x.pdf", which lacks the prefix ".../belsanor-cache/". An empty name resolves
     * to the directory itself and also fails.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        // The trailing separator stops a sibling such as "belsanor-cache2" from passing the
        // prefix test.
        String directoryPath = directory.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(directoryPath);
    }

    public static Intent intentToShowFile(File file, Activity activity) {
        String packageName = activity.getApplicationContext().getPackageName();
        // The authority must match a FileProvider declared as the package name plus ".provider".
        // getUriForFile throws IllegalArgumentException for a file outside that provider's
        // configured paths.
        Uri uri = FileProvider.getUriForFile(activity, packageName + ".provider", file);
        String mimeType = FileUtility.getMIMEType(file);

        Intent newIntent = new Intent(Intent.ACTION_VIEW);
        // The read grant lets the app that handles the intent open the content URI without storage
        // permission.
        newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        newIntent.setType(mimeType);
        newIntent.setDataAndType(uri, mimeType);

        return newIntent;
    }
}
