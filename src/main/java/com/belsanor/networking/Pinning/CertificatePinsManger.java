/*
 * Keeps an in-memory list of pinned public keys per host, loaded from the content provider's
 * certificate table, and answers lookups against it. restore replaces the whole list with rows
 * from the "PK" and "host" columns. getPinByHost returns the first matching host's key, passed
 * through SimpleCrypto.getModelValue. restore must run before getPinByHost, because the list stays
 * null until then.
 */
package com.belsanor.networking.Pinning;

import android.content.Context;
import android.database.Cursor;

import com.belsanor.db.SimpleCrypto;
import com.belsanor.db.SpicyProvider;
import com.belsanor.models.SpiceCertificate;

import java.util.ArrayList;

public class CertificatePinsManger {
    private static final CertificatePinsManger ourInstance = new CertificatePinsManger();
    private ArrayList<SpiceCertificate> certificates;

    public static void restore(Context context) {
        String[] returnColumns = {"PK", "host"};
        Cursor cursor = SpicyProvider.query(SpicyProvider.CK_CONTENT_URI, returnColumns, null, null, null, context);
        // A fresh list is assigned before reading, so rows removed from storage also vanish from
        // memory, and a null or empty cursor leaves no pins at all.
        ourInstance.certificates = new ArrayList<SpiceCertificate>();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String pk = cursor.getString(cursor.getColumnIndex("PK"));
                String host = cursor.getString(cursor.getColumnIndex("host"));
                ourInstance.certificates.add(new SpiceCertificate(pk, host));
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
    }

    public static boolean isPinTrusted(String pk, String pin) {
        // Case is ignored so hex digits match in either case, e.g. "ab12" equals "AB12".
        return pin.equalsIgnoreCase(pk);
    }

    public static String getPinByHost(String host) {
        // The first matching host wins, so later duplicate rows for the same host are never
        // consulted.
        for (SpiceCertificate c : ourInstance.certificates)
            if (c.getHost().equals(host))
                return SimpleCrypto.getModelValue(c.getPk());
        return null;
    }
}
