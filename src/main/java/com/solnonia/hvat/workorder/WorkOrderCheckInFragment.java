/*
 * Screen for one work order, looked up by the id in its arguments. A single button toggles between
 * check-in and check-out according to WorkOrderCheckInManager. Check-in happens at once, while
 * check-out goes through a confirmation dialog whose answer arrives in onActivityResult. Both
 * paths start an incremental work-order sync and redraw the time worked and the button label.
 */
package com.solnonia.hvat.workorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.di.component.AppComponent;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.WorkOrder;
import com.solnonia.vtlib.sync.model.RequestType;
import com.solnonia.vtlib.util.DateFormatter;

/**
 * Checks the driver in to one work order and out of it again; checking out asks for confirmation
 * with the time worked (CheckOutConfirmationDialog, which answers with result code 5).
 */
public class WorkOrderCheckInFragment extends Fragment {

    /**
     * Create the fragment through this factory so the id argument is always set, because
     * onCreateView reads it with requireArguments, which throws when no arguments were set.
     */
    public static final Factory factory = new Factory();
    /**
     * The request code the confirmation dialog answers this fragment with.
     */
    private static final int REQUEST_CHECK_OUT = 1;

    private AppComponent appComponent;
    private WorkOrderCheckInManager checkInManager;
    private WorkOrder workOrder;
    private TextView timeWorkedTv;
    private Button checkInOutBtn;

    public static final class Factory {
        public WorkOrderCheckInFragment create(long workOrderId) {
            Bundle args = new Bundle();
            args.putLong("workOrderId", workOrderId);
            WorkOrderCheckInFragment fragment = new WorkOrderCheckInFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.workorder_check_in, container, false);
        appComponent = VtApplication.Companion.getInstance().getAppComponent();
        checkInManager = appComponent.getWorkOrderCheckInManager();
        // The cast requires the provider to return a WorkOrder for this id.
        workOrder = (WorkOrder) appComponent.getWorkOrderProvider().findById(requireArguments().getLong("workOrderId"));
        ((TextView) view.findViewById(R.id.workOrderDescTv)).setText(workOrder.getDescription());
        timeWorkedTv = view.findViewById(R.id.time_worked_TV);
        checkInOutBtn = view.findViewById(R.id.workorderCheckInOutBtn);
        checkInOutBtn.setOnClickListener(v -> onCheckInOutClicked());
        refresh();
        return view;
    }

    private void onCheckInOutClicked() {
        if (checkInManager.isCheckedIn(workOrder)) {
            CheckOutConfirmationDialog dialog = CheckOutConfirmationDialog.CheckOutDialogFactory
                    .newInstance(workOrder.getId(), checkInManager.getTotalDuration(workOrder));
            // setTargetFragment routes the dialog's answer to this fragment's onActivityResult
            // under REQUEST_CHECK_OUT.
            dialog.setTargetFragment(this, REQUEST_CHECK_OUT);
            dialog.show(getParentFragmentManager(), "checkOutConfirmationDialog");
        } else {
            // Check-in records the email address of the foreground session's user.
            checkInManager.checkIn(workOrder, session().getUserPreferences().getEmailAddress());
            changed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the confirming code 5 checks out; any other result, such as a dismissed dialog,
        // leaves the driver checked in.
        if (requestCode == REQUEST_CHECK_OUT && resultCode == 5) {
            checkInManager.checkOut(workOrder);
            changed();
        }
    }

    private void changed() {
        // The sync starts before the redraw, and the redraw reads the check-in state after the
        // change.
        appComponent.getSyncHelper().startWorkOrderSync(RequestType.INCREMENTAL_SYNC, session());
        refresh();
    }

    private void refresh() {
        // The time worked is read again on every refresh, so it reflects the latest check-in or
        // check-out.
        timeWorkedTv.setText(DateFormatter.formatTripTime(checkInManager.getTotalDuration(workOrder)));
        checkInOutBtn.setText(checkInManager.isCheckedIn(workOrder) ? R.string.workorder_check_out : R.string.workorder_check_in);
    }

    private IUserSession session() {
        return appComponent.getUserSessionManager().getForegroundSession();
    }
}
