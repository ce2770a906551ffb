/*
 * View model that edits a driver's duty-status history and publishes the current list through
 * LiveData. It registers with the algorithm update manager when constructed, and each algorithm
 * change pushes the new list into historyLiveData. Edits find the record containing a timestamp
 * with HosHistoryUtils.findIndex, then walk forward, deleting records the new range covers and
 * deleting or restarting the first one that runs past it. Writes go through a new
 * DriverHistoryManager per call or through EditEvent. Every walk re-reads getHistories() on each
 * step instead of holding one list.
 */
package com.solnonia.drivertraq.viewlog;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.solnonia.drivertraq.dialogs.UserSessionViewModel;
import com.solnonia.hos.exemptions.UnitConstants;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.OdometerSource;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.vtlib.driverhistory.DriverHistoryManager;
import com.solnonia.vtlib.driverevent.EditEvent;
import com.solnonia.vtlib.events.VbusDataEvent;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.OnHosAlgChangeListener;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.util.HosHistoryUtils;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.SequencesKt;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.LocalDate;
import org.joda.time.ReadableInstant;
import org.joda.time.ReadableInterval;

public final class DriverHistoryEditor extends UserSessionViewModel implements OnHosAlgChangeListener {
   /**
    * Latest history list. It is seeded in the constructor and replaced on each onHosAlgChanged.
    */
   private final MutableLiveData<List<IDriverHistory>> historyLiveData = new MutableLiveData<>();

   public DriverHistoryEditor(IUserSession userSession) {
      super(userSession);
      Intrinsics.checkParameterIsNotNull(userSession, "userSession");
      // The listener is removed again in a(). Seeding the value right after registering gives
      // observers a list before the first algorithm change.
      this.getAlgUpdateManager().addListener((OnHosAlgChangeListener)this);
      this.historyLiveData.setValue(this.getHosAlgorithm().getHistories());
   }

   /**
    * Writes only if label, source, start time, event type, description or rounded heading differ;
    * 90.4 and 89.6 both round to 90 and count as equal. Latitude, longitude, edited flag and
    * odometer source are copied but never trigger a write alone. If only label or source differ,
    * the record goes to markAutomaticHistory without setting recordOrigin. Any other difference
    * sets recordOrigin and goes to replaceHistory.
    */
   private final void updateHistory(IDriverHistory history, IUserSession userSession, DateTime windowStart, EventType eventType, boolean edited, String source, double latitude, double longitude, String description, String recordLabel, double heading, OdometerSource odometerSource, RecordOrigin recordOrigin, LocalDate date) {
      IDriverDaily daily = this.getHosAlgorithm().getDriverDaily(date);
      if(!Intrinsics.areEqual(history.getRecordLabel(), recordLabel) || !Intrinsics.areEqual(history.getSource(), source) || !Intrinsics.areEqual(history.getWindowStart(), windowStart) || history.getEventType() != eventType || !Intrinsics.areEqual(history.getDescription(), description) || kotlin.math.MathKt.roundToInt(history.getHeading()) != kotlin.math.MathKt.roundToInt(heading)) {
         boolean textChanged;
         if(!Intrinsics.areEqual(history.getRecordLabel(), recordLabel) || !Intrinsics.areEqual(history.getSource(), source)) {
            textChanged = true;
         } else {
            textChanged = false;
         }

         boolean onlyTextChanged;
         if(textChanged && Intrinsics.areEqual(history.getWindowStart(), windowStart) && history.getEventType() == eventType && Intrinsics.areEqual(history.getDescription(), description) && kotlin.math.MathKt.roundToInt(history.getHeading()) == kotlin.math.MathKt.roundToInt(heading)) {
            onlyTextChanged = true;
         } else {
            onlyTextChanged = false;
         }

         DriverHistory.Builder builder = (new DriverHistory.Builder(history)).region(daily.getDriverFullName()).source(source).windowStart(windowStart).eventType(eventType).edited(edited).latitude(latitude).longitude(longitude).description(description).recordLabel(recordLabel).heading(heading).odometerSource(odometerSource);
         if(onlyTextChanged) {
            (new DriverHistoryManager(userSession)).markAutomaticHistory(builder.build());
         } else {
            // Any other change also records who made it
            builder.recordOrigin(recordOrigin);
            (new DriverHistoryManager(userSession)).replaceHistory(builder.build());
         }
      }

   }

