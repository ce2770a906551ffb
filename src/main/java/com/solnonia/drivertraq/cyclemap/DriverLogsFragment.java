/*
 * Shows the driver's recent daily logs as a selectable list, newest day first, and lets the user
 * select certified logs, clear the selection, delete DVIRs and email the selected logs. onAttach
 * builds the item list once for this retained instance and finds or adds a headless PDF fragment;
 * onCreateView wraps the list in a DriverLogAdapter. onResume, and every change from the HOS
 * algorithm, resize the list and then reattach violations, dailies and DVIRs in that order. A
 * Handler tick every 60 seconds moves the list to a new day, until onPause stops it. Confirmation
 * dialogs target this fragment and return through onActivityResult, keyed by request code.
 */
package com.solnonia.drivertraq.cyclemap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solnonia.drivertraq.cyclemap.DriverLogAdapter.DriverLogItem;
import com.solnonia.drivertraq.cyclemap.DriverLogAdapter.DriverLogListener;
import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.IDriverViolation;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.Cycle;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.dialogs.ConfirmationDialog;
import com.solnonia.vtlib.dialogs.MessageDialog;
import com.solnonia.vtlib.form.dailylog.PdfGenerateFragment;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.OnHosAlgChangeListener;
import com.solnonia.vtlib.model.impl.Dvir;
import com.solnonia.vtlib.model.impl.VtFeature;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.util.AssetManager;
import com.solnonia.vtlib.util.BaseFragment;
import com.solnonia.vtlib.util.DriverDailyManager;
import com.solnonia.vtlib.util.DvirManager;
import com.solnonia.vtlib.util.HosHistoryUtils;
import com.solnonia.vtlib.util.UserUtils;
import com.solnonia.vtlib.util.extensions.FeatureExtensionsKt;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Duration;
import org.joda.time.Interval;
import org.joda.time.LocalDate;

public final class DriverLogsFragment extends BaseFragment implements Handler.Callback, DriverLogListener, PdfGenerateFragment.ResultListener, OnHosAlgChangeListener {
   /**
    * Single companion object that holds the newInstance factory.
    */
   public static final DriverLogsFragment.Companion Companion = new DriverLogsFragment.Companion((Object)null);
   /**
    * Log tag for DVIR loading errors, set to the simple class name.
    */
   private final String tag;
   /**
    * Key under which the DVIR to delete travels in the dialog arguments and comes back in the
    * result Intent extras.
    */
   private final String dvirArgKey;
   /**
    * Request codes 1 and 2 tell apart the two confirmation dialogs that target this fragment, so
    * they must stay distinct.
    */
   private final int deleteDvirRequestCode;
   private final int certifiedRequestCode;
   private VtDevicePreferences devicePrefs;
   private DriverDailyManager driverDailyUtil;
   private UserUtils userUtils;
   private AssetManager equipmentUtil;
   private DvirManager dvirUtil;
   private Button selectedLogClearButton;
   private Button sendEmailButton;
   private RecyclerView recyclerView;
   /**
    * Built once in onAttach and passed to the adapter, and replaced only on a jump of more than
    * one day; refreshLogList hands its rebuilt list straight to the adapter instead.
    */
   private List<DriverLogItem> driverLogList;
   private DriverLogAdapter driverLogAdapter;
   private TextView selectedLogCountView;
   /**
    * Guards the one-time setup, so a retained instance that attaches again keeps its managers,
    * items and selection.
    */
   private boolean initialized;
   /**
    * Headless PDF fragment, found or added under the tag "pdfDriverTraqFragment"; null-checked
    * before each use.
    */
   private PdfGenerateFragment pdfFragment;
   private final Duration refreshDelay;
   /**
    * Built in the constructor on the constructing thread's looper, with this fragment as its
    * callback, so each message arrives in handleMessage.
    */
   private final Handler handler;
   /**
    * Never assigned, so it stays 0; it is the only message code this handler sends.
    */
   private int refreshWhat;
   /**
    * The DVIR load in progress; it is disposed before a new one starts, so only the latest load
    * redraws the list.
    */
   private Disposable refreshDisposable;
   private HashMap _$_findViewCache;

