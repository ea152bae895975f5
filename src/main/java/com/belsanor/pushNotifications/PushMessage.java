/*
 * Builds the text of one push alert from its JSON fields. format() returns body when there is no
 * loc-key; otherwise it fills each %@ in loc-key with the next loc-arg.
 */
package com.belsanor.pushNotifications;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A push alert sent as a JSON object in the Apple style: a "loc-key" text whose %@ marks take the
 * "loc-args" in turn, or a plain "body". Unknown JSON keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PushMessage {

    @JsonProperty("body")
    private String body;

    @JsonProperty("loc-key")
    private String locKey;

    @JsonProperty("loc-args")
    private List<String> locArgs;

    /**
     * The text to show. For example loc-key "Ticket #%@ was closed by %@" with loc-args ["12",
     * "Ann"] gives "Ticket #12 was closed by Ann". Without a loc-key the body is shown.
     */
    public String format() {
        // Without a loc-key the body is returned as it is, even when it is null.
        if (locKey == null) {
            return body;
        }
        StringBuilder text = new StringBuilder();
        int start = 0;
        int arg = 0;
        int mark = locKey.indexOf("%@");
        // Stops when either the marks or the args run out. With loc-key "%@ and %@" and args
        // ["A"], the first pass appends "" then "A" and sets start to 2; arg reaches the size, so
        // the loop ends and " and %@" is kept with its mark as text. Extra args are ignored, and a
        // null loc-args leaves the loc-key as it is.
        while (mark != -1 && locArgs != null && arg < locArgs.size()) {
            text.append(locKey, start, mark).append(locArgs.get(arg++));
            start = mark + 2;
            mark = locKey.indexOf("%@", start);
        }
        // Appends everything after the last filled mark, or the whole loc-key when nothing was
        // filled.
        return text.append(locKey.substring(start)).toString();
    }
}
