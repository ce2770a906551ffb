/*
 * Holds one calculation result: three reset timestamps, a driver history id, a user id, and sorted
 * sets of violations and warnings, all read through the ICalc interface. Builder.build passes the
 * builder to a private constructor. That constructor copies the scalar values through the setters
 * and adds the builder's set contents into this instance's own TreeSets. getPrevious runs the same
 * path in reverse, feeding the current values into a new Builder to make a snapshot. equals,
 * hashCode and isEquivalentTo compare the same fields, except that isEquivalentTo leaves warnings
 * out.
 */
package com.solnonia.vtlib.model.impl;

import com.google.gson.annotations.SerializedName;
import com.solnonia.hos.model.ICalc;
import com.solnonia.hos.model.IDriverViolation;
import com.solnonia.hos.model.IDriverWarning;

import java.util.SortedSet;
import java.util.TreeSet;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

/**
 * Calc is built only through Builder.
 */
public final class Calc implements ICalc {
    private DateTime breakResetTimestamp;

    /**
     * Gson writes and reads this field under the JSON name userId. Because it is final, Java code
     * sets it only in the constructor.
     */
    @SerializedName("userId")
    private final long userServerId;

    /**
     * Owned by this instance and never reassigned. The TreeSet uses the elements' natural
     * ordering, so violations added to it must be mutually Comparable, and two that compare as 0
     * are kept only once.
     */
    private final TreeSet<IDriverViolation> violations = new TreeSet<>();

    /**
     * Gson skips transient fields by default, so warnings are neither written to nor read from
     * JSON. After deserialization this set holds whatever the constructor put in, which is empty
     * on the no-arg path.
     */
    private final transient TreeSet<IDriverWarning> warnings = new TreeSet<>();

    private DateTime cycleResetTimestamp;
    private long driverHistoryId;
    private DateTime shiftResetTimestamp;

    // Used by Gson, so the field initializers run before the JSON values are set.
    private Calc() {
        // An empty Builder supplies null timestamps, zero ids and empty sets.
        this(new Builder());
    }

    /**
     * Copies each builder value in through the setters, then adds the builder's violation and
     * warning elements into this instance's own trees. Later changes to the sets handed to the
     * builder therefore do not reach this Calc, though the elements themselves are shared.
     */
    private Calc(Builder builder) {
        //noinspection ConstantConditions
        setBreakResetTimestamp(builder.getBreakResetTimestamp());
        //noinspection ConstantConditions
        setCycleResetTimestamp(builder.getCycleResetTimestamp());
        //noinspection ConstantConditions
        setShiftResetTimestamp(builder.getShiftResetTimestamp());
        // setDriverHistoryId is the only setter for the driver history id.
        setDriverHistoryId(builder.getDriverHistoryId());
        // Assigned directly because the field is final and has no setter.
        userServerId = builder.getUserServerId();

        //noinspection ConstantConditions
        getViolationTree().addAll(builder.getViolations());
        //noinspection ConstantConditions
        getWarningTree().addAll(builder.getWarnings());
    }

    @Override
    public SortedSet<IDriverViolation> getViolations() {
        // Returns the live tree, not a copy, so adding or removing through it changes this Calc
        // and what its equals and hashCode return.
        return getViolationTree();
    }

    @Override
    public SortedSet<IDriverWarning> getWarnings() {
        return getWarningTree();
    }

    @Override
    public DateTime getBreakResetTimestamp() {
        return breakResetTimestamp;
    }

    public void setBreakResetTimestamp(DateTime breakResetTimestamp) {
        this.breakResetTimestamp = breakResetTimestamp;
    }

    @Override
    public DateTime getCycleResetTimestamp() {
        return cycleResetTimestamp;
    }

    public void setCycleResetTimestamp(DateTime cycleResetTimestamp) {
        this.cycleResetTimestamp = cycleResetTimestamp;
    }

    @Override
    public DateTime getShiftResetTimestamp() {
        return shiftResetTimestamp;
    }

