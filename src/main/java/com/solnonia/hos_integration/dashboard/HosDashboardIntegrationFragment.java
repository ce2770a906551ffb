/*
 * Specialises the shared HosFragment dashboard for the HOS integration. onCreateView reads the
 * account's button configuration for the current screen orientation. onClick then resolves each
 * tapped button by its view tag, handles the options, co-driver logon and logs buttons itself, and
 * passes everything else to the base class. The view cache is cleared when the view is destroyed.
 */
package com.solnonia.hos_integration.dashboard;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnonia.drivertraq.dashboard.HosFragment;
import com.solnonia.drivertraq.widget.DebounceGuard;
import com.solnonia.hos_integration.dialogs.LoginTaskActivityDialog;
import com.solnonia.hos_integration.driverlogs.DriverLogsCardActivity;
import com.solnonia.vtlib.util.AccountPropertyReader;
import com.solnonia.vtlib.util.ButtonConfig;

import java.util.HashMap;

public final class HosDashboardIntegrationFragment extends HosFragment {

  public static final Companion Companion = new Companion();
  private HashMap _$_findViewCache;
  private ButtonConfig hosConfiguredButtons;

  /**
   * Overrides the base hook with a no-op, so this dashboard never shows the vehicle selector.
   */
  @Override
  protected void showVehicleSelectorIfNeeded() {
    // Intentionally empty.
  }

  public void _$_clearFindViewByIdCache() {
    HashMap cache = this._$_findViewCache;
    if (cache != null) {
      cache.clear();
    }
  }

  /**
   * Returns null without caching when the fragment has no view yet or no longer has one.
   */
  public View _$_findCachedViewById(int id) {
    if (this._$_findViewCache == null) {
      this._$_findViewCache = new HashMap();
    }

    View view = (View) this._$_findViewCache.get(id);
    if (view == null) {
      View rootView = this.getView();
      if (rootView == null) {
        return null;
      }

      view = rootView.findViewById(id);
      this._$_findViewCache.put(id, view);
    }

    return view;
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    AccountPropertyReader acctPropUtils = this.getAcctPropUtils();
    Resources resources = this.getAppContext().getResources();
    // Read once per view creation, using the orientation at that moment. onClick depends on this
    // field being set, so clicks must come after onCreateView.
    this.hosConfiguredButtons = acctPropUtils.getConfiguredButtons(resources.getConfiguration().orientation);
    return view;
  }

  public void onClick(View view) {
    ButtonConfig config = this.hosConfiguredButtons;

    // The clicked view's tag is the key into the dashboard button set; a view without a matching
    // tag yields no spec.
    ButtonConfig.ButtonSpec spec = config.getDashboardButtons().getButton((String) view.getTag());
    // With no spec or no type, the click goes unchanged to HosFragment.onClick.
    if (spec != null && spec.getType() != null) {
      ButtonConfig.ButtonType type = spec.getType();
      if (type != null) {
        Intent intent;
        switch (type) {
          case OPTIONS:
            // A tap that DebounceGuard reports as a rapid repeat is dropped entirely, and the base
            // handler is not called either.
            if (DebounceGuard.INSTANCE.isRapidRepeat()) {
              return;
            }

            intent = new Intent((Context) this.getActivity(), HosDriverOptionActivity.class);
            this.startActivity(intent);
            return;

          case LOGON_CODRIVER:
            if (DebounceGuard.INSTANCE.isRapidRepeat()) {
              return;
            }

            intent = new Intent((Context) this.getActivity(), LoginTaskActivityDialog.class);
            // Tells the login dialog to add a co-driver rather than perform a normal logon.
            intent.putExtra("is_add_codriver", true);
            this.startActivity(intent);
            return;

          case LOGS:
            if (DebounceGuard.INSTANCE.isRapidRepeat()) {
              return;
            }

            intent = new Intent((Context) this.getActivity(), DriverLogsCardActivity.class);
            this.startActivity(intent);
            return;

          // Any other button type falls through to the base handler below.
          default:
            break;
        }
      }

      super.onClick(view);
    } else {
      super.onClick(view);
    }
  }

  public void onDestroyView() {
    super.onDestroyView();
    // Cleared after the view is torn down, so a later view hierarchy never gets views cached from
    // the old one.
    this._$_clearFindViewByIdCache();
  }

  public static final class Companion {
    private Companion() {
    }

    public final HosDashboardIntegrationFragment newInstance() {
      return new HosDashboardIntegrationFragment();
    }
  }
}
