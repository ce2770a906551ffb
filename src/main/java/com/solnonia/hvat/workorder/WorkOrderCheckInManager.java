/*
 * Tracks time spent on work orders through check-in/out records. checkIn opens a record, checkOut
 * closes the latest one and adds its span to the order's total, and completeWorkOrder closes any
 * open record before stamping completion. Each change to a work order goes through saveWorkOrder,
 * which marks the order DIRTY before storing it. Queries return the open record, the latest
 * record, or the running total including time since an open check-in.
 */
package com.solnonia.hvat.workorder;

import com.solnonia.hos.model.impl.RestState;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.impl.WorkOrder;
import com.solnonia.vtlib.model.impl.WorkOrderCheckInOut;
import com.solnonia.vtlib.provider.dao.WorkOrderCheckInOutProvider;
import com.solnonia.vtlib.provider.dao.WorkOrderProvider;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;
import org.joda.time.Duration;

public class WorkOrderCheckInManager {
    private final WorkOrderProvider workOrderProvider;
    private final WorkOrderCheckInOutProvider checkInOutProvider;

    public WorkOrderCheckInManager(@NotNull final WorkOrderProvider workOrderProvider,
                                   @NotNull final WorkOrderCheckInOutProvider checkInOutProvider) {
        super();
        this.workOrderProvider = workOrderProvider;
        this.checkInOutProvider = checkInOutProvider;
    }

    public void checkIn(@NotNull final WorkOrder workOrder, @NotNull final String email) {
        WorkOrderCheckInOut checkInOut = new WorkOrderCheckInOut();
        checkInOut.setCheckInTime(DateTime.now());
        // The work order id is set from getId().
        checkInOut.setWorkOrderId(workOrder.getId());
        checkInOut.setUserEmail(email);
        this.checkInOutProvider.insert2(checkInOut);
        // A start time of 0 ms, the epoch, counts as unset, so only the first check-in of an order
        // sets it and later check-ins keep it.
        if (workOrder.getActualStartTime().getMillis() == 0L) {
            workOrder.setActualStartTime(DateTime.now());
        }
        saveWorkOrder(workOrder);
    }

    public void checkOut(@NotNull final WorkOrder workOrder) {
        // Takes the last record that findByWorkOrder returns as the one to close, so this call
        // belongs after a matching checkIn.
        WorkOrderCheckInOut checkInOut = this.getLastCheckInOut(workOrder);
        checkInOut.setCheckOutTime(DateTime.now());
        this.checkInOutProvider.update2(checkInOut);
        Duration totalDuration = workOrder.getTotalTimeWorked();
        // Only this record's span is added: with 2h already stored and a check-in at 09:00 closed
        // at 10:30, the total becomes 3h30m. The stop time moves to each new checkout.
        totalDuration = totalDuration.plus(new Duration(checkInOut.getCheckInTime(), checkInOut.getCheckOutTime()));
        workOrder.setActualStopTime(checkInOut.getCheckOutTime());
        workOrder.setTotalTimeWorked(totalDuration);
        saveWorkOrder(workOrder);
    }

    public void completeWorkOrder(@NotNull final WorkOrder workOrder) {
        // Checking out first adds the open span to the total before the completion time is set.
        if (this.isCheckedIn(workOrder)) {
            this.checkOut(workOrder);
        }
        workOrder.setCompletedTime(DateTime.now());
        this.saveWorkOrder(workOrder);
    }

    @Nullable
    public WorkOrder getCurrentWorkOrder() {
        // Uses any open record, not one tied to a user, so this returns the order of whichever
        // check-in is still open.
        WorkOrderCheckInOut openCheckInOut = this.checkInOutProvider.findOpen();
        if (openCheckInOut == null) {
            return null;
        } else {
            long workOrderId = openCheckInOut.getWorkOrderId();
            return (WorkOrder) this.workOrderProvider.findById(workOrderId);
        }
    }

    @Nullable
    public WorkOrder getWorkOrderForUser(@NotNull final IUserPreferenceUtil prefs) {
        // Queries by prefs.getUserServerId(); the first result wins, and null is returned when
        // nothing is found.
        List<WorkOrder> assignedWorkOrders = this.workOrderProvider.queryByUserId(prefs.getUserServerId());
        if (assignedWorkOrders.isEmpty()) {
            return null;
        } else {
            return assignedWorkOrders.get(0);
        }
    }

    public boolean isCheckedIn(@NotNull final WorkOrder workOrder) {
        return this.checkInOutProvider.findOpenByWorkOrder(workOrder) != null;
    }

    @Nullable
    public WorkOrderCheckInOut getLastCheckInOut(@NotNull final WorkOrder workOrder) {
        List<WorkOrderCheckInOut> checkInOutList = this.checkInOutProvider.findByWorkOrder(workOrder);
        int lastIndex;
        WorkOrderCheckInOut checkInOut;
        // An empty list gives null.
        if (checkInOutList.size() > 0) {
            lastIndex = checkInOutList.size() - 1;
            checkInOut = checkInOutList.get(lastIndex);
        } else {
            checkInOut = null;
        }

        return checkInOut;
    }

    @NotNull
    public Duration getTotalDuration(@NotNull final WorkOrder workOrder) {
        WorkOrderCheckInOut checkInOut = this.checkInOutProvider.findOpenByWorkOrder(workOrder);
        Duration totalDuration = workOrder.getTotalTimeWorked();
        // Adds the still-running span without saving anything: 1h stored plus a check-in 30 min
        // ago gives 1h30m, and with no open record the stored total comes back unchanged.
        return checkInOut != null ? totalDuration.plus(new Duration(checkInOut.getCheckInTime(), DateTime.now())) : totalDuration;
    }

    public void checkOutCurrent() {
        WorkOrder currentWorkOrder = getCurrentWorkOrder();
        // Does nothing when no record is open.
        if (currentWorkOrder != null) {
            this.checkOut(currentWorkOrder);
        }
    }

    private void saveWorkOrder(final WorkOrder workOrder) {
        workOrder.setRestState(RestState.DIRTY);
        this.workOrderProvider.update2(workOrder);
    }
}
