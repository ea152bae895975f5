/*
 * Builds the push-notification settings list from a response whose "events" array names the
 * enabled event codes. One PNSetting is made per Settings.Setting constant, in declaration order.
 * A setting is marked checked when its code name appears in the array. The service identifier is
 * always left null.
 */
package com.belsanor.models.jsonDeserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.belsanor.cache.Cache;
import com.belsanor.models.PNEvents;
import com.belsanor.models.PNSetting;
import com.belsanor.models.ProfileUser;
import com.belsanor.pushNotifications.Settings;

import java.io.IOException;
import java.util.ArrayList;

public class PNEventsDeserializer extends JsonDeserializer<PNEvents> {

    @Override
    public PNEvents deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
        JsonNode root = jsonParser.readValueAsTree();
        ArrayList<PNSetting> settings = new ArrayList<PNSetting>();
        String serviceIdentifier = null;
        JsonNode eventsJson = root.path("events");
        for(int i = 0 ; i != Settings.Setting.values().length ; i++){
            String event = Settings.Setting.values()[i].getCodeName();
            String eventName = Settings.Setting.values()[i].getName();
            // With no current user in Cache nothing is added, so the result holds an empty list.
            ProfileUser profileUser = Cache.getCurrentUser();
            if(profileUser != null){
                // Cloud-type users never get the ticket-closed-dup setting, while all other users
                // get every constant.
                if(!profileUser.isCloudType() || !event.equals("ticket-closed-dup")){
                    PNSetting setting = new PNSetting();
                    setting.setId(event);
                    setting.setName(eventName);
                    setting.checked(false);
                    // An absent events key iterates as empty, which leaves every setting
                    // unchecked. Matching compares each element's text with the code name.
                    for(JsonNode node : eventsJson){
                        if(event.equals(node.asText())){
                            setting.checked(true);
                            break;
                        }
                    }
                    settings.add(setting);
                }
            }
        }
        return new PNEvents(serviceIdentifier,settings);
    }
}
