/*
 * Dialog button handler that copies one fixed string to the system clipboard, whichever dialog
 * button was pressed.
 */
package com.belsanor.ui.onClickListener;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

public class CopyClipboardOnClickListener implements DialogInterface.OnClickListener {
    private String details;
    Context ctx;

    public CopyClipboardOnClickListener(String details, Context ctx) {
        this.details = details;
        this.ctx = ctx;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        android.content.ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // The same text serves as both the clip's label and its content; when no clipboard
            // service is returned, nothing is copied.
            ClipData clip = ClipData.newPlainText(details, details);
            clipboard.setPrimaryClip(clip);
        }
    }
}
