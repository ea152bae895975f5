/*
 * Turns server date text into a Date, choosing the parse pattern from the server version recorded
 * in Server.
 */
package com.belsanor.models.jsonDeserializer;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.belsanor.models.Server;
import com.belsanor.models.formatters.DateFormatter;

import java.io.IOException;
import java.util.Date;

public class ShortDateJsonDeserializer extends JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        // For a JSON null token getText returns "null", which getFormatDate maps to a null Date.
        String date_received = jp.getText();
        return getFormatDate(date_received);
    }

    @Nullable
    public static Date getFormatDate(String date_received) {
        // Callers must pass non-null text. The "null" and empty cases return null, which
        // TicketDeserializer reads as no due date.
        if(!date_received.equals("null") && !date_received.equals("")) {
            Date date = null;
            // An unknown server version (0) yields the current time instead of parsing.
            // isMoreThan70 is tested before is60.
            if(Server.getInstance().getServerVersion() != 0) {
                if (Server.getInstance().isMoreThan70()) {
                    date = DateFormatter.parseStringToDate(date_received, Constants.date_format_received_from_server_7x);
                } else if(Server.getInstance().is60()) {
                    date = DateFormatter.parseStringToDate(date_received, Constants.date_format_received_from_server_6);
                } else{
                    // Any other version uses the date-only pattern. A failed parse returns the
                    // current time from DateFormatter.
                    date = DateFormatter.parseStringToDate(date_received, Constants.date_format_received_from_server);
                }
            } else {
                date = new Date();
            }

            return date;
        } else {
            return null;
        }
    }
}
