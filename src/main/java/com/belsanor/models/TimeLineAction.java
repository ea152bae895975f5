/*
 * Models one activity-feed entry covering device, application, ticket, alert and attachment
 * events, and derives readable text from its raw fields. The full constructor can title-case the
 * action, stores the raw fields, then derives the ticket description, the alert description and
 * the summary in that order, because the summary can reuse the first two. Jackson builds instances
 * through a custom deserializer, while the Parcelable path carries only a subset of fields. The
 * date helpers produce "MM/dd/yy h:mmaa" text, and the Server singleton's version decides how
 * incoming date text is parsed.
 */
package com.belsanor.models;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.belsanor.models.formatters.DateFormatter;
import com.belsanor.models.jsonDeserializer.TimeLineActionJsonDeserializer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(using = TimeLineActionJsonDeserializer.class)
public class TimeLineAction implements Parcelable{

	private String mId;
	private String mAction;
	private Date mCreatedAt;
	private Date mUpdatedAt;
	private String mActivityGroupId;
	private String mInstallableType;
	private List<Application> mInstallableNames;
	private String mDeviceId;
	private String mDeviceType;
	private String mDeviceName;
	private String mDeviceSource;
	private List<Application> mUpdates;
	private String mAttribute;
	private String mTicketDescription;
	private String mAlertDescription;
	private String mTicketId;
	private String mBy;
	private String mBody;
	private String mSummary;
	private String mDescription;
	private String mAlertTitle;

	private Boolean mDismissed;

	// attachment_Filename (string), attachment attached_to (string), userEmail (string)
	private String mAttachmentFilename;
	private String mAttachmentAttachedTo;
	private String mUserEmail;

	/**
	 * Starts both Application lists empty; the Parcel constructor depends on this because
	 * readTypedList fills an existing list instead of creating one.
	 */
	public TimeLineAction() {
		mInstallableNames = new ArrayList<>();
		mUpdates = new ArrayList<>();
	}

    private Activity contextActivity = null;
	public TimeLineAction(String id, String action,
						  Date createdAt,
						  Date updatedAt,
						  String activityGroupId,
						  String installableType,
						  String deviceId,
						  String deviceName,
						  String deviceSource,
						  String deviceType,
						  String attribute,
						  String ticketId,
						  String body,
						  String by,
						  String summary,
						  String description,
						  String alertTitle,
						  List<Application> installableNames,
						  List<Application> updates,
						  boolean dismissed,
						  Boolean skipFormat,
						  String attachmentFilename,
						  String attachmentAttachedTo,
						  String userEmail)
	{
		mId = id;
        // When skipFormat is false a raw action such as "ticket_comment_added" becomes "Ticket
        // Comment Added"; when it is true the action is kept verbatim. The derivations below
        // search this stored text for words like ticket or alert.
        if (!skipFormat)
		{
			mAction = formatActionTitle(action);
		}
        else
        {
			mAction = action;
        }
		mCreatedAt = createdAt;
		mUpdatedAt = updatedAt;
		mActivityGroupId = activityGroupId;
		mInstallableType = installableType;
		mDeviceId = deviceId;
		mDeviceName = deviceName;
		mDeviceSource = deviceSource;
		mDeviceType = deviceType;
		mAttribute = attribute;
		// Ticket, body, author, summary, description and alert fields are set here, before the
		// derivations below, because changeTicketDescription and changeAlertDescription read them.
		setTicketId(ticketId);
		setBody(body);
		setBy(by);
		setSummary(summary);
		setDescription(description);
		setAlertTitle(alertTitle);
		mInstallableNames = installableNames;
		mUpdates = updates;
		mDismissed = dismissed;

		// Order matters: changeTicketDescription uses the passed-in summary for non-comment
		// tickets, and changeSummary then falls back on both descriptions before it replaces that
		// summary with the derived one.
		mTicketDescription = changeTicketDescription();
		mAlertDescription = changeAlertDescription();
		mSummary = changeSummary();

		mAttachmentFilename = attachmentFilename;
		mAttachmentAttachedTo= attachmentAttachedTo;
		mUserEmail = userEmail;

	}

