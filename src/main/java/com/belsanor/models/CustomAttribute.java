/*
 * Holds one custom attribute (name, label, type, value, default and option list). It can be passed
 * between Android components as a Parcelable and is built from JSON by a dedicated Jackson
 * deserializer. Parceling writes and reads the six fields in one fixed order. getValue is the only
 * accessor with logic: for date-typed attributes it normalises the stored text to yyyy-MM-dd
 * through getDateFromString, which tries two input formats.
 */
package com.belsanor.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.belsanor.models.jsonDeserializer.CustomAttributeDeserializer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * CustomAttribute with name, label, type, value, default and permitted options.
 * Has 3 different constructors:
 * 1. CustomAttribute() - default constructor
 * 2. CustomAttribute(String value, String label) - constructor for plain string attributes
 * 3. CustomAttribute(String name, String label, String type, String value, String default, List<String> mOptions) - constructor
 * setting every field.
 */
@JsonDeserialize(using = CustomAttributeDeserializer.class)
public class CustomAttribute implements Parcelable {

    /**
     * Android uses this static CREATOR to rebuild instances from a Parcel. It delegates to the
     * private Parcel constructor, and newArray only allocates an empty typed array.
     */
    public static final Creator<CustomAttribute> CREATOR = new Creator<CustomAttribute>() {
        @Override
        public CustomAttribute createFromParcel(Parcel in) {
            return new CustomAttribute(in);
        }

        @Override
        public CustomAttribute[] newArray(int size) {
            return new CustomAttribute[size];
        }
    };
    private static final String LOG_TAG = CustomAttribute.class.getSimpleName();

    private String mName;
    private String mLabel;
    private String mType;
    private String mValue;
    private String mDefault;
    private List<String> mOptions;

    /**
     * Leaves every field null until setters fill them.
     */
    public CustomAttribute() {}

    /**
     * Argument order is value then label. mType is fixed to string, so getValue never applies date
     * formatting, and name, default and options stay unset.
     */
    public CustomAttribute(String value, String label) {
        mValue = value;
        mLabel = label;
        mType = "string";
    }

    public CustomAttribute(String name, String label, String type, String value, String mdefault, List<String> options) {
        mName = name;
        mLabel = label;
        mType = type;
        mValue = value;
        mDefault = mdefault;
        mOptions = options;
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them; any reorder on one side
     * shifts every later field.
     */
    private CustomAttribute(Parcel in) {
        mName = in.readString();
        mLabel = in.readString();
        mType = in.readString();
        mValue = in.readString();
        mDefault = in.readString();
        // createStringArrayList returns null when writeStringList was given a null list, so a
        // missing option list comes back as null.
        mOptions = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are parcelled.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mLabel);
        dest.writeString(mType);
        dest.writeString(mValue);
        dest.writeString(mDefault);
        dest.writeStringList(mOptions);
    }

    @NonNull
    public String getName() {
        return mName;
    }

    public void setName(@NonNull String name) {
        mName = name;
    }

    @NonNull
    public String getLabel() {
        return mLabel;
    }

    public void setLabel(@NonNull String label) {
        mLabel = label;
    }

    @NonNull
    public String getType() {
        return mType;
    }

    public void setType(@NonNull String type) {
        mType = type;
    }

    @Nullable
    public String getValue() {
        // Only non-empty values whose type equals date, ignoring case, are reformatted. An empty
        // string and every other type return the stored text unchanged.
        if (mValue != null && !mValue.equals("") && getType() != null && getType().equalsIgnoreCase("date")) {
            // Example: a stored Jul 15, 2009 fails the first pattern, parses with MMM dd, yyyy,
            // and is returned as 2009-07-15.
            Date dateValue = getDateFromString(mValue);

            if (dateValue != null) {
                // Locale.US keeps the output digits ASCII whatever the device locale. A new
                // formatter on each call avoids sharing SimpleDateFormat, which is not
                // thread-safe.
                SimpleDateFormat nicefiedDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                return nicefiedDateFormat.format(dateValue);
            }

            // A date value that neither pattern accepts comes back as null, not as the raw text.
            return null;
        }

        return mValue;
    }

    public void setValue(@NonNull String value) {
        mValue = value;
    }

    @NonNull
    public String getDefault() {
        return mDefault;
    }

    public void setDefault(@NonNull String mdefault) {
        mDefault = mdefault;
    }

    public List<String> getOptions() {
        return mOptions;
    }

    public void setOptions(List<String> options) {
        mOptions = options;
    }

    /*
    Try to parse Date from given String. Two date formats are tried:
     1. yyyy-MM-dd
     2. MMM dd, yyyy
    Returns null if neither matches.
      */
    @Nullable
    private Date getDateFromString(String value) {


        //Get the dateFormat as expected
        SimpleDateFormat expectedDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // This formatter uses the device default locale. parse reads from the start and ignores
        // trailing text, so 2009-07-15T10:00 also yields that day.
        try {
            return expectedDateFormat.parse(value);
        } catch (ParseException e) {
            // The failure is logged and falls through to the second pattern instead of
            // propagating.
            Log.e(LOG_TAG, "Error when attempting to parse dateFormat");
        }

        //Fall back to the MMM dd, yyyy format
        SimpleDateFormat defaultDateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
        try {
            // Month abbreviations are matched in English under Locale.US.
            return defaultDateFormat.parse(value);
        } catch (ParseException e) {
            Log.e(LOG_TAG, "Error when attempting to parse dateFormat");
        }

        // Reached only when both patterns fail, each failure already logged.
        return null;
    }
}
