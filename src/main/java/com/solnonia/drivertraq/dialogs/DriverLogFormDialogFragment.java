/*
 * Shows a driver's daily log for one date in an editable form and saves the text fields back
 * through DriverLogFormViewModel. onAttach injects the factory, obtains the ViewModel and observes
 * its daily LiveData. onCreateDialog binds the views, wires the save, cancel and switch-equipment
 * buttons, and sets the ViewModel's selected date from the "editDate" argument, which loads a
 * daily when the date differs from the one held. Each daily delivered through the LiveData is
 * written into the fields by fillForm. Vehicle and trailer names are only displayed and are not
 * passed to saveLogForm.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.events.SingleUseValue;

import dagger.android.support.AndroidSupportInjection;

import java.util.HashMap;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public final class DriverLogFormDialogFragment extends BaseDialogFragment {
    /**
     * Id-to-view cache for findViewCached; created lazily on the first lookup and emptied in
     * onDestroyView.
     */
    private HashMap viewCache;
    /**
     * Public so LogFormMembersInjector can assign it; onAttach reads it right after
     * AndroidSupportInjection.inject and throws if it is still null.
     */
    public ViewModelProvider.Factory viewModelFactory;
    /**
     * Obtained in onAttach; the save and switch-equipment listeners use it without a null check.
     */
    private DriverLogFormViewModel driverLogFormViewModel;
    /**
     * The view fields stay null until onCreateDialog binds them; fillForm's null checks throw an
     * uninitialized-property exception naming the field, so no daily may be filled in before the
     * dialog is built.
     */
    private EditText etCarrier;

    private EditText etCarrierDotNumber;
    private EditText etDriver;
    private EditText etShippingDocsManifest;
    private EditText etShippingDocsShipperCommodity;
    private EditText etVehicleName;
    private EditText etTrailerName;
    private Button saveBtn;
    private Button cancelBtn;
    private Button switchEquipmentBtn;

    /**
     * Note that the fields are filled from the daily's getters (for example, etCarrier shows
     * getCarrier), and saveLogForm writes them back through the matching setters; keep the two
     * lists aligned when changing either.
     */
    private void fillForm(IDriverDaily driverDaily) {
        EditText editText = etCarrier;
        if (editText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("etCarrier");
        }
        editText.setText(driverDaily.getCarrier());
        editText = etCarrierDotNumber;
        if (editText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("etCarrierDotNumber");
        }
        editText.setText(driverDaily.getCarrierDotNumber());
        editText = etDriver;
        if (editText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("etDriver");
        }
        editText.setText(driverDaily.getDriverFullName());
        editText = etShippingDocsManifest;
        if (editText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("etShippingDocsManifest");
        }
        editText.setText(driverDaily.getShippingDocsManifest());
        editText = etShippingDocsShipperCommodity;
        if (editText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("etShippingDocsShipperCommodity");
        }
        editText.setText(driverDaily.getShippingDocsShipperCommodity());
        fillVehicleAndTrailer(driverDaily);
    }

    /**
     * Writes the primary asset's name into etVehicleName and a summary of getTrailersAttached into
     * etTrailerName; neither field is read back when saving.
     */
    private void fillVehicleAndTrailer(IDriverDaily driverDaily) {
        IAsset vehicle = driverDaily.getPrimaryAsset();
        EditText editText = etVehicleName;
        if (editText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("etVehicleName");
        }
        String vehicleName;
        if (vehicle != null) {
            vehicleName = vehicle.getName();
        } else {
            vehicleName = null;
        }
        // Missing vehicle or missing name both show as an empty string.
        if (vehicleName == null) {
            vehicleName = "";
        }

        editText.setText(vehicleName);

        final List<IAsset> trailersList = driverDaily.getTrailersAttached();
        final String trailerNames;
        final String joinedNames;
        // No trailers shows the localized "none" text; otherwise names are joined with ",", for
        // example two trailers "T1" and "T2" give "T1,T2".
        if (trailersList.isEmpty()) {
            trailerNames = getAppContext().getResources().getString(R.string.none);
        } else {
            final String separator = ",";
            // AssetNameMapper turns each trailer into its name; the limit of -1 means every
            // trailer is included, so the "..." truncation text is not used.
            final Function1 transform = AssetNameMapper.INSTANCE;
            // Joins the trailer names; mask 30 keeps the defaults of the unset arguments
            joinedNames = kotlin.collections.CollectionsKt.joinToString((Iterable) trailersList, (CharSequence) separator, "", "", -1, "...", (Function1) transform);
            trailerNames = joinedNames;
        }
        editText = etTrailerName;
        if (editText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("etTrailerName");
        }
        editText.setText(trailerNames);
    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Injection must come before viewModelFactory is read a few lines below; with a null
        // factory the check after super.onAttach throws.
        AndroidSupportInjection.inject((Fragment) this);
        super.onAttach(context);
        ViewModelProvider.Factory factory = this.viewModelFactory;
        if (factory == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModelFactory");
        }

        // Scoped to this fragment, so the same ViewModel, with its selected date and loaded daily,
        // is returned when the fragment is recreated after a configuration change.
        driverLogFormViewModel = ViewModelProviders.of((Fragment) this, factory).get(DriverLogFormViewModel.class);
        Intrinsics.checkExpressionValueIsNotNull(driverLogFormViewModel, "ViewModelProviders.of(th\u2026ormViewModel::class.java)");
        // Registered with the fragment as lifecycle owner, so values are delivered only while it
        // is at least started; by then onCreateDialog has bound the fields fillForm writes to.
        driverLogFormViewModel.getDailyLiveData().observe(this, (Observer) (new Observer<SingleUseValue<? extends IDriverDaily>>() {
            @Override
            public final void onChanged(SingleUseValue<? extends IDriverDaily> value) {
                if (value != null) {
                    IDriverDaily log = (IDriverDaily) value.take();
                    if (log != null) {
                        fillForm(log);
                    }
                }

            }
        }));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = requireActivity();
        Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        // Inflated without a parent because the AlertDialog built at the end hosts this view
        // through setView.
        View form = layoutInflater.inflate(R.layout.dialog_drivertraq_log_form, null);
        View found = form.findViewById(R.id.etCarrier);
        Intrinsics.checkExpressionValueIsNotNull(found, "form.findViewById(R.id.etCarrier)");
        etCarrier = (EditText) found;
        found = form.findViewById(R.id.etCarrierDotNumber);
        Intrinsics.checkExpressionValueIsNotNull(found, "form.findViewById(R.id.etCarrierDotNumber)");
        etCarrierDotNumber = (EditText) found;
        found = form.findViewById(R.id.etDriver);
        Intrinsics.checkExpressionValueIsNotNull(found, "form.findViewById(R.id.etDriver)");
        etDriver = (EditText) found;
        found = form.findViewById(R.id.etShippingDocsManifest);
        Intrinsics.checkExpressionValueIsNotNull(found, "form.findViewById(R.id.etShippingDocsManifest)");
        etShippingDocsManifest = (EditText) found;
        found = form.findViewById(R.id.etShippingDocsShipperCommodity);
        Intrinsics.checkExpressionValueIsNotNull(found, "form.findViewById(R.id.e\u2026pingDocsShipperCommodity)");
        etShippingDocsShipperCommodity = (EditText) found;
        found = form.findViewById(R.id.etVehicleName);
        Intrinsics.checkExpressionValueIsNotNull(found, "form.findViewById(R.id.etVehicleName)");
        etVehicleName = (EditText) found;
        found = form.findViewById(R.id.etTrailerName);
        Intrinsics.checkExpressionValueIsNotNull(found, "form.findViewById(R.id.etTrailerName)");
        etTrailerName = (EditText) found;
        found = form.findViewById(R.id.logFormSaveBtn);
        Intrinsics.checkExpressionValueIsNotNull(found, "form.findViewById(R.id.logFormSaveBtn)");
        saveBtn = (Button) found;
        Button button = saveBtn;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("saveBtn");
        }

        button.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                String manifestNo = etShippingDocsManifest.getText().toString();
                String shipperCommodity = etShippingDocsShipperCommodity.getText().toString();
                // Argument order must match saveLogForm: carrier, carrier dot number, driver full
                // name, manifest, shipper commodity; blank fields arrive as empty strings.
                driverLogFormViewModel.saveLogForm(etCarrier.getText().toString(), etCarrierDotNumber.getText().toString(), etDriver.getText().toString(), manifestNo, shipperCommodity);
                // The dialog closes right after the save call, even when saveLogForm did nothing
                // because no daily was loaded.
                getDialog().dismiss();
            }
        });
        found = form.findViewById(R.id.logFormCancelBtn);
        Intrinsics.checkExpressionValueIsNotNull(found, "form.findViewById(R.id.logFormCancelBtn)");
        cancelBtn = (Button) found;
        button = cancelBtn;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cancelBtn");
        }

        button.setOnClickListener((new View.OnClickListener() {
            public final void onClick(View it) {
                // Closes without saving; text typed into the fields is dropped.
                getDialog().dismiss();
            }
        }));
        found = form.findViewById(R.id.btnSwitchEquipment);
        Intrinsics.checkExpressionValueIsNotNull(found, "form.findViewById(R.id.btnSwitchEquipment)");
        switchEquipmentBtn = (Button) found;
        button = switchEquipmentBtn;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("switchEquipmentBtn");
        }

        button.setOnClickListener((new View.OnClickListener() {
            // Opens SwitchEquipmentDialog with the date currently selected in the ViewModel, not a
            // date of its own.
            public final void onClick(View it) {
                // Static default-argument overload; mask 48 leaves the last two arguments at their defaults
                SwitchEquipmentDialog.Companion.newInstance(false, driverLogFormViewModel.getSelectedDate(), false, SwitchEquipmentDialog.DialogMode.SWITCH, null, -1L).show(requireFragmentManager(), "switchTruckDialogFragment");
            }
        }));
        // The "editDate" argument written by Companion.newInstance is a LocalDate string, or empty
        // when no date was given; a missing bundle or key counts as empty too.
        String newEdLogDate = null;
        Bundle args = this.getArguments();
        if (args != null) {
            newEdLogDate = args.getString("editDate");
        }

        LocalDate editDate;
        if (TextUtils.isEmpty((CharSequence) newEdLogDate)) {
            // An empty date falls back to the current moment converted to a day by
            // getAlgorithm().toLocalDate.
            editDate = this.getAlgorithm().toLocalDate(DateTime.now());
        } else {
            // Parses the ISO form that LocalDate.toString produced in newInstance; any other text
            // would make parse throw.
            editDate = LocalDate.parse(newEdLogDate);
        }

        // Setting the date is what loads the daily: the ViewModel emits a new value only when this
        // date differs from the held daily's, and the observer from onAttach then fills the form.
        driverLogFormViewModel.setSelectedDate(editDate);
        AlertDialog dialog = (new AlertDialog.Builder(this.requireContext())).setView((View) form).create();
        Intrinsics.checkExpressionValueIsNotNull(dialog, "builder.create()");
        return (Dialog) dialog;
    }

    public static final DriverLogFormDialogFragment.Companion Companion = new DriverLogFormDialogFragment.Companion(null);


    public static final class Companion {
        /**
         * Stores the date under "editDate" as its string form; a null date becomes an empty
         * string, which onCreateDialog reads as the current day.
         */
        public final DriverLogFormDialogFragment newInstance(LocalDate localDate) {
            Bundle args = new Bundle();

            String editDate;
            if (localDate != null) {
                editDate = localDate.toString();
            } else {
                editDate = null;
            }

            if (editDate == null) {
                editDate = "";
            }

            args.putString("editDate", editDate);
            DriverLogFormDialogFragment fragment = new DriverLogFormDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }

        private Companion() {
        }

        /**
         * The argument is ignored; this constructor delegates to the private one and is what the
         * static Companion field uses.
         */
        public Companion(Object marker) {
            this();
        }
    }

    @Override
    public View findViewCached(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(Integer.valueOf(i));
        // A cached null counts as a miss, so an id that was not found is looked up again on every
        // call.
        if (view == null) {
            View rootView = this.getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(i);
            viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the view is destroyed so later lookups cannot return views from the old
        // hierarchy.
        this.clearViewCache();
    }
}
