/*
 * Maps a custom column JSON object onto a CustomAttribute. It works as a Jackson deserializer or
 * through the static method that TicketDeserializer calls for each custom_columns_json entry.
 */
package com.belsanor.models.jsonDeserializer;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.JsonNode;
import com.belsanor.models.CustomAttribute;

import java.util.LinkedList;
import java.util.List;

public class CustomAttributeDeserializer extends BaseDeserializer<CustomAttribute> {

    @Override
    protected CustomAttribute deserialize(JsonNode json) {
        return getCustomAttribute(json);
    }

    @NonNull
    public static CustomAttribute getCustomAttribute(JsonNode json) {
        CustomAttribute customAttribute = new CustomAttribute();
        String name = getString(json, "name");
        String label = getString(json, "label");
        String type = getString(json, "col_type");
        String value = getString(json, "value");
        // The server's "default" key holds the column's default value.
        String defaultValue = getString(json, "default");
        // Each options element is taken as text. An absent options key gives an empty list rather
        // than null.
        List<String> options = new LinkedList<String>();
        for (JsonNode attribute : getIterable(json, "options")) {
            options.add(attribute.asText(""));
        }

        customAttribute.setName(name);
        customAttribute.setLabel(label);
        customAttribute.setType(type);
        customAttribute.setValue(value);
        customAttribute.setDefault(defaultValue);
        customAttribute.setOptions(options);

        return customAttribute;
    }

}
