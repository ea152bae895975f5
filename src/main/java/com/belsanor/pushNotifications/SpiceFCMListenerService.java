/*
 * Turns Firebase data messages into local notifications for one stored user profile.
 * onMessageReceived reads the alert text from the JSON "aps" entry plus the "model" and "email"
 * entries, parses the last two into ModelIdentifier and EmailIdentifier, and formats the alert
 * through a Jackson-read PushMessage when it is one. sendDesktopNotification then finds the
 * profile whose uuid's CRC32 equals the CRC inside the model identifier and builds a launch intent
 * for the model type. Below API 23 messages are saved through Persistence and shown as one
 * inbox-style notification per profile. From API 23 on, a group summary is posted alongside one
 * notification per message, numbered by a counter kept in default shared preferences.
 */
package com.belsanor.pushNotifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belsanor.R;
import com.belsanor.db.Persistence;
import com.belsanor.models.ProfileUser;
import com.belsanor.services.fcm.FcmHelper;
import com.belsanor.ui.activities.ActionDrawerListMenuFromWidget;
import com.belsanor.ui.activities.ProfilesActivity;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import org.json.JSONException;
import org.json.JSONObject;

public class SpiceFCMListenerService extends FirebaseMessagingService {

    private static final String LOG_TAG= "SpiceFCMListenerService";
    /**
     * A fixed id used below API 23, so each new message replaces the single inbox notification
     * tagged with the same profile id.
     */
    private static final int NOTIFICATION_ID_PRE_M = 6023000;
    /**
     * The id of the group summary notification from API 23 on; together with the profile-id tag it
     * gives one summary per profile.
     */
    private static final int NOTIFICATION_ID = 70240000;

    /**
     * The data entry holding a JSON object whose "alert" string becomes the notification text.
     */
    private static final String APPLE_PUSH_SERVICE_KEY = "aps";
    private static final String APPLE_ALERT_KEY = "alert";
    private static final String MODEL_KEY = "model";
    private static final String EMAIL_KEY = "email";
    private static final String GROUP_KEY = "helpdesk-group";
    /**
     * Default-preferences key for the last per-message notification id used.
     */
    private static final String NOTIFICATION_ID_KEY = "notification-id";

    /**
     * Assigned again at the start of every onMessageReceived, before sendDesktopNotification uses
     * it.
     */
    private NotificationManagerCompat mNotificationManagerCompat;
    private final Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


    public SpiceFCMListenerService() {

    }

    @Override
    public void onMessageReceived(RemoteMessage message){
        FcmHelper.showLog("SpiceFCMListenerService received");
        Map<String, String> messageData = message.getData();
        // This must run before sendDesktopNotification, which posts through this field.
        mNotificationManagerCompat = NotificationManagerCompat.from(this);
        // A null or empty data map produces no notification.
        if (messageData != null && !messageData.isEmpty()) {
            String pushMessage = null;
            String model = null;
            String email = null;
            try {
                String apsKey = null;
                if (messageData.get(APPLE_PUSH_SERVICE_KEY) != null) {
                    apsKey = messageData.get(APPLE_PUSH_SERVICE_KEY).toString();
                }
                // If "aps" is not valid JSON or has no "alert", the exception skips the model and
                // email reads below, so both stay null and nothing is shown.
                if (apsKey != null) {
                    JSONObject jsonObj = new JSONObject(apsKey);
                    pushMessage = jsonObj.getString(APPLE_ALERT_KEY);
                }
                if (messageData.get(MODEL_KEY) != null) {
                    model = messageData.get(MODEL_KEY).toString();
                }
                if (messageData.get(EMAIL_KEY) != null) {
                    email = messageData.get(EMAIL_KEY).toString();
                }
            } catch (JSONException jsonException) {
                Log.e(SpiceFCMListenerService.LOG_TAG, "Failed parsing push notification:");
            }
            // All three values are required; with any of them missing the message is dropped
            // silently.
            if (model != null && pushMessage != null && email != null) {
                EmailIdentifier emailIdentifier = null;
                ModelIdentifier modelIdentifier;
                // A bad email leaves both identifiers null, and a bad model leaves only
                // modelIdentifier null. Either way the profile lookup is skipped and no
                // notification is posted.
                try {
                    emailIdentifier = new EmailIdentifier(email);
                    modelIdentifier = new ModelIdentifier(model);
                } catch (IllegalArgumentException e) {
                    Log.e(LOG_TAG, "Failed parsing desktop push notification");
                    modelIdentifier = null;
                }
                // Alert text that parses as a PushMessage is shown in its formatted form; any
                // other text is shown as it arrived.
                PushMessage msgPush = deserializePnMessage(pushMessage);
                if (msgPush != null) {
                    sendDesktopNotification(msgPush.format(), modelIdentifier, emailIdentifier);
                } else {
                    sendDesktopNotification(pushMessage, modelIdentifier, emailIdentifier);
                }
            }
        }
    }

