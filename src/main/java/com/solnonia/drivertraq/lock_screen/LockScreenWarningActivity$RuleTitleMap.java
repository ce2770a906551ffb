/*
 * Maps each driving rule type the lock screen can warn about to the string resource id of its
 * warning title, and fills eighteen entries at construction. The typed methods hand their work
 * straight to HashMap. The Map overrides at the bottom check argument types and then call those
 * typed methods. A key that is not a DrivingRuleType therefore yields false, null or the caller's
 * default without reaching the table.
 */
package com.solnonia.drivertraq.lock_screen;

import com.solnonia.hos.model.impl.DrivingRuleType;
import com.solnonia.vtlib.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class LockScreenWarningActivity$RuleTitleMap extends HashMap {
    /**
     * Several rules share one title: drive_time_warning serves four rule types, and
     * off_duty_time_warning and weekly_cycle_warning serve three each. A title id therefore does
     * not identify a single rule. The constructor is package-private, so only classes in
     * lock_screen can build one.
     */
    LockScreenWarningActivity$RuleTitleMap() {
        this.put(DrivingRuleType.BREAK_DRIVE_HOURS, R.string.break_warning);
        this.put(DrivingRuleType.SHIFT_ELAPSED_HOURS, R.string.shift_warning);
        this.put(DrivingRuleType.SHIFT_DRIVE_HOURS, R.string.drive_time_warning);
        this.put(DrivingRuleType.CYCLE_DUTY_HOURS, R.string.weekly_cycle_warning);
        this.put(DrivingRuleType.CAN_DAILY_DRIVE_HOURS, R.string.drive_time_warning);
        this.put(DrivingRuleType.CAN_DAILY_DUTY_HOURS, R.string.duty_time_warning);
        this.put(DrivingRuleType.CAN_DAILY_OFF_DUTY_HOURS, R.string.off_duty_time_warning);
        this.put(DrivingRuleType.CAN_SHIFT_DRIVE_HOURS, R.string.drive_time_warning);
        this.put(DrivingRuleType.CAN_SHIFT_DUTY_HOURS, R.string.duty_time_warning);
        this.put(DrivingRuleType.CAN_SHIFT_ELAPSED_HOURS, R.string.shift_warning);
        this.put(DrivingRuleType.CAN_24MAN_OFF_DUTY_HOURS, R.string.off_duty_time_warning);
        this.put(DrivingRuleType.CAN_CYCLE1_DUTY_HOURS, R.string.weekly_cycle_warning);
        this.put(DrivingRuleType.CAN_CYCLE2_DUTY_HOURS, R.string.weekly_cycle_warning);
        this.put(DrivingRuleType.CAN_CYCLE2_24OFF_DUTY_HOURS, R.string.weekly_off_duty_time_warning);
        this.put(DrivingRuleType.CAN_OIL_WELL_SERVICE, R.string.off_duty_time_warning);
        this.put(DrivingRuleType.ALBERTA_SHIFT_DRIVE_HOURS, R.string.drive_time_warning);
        this.put(DrivingRuleType.ALBERTA_SHIFT_DUTY_HOURS, R.string.duty_time_warning);
        this.put(DrivingRuleType.ALBERTA_BREAK_HOURS, R.string.break_warning);
    }

    /**
     * Returns defaultValue when the rule has no entry. For example, ALBERTA_BREAK_HOURS yields
     * R.string.break_warning, while a rule type with no entry yields whatever default was passed.
     */
    public Integer getRuleTitleOrDefault(DrivingRuleType key, Integer defaultValue) {
        return (Integer)super.getOrDefault(key, defaultValue);
    }

    public Set getRuleEntries() {
        return super.entrySet();
    }

    public boolean containsRule(DrivingRuleType key) {
        return super.containsKey(key);
    }

    /**
     * True when at least one rule uses this title id. Because titles are shared, a hit does not
     * say which rule uses it.
     */
    public boolean containsRuleTitle(Integer value) {
        return super.containsValue(value);
    }

    public Integer getRuleTitle(DrivingRuleType key) {
        return (Integer)super.get(key);
    }

    public Set getRuleKeys() {
        return super.keySet();
    }

    /**
     * Removes the entry only when the key is currently mapped to exactly this title id, and
     * reports whether it did.
     */
    public boolean removeRuleIfMatch(DrivingRuleType key, Integer value) {
        return super.remove(key, value);
    }

    /**
     * Returns the removed title id, or null when the rule had no entry.
     */
    public Integer removeRule(DrivingRuleType key) {
        return (Integer)super.remove(key);
    }

    public Collection getRuleTitles() {
        return super.values();
    }

    /**
     * Returns 18 right after construction, since the constructor's keys are all distinct. The
     * count changes with later put or remove calls.
     */
    public int getRuleCount() {
        return super.size();
    }

    @Override
    public final Set<Map.Entry<DrivingRuleType, Integer>> entrySet() {
        return this.getRuleEntries();
    }

    @Override
    public final boolean containsKey(Object key) {
        boolean result;
        if (key instanceof DrivingRuleType) {
            result = this.containsRule((DrivingRuleType)key);
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public final boolean containsValue(Object value) {
        boolean result;
        if (value instanceof Integer) {
            result = this.containsRuleTitle((Integer)value);
        } else {
            result = false;
        }

        return result;
    }

    /**
     * When the key is a DrivingRuleType, defaultValue is cast to Integer, so it must be an Integer
     * or null there. For any other key it is returned untouched.
     */
    @Override
    public final Object getOrDefault(Object key, Object defaultValue) {
        return key instanceof DrivingRuleType
                ? this.getRuleTitleOrDefault((DrivingRuleType)key, (Integer)defaultValue)
                : defaultValue;
    }

    @Override
    public final Object get(Object key) {
        return key instanceof DrivingRuleType ? this.getRuleTitle((DrivingRuleType)key) : null;
    }

    @Override
    public final Set<DrivingRuleType> keySet() {
        return this.getRuleKeys();
    }

    @Override
    public final int size() {
        return this.getRuleCount();
    }

    @Override
    public final Collection<Integer> values() {
        return this.getRuleTitles();
    }

    /**
     * Both arguments must have the map's types; otherwise nothing is removed and false is
     * returned.
     */
    @Override
    public final boolean remove(Object key, Object value) {
        boolean result;
        if (key instanceof DrivingRuleType && value instanceof Integer) {
            result = this.removeRuleIfMatch((DrivingRuleType) key, (Integer) value);
        } else {
            result = false;
        }

        return result;
    }

    /**
     * A key of any other type removes nothing and returns null, the same result as a rule with no
     * entry.
     */
    @Override
    public final Object remove(Object key) {
        return key instanceof DrivingRuleType ? this.removeRule((DrivingRuleType)key) : null;
    }
}
