/*
 * Maps a country's break id to the break's length and to the duty status it is logged under, and
 * writes a break into the driver's log. The static methods forward to the single Companion
 * instance. recordBreakEvent gathers today's driver daily, the latest vehicle-bus data and the HOS
 * exemptions. It then saves a yard-moves clear event if needed, followed by either exemption
 * events or one break event of the given type.
 */
package com.solnonia.vtlib.util;

import com.solnonia.hos.exemptions.HosExemptions;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.events.VbusDataEvent;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;

import kotlin.NoWhenBranchMatchedException;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class BreakTimeHelper {
   public static final BreakTimeHelper.Companion companion = new BreakTimeHelper.Companion();

   // Static forms of the companion members, as the Kotlin callers call them.
   public static Duration getBreakDuration(Country country, long breakId) {
      return companion.breakDuration(country, breakId);
   }

   public static EventType getBreakEventType(Country country, long breakId) {
      return companion.breakEventType(country, breakId);
   }

   public static void recordBreakEvent(IUserSession userSession, IHosAlgorithm hosAlg, EventType eventType, String note, EventFactory eventFactory) {
      companion.recordBreakEvent(userSession, hosAlg, eventType, note, eventFactory);
   }

   public static final class Companion {
      private Companion() {
      }

      // Length of the break with the given id under the country's rules
      public final Duration breakDuration(Country country, long breakId) {
         Duration duration;
         switch (country) {
            case USA:
               if(breakId == 0L) {
                  duration = Duration.standardMinutes(30L);
               } else if(breakId == 1L) {
                  duration = Duration.standardHours(2L);
               } else if(breakId == 2L) {
                  duration = Duration.standardHours(10L);
               } else if(breakId == 3L) {
                  duration = Duration.standardHours(34L);
               } else if(breakId == 4L) {
                  duration = Duration.standardHours(2L);
               } else if(breakId == 5L) {
                  duration = Duration.standardHours(8L);
               } else if(breakId == 6L) {
                  duration = Duration.standardHours(10L);
               } else {
                  duration = Duration.ZERO;
               }

               break;
            case Canada:
               if(breakId == 0L) {
                  duration = Duration.standardMinutes(10L);
               } else if(breakId == 1L) {
                  duration = Duration.standardMinutes(30L);
               } else if(breakId == 2L) {
                  duration = Duration.standardHours(2L);
               } else if(breakId == 3L) {
                  duration = Duration.standardHours(8L);
               } else if(breakId == 4L) {
                  duration = Duration.standardHours(10L);
               } else if(breakId == 5L) {
                  duration = Duration.standardHours(24L);
               } else if(breakId == 6L) {
                  duration = Duration.standardHours(36L);
               } else if(breakId == 7L) {
                  duration = Duration.standardHours(72L);
               } else if(breakId == 8L) {
                  duration = Duration.standardHours(2L);
               } else if(breakId == 9L) {
                  duration = Duration.standardHours(8L);
               } else if(breakId == 10L) {
                  duration = Duration.standardHours(10L);
               } else {
                  duration = Duration.ZERO;
               }

               break;
            case Mexico:
               if(breakId == 0L) {
                  duration = Duration.standardMinutes(30L);
               } else if(breakId == 1L) {
                  duration = Duration.standardHours(2L);
               } else if(breakId == 2L) {
                  duration = Duration.standardHours(10L);
               } else if(breakId == 3L) {
                  duration = Duration.standardHours(34L);
               } else if(breakId == 4L) {
                  duration = Duration.standardHours(2L);
               } else if(breakId == 5L) {
                  duration = Duration.standardHours(8L);
               } else if(breakId == 6L) {
                  duration = Duration.standardHours(10L);
               } else {
                  duration = Duration.ZERO;
               }

               break;
            default:
               throw new NoWhenBranchMatchedException();
         }

         return duration;
      }

      // Shorter breaks are logged off duty, longer ones in the sleeper berth
      public final EventType breakEventType(Country country, long breakId) {
         EventType type;
         switch (country) {
            case USA:
               if(breakId < 4L) {
                  type = EventType.OffDuty;
               } else {
                  type = EventType.Sleeper;
               }
               break;
            case Canada:
               if(breakId < 8L) {
                  type = EventType.OffDuty;
               } else {
                  type = EventType.Sleeper;
               }
               break;
            case Mexico:
               if(breakId < 4L) {
                  type = EventType.OffDuty;
               } else {
                  type = EventType.Sleeper;
               }
               break;
            default:
               throw new NoWhenBranchMatchedException();
         }

         return type;
      }

      public final void recordBreakEvent(IUserSession userSession, IHosAlgorithm hosAlg, EventType eventType, String note, EventFactory eventFactory) {
         IUserPreferenceUtil userPrefs = userSession.getUserPreferences();
         // Fetches the driver daily for the current local date as computed by the HOS algorithm;
         // the exemption flags are read from it.
         IDriverDaily driverDaily = hosAlg.getDriverDaily(hosAlg.toLocalDate2(DateTime.now()));
         // A VbusDataEvent must have been posted as sticky beforehand. Otherwise getStickyEvent
         // returns null and getVbusData throws before anything is saved.
         VbusData vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData();
         HosExemptions exemptions = new HosExemptions(driverDaily, userPrefs.getCountry());
         // The yard-moves clear is saved first so it comes before the break in the log. It is
         // saved before eventType is checked, so it stays even when the type is rejected below.
         // Each DateTime.now() call is separate, so later events get slightly later timestamps.
         if(userPrefs.isYardMovesActive()) {
            eventFactory.createDriverClearYardMovesEvent(userSession, vbusData, DateTime.now(), "").save();
         }

         // Exemption breaks switch the driver on duty before recording the exemption event
         if(exemptions.isAsphaltThirtyMinBreak()) {
            if(hosAlg.getLastDutyRecord().getEventType() != EventType.OnDuty) {
               eventFactory.createOnDutyEvent(userSession, vbusData, "Switch Driver to OnDuty ND", DateTime.now()).save();
            }

            eventFactory.createCertifyLogEvent(userSession, vbusData, DateTime.now()).save();
         } else if(exemptions.isHazMatAttendanceBreak()) {
            if(hosAlg.getLastDutyRecord().getEventType() != EventType.OnDuty) {
               eventFactory.createOnDutyEvent(userSession, vbusData, "Switch Driver to OnDuty ND", DateTime.now()).save();
            }

            eventFactory.createLogDayEvent(userSession, vbusData, DateTime.now()).save();
         } else {
            // Only OffDuty and Sleeper are accepted, the two types breakEventType produces.
            // Sleeper is recorded through the general status event with the note.
            switch (eventType) {
               case OffDuty:
                  eventFactory.createDriverOffDutyEvent(userSession, vbusData, note, DateTime.now()).save();
                  return;
               case Sleeper:
                  eventFactory.createStatusEvent(userSession, vbusData, note, DateTime.now()).save();
                  return;
               default:
                  throw new IllegalArgumentException("Break Event Type was neither Sleeper nor OffDuty");
            }
         }
      }
   }
}
