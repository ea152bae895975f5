/*
 * Lets the community, push and cloud base URLs held in static Constants fields be edited, saved
 * and applied at runtime. loadConfig fills the three fields from a private preferences store,
 * falling back to the current Constants values, then writes the fields back into Constants, so
 * both match after every create or start. Each save button persists its group and then applies it;
 * two other buttons clear stored registration state.
 */
package com.belsanor.ui.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belsanor.Constants;
import com.belsanor.R;
import com.belsanor.services.fcm.FcmHelper;

public class DevMode extends Activity {
  
  private static final String CLOUD_PROPERTY = "CLOUD_URL";
  private static final String COMMUNITY_PROPERTY = "COMMUNITY_URL";
  private static final String PUSH_PROPERTY = "PUSH_URL";

  @BindView(R.id.communityUrl)
  EditText communityUrlField;

  @BindView(R.id.cloudUrl)
  EditText cloudUrlField;

  @BindView(R.id.pushUrl)
  EditText pushUrlField;
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dev_mode);
    ButterKnife.bind(this);

    loadConfig();

  }

  @Override
  public void onStart() {
    super.onStart();
    loadConfig();
  }

  /**
   * All saved URLs live in a private preferences file named after this class's simple name.
   */
  SharedPreferences getPrefs() {
    return getSharedPreferences(DevMode.class.getSimpleName(),
        MODE_PRIVATE);
  }

  void saveConfig_cloud() {
    SharedPreferences.Editor preferencesEditor = getPrefs().edit();
    preferencesEditor.putString(CLOUD_PROPERTY, cloudUrlField.getText().toString());
    preferencesEditor.apply();
  }

  /**
   * The community button saves the push URL together with the community URL, and apply_community
   * likewise sets both.
   */
  void saveConfig_community() {
    SharedPreferences.Editor preferencesEditor = getPrefs().edit();
    preferencesEditor.putString(COMMUNITY_PROPERTY, communityUrlField.getText().toString());
    preferencesEditor.putString(PUSH_PROPERTY, pushUrlField.getText().toString());
    preferencesEditor.apply();
  }

  void loadConfig() {
    SharedPreferences preferences = getPrefs();
    String value;

    // getString returns the Constants value when nothing was saved; a null here arises only if
    // that fallback is itself null, and then the field keeps its current text.
    value = preferences.getString(COMMUNITY_PROPERTY, Constants.community_url);
    if (value != null) {
      communityUrlField.setText(value, TextView.BufferType.EDITABLE);
    }

    value = preferences.getString(PUSH_PROPERTY, Constants.push_url);
    if (value != null) {
      pushUrlField.setText(value, TextView.BufferType.EDITABLE);
    }

    value = preferences.getString(CLOUD_PROPERTY, Constants.cloud_url);
    if (value != null) {
      cloudUrlField.setText(value, TextView.BufferType.EDITABLE);
    }

    // Applying reads back from the fields, so Constants take the loaded values even when nothing
    // was saved.
    apply_cloud();
    apply_community();

  }

  @OnClick(R.id.button_community)
  public void onSaveClicked_community(View v){
    saveConfig_community();
    apply_community();
  }

  @OnClick(R.id.button_cloud)
  public void onSaveClicked_cloud(View v){
    saveConfig_cloud();
    apply_cloud();
  }

  @OnClick(R.id.button2)
  public void onPurgePnsClicked(View v){
    // getPreferences is the activity's own store, a different call from getPrefs; commit is used
    // so its result can be checked and a failure logged.
    SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
    editor.clear();
    if (!editor.commit()){
      Log.e("DevMode", "Failed purging registration");
    }
  }

  @OnClick(R.id.button3)
  public void onPurgeGcmClicked(View v){
    FcmHelper.clearRegistration(getApplicationContext());
  }

  void apply_cloud() {
    Constants.cloud_url = cloudUrlField.getText().toString();
  }

  void apply_community() {
    Constants.community_url = communityUrlField.getText().toString();
    Constants.push_url = pushUrlField.getText().toString();
  }

}
