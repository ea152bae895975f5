/*
 * An immutable record of one stored notification, all in strings: its id, profile id, model id and
 * text, which createInboxStyle reads.
 */
package com.belsanor.pushNotifications;

public class SpiceNotification {
    final public String id;
    final public String profileId;
    final public String modelId;
    final public String text;
    public SpiceNotification(String id, String profileId,
                             String modelId, String text) {
        this.id = id;
        this.profileId = profileId;
        this.modelId = modelId;
        this.text = text;
    }
}
