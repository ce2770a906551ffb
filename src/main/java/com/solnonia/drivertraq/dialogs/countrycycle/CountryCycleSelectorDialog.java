/*
 * Dialog for picking the driver's hours-of-service country and cycle, acting as the passive view
 * of CountryCycleContract. onCreateDialog inflates the layout, grabs the radio group, the two
 * cycle spinners and the buttons, and loads the parallel value arrays before attaching the
 * injected presenter, which at once calls back showUsa or showCanada and showCycles, so those
 * fields must be assigned first. Button listeners are wired in onStart; Save reads the current
 * country and the matching spinner, maps the position to a Cycle through the value array and hands
 * both to the presenter. Cancel asks the presenter, which calls cancelDialog.
 */
package com.solnonia.drivertraq.dialogs.countrycycle;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.button.MaterialButton;
import com.solnonia.drivertraq.dialogs.BaseDialogFragment;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.Cycle;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.di.component.AppComponent;

import java.util.HashMap;

import javax.inject.Inject;

public final class CountryCycleSelectorDialog extends BaseDialogFragment implements CountryCycleContract.View {
    private RadioGroup countryRadioGroup;
    /**
     * Cycle enum names in the same order as the USA spinner's display labels; a spinner position
     * indexes this array directly.
     */
    private String[] hosUsaCycleValues;
    private Spinner cycleUsSpinner;
    private Spinner cycleCanSpinner;
    private MaterialButton cancelBtn;
    private String[] hosCanCycleValues;
    private MaterialButton saveBtn;
    private HashMap viewCache;
    /**
     * Filled by inject or by CountryCycleSelectorInjector; onCreateDialog dereferences it, so it
     * must be set before the dialog is created.
     */
    @Inject
    public CountryCycleContract.Presenter presenter;

    public final CountryCycleContract.Presenter getPresenter() {
        return this.presenter;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = this.requireActivity();
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_country_cycle_selector, null);
        View findViewById = view.findViewById(R.id.countryRadioGroup);
        this.countryRadioGroup = (RadioGroup) findViewById;
        findViewById = view.findViewById(R.id.spinnerUsaCycleType);
        this.cycleUsSpinner = (Spinner) findViewById;
        findViewById = view.findViewById(R.id.spinnerCanCycleType);
        this.cycleCanSpinner = (Spinner) findViewById;
        findViewById = view.findViewById(R.id.cancelBtn);
        this.cancelBtn = (MaterialButton) findViewById;
        findViewById = view.findViewById(R.id.saveBtn);
        this.saveBtn = (MaterialButton) findViewById;
        String[] cycleValues = this.getResources().getStringArray(R.array.hos_cycle_usa_values);
        this.hosUsaCycleValues = cycleValues;
        cycleValues = this.getResources().getStringArray(R.array.hos_cycle_canada_values);
        this.hosCanCycleValues = cycleValues;

        // Attaching triggers showUsa/showCanada and showCycles, which use the spinners and radio
        // group assigned above.
        this.presenter.attachView(this);