    public TimeLineAction(android.os.Parcel parcel)
    {
        // Runs the no-argument constructor first so that readTypedList below has lists to append
        // into.
        this();
        mId = parcel.readString();
        mAction = parcel.readString();
        // Dates travel as epoch milliseconds and are rebuilt as new Date objects.
        mCreatedAt = new Date(parcel.readLong());
        mUpdatedAt = new Date(parcel.readLong());
        mActivityGroupId = parcel.readString();
        mInstallableType = parcel.readString();
        mDeviceId = parcel.readString();
        mDeviceName = parcel.readString();
        mDeviceSource = parcel.readString();
        mDeviceType = parcel.readString();
        parcel.readTypedList(mInstallableNames, com.belsanor.models.Application.CREATOR);
        parcel.readTypedList(mUpdates, com.belsanor.models.Application.CREATOR);
        mDismissed = (parcel.readByte() != 0);
        // Only this subset is restored; attribute, ticket id, author, body, description, alert
        // title and both derived descriptions are not in the parcel and come back null.
        mSummary = parcel.readString();
		mAttachmentFilename = parcel.readString();
		mAttachmentAttachedTo = parcel.readString();
		mUserEmail = parcel.readString();
    }

    @Override
	public int describeContents()
    {
		return 0;
	}

	@Override
	public void writeToParcel(android.os.Parcel dest, int flags)
	{
		// A Parcel holds no field names, so this write order must match the Parcel constructor's
		// read order field for field.
		dest.writeString(mId);
		dest.writeString(mAction);
		// Both dates are dereferenced here, so they must be set before the object is parcelled.
		dest.writeLong(mCreatedAt.getTime());
		dest.writeLong(mUpdatedAt.getTime());
		dest.writeString(mActivityGroupId);
		dest.writeString(mInstallableType);
		dest.writeString(mDeviceId);
		dest.writeString(mDeviceName);
		dest.writeString(mDeviceSource);
		dest.writeString(mDeviceType);
		dest.writeTypedList(mInstallableNames);
		dest.writeTypedList(mUpdates);
		// The Boolean goes out as one byte, 1 for true and 0 for false, and is read back by
		// comparing it with zero.
		dest.writeByte((byte) (mDismissed ? 1 : 0));
		dest.writeString(mSummary);
		dest.writeString(mAttachmentFilename);
		dest.writeString(mAttachmentAttachedTo);
		dest.writeString(mUserEmail);

	}

	/**
	 * Gives text only for actions containing "ticket" or "Ticket": comment actions yield "author:
	 * body", or just the body when the author is empty, and other ticket actions yield the
	 * summary. Any other action yields an empty string. mAction, and mBy on the comment path, must
	 * be non-null.
	 */
	public String changeTicketDescription()
	{
		String description = "";
		if((mAction.contains("ticket") || mAction.contains("Ticket")))
		{
			if( (mAction.contains("comment") || mAction.contains("Comment")) )
			{
				if(!mBy.equals(""))
					description = mBy + ": " + mBody;
				else
					description = mBody;
			}
			else
				description = mSummary;
		}
		return description;
	}

	/**
	 * For actions containing "alert" or "Alert", prefers the description and falls back to the
	 * alert title when the description is empty. Other actions yield an empty string.
	 */
	public String changeAlertDescription()
	{
		String description = "";
		if(mAction.contains("alert") || mAction.contains("Alert"))
		{
			if(!mDescription.equals(""))
				description = mDescription;
			else
				description = mAlertTitle;
		}
		return description;
	}

