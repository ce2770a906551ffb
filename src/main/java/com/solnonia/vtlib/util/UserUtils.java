/*
 * Answers permission, feature and user-record questions about a user id. Permissions come from the
 * account helper's account for that id, and users and features from the user database helper. Many
 * public methods are alternate names that forward to the same few look-ups. A user with no account
 * gets an empty permission set, so every permission check for that user is false. The Companion
 * turns an asset's device into a VbusDeviceType.
 */
package com.solnonia.vtlib.util;

import android.accounts.Account;

import com.solnonia.hos.model.impl.UserPermission;
import com.solnonia.hos.model.IAsset;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.impl.User;
import com.solnonia.vtlib.model.impl.VtFeature;
import com.solnonia.vtlib.provider.dao.UserDbHelper;
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType;

import java.util.EnumSet;

public final class UserUtils {
   public static final Companion Companion = new Companion();
   private final UserDbHelper userDbHelper;
   private final AccountHelper accountGeneral;

   public UserUtils(UserDbHelper userDbHelper, AccountHelper accountGeneral) {
      this.userDbHelper = userDbHelper;
      this.accountGeneral = accountGeneral;
   }

   public final boolean isDriver(IUserPreferenceUtil userPrefs) {
      Account account = this.accountGeneral.getAccountByUserId(userPrefs.getUserServerId());
      if(account != null) {
         return this.accountGeneral.getUserPermissions(account).contains(UserPermission.PERM_IS_DRIVER);
      }

      // Without an account the stored preference decides
      return userPrefs.isRequireTrailerInspection();
   }

   public final EnumSet<VtFeature> getFeatures(long userId) {
      return this.userDbHelper.getEnabledFeatures(userId);
   }

   public final boolean isDriverUser(IUserPreferenceUtil userPrefs) {
      return this.isDriver(userPrefs);
   }

   public final boolean canManageVehicles(long userId) {
      // This needs both a role (fleet manager or asset admin) and at least one of the six add,
      // edit or delete permissions for vehicles or trailers. For example, an asset admin with only
      // PERM_EDIT_TRAILER passes, but PERM_ADD_VEHICLE without either role fails. Each
      // hasAnyPermission call looks the account up again.
      return this.hasAnyPermission(userId, new UserPermission[]{UserPermission.PERM_IS_FLEET_MANAGER, UserPermission.PERM_IS_ASSET_ADMIN}) && this.hasAnyPermission(userId, new UserPermission[]{UserPermission.PERM_ADD_VEHICLE, UserPermission.PERM_ADD_TRAILER, UserPermission.PERM_EDIT_VEHICLE, UserPermission.PERM_EDIT_TRAILER, UserPermission.PERM_DELETE_VEHICLE, UserPermission.PERM_DELETE_TRAILER});
   }

   public final boolean canAdministerAssets(long userId) {
      return this.hasAnyPermission(userId, new UserPermission[]{UserPermission.PERM_IS_FLEET_MANAGER, UserPermission.PERM_IS_ASSET_ADMIN});
   }

   public final boolean isAdmin(long userId) {
      return this.hasAnyPermission(userId, new UserPermission[]{UserPermission.PERM_IS_ACCOUNT_ADMIN, UserPermission.PERM_IS_USER_ADMIN});
   }

   /**
    * Stops at the first permission found. An empty argument list returns false.
    */
   public final boolean hasAnyPermission(long userId, UserPermission... permissions) {
      EnumSet<UserPermission> granted = this.getPermissions(userId);
      boolean hasAny = false;
      for (UserPermission permission : permissions) {
         if(granted.contains(permission)) {
            hasAny = true;
            break;
         }
      }

      return hasAny;
   }

   private final EnumSet<UserPermission> getPermissions(long userId) {
      // The id is used as the user's server id, as in isDriver.
      Account account = this.accountGeneral.getAccountByUserId(userId);
      EnumSet permissions;
      if(account == null) {
         permissions = EnumSet.noneOf(UserPermission.class);
      } else {
         permissions = this.accountGeneral.getUserPermissions(account);
      }

      return permissions;
   }

   /**
    * Returns the user's e-mail, not a personal name. A missing user or a null e-mail both give an
    * empty string, never null.
    */
   public final String getUserName(long userId) {
      User user = this.getUser(userId);
      String name;
      if(user != null) {
         name = user.getEmail();
      } else {
         name = null;
      }

      if(name == null) {
         name = "";
      }

      return name;
   }

