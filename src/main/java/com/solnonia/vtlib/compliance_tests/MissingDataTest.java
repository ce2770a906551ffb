/*
 * Diagnostic test, recorded as DiagMissing, that looks for required data absent from one driver
 * history record. The constructor chooses which field checks apply, based on the vehicle fields
 * that device preferences mark as required and on a one-minute limit for the location check.
 * isMalfunctionDetected runs every chosen check and adds the name of each one violated to
 * missingFields, which getDetails then joins into the event details. Eligibility adds three
 * conditions to the base rules: power is on, personal use is off, and no MalRecord malfunction is
 * open for the selected asset id.
 */
package com.solnonia.vtlib.compliance_tests;

import android.text.TextUtils;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.vbus.connection.VehicleDataField;

import java.util.ArrayList;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class MissingDataTest extends MalfunctionComplianceTest {
    /**
     * Checks run in the order they were added, and that order also sets the order of names in the
     * details.
     */
    private final ArrayList<Check> checks = new ArrayList<>();
    /**
     * Filled in by isMalfunctionDetected and read by getDetails when the event is recorded.
     */
    private final ArrayList<String> missingFields = new ArrayList<>();

    private static abstract class Check {
        public abstract String getName();

        public abstract boolean isViolated();

        public Check() {
        }
    }

    private static final class DateTimeCheck extends Check {
        private final IDriverHistory history;

        @Override
        public String getName() {
            return "DateTime";
        }

        @Override
        public boolean isViolated() {
            // A null window start or one at epoch zero counts as missing.
            if (this.history.getWindowStart() == null || this.history.getWindowStart().getMillis() == 0) {
                return true;
            }
            return false;
        }

        public DateTimeCheck(IDriverHistory iDriverHistory) {
            super();
            this.history = iDriverHistory;
        }
    }

    private static final class EngineHoursCheck extends Check {
        private final IDriverHistory history;

        @Override
        public String getName() {
            return "EngineHours";
        }

        @Override
        public boolean isViolated() {
            // Records from the driver or from an edit request are exempt. Otherwise a null or zero
            // total duration is a violation. For example, an automatic record with zero duration
            // is violated, while one with 30 minutes passes.
            if (this.history.getRecordOrigin() == RecordOrigin.Driver || this.history.getRecordOrigin() == RecordOrigin.EditRequest || (this.history.getTotalDuration() != null && !this.history.getTotalDuration().isEqual(Duration.ZERO))) {
                return false;
            }
            return true;
        }

        public EngineHoursCheck(IDriverHistory iDriverHistory) {
            super();
            this.history = iDriverHistory;
        }
    }

    private static final class LocationCheck extends Check {
        private final IDriverHistory history;
        private final Long activeTimestamp;
        private final EldMalfunctionDao eldMalfunctionDbHelper;
        private final IUserSession userSession;

        @Override
        public String getName() {
            return "Location";
        }

        @Override
        public boolean isViolated() {
            EldMalfunctionDao eldMalfunctionDao = this.eldMalfunctionDbHelper;
            Long timestamp = this.activeTimestamp;
            boolean missing = false;
            // Location is not missing when an open MalPos malfunction exists for the asset id, or
            // when the description is non-empty. With no open MalPos and an empty description, it
            // counts as missing.
            if (eldMalfunctionDao.hasOpenOfType(timestamp.longValue(), EventType.MalPos) || !TextUtils.isEmpty(this.history.getDescription())) {
            } else {
                missing = true;
            }
            // Stamps the time of this diagnostic. The constructor uses it to leave LocationCheck
            // out for the next minute.
            if (missing) {
                IUserSession iUserSession = this.userSession;
                DateTime now = DateTime.now();
                iUserSession.setLastDataRecordingDiagnostic(now);
            }
            return missing;
        }

        public LocationCheck(IDriverHistory iDriverHistory, Long activeTimestamp, EldMalfunctionDao eldMalfunctionDao, IUserSession iUserSession) {
            super();
            this.history = iDriverHistory;
            this.activeTimestamp = activeTimestamp;
            this.eldMalfunctionDbHelper = eldMalfunctionDao;
            this.userSession = iUserSession;
        }
    }

    private static final class OdometerCheck extends Check {
        private final IDriverHistory history;

        @Override
        public String getName() {
            return "Odometer";
        }

        @Override
        public boolean isViolated() {
            // Driver-entered and edit-request records are exempt. Otherwise the check is violated
            // only when the heading is exactly 0.0.
            if (this.history.getRecordOrigin() == RecordOrigin.Driver || this.history.getRecordOrigin() == RecordOrigin.EditRequest || this.history.getHeading() != 0.0d) {
                return false;
            }
            return true;
        }

        public OdometerCheck(IDriverHistory iDriverHistory) {
            super();
            this.history = iDriverHistory;
        }
    }

    private static final class UserNameCheck extends Check {
        private final IDriverHistory history;

        @Override
        public String getName() {
            return "UserName";
        }

        @Override
        public boolean isViolated() {
            // Both a null and an empty username count as missing.
            return TextUtils.isEmpty(this.history.getUsername());
        }

        public UserNameCheck(IDriverHistory iDriverHistory) {
            super();
            this.history = iDriverHistory;
        }
    }

    private static final class VinCheck extends Check {
        private final IDriverHistory history;

        @Override
        public String getName() {
            return "Vin";
        }

        @Override
        public boolean isViolated() {
            // Both a null and an empty VIN count as missing.
            return TextUtils.isEmpty(this.history.getVin());
        }

        public VinCheck(IDriverHistory iDriverHistory) {
            super();
            this.history = iDriverHistory;
        }
    }

    @Override
    protected String getDetails() {
        // For example, if the DateTime and Vin checks fail, this gives "Missing: DateTime, Vin".
        return "Missing: " + TextUtils.join((CharSequence) ", ", (Iterable) this.missingFields);
    }

    @Override
    protected boolean isEligible() {
        if (!super.isEligible()) {
            return false;
        }
        // By this point super.isEligible has required a non-null asset id, which is unboxed here.
        if (isStateActive() && !getUserPreferenceUtil().isPersonalUseActive()) {
            EldMalfunctionDao eldMalfunctionDbHelper = getEldMalfunctionDbHelper();
            Long activeTimestamp = getActiveTimestamp();
            return !eldMalfunctionDbHelper.hasOpenOfType(activeTimestamp.longValue(), EventType.MalRecord);
        }
        return false;
    }

    @Override
    protected boolean isMalfunctionDetected(VbusData vbusData) {
        boolean detected = false;
        // Every check runs rather than stopping at the first failure, so the details list all
        // missing fields.
        for (Check check : this.checks) {
            if (check.isViolated()) {
                detected = true;
                this.missingFields.add(check.getName());
            }
        }
        return detected;
    }

    public MissingDataTest(IDriverHistory iDriverHistory, IUserSession iUserSession, EldMalfunctionDao eldMalfunctionDao, VtDevicePreferences vtDevicePreferences) {
        super(iUserSession, EventType.DiagMissing, eldMalfunctionDao, vtDevicePreferences);
        this.checks.add(new DateTimeCheck(iDriverHistory));
        this.checks.add(new UserNameCheck(iDriverHistory));
        // The last location diagnostic must be non-null. If it was at 10:00:00, a test built at
        // 10:00:30 leaves out LocationCheck, while one built at 10:01:05 includes it.
        DateTime plusMinutes = iUserSession.getLastDataRecordingDiagnostic().plusMinutes(1);
        if (plusMinutes.isBeforeNow()) {
            this.checks.add(new LocationCheck(iDriverHistory, getActiveTimestamp(), eldMalfunctionDao, iUserSession));
        }
        // Engine hours, odometer and VIN are checked only when the preferences require the
        // matching vehicle fields.
        Set<VehicleDataField> vbusRequiredVars = vtDevicePreferences.getVbusRequiredVars();
        if (VehicleDataField.Companion.requiresEngineHours(vbusRequiredVars)) {
            this.checks.add(new EngineHoursCheck(iDriverHistory));
        }
        if (VehicleDataField.Companion.requiresOdometer(vbusRequiredVars)) {
            this.checks.add(new OdometerCheck(iDriverHistory));
        }
        if (VehicleDataField.Companion.requiresVin(vbusRequiredVars)) {
            this.checks.add(new VinCheck(iDriverHistory));
        }
    }
}