    /**
     * Returns null on any Jackson IOException, including non-JSON text or unmappable fields, so
     * the caller falls back to the raw text. A new ObjectMapper is built on each call.
     */
    private PushMessage deserializePnMessage(String text){
        try{
            ObjectMapper objectMapper = new ObjectMapper();
            return objectMapper.readValue(text, PushMessage.class);
        } catch(IOException ex){
            Log.e(SpiceFCMListenerService.LOG_TAG, "Push notification message is not a JSON valid", ex);
            return null;
        }
    }

    private void sendDesktopNotification(String text, ModelIdentifier modelIdentifier, EmailIdentifier emailIdentifier) {

        String modelId = null;
        String uuid = null;
        // A value of -1 means no profile matched; together with a null uuid this suppresses the
        // notification further down.
        int profileId = -1;
        ProfileUser userProfile = null;
        if (modelIdentifier != null && emailIdentifier != null) {
            Persistence persistence = new Persistence(getApplicationContext());
            //Iterate over the profiles.
            List<ProfileUser> profilesList = persistence.getAllProfilesToArray();
            Charset asciiCharset = Charset.forName("ASCII");
            // Each profile that is not a community profile and has a uuid is tested by comparing
            // the CRC32 of its ASCII uuid bytes with the model's uuidCrc. A match is recorded, but
            // the loop keeps going unless the username also matches the email hash. For example,
            // if profiles A and B both match the CRC and only B's username matches, the loop
            // breaks on B; if neither username matches, the last CRC match wins.
            for (ProfileUser profile : profilesList) {
                // A fresh CRC32 for each profile keeps checksums from building up across
                // iterations.
                CRC32 crc32 = new CRC32();
                String profileUUID = profile.getUuid();
                // Skip community profiles and profiles without a uuid
                if (profile.isCommunity() || profileUUID == null) {
                    continue;
                }
                crc32.update(profileUUID.getBytes(asciiCharset));
                if (crc32.getValue() == modelIdentifier.getUuidCrc()) {
                    uuid = profile.getUuid();
                    profileId = profile.getId();
                    userProfile = profile;

                    // Stop at the profile whose username matches the email hash
                    if (emailIdentifier.equals(profile.getUsername())) {
                        break;
                    }
                }
            }
        }

        // Only a profile match gets past this check, which also guarantees that userProfile is set
        // for the code below.
        if (uuid != null || profileId != -1) {
            NotificationManager mNotificationManager = (NotificationManager) getBaseContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // Notification channels exist from API 26; both builders below post to the
            // "channel-01" id created here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mNotificationManager != null) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel("channel-01",
                        "HelpDesk Channel", importance);

                mNotificationManager.createNotificationChannel(mChannel);
            }
            Intent launchIntent;
            Bundle extras = new Bundle();
            extras.putString("uuid", uuid);
            extras.putInt("profileId", profileId);
            userProfile.setServerVersion("7.2.0001");
            extras.putParcelable("profileUser", userProfile);
            String trackPageViewString;

