/*
 * Builds the rows of a ticket timeline in a ListView, picking one of three layouts per row:
 * comment or note, description, or event. The row kind comes from the comment type, read through
 * one of two getters depending on Persistence.isServerPrevious73. A recycled row is reused only
 * when its tag holds the holder class for that kind; otherwise a new view is inflated. Avatars
 * load asynchronously through SpicePicasso into a Target, and a URL tag on the ImageView drops
 * results that arrive after the row was rebound. Attachment taps are forwarded to the fragment's
 * onSeeAttach.
 */
package com.belsanor.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.db.Persistence;
import com.belsanor.librariesModified.SpicePicasso.SpicePicasso;
import com.belsanor.models.Comment;
import com.belsanor.models.ProfileUser;
import com.belsanor.models.formatters.SpiceHumanizeTime;
import com.belsanor.ui.fragments.TicketDetailsFragment;
import com.belsanor.ui.holders.BaseViewHolder;
import com.belsanor.utilities.StringUtilities;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Date;
import java.util.List;

public class AdapterCommentList extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    /**
     * May be null, in which case getCount reports zero rows.
     */
    private List<Comment> Comments;
    /**
     * When true, row 1 is also treated as the first timeline row and hides its top connector line.
     */
    private Boolean hasDescription;
    private View.OnClickListener onDescriptionClicked;
    private TicketDetailsFragment fragment;
    private final SparseBooleanArray mCollapsedStatus;

    public AdapterCommentList(Context context, List<Comment> Comments, TicketDetailsFragment fragment , Boolean hasDescription) {
        this.context = context;
        // Inflater comes from the system service on the given context, so rows use that context's
        // theme.
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.Comments = Comments;
        this.fragment = fragment;
        this.hasDescription = hasDescription;
        mCollapsedStatus = new SparseBooleanArray();
    }

    @Override
    public int getCount() {
        if (Comments == null) {
            return 0;
        } else {
            return Comments.size();
        }
    }

    @Override
    public Object getItem(int i) {
        // Index is passed straight to the list; out-of-range or a null list throws.
        return Comments.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        View result = convertView;

        // Positions at or past the list size return convertView unchanged, which may be null.
        if(i < Comments.size()) {
            Comment comment = Comments.get(i);
            Comment.CommentType commentType;
            // The flag picks which getter decides the comment type, so the same comment can land
            // in a different branch per server.
            if (Persistence.isServerPrevious73(context)) {
                commentType = comment.getCommentType_previous73();
            } else {
                commentType = comment.getCommentType();
            }
            if (commentType==Comment.CommentType.DEFAULT || commentType==Comment.CommentType.NOTE){
                //We have a comment object
                ViewHolderComment holder;
                // Matching on the tag's exact class stops a recycled description or event row from
                // being reused as a comment row; any other view is inflated fresh.
                if (result == null || result.getTag().getClass() != ViewHolderComment.class) {
                    result = mInflater.inflate(R.layout.comment, parent, false);

                    holder = new ViewHolderComment(i);
                    holder.background = result.findViewById(R.id.comment_bg);
                    holder.createdBy = result.findViewById(R.id.commentCreatedBy);
                    holder.time = result.findViewById(R.id.commentTime);
                    holder.userImage = result.findViewById(R.id.commentUserImage);
                    holder.circleImage = result.findViewById(R.id.circle);
                    holder.initialsView = result.findViewById(R.id.initials);
                    holder.lineTop = result.findViewById(R.id.lineTop);
                    holder.lineBottom = result.findViewById(R.id.lineBottom);
                    holder.attachmentField = result.findViewById(R.id.attachmentField);
                    holder.attachmentName = result.findViewById(R.id.attachmentName);
                    holder.separator_line = result.findViewById(R.id.separator_line);
                    holder.comment_left_side = result.findViewById(R.id.comment_left_side);
                    holder.commentText = result.findViewById(R.id.comment_text);
                    holder.seeMore = result.findViewById(R.id.see_more);
                    // The tag is what the class check above reads on later reuse, so every
                    // inflated row must get one.
                    result.setTag(holder);
                }  else {
                    holder = (ViewHolderComment) convertView.getTag();
                }
                if (commentType == Comment.CommentType.DEFAULT) {
                    // A new Persistence is created per bound row to read the logged-in user used
                    // for the avatar URL.
                    Persistence persistence = new Persistence(context);
                    final ProfileUser userLogged = persistence.getUserLogged();
                    holder.circleImage.setBackgroundResource(R.drawable.solid_circle);
                    // With no creator the name is empty, and getInitials then yields an empty
                    // string.
                    final String  userName = (comment.getCreator() != null) ? comment.getCreator().getDisplayFullName() : "";
                    // A remote avatar is requested only for a creator with a non-empty path that
                    // does not contain "person-avatar"; otherwise the row shows initials.
                    if (comment.getCreator() != null  && !comment.getCreator().getAvatarPath().isEmpty() && !comment.getCreator().getAvatarPath().contains("person-avatar")){
                        // User type 3 gets the avatar path as is, others get it prefixed with the server url
                        String avatarImageUrl = (userLogged != null) ? ((userLogged.getType() == ProfileUser.cloudType) ? comment.getCreator().getAvatarPath() : userLogged.getCompleteServerUrl(context) + comment.getCreator().getAvatarPath()):"";
                        avatarImageUrl = StringUtilities.getValidUrl(avatarImageUrl);
                        final String requestedUrl = avatarImageUrl;
                        // Tagging with this exact String object lets the callbacks tell whether
                        // the row has since been rebound to another comment.
                        holder.userImage.setTag(requestedUrl);
                        SpicePicasso.picasso(context)
                                .load(avatarImageUrl)
                                .error(R.drawable.community_account_icon)
                                .into(new Target() {
                                    @Override
                                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                                        // Reference comparison: the bitmap is applied only if this
                                        // bind's String is still the tag, so a slow load cannot
                                        // paint a reused row.
                                        if (holder.userImage.getTag() != requestedUrl) {
                                            return;
                                        }
                                        //Set it in the ImageView
                                        holder.userImage.setImageBitmap(bitmap);
                                        holder.initialsView.setVisibility(View.GONE);
                                        holder.userImage.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                                    }

                                    @Override
                                    public void onBitmapFailed(Drawable errorDrawable) {
                                        // Same guard on failure, so initials are not written over
                                        // a row now showing a different comment.
                                        if (holder.userImage.getTag() != requestedUrl) {
                                            return;
                                        }
                                        holder.userImage.setVisibility(View.GONE);
                                        holder.initialsView.setVisibility(View.VISIBLE);
                                        holder.initialsView.setText(getInitials(userName));
                                    }

                                });
                    }else{
                        // Clearing the tag makes any pending load from an earlier bind of this row
                        // fail its guard and do nothing.
                        holder.userImage.setTag(null);
                        holder.userImage.setVisibility(View.GONE);
                        holder.initialsView.setVisibility(View.VISIBLE);
                        holder.initialsView.setText(getInitials(userName));
                    }
                }else {
                    // Notes get an outlined circle and a fixed note icon instead of the author's
                    // avatar or initials.
                    holder.circleImage.setBackgroundResource(R.drawable.circle);
                    holder.userImage.setTag(null);
                    holder.userImage.setVisibility(View.VISIBLE);
                    holder.initialsView.setVisibility(View.GONE);
                    holder.userImage.setImageResource(R.drawable.note_comment);
                }
                if (holder.description != null) {
                    if (comment.getBody().equalsIgnoreCase("Attachment:")) {
                        holder.description.setVisibility(View.GONE);
                    } else {
                        holder.description.setText(comment.getBody());
                    }
                }

                // See more is shown only when the comment reports its body as limited; it is reset
                // either way because rows are recycled.
                if(comment.isBodyLimit() ){
                    holder.seeMore.setVisibility(View.VISIBLE);
                }else{
                    holder.seeMore.setVisibility(View.GONE);
                }

                holder.commentText.setText(comment.getBody());
                if (comment.hasAttachment()) {
                    holder.attachmentField.setVisibility(View.VISIBLE);
                    holder.attachmentName.setText(comment.getAttachmentName());
                    // A new listener per bind captures this comment, so a recycled row never opens
                    // the previous row's attachment.
                    holder.attachmentField.setOnClickListener(new AttachmentOnClickListener(comment));
                } else {
                    holder.attachmentField.setVisibility(View.GONE);
                }
                Date updatedAt = comment.getUpdatedAt();
                if (updatedAt != null) {
                    // The text ends with " by" because the creator's name is shown in the
                    // createdBy view next to it.
                    holder.time.setText(SpiceHumanizeTime.ago(updatedAt) + " by");
                } else {
                    holder.time.setText("");
                }
                if (comment.getCreator() != null) {
                    holder.createdBy.setText(comment.getCreator().getDisplayFullName());
                }


                // Example: with hasDescription true, rows 0 and 1 both hide the top line, and row
                // 2 is the first to show it.
                if (i == 0 || (i == 1 && hasDescription)) {
                    holder.lineTop.setVisibility(View.INVISIBLE);
                } else {
                    holder.lineTop.setVisibility(View.VISIBLE);
                }

                // Example: with 5 comments only row 4 hides its bottom line and separator, closing
                // the timeline.
                if (i == Comments.size() - 1) {
                    holder.lineBottom.setVisibility(View.INVISIBLE);
                    holder.separator_line.setVisibility(View.INVISIBLE);
                } else {
                    holder.lineBottom.setVisibility(View.VISIBLE);
                    holder.separator_line.setVisibility(View.VISIBLE);
                }
            }else if(commentType==Comment.CommentType.DESCRIPTION){
                ViewHolderDescription holder;
                // Same exact-class reuse rule as the comment branch, for the description layout.
                if (result == null || result.getTag().getClass() != ViewHolderDescription.class) {
                    result = mInflater.inflate(R.layout.ticket_description, parent, false);

                    holder = new ViewHolderDescription(i);
                    holder.background = result.findViewById(R.id.description_main);
                    holder.separator_line = result.findViewById(R.id.separator_line);
                    holder.descriptionText = result.findViewById(R.id.description_text);
                    holder.seeMore = result.findViewById(R.id.see_more);
                    result.setTag(holder);
                } else {
                    holder = (ViewHolderDescription) result.getTag();
                }
                // Reset in both cases since the row may come from a comment that showed See more.
                if (comment.isBodyLimit()){
                    holder.seeMore.setVisibility(View.VISIBLE);
                }else{
                    holder.seeMore.setVisibility(View.GONE);
                }
                holder.descriptionText.setText(comment.getBody());
            }else {
                ViewHolderEvent holder;
                if (result == null || result.getTag().getClass() != ViewHolderEvent.class) {
                    result = mInflater.inflate(R.layout.comment_event, parent, false);

                    holder = new ViewHolderEvent();
                    holder.description = result.findViewById(R.id.commentDescription);
                    holder.lineTop = result.findViewById(R.id.lineTop);
                    holder.lineBottom = result.findViewById(R.id.lineBottom);
                    holder.separator_line = result.findViewById(R.id.separator_line);
                    result.setTag(holder);
                } else {
                    holder = (ViewHolderEvent) result.getTag();
                }

                Persistence persistence = new Persistence(context);
                ProfileUser userLogged = persistence.getUserLogged();
                // User type 3 sees only the event text; others get " by" and the creator name
                // when there is a creator.
                if(userLogged!= null && userLogged.getType() == ProfileUser.cloudType){
                    holder.description.setText(comment.getBody());
                }else{
                    holder.description.setText(comment.getBody() + (comment.getCreator() != null ? " by "+ comment.getCreator().getDisplayFullName() : ""));
                }

                // The event rows follow the same connector rules as comment rows so the timeline
                // stays continuous across both kinds.
                if (i == 0 || (i == 1 && hasDescription)) {
                    holder.lineTop.setVisibility(View.INVISIBLE);
                } else {
                    holder.lineTop.setVisibility(View.VISIBLE);
                }

                if (i == Comments.size() - 1) {
                    holder.lineBottom.setVisibility(View.INVISIBLE);
                    holder.separator_line.setVisibility(View.INVISIBLE);
                } else {
                    holder.lineBottom.setVisibility(View.VISIBLE);
                    holder.separator_line.setVisibility(View.VISIBLE);
                }
            }
        }
        return result;
    }

    /**
     * Splits on single spaces, trims each piece, and takes the first character of each non-empty
     * word, then uppercases. Example: "mary  ann lee" splits into "mary", "", "ann", "lee"; the
     * empty piece is skipped, giving "MAL". An empty name yields "".
     */
    private String getInitials(final String name) {
        String initials = "";
        final String[] strings = name.split(" ");
        final StringBuilder builder = new StringBuilder();
        for (final String string : strings) {
            final String word = string.trim();
            if (word.length() > 0) {
                builder.append(word.toCharArray()[0]);
            }
        }
        initials = builder.toString();
        return initials.toUpperCase();
    }

    /**
     * Holds the comment it was created for and forwards taps on the attachment field to the
     * fragment.
     */
    private class AttachmentOnClickListener implements View.OnClickListener{

        private Comment comment;

        public AttachmentOnClickListener(Comment comment){
            this.comment = comment;
        }

        @Override
        public void onClick(View v) {
            fragment.onSeeAttach(comment);
        }
    }

    /**
     * Row position is given at inflation; reuse for another position keeps the holder and does not
     * update it in this adapter.
     */
    static class ViewHolderComment extends BaseViewHolder{
        public View background;
        public TextView description;
        public TextView createdBy;
        public TextView time;
        public ImageView userImage;
        public TextView initialsView;
        public View circleImage;
        public View lineTop;
        public View lineBottom;
        public View attachmentField;
        public TextView attachmentName;
        public View separator_line;
        public RelativeLayout comment_left_side;
        public TextView commentText;
        public TextView seeMore;

        public ViewHolderComment(int position){
             super(position);
        }
    }

    /**
     * Event rows keep only text and connector views.
     */
    static class ViewHolderEvent{
        public TextView description;
        public TextView time;
        public View lineTop;
        public View lineBottom;
        public View separator_line;
    }

    /**
     * Description rows have no avatar, time or connector lines, only text, See more and separator.
     */
    static class ViewHolderDescription extends BaseViewHolder{
        public View background;
        public TextView descriptionText;
        public TextView seeMore;
        public View separator_line;

        public ViewHolderDescription(int position){
            super(position);
        }
    }

    /**
     * Replaces any listener set earlier.
     */
    public void setDescriptionOnClick(View.OnClickListener onClickListener){
        this.onDescriptionClicked = onClickListener;
    }

    @Override
    public int getViewTypeCount() {
        // One count for each of the three row layouts built in getView.
        return 3;
    }
}
