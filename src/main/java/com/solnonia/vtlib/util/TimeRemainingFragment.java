/*
 * Dialog fragment that redraws itself on a fixed period and supplies the shared routine that
 * paints a remaining-time arc. A Handler bound to this fragment carries one message id. Each
 * delivery calls updateUi and reposts itself, forming a loop that starts in onActivityCreated and
 * onResume and stops in onPause, onCancel and onDismiss. updateUi does nothing in this class, and
 * setTimerInterval changes the period. While resumed, a change to the country preference also
 * triggers a redraw. The companion maps time left to a color from three parallel threshold lists
 * and sets the arc's maximum, progress, text and suffix.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.solnonia.drivertraq.dialogs.BaseDialogFragment;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.circularprogressbar.ArcProgress;
import com.solnonia.vtlib.model.OnUserPreferenceChangeListener;

import java.util.HashMap;
import java.util.List;

import org.joda.time.Duration;
import org.joda.time.ReadableDuration;

public class TimeRemainingFragment extends BaseDialogFragment implements Handler.Callback {

    /**
     * Views found by id, filled lazily by findViewCached and emptied when the view is destroyed.
     */
    private HashMap viewCache;
    private Duration timerIntervalUIUpdate;
    /**
     * Message id for the redraw loop. It is never assigned, so it stays 0.
     */
    private int TIMER_ID_UI_UPDATE;
    private final Handler handler;
    private final OnUserPreferenceChangeListener userPrefChangeListener;

    private static final int disabledStateColor;
    /**
     * The three lists are parallel: the first threshold a value falls at or under selects the
     * color at the same index, which is red, then amber, then green.
     */
    private static final List<Integer> colorSet;
    private static final List<Integer> percentageStepSet;

    // Values are time left to color for, percentage used is ignored in this mode
    private static final List<Duration> timeStepSet;

    public static final TimeRemainingFragment.Companion Companion = new TimeRemainingFragment.Companion();

    public static final Handler getHandler(TimeRemainingFragment fragment) {
        return fragment.handler;
    }

    public static final int getDisabledStateColor() {
        return disabledStateColor;
    }

    public static final List getPercentageStepSet() {
        return percentageStepSet;
    }

    public static final List getColorSet() {
        return colorSet;
    }

    public static final List getTimeStepSet() {
        return timeStepSet;
    }

    // The companion's arc binding as the Kotlin callers call it.
    public static void bindArcProgress(Context appContext, ArcProgress arcProgressClock, Duration timeMax, Duration timeLeft, String bottomSubText, boolean isPercentage) {
        Companion.updateArcProgress(appContext, arcProgressClock, timeMax, timeLeft, bottomSubText, isPercentage);
    }

    /**
     * Replaces the redraw period and restarts the countdown, so the new period applies at once
     * rather than after the pending message.
     */
    protected final void setTimerInterval(Duration timerInterval) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(timerInterval, "timerInterval");
        this.timerIntervalUIUpdate = timerInterval;
        this.scheduleUiUpdate();
    }

    private final void scheduleUiUpdate() {
        // Removing any pending message first keeps at most one redraw queued, even when this is
        // called from several lifecycle callbacks.
        this.handler.removeMessages(this.TIMER_ID_UI_UPDATE);
        this.handler.sendEmptyMessageDelayed(this.TIMER_ID_UI_UPDATE, this.timerIntervalUIUpdate.getMillis());
    }

    private final void cancelUiUpdates() {
        // A null token removes every message and runnable on this handler, including redraws
        // posted by the preference listener.
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.updateUi();
        this.scheduleUiUpdate();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so preference redraws only happen while the
        // fragment is resumed.
        this.getUserPreferenceUtil().addListener((OnUserPreferenceChangeListener) this.userPrefChangeListener);
        this.scheduleUiUpdate();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.getUserPreferenceUtil().removeListener((OnUserPreferenceChangeListener) this.userPrefChangeListener);
        this.cancelUiUpdates();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(dialog, "dialog");
        super.onCancel(dialog);
        this.cancelUiUpdates();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(dialog, "dialog");
        super.onDismiss(dialog);
        this.cancelUiUpdates();
    }

    @Override
    public boolean handleMessage(Message message) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(message, "message");
        // Each delivery redraws and queues the next one, so the loop continues until
        // cancelUiUpdates clears it. Returning false lets the Handler's own handleMessage run as
        // well.
        if (message.what == this.TIMER_ID_UI_UPDATE) {
            this.updateUi();
            this.handler.sendEmptyMessageDelayed(this.TIMER_ID_UI_UPDATE, this.timerIntervalUIUpdate.getMillis());
        }

        return false;
    }

    @Override
    public View findViewCached(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View cachedView = (View) this.viewCache.get(id);
        if (cachedView == null) {
            View fragmentView = this.getView();

            if (fragmentView == null) {
                return null;
            }
            cachedView = fragmentView.findViewById(id);
            this.viewCache.put(id, cachedView);
        }

        return cachedView;
    }

    @Override
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    public void updateUi() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing here stops cached views from an old hierarchy being returned after the view is
        // recreated.
        this.clearViewCache();
    }

    static {
        disabledStateColor = R.color.time_remaining_material_stopped;
        colorSet = kotlin.collections.CollectionsKt.listOf(new Integer[]{R.color.time_remaining_red, R.color.time_remaining_amber, R.color.time_remaining_green});
        percentageStepSet = kotlin.collections.CollectionsKt.listOf(new Integer[]{0, 50, 100});
        // Time thresholds work as follows: zero or less gives red, up to 3 hours gives amber, and
        // up to 1000 days gives green. Anything longer keeps the disabled color.
        timeStepSet = kotlin.collections.CollectionsKt.listOf(new Duration[]{Duration.ZERO, Duration.standardHours(3L), Duration.standardDays(1000L)});
    }


    public TimeRemainingFragment() {
        this.timerIntervalUIUpdate = Duration.standardSeconds(60L);
        // The handler uses the looper of the thread that constructs the fragment and delivers its
        // messages to handleMessage.
        this.handler = new Handler((Handler.Callback) this);
        this.userPrefChangeListener = new OnUserPreferenceChangeListener() {
            @Override
            public void onUserPreferenceReinitialized() {
                OnUserPreferenceChangeListener.DefaultImpls.onUserPreferenceReinitialized(this);
            }

            @Override
            public void onUserPreferenceChanged(String key) {
                kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(key, "key");
                // Only the country key triggers a redraw, and it is posted to the handler rather
                // than run inside the listener call.
                if (kotlin.jvm.internal.Intrinsics.areEqual(key, TimeRemainingFragment.this.getAppContext().getString(R.string.key_prefs_country))) {
                    TimeRemainingFragment.getHandler(TimeRemainingFragment.this).post((Runnable) (new Runnable() {
                        public final void run() {
                            TimeRemainingFragment.this.updateUi();
                        }
                    }));
                }

            }
        };
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Paints one arc from a maximum and a remaining duration. A threshold color is chosen only
         * when the arc's state is 1; otherwise the disabled color is kept.
         */
        public final void updateArcProgress(Context appContext, ArcProgress arcProgressClock, Duration timeMax, Duration timeLeft, String bottomSubText, boolean isPercentage) {
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(appContext, "appContext");
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(arcProgressClock, "arcProgressClock");
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(timeMax, "timeMax");
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(timeLeft, "timeLeft");
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(bottomSubText, "bottomSubText");
            // Both durations are cut to whole seconds and narrowed to int.
            int maxSeconds = (int) timeMax.getStandardSeconds();
            int leftSeconds = (int) timeLeft.getStandardSeconds();
            int colorRes = TimeRemainingFragment.getDisabledStateColor();
            int progress;
            if (arcProgressClock.getState() == 1) {
                int color;
                float percentUsed;
                if (isPercentage) {
                    // This works out to the remaining share in percent, leftSeconds / maxSeconds *
                    // 100. For example, max 3600 s with 900 s left gives 100 - 75 = 25, which is
                    // above 0 but at most 50, so amber at index 1 is chosen. With 2000 s left it
                    // gives about 56, which is green.
                    percentUsed = 100.0F - (1.0F * (float) maxSeconds - (float) leftSeconds) / (float) maxSeconds * (float) 100;
                    progress = TimeRemainingFragment.getPercentageStepSet().size();

                    for (color = 0; color < progress; ++color) {
                        if (percentUsed <= ((Number) TimeRemainingFragment.getPercentageStepSet().get(color)).floatValue()) {
                            colorRes = ((Number) TimeRemainingFragment.getColorSet().get(color)).intValue();
                            break;
                        }
                    }
                } else {
                    progress = TimeRemainingFragment.getTimeStepSet().size();

                    for (color = 0; color < progress; ++color) {
                        // For example, 2 hours left is above zero but within 3 hours, so amber is
                        // chosen.
                        if (timeLeft.compareTo((ReadableDuration) TimeRemainingFragment.getTimeStepSet().get(color)) <= 0) {
                            colorRes = ((Number) TimeRemainingFragment.getColorSet().get(color)).intValue();
                            break;
                        }
                    }
                }
            }

            // With no time left the arc is drawn full at maxSeconds rather than empty.
            if (timeLeft.compareTo(Duration.ZERO) <= 0) {
                progress = maxSeconds;
            } else {
                progress = leftSeconds;
            }

            // colorRes is a resource id and is resolved to an actual color here.
            int color = androidx.core.content.ContextCompat.getColor(appContext, colorRes);
            arcProgressClock.setMax(maxSeconds);
            arcProgressClock.setProgress(progress);
            arcProgressClock.setFinishedStrokeColor(color);
            arcProgressClock.setValueText(DateFormatter.formatDuration$default(DateFormatter.INSTANCE, timeLeft, false, 2, null));
            arcProgressClock.setBottomSubtext(bottomSubText);
            arcProgressClock.setSuffixDisplay(false);
            // In state 0 no threshold was applied, so the text takes the disabled color.
            if (arcProgressClock.getState() == 0) {
                arcProgressClock.setTextColor(androidx.core.content.ContextCompat.getColor(appContext, colorRes));
            }

            // Under a minute left: show the seconds with an "S" suffix
            if (Duration.ZERO.compareTo(timeLeft) < 0 && timeLeft.compareTo(Duration.standardMinutes(1L)) < 0) {
                // Prints only the seconds field, padded to two digits. For example, 7 seconds left
                // shows "07".
                String formattedString = (new org.joda.time.format.PeriodFormatterBuilder()).printZeroAlways().minimumPrintedDigits(2).appendSeconds().toFormatter().print(timeLeft.toPeriod());
                arcProgressClock.setValueText(formattedString);
                arcProgressClock.setSuffixDisplay(true);
                arcProgressClock.setSuffixText("S");
            }

        }

    }
}
