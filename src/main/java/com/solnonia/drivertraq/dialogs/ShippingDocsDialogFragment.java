/*
 * Dialog for editing the shipping-document manifest number and shipper commodity of the driver
 * daily that covers the current time. onAttach loads that daily and builds a change observer on
 * it, which is registered only between onResume and onPause. onCreateDialog binds the form fields,
 * sets the optional title from the arguments and fills the fields from the daily. When the
 * observer reports a change, the daily is reloaded, a message dialog tells the driver, and the
 * fields are refilled. OK sends the typed values to the target fragment through onActivityResult;
 * neither button writes to the daily itself.
 */
package com.solnonia.drivertraq.dialogs;

import com.solnonia.vtlib.R;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IModel;
import com.solnonia.hvat.observer.ModelChangeObserver;
import com.solnonia.vtlib.dialogs.MessageDialog;
import com.solnonia.vtlib.provider.dao.DriverDailyProvider;
import com.solnonia.vtlib.provider.dao.ModelContentDao;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

public final class ShippingDocsDialogFragment  extends BaseDialogFragment implements ModelChangeObserver.DataChangedListener {

    public static final Companion companion = new Companion(null);

    /**
     * Shortcut for companion.newInstance; the title must not be null.
     */
    public static ShippingDocsDialogFragment newInstance(String title) {
        return companion.newInstance(title);
    }

    /**
     * Daily at the moment of attaching; replaced by onValuesChanged when a newer copy arrives.
     */
    private IDriverDaily daily;
    private TextView optionalTitle;
    private ModelContentDao<IDriverDaily> driverDailyDbHelper;
    private EditText manifestNumberET;
    private EditText shipperCommodityET;

    /**
     * Created in onAttach. onResume registers it and onPause unregisters it, so changes are
     * reported only while the fragment is resumed.
     */
    private ModelChangeObserver<IDriverDaily> driverDailyDataChangeHelper;

    private final String TAG = ShippingDocsDialogFragment.class.getSimpleName();

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        super.onAttach(context);
        DateTime now = DateTime.now();
        Intrinsics.checkExpressionValueIsNotNull(now, "DateTime.now()");
        // Read once at attach time; later lifecycle calls do not refresh it, only onValuesChanged
        // does.
        this.daily = getAlgorithm().getDailyAt(now);

        DriverDailyProvider driverDailyProvider = getAppComponent().getDriverDailyProvider();
        Intrinsics.checkExpressionValueIsNotNull(driverDailyProvider, "appComponent.driverDailyDbHelper");
        this.driverDailyDbHelper = (ModelContentDao<IDriverDaily>) driverDailyProvider;
        ContentResolver contentResolver = getAppContext().getContentResolver();
        Intrinsics.checkExpressionValueIsNotNull(contentResolver, "appContext.contentResolver");
        ModelContentDao<IDriverDaily> driverDailyDao = this.driverDailyDbHelper;
        if (driverDailyDao == null) {
            Intrinsics.throwUninitializedPropertyAccessException("driverDailyDbHelper");
        }
        IDriverDaily iDriverDaily = this.daily;
        if (iDriverDaily == null) {
            Intrinsics.throwUninitializedPropertyAccessException("daily");
        }
        IModel model = (IModel) iDriverDaily;
        // Watches this daily through the content resolver and reports to this fragment as its
        // DataChangedListener.
        this.driverDailyDataChangeHelper = new ModelChangeObserver<>(contentResolver, driverDailyDao, model, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ModelChangeObserver modelChangeObserver = this.driverDailyDataChangeHelper;
        if (modelChangeObserver == null) {
            Intrinsics.throwUninitializedPropertyAccessException("driverDailyDataChangeHelper");
        }
        modelChangeObserver.register();
    }

