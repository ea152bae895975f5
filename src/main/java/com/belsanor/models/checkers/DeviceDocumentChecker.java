/*
 * Treats two attachments as the same when their attachment IDs compare equal with ==.
 */
package com.belsanor.models.checkers;

import com.belsanor.models.Attachment;

public class DeviceDocumentChecker implements Checker<Attachment> {


    @Override
    public boolean check(Attachment attachment1, Attachment attachment2) {
        return attachment1.getAttachmentId() == attachment2.getAttachmentId();
    }
}