   /**
    * Exposes the data as read-only LiveData, so new lists are posted only from this class.
    */
   public final LiveData<List<IDriverHistory>> getHistories() {
      return (LiveData)this.historyLiveData;
   }

   // Stops listening for algorithm changes
   protected void a() {
      this.getAlgUpdateManager().removeListener((OnHosAlgChangeListener)this);
   }

   /**
    * Called on each algorithm recompute. It uses setValue, which LiveData allows only on the main
    * thread.
    */
   public void onHosAlgChanged(IHosAlgorithm hosAlg) {
      Intrinsics.checkParameterIsNotNull(hosAlg, "hosAlg");
      this.historyLiveData.setValue(hosAlg.getHistories());
   }

   /**
    * Deletes the given record, then walks forward deleting each later processed record of the same
    * type as the record found at its start time. The walk stops at the first processed record of
    * another type; unprocessed records are skipped. Null does nothing. Example: Driving, Driving,
    * OnDuty after it means both Driving records go and OnDuty stops the walk.
    */
   public final void deleteFollowingSegments(IDriverHistory history) {
      if(history != null) {
         int index = HosHistoryUtils.Companion.findIndex(this.getHosAlgorithm().getHistories(), history.getWindowStart());
         List histories = this.getHosAlgorithm().getHistories();
         IDriverHistory first = (IDriverHistory)histories.get(index);
         this.deleteRecord(history);
         // The position is found by identity in the list as it stands after the delete.
         int next = this.getHosAlgorithm().getHistories().indexOf(history) + 1;

         while(next < this.getHosAlgorithm().getHistories().size()) {
            history = (IDriverHistory)this.getHosAlgorithm().getHistories().get(next);
            if(history.isProcessed()) {
               if(history.getEventType() != first.getEventType()) {
                  break;
               }

               this.deleteRecord(history);
            }

            ++next;
         }
      }

   }

   /**
    * Passes the record to DriverHistoryManager.activateHistory. Null is ignored.
    */
   public final void reactivateRecord(IDriverHistory history) {
      if(history != null) {
         (new DriverHistoryManager(this.getUserSession())).activateHistory(history);
      }

   }

   /**
    * Same walk as deleteFollowingSegments, but records are deactivated instead of deleted.
    */
   public final void deactivateFollowingSegments(IDriverHistory history) {
      if(history != null) {
         int index = HosHistoryUtils.Companion.findIndex(this.getHosAlgorithm().getHistories(), history.getWindowStart());
         List histories = this.getHosAlgorithm().getHistories();
         IDriverHistory first = (IDriverHistory)histories.get(index);
         this.deactivateRecord(history);
         int next = this.getHosAlgorithm().getHistories().indexOf(history) + 1;

         while(next < this.getHosAlgorithm().getHistories().size()) {
            history = (IDriverHistory)this.getHosAlgorithm().getHistories().get(next);
            // Unprocessed records are passed over without ending the walk.
            if(history.isProcessed()) {
               if(history.getEventType() != first.getEventType()) {
                  break;
               }

               this.deactivateRecord(history);
            }

            ++next;
         }
      }

   }

   /**
    * Uses applyEditToExisting when a record is given and insertNewEvent when history is null.
    * Latitude, longitude and editDate are used only on the first path. Returns true on both paths.
    */
   public final boolean saveEdit(IDriverHistory history, EventType eventType, DateTime startTs, DateTime endTs, String editReason, double latitude, double longitude, String editLocation, String editNote, double heading, OdometerSource editOdometerSource, LocalDate editDate) {
      Intrinsics.checkParameterIsNotNull(eventType, "eventType");
      Intrinsics.checkParameterIsNotNull(startTs, "startTs");
      Intrinsics.checkParameterIsNotNull(endTs, "endTs");
      Intrinsics.checkParameterIsNotNull(editReason, "editReason");
      Intrinsics.checkParameterIsNotNull(editLocation, "editLocation");
      Intrinsics.checkParameterIsNotNull(editNote, "editNote");
      Intrinsics.checkParameterIsNotNull(editOdometerSource, "editOdometerSource");
      Intrinsics.checkParameterIsNotNull(editDate, "editDate");
      if(history != null) {
         this.applyEditToExisting(history, eventType, startTs, endTs, editReason, latitude, longitude, editLocation, editNote, heading, editOdometerSource, editDate);
      } else {
         this.insertNewEvent(eventType, startTs, endTs, editReason, editLocation, editNote, heading, editOdometerSource);
      }

      return true;
   }

