/*
 * Lists past days whose driver logs are unsigned or need recertifying, and gives each row a button
 * that certifies that day through a CertifyLogFragment helper. onCreateDialog reads the logout
 * flag, fixes today's date from the algorithm, binds the adapter to the uncertifiedLogs list,
 * loads it, and finds or adds the helper fragment. While resumed, a content observer on the
 * driver-daily URI reloads the list, and the dialog dismisses itself whenever the list ends up
 * empty. With logoutOnDismiss set, dismissing it while resumed opens the logout dialog for the
 * accounts given to the factory.
 */
package com.solnonia.drivertraq.dialogs;

import android.accounts.Account;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.solnonia.drivertraq.widget.CertifyLogFragment;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hvat.adapter.ArrayAdapterBase;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.provider.ProviderContract;
import com.solnonia.vtlib.util.DriverDailyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;


import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class UncertifiedLogsDialogFragment extends BaseDialogFragment {
   /**
    * Lets onCreateDialog find the existing helper after re-creation instead of adding a second
    * one.
    */
   private final String TAG_CERTIFY_LOG_HELPER = "CertifyLogFragmentHelper";
   /**
    * One list instance backs the adapter for its whole life. loadUncertifiedLogs refills it in
    * place, so notifyDataSetChanged is enough to refresh the rows.
    */
   private final ArrayList<IDriverDaily> uncertifiedLogs = new ArrayList<>();
   /**
    * Built once in the constructor so the same instance is registered in onResume and unregistered
    * in onPause.
    */
   private final ContentObserver observer;
   private ContentResolver resolver;
   private CertifyLogFragment certifyLogFragmentHelper;
   private UncertifiedLogsAdapter adapter;
   /**
    * Kept only on the instance, not in the arguments. It survives configuration changes because
    * newInstance retains the fragment.
    */
   private ArrayList<Account> accountsToLogout;
   private boolean logoutOnDismiss;
   private LocalDate dateNow;
   private HashMap viewCache;
   private static final String KEY_LOGOUT_ON_DISMISS = "LogoutOnDismiss";
   public static final UncertifiedLogsDialogFragment.Factory Companion = new UncertifiedLogsDialogFragment.Factory((Object) null);

   public static final CertifyLogFragment getCertifyLogFragmentHelper(UncertifiedLogsDialogFragment fragment) {
      return fragment.certifyLogFragmentHelper;
   }

   public static final void assignAccountsToLogout(UncertifiedLogsDialogFragment fragment, ArrayList accounts) {
      fragment.setAccountsToLogout(accounts);
   }

   private final void setAccountsToLogout(ArrayList<Account> accounts) {
      this.accountsToLogout = accounts;
   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      // onResume and onPause both use the resolver, and onAttach runs before either.
      this.resolver = this.getAppContext().getContentResolver();
   }

   @Override
   public void onResume() {
      super.onResume();
      // With notifyForDescendants false, only changes notified for this exact URI trigger the
      // observer.
      this.resolver.registerContentObserver(ProviderContract.DriverDailyContract.getUri(), false, this.observer);
      // Catches an empty first load. During onCreateDialog getDialog() is still null, so the
      // dismiss inside loadUncertifiedLogs is skipped at that point.
      if (this.uncertifiedLogs.isEmpty() && this.getDialog() != null) {
         this.dismiss();
      }

   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      FragmentActivity activity = this.requireActivity();
      View view = activity.getLayoutInflater().inflate(R.layout.dialog_uncertified_logs, null);
      Bundle arguments = this.getArguments();
      // Without arguments, or without the key, the flag is false.
      this.logoutOnDismiss = arguments != null && arguments.getBoolean("LogoutOnDismiss", false);

      IHosAlgorithm algorithm = this.getAlgorithm();
      // Fixed once per dialog creation. Reloads from the observer keep counting days back from
      // this date.
      this.dateNow = algorithm.toLocalDate2(DateTime.now());
      ListView logsList = (ListView) view.findViewById(android.R.id.list);
      Context context = this.requireContext();
      this.adapter = new UncertifiedLogsDialogFragment.UncertifiedLogsAdapter(context, this.uncertifiedLogs);
      logsList.setAdapter(this.adapter);
      // Must run after the adapter is assigned, because the load ends by calling
      // adapter.notifyDataSetChanged.
      this.loadUncertifiedLogs();
      int btnTextRes;
      if (this.logoutOnDismiss) {
         btnTextRes = R.string.logout_anyway;
      } else {
         btnTextRes = R.string.ok;
      }

      String btnText = this.getString(btnTextRes);
      Button okButton = (Button) view.findViewById(R.id.okBtn);
      okButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            // With logoutOnDismiss set, this dismissal leads on to the logout dialog in onDismiss.
            UncertifiedLogsDialogFragment.this.dismiss();
         }
      });
      okButton.setText(btnText);
      Context dialogContext = this.requireContext();
      int themeRes = R.style.AppBaseTheme_Dialog_HosRecap;
      AlertDialog.Builder builder = (new AlertDialog.Builder(dialogContext, themeRes)).setView(view);
      FragmentManager fragmentManager = this.requireFragmentManager();
      // The helper is added with a tag and no container. A retained or recreated one is reused
      // from the fragment manager.
      this.certifyLogFragmentHelper = (CertifyLogFragment) fragmentManager.findFragmentByTag(this.TAG_CERTIFY_LOG_HELPER);
      if (this.certifyLogFragmentHelper == null) {
         CertifyLogFragment helper = CertifyLogFragment.Companion.newInstance(this.dateNow);
         // commit runs later, so the field keeps the new helper for row clicks until the
         // transaction executes.
         fragmentManager.beginTransaction().add(helper, this.TAG_CERTIFY_LOG_HELPER).commit();
         this.certifyLogFragmentHelper = helper;
      }

      return builder.create();
   }

   @Override
   public void onDismiss(DialogInterface dialog) {
      super.onDismiss(dialog);
      // The accounts are logged out as the logout dialog's confirm does. Only a dismissal while
      // resumed counts: the view's teardown on a configuration change also comes here.
      if (this.logoutOnDismiss && this.accountsToLogout != null && this.isResumed()) {
         // The host activity must be an AppCompatActivity, or this cast throws.
         this.getAppState().showLogoutDialog(this.accountsToLogout, (AppCompatActivity) this.requireActivity());
      }
   }

   @Override
   public void onPause() {
      super.onPause();
      // Pairs with the registration in onResume, so no reload happens while the fragment is not
      // resumed.
      this.resolver.unregisterContentObserver(this.observer);
   }

   @Override
   public void onDestroyView() {
      if (this.getDialog() != null && this.getRetainInstance()) {
         // For a retained fragment, clearing the dismiss message keeps the dialog's teardown on a
         // configuration change from dismissing the fragment itself.
         this.getDialog().setDismissMessage(null);
      }

      super.onDestroyView();
      this.clearViewCache();
   }

   // Lists the past days, from the last history's window start on, that are unsigned or flagged by DriverDailyManager
   private final void loadUncertifiedLogs() {
      // Cleared first so a reload does not list a day twice.
      this.uncertifiedLogs.clear();
      // Today's daily is used only to work out the required number of log days for the user's
      // country.
      IDriverDaily drv = this.getAlgorithm().getDailyAt(DateTime.now());
      IDriverHistory lastHst = this.getAlgorithm().getFirstRecord();
      // The window start of the record from getFirstRecord is the earliest date that can be
      // listed. With no record, nothing is listed.
      DateTime windowStart = lastHst != null ? lastHst.getWindowStart() : null;
      int drvDays = DriverDailyManager.Companion.getRequiredLogDays(drv, this.getUserPreferenceUtil().getCountry());
      // The larger count wins. For example, 8 required days and 14 sync days give 14, so i runs
      // from 13 down to 1: thirteen days back through yesterday. Today, i = 0, is never checked.
      int syncDays = Math.max(drvDays, this.getAcctPropUtils().getSyncDays());
      for (int i = syncDays - 1; i >= 1; i--) {
         IDriverDaily daily = this.getAlgorithm().getDriverDaily(this.dateNow.minusDays(i));
         if (windowStart == null) {
            // A null window start ends the loop with the list empty, so the dialog dismisses
            // itself.
            break;
         }

         // Days before the window start's date are skipped. Any later day is listed if it is
         // unsigned, or if DriverDailyManager says it needs recertifying.
         if (daily.getLocalDate().compareTo(windowStart.toLocalDate()) >= 0
               && (!daily.isCertified() || DriverDailyManager.Companion.isRecertificationNeeded(this.getAlgorithm(), daily))) {
            this.uncertifiedLogs.add(daily);
         }
      }

      this.adapter.notifyDataSetChanged();
      // During onCreateDialog getDialog() is null, so this only dismisses on reloads. onResume
      // repeats the check for the first load.
      if (this.uncertifiedLogs.isEmpty() && this.getDialog() != null) {
         this.dismiss();
      }

   }

   @Override
   public View findViewCached(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View) this.viewCache.get(id);
      if (view == null) {
         View root = this.getView();
         if (root == null) {
            return null;
         }

         view = root.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   @Override
   public void clearViewCache() {
      if (this.viewCache != null) {
         this.viewCache.clear();
      }

   }

   public UncertifiedLogsDialogFragment() {
      // The Handler binds to the looper of the thread that constructs the fragment, so onChange
      // runs there.
      this.observer = new ContentObserver(new Handler()) {
         @Override
         public void onChange(boolean selfChange, Uri uri) {
            // Only a change reported for exactly the driver-daily URI reloads. The one-argument
            // overload passes null, which never equals it.
            if (Objects.equals(uri, ProviderContract.DriverDailyContract.getUri())) {
               UncertifiedLogsDialogFragment.reloadUncertifiedLogs(UncertifiedLogsDialogFragment.this);
            }

         }

         @Override
         public void onChange(boolean selfChange) {
            // Forwards to the URI overload with null, so this path never reloads the list.
            this.onChange(selfChange, (Uri) null);
         }
      };
   }

   public static final void reloadUncertifiedLogs(UncertifiedLogsDialogFragment fragment) {
      fragment.loadUncertifiedLogs();
   }

   public static final class Factory {
      private Factory() {
      }

      public Factory(Object constructorMarker) {
         this();
      }

      // Bits of mask select which arguments fall back to their defaults
      public static UncertifiedLogsDialogFragment newInstance$default(UncertifiedLogsDialogFragment.Factory factory, boolean logoutOnDismiss, ArrayList accountsToLogout, int mask, Object marker) {
         if ((mask & 1) != 0) {
            logoutOnDismiss = false;
         }

         if ((mask & 2) != 0) {
            accountsToLogout = null;
         }

         return factory.newInstance(logoutOnDismiss, accountsToLogout);
      }

      public final UncertifiedLogsDialogFragment newInstance(boolean logoutOnDismiss, ArrayList<Account> accountsToLogout) {
         Bundle b = new Bundle();
         b.putBoolean("LogoutOnDismiss", logoutOnDismiss);
         UncertifiedLogsDialogFragment fragment = new UncertifiedLogsDialogFragment();
         fragment.setArguments(b);
         UncertifiedLogsDialogFragment.assignAccountsToLogout(fragment, accountsToLogout);
         // Retaining the instance keeps accountsToLogout, which is not in the bundle, across
         // configuration changes.
         fragment.setRetainInstance(true);
         return fragment;
      }
   }

   private final class UncertifiedLogsAdapter extends ArrayAdapterBase<IDriverDaily> {
      private final LayoutInflater inflater;

      @Override
      public View getView(final int position, View view, final ViewGroup parent) {
         if (view == null) {
            view = this.inflater.inflate(R.layout.uncertified_logs_row, parent, false);
         }

         UncertifiedLogsDialogFragment.RowViewHolder holder = (UncertifiedLogsDialogFragment.RowViewHolder) view.getTag();
         // Each row view gets one holder, stored in its tag, so recycled rows skip the
         // findViewById lookups.
         if (holder == null) {
            holder = new UncertifiedLogsDialogFragment.RowViewHolder(view);
         }

         view.setTag(holder);
         final IDriverDaily daily = this.getItem(position);
         // Joda pattern: the full weekday name, the short month name and the two-digit day, then a
         // trailing space.
         String dateText = daily.getLocalDate().toString("EEEE MMM dd ");
         holder.getDateView().setText(dateText);
         Button certifyButton = holder.getCertifyButton();
         // The listener is replaced on every bind, so a recycled row certifies the day it
         // currently shows.
         certifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
               // The date must be set before certifyLog, or the helper acts on the date it was
               // created with or last given.
               UncertifiedLogsDialogFragment.this.certifyLogFragmentHelper.setEditDate(daily.getLocalDate());
               UncertifiedLogsDialogFragment.this.certifyLogFragmentHelper.certifyLog();
            }
         });
         return view;
      }

      public UncertifiedLogsAdapter(Context context, List<? extends IDriverDaily> objects) {
         // Resource id 0 is passed because getView inflates its own row layout.
         super(context, 0, (List<IDriverDaily>) objects);
         this.inflater = LayoutInflater.from(context);
      }
   }

   private final class RowViewHolder {
      private TextView dateView;
      private Button certifyButton;

      public final TextView getDateView() {
         return this.dateView;
      }

      public final Button getCertifyButton() {
         return this.certifyButton;
      }

      public RowViewHolder(View row) {
         this.dateView = (TextView) row.findViewById(R.id.tvUncertifiedLogDate);
         this.certifyButton = (Button) row.findViewById(R.id.btCertify);
      }
   }
}
