package com.pt.sdk;

/**
 * System Variables defined by the tracker firmware:
 * <p>
 * PERIODIC_EVENT_GAP(PE): GAP OF PERIODIC EVENT
 * EVENT(BE): DEFAULT MODE OF INTERNAL EVENT MONITOR
 * UART_STREAM_TOGGLE(UE): ENABLE OR DISABLE UART STREAMING
 * MIN_SPEED_FOR_ST(SS): MINIMUM SPEED TO START TRIP
 * MIN_TM_FOR_ST(TS): TIMER DELAY FOR TRIP START DUE TO MIN SPEED
 * MIN_SPEED_FOR_ET(SE): MIN SPEED TO END TRIP
 * MIN_TM_FOR_ET(TE): TIMER DELAY FOR TRIP END
 * IGN_DB_TIME(IT)
 * MIN_RPM_FOR_RUNNING(RM)
 * RPM_DB_TIME(RT)
 *
 */
public enum SystemVar {
    PERIODIC_EVENT_GAP("PE"),
    EVENT("BE"),
    UART_STREAM_TOGGLE("UE"),
    IGN_DB_TIME("IT"),
    MIN_RPM_FOR_RUNNING("RM"),
    RPM_DB_TIME("RT"),
    MIN_SPEED_FOR_ST("SS"),
    MIN_TM_FOR_ST("TS"),
    MIN_SPEED_FOR_ET("SE"),
    MIN_TM_FOR_ET("TE");

    public final String mVal;

    SystemVar(String mVal) {
        this.mVal = mVal;
    }

    @Override
    public String toString() {
        return mVal;
    }
}
