/*
 * Writes PNEvents as {"service-identifier":{"id":n},"events":[...]}, listing the ids of checked
 * settings only, in list order.
 */
package com.belsanor.models.jsonDeserializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.belsanor.cache.Cache;
import com.belsanor.models.PNEvents;
import com.belsanor.models.PNSetting;
import com.belsanor.models.ProfileUser;

import java.io.IOException;

public class PNEventsSerializer extends JsonSerializer<PNEvents> {


    @Override
    public void serialize(PNEvents pnEvents, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
        jsonGenerator.writeStartObject();
        jsonGenerator.writeObjectFieldStart("service-identifier");
        String serviceIndentifier = pnEvents.getServiceIdentifier();
        // A null identifier leaves the inner object empty. Text that is not numeric makes
        // Integer.valueOf throw NumberFormatException.
        if(serviceIndentifier != null) {
            jsonGenerator.writeNumberField("id", Integer.valueOf(serviceIndentifier));
        }
        jsonGenerator.writeEndObject();
        // A null events list omits the events key entirely.
        if(pnEvents.getEvents() != null){
            jsonGenerator.writeArrayFieldStart("events");
            for(PNSetting pnSetting: pnEvents.getEvents()){
                if(pnSetting.isChecked()){
                    ProfileUser profileUser = Cache.getCurrentUser();
                    // Either path writes the setting's id exactly once, so every checked setting
                    // appears whatever the user type.
                    if(profileUser != null && profileUser.isCloudType() && !pnSetting.getName().equals("ticket-closed-dup")){
                        jsonGenerator.writeString(pnSetting.getId());
                        continue;
                    }
                    jsonGenerator.writeString(pnSetting.getId());
                }
            }
            jsonGenerator.writeEndArray();
        }
        jsonGenerator.writeEndObject();
    }

}
