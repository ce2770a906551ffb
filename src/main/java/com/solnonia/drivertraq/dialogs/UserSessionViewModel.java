/*
 * Holds one user session, plus the update manager, session key, preferences and server id read
 * from it once, at construction. getHosAlgorithm alone asks the session again on each call and so
 * follows changes to it. The other getters keep returning the values from construction time.
 */
package com.solnonia.drivertraq.dialogs;

import androidx.lifecycle.ViewModel;

import com.solnonia.vtlib.model.IHosAlgUpdateManager;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;

public class UserSessionViewModel extends ViewModel {
   private final long userServerId;
   private final IUserSession userSession;
   private final IHosAlgUpdateManager algUpdateManager;
   private final String sessionKey;
   private final IUserPreferenceUtil userPreferences;

   public final IUserSession getUserSession() {
      return this.userSession;
   }

   public final IHosAlgorithm getHosAlgorithm() {
      return this.userSession.getHosAlgorithm();
   }

   public final IHosAlgUpdateManager getAlgUpdateManager() {
      return this.algUpdateManager;
   }

   public final IUserPreferenceUtil getUserPreferenceUtil() {
      return this.userPreferences;
   }

   public UserSessionViewModel(IUserSession userSession) {
      super();
      this.userSession = userSession;
      this.algUpdateManager = this.userSession.getAlgUpdateManager();
      this.sessionKey = this.userSession.getSessionKey();
      this.userPreferences = this.userSession.getUserPreferenceUtil();
      // Read from the preferences stored just above, so that assignment must come first.
      this.userServerId = this.userPreferences.getUserServerId();
   }
}