    @Override
    public void onPause() {
        super.onPause();
        ModelChangeObserver modelChangeObserver = this.driverDailyDataChangeHelper;
        if (modelChangeObserver == null) {
            Intrinsics.throwUninitializedPropertyAccessException("driverDailyDataChangeHelper");
        }
        modelChangeObserver.unregister();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity requireActivity = requireActivity();
        Intrinsics.checkExpressionValueIsNotNull(requireActivity, "requireActivity()");
        View form = requireActivity.getLayoutInflater().inflate(R.layout.dialog_driver_option_shipping_docs, null);

        form.findViewById(R.id.shippingDocsOkBtn).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                Intent intent = new Intent();
                // Sends the typed text unchanged; an empty field sends an empty string.
                intent.putExtra("manifestNumber", ShippingDocsDialogFragment.this.manifestNumberET.getText().toString());
                intent.putExtra("shipperCommodity", ShippingDocsDialogFragment.this.shipperCommodityET.getText().toString());
                Fragment targetFragment = ShippingDocsDialogFragment.this.getTargetFragment();
                if (targetFragment != null) {
                    // Result code -1 is Activity.RESULT_OK, and the target reads the two extras.
                    // With no target fragment the values are dropped and the dialog just closes.
                    targetFragment.onActivityResult(ShippingDocsDialogFragment.this.getTargetRequestCode(), -1, intent);
                }
                ShippingDocsDialogFragment.this.dismiss();
            }
        });
        form.findViewById(R.id.shippingDocsCancelBtn).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                ShippingDocsDialogFragment.this.dismiss();
            }
        });
        // Fields are bound after the button listeners are set; the listeners read them only on
        // click, by which time they are bound.
        View findViewById = form.findViewById(R.id.manifestNumberET);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "form.findViewById(R.id.manifestNumberET)");
        this.manifestNumberET = (EditText) findViewById;
        View findViewById2 = form.findViewById(R.id.shipperCommodityET);
        Intrinsics.checkExpressionValueIsNotNull(findViewById2, "form.findViewById(R.id.shipperCommodityET)");
        this.shipperCommodityET = (EditText) findViewById2;
        View findViewById3 = form.findViewById(R.id.shipdocsOptionalTitle);
        Intrinsics.checkExpressionValueIsNotNull(findViewById3, "form.findViewById(R.id.shipdocsOptionalTitle)");
        this.optionalTitle = (TextView) findViewById3;
        TextView textView = this.optionalTitle;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("optionalTitle");
        }
        Bundle arguments = getArguments();
        // Title comes from ARG_OPTION_TITLE, set by newInstance; with no arguments the title view
        // is cleared.
        textView.setText(arguments != null ? arguments.getString("ARG_OPTION_TITLE") : null);
        // Must run after both edit texts are bound above, because updateViews throws if either one
        // is unset.
        updateViews();

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setView(form);
        AlertDialog create = builder.create();
        Intrinsics.checkExpressionValueIsNotNull(create, "builder.create()");
        return (Dialog) create;
    }

    @Override
    public void onValuesChanged(long permission, long model) {
        ModelContentDao<IDriverDaily> modelContentDao = this.driverDailyDbHelper;
        if (modelContentDao == null) {
            Intrinsics.throwUninitializedPropertyAccessException("driverDailyDbHelper");
        }
        IDriverDaily findById = modelContentDao.findById(permission);
        if (findById != null) {
            this.daily = findById;
            // The refresh that follows replaces any text the driver has typed with the downloaded
            // values.
            MessageDialog newInstance = MessageDialog.Companion.newInstance("Driver Daily Updated", "A more recent version of this driver daily has been downloaded. The display will now update.", "OK", null);
            newInstance.show(requireFragmentManager(), null);
            updateViews();
            return;
        }
        throw new RuntimeException(this.TAG + " daily");
    }

    /**
     * Copies the manifest and shipper commodity from the current daily into the two edit texts;
     * onCreateDialog must have bound them first.
     */
    private final void updateViews() {
        EditText editText = this.manifestNumberET;
        if (editText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("manifestNumberET");
        }
        IDriverDaily iDriverDaily = this.daily;
        if (iDriverDaily == null) {
            Intrinsics.throwUninitializedPropertyAccessException("daily");
        }
        editText.setText(iDriverDaily.getShippingDocsManifest());
        EditText editText2 = this.shipperCommodityET;
        if (editText2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("shipperCommodityET");
        }
        IDriverDaily iDriverDaily2 = this.daily;
        if (iDriverDaily2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("daily");
        }
        editText2.setText(iDriverDaily2.getShippingDocsShipperCommodity());
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(Object defaultConstructorMarker) {
            this();
        }

        /**
         * Stores the title under ARG_OPTION_TITLE, so it survives when the fragment is re-created
         * from its arguments.
         */
        public final ShippingDocsDialogFragment newInstance(String title) {
            Intrinsics.checkParameterIsNotNull(title, "title");
            Bundle args = new Bundle();
            ShippingDocsDialogFragment fragment = new ShippingDocsDialogFragment();
            args.putString("ARG_OPTION_TITLE", title);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
