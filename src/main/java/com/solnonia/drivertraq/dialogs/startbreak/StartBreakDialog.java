/*
 * Shows a dialog where the driver picks a break from a country-specific list, toggles an alarm
 * switch, and either starts the break or cancels. onCreateDialog inflates the layout, binds the
 * spinner, switch and button, and wires both buttons to the injected presenter. It then attaches
 * itself so the presenter can set the alarm state and fill the break list. The presenter drives
 * the view back through dismissDialog, checkAlarm, uncheckAlarm, showBreakOptions and
 * onBreakStarted.
 */
package com.solnonia.drivertraq.dialogs.startbreak;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.solnonia.drivertraq.dialogs.BaseDialogFragment;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.Cycle;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.di.component.AppComponent;

import java.util.HashMap;

import javax.inject.Inject;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

public final class StartBreakDialog extends BaseDialogFragment implements StartBreakContract.StartBreakView {
    /**
     * Set by inject or StartBreakDialogInjector; reads through getStartBreakPresenter throw until
     * it is set.
     */
    @Inject
    public StartBreakContract.StartBreakPresenter startBreakPresenter;
    private Spinner spinnerBreaks;
    private Switch alarmSwitch;
    private Button startBreakButton;
    /**
     * Lazily created map from view id to found view, used by _$_findCachedViewById and emptied in
     * onDestroyView.
     */
    private HashMap _$_findViewCache;
    public static final StartBreakDialog.Companion Companion = new StartBreakDialog.Companion((Object)null);

    public static StartBreakDialog newInstance() {
        return Companion.newInstance();
    }

