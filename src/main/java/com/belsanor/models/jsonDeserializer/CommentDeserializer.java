/*
 * Maps a comment JSON object onto a Comment. It works both as a Jackson deserializer and through
 * the static getComment, which TicketDeserializer calls for each entry of a ticket's comments
 * array.
 */
package com.belsanor.models.jsonDeserializer;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.JsonNode;
import com.belsanor.models.Comment;
import com.belsanor.models.User;

import java.util.Date;

public class CommentDeserializer extends BaseDeserializer<Comment> {

    @Override
    protected Comment deserialize(JsonNode commentJsonObject) {
        return getComment(commentJsonObject);
    }

    @NonNull
    public static Comment getComment(JsonNode json) {
        Comment comment = new Comment();
        int commentId = getInt(json, "id");
        // The creator object goes through UserDeserializer. An absent creator still passes a
        // missing node, not null.
        User creator = UserDeserializer.getUser(getNode(json, "creator"));
        // An absent or empty updated_at yields a null date. Otherwise the parse pattern depends on
        // the server version held by Server, and a failed parse gives the current time.
        Date updatedAt = ShortDateJsonDeserializer.getFormatDate(getString(json, "updated_at"));
        String body = getString(json, "body");
        String attachment_id = getString(json, "attachment_id");
        String attachment_location = getString(json, "attachment_location");
        String attachment_name = getString(json, "attachment_name");
        String attachment_content_type = getString(json, "attachment_content_type");
        boolean isPublic = getBoolean(json, "is_public");
        boolean isPurchase = getBoolean(json, "is_purchase");
        boolean isLabor = getBoolean(json, "is_labor");
        String type = getString(json, "comment_type");

        comment.setId(commentId);
        comment.setCreator(creator);
        comment.setUpdatedAt(updatedAt);
        comment.setBody(body);
        comment.setAttachmentId(attachment_id);
        comment.setAttachmentLocation(attachment_location);
        comment.setAttachmentName(attachment_name);
        comment.setAttachmentContentType(attachment_content_type);
        comment.setPublic(isPublic);
        comment.setPurchase(isPurchase);
        comment.setLabor(isLabor);
        comment.setType(type);

        return comment;
    }
}