    public void setShiftResetTimestamp(DateTime shiftResetTimestamp) {
        this.shiftResetTimestamp = shiftResetTimestamp;
    }

    @Override
    public long getUserServerId() {
        return userServerId;
    }

    /**
     * Same instance that getViolations returns, typed as TreeSet.
     */
    public TreeSet<IDriverViolation> getViolationTree() {
        return violations;
    }

    public TreeSet<IDriverWarning> getWarningTree() {
        return warnings;
    }

    @Override
    public void setDriverHistoryId(long driverHistoryId) {
        this.driverHistoryId = driverHistoryId;
    }

    @Override
    public long getDriverHistoryId() {
        return driverHistoryId;
    }

    /**
     * Makes a snapshot. The builder holds references to this Calc's trees, but the constructor
     * adds their elements into fresh trees, so later set changes on either Calc do not affect the
     * other.
     */
    @Override
    public ICalc getPrevious() {
        return new Builder()
                .withBreakResetTimestamp(getBreakResetTimestamp())
                .withCycleResetTimestamp(getCycleResetTimestamp())
                .withShiftResetTimestamp(getShiftResetTimestamp())
                .withViolations(getViolationTree())
                .withWarnings(getWarningTree())
                .withDriverHistoryId(getDriverHistoryId())
                .withUserServerId(getUserServerId())
                .build();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Accepts any ICalc, not just Calc, and reads the other side only through its getters.
        if (!(o instanceof ICalc)) return false;

        ICalc calc = (ICalc) o;
        // Timestamps are compared with Joda's isEqual, which compares instants, so the same moment
        // in different zones counts as equal; two nulls match, and null against non-null does not.
        // For each set, the size check plus containsAll gives equal membership, with presence
        // decided by this TreeSet's ordering.
        return !(getBreakResetTimestamp() != null ? !getBreakResetTimestamp().isEqual(calc.getBreakResetTimestamp()) : calc.getBreakResetTimestamp() != null) &&
               !(getShiftResetTimestamp() != null ? !getShiftResetTimestamp().isEqual(calc.getShiftResetTimestamp()) : calc.getShiftResetTimestamp() != null) &&
               !(getCycleResetTimestamp() != null ? !getCycleResetTimestamp().isEqual(calc.getCycleResetTimestamp()) : calc.getCycleResetTimestamp() != null) &&
               getDriverHistoryId() == calc.getDriverHistoryId() &&
               getUserServerId() == calc.getUserServerId() &&
               getWarningTree().size() == calc.getWarnings().size() &&
               getWarningTree().containsAll(calc.getWarnings()) &&
               getViolationTree().size() == calc.getViolations().size() &&
               getViolationTree().containsAll(calc.getViolations());
    }

    @Override
    public int hashCode() {
        // Combines the fields with the usual multiplier of 31, counting a null timestamp as 0.
        int result = (getBreakResetTimestamp() != null ? getBreakResetTimestamp().hashCode() : 0);
        result = 31 * result + (getShiftResetTimestamp() != null ? getShiftResetTimestamp().hashCode() : 0);
        result = 31 * result + (getCycleResetTimestamp() != null ? getCycleResetTimestamp().hashCode() : 0);
        // Folds the 64-bit id into an int by XORing its high and low halves; for example,
        // 0x100000005 gives 1 ^ 5 = 4.
        result = 31 * result + (int) (getDriverHistoryId() ^ (getDriverHistoryId() >>> 32));
        result = 31 * result + (int) (getUserServerId() ^ (getUserServerId() >>> 32));
        // A set's hash code is the sum of its element hash codes, so the tree's ordering does not
        // affect it.
        result = 31 * result + getWarningTree().hashCode();
        result = 31 * result + getViolationTree().hashCode();
        return result;
    }

