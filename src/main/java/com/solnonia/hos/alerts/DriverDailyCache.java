/*
 * Holds the current user's driver dailies in memory, keyed by local date and seeded from the
 * database at construction. putDailies and markDailiesUnsaved filter on user server id.
 * getDailyForDate returns a cached daily as is, and otherwise builds one with DriverDailyManager.
 * For today or earlier it persists and caches that daily. If building it disabled HOS exceptions,
 * it also saves an exception-change event, updates preferences, starts a history sync and posts an
 * ExceptionToast. The map is guarded by its own monitor, and getDailyForDate takes the app lock
 * before the map.
 */
package com.solnonia.hos.alerts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.impl.HosException;
import com.solnonia.vtlib.app.AppLock;
import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.events.VbusDataEvent;
import com.solnonia.vtlib.model.IDriverDailyCache;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.provider.dao.DriverDailyProvider;
import com.solnonia.vtlib.sync.model.RequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;
import com.solnonia.vtlib.util.DriverDailyManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.Pair;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public final class DriverDailyCache implements IDriverDailyCache {
   private final Context context;
   private final IUserSession userSession;
   private final DriverDailyManager driverDailyUtil;
   private final DriverDailyProvider driverDailyDbHelper;
   private final EventFactory eventFactory;
   private final SyncHelper syncHelper;
   private final Map<LocalDate, IDriverDaily> dailyMap;

   public DriverDailyCache(Context context, IUserSession userSession, DriverDailyManager driverDailyUtil, DriverDailyProvider driverDailyDbHelper, EventFactory eventFactory, SyncHelper syncHelper) {
      this.context = context;
      this.userSession = userSession;
      this.driverDailyUtil = driverDailyUtil;
      this.driverDailyDbHelper = driverDailyDbHelper;
      this.eventFactory = eventFactory;
      this.syncHelper = syncHelper;
      this.dailyMap = new HashMap<>();
      // Must run after the map is created, since putDailies writes into it.
      this.putDailies(this.driverDailyDbHelper.queryByUserId(this.userSession.getUserPreferences().getUserServerId()));
   }

   public static final Context getContext(DriverDailyCache cache) {
      return cache.context;
   }

   private final void persistDaily(IDriverDaily daily) {
      // dailies before 2000 are not stored
      if (daily.getLocalDate().toDateTimeAtStartOfDay().compareTo(new DateTime("2000-01-01")) < 0) {
         return;
      }
      // A successful insert is followed by an incremental driver-daily sync request for the
      // session.
      this.driverDailyDbHelper.insertDriverDaily(daily);
      this.syncHelper.startDriverDailySync(RequestType.INCREMENTAL_SYNC, this.userSession);
   }

   @Override
   public void putDailies(List<? extends IDriverDaily> dailyList) {
      // A later daily for the same date replaces an earlier one, both within one list and against
      // the map.
      synchronized (this.dailyMap) {
         List<IDriverDaily> userDailies = new ArrayList<>();
         for (IDriverDaily daily : dailyList) {
            if (daily.getUserServerId() == this.userSession.getUserPreferences().getUserServerId()) {
               userDailies.add(daily);
            }
         }
         for (IDriverDaily daily : userDailies) {
            this.dailyMap.put(daily.getLocalDate(), daily);
         }
      }
   }

   @Override
   public void markDailiesUnsaved(List<? extends IDriverDaily> dailyList) {
      synchronized (this.dailyMap) {
         List<IDriverDaily> userDailies = new ArrayList<>();
         for (IDriverDaily daily : dailyList) {
            if (daily.getUserServerId() == this.userSession.getUserPreferences().getUserServerId()) {
               userDailies.add(daily);
            }
         }
         for (IDriverDaily daily : userDailies) {
            this.dailyMap.remove(daily.getLocalDate());
         }
      }
   }

   @Override
   public IDriverDaily getDailyForDate(LocalDate day) {
      synchronized (AppLock.Companion.getLock()) {
         IDriverDaily daily;
         synchronized (this.dailyMap) {
            daily = this.dailyMap.get(day);
            if (daily == null) {
               Pair<IDriverDaily, EnumSet<HosException>> result = this.driverDailyUtil.createDaily(this.userSession, day);
               IDriverDaily newDaily = result.getFirst();
               EnumSet<HosException> disabledExceptions = result.getSecond();
               // Future dates are built but neither stored nor cached, so each call for such a day
               // returns a new daily.
               if (newDaily.getLocalDate().compareTo(LocalDate.now()) <= 0) {
                  this.persistDaily(newDaily);
                  this.dailyMap.put(newDaily.getLocalDate(), newDaily);
                  // The date made from instant 0 skips the exception-change steps, and so does a
                  // build that disabled nothing.
                  if (!Objects.equals(newDaily.getLocalDate(), new LocalDate(0L)) && disabledExceptions.size() > 0) {
                     VbusData vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData();
                     DateTime now = DateTime.now();
                     // The event carries the VbusData from the sticky VbusDataEvent and the
                     // current time. The session's exceptions are then set to those of the new
                     // daily before the history sync starts.
                     this.eventFactory.createExceptionChangeEvent(this.userSession, vbusData, now, disabledExceptions).save();
                     this.userSession.getUserPreferences().setHosExceptions(newDaily.getExceptions());
                     this.syncHelper.startDriverHistorySync(RequestType.INCREMENTAL_SYNC, this.userSession);
                     // Joins the names with commas: two disabled exceptions A and B give "A, B".
                     StringBuilder exceptionNames = new StringBuilder();
                     boolean first = true;
                     for (HosException exception : disabledExceptions) {
                        if (!first) {
                           exceptionNames.append(", ");
                        }
                        exceptionNames.append(HosExceptionName.instance.nameOf(exception));
                        first = false;
                     }
                     // Android shows toasts on the main thread, so the message is posted to the
                     // main looper.
                     new Handler(Looper.getMainLooper()).post(new ExceptionToast(exceptionNames.toString(), this, day));
                  }
               }
               return newDaily;
            }
         }
         return daily;
      }
   }

   @Override
   public Collection<IDriverDaily> getDailies() {
      Collection<IDriverDaily> dailies;
      synchronized (this.dailyMap) {
         // The returned view is read-only but backed by the map, so later puts and removes show
         // through it.
         dailies = Collections.unmodifiableCollection(this.dailyMap.values());
      }
      return dailies;
   }

   @Override
   public Collection<IDriverDaily> getUnsavedDailies() {
      Collection<IDriverDaily> dailies;
      synchronized (this.dailyMap) {
         dailies = this.dailyMap.values();
      }
      return dailies;
   }
}
