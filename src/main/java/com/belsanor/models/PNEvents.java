/*
 * Pairs a service identifier with a list of PNSetting entries. Jackson reads and writes it through
 * PNEventsDeserializer and PNEventsSerializer, because the class has no default constructor or
 * annotated fields. Both fields are final, but the list is stored and returned by reference, so
 * changes to it are shared.
 */
package com.belsanor.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.belsanor.models.jsonDeserializer.PNEventsDeserializer;
import com.belsanor.models.jsonDeserializer.PNEventsSerializer;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(using = PNEventsDeserializer.class)
@JsonSerialize(using = PNEventsSerializer.class)
public class PNEvents {

    private final ArrayList<PNSetting> events;
    private final String mServiceIdentifier;


    public PNEvents(String serviceIdentifier, ArrayList<PNSetting> events) {
        this.events = events;
        mServiceIdentifier = serviceIdentifier;
    }

    public ArrayList<PNSetting> getEvents() {
        return events;
    }

    public String getServiceIdentifier() {
        return mServiceIdentifier;
    }
}
