/*
 * Shows a timeline that mixes String headers and TimeLineAction entries in one list. Strings
 * become section headers. In tablet landscape the String at position 0 becomes a title instead.
 * Each action becomes one line of text from stringToShowForActivity, with its subject coloured.
 * The constructor removes the caller's first element when not in tablet landscape. Header and
 * title views are inflated fresh on every call, and only rows tagged with a holder are reused for
 * actions.
 */
package com.belsanor.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.models.TimeLineAction;

import java.util.ArrayList;

public class AdapterNewTimelineList extends BaseAdapterList<Object> {

    /**
     * These constants are compared against the first word of an action's text to choose the
     * sentence format.
     */
    private static final String kNewTimelineDevice = "Device";
    private static final String kNewTimelineTicket = "Ticket";
    private static final String kNewTimelineUser = "User";
    private static final String kNewTimelineAttachment = "Attachment";
    private ArrayList<Object> Activities = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context context;
    private boolean isTabletInLandscape;


    public AdapterNewTimelineList(Context context, ArrayList<Object> activities, boolean tabletInLandscape) {
        super(context, R.layout.timeline_item, activities);
        mInflater = LayoutInflater.from(context);
        Activities = activities;
        this.context = context;
        this.isTabletInLandscape = tabletInLandscape;
        // Removes from the caller's own list, because it is stored and not copied. That element
        // only has a display role as the landscape title, and each further construction with the
        // same list removes another element.
        if (!isTabletInLandscape && Activities.size() > 0)
            Activities.remove(0);
    }

    @Override
    public @NonNull
    View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The element's type decides the row kind: actions get a text row, and any other element
        // is cast to String as a header.
        if (Activities.get(position) instanceof TimeLineAction) {
            View view = convertView;
            ViewHolderTimelineItem holder;
            // Header and title views carry no holder tag, so a recycled header is never reused for
            // an action row.
            if (view == null || !(view.getTag() instanceof ViewHolderTimelineItem)) {
                view = mInflater.inflate(R.layout.timeline_item, parent, false);
                holder = new ViewHolderTimelineItem();
                holder.itemText = (TextView) view.findViewById(R.id.timeline_item_text);
                view.setTag(holder);
            } else {
                holder = (ViewHolderTimelineItem) view.getTag();
            }

            // Populate holder with its content
            TimeLineAction activity = (TimeLineAction) Activities.get(position);
            // The holder caches the text view, so recycled action rows skip findViewById.
            holder.itemText.setText(stringToShowForActivity(activity));
            convertView = view;
        } else {
            // The title layout is used only for position 0 in tablet landscape.
            if (position == 0 && isTabletInLandscape) {

                convertView = mInflater.inflate(R.layout.timeline_title, parent, false);
                String header = (String) Activities.get(position);

                ((TextView) convertView.findViewById(R.id.timeline_title_text)).setText(header);

            } else {
                //Creating header sections
                convertView = mInflater.inflate(R.layout.timeline_header, parent, false);
                String header = (String) Activities.get(position);

                ((TextView) convertView.findViewById(R.id.timeline_header_text)).setText(header.toUpperCase());
                // Brings the bottom line above its siblings so the header text does not cover it.
                convertView.findViewById(R.id.timeline_header_bottom_line).bringToFront();

                // && binds tighter than ||, so this means position 1, or position 0 when not in
                // landscape. For example, in landscape position 0 is the title and the first
                // header at 1 has no upper line.
                if (position == 1 || position == 0 && !isTabletInLandscape) {
                    convertView.findViewById(R.id.timeline_header_upper_line).setVisibility(View.GONE);
                }

            }
            return convertView;

        }
        // Return the completed view to render on screen
        return convertView;

    }

    @Override
    public int getCount() {
        // Counts all elements, headers and actions alike.
        return Activities.size();
    }


    /**
     * Splits the action text on spaces. The first word is the object type and the second,
     * lowercased, is the verb. A sentence is built per type, with the subject coloured light blue.
     * For example, "Ticket Comment" with ticket id 15 gives "Ticket #15 was commented: summary".
     * The span runs from 6 to 10, covering " #15" including its leading space.
     */
    private Spannable stringToShowForActivity(TimeLineAction activity) {

        String typeObject = null;
        String action = null;
        String detailHeader = "";
        Spannable sb;
        String stringToShow;

        String[] doArray = activity.getAction().split(" ");

        // Text made only of spaces splits into an empty array, which leaves typeObject null and
        // falls to the raw-text branch.
        if (doArray.length > 0) {
            typeObject = doArray[0];
            if (doArray.length > 1)
                action = doArray[1].toLowerCase();
        }


        // Chooses the coloured detail: the device name, what an attachment is attached to, or the
        // ticket id.
        if (typeObject != null && typeObject.equals("Device"))
            detailHeader = activity.getDeviceName();
        else if (typeObject != null && typeObject.equals(kNewTimelineAttachment))
            detailHeader = activity.getAttachmentAttachedTo();
        else if (typeObject != null && typeObject.equals(kNewTimelineTicket))
            detailHeader = activity.getTicketId();


        if (typeObject != null && (typeObject.equals(kNewTimelineDevice) || typeObject.equals(kNewTimelineTicket))) {


            // Only "comment" is turned into a past form. Other verbs are shown lowercased as they
            // are.
            if (action != null && action.equals("comment"))
                action = "commented";

            if (typeObject.equals(kNewTimelineDevice))
                stringToShow = typeObject + " " + detailHeader + " was " + action + ": " + activity.getSummary();
            else
                stringToShow = typeObject + " #" + detailHeader + " was " + action + ": " + activity.getSummary();

            // Spannable.Factory makes a mutable copy so colour spans can be added.
            sb = Spannable.Factory.getInstance().newSpannable(stringToShow);

            if (typeObject.equals(kNewTimelineDevice))
                sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_light_blue)), typeObject.length(), typeObject.length() + detailHeader.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            else // ticket ids are shown with a leading "#"
                sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_light_blue)), typeObject.length(), typeObject.length() + detailHeader.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        } else if (typeObject != null && typeObject.equals(kNewTimelineAttachment)) {
            // For attachments the filename is coloured and the attached-to detail comes after the
            // colon.
            stringToShow = typeObject + " " + activity.getAttachmentFilename() + " was " + action + ": " + detailHeader;

            sb = Spannable.Factory.getInstance().newSpannable(stringToShow);
            // The span starts at the space after the type word and ends after the filename, hence
            // the extra 1.
            sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_light_blue)), typeObject.length(), typeObject.length() + activity.getAttachmentFilename().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        } else if (typeObject != null && typeObject.equals(kNewTimelineUser)) {

            // For users the email is coloured, and no summary is appended.
            stringToShow = typeObject + " " + activity.getUserEmail() + " was " + action;
            sb = Spannable.Factory.getInstance().newSpannable(stringToShow);
            sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_light_blue)), typeObject.length(), typeObject.length() + activity.getUserEmail().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        } else {
            // Any other type shows the raw action text with no colouring.
            stringToShow = activity.getAction();
            sb = Spannable.Factory.getInstance().newSpannable(stringToShow);
        }


        return sb;
    }

    // View lookup cache
    static class ViewHolderTimelineItem {
        /**
         * Cached text view of an action row.
         */
        public TextView itemText;
    }

}
