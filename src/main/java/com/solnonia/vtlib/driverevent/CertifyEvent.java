/*
 * Records a driver's certification of one day's log. The constructor fixes the date and computes
 * the note from the day's current certified state. The builder numbers the certification from the
 * newest history entry with the same date, then sets driver origin, the date, the capped count and
 * the note.
 */
package com.solnonia.vtlib.driverevent;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

import java.util.List;
import java.util.ListIterator;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * A CertifyEvent records the fact that a driver certified his/her log for a particular date.
 */
public final class CertifyEvent extends DriverEvent {

    private final LocalDate certificationDate;
    private final String certificationNote;

    public CertifyEvent(IUserSession userSession, VbusData vbusData, LocalDate certificationDate, DateTime eventTime) {
        super(userSession, vbusData, eventTime);

        this.certificationDate = certificationDate;
        // Computed once at construction: a day already certified gets an empty note, so only a
        // first certification carries the descriptive text.
        this.certificationNote = !getHosAlgUpdateManager().getHosAlgorithm().getDriverDaily(certificationDate).isCertified()
                ? "Certified log for " + certificationDate.toString("MMM dd, yyyy")
                :  "";
    }

    @Override
    public EventType getEventType() {
        return EventType.Certify;
    }

    @Override
    protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
        // The certification count is capped at 9.
        int certCount = 1;
        List<IDriverHistory> histories = getHosAlgorithm().getHistories();
        // Starting the iterator at the end makes the loop walk from newest to oldest.
        ListIterator<IDriverHistory> iterator = histories.listIterator(histories.size());

        IDriverHistory history;
        while (iterator.hasPrevious()) {
            history = iterator.previous();
            // The newest history with the same date decides the count: index 2 gives 3, and index
            // 12 gives 13, which the cap turns into 9. With no match the count stays 1.
            if (history.getDate() != null && certificationDate.equals(history.getDate())) {
                certCount = history.getIndex() + 1;
                break;
            }
        }

        // Always builds with Certify, regardless of the eventType argument.
        return super.createDriverHistoryBuilder(EventType.Certify)
                .withRecordOrigin(RecordOrigin.Driver)
                .withCertificationDate(certificationDate)
                .withCertificationCount(Math.min(certCount, 9))
                .withNote(certificationNote);
    }
}