    /**
     * Throws an uninitialized-property exception instead of returning null when no presenter has
     * been set.
     */
    public final StartBreakContract.StartBreakPresenter getStartBreakPresenter() {
        StartBreakContract.StartBreakPresenter presenter = this.startBreakPresenter;
        if (this.startBreakPresenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("startBreakPresenter");
        }

        return presenter;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = this.requireActivity();
        Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
        // Inflated with a null parent because the AlertDialog built below takes the view through
        // setView.
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_start_break, null);
        View found = view.findViewById(R.id.spinnerBreaks);
        Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.spinnerBreaks)");
        this.spinnerBreaks = (Spinner)found;
        found = view.findViewById(R.id.alarmSwitch);
        Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.alarmSwitch)");
        this.alarmSwitch = (Switch)found;
        found = view.findViewById(R.id.startBreakBtn);
        Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.startBreakBtn)");
        this.startBreakButton = (Button)found;
        Button button = this.startBreakButton;
        if (this.startBreakButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("startBreakBtn");
        }

        // breakId comes from getSelectedItemId, which for an ArrayAdapter is the item's position,
        // so choosing the second option sends 1; breakNote is that option's text. The dialog
        // dismisses itself after the presenter call returns.
        button.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                StartBreakContract.StartBreakPresenter presenter = StartBreakDialog.this.getStartBreakPresenter();
                long breakId = StartBreakDialog.access$getSpinnerBreaks$p(StartBreakDialog.this).getSelectedItemId();
                String breakNote = StartBreakDialog.access$getSpinnerBreaks$p(StartBreakDialog.this).getSelectedItem().toString();
                boolean shouldSetAlarm = StartBreakDialog.access$getAlarmSwitch$p(StartBreakDialog.this).isChecked();
                presenter.startBreak(breakId, breakNote, shouldSetAlarm);
                StartBreakDialog.this.dismiss();
            }
        }));
        // Cancel closes nothing here directly; the presenter's cancel calls dismissDialog back on
        // this view.
        view.findViewById(R.id.cancelBtn).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                StartBreakDialog.this.getStartBreakPresenter().cancel();
            }
        }));
        // attachView must come after the three views are bound, because the presenter at once
        // calls checkAlarm or uncheckAlarm and then showBreakOptions, which would throw on unset
        // fields.
        StartBreakContract.StartBreakPresenter presenter = this.startBreakPresenter;
        if (this.startBreakPresenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("startBreakPresenter");
        }

        presenter.attachView(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.requireContext());
        AlertDialog dialog = builder.setView(view).create();
        Intrinsics.checkExpressionValueIsNotNull(dialog, "builder.create()");
        return (Dialog)dialog;
    }

    @Override
    public void dismissDialog() {
        this.dismiss();
    }

    @Override
    public void showBreakOptions(Country country) {
        Intrinsics.checkParameterIsNotNull(country, "country");
        int breakOptionsRes;
        // USA and Mexico share one options array and Canada has its own; any other Country value
        // throws NoWhenBranchMatchedException.
        switch(country) {
            case USA:
                breakOptionsRes = R.array.hos_start_break_usa_options;
                break;
            case Canada:
                breakOptionsRes = R.array.hos_start_break_canada_options;
                break;
            case Mexico:
                breakOptionsRes = R.array.hos_start_break_usa_options;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        // The adapter uses the activity as context, along with Android's stock spinner item and
        // dropdown layouts.
        ArrayAdapter adapter = ArrayAdapter.createFromResource((Context)this.getActivity(), breakOptionsRes, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = this.spinnerBreaks;
        if (this.spinnerBreaks == null) {
            Intrinsics.throwUninitializedPropertyAccessException("spinnerBreaks");
        }

        spinner.setAdapter((SpinnerAdapter)adapter);
        // Only Canada presets the selection, to index 0 for the Alberta cycle and index 1
        // otherwise; USA and Mexico keep the spinner's own initial selection.
        if (country == Country.Canada) {
            if (this.getUserPreferenceUtil().getCycle() == Cycle.Alberta) {
                spinner = this.spinnerBreaks;
                if (this.spinnerBreaks == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("spinnerBreaks");
                }

                spinner.setSelection(0);
            } else {
                spinner = this.spinnerBreaks;
                if (this.spinnerBreaks == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("spinnerBreaks");
                }

                spinner.setSelection(1);
            }
        }

    }

    @Override
    public void uncheckAlarm() {
        Switch alarm = this.alarmSwitch;
        if (this.alarmSwitch == null) {
            Intrinsics.throwUninitializedPropertyAccessException("alarmSwitch");
        }

        alarm.setChecked(false);
    }

    @Override
    public void checkAlarm() {
        Switch alarm = this.alarmSwitch;
        if (this.alarmSwitch == null) {
            Intrinsics.throwUninitializedPropertyAccessException("alarmSwitch");
        }

        alarm.setChecked(true);
    }

    @Override
    public void onBreakStarted() {
        // Closes the dialog once the presenter has saved the break settings.
        this.dismiss();
    }

    @Override
    protected void inject(AppComponent applicationComponent) {
        Intrinsics.checkParameterIsNotNull(applicationComponent, "applicationComponent");
        // Builds a subcomponent through getDvirDetailComponentBuilder, passing this dialog, and
        // injects the presenter field.
        applicationComponent.getDvirDetailComponentBuilder().startBreakDialog(this).build().inject(this);
    }

    /**
     * On a miss, looks the id up under getView() and stores the result; with no root view it
     * returns null and stores nothing. A null lookup result is stored too, but because get then
     * returns null, the next call looks it up again.
     */
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View)this._$_findViewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }

    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }

    }

    /**
     * Clears the cache after the base teardown so later lookups cannot return views from the
     * destroyed hierarchy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this._$_clearFindViewByIdCache();
    }

    /**
     * Static accessor used by the click handler; it applies the same uninitialized check as the
     * other spinner reads, as does the alarm switch accessor below.
     */
    public static final Spinner access$getSpinnerBreaks$p(StartBreakDialog $this) {
        Spinner spinner = $this.spinnerBreaks;
        if ($this.spinnerBreaks == null) {
            Intrinsics.throwUninitializedPropertyAccessException("spinnerBreaks");
        }

        return spinner;
    }

    public static final Switch access$getAlarmSwitch$p(StartBreakDialog $this) {
        Switch alarm = $this.alarmSwitch;
        if ($this.alarmSwitch == null) {
            Intrinsics.throwUninitializedPropertyAccessException("alarmSwitch");
        }

        return alarm;
    }

    /**
     * Factory holder behind the static newInstance; the Object constructor ignores its argument
     * and delegates to the private one.
     */
    public static final class Companion {
        public final StartBreakDialog newInstance() {
            return new StartBreakDialog();
        }

        private Companion() {
        }

        public Companion(Object $constructor_marker) {
            this();
        }
    }
}