   @Override
   public View _$_findCachedViewById(int id) {
      // The view cache is created on the first lookup.
      if(this._$_findViewCache == null) {
         this._$_findViewCache = new HashMap();
      }

      View view = (View)this._$_findViewCache.get(id);
      // A null lookup result is also stored, but it counts as a miss, so a missing id is searched
      // again next time.
      if(view == null) {
         View rootView = this.getView();
         // Before onCreateView or after the view is destroyed there is no root, so null comes back
         // and nothing is cached.
         if(rootView == null) {
            return null;
         }

         view = rootView.findViewById(id);
         this._$_findViewCache.put(id, view);
      }

      return view;
   }

   @Override
   public void _$_clearFindViewByIdCache() {
      if(this._$_findViewCache != null) {
         this._$_findViewCache.clear();
      }

   }

   /**
    * Builds one item per day, counting back from today, so index 0 is today and the last index is
    * the oldest day. For example, a count of 8 gives today through today minus 7.
    * shiftLogsForNewDay and attachViolations depend on this order.
    */
   private final List<DriverLogItem> buildDriverLogList() {
      ArrayList<DriverLogItem> logList = new ArrayList<>();
      IHosAlgorithm hosAlg = this.getHosAlg();
      DateTime now = DateTime.now();
      // Today's date comes from the HOS algorithm's conversion of the current UTC time, not from
      // the device's local calendar.
      LocalDate today = hosAlg.getLocalTodaysDateFromUtcTime(now);
      IDriverDaily daily = this.getHosAlg().getDriverDaily(today);
      Country country = this.getUserPrefs().getCountry();
      Cycle cycle = this.getUserPrefs().getCycle();
      int cycleDayCount = DriverDailyManager.Companion.getLogDayCount(daily, country);
      int dayCount;
      // The Alberta cycle always shows three days of logs
      switch(cycle) {
      case Alberta:
         dayCount = 3;
         break;
      default:
         // Example: a cycle count of 8 and an account setting of 14 gives 14 items.
         dayCount = Math.max(cycleDayCount, this.getAcctPropUtils().getDriverLogDays());
         break;
      }

      for(int i = 0; i < dayCount; ++i) {
         LocalDate date = today.minusDays(i);
         logList.add(this.createViewModel(date));
      }

      return logList;
   }

