/*
 * Base for Jackson deserializers that work on a parsed tree. The streaming entry point reads the
 * whole value as a JsonNode and passes it to the subclass's tree method. Static helpers read
 * nested values by key path and return defaults instead of failing on absent keys.
 */
package com.belsanor.models.jsonDeserializer;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;

import java.io.IOException;

public abstract class BaseDeserializer<T> extends JsonDeserializer<T> {

    /**
     * Final, so subclasses only implement the JsonNode overload below.
     */
    @Override
    public final T deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
        JsonNode json = jsonParser.readValueAsTree();
        return deserialize(json);
    }

    protected abstract T deserialize(JsonNode json);

    protected static boolean getBoolean(JsonNode json, String... qualifiers) {
        return getNode(json, qualifiers).asBoolean();
    }

    protected static int getInt(JsonNode json, String... qualifiers) {
        return getNode(json, qualifiers).asInt();
    }

    protected static long getLong(JsonNode json, String... qualifiers) {
        return getNode(json, qualifiers).asLong();
    }

    protected static int getSize(JsonNode json, String... qualifiers) {
        return getNode(json, qualifiers).size();
    }

    @NonNull
    protected static Iterable<JsonNode> getIterable(JsonNode json, String... qualifiers) {
        return getNode(json, qualifiers);
    }

    @NonNull
    protected static String getString(JsonNode json, String... qualifiers) {
        return getNode(json, qualifiers).asText("");
    }

    /**
     * Walks the qualifiers as successive keys, e.g. (json, "creator", "id"). path returns a
     * missing node rather than null for an absent key, and a null root starts as a missing node.
     * So the helpers yield 0, false, "" or an empty iteration instead of an exception.
     */
    public static JsonNode getNode(JsonNode json, String... qualifiers) {
        if(json == null) json = MissingNode.getInstance();
        for(String key : qualifiers) {
            json = json.path(key);
        }
        return json;
    }

}
