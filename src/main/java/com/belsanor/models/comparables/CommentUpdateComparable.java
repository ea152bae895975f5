/*
 * Orders comments by newest update first. A null comment, or one without an update time, sorts
 * ahead of every dated one, and two undated entries compare equal.
 */
package com.belsanor.models.comparables;

import com.belsanor.models.Comment;

import java.util.Comparator;

public class CommentUpdateComparable implements Comparator<Comment> {

    @Override
    public int compare(Comment user1, Comment user2) {
        return user1 != null && user1.getUpdatedAt() != null || user2 != null && user2.getUpdatedAt() != null
                ? (user1 != null && user1.getUpdatedAt() != null ? (user2 != null && user2.getUpdatedAt() != null ?
                user2.getUpdatedAt().compareTo(user1.getUpdatedAt()) : 1) : -1) : 0;
    }
}