   /**
    * Filters the adapter's items to the selected ones and maps each to its current daily, keeping
    * adapter order; the result is an empty list when nothing is selected.
    */
   private final List<IDriverDaily> getSelectedDailies() {
      return kotlin.sequences.SequencesKt.toList(kotlin.sequences.SequencesKt.map(kotlin.sequences.SequencesKt.filter(kotlin.collections.CollectionsKt.asSequence(this.driverLogAdapter.getDriverLogs()), SelectedLogFilter.INSTANCE), ViewModelDailyMapper.INSTANCE));
   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      // Retaining the instance keeps these fields across activity recreation, so onAttach can run
      // again on the same object.
      this.setRetainInstance(true);
      if(!this.initialized) {
         this.devicePrefs = this.getAppComponent().getDevicePreferences();
         this.driverDailyUtil = this.getAppComponent().getDriverDailyManager();
         this.dvirUtil = this.getAppComponent().getDvirManager();
         this.equipmentUtil = this.getAppComponent().getAssetManager();
         this.userUtils = this.getAppComponent().getUserUtils();
         this.initialized = true;
         // The list is built only after the managers are set, and expanding index 0 needs a day
         // count of at least one.
         this.driverLogList = this.buildDriverLogList();
         this.driverLogList.get(0).setExpanded(true);
      }

      // Looked up by tag on each attach, so a PDF fragment already in the fragment manager is
      // reused.
      this.pdfFragment = (PdfGenerateFragment)this.requireFragmentManager().findFragmentByTag("pdfDriverTraqFragment");
      PdfGenerateFragment existingPdfFragment = this.pdfFragment;
      Fragment targetFragment = existingPdfFragment != null?existingPdfFragment.getTargetFragment():null;
      // A new PDF fragment is added when none exists or the existing one has no target; only a
      // newly created one gets this fragment as result listener.
      if(targetFragment == null) {
         PdfGenerateFragment newPdfFragment = PdfGenerateFragment.Companion.newInstance(PdfGenerateFragment.GenerationType.MISSING_PDF);
         newPdfFragment.setResultListener(this);
         // commit() only schedules the transaction, so the field is assigned directly and can be
         // used before the add runs.
         this.requireFragmentManager().beginTransaction().add(newPdfFragment, "pdfDriverTraqFragment").commit();
         this.pdfFragment = newPdfFragment;
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Inflated without attaching to the container; the fragment manager attaches the returned
      // view.
      View view = inflater.inflate(R.layout.drivertraq_driver_logs_card_fragment, container, false);
      ((Button)view.findViewById(R.id.checkAllCertifiedLogsBT)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View clickedView) {
            DriverLogsFragment.this.confirmCertifiedLogs();
         }
      });
      this.selectedLogClearButton = (Button)view.findViewById(R.id.selectedLogClearBT);
      this.selectedLogClearButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View clickedView) {
            DriverLogsFragment.this.clearSelectedLogs();
         }
      });
      this.sendEmailButton = (Button)view.findViewById(R.id.multipleLogEmailBTN);
      this.sendEmailButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View clickedView) {
            DriverLogsFragment.this.sendSelectedLogs();
         }
      });
      Context activityContext = this.getActivity();
      LinearLayoutManager layoutManager = new LinearLayoutManager(activityContext);
      // userUtils and devicePrefs are set in onAttach, which runs before this method.
      EnumSet<VtFeature> features = this.userUtils.getFeatures(this.getUserServerId());
      boolean dvirEnabled = FeatureExtensionsKt.isDvirEnabled(features, this.devicePrefs);
      List<DriverLogItem> logList = this.driverLogList;
      Activity activity = this.requireActivity();
      FragmentManager fragmentManager = this.requireFragmentManager();
      IUserSession userSession = this.getUserSession();
      DriverLogListener listener = this;
      DvirManager dvirManager = this.dvirUtil;
      AssetManager assetManager = this.equipmentUtil;
      IAsset asset = this.getAppState().getSelectedAsset();
      RegulationMode regulationMode;
      // Falls back to ELD when no asset is selected or the selected asset has no regulation mode.
      if(asset == null || (regulationMode = asset.getRegulationMode()) == null) {
         regulationMode = RegulationMode.ELD;
      }

      // The adapter holds the same list instance as driverLogList, so items changed in place show
      // up in both.
      this.driverLogAdapter = new DriverLogAdapter(logList, activity, fragmentManager, userSession, listener, dvirManager, assetManager, dvirEnabled, regulationMode);
      this.recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
      this.recyclerView.setLayoutManager(layoutManager);
      this.recyclerView.setAdapter(this.driverLogAdapter);
      // The adapter gets the RecyclerView reference once it is set as that view's adapter.
      this.driverLogAdapter.setRecyclerView(this.recyclerView);
      this.selectedLogCountView = (TextView)view.findViewById(R.id.selectedLogTV);
      // Runs last because it writes to the count view and both buttons found above.
      this.updateButtons();
      return view;
   }

   @Override
   public void onResume() {
      super.onResume();
      // The list is resized first, so the violations, dailies and DVIRs that follow are attached
      // to the final set of items.
      this.refreshLogList();
      this.attachViolations(this.getHosAlg().getHistories());
      this.refreshDailies();
      this.refreshDvirs();
      this.getHosAlgUpdateManager().addListener(this);
      // Sends the first tick at once; each tick then schedules the next one 60 seconds later.
      this.handler.sendEmptyMessage(this.refreshWhat);
   }

   @Override
   public void onPause() {
      super.onPause();
      this.getHosAlgUpdateManager().removeListener(this);
      // Passing null removes every pending message, which ends the tick chain until the next
      // resume.
      this.handler.removeCallbacksAndMessages(null);
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Code 2 with OK selects the certifiable logs, and code 1 with OK deletes the DVIR returned
      // in the extras. Cancelled dialogs change nothing, and other codes go to the superclass.
      if(requestCode == this.certifiedRequestCode) {
         if(resultCode == Activity.RESULT_OK) {
            this.resetLogs();
         }
      } else if(requestCode != this.deleteDvirRequestCode) {
         super.onActivityResult(requestCode, resultCode, data);
      } else if(resultCode == Activity.RESULT_OK) {
         // The DVIR was put under dvirArgKey in onDvirRemoveRequested; if the data or the extra is
         // missing, nothing is deleted.
         Dvir dvir = (Dvir)(data != null?data.getSerializableExtra(this.dvirArgKey):null);
         if(dvir != null) {
            this.dvirUtil.deleteDvir(dvir, this.getUserSession());
            // DVIRs are reloaded after the delete, so the removed one disappears from its day.
            this.refreshDvirs();
         }
      }

   }

   /**
    * Replaces the selection with the adapter's certifiable logs, then redraws and updates the
    * count and buttons.
    */
   private final void resetLogs() {
      this.driverLogAdapter.selectCertifiableLogs();
      this.driverLogAdapter.notifyDataSetChanged();
      this.updateButtons();
   }

   /**
    * Counts items whose current daily is certified; a count of zero makes confirmCertifiedLogs
    * show a message dialog instead of asking for confirmation.
    */
   private final int countCertifiedLogs() {
      int certifiedCount = 0;
      for(DriverLogItem item : this.driverLogAdapter.getDriverLogs()) {
         if(item.getDriverDaily().isCertified()) {
            ++certifiedCount;
         }
      }

      return certifiedCount;
   }

   /**
    * Rebuilds the list only when the required day count differs from the adapter's count, so a
    * change to the day keeps the items and their selection.
    */
   private final void refreshLogList() {
      IHosAlgorithm hosAlg = this.getHosAlg();
      DateTime now = DateTime.now();
      // Uses the daily at the current instant, while buildDriverLogList looks dailies up by local
      // date.
      IDriverDaily daily = hosAlg.getDriverDailyAt(now);
      Country country = this.getUserPrefs().getCountry();
      Cycle cycle = this.getUserPrefs().getCycle();
      int cycleDayCount = DriverDailyManager.Companion.getLogDayCount(daily, country);
      int dayCount;
      switch(cycle) {
      case Alberta:
         dayCount = 3;
         break;
      default:
         dayCount = Math.max(cycleDayCount, this.getAcctPropUtils().getDriverLogDays());
         break;
      }

      // Example: switching to the Alberta cycle while eight items show gives 3 ≠ 8, so three fresh
      // items replace them.
      if(dayCount != this.driverLogAdapter.getItemCount()) {
         this.driverLogAdapter.setDriverLogs(this.buildDriverLogList());
         this.driverLogAdapter.notifyDataSetChanged();
      }

   }

   /**
    * Returns true when it changed the list for a new day, and false when there are no items or the
    * newest item is still today; handleMessage redraws only on false.
    */
   private final boolean shiftLogsForNewDay() {
      if(this.driverLogAdapter.getItemCount() > 0) {
         DriverLogItem newestItem = this.driverLogAdapter.getDriverLogs().get(0);
         IHosAlgorithm hosAlg = this.getHosAlg();
         DateTime now = DateTime.now();
         LocalDate today = hosAlg.getLocalTodaysDateFromUtcTime(now);
         // Positive when today is later than the newest item's date, and negative when it is
         // earlier.
         Days daysSinceNewest = Days.daysBetween(newestItem.getLogDate(), today);
         int dayDifference = daysSinceNewest.getDays();
         if(dayDifference == 1) {
            // One day passed: drop the oldest log and put today's log on top
            synchronized(this.driverLogAdapter.getDriverLogs()) {
               int lastPosition = this.driverLogAdapter.getItemCount() - 1;
               // Removing one item and inserting one keeps the item count the same, and the
               // fine-grained notifications keep the other items' state.
               this.driverLogAdapter.getDriverLogs().remove(lastPosition);
               this.driverLogAdapter.notifyItemRemoved(lastPosition);
               DriverLogItem todayItem = this.createViewModel(today);
               this.driverLogAdapter.getDriverLogs().add(0, todayItem);
               this.driverLogAdapter.notifyItemInserted(0);
            }

            return true;
         }

         // Any other nonzero gap, such as newest 3rd and today 6th (gap 3) or today earlier than
         // the newest item, rebuilds the whole list with a new adapter.
         if(Math.abs(dayDifference) >= 1) {
            this.driverLogList = this.buildDriverLogList();
            EnumSet<VtFeature> features = this.userUtils.getFeatures(this.getUserServerId());
            boolean dvirEnabled = FeatureExtensionsKt.isDvirEnabled(features, this.devicePrefs);
            List<DriverLogItem> logList = this.driverLogList;
            Activity activity = this.requireActivity();
            FragmentManager fragmentManager = this.requireFragmentManager();
            IUserSession userSession = this.getUserSession();
            DriverLogListener listener = this;
            DvirManager dvirManager = this.dvirUtil;
            AssetManager assetManager = this.equipmentUtil;
            IAsset asset = this.getAppState().getSelectedAsset();
            RegulationMode regulationMode;
            if(asset == null || (regulationMode = asset.getRegulationMode()) == null) {
               regulationMode = RegulationMode.ELD;
            }

            // The new adapter drops the old selection. Violations, DVIRs and buttons are then
            // recomputed for the new items.
            this.driverLogAdapter = new DriverLogAdapter(logList, activity, fragmentManager, userSession, listener, dvirManager, assetManager, dvirEnabled, regulationMode);
            this.recyclerView.setAdapter(this.driverLogAdapter);
            this.driverLogAdapter.setRecyclerView(this.recyclerView);
            this.attachViolations(this.getHosAlg().getHistories());
            this.refreshDvirs();
            this.updateButtons();
            return true;
         }
      }

      return false;
   }

   /**
    * Wraps the algorithm's daily for that date in a list item.
    */
   private final DriverLogItem createViewModel(LocalDate date) {
      IDriverDaily daily = this.getHosAlg().getDriverDaily(date);
      return new DriverLogItem(daily);
   }

   private final void sendSelectedLogs() {
      List<IDriverDaily> selectedDailies = this.getSelectedDailies();
      // With nothing selected, a message dialog is shown and nothing is sent.
      if(!selectedDailies.isEmpty()) {
         this.sendLogsOrPromptDvirs(selectedDailies);
      } else {
         MessageDialog.Companion.newInstance(this.getString(R.string.error_no_logs_selected_title), this.getString(R.string.error_no_logs_selected_to_send), this.getString(R.string.ok), null).show(this.requireFragmentManager(), "NoSelectedLogs");
      }

   }

   private final void sendLogsOrPromptDvirs(List<? extends IDriverDaily> dailies) {
      // Collects the dates of dailies that pass UncertifiedDailyFilter, meaning no diag or
      // unidentified events. If none pass, all given dailies are emailed at once; otherwise PDFs
      // are generated for those dates, and emailing waits for onResult.
      List<LocalDate> pendingDates = kotlin.sequences.SequencesKt.toList(kotlin.sequences.SequencesKt.map(kotlin.sequences.SequencesKt.filter(kotlin.collections.CollectionsKt.asSequence(dailies), UncertifiedDailyFilter.INSTANCE), DailyDateMapper.INSTANCE));
      if(pendingDates.isEmpty()) {
         this.driverDailyUtil.emailDailyLogs(this.getUserSession(), dailies);
      } else {
         PdfGenerateFragment generateFragment = this.pdfFragment;
         // Nothing happens when there is no PDF fragment.
         if(generateFragment != null) {
            generateFragment.generateLogs(pendingDates);
         }
      }

   }

   /**
    * Gathers the violations from the start of the oldest item's daily to one day after the start
    * of the newest, groups them by local date, and gives each item its own list. It needs at least
    * one item.
    */
   private final void attachViolations(List<? extends IDriverHistory> history) {
      IHosAlgorithm hosAlg = this.getHosAlg();
      IDriverDaily oldestDaily = hosAlg.getDriverDaily(this.driverLogAdapter.getDriverLog(this.driverLogAdapter.getItemCount() - 1).getLogDate());
      IHosAlgorithm currentHosAlg = this.getHosAlg();
      IDriverDaily newestDaily = currentHosAlg.getDriverDaily(this.driverLogAdapter.getDriverLog(0).getLogDate());
      DateTime intervalStart = oldestDaily.getStartTime();
      // Adding one day makes the window cover the whole newest day; for items dated the 1st to the
      // 8th, it ends at the start of the 8th plus one day.
      DateTime intervalEnd = newestDaily.getStartTime().plusDays(1);
      List<IDriverViolation> violations = HosHistoryUtils.Companion.filterInInterval(history, new Interval(intervalStart, intervalEnd));
      HashMap<LocalDate, List<IDriverViolation>> violationsByDate = new HashMap<>();
      for(IDriverViolation violation : violations) {
         // Grouping uses the algorithm's local date of each timestamp, which matches the item log
         // dates used as keys below.
         LocalDate date = this.getHosAlg().toLocalDate2(violation.getTimestamp());
         List<IDriverViolation> dateViolations = violationsByDate.get(date);
         if(dateViolations == null) {
            dateViolations = new ArrayList<>();
            violationsByDate.put(date, dateViolations);
         }

         dateViolations.add(violation);
      }

      for(DriverLogItem item : this.driverLogAdapter.getDriverLogs()) {
         List<IDriverViolation> dateViolations = violationsByDate.get(item.getLogDate());
         // Items without violations get a new empty list, which clears any list set earlier.
         if(dateViolations == null) {
            dateViolations = new ArrayList<>();
         }

         item.setViolations(dateViolations);
      }

      this.driverLogAdapter.notifyDataSetChanged();
   }

   /**
    * Cancels any earlier load, looks up each item's DVIRs on an io thread, then redraws on the
    * main thread.
    */
   private final void refreshDvirs() {
      Disposable disposable = this.refreshDisposable;
      if(disposable != null) {
         disposable.dispose();
      }

      this.refreshDisposable = Observable.fromCallable(new Callable() {
         @Override
         public Object call() {
            this.updateDvirs();
            return Unit.INSTANCE;
         }

         public final void updateDvirs() {
            // Locks the shared item list, so a new-day shift on the main thread waits until this
            // pass finishes.
            synchronized(DriverLogsFragment.access$getDriverLogAdapter$p(DriverLogsFragment.this).getDriverLogs()) {
               for(DriverLogItem item : DriverLogsFragment.access$getDriverLogAdapter$p(DriverLogsFragment.this).getDriverLogs()) {
                  IDriverDaily daily = DriverLogsFragment.this.getHosAlg().getDriverDaily(item.getLogDate());
                  IAsset primaryAsset = daily.getPrimaryAsset();
                  // The list holds the primary asset's id first, if there is one, followed by the
                  // ids of the attached trailers.
                  List<Long> assetIds = new ArrayList<>();
                  if(primaryAsset != null) {
                     assetIds.add(Long.valueOf(primaryAsset.getServerId()));
                  }

                  Iterable<? extends IAsset> assets = daily.getTrailersAttached();
                  Collection<Long> otherAssetIds = new ArrayList<>();
                  for(IAsset otherAsset : assets) {
                     otherAssetIds.add(otherAsset.getServerId());
                  }

                  assetIds.addAll(otherAssetIds);
                  DateTime startTime = daily.getStartTime();
                  DateTime endTime = daily.getEndTime();
                  // Loads DVIRs for these assets and this user between the daily's start and end
                  // times. Items are updated on the io thread, and the redraw happens in the
                  // subscriber.
                  item.setDvirs(DriverLogsFragment.access$getDvirUtil$p(DriverLogsFragment.this).getDvirs(assetIds, DriverLogsFragment.this.getUserServerId(), startTime, endTime));
               }
            }
         }
      }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
         @Override
         public void accept(Object result) {
            this.onDvirsSet((Unit)result);
         }

         public final void onDvirsSet(Unit result) {
            // Runs on the main thread, where the adapter may be notified.
            DriverLogsFragment.access$getDriverLogAdapter$p(DriverLogsFragment.this).notifyDataSetChanged();
         }
      }, new Consumer() {
         @Override
         public void accept(Object error) {
            this.onDvirsError((Throwable)error);
         }

         public final void onDvirsError(Throwable error) {
            // Redraws even after an error, so items updated before the failure are shown.
            Log.e(DriverLogsFragment.access$getTag$p(DriverLogsFragment.this), "Error setting DVIRs to driver logs", error);
            DriverLogsFragment.access$getDriverLogAdapter$p(DriverLogsFragment.this).notifyDataSetChanged();
         }
      });
   }

   /**
    * With no certified logs, shows a message dialog. Otherwise it shows a confirmation targeted at
    * this fragment with code 2, and the answer comes back through onActivityResult.
    */
   private final void confirmCertifiedLogs() {
      if(this.countCertifiedLogs() == 0) {
         MessageDialog.Companion.newInstance(this.getString(R.string.error_no_certified_logs_title), this.getString(R.string.error_no_certified_logs_message), this.getString(R.string.ok), null).show(this.requireFragmentManager(), "NoSelectedLogs");
      } else {
         String title = this.getString(R.string.confirm_select_certified_logs_title);
         ConfirmationDialog dialog = ConfirmationDialog.Companion.newInstance(title, this.getString(R.string.confirm_select_certified_logs_message), null);
         dialog.setTargetFragment(this, this.certifiedRequestCode);
         dialog.show(this.requireFragmentManager(), "SelectAllCertifiedLogs");
      }

   }

   /**
    * Clears every selection, redraws, and sets the count back to zero along with the disabled
    * buttons.
    */
   private final void clearSelectedLogs() {
      this.driverLogAdapter.clearSelection();
      this.driverLogAdapter.notifyDataSetChanged();
      this.updateButtons();
   }

   /**
    * Shows the number of selected logs. Clear and email are enabled with normal top icons when at
    * least one log is selected, and disabled with blurred icons otherwise.
    */
   private final void updateButtons() {
      this.selectedLogCountView.setText(String.valueOf(this.getSelectedDailies().size()));
      if(!this.getSelectedDailies().isEmpty()) {
         this.selectedLogClearButton.setEnabled(true);
         this.sendEmailButton.setEnabled(true);
         this.selectedLogClearButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.reset_icon, 0, 0);
         this.sendEmailButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.driver_log_email, 0, 0);
      } else {
         this.selectedLogClearButton.setEnabled(false);
         this.sendEmailButton.setEnabled(false);
         this.selectedLogClearButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.reset_icon_blur, 0, 0);
         this.sendEmailButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.driver_log_email_blur, 0, 0);
      }

   }

   /**
    * Swaps in the algorithm's latest daily for each item's date, so certification checks and
    * sending use current data.
    */
   private final void refreshDailies() {
      for(DriverLogItem item : this.driverLogAdapter.getDriverLogs()) {
         item.setDriverDaily(this.getHosAlg().getDriverDaily(item.getLogDate()));
      }

   }

   @Override
   public void onDvirRemoveRequested(Dvir dvir) {
      // The DVIR rides in the dialog arguments under dvirArgKey and needs to be Serializable; the
      // delete happens only when the dialog returns OK with code 1.
      Bundle args = new Bundle();
      args.putSerializable(this.dvirArgKey, (Serializable)dvir);
      String title = this.getResources().getString(R.string.delete_dvir);
      ConfirmationDialog dialog = ConfirmationDialog.Companion.newInstance(title, this.getResources().getString(R.string.warning_confirm_delete_dvir), args);
      dialog.setTargetFragment(this, this.deleteDvirRequestCode);
      dialog.show(this.requireFragmentManager(), "ConfirmDeleteInspectionDialog");
   }

   // Runs every refreshDelay to keep the list in step with the current day
   @Override
   public boolean handleMessage(Message msg) {
      // When no shift happened, all items are still redrawn on each tick.
      if(!this.shiftLogsForNewDay()) {
         this.driverLogAdapter.notifyDataSetChanged();
      }

      // Schedules the next tick, which keeps the 60-second loop going until onPause clears the
      // handler.
      this.handler.sendEmptyMessageDelayed(this.refreshWhat, this.refreshDelay.getMillis());
      return true;
   }

   @Override
   public void onHosAlgChanged(IHosAlgorithm hosAlg) {
      // Same refresh order as onResume, but using the histories from the algorithm passed in.
      this.refreshLogList();
      this.attachViolations(hosAlg.getHistories());
      this.refreshDailies();
      this.refreshDvirs();
      this.driverLogAdapter.notifyDataSetChanged();
   }

   @Override
   public void onDriverLogChanged(DriverLogItem driverLogVM) {
      // A selection change on one item refreshes the count and button states.
      this.updateButtons();
   }

   @Override
   public void onResult(int resultCode, String pdfToken, LocalDate editDate) {
      PdfGenerateFragment generateFragment = this.pdfFragment;
      // Emails the current selection only once the PDF fragment reports that all generation is
      // done; earlier results and the result code are ignored.
      if(generateFragment != null && generateFragment.isAllDone()) {
         this.driverDailyUtil.emailDailyLogs(this.getUserSession(), this.getSelectedDailies());
      }

   }

   /**
    * PDF generation errors trigger nothing here, so no email is sent.
    */
   @Override
   public void onError(String errorMessage) {
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Clears the view cache, so views from the destroyed layout are not returned later.
      this._$_clearFindViewByIdCache();
   }

   public DriverLogsFragment() {
      this.tag = DriverLogsFragment.class.getSimpleName();
      this.dvirArgKey = "ARG_DVIR_TO_DELETE";
      this.deleteDvirRequestCode = 1;
      this.certifiedRequestCode = 2;
      // Ticks run every 60 seconds.
      this.refreshDelay = Duration.standardSeconds(60L);
      this.handler = new Handler((Handler.Callback)this);
   }

   /**
    * Static helpers that route button clicks to the private actions.
    */
   public static final void onCheckAllCertifiedClick(DriverLogsFragment fragment) {
      fragment.confirmCertifiedLogs();
   }

   public static final void onClearSelectedClick(DriverLogsFragment fragment) {
      fragment.clearSelectedLogs();
   }

   public static final void onSendEmailClick(DriverLogsFragment fragment) {
      fragment.sendSelectedLogs();
   }

   /**
    * Static accessors that let the anonymous callbacks in refreshDvirs read private fields.
    */
   public static final DriverLogAdapter access$getDriverLogAdapter$p(DriverLogsFragment fragment) {
      return fragment.driverLogAdapter;
   }

   public static final DvirManager access$getDvirUtil$p(DriverLogsFragment fragment) {
      return fragment.dvirUtil;
   }

   public static final String access$getTag$p(DriverLogsFragment fragment) {
      return fragment.tag;
   }

   public static final class Companion {
      private Companion() {
      }

      public final DriverLogsFragment newInstance() {
         DriverLogsFragment fragment = new DriverLogsFragment();
         // Sets the same retain flag that onAttach sets again.
         fragment.setRetainInstance(true);
         return fragment;
      }

      /**
       * Ignores its argument and calls the private constructor; it is used to create the Companion
       * field.
       */
      public Companion(Object marker) {
         this();
      }
   }
}