        // Registered after attachView, so the initial check made during attach does not call back
        // into the presenter; later taps toggle spinner visibility through onCountryChanged.
        this.countryRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the USA button counts as Canada.
                Country country = checkedId == R.id.countryUsaRb ? Country.USA : Country.Canada;
                CountryCycleSelectorDialog.this.getPresenter().onCountryChanged(country);
            }
        });
        AlertDialog dialog = new AlertDialog.Builder(this.requireContext()).setView(view).create();
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog dialog = (AlertDialog) this.getDialog();
        if (dialog != null) {
            // The listeners are attached only when a dialog exists; the button fields were set in
            // onCreateDialog, which runs before onStart.
            this.saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Country country = countryRadioGroup.getCheckedRadioButtonId() == R.id.countryUsaRb ? Country.USA : Country.Canada;
                    Cycle cycle;
                    if (country == Country.USA) {
                        // The selected position indexes the values array, so options and values
                        // must stay the same length and order; Cycle.valueOf throws
                        // IllegalArgumentException if an entry is not an enum constant name.
                        cycle = Cycle.valueOf(hosUsaCycleValues[cycleUsSpinner.getSelectedItemPosition()]);
                    } else {
                        cycle = Cycle.valueOf(hosCanCycleValues[cycleCanSpinner.getSelectedItemPosition()]);
                    }

                    CountryCycleSelectorDialog.this.getPresenter().saveSelection(country, cycle);
                    // Saving closes the dialog directly, while cancel goes through the presenter,
                    // which ends in cancelDialog.
                    dialog.dismiss();
                }
            });

            this.cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    CountryCycleSelectorDialog.this.getPresenter().onCancel();
                }
            });
        }
    }

    @Override
    public void showCycles(Cycle cycleUsa, Cycle cycleCan) {
        // Each spinner shows the labels from the options array while the selection is matched
        // against the parallel values array.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this.requireContext(), R.array.hos_cycle_usa_options, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        String[] hosUsaCycles = this.getResources().getStringArray(R.array.hos_cycle_usa_values);
        this.cycleUsSpinner.setAdapter(adapter);
        int count = hosUsaCycles.length;

        int i;
        // Selects the first index whose value names cycleUsa, e.g. a match at index 2 calls
        // setSelection(2); with no match the spinner keeps its default first item.
        for (i = 0; i < count; ++i) {
            String value = hosUsaCycles[i];
            if (cycleUsa == Cycle.valueOf(value)) {
                this.cycleUsSpinner.setSelection(i);
                break;
            }
        }

        adapter = ArrayAdapter.createFromResource(this.requireContext(), R.array.hos_cycle_canada_options, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        String[] hosCanCycles = this.getResources().getStringArray(R.array.hos_cycle_canada_values);
        this.cycleCanSpinner.setAdapter(adapter);
        count = hosCanCycles.length;

        // Same matching as for the USA spinner, applied to the Canada values and cycleCan.
        for (i = 0; i < count; ++i) {
            String value = hosCanCycles[i];
            if (cycleCan == Cycle.valueOf(value)) {
                this.cycleCanSpinner.setSelection(i);
                break;
            }
        }
    }

    @Override
    public void showCanada() {
        // Checking the button programmatically also fires the radio group listener once it is
        // registered, which calls back onCountryChanged and this method again.
        this.countryRadioGroup.check(R.id.countryCanRB);
        this.cycleCanSpinner.setVisibility(View.VISIBLE);
        this.cycleUsSpinner.setVisibility(View.GONE);
    }

    @Override
    public void showUsa() {
        this.countryRadioGroup.check(R.id.countryUsaRb);
        this.cycleUsSpinner.setVisibility(View.VISIBLE);
        this.cycleCanSpinner.setVisibility(View.GONE);
    }

    @Override
    public void cancelDialog() {
        // Cancel, not dismiss, so the dialog's cancel path runs; getDialog() is assumed non-null
        // while it is shown.
        this.getDialog().cancel();
    }

    @Override
    protected void inject(AppComponent applicationComponent) {
        // Builds a dialog-scoped component from the app component's equipment builder and injects
        // this fragment, setting the presenter field.
        applicationComponent.getEquipmentComponentBuilder().dialog(this).build().inject(this);
    }

    // Looks views up by id once and caches them until the view is destroyed
    @Override
    public View findViewCached(int resId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // The map is keyed by the boxed resource id; a null lookup result is stored too but reads
        // back as null, so it is searched again next time.
        View v = (View) this.viewCache.get(resId);
        if (v == null) {
            View rootView = this.getView();
            if (rootView == null) {
                // No root view means nothing to search, and nothing is cached.
                return null;
            }

            v = rootView.findViewById(resId);
            this.viewCache.put(resId, v);
        }

        return v;
    }

    @Override
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the view is destroyed so later lookups do not return views from the old
        // hierarchy.
        this.clearViewCache();
    }
}
