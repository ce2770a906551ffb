/*
 * Shows the certificate of compliance layout and keeps the device preferences taken from the app
 * component. Views looked up by id are cached for the life of the view, and onDestroyView empties
 * the cache so views don't outlive their layout.
 */
package com.solnonia.vtlib.preferences;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.util.BaseFragment;

import java.util.HashMap;

public final class CertificateOfCompliancePreferenceFragment extends BaseFragment {
   private VtDevicePreferences devicePrefs;
   private HashMap _$_findViewCache;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      VtDevicePreferences preferences = this.getAppComponent().getDevicePreferences();
      this.devicePrefs = preferences;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // attachToRoot is false because the fragment manager attaches the returned view itself.
      return inflater.inflate(R.layout.cert_of_compliance_preference_fragment, container, false);
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this._$_clearFindViewByIdCache();
   }

   @Override
   public void _$_clearFindViewByIdCache() {
      if (this._$_findViewCache != null) {
         this._$_findViewCache.clear();
      }

   }

   @Override
   public View _$_findCachedViewById(int viewId) {
      if (this._$_findViewCache == null) {
         this._$_findViewCache = new HashMap();
      }

      View view = (View)this._$_findViewCache.get(viewId);
      if (view == null) {
         View rootView = this.getView();
         // There is no root before onCreateView or after the view is destroyed, so the lookup
         // returns null without caching anything.
         if (rootView == null) {
            return null;
         }

         View found = rootView.findViewById(viewId);
         this._$_findViewCache.put(viewId, found);
         view = found;
      }

      return view;
   }
}