   public final User getUser(long userId) {
      // Looks the user up by server id and returns null when none is found, which the callers here
      // check for.
      return (User)this.userDbHelper.findByServerId(userId);
   }

   // The names other callers use for the look-ups and permission checks above.
   public final boolean hasPermission(long userId, UserPermission... permissions) {
      return this.hasAnyPermission(userId, permissions);
   }

   public final boolean canManageWorkOrders(long userId) {
      return this.hasAnyPermission(userId, UserPermission.PERM_EDIT_WORK_ORDERS);
   }

   public final boolean canManageJobSites(long userId) {
      return this.hasAnyPermission(userId, UserPermission.PERM_EDIT_JOB_SITES);
   }

   public final boolean canManageEquipment(long userId) {
      return this.canManageVehicles(userId);
   }

   /**
    * Unlike canManageVehicles, this requires no fleet manager or asset admin role.
    */
   public final boolean canAddAssets(long userId) {
      return this.hasAnyPermission(userId, UserPermission.PERM_ADD_VEHICLE, UserPermission.PERM_ADD_TRAILER);
   }

   public final User findUser(long userId) {
      return this.getUser(userId);
   }

   public final User findUserById(long userId) {
      return this.getUser(userId);
   }

   public final User getUserById(long userId) {
      return this.getUser(userId);
   }

   public final User getUserByServerId(long userId) {
      return this.getUser(userId);
   }

   public final String getFullName(long userId) {
      return this.getDisplayName(userId);
   }

   public final String getDriverName(long userId) {
      return this.getDisplayName(userId);
   }

   public final String getDisplayName(long userId) {
      User user = this.getUser(userId);
      // Returns an empty string when the user or the display name is missing.
      return user != null && user.getDisplayName() != null ? user.getDisplayName() : "";
   }

   public final EnumSet<VtFeature> getEnabledFeatures(long userId) {
      return this.getFeatures(userId);
   }

   public final EnumSet<VtFeature> getEnabledVtFeatures(long userId) {
      return this.getFeatures(userId);
   }

   public final EnumSet<VtFeature> getUserFeatures(long userId) {
      return this.getFeatures(userId);
   }

   /** HOS logging (the ELD feature) is enabled for the user. */
   public final boolean isHosEnabled(IUserPreferenceUtil userPrefs) {
      return this.getFeatures(userPrefs.getUserServerId()).contains(VtFeature.ELD);
   }

   public final boolean isEldEnabled(IUserPreferenceUtil userPrefs) {
      return this.isHosEnabled(userPrefs);
   }

   /** Read-only sessions of drivers that log hours need a vehicle selected. */
   public final boolean isVehicleRequired(IUserPreferenceUtil userPrefs) {
      // True only when the user is a driver by isDriver's rules and the ELD feature is enabled.
      return this.isDriver(userPrefs) && this.isHosEnabled(userPrefs);
   }

   /** Fleet managers and account admins see the records of every user, not only their own. */
   public final boolean canViewAllUsers(long userId) {
      return this.hasAnyPermission(userId, new UserPermission[]{UserPermission.PERM_IS_FLEET_MANAGER, UserPermission.PERM_IS_ACCOUNT_ADMIN});
   }

   /** Only drivers may log in as a co-driver. */
   public final boolean isCoDriverAllowed(IUserPreferenceUtil userPrefs) {
      return this.isDriver(userPrefs);
   }

   /** Entering a vehicle-bus device by hand is kept for users who administer assets. */
   public final boolean canUseManualConnection(long userId) {
      // Any one of elevated user, fleet manager or asset admin is enough.
      return this.hasAnyPermission(userId, new UserPermission[]{UserPermission.PERM_IS_ELEVATED_USER, UserPermission.PERM_IS_FLEET_MANAGER, UserPermission.PERM_IS_ASSET_ADMIN});
   }

   public static final class Companion {
      private Companion() {
      }

      /** The vehicle-bus device the asset names; NONE when it names none. */
      public final VbusDeviceType toVbusDeviceInfo(IAsset asset) {
         return VbusDeviceType.Companion.fromDevice(asset.getVbusDevice());
      }
   }
}