	/**
	 * Uses the first source that has content: attribute updates, then applications, then the
	 * ticket description when a ticket id is set, then the alert description. Three updates give
	 * "3 attributes updated", and a hotfix action with one name gives "1 hotfix added". With
	 * nothing to report it returns an empty string.
	 */
	public String changeSummary()
	{
		String summary = "";
		if(mUpdates != null && mUpdates.size() > 0)
		{
			String attribute = " attribute";
			if(mUpdates.size() > 1)
				attribute = " attributes";
			summary = String.valueOf(mUpdates.size()) + attribute +" updated";
		}
		else if(mInstallableNames != null && mInstallableNames.size() > 0)
		{
			String app = " application";
			if(mAction.contains("hotfix") || mAction.contains("Hotfix"))
			{
				app = " hotfix";
				if(mInstallableNames.size() > 1)
					app = " hotfixes";
			}
			else if(mInstallableNames.size() > 1)
				app = " applications";

			String removedOrAdded = "added";
			// Only the capitalised word "Uninstalled" switches the wording, so an action
			// containing just "uninstalled" is reported as added.
			if(mAction.contains("Uninstalled"))
				removedOrAdded = "removed";
			summary = String.valueOf(mInstallableNames.size()) + app + " " + removedOrAdded;;
		}
		else if(mTicketId != null && !mTicketId.equals(""))
		{
			summary = mTicketDescription;
		}
		else if(mAlertDescription != null && !mAlertDescription.equals(""))
		{
			summary = mAlertDescription;
		}
		return summary;
	}

	/**
	 * Turns underscores into spaces and upper-cases the first letter of each space-separated word,
	 * leaving the rest of each word unchanged, so "app_installed" becomes "App Installed".
	 * substring(0,1) requires every word to have at least one character.
	 */
	public String formatActionTitle(String action)
	{
		String cleanAction = "";
		cleanAction = action.replace("_"," ");
		String[] words = cleanAction.split(" ");
		String newAction = "";
		// Reached only when the text consists solely of separators, because split drops trailing
		// empty strings.
		if (words.length == 0)
		{
			String firstLetter = cleanAction.substring(0, 1);
			firstLetter = firstLetter.toUpperCase();

			newAction = cleanAction.substring(1);
			newAction = firstLetter + newAction;
		}
        else {
			StringBuilder sb = new StringBuilder();
			for(String aWord: words)
			{
				String wordSub = aWord.substring(0,1);
				wordSub = wordSub.toUpperCase();
				wordSub = wordSub + aWord.substring(1);
				// Each word is appended with a leading space, and the trim below removes the first
				// one.
				sb.append(" ").append(wordSub);
			}
			newAction += sb.toString();
			newAction = newAction.trim();
		}

		return newAction;
	}

	/**
	 * Parses update_at in the format used by the server version and returns it as "MM/dd/yy h:mmaa".
     */

	public String formatUpdateAt(String date) {

		Date cleanDate = null;
		// Servers at version 7.0 or later send ISO-style timestamps with a zone offset. Older
		// servers send slash-separated dates, with time and zone only when is60 reports true.
		if (Server.getInstance().getServerVersion() >= 7.0) {
			cleanDate = DateFormatter.parseStringToDate(date, "yyyy-MM-dd'T'HH:mm:ssZ");
		} else {
			if (Server.getInstance().is60()) {
				cleanDate = DateFormatter.parseStringToDate(date, "yyyy/MM/dd HH:mm:ss Z");
			} else {
				cleanDate = DateFormatter.parseStringToDate(date, "yyyy/MM/dd");
			}
		}
		// The pattern gives a 12-hour clock with the AM/PM marker right after the minutes, using
		// the device's default locale and time zone.
		SimpleDateFormat simpleDate = new SimpleDateFormat("MM/dd/yy h:mmaa");
		return simpleDate.format(cleanDate);
	}

	public void setId(String id) {
		this.mId = id;
	}

	public String getId() {
		return mId;
	}

	public void setInstallableType(String installableType) {
		this.mInstallableType = installableType;
	}

	public String getInstallableType() {
		return mInstallableType;
	}

	public void setInstallableNames(List<Application> installableNames) {
		this.mInstallableNames = installableNames;
	}

	public List<Application> getInstallableNames(){
		return mInstallableNames;
	}

	public void setDeviceId(String deviceId) {
		this.mDeviceId = deviceId;
	}

	public String getDeviceId() {
		return mDeviceId;
	}