            // Only TICKET opens ActionDrawerListMenuFromWidget and passes the model id as a
            // decimal string under TICKET_DETAIL; for example, the hex id "0000002a" becomes
            // "31"... wait, "42". Every other type opens ProfilesActivity and leaves modelId null.
            switch (modelIdentifier.getModelType()) {
                case TICKET:
                    launchIntent = new Intent(this, ActionDrawerListMenuFromWidget.class);
                    modelId = String.valueOf(modelIdentifier.getModelId());

                    extras.putString("TICKET_DETAIL", modelId);
                    trackPageViewString = "/pn/ticket";
                    break;
                default:
                    launchIntent = new Intent(this, ProfilesActivity.class);
                    trackPageViewString = "/pn/unknown";
            }

            extras.putString("ga_trackpageview", trackPageViewString);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            // The counter starts at 1 when the key is absent. It is written back only after
            // posting, at the end of this method.
            int notificationId = prefs.getInt(NOTIFICATION_ID_KEY, 0);
            notificationId++;
            // Below API 23 the message is saved under the profile id so that createInboxStyle can
            // list every stored message. The count that saveNotificationsPre23 returns travels in
            // the extras.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                int numNotifications = Persistence.saveNotificationsPre23(getApplicationContext(), notificationId, text, modelId, String.valueOf(userProfile.getId()));
                extras.putInt("notifications_count",numNotifications);
            }

            launchIntent.putExtras(extras);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);


            // The summary uses the fixed NOTIFICATION_ID with the profile-id tag, so repeated
            // messages update one summary that groups the per-message notifications under
            // GROUP_KEY.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NotificationCompat.Builder notificationSummaryBuilder = new NotificationCompat.Builder(getBaseContext(), "channel-01")
                        .setSmallIcon(R.drawable.ic_icon_notification)
                        .setContentTitle("Help Desk Tickets")
                        .setGroupSummary(true)
                        .setLights(getResources().getColor(R.color.colorPrimaryDark), 500, 2000)
                        .setAutoCancel(true)
                        .setGroup(GROUP_KEY);

                mNotificationManagerCompat.notify(String.valueOf(profileId), NOTIFICATION_ID, notificationSummaryBuilder.build());
            }

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(getBaseContext(), "channel-01")
                            .setSmallIcon(R.drawable.ic_icon_notification)
                            .setContentTitle("Belsanor")
                            .setSound(notificationSound)
                            .setContentText(text)
                            .setGroup(GROUP_KEY)
                            .setAutoCancel(true)
                            .setLights(getResources().getColor(R.color.colorPrimaryDark), 500, 2000)
                            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE);


            // The current time cast to int serves as the request code, so successive
            // PendingIntents differ and each notification keeps its own extras.
            // FLAG_CANCEL_CURRENT replaces any PendingIntent that matches exactly.
            PendingIntent pi = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            mBuilder.setContentIntent(pi);


            // Below API 23 one notification per profile is reposted under the fixed id, with the
            // inbox style listing all stored texts. From API 23 on, each message gets its own id
            // from the counter.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                NotificationCompat.InboxStyle inboxStyle = createInboxStyle(userProfile);
                mBuilder.setStyle(inboxStyle);
                mNotificationManagerCompat.notify(String.valueOf(profileId), NOTIFICATION_ID_PRE_M, mBuilder.build());
            } else {
                mNotificationManagerCompat.notify(String.valueOf(profileId), notificationId, mBuilder.build());
            }

            // Saving the incremented id makes the next message on API 23+ post as a new
            // notification instead of replacing this one.
            prefs.edit().putInt(NOTIFICATION_ID_KEY, notificationId).apply();
        }
    }

    /**
     * Loads the stored notifications for the profile id, adds one line per text and sets a title
     * from the count: 3 gives "3 new tickets from Help Desk" and 1 gives "1 new ticket from Help
     * Desk". A null list returns an empty style.
     */
    private NotificationCompat.InboxStyle createInboxStyle(ProfileUser userProfile){
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        ArrayList<SpiceNotification> spiceNotifications = Persistence.getNotificationsPre23(getApplicationContext(), String.valueOf(userProfile.getId()));
        if(spiceNotifications != null){
            int count = spiceNotifications.size();
            for (int i = 0; i< count; i++) {
                inboxStyle.addLine(spiceNotifications.get(i).text);
            }
            if(count > 1){
                inboxStyle.setBigContentTitle(String.valueOf(count) + " new tickets from Help Desk");
            } else {
                inboxStyle.setBigContentTitle(String.valueOf(count) + " new ticket from Help Desk");
            }
        }
        return inboxStyle;
    }

    /**
     * Holds a hex-encoded CRC32 sent in the "email" entry. The CRC is taken over the SALT bytes
     * followed by an email address's bytes, so profiles can be matched without the address being
     * sent.
     */
    public static class EmailIdentifier {
        private final long saltedHash;
        public static final String SALT = "YOUR_SALT_HERE";

        /**
         * The string is parsed as base-16 and NumberFormatException is rethrown as
         * IllegalArgumentException; for example, "1a" gives 26.
         */
        public EmailIdentifier(String saltedHashStr) throws IllegalArgumentException {
            try {
                saltedHash = Long.valueOf(saltedHashStr,16);
            } catch ( NumberFormatException e){
                throw new IllegalArgumentException(e);
            }
        }

        public final long getSaltedHash() {
            return saltedHash;
        }

        /**
         * This overloads equals with a String parameter and does not override Object.equals.
         * Feeding the salt and then the email into one CRC32 equals the checksum of the two
         * strings joined, in ASCII.
         */
        public boolean equals (String email) {
            CRC32 crc32 = new CRC32();
            Charset asciiCharset = Charset.forName("ASCII");
            crc32.update(SALT.getBytes(asciiCharset));
            crc32.update(email.getBytes(asciiCharset));
            return crc32.getValue() == saltedHash;
        }
    }

    /**
     * The id char is compared with the letter in a model identifier. No letter can be '\0', so
     * UNKNOWN is reached only as the fallback.
     */
    public enum ModelType{
        TICKET('t'),UNKNOWN('\0');
        public char id;

        ModelType(char id){
            this.id = id;
        }

    }

    public static class ModelIdentifier{

        /**
         * Accepts 8 hex digits for the uuid CRC, one type character, and 8 hex digits for the
         * model id; for example, "0a1b2c3dt0000002a".
         */
        private static final Pattern pattern = Pattern.compile("(\\p{XDigit}{8})([a-zA-z]{1})(\\p{XDigit}{8})");

        private ModelType modelType;
        private final int modelId;
        private final long uuidCrc;

        /**
         * matches() requires the whole string to fit. Tracing "0a1b2c3dt0000002a" gives uuidCrc
         * 0x0a1b2c3d, type TICKET and modelId 42.
         */
        public ModelIdentifier(String modelIdentifier) throws IllegalArgumentException{
            Matcher matcher = pattern.matcher(modelIdentifier);
            boolean matches = matcher.matches();
            if(!matches){
                throw new IllegalArgumentException("Doesn't match expected pattern");
            }

            String uuidCrcStr = matcher.group(1);
            String typeStr = matcher.group(2);
            String modelIdStr = matcher.group(3);

            // The comparison is case-sensitive, so 'T' matches no constant and ends up as UNKNOWN.
            for(ModelType modelType : ModelType.values()){
                if(typeStr.charAt(0) == modelType.id){
                    this.modelType = modelType;
                    break;
                }
            }

            if(this.modelType == null){
                this.modelType = ModelType.UNKNOWN;
            }

            // Any 8-digit hex value fits in a long. Model ids above 7fffffff overflow int parsing
            // and are rethrown as IllegalArgumentException.
            try {
                this.uuidCrc = Long.valueOf(uuidCrcStr,16);
                this.modelId = Integer.valueOf(modelIdStr,16);
            } catch( NumberFormatException e){
                throw new IllegalArgumentException("Bad uuid crc or model id", e);
            }
        }

        public final long getUuidCrc() {
            return uuidCrc;
        }

        public final int getModelId(){
            return modelId;
        }

        public final ModelType getModelType(){
            return modelType;
        }
    }

}
