/*
 * Shows the settings root from the preference_headers resource, then hides the entries that the
 * current user, device or build shouldn't see. onCreate pulls the session manager, the user
 * preferences and the utility objects from the application component before the base class runs,
 * so they are ready when onViewCreated prunes the screen. Each entry is removed by looking up a
 * preference by a localized title string.
 */
package com.solnonia.vtlib.preferences;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.di.component.AppComponent;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.util.AppUtils;
import com.solnonia.vtlib.util.UserUtils;

public final class AppPreferenceFragment extends PreferenceFragmentCompat {
   private UserSessionManager appState;
   private IUserPreferenceUtil userPrefs;
   private UserUtils userUtils;
   private AppUtils appUtils;
   private VtDevicePreferences devicePrefs;

   @Override
   public void onCreate(Bundle bundle) {
      // These are assigned before super.onCreate, which builds the preferences, so every
      // dependency exists by the time onViewCreated reads it.
      AppComponent appComp = VtApplication.Companion.getInstance().getAppComponent();

      UserSessionManager userSessionManager = appComp.getUserSessionManager();
      this.appState = userSessionManager;

      // Taken once from the foreground session at creation; the vehicle-data check below asks the
      // session manager again instead.
      this.userPrefs = userSessionManager.getForegroundSession().getUserPreferences();
      UserUtils userUtil = appComp.getUserUtils();
      this.userUtils = userUtil;
      AppUtils utils = appComp.getAppUtils();
      this.appUtils = utils;
      VtDevicePreferences preferences = appComp.getDevicePreferences();
      this.devicePrefs = preferences;
      super.onCreate(bundle);
   }

   @Override
   public void onCreatePreferences(Bundle bundle, String rootKey) {
      this.setPreferencesFromResource(R.xml.preference_headers, rootKey);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // A ColorDrawable of color 0, which is fully transparent, combined with a height of 0 hides
      // the dividers between entries.
      Drawable divider = (Drawable)(new ColorDrawable(0));
      this.setDivider(divider);
      this.setDividerHeight(0);
      PreferenceScreen screen = this.getPreferenceScreen();

      String title;
      // Exactly one of these two entries is always removed. With trailer inspection required and
      // HOS enabled, the user-preference entry goes; otherwise the HOS entry goes.
      if (this.userPrefs.isRequireTrailerInspection() && this.userUtils.isHosEnabled(this.userPrefs)) {
         title = this.getString(R.string.preference_title_user_preference);
         this.removePreference(screen, title);
      } else {
         title = this.getString(R.string.preference_title_hos);
         this.removePreference(screen, title);
      }

      // This entry depends on a boolean resource rather than on user or device state.
      if (!this.getResources().getBoolean(R.bool.settings_show_communications_header)) {
         title = this.getString(R.string.communications);
         this.removePreference(screen, title);
      }

      if (!this.appUtils.isPrivacyShown()) {
         title = this.getString(R.string.preference_title_privacy);
         this.removePreference(screen, title);
      }

      if (!this.appUtils.isEulaShown()) {
         title = this.getString(R.string.legal);
         this.removePreference(screen, title);
      }

      if (!this.devicePrefs.isShowDebuggingPreference()) {
         title = this.getString(R.string.preference_title_debugging);
         this.removePreference(screen, title);
      }

      if (!this.appState.getForegroundSession().isVehicleDataEnabled()) {
         title = this.getString(R.string.preference_title_vehicle_data_settings);
         this.removePreference(screen, title);
      }

   }

   /**
    * findPreference matches by preference key, so removal works only where the XML key equals the
    * given string. A missing entry is skipped silently.
    */
   private final void removePreference(PreferenceScreen screen, String key) {
      Preference preference = screen.findPreference((CharSequence) key);
      if (preference != null) {
         screen.removePreference(preference);
      }

   }
}
