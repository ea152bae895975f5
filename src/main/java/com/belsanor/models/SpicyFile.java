/*
 * Pairs a File with a type string and an optional name. The two-argument constructor leaves the
 * name null.
 */
package com.belsanor.models;

import java.io.File;

public class SpicyFile {

    private File mFile;

    private String mType, mName;

    public SpicyFile(String type, String name, File file) {

        mFile = file;

        mType = type;

        mName = name;
    }

    public SpicyFile(String type, File file) {

        mFile = file;

        mType = type;

    }

    public File getFile() {
        return mFile;
    }

    public String getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }
}
