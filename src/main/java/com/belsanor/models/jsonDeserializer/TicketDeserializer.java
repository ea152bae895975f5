/*
 * Maps a ticket JSON object onto a Ticket and hands the nested creator, assignee, users, comments
 * and custom columns to the other deserializers. The description is also placed among the comments
 * as a flagged entry. Comments are sorted with CommentUpdateComparable, and every ticket built
 * here is passed to TicketsCache before it is returned.
 */
package com.belsanor.models.jsonDeserializer;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.JsonNode;
import com.belsanor.cache.TicketsCache;
import com.belsanor.models.Comment;
import com.belsanor.models.CustomAttribute;
import com.belsanor.models.Ticket;
import com.belsanor.models.User;
import com.belsanor.models.comparables.CommentUpdateComparable;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class TicketDeserializer extends BaseDeserializer<Ticket> {

    @Override
    protected Ticket deserialize(JsonNode ticketJsonObject) {
        return getTicket(ticketJsonObject);
    }

    @NonNull
    public static Ticket getTicket(JsonNode json){
        Ticket ticket = new Ticket();
        // The ticket id is read as text, while site and organization ids are read as ints and are
        // 0 when absent.
        String id = getString(json, "id");
        int siteId = getInt(json, "site_id");
        int organizationId = getInt(json, "organization_id");
        // Each date is null when its key is absent or empty, so a ticket without due_at gets a
        // null due date.
        Date updateAt = ShortDateJsonDeserializer.getFormatDate(getString(json, "updated_at"));
        Date dueAt = ShortDateJsonDeserializer.getFormatDate(getString(json, "due_at"));
        Date createdAt = ShortDateJsonDeserializer.getFormatDate(getString(json, "created_at"));
        String description = getString(json, "description");
        String summary = getString(json, "summary");
        int priority = getInt(json, "priority");
        long timeSpent = getLong(json, "time_spent");
        String category = getString(json, "category");
        String status = getString(json, "status");
        User creator = UserDeserializer.getUser(getNode(json, "creator"));
        User assignee = UserDeserializer.getUser(getNode(json, "assignee"));
        List<Comment> comments = new LinkedList<>();
        {
            // The description becomes a synthetic comment kept only when hasValidBody accepts it.
            // Only its body and description flag are set here.
            Comment descriptionComment = new Comment();
            descriptionComment.setBody(description);
            descriptionComment.setDescription(true);
            if (descriptionComment.hasValidBody())
                comments.add(descriptionComment);
        }
        // Parsed comments follow the description entry, and an absent comments key adds none.
        for (JsonNode commentNode : getIterable(json, "comments")) {
            comments.add(CommentDeserializer.getComment(commentNode));
        }
        List<User> users = new LinkedList<>();
        for (JsonNode userNode : getIterable(json, "users")) {
            users.add(UserDeserializer.getUser(userNode));
        }
        List<CustomAttribute> customAttributes = new LinkedList<>();
        for (JsonNode customNode : getIterable(json, "custom_columns_json")) {
            customAttributes.add(CustomAttributeDeserializer.getCustomAttribute(customNode));
        }

        ticket.setId(id);
        ticket.setSiteId(siteId);
        ticket.setOrganizationId(organizationId);
        ticket.setUpdatedAt(updateAt);
        ticket.setDueDate(dueAt);
        // Expiry is computed once against the current time, at parse time; a null due date means
        // not expired.
        ticket.setExpired(dueAt != null && dueAt.before(new Date()));
        ticket.setCreationDate(createdAt);
        ticket.setDescription(description);
        ticket.setSummary(summary);
        ticket.setPriority(priority);
        ticket.setTimeSpent(timeSpent);
        ticket.setCategory(category);
        ticket.setStatus(status);
        ticket.setCreator(creator);
        ticket.setAssignee(assignee);
        // Collections.sort is stable. So undated entries, which may include the description
        // comment, keep their relative order at the front, and dated comments follow newest first.
        Collections.sort(comments, new CommentUpdateComparable());
        ticket.setComments(comments);
        ticket.setUsers(users);
        ticket.setCustomAttributes(customAttributes);

        // Runs on every parse, including Jackson-driven ones, so any path that deserializes a
        // ticket also reaches TicketsCache.
        TicketsCache.addTicket(ticket);
        return ticket;
    }
}