   /**
    * Finds the record containing startTs. If that record is a different one of the same type, the
    * edited record is deleted; otherwise it is rewritten with the new start and type and Driver
    * origin. Later processed records ending at or before endTs are deleted. The first one ending
    * after endTs is deleted if it has the edited type, or else restarted at endTs. Example: OnDuty
    * 08:00–10:00 over Driving 09:00–11:00 moves Driving's start to 10:00.
    */
   private final void applyEditToExisting(IDriverHistory history, EventType eventType, DateTime startTs, DateTime endTs, String editReason, double latitude, double longitude, String editLocation, String editNote, double heading, OdometerSource editOdometerSource, LocalDate editDate) {
      int index = HosHistoryUtils.Companion.findIndex(this.getHosAlgorithm().getHistories(), startTs);
      IDriverHistory current = (IDriverHistory)this.getHosAlgorithm().getHistories().get(index);
      // The edited record is merged into a preceding record of the same type
      if(current != history && current.getEventType() == eventType) {
         this.deleteRecord(history);
      } else {
         this.updateHistory(history, this.getUserSession(), startTs, eventType, true, editReason, latitude, longitude, editLocation, editNote, heading, editOdometerSource, RecordOrigin.Driver, editDate);
      }

      while(true) {
         ++index;
         if(index >= this.getHosAlgorithm().getHistories().size()) {
            return;
         }

         IDriverHistory next = (IDriverHistory)this.getHosAlgorithm().getHistories().get(index);
         if(next.isProcessed() && next != history) {
            // Covered by the edit: it starts before endTs and ends at or before it.
            if(next.getWindowStart().compareTo((ReadableInstant)endTs) < 0 && next.getWindowEnd().compareTo((ReadableInstant)endTs) <= 0) {
               this.deleteRecord(next);
            } else {
               if(next.getWindowEnd().compareTo((ReadableInstant)endTs) > 0) {
                  // A same-type neighbour is deleted rather than restarted, and the walk ends.
                  if(next.getEventType() == eventType) {
                     this.deleteRecord(next);
                     return;
                  }

                  this.updateHistory(next, this.getUserSession(), endTs, next.getEventType(), next.isEdited(), next.getSource(), next.getLatitude(), next.getLongitude(), next.getDescription(), next.getRecordLabel(), next.getHeading(), next.getOdometerSource(), next.getRecordOrigin(), editDate);
                  return;
               }

               // Only a record that starts at or after endTs and ends at or before it reaches this
               // test, and the walk stops there.
               if(next.getWindowStart().compareTo((ReadableInstant)endTs) >= 0) {
                  return;
               }
            }
         }
      }
   }

   /**
    * Reads vehicle data from the sticky VbusDataEvent and finds the record containing startTs. An
    * insert for eventType is sent at startTs unless that record already has that type. If the
    * record ends after endTs, its status is re-inserted at endTs. Example: OffDuty 12:00–13:00
    * inside OnDuty 11:00–15:00 sends OffDuty at 12:00 and OnDuty at 13:00.
    */
   private final void insertNewEvent(EventType eventType, DateTime startTs, DateTime endTs, String editReason, String editLocation, String editNote, double heading, OdometerSource odometerSource) {
      VbusData vbusData = org.greenrobot.eventbus.EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData();
      int index = HosHistoryUtils.Companion.findIndex(this.getHosAlgorithm().getHistories(), startTs);
      IDriverHistory history = (IDriverHistory)this.getHosAlgorithm().getHistories().get(index);
      // Captured before any insert, so the test below uses the record's original end.
      DateTime windowEnd = history.getWindowEnd();
      if(history.getEventType() != eventType) {
         this.sendInsertEvent(this.getUserSession(), vbusData, eventType, editReason, editLocation, editNote, startTs, heading, odometerSource);
      }

      // Resume the previous status after the inserted event when it ends inside a record
      if(windowEnd.compareTo((ReadableInstant)endTs) > 0) {
         this.sendInsertEvent(this.getUserSession(), vbusData, history.getEventType(), history.getSource(), history.getDescription(), history.getRecordLabel(), endTs, history.getHeading(), history.getOdometerSource());
         return;
      }

      // Records fully covered by the new event are deleted; if one extends past endTs, its
      // status is resumed at endTs.
      while(true) {
         ++index;
         if(index >= this.getHosAlgorithm().getHistories().size()) {
            return;
         }

         IDriverHistory next = (IDriverHistory)this.getHosAlgorithm().getHistories().get(index);
         if(!next.isProcessed()) {
            continue;
         }

         if(next.getWindowStart().compareTo((ReadableInstant)endTs) < 0 && next.getWindowEnd().compareTo((ReadableInstant)endTs) <= 0) {
            this.deleteRecord(next);
            continue;
         }

         if(next.getWindowEnd().compareTo((ReadableInstant)endTs) > 0) {
            this.sendInsertEvent(this.getUserSession(), vbusData, next.getEventType(), next.getSource(), next.getDescription(), next.getRecordLabel(), endTs, next.getHeading(), next.getOdometerSource());
            return;
         }

         // Only a record that starts at or after endTs and ends at or before it reaches this test.
         if(next.getWindowStart().compareTo((ReadableInstant)endTs) >= 0) {
            break;
         }
      }

   }