	public void setDeviceType(String deviceType) {
		this.mDeviceType = deviceType;
	}

	public String getDeviceType() {
		return mDeviceType;
	}

	public void setDeviceName(String deviceName) {
		this.mDeviceName = deviceName;
	}

	public String getDeviceName() {
		return mDeviceName;
	}

	public void setDeviceSource(String deviceSource) {
		this.mDeviceSource = deviceSource;
	}

	public String getDeviceSource() {
		return mDeviceSource;
	}

	public void setUpdates(List<Application> updates) {
		this.mUpdates = updates;
	}

	public List<Application> getUpdates(){
		return mUpdates;
	}

	public void setAttribute(String data) {
		this.mAttribute = data;
	}

	public String getAttribute(){
		return mAttribute;
	}

	public void setTicketDescription(String description) {
		this.mTicketDescription = description;
	}

	public String getTicketDescription(){
		return mTicketDescription;
	}

	public void setAlertDescription(String description) {
		this.mAlertDescription = description;
	}

	public String getAlertDescription(){
		return mAlertDescription;
	}

	public void setTicketId(String id) {
		this.mTicketId = id;
	}

	public String getTicketId() {
		return mTicketId;
	}

	public void setBy(String by) {
		this.mBy = by;
	}

	public String getBy() {
		return mBy;
	}

	public void setBody(String body) {
		this.mBody = body;
	}

	public String getBody(){
		return mBody;
	}

	public void setSummary(String summary) {
		this.mSummary = summary;
	}

	/**
	 * While the stored summary is empty, the summary is recomputed from the current fields on
	 * every call and the result is not stored.
	 */
	public String getSummary(){
		if (mSummary.equals(""))
		{
			return changeSummary();
		}
		else {
			return mSummary;
		}

	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	public String getDescription(){
		return mDescription;
	}

	public void setAlertTitle(String alertTitle) {
		this.mAlertTitle = alertTitle;
	}

	public String getAlertTitle(){
		return mAlertTitle;
	}

	public String getAction() {
		return mAction;
	}

	public void setAction(String action) {
		this.mAction = action;
	}

	public String getActivityGroupId() {
		return mActivityGroupId;
	}

	public void setActivityGroupId(String activityGroupId) {
		this.mActivityGroupId = activityGroupId;
	}

	public Date getCreatedAt() {
		return mCreatedAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.mCreatedAt = createdAt;
	}

	public boolean getDismissed() {
		return mDismissed;
	}

	public void setDismissed(boolean dismissed) {
		this.mDismissed = dismissed;
	}

	public Date getUpdatedAt() {
		return mUpdatedAt;
	}

	/**
	 * Uses the same output pattern as formatUpdateAt, but formats the stored Date directly, with
	 * no parsing by server version.
	 */
	public String getUpdatedAtToString() {
		SimpleDateFormat simpleDate = new SimpleDateFormat("MM/dd/yy h:mmaa");
		return simpleDate.format(mUpdatedAt);
	}

	public void setUpdatedAt(Date updatedAt) {
		this.mUpdatedAt = updatedAt;
	}

	public String getAttachmentFilename() {
		return mAttachmentFilename;
	}

	public void setAttachmentFilename(String attachmentFilename) { this.mAttachmentFilename = attachmentFilename; }

	public String getAttachmentAttachedTo() {
		return mAttachmentAttachedTo;
	}

	public void setAttachmentAttachedTo(String attachmentAttachedTo) { this.mAttachmentAttachedTo = attachmentAttachedTo; }

	public String getUserEmail() {
		return mUserEmail;
	}

	public void setUserEmail(String userEmail) { this.mUserEmail = userEmail; }

	public static final Parcelable.Creator<TimeLineAction> CREATOR = new Parcelable.Creator<TimeLineAction>()
	{
		public TimeLineAction createFromParcel(android.os.Parcel source)
		{
			return new TimeLineAction(source);
		}

		public TimeLineAction[] newArray(int size)
		{
			return new TimeLineAction[size];
		}
	};
}
