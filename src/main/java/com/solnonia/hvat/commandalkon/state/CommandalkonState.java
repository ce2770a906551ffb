/*
 * Defines a fixed cycle of work states, each supplying a display name, whether logout is allowed,
 * whether a change may be detected automatically, and a fixed next state. detectStateChange checks
 * canDetectChange, then getChangeError for a blocking message, and if there is none calls
 * changeNextState, which sends the status fact and returns getNextState. Following getNextState
 * gives DLI, ISV, LDS, TJB, AJB, POU, WSH, TPL, IYD and then back to LDS, so IYD restarts the loop
 * while OSV leads to DLI. TPL overrides changeNextState to close out the user's work order before
 * advancing.
 */
package com.solnonia.hvat.commandalkon.state;

import com.solnonia.hos.model.impl.RestState;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.di.component.AppComponent;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.WorkOrder;
import com.solnonia.vtlib.sync.model.RequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public enum CommandalkonState {
    /**
     * Detection is enabled, but this getChangeError always returns a formatted message, so
     * detectStateChange always returns DLI itself.
     */
    DLI ("Driver Log In") {
        @Override
        public boolean isLogoutEnabled() {
            return true;
        }

        public boolean canDetectChange() { return true; }
        public CommandalkonState getNextState() { return ISV; }
        public String getChangeError(IUserSession userSession) {
            VtApplication vtApplication = VtApplication.Companion.getInstance();
            vtApplication.getContentResolver();
            return String.format(
                    vtApplication.getString(R.string.error_incorrect_plant), getNextState().getStateName()
            );
        }
    },
    /**
     * canDetectChange is false, so detectStateChange never reaches this getChangeError. Called
     * directly, it returns a message naming Loading when no work order is found for the user's
     * preferences, and null otherwise.
     */
    ISV ("In Service") {
        @Override
        public boolean isLogoutEnabled() {
            return true;
        }

        public boolean canDetectChange() { return false; }
        public CommandalkonState getNextState() { return LDS; }

        public String getChangeError(IUserSession userSession) {
            VtApplication vtApplication = VtApplication.Companion.getInstance();
            WorkOrder workOrder = vtApplication.getAppComponent().getWorkOrderCheckInManager()
                    .getWorkOrderForUser(userSession.getUserPreferences());
            if (workOrder == null) {
                return String.format(
                        vtApplication.getString(R.string.error_active_ticket_required), getNextState().getStateName()
                );
            }
            else return null;
        }

    },
    /**
     * Detection always succeeds here because getChangeError returns null, so a detect call moves
     * straight to TJB.
     */
    LDS ("Loading") {
        @Override
        public boolean isLogoutEnabled() {
            return false;
        }

        public boolean canDetectChange() { return true; }
        public CommandalkonState getNextState() { return TJB; }

        public String getChangeError(IUserSession userSession) {
            VtApplication vtApplication = VtApplication.Companion.getInstance();
            AppComponent appComponent = vtApplication.getAppComponent();
            appComponent.getWorkOrderCheckInManager().getWorkOrderForUser(userSession.getUserPreferences());
            return null;
        }
    },
    /**
     * Like LDS, detection always succeeds and moves to AJB.
     */
    TJB ("To Job") {
        @Override
        public boolean isLogoutEnabled() {
            return false;
        }

        public boolean canDetectChange() { return true; }
        public CommandalkonState getNextState() { return AJB; }
        public String getChangeError(IUserSession userSession) {
            VtApplication vtApplication = VtApplication.Companion.getInstance();
            vtApplication.getAppComponent().getWorkOrderCheckInManager()
                    .getWorkOrderForUser(userSession.getUserPreferences());

            return null;
        }
    },
    /**
     * Uses the base getChangeError (null) but disables detection, so detectStateChange returns AJB
     * unchanged; POU behaves the same way.
     */
    AJB ("On Job") {
        @Override
        public boolean isLogoutEnabled() {
            return false;
        }

        public boolean canDetectChange() { return false; }
        public CommandalkonState getNextState() { return POU; }
    },
    POU ("Pour") {
        @Override
        public boolean isLogoutEnabled() {
            return false;
        }

        public boolean canDetectChange() { return false; }
        public CommandalkonState getNextState() { return WSH; }
    },
    /**
     * Detection always succeeds and moves to TPL, because getChangeError returns null.
     */
    WSH ("Wash") {
        @Override
        public boolean isLogoutEnabled() {
            return false;
        }

        public boolean canDetectChange() { return true; }
        public CommandalkonState getNextState() { return TPL; }
        public String getChangeError(IUserSession userSession) {
            VtApplication vtApplication = VtApplication.Companion.getInstance();
            vtApplication.getAppComponent().getWorkOrderCheckInManager()
                    .getWorkOrderForUser(userSession.getUserPreferences());

            return null;
        }
    },
    TPL ("To Plant") {
        @Override
        public boolean isLogoutEnabled() {
            return false;
        }

        public boolean canDetectChange() { return true; }
        public CommandalkonState getNextState() { return IYD; }

        // Before advancing to IYD, stamps the user's work order as completed and starts a
        // work-order sync. With no work order it simply advances.
        public CommandalkonState changeNextState(IUserSession userSession) {
            IUserPreferenceUtil prefUtil = userSession.getUserPreferences();
            VtApplication vtApplication = VtApplication.Companion.getInstance();

            //  Make Completed Ticket stuff here...
            AppComponent appComponent = vtApplication.getAppComponent();
            WorkOrder workOrder = appComponent.getWorkOrderCheckInManager().getWorkOrderForUser(prefUtil);
            if (workOrder != null) {
                workOrder.setCompletedTime(DateTime.now());
                workOrder.setActualStopTime(DateTime.now());
                // Total worked is the span from the actual start to the completion stamp just set;
                // for example, a start at 08:00 and completion at 10:30 give a Duration of 2h30m.
                workOrder.setTotalTimeWorked(new Duration(workOrder.getActualStartTime(), workOrder.getCompletedTime()));
                // DIRTY is set before update2 so the persisted copy carries the changed rest state
                // when the incremental sync is started below.
                workOrder.setRestState(RestState.DIRTY);
                appComponent.getWorkOrderProvider().update2(workOrder);
                SyncHelper _syncHelper = appComponent.getSyncHelper();
                _syncHelper.startWorkOrderSync(RequestType.INCREMENTAL_SYNC, userSession);
            }

            // The base method sends the status fact and returns IYD.
            return super.changeNextState(userSession);
        }

        public String getChangeError(IUserSession userSession) {
            return null;
        }
    },
    /**
     * Not detectable. It returns to LDS to start another load, and its getChangeError asks for an
     * active work order in the same way as ISV.
     */
    IYD ("At Plant") {

        @Override
        public boolean isLogoutEnabled() {
            return true;
        }

        public boolean canDetectChange() {
            return false;
        }

        public CommandalkonState getNextState() {
            return LDS;
        }

        public String getChangeError(IUserSession userSession) {
            VtApplication vtApplication = VtApplication.Companion.getInstance();
            WorkOrder workOrder = vtApplication.getAppComponent().getWorkOrderCheckInManager()
                    .getWorkOrderForUser(userSession.getUserPreferences());
            if( workOrder == null ) {
                return  String.format(
                        vtApplication.getString(R.string.error_active_ticket_required), getNextState().getStateName()
                );
            }
            else return null;
        }

    },
    /**
     * Leads back to DLI. No other state's getNextState returns OSV.
     */
    OSV ("Out of Service") {
        @Override
        public boolean isLogoutEnabled() {
            return true;
        }

        public boolean canDetectChange() { return false; }
        public CommandalkonState getNextState() { return DLI; }
    };

    /**
     * Display name; the error messages use it to name the state that is blocked.
     */
    private String stateName;

    CommandalkonState(String stateName) {
        this.stateName = stateName;
    }

    public String getStateName() { return stateName; }
    public abstract boolean isLogoutEnabled();

    public abstract boolean canDetectChange();
    public abstract CommandalkonState getNextState();

    /**
     * Default transition: sends the fact for the target state, then returns it. TPL extends this.
     */
    public CommandalkonState changeNextState(IUserSession userSession) {
        CommandalkonState nextState = getNextState();
        sendStatusChangedFact(userSession, nextState);
        return nextState;
    }

    /**
     * Moves to the next state only when this state allows detection and getChangeError returns null
     * (no error message). Otherwise it returns this, which callers compare by identity to spot "no
     * change".
     */
    public CommandalkonState detectStateChange(IUserSession userSession) {
        // Because of short-circuiting, getChangeError, which may query the work-order manager,
        // runs only for states that allow detection.
        if (canDetectChange() && getChangeError(userSession) == null) return changeNextState(userSession); //  Detected change.

        //  If could not detect the change, then existing state remains.
        return this;
    }

    /**
     * Default: no blocking error. States that need a work order, or that always block, override
     * this.
     */
    public String getChangeError(IUserSession userSession) {
        return null;
    }

    private void sendStatusChangedFact(IUserSession userSession, CommandalkonState nextState) {

    }
}