   /**
    * True if startTs–endTs overlaps any active automatic driving record from the one containing
    * startTs on. The scan stops at the first such record starting after endTs. Each record spans
    * from windowStart to getPreviousTime(), or to onGridEditingTimestamp when that is null. Joda
    * overlaps excludes touching ends, so 08:00–09:00 against a drive 09:00–10:00 is not an
    * overlap.
    */
   public final boolean hasOverlap(DateTime startTs, DateTime endTs, DateTime onGridEditingTimestamp) {
      Intrinsics.checkParameterIsNotNull(startTs, "startTs");
      Intrinsics.checkParameterIsNotNull(endTs, "endTs");
      Intrinsics.checkParameterIsNotNull(onGridEditingTimestamp, "onGridEditingTimestamp");
      int index = HosHistoryUtils.Companion.findIndex(this.getHosAlgorithm().getHistories(), startTs);
      List<IDriverHistory> histories = this.getHosAlgorithm().getHistories();
      boolean overlaps = false;
      // The index is clamped to 0, so a negative findIndex result scans from the start of the
      // list.
      Iterator iterator = SequencesKt.takeWhile(SequencesKt.filter(kotlin.collections.CollectionsKt.asSequence((Iterable)kotlin.collections.CollectionsKt.slice(histories, kotlin.ranges.RangesKt.until(Math.max(index, 0), this.getHosAlgorithm().getHistories().size()))), DriverHistoryEditor$DrivingAutoPredicate.INSTANCE), new DriverHistoryEditor$StartsOnOrBeforePredicate(endTs)).iterator();

      while(iterator.hasNext()) {
         IDriverHistory history = (IDriverHistory)iterator.next();
         DateTime end;
         if(history.getPreviousTime() == null) {
            end = onGridEditingTimestamp;
         } else {
            end = history.getPreviousTime();
         }

         // Joda's Interval constructor throws IllegalArgumentException if an end is before its
         // start.
         if((new Interval((ReadableInstant)startTs, (ReadableInstant)endTs)).overlaps((ReadableInterval)(new Interval((ReadableInstant)history.getWindowStart(), (ReadableInstant)end)))) {
            overlaps = true;
            break;
         }
      }

      return overlaps;
   }

   /**
    * Closes the record by id through a new DriverHistoryManager. Null is ignored.
    */
   private final void deleteRecord(IDriverHistory history) {
      if(history != null) {
         (new DriverHistoryManager(this.getUserSession())).closeHistoryById(history.getId());
      }

   }

   private final void deactivateRecord(IDriverHistory history) {
      if(history != null) {
         (new DriverHistoryManager(this.getUserSession())).deactivateHistory(history);
      }

   }

   /**
    * Builds and runs an EditEvent at the given time with the current vehicle data, passing
    * UnitConstants.getCodeM() for both unit arguments.
    */
   private final void sendInsertEvent(IUserSession userSession, VbusData vbusData, EventType eventType, String source, String description, String recordLabel, DateTime time, double heading, OdometerSource odometerSource) {
      (new EditEvent(userSession, vbusData, true, eventType, source, UnitConstants.INSTANCE.getCodeM(), UnitConstants.INSTANCE.getCodeM(), description, recordLabel, heading, odometerSource, time)).execute();
   }
}
