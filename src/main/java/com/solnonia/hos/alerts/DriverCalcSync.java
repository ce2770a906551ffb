/*
 * Keeps stored calc rows in line with the calcs held on driver history entries. syncCalcsFrom
 * picks the processed entries from just before a change point to the end of the list and runs
 * syncCalc on each. syncCalc compares the in-memory calc with the row found by history id, then
 * inserts, replaces or marks that row deleted through DriverCalcDbHelper. attachCalcs goes the
 * other way, copying stored calcs back onto processed entries. All writes happen under the shared
 * CalcSyncLock.
 */
package com.solnonia.hos.alerts;

import com.solnonia.hos.algorithm.AbstractHosAlgorithm;
import com.solnonia.hos.model.ICalc;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.IDriverViolation;
import com.solnonia.hos.model.impl.RestState;
import com.solnonia.vtlib.model.IDriverCalc;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverCalc;
import com.solnonia.vtlib.provider.dao.DriverCalcDbHelper;
import com.solnonia.vtlib.sync.lock.CalcSyncLock;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

import org.joda.time.DateTime;

public final class DriverCalcSync {
   private final DriverCalcDbHelper calcDbHelper;
   private final IUserSession userSession;

   public DriverCalcSync(DriverCalcDbHelper driverCalcDbHelper, IUserSession userSession) {
      this.calcDbHelper = driverCalcDbHelper;
      this.userSession = userSession;
   }

   /**
    * Holds CalcSyncLock so the lookup and the write below form one step. If the calc counts as
    * empty but a row is stored, the row is marked deleted. If a calc has no stored row, a new row
    * is marked dirty. If both exist and differ, the row is replaced. If both are absent, or they
    * are equivalent, nothing is written. A null violation set keeps a calc from counting as empty.
    */
   private final void syncCalc(IDriverHistory history) {
      synchronized (CalcSyncLock.getLock()) {
         ICalc calc = history.getCalc();
         if (calc != null) {
            // a calc without violations and limits counts as no calc
            SortedSet<IDriverViolation> violations = calc.getViolations();
            if (violations != null && violations.size() == 0 && calc.getBreakResetTimestamp() == null
                  && calc.getCycleResetTimestamp() == null && calc.getShiftResetTimestamp() == null) {
               calc = null;
            }
         }
         IDriverCalc savedCalc = this.calcDbHelper.findByHistoryId(history.getId());
         if (calc == null && savedCalc != null) {
            this.calcDbHelper.markDeleted(savedCalc, this.userSession);
         } else if (calc != null && savedCalc == null) {
            this.calcDbHelper.markDirty((IDriverCalc) new DriverCalc(calc), this.userSession);
         } else if (calc != null) {
            if (!calc.isEquivalentTo((ICalc) savedCalc)) {
               // keep the identity of the stored calc
               DriverCalc updatedCalc = new DriverCalc(calc);
               updatedCalc.setId(savedCalc.getId());
               updatedCalc.setVersionNum(savedCalc.getVersionNum());
               updatedCalc.setServerId(savedCalc.getServerId());
               this.calcDbHelper.markDirty((IDriverCalc) updatedCalc, this.userSession);
            }
         }
      }
   }

   public final void attachCalcs(List<? extends IDriverHistory> historyList) {
      for (IDriverHistory history : historyList) {
         if (!history.isProcessed()) {
            continue;
         }
         IDriverCalc calc = this.calcDbHelper.findByHistoryId(history.getId());
         if (calc != null && calc.getRestState() != RestState.DELETING) {
            history.setCalc((ICalc) calc);
         }
      }
   }

   public final void syncCalcsFrom(List<? extends IDriverHistory> hosList, DateTime firstChangeTs) {
      int changeIndex = AbstractHosAlgorithm.Companion.findStartIndex(hosList, firstChangeTs);
      // last processed entry before the change; index 0 is never taken
      Integer lastProcessedIndex = null;
      // Example: if the change index is 5, entry 4 is unprocessed and entry 3 is processed, start
      // becomes 3. If no processed entry is found, or the change index is 1 or less, start is 1.
      for (int i = changeIndex - 1; i >= 1; i--) {
         if (hosList.get(i).isProcessed()) {
            lastProcessedIndex = i;
            break;
         }
      }
      int start = Math.max(lastProcessedIndex != null ? lastProcessedIndex : 1, 1);
      List<IDriverHistory> processedList = new ArrayList<>();
      for (int i = start; i < hosList.size(); i++) {
         IDriverHistory history = hosList.get(i);
         if (history.isProcessed()) {
            processedList.add(history);
         }
      }

      for (IDriverHistory history : processedList) {
         this.syncCalc(history);
      }
   }
}
