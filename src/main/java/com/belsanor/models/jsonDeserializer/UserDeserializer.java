/*
 * Builds a User from a JSON node by reading twelve fields with BaseDeserializer's getString and
 * copying each into the matching setter. The Jackson-facing deserialize just delegates to the
 * public static getUser, which can also be called directly with any node.
 */
package com.belsanor.models.jsonDeserializer;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.JsonNode;
import com.belsanor.models.User;

public class UserDeserializer extends BaseDeserializer<User> {

    @Override
    protected User deserialize(JsonNode node) {
        return getUser(node);
    }

    @NonNull
    public static User getUser(JsonNode node) {
        // A new User is created on each call, so results never share state.
        User user = new User();
        // JSON keys are snake_case and sometimes differ from setter names: first_name feeds
        // setName, avatar_path feeds setAvatarPath and new_password feeds setNewAdPassword.
        String id = getString(node, "id");
        String name = getString(node, "first_name");
        String lastName = getString(node, "last_name");
        String department = getString(node, "department");
        String role = getString(node, "role");
        String avatar = getString(node, "avatar_path");
        String activeDirectory = getString(node, "active_directory");
        String cellPhone = getString(node, "cell_phone");
        String officePhone = getString(node, "office_phone");
        String email = getString(node, "email");
        String by = getString(node, "by");
        String password = getString(node, "new_password");

        user.setId(id);
        user.setName(name);
        user.setLastName(lastName);
        user.setDepartment(department);
        user.setRole(role);
        user.setAvatarPath(avatar);
        user.setActiveDirectory(activeDirectory);
        user.setCellPhone(cellPhone);
        user.setOfficePhone(officePhone);
        user.setEmail(email);
        user.setBy(by);
        user.setNewAdPassword(password);

        return user;
    }
}
