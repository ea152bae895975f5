/*
 * Converts one timeline-action JSON object into a TimeLineAction with Jackson, or into null when
 * the action text contains "deprecated". deserialize reads the whole object as a tree, takes the
 * required top-level fields, then pulls optional strings from the nested info object, defaulting
 * each missing one to an empty string. For alert actions it also reads info.lookup_info and may
 * replace the action with info.text. A pass over the array fields of info builds the
 * installable-name list and a list of old/new attribute pairs, and getFormatDate picks the date
 * pattern from the Server singleton's version checks.
 */
package com.belsanor.models.jsonDeserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.belsanor.models.Application;
import com.belsanor.models.Server;
import com.belsanor.models.TimeLineAction;
import com.belsanor.models.formatters.DateFormatter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class TimeLineActionJsonDeserializer extends JsonDeserializer<TimeLineAction> {

    private static final String KEY_ID = "id";
    private static final String KEY_CREATED_AT = "created_at";
    private static final String KEY_UDPDATED_AT = "updated_at";
    private static final String KEY_ACTIVITY_GROUP_ID = "activity_group_id";
    private static final String KEY_ACTION = "action";
    private static final String KEY_TICKET_ID = "ticket_id";
    private static final String KEY_BODY = "body";
    private static final String KEY_BY = "by";
    private static final String KEY_SUMMARY = "summary";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_ATTACHMENT_FILENAME = "filename";
    private static final String KEY_ATTACHMENT_ATTACHED_TO = "attached_to";
    private static final String KEY_INFO = "info";
    private static final String KEY_DISMISSED = "dismissed";
    private static final String KEY_ALERT_TITLE = "alert_title";
    private static final String KEY_INSTALLABLE_NAMES = "installable_names";
    private static final String KEY_USER_EMAIL = "user_email";

    private static final String KEY_INSTALLABLE_TYPE = "installable_type";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_DEVICE_NAME = "device_name";
    private static final String KEY_DEVICE_SOURCE = "source";
    private static final String KEY_DEVICE_TYPE = "device_type";


    @Override
    public TimeLineAction deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        // Reads the whole object into a tree so fields can be looked up in any order; action, id,
        // created_at, updated_at, activity_group_id, info and dismissed must all be present,
        // because get on a missing key returns null and the chained call then throws
        // NullPointerException.
        JsonNode node = jp.getCodec().readTree(jp);

        // Verificando actions do tipo deprecated
        String action = node.get(KEY_ACTION).textValue();
        // Matching is by substring, so the word anywhere in the action text skips the record and
        // the caller receives null instead of an object.
        if (action.contains("deprecated")) {
            return null;
        }

        //Campos básicos
        String id = String.valueOf(node.get(KEY_ID).intValue());
        // Both timestamps go through getFormatDate, so their expected text format depends on the
        // server version.
        Date createdAt = getFormatDate(node.get(KEY_CREATED_AT).textValue());
        Date updatedAt = getFormatDate(node.get(KEY_UDPDATED_AT).textValue());
        String activityGroupId = String.valueOf(node.get(KEY_ACTIVITY_GROUP_ID).intValue());

        //Campos condicionais
        JsonNode info = node.get(KEY_INFO);
        // Each optional info field falls back to "" only when the key is absent; a key that is
        // present but holds a non-text value yields null, since textValue() returns null for
        // non-textual nodes.
        String by = info.has(KEY_BY) ? info.get(KEY_BY).textValue() : "";
        String body = info.has(KEY_BODY) ? info.get(KEY_BODY).textValue() : "";
        // ticket_id is read as a number and stored as text, so 7 becomes "7".
        String ticket_id = info.has(KEY_TICKET_ID) ? String.valueOf(info.get(KEY_TICKET_ID).intValue()) : "";
        String summary = info.has(KEY_SUMMARY) ? info.get(KEY_SUMMARY).textValue() : "";

        String installable_type = info.has(KEY_INSTALLABLE_TYPE) ? info.get(KEY_INSTALLABLE_TYPE).textValue() : "";
        String device_id = info.has(KEY_DEVICE_ID) ? String.valueOf(info.get(KEY_DEVICE_ID).textValue()) : "";
        String device_name = info.has(KEY_DEVICE_NAME) ? info.get(KEY_DEVICE_NAME).textValue() : "";
        String device_source = info.has(KEY_DEVICE_SOURCE) ? info.get(KEY_DEVICE_SOURCE).textValue() : "";
        String device_type = info.has(KEY_DEVICE_TYPE) ? info.get(KEY_DEVICE_TYPE).textValue() : "";
        String filename = info.has(KEY_ATTACHMENT_FILENAME) ? info.get(KEY_ATTACHMENT_FILENAME).textValue() : "";
        String attachedTo = info.has(KEY_ATTACHMENT_ATTACHED_TO) ? info.get(KEY_ATTACHMENT_ATTACHED_TO).textValue() : "";
        String userEmail = info.has(KEY_USER_EMAIL) ? info.get(KEY_USER_EMAIL).textValue() : "";

        String description = "";
        String title = "";

        List<Application> android_installable_names = new ArrayList<Application>();
        List<Application> apps = new ArrayList<Application>();

        // Set to true only when the alert branch below overwrites action with info.text.
        boolean hasAction = false;
        // Substring match: any action containing "alert" requires info.lookup_info to exist,
        // otherwise the lookups below throw NullPointerException.
        if (action.contains("alert")) {
            JsonNode lookup_info = info.get("lookup_info");
            // description stays "" both when the key is missing and when it holds JSON null,
            // because textValue() returns null for a null node.
            if (lookup_info.get(KEY_DESCRIPTION) != null && lookup_info.get(KEY_DESCRIPTION).textValue() != null) {
                description = lookup_info.get(KEY_DESCRIPTION).textValue();
            }
            if (lookup_info.has(KEY_ALERT_TITLE)) {
                title = lookup_info.get(KEY_ALERT_TITLE).textValue();
            }
            if (info.has("text")) {
                action = info.get("text").textValue();
                hasAction = true;
            }
        }

        Iterator<String> iterator;
        // Walks info's fields in their parsed order; fields that are not arrays are ignored by the
        // loop.
        iterator = info.fieldNames();

        String name = "";


        while (iterator.hasNext()) {
            String key = iterator.next();
            if (key.equals(KEY_INSTALLABLE_NAMES) && info.get(key).isArray()) {

                // A later installable_names array replaces the list, and each element's
                // textValue() becomes one Application name.
                android_installable_names = new ArrayList<Application>();
                for (JsonNode json : info.get(key)) {
                    android_installable_names.add(new Application(json.textValue()));
                }

            } else if (info.get(key).isArray()) {

                // Two-element arrays hold [old value, new value] of a changed attribute
                ArrayNode android_installable_name = (ArrayNode) info.get(key);

                // Only arrays of exactly two elements count, and user_id is excluded; name keeps
                // the key of the last pair seen, and that single key is what reaches
                // TimeLineAction.
                if (android_installable_name.size() == 2) {
                    if (!key.equals("user_id")) {
                        name = key;
                        Application app = new Application(name);


                        // JSON null, non-text values and empty strings all map to "(not set)"; for
                        // example ["", "x"] gives an old value of "(not set)" and a new value of
                        // "x".
                        if (android_installable_name.get(1).isNull()) {
                            app.setNew_atrribute("(not set)");
                        } else if (android_installable_name.get(1).textValue() == null || android_installable_name.get(1).textValue().equals("")) {
                            app.setNew_atrribute("(not set)");
                        } else {
                            app.setNew_atrribute(android_installable_name.get(1).textValue());
                        }

                        if (android_installable_name.get(0).isNull()) {
                            app.setOld_atrribute("(not set)");
                        } else if (android_installable_name.get(0).textValue() == null || android_installable_name.get(0).textValue().equals("")) {
                            app.setOld_atrribute("(not set)");
                        } else {
                            app.setOld_atrribute(android_installable_name.get(0).textValue());
                        }

                        apps.add(app);
                    }
                }
            }
        }

        // booleanValue() yields false for a node that is not a JSON boolean.
        Boolean dismissed = node.get(KEY_DISMISSED).booleanValue();

        // The arguments are positional, so their order must stay in step with TimeLineAction's
        // constructor parameters.
        return new TimeLineAction(id, action, createdAt, updatedAt, activityGroupId,
                installable_type, device_id, device_name, device_source, device_type, name, ticket_id, body,
                by, summary, description, title, android_installable_names, apps,
                dismissed, hasAction, filename, attachedTo, userEmail);
    }

    /**
     * Returns null for the literal text "null"; otherwise isMoreThan70() is checked before is60(),
     * so when both hold the 'T' pattern wins, and when neither holds only the year/month/day part
     * is parsed.
     */
    private Date getFormatDate(String date) {
        if (date.equals("null"))
            return null;
        else if (Server.getInstance().isMoreThan70())
            return DateFormatter.parseStringToDate(date, "yyyy-MM-dd'T'HH:mm:ssZ");
        else if (Server.getInstance().is60())
            return DateFormatter.parseStringToDate(date, "yyyy/MM/dd HH:mm:ss Z");
        return DateFormatter.parseStringToDate(date, "yyyy/MM/dd");
    }

}
