/*
 * Resolves an image URI from the gallery or camera to a file path, name and extension by reading
 * the media DATA column through a ContentResolver, and maps a File to a MIME type. The gallery and
 * camera entry points both delegate to getFileInformation, passing null for whichever source they
 * lack. When nothing resolves, the result holds empty strings.
 */
package com.belsanor.utilities.forFiles;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.belsanor.models.FileInformation;

import java.io.File;
import java.net.FileNameMap;
import java.net.URLConnection;

public class FileUtility {
    /**
     * A non-null cameraUri takes precedence, and the intent's data is used only when cameraUri is
     * null.
     */
    public static FileInformation getFileInformation(ContentResolver contentResolver, Intent intent, Uri cameraUri) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        String filePath = "";
        String fileName = "";
        String fileExtension = "";
        Cursor cursor = null;
        Uri selectedImage;

        if(cameraUri == null && intent.getData() != null) {
            selectedImage = intent.getData();

            cursor = contentResolver.query(selectedImage, null, null, null, null);
        } else if(cameraUri != null){
            selectedImage = cameraUri;

            cursor = contentResolver.query(selectedImage, null, null, null, null);
        }

        // If no query ran or it returned no rows, path, name and extension all stay empty.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

            // No data column on this URI: fall back to the external images store
            if (columnIndex == -1) {
                cursor.close();

                // The fallback takes the first row of the whole external images table, not a row
                // matched to the selected URI.
                cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                }
            }

            // If the fallback cursor is null or empty, columnIndex is still -1, so filePath stays
            // empty.
            if (cursor != null && columnIndex != -1) {
                filePath = cursor.getString(columnIndex);
            }
            // For "/sdcard/DCIM/a.b.jpg", the name is "a.b.jpg", and the greedy regex strips
            // through the last dot, leaving "jpg". A name with no dot keeps the whole name as its
            // extension.
            String fileSegments[] = filePath.split("/");
            fileName = fileSegments[fileSegments.length - 1];
            fileExtension = fileName.replaceAll("^.*\\.", "");

            if (cursor != null) {
                cursor.close();
            }
        }
        return new FileInformation(filePath, fileName, fileExtension);
    }

    public static FileInformation getFileInformationFromGallery(ContentResolver contentResolver, Intent intent) {
        return getFileInformation(contentResolver, intent, null);
    }

    public static FileInformation getFileInformationFromCamera(ContentResolver contentResolver, Uri cameraUri) {
        return getFileInformation(contentResolver, null, cameraUri);
    }


    /**
     * Tries the Android extension map first, then URLConnection's file-name map. The result is
     * null if neither map knows the name, and empty only if getContentTypeFor throws.
     */
    public static String getMIMEType (File file) {
        String type = null;
        String url = file.getAbsolutePath();
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }

        if (type == null) {
            type = "";
            try {
                FileNameMap fileNameMap = URLConnection.getFileNameMap();
                type = fileNameMap.getContentTypeFor(file.getAbsolutePath());

            } catch (StringIndexOutOfBoundsException sioob) {
            }
        }
        return type;
    }
}
