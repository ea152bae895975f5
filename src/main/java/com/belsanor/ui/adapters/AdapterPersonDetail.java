/*
 * Lists a user's detail fields as label and value rows built from toHashMapForScreenDetail, where
 * each element is a map holding a single label-to-value pair. Every row whose label is not "Email"
 * gets phone and SMS buttons. Their listeners find the PersonDetailFragment in the hosting
 * activity and pass it the row's value to call or to text. The adapter's context must be a
 * BaseActivity for those listeners to work.
 */
package com.belsanor.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.models.User;
import com.belsanor.ui.activities.BaseActivity;
import com.belsanor.ui.fragments.PersonDetailFragment;

import java.util.ArrayList;
import java.util.Map;

public class AdapterPersonDetail extends ArrayAdapter<Map<String, String>> {

    private LayoutInflater mInflater;
    private ArrayList<Map<String, String>> data;
    private Context context;


    public AdapterPersonDetail(Context context, User user) {
        // toHashMapForScreenDetail is called twice. The superclass count uses the first result and
        // getView reads the second one stored in data, so both calls must produce the same number
        // of entries.
        super(context, R.layout.person_item_value, user.toHashMapForScreenDetail());
        mInflater = LayoutInflater.from(context);
        this.data = user.toHashMapForScreenDetail();
        this.context = context;
    }

    @Override
    public @NonNull View getView(final int position, View convertView, @NonNull final ViewGroup parent) {
        Map<String, String> map = data.get(position);

        // A row is bound only when its map has exactly one key and that key's value is not null.
        // Otherwise convertView is returned unchanged.
        if(map.keySet().size() == 1) {
            String key = (String) map.keySet().toArray()[0];
            String value = map.get(key);

            if(value != null) {
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.person_item_value, parent, false);
                }

                TextView valueField = (TextView) convertView.findViewById(R.id.subtitleValue);
                valueField.setText(key);

                valueField = (TextView) convertView.findViewById(R.id.value);
                valueField.setText(value);

                // The tag stores the label so the check below can tell which field the row shows.
                convertView.setTag(key);

                // Email rows hide both buttons, and every other row sets them visible again. This
                // matters because a recycled row may have come from an Email row.
                if(convertView.getTag().equals("Email")) {
                    convertView.findViewById(R.id.phone).setVisibility(View.INVISIBLE);
                    convertView.findViewById(R.id.sms).setVisibility(View.INVISIBLE);
                } else {
                    convertView.findViewById(R.id.phone).setOnClickListener(new OnPhoneClickListener(value));
                    convertView.findViewById(R.id.sms).setOnClickListener(new OnSMSClickListener(value));

                    convertView.findViewById(R.id.phone).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.sms).setVisibility(View.VISIBLE);
                }
            }
        }

        return convertView;
    }


    public class OnPhoneClickListener implements View.OnClickListener {
        String phoneNumber;
        public OnPhoneClickListener(String value) {
            this.phoneNumber = value;
        }

        @Override
        public void onClick(View v) {
            BaseActivity activity = ((BaseActivity) context);
            // Looks up the fragment in detail_fragment first, then falls back to
            // user_detail_container.
            PersonDetailFragment fragment = (PersonDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.detail_fragment);

            if(fragment == null)
                fragment = (PersonDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.user_detail_container);

            fragment.callPerson(phoneNumber);
        }
    }

    public class OnSMSClickListener implements View.OnClickListener {
        String phoneNumber;
        public OnSMSClickListener(String value) {
            this.phoneNumber = value;
        }

        @Override
        public void onClick(View v) {
            BaseActivity activity = ((BaseActivity) context);
            // Uses the same two-step fragment lookup as the phone listener, but passes the value
            // to sendMsg.
            PersonDetailFragment fragment = (PersonDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.detail_fragment);

            if(fragment == null)
                fragment = (PersonDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.user_detail_container);

            fragment.sendMsg(phoneNumber);
        }
    }
}