    @Override
    public boolean isEquivalentTo(ICalc calc) {
        // Throws when calc is null instead of returning false.
        Intrinsics.checkParameterIsNotNull(calc, "calc");
          // Runs the same checks as equals in the same order but never looks at warnings, so two
          // calcs that differ only in warnings are equivalent.
          return (getBreakResetTimestamp() != null ? !getBreakResetTimestamp().isEqual(calc.getBreakResetTimestamp()) : calc.getBreakResetTimestamp() != null) == false &&
                 (getShiftResetTimestamp() != null ? !getShiftResetTimestamp().isEqual(calc.getShiftResetTimestamp()) : calc.getShiftResetTimestamp() != null) == false &&
                 (getCycleResetTimestamp() != null ? !getCycleResetTimestamp().isEqual(calc.getCycleResetTimestamp()) : calc.getCycleResetTimestamp() != null) == false &&
                  getDriverHistoryId() == calc.getDriverHistoryId() &&
                  getUserServerId() == calc.getUserServerId() &&
                  getViolationTree().size() == calc.getViolations().size() &&
                  getViolationTree().containsAll(calc.getViolations());
    }

    /**
     * Mutable holder for Calc's values, where unset fields stay null, zero or empty. Timestamps
     * can be set either through the setters or through the chaining with methods; the two ids only
     * through with methods.
     */
    public static final class Builder {
        private DateTime breakResetTimestamp;
        private DateTime cycleResetTimestamp;
        private DateTime shiftResetTimestamp;
        private long driverHistoryId;
        private long userServerId;
        /**
         * These start as empty sets, so a Calc built without withViolations or withWarnings has
         * none. The with methods replace these references rather than adding into them.
         */
        private SortedSet<IDriverViolation> violations = new TreeSet<>();
        private SortedSet<IDriverWarning> warnings = new TreeSet<>();

        public final DateTime getBreakResetTimestamp() {
            return breakResetTimestamp;
        }

        public final void setBreakResetTimestamp(DateTime breakResetTimestamp) {
            this.breakResetTimestamp = breakResetTimestamp;
        }

        public final DateTime getCycleResetTimestamp() {
            return cycleResetTimestamp;
        }

        public final void setCycleResetTimestamp(DateTime cycleResetTimestamp) {
            this.cycleResetTimestamp = cycleResetTimestamp;
        }

        public final DateTime getShiftResetTimestamp() {
            return shiftResetTimestamp;
        }

        public final void setShiftResetTimestamp(DateTime shiftResetTimestamp) {
            this.shiftResetTimestamp = shiftResetTimestamp;
        }

        public final long getDriverHistoryId() {
            return driverHistoryId;
        }

        public final SortedSet<IDriverViolation> getViolations() {
            return violations;
        }

        public final SortedSet<IDriverWarning> getWarnings() {
            return warnings;
        }

        public final long getUserServerId() {
            return userServerId;
        }

        public final Builder withBreakResetTimestamp(DateTime value) {
            breakResetTimestamp = value;
            return this;
        }

        public final Builder withCycleResetTimestamp(DateTime value) {
            cycleResetTimestamp = value;
            return this;
        }

        public final Builder withShiftResetTimestamp(DateTime value) {
            shiftResetTimestamp = value;
            return this;
        }

        public final Builder withDriverHistoryId(long value) {
            driverHistoryId = value;
            return this;
        }

        public final Builder withUserServerId(long value) {
            userServerId = value;
            return this;
        }

        /**
         * Stores the given set itself; the copy happens only when build runs the Calc constructor.
         * Throws on null.
         */
        public final Builder withViolations(SortedSet<IDriverViolation> value) {
            Intrinsics.checkParameterIsNotNull(value, "value");
          violations = value;
          return this;
        }

        public final Builder withWarnings(SortedSet<IDriverWarning> value) {
            Intrinsics.checkParameterIsNotNull(value, "value");
          warnings = value;
          return this;
        }

        /**
         * Each call makes a new Calc whose trees are filled from the builder's current sets, so
         * one builder can produce several independent Calcs.
         */
        public final ICalc build() {
            return new Calc(this);
        }

        public Builder() {
        }
    }
}
