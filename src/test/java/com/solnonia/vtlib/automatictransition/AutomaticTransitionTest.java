/*
 * Builds a Driving transition and an On Duty transition on a session whose every method returns a
 * default value, then checks the records they build. Sticky ConnectionStatusEvents posted to the
 * default EventBus decide whether the speed from VbusData is recorded.
 */
package com.solnonia.vtlib.automatictransition;

import static org.junit.Assert.assertEquals;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.vtlib.events.ConnectionStatusEvent;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.ConnectionStatus;
import com.solnonia.vtlib.model.impl.VbusData;

import java.lang.reflect.Proxy;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The vehicle moving records an automatic Driving with its speed; stopping records an automatic On Duty. */
@RunWith(RobolectricTestRunner.class)
public class AutomaticTransitionTest {

    @After
    public void tearDown() {
        // Sticky events stay in the default EventBus between tests, so removing them keeps one
        // test's connection status out of the next.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void drivingThenOnDutyAreAutomaticAndSpeedComesFromTheConnectedBus() {
        IUserSession session = (IUserSession) answerDefaults(IUserSession.class);
        VbusData moving = new VbusData();
        moving.setSpeedKph(88.0);
        // Posted sticky before the transitions are built, so the latest status is held for them to
        // read.
        EventBus.getDefault().postSticky(new ConnectionStatusEvent(ConnectionStatus.CONNECTED));

        DrivingTransition driving = new DrivingTransition(session, moving, DateTime.now());
        IDriverHistory drive = driving.createDriverHistoryBuilder(driving.getEventType()).build();
        assertEquals(EventType.Driving, drive.getEventType());
        assertEquals(RecordOrigin.Auto, drive.getRecordOrigin());
        assertEquals("Automatic Transition", drive.getNote());
        assertEquals(88.0, drive.getSpeedKph(), 0.001);

        VbusData stopped = new VbusData();
        stopped.setSpeedKph(0.0);
        OnDutyTransition onDuty = new OnDutyTransition(session, stopped, DateTime.now());
        IDriverHistory back = onDuty.createDriverHistoryBuilder(onDuty.getEventType()).build();
        assertEquals(EventType.OnDuty, back.getEventType());
        assertEquals(RecordOrigin.Auto, back.getRecordOrigin());

        // With the bus disconnected a stale speed is not recorded.
        EventBus.getDefault().postSticky(new ConnectionStatusEvent(ConnectionStatus.DISCONNECTED));
        // The same transition, built again after the disconnect, records 0. This shows the
        // connection status is read when the record is built, not when the transition was created.
        assertEquals(0.0, driving.createDriverHistoryBuilder(EventType.Driving).build().getSpeedKph(), 0.001);
    }

    /** A stand-in whose methods answer zero, false, empty text, empty lists and sets, the first enum constant, or a nested stand-in. */
    private static Object answerDefaults(Class<?> type) {
        return Proxy.newProxyInstance(AutomaticTransitionTest.class.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    Class<?> r = method.getReturnType();
                    if (r == boolean.class) return false;
                    if (r == long.class) return 0L;
                    if (r == int.class) return 0;
                    if (r == double.class) return 0.0;
                    if (r == String.class) return "";
                    // Any return type that an ArrayList fits gets an empty list, including
                    // Collection, Iterable and Object. So Collection never reaches the set case.
                    if (r.isAssignableFrom(java.util.ArrayList.class)) return Collections.emptyList();
                    if (r.isAssignableFrom(java.util.HashSet.class)) return Collections.emptySet();
                    // An enum with no constants would fail here with
                    // ArrayIndexOutOfBoundsException.
                    if (r.isEnum()) return r.getEnumConstants()[0];
                    // Only this project's interfaces get a nested proxy. Boxed numbers and other
                    // classes get null, and a primitive return type not listed above, such as
                    // float, makes the proxy throw NullPointerException.
                    if (r.isInterface() && r.getName().startsWith("com.solnonia")) return answerDefaults(r);
                    return null;
                });
    }
}
