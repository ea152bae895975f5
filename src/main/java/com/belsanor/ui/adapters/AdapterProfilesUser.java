/*
 * Shows saved login profiles. Each row has a profile name, a username, a server text, and either a
 * stored avatar image or up to two initials. getView picks the server text by profile type, and
 * for any type other than 1, 2 or 3 it also writes a type back into the profile object, based on
 * whether a server is set. The avatar is read from a file named after the profile id in the app's
 * private imageDir directory, the same directory and file name that saveToInternalSorage writes
 * to.
 */
package com.belsanor.ui.adapters;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.models.ProfileUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class AdapterProfilesUser extends ArrayAdapter<ProfileUser> {

    private ArrayList<ProfileUser> Profiles = new ArrayList<>();
    private LayoutInflater mInflater;
    Context context;

    public AdapterProfilesUser(Context context, ArrayList<ProfileUser> Events) {
        super(context, R.layout.credentials_list_item, Events);
        this.mInflater = LayoutInflater.from(context);
        this.Profiles = Events;
        this.context = context;
    }

    @Override
    public @NonNull
    View getView(final int position, View convertView, @NonNull final ViewGroup parent) {

        TextView server;
        TextView profileName;
        TextView username;
        TextView initials;
        ImageView avatar;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.credentials_list_item, parent, false);
        }

        server = (TextView) convertView.findViewById(R.id.server);
        profileName = (TextView) convertView.findViewById(R.id.profileName);
        username = (TextView) convertView.findViewById(R.id.username);
        initials = (TextView) convertView.findViewById(R.id.initials);
        avatar = (ImageView) convertView.findViewById(R.id.userAvatar);
        ProfileUser currentProfile = Profiles.get(position);

        String headerInitials = "";
        String profile = currentProfile.getProfileName();
        profileName.setText(profile);
        profileName.setVisibility(View.VISIBLE);
        username.setText(currentProfile.getUsername());

        // Initials come from the profile name when it is non-empty, otherwise from the server
        // string.
        if(profile != null && profile.length() != 0) {
            headerInitials = profile;
        } else {
            headerInitials = currentProfile.getServer(context);
        }

        initials.setText(getInitials(headerInitials));


        // Type 1 shows the server and keeps the profile name visible. Type 2 shows "Community",
        // and type 3 shows the same text the initials came from; both hide the profile name.
        switch (currentProfile.getType()) {
            case 1:
                server.setText(Profiles.get(position).getServer(context));
                break;
            case 2:
                server.setText("Community");
                profileName.setVisibility(View.GONE);
                break;

            case 3:
                server.setText(headerInitials);
                profileName.setVisibility(View.GONE);
                break;

            // Unknown types are classified here and written back to the model. An empty server
            // makes the profile the community type, and anything else makes it the desktop type.
            default:
                if(currentProfile.getServer(context).equals(""))
                {
                    server.setText("Community");
                    profileName.setVisibility(View.GONE);
                    currentProfile.setType(ProfileUser.communityType);
                }
                else
                {
                    currentProfile.setType(ProfileUser.desktopType);
                    server.setText(Profiles.get(position).getServer(context));
                }
        }

        // A non-null avatar path only allows the file lookup. Whether the file can be opened
        // decides between showing the image and showing the initials.
        if (currentProfile.getUserAvatarPath() != null) {
            if (loadImageFromStorage(convertView, String.valueOf(currentProfile.getId()))) {
                initials.setVisibility(View.GONE);
                avatar.setVisibility(View.VISIBLE);
            } else {
                avatar.setVisibility(View.GONE);
                initials.setVisibility(View.VISIBLE);
            }
        } else {
            avatar.setVisibility(View.GONE);
            initials.setVisibility(View.VISIBLE);
        }

        return convertView;
    }


    @Override
    public int getCount() {
        return Profiles.size();
    }

    /**
     * Writes the bitmap as PNG at quality 100 into imageDir under "<id>.jpg" and returns the
     * directory path. Any exception is printed, and the directory path is returned anyway.
     */
    private String saveToInternalSorage(Bitmap bitmapImage, String id) {
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File myPath = new File(directory, id + ".jpg");

        try {
            FileOutputStream fos = new FileOutputStream(myPath);
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return directory.getAbsolutePath();
    }

    /**
     * Returns true once the file opens and its decoded bitmap is set on userAvatar. A missing file
     * returns false, and the caller then shows the initials instead.
     */
    private boolean loadImageFromStorage(View convertView, String id) {
        boolean response = false;
        try {
            ContextWrapper cw = new ContextWrapper(context);
            File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
            File file = new File(directory, id + ".jpg");
            FileInputStream fis = new FileInputStream(file);
            Bitmap b = BitmapFactory.decodeStream(fis);

            ImageView img = (ImageView) convertView.findViewById(R.id.userAvatar);
            img.setImageBitmap(b);

            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            response = true;
        } catch (FileNotFoundException e) {
        }

        return response;
    }

    /**
     * Takes the first character of each of up to two non-empty space-separated words and
     * upper-cases the result. For example, "north office team" gives "NO", "admin" gives "A", and
     * an empty string gives "".
     */
    private String getInitials(String headerInitials) {
        String[] headerInitialsSplit = headerInitials.split(" ");
        StringBuilder stringBuilder = new StringBuilder();
        for (String part : headerInitialsSplit) {
            String headerPart = part.trim();
            if (headerPart.length() > 0) {
                stringBuilder.append(headerPart.toCharArray()[0]);
                if (stringBuilder.length() >= 2) {
                    break;
                }
            }
        }

        return stringBuilder.toString().toUpperCase();
    }
}
