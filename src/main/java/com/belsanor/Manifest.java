/*
 * Custom permission name strings, nested in a permission class in the same layout as Android's
 * generated Manifest, so code can name these permissions by constant.
 */
package com.belsanor;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.belsanor.permission.C2D_MESSAGE";
        public static final String activitypermission = "com.belsanor.activitypermission";
        public static final String READ_BELSANOR = "com.belsanor.android.apps.spicedroid.permission.READ_BELSANOR";
        public static final String WRITE_BELSANOR = "com.belsanor.android.apps.spicedroid.permission.WRITE_BELSANOR";
    }
}
