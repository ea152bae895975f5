/*
 * Immutable holder of a picked or captured file's path, name and extension, set once in the
 * constructor and read through the getters.
 */
package com.belsanor.models;

/**
 * The path, name and extension of a file picked from the gallery or taken with the camera.
 */
public class FileInformation {

    private final String mPath;
    private final String mFileName;
    private final String mExtension;

    public FileInformation(String path, String fileName, String extension) {
        mPath = path;
        mFileName = fileName;
        mExtension = extension;
    }

    public String getPath() {
        return mPath;
    }

    public String getFileName() {
        return mFileName;
    }
}
