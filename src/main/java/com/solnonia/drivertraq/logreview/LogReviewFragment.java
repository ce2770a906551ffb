/*
 * Runs the roadside inspection start screen, where the driver can start an inspection, pick a
 * display language, open help pages, transfer vehicle data or email recent certified daily logs.
 * On each resume, updateViews sets reviewDays from the user's country and shows or hides the
 * data-transfer section by country and by the selected asset's regulation mode. Emailing runs in
 * stages: the email button opens a confirmation dialog targeted at this fragment with request code
 * 0, then onActivityResult reloads the certified dailies, and handleSelectedDailies either emails
 * them at once or asks the PdfGenerateFragment to generate logs. onResult emails once that
 * generator reports all done, so reviewDays, pdfFragment and driverDailyUtil are shared across
 * these steps.
 */
package com.solnonia.drivertraq.logreview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.solnonia.drivertraq.user_help.UserHelpActivity;
import com.solnonia.drivertraq.user_help.UserHelpFragment;
import com.solnonia.fmcsa.transfer.SelectVehicleToTransferFragment;
import com.solnonia.hos.exemptions.HosExemptions;
import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.dialogs.ConfirmationDialog;
import com.solnonia.vtlib.dialogs.MessageDialog;
import com.solnonia.vtlib.form.dailylog.PdfGenerateFragment;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.impl.VtLanguage;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.util.BaseFragment;
import com.solnonia.vtlib.util.DriverDailyManager;
import com.solnonia.vtlib.util.EmailLogsSender;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public final class LogReviewFragment extends BaseFragment implements PdfGenerateFragment.ResultListener {
    public static final Companion companion = new Companion((Object) null);
    /**
     * Number of past days, besides today, whose dailies are loaded; it stays 0 until the first
     * onResume, so loading before then covers only today's log date.
     */
    private int reviewDays;

    private TextView reviewLogsLabel;
    private TextView emailLogsLabel;
    private LinearLayout dataTransferWrapper;
    private TextView regulationModeAobrdTv;
    private TextView regulationModeEldTv;

    /**
     * Generator found or added under the tag pdfDriverTraqFragment in onAttach; onResult and
     * handleSelectedDailies still check it for null.
     */
    private PdfGenerateFragment pdfFragment;

    /**
     * Taken from the app component in onCreate and used by both emailing paths.
     */
    private DriverDailyManager driverDailyUtil;
    /**
     * Lazily created map from view id to found view, emptied in onDestroyView.
     */
    private HashMap cachedViews;

    /**
     * Static bridge that lets the anonymous listeners reach the private loader; each call reloads
     * from the HOS algorithm, so the email button loads the dailies twice.
     */
    public static final List getDriverDailies(LogReviewFragment fragment) {
        return fragment.loadDriverDailies();
    }

    public static final void showHelpPage(LogReviewFragment fragment, String url) {
        fragment.openUrl(url);
    }

    /**
     * Builds the log dates from today back to today minus reviewDays with both ends included,
     * looks up the daily for each date, and keeps only certified ones, newest first. Example: with
     * reviewDays 7 and a log date of the 10th, the dates run from the 10th down to the 3rd, eight
     * in all, and zero to eight dailies come back.
     */
    private final List<IDriverDaily> loadDriverDailies() {
        IHosAlgorithm driverHosAlgorithm = getHosAlg();
        DateTime time = DateTime.now();
        LocalDate today = driverHosAlgorithm.getLogDate(time);

        // IntRange is inclusive, so this yields reviewDays + 1 offsets starting at 0.
        Iterable<Integer> iterable = (Iterable) new IntRange(0, reviewDays);
        Collection result = (Collection) (new ArrayList<LocalDate>(CollectionsKt.collectionSizeOrDefault(iterable, 10)));
        Iterator iterator = iterable.iterator();

        while (iterator.hasNext()) {
            result.add(today.minusDays(((IntIterator) iterator).nextInt()));
        }

        iterable = (Iterable) ((List) result);
        result = (Collection) (new ArrayList<Object>(CollectionsKt.collectionSizeOrDefault(iterable, 10)));

        for (Object o1 : iterable) {
            LocalDate it = (LocalDate) o1;
            result.add(getHosAlg().getDriverDaily(it));
        }

        iterable = (Iterable) ((List) result);
        result = (Collection) (new ArrayList<IDriverDaily>());

        // Only certified dailies are kept
        for (Object element : iterable) {
            if (((IDriverDaily) element).isCertified()) {
                result.add(element);
            }
        }

        return (List) result;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Looks for a generator left under the same tag by an earlier attach.
        Fragment fragment = requireFragmentManager().findFragmentByTag("pdfDriverTraqFragment");
        pdfFragment = (PdfGenerateFragment) fragment;
        // A new generator is added when none is found or the found one has no target fragment; a
        // found one with a target is reused without its listener being set again.
        if (pdfFragment == null || pdfFragment.getTargetFragment() == null) {
            PdfGenerateFragment generateFragment = PdfGenerateFragment.Companion.newInstance(PdfGenerateFragment.GenerationType.MISSING_PDF);
            generateFragment.setResultListener((PdfGenerateFragment.ResultListener) this);
            requireFragmentManager().beginTransaction().add((Fragment) generateFragment, "pdfDriverTraqFragment").commit();
            // The reference is kept at once, because commit only schedules the add.
            pdfFragment = generateFragment;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives activity recreation, such as the recreate done by the language
        // buttons, so its fields keep their values.
        this.setRetainInstance(true);
        DriverDailyManager driverDailyManager = getAppComponent().getDriverDailyManager();
        driverDailyUtil = driverDailyManager;
        // Marks the device as being in roadside inspection mode whenever this fragment is created.
        getAppComponent().getDevicePreferences().setRoadsideInspectionMode(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.roadside_inspection_start_fragment, container, false);
        setupLanguageButtons(view);

        MaterialButton startInspectionButton = view.findViewById(R.id.startInspectionBtn);
        MaterialButton dataTransferButton = view.findViewById(R.id.dataTransferBtn);
        MaterialButton emailLogsButton = view.findViewById(R.id.emailLogsBtn);
        // These views are kept in fields for updateViews, which runs in onResume after this
        // method.
        View findViewById = view.findViewById(R.id.dataTransferWrapper);
        dataTransferWrapper = (LinearLayout) findViewById;
        findViewById = view.findViewById(R.id.regulationModeAobrdTv);
        regulationModeAobrdTv = (TextView) findViewById;
        findViewById = view.findViewById(R.id.regulationModeEldTv);
        regulationModeEldTv = (TextView) findViewById;

        startInspectionButton.setOnClickListener((OnClickListener) (new OnClickListener() {
            @Override
            public final void onClick(View it) {
                startActivity(new Intent((Context) getActivity(), RoadsideInspectionActivity.class));
            }
        }));

        dataTransferButton.setOnClickListener((OnClickListener) (new OnClickListener() {
            @Override
            public void onClick(View it) {
                SelectVehicleToTransferFragment vehicleToTransferFragment = SelectVehicleToTransferFragment.Companion.newInstance();
                vehicleToTransferFragment.show(requireFragmentManager(), "SelectVehicleToTransferDialog");

                // Both outcomes dismiss the dialog and open an EmailLogsSender with the dialog's
                // message and this fragment's root view.
                vehicleToTransferFragment.setListener(new SelectVehicleToTransferFragment.Listener() {
                    @Override
                    public void onConfirm(String message, Dialog dialog) {
                        dialog.dismiss();
                        Context context = LogReviewFragment.this.requireContext();

                        new EmailLogsSender(context, view, message).show();
                    }

                    @Override
                    public void onCancel(String message, Dialog dialog) {
                        dialog.dismiss();
                        Context context = LogReviewFragment.this.requireContext();

                        new EmailLogsSender(context, view, message).show();
                    }
                });
            }
        }));

        emailLogsButton.setOnClickListener((OnClickListener) (new OnClickListener() {
            @Override
            public final void onClick(View it) {
                // With no certified dailies in the review window, an error dialog is shown instead
                // of the confirmation.
                if (!getDriverDailies(LogReviewFragment.this).isEmpty()) {
                    String string = getString(R.string.warning_email_driver_logs_message);
                    // The count fills the message template; for example, 5 certified dailies put 5
                    // into the warning text.
                    Object[] args = new Object[]{getDriverDailies(LogReviewFragment.this).size()};
                    String message = String.format(string, Arrays.copyOf(args, args.length));
                    ConfirmationDialog confirmationDialog = ConfirmationDialog.newInstance(getString(R.string.warning_email_driver_logs_title), message, getString(R.string.proceed), getString(R.string.cancel));
                    // Request code 0 is the one onActivityResult checks before starting the email
                    // flow.
                    confirmationDialog.setTargetFragment((Fragment) LogReviewFragment.this, 0);
                    confirmationDialog.show(requireFragmentManager(), getTag());
                } else {
                    MessageDialog.Companion.newInstance(getString(R.string.error_no_certified_logs_title), getString(R.string.error_no_certified_logs_message), null, (android.os.Bundle) null).show(getFragmentManager(), getTag());
                }
            }
        }));

        view.findViewById(R.id.viewEmailInstructionsTv).setOnClickListener((OnClickListener) (new OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The email instructions link opens the AOBRD help page, while the next listener
                // opens the ELD data transfer page.
                String string = getString(R.string.aobrd_on_board_url);
                showHelpPage(LogReviewFragment.this, string);
            }
        }));

        view.findViewById(R.id.viewDataTransferInstructionsTv).setOnClickListener((OnClickListener) (new OnClickListener() {
            @Override
            public final void onClick(View it) {
                String string = getString(R.string.eld_data_transfer_url);
                showHelpPage(LogReviewFragment.this, string);
            }
        }));

        // These labels receive the reviewDays text in updateViews.
        findViewById = view.findViewById(R.id.reviewLogsLabel);
        reviewLogsLabel = (TextView) findViewById;
        findViewById = view.findViewById(R.id.emailLogsLabel);
        emailLogsLabel = (TextView) findViewById;
        return view;
    }

    /**
     * Opens the given URL inside UserHelpActivity rather than an outside browser.
     */
    private final void openUrl(String url) {
        Intent intent = new Intent(getAppContext(), UserHelpActivity.class);
        intent.putExtra(UserHelpFragment.Companion.getPageUrlArgKey(), url);
        // FLAG_ACTIVITY_NEW_TASK, because the intent is built from the application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
    }

    /**
     * Recomputes reviewDays and then refreshes the labels and the visibility of the regulation
     * mode and data-transfer views.
     */
    private final void updateViews() {
        IHosAlgorithm driverHosAlgorithm = getHosAlg();
        DateTime time = DateTime.now();
        IDriverDaily driverDaily = driverHosAlgorithm.getDriverDailyAt(time);
        // Number of past days to review depends on the driver's country
        reviewDays = getUserPrefs().getCountry() == Country.USA ? 7 : new HosExemptions(driverDaily, Country.Canada).hasCanOilWellServicePermit() ? 24 : 14;
        TextView textView = reviewLogsLabel;
        String string = getString(R.string.ri_review_logs_description);
        Object[] data = new Object[]{reviewDays};
        String message = String.format(string, Arrays.copyOf(data, data.length));
        textView.setText((CharSequence) message);
        textView = emailLogsLabel;
        string = getString(R.string.ri_email_logs_description);
        data = new Object[]{reviewDays};
        message = String.format(string, Arrays.copyOf(data, data.length));
        textView.setText((CharSequence) message);
        IAsset asset = getAppState().getSelectedAsset();
        // With no selected asset or no mode on it, ELD is assumed.
        RegulationMode regulationMode = asset != null ? asset.getRegulationMode() : null;
        if (regulationMode == null) {
            regulationMode = RegulationMode.ELD;
        }
        switch (regulationMode) {
            case AOBRD:
                dataTransferWrapper.setVisibility(View.GONE);
                regulationModeAobrdTv.setVisibility(View.VISIBLE);
                regulationModeEldTv.setVisibility(View.GONE);
                break;
            case ELD:
            default:
                dataTransferWrapper.setVisibility(View.VISIBLE);
                regulationModeAobrdTv.setVisibility(View.GONE);
                regulationModeEldTv.setVisibility(View.VISIBLE);
                break;
        }
        // Canada hides data transfer even in ELD mode, overriding the switch above.
        if (getUserPrefs().getCountry() == Country.Canada) {
            dataTransferWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the four language buttons, then highlights the one matching the default locale.
     */
    private final void setupLanguageButtons(View view) {
        View langEn = view.findViewById(R.id.langEnLL);
        View langEs = view.findViewById(R.id.langEsLL);
        View langFr = view.findViewById(R.id.langFrLL);
        View langSr = view.findViewById(R.id.langSrLL);
        VtDevicePreferences prefs = getAppComponent().getDevicePreferences();

        // Each button stores its language and recreates the activity so the screen is rebuilt in
        // that language.
        langEn.setOnClickListener((OnClickListener) (new OnClickListener() {
            @Override
            public final void onClick(View it) {
                VtLanguage selectedLanguage = VtLanguage.ENGLISH;
                prefs.setRoadsideScreenVtLanguage(selectedLanguage);
                requireActivity().recreate();
            }
        }));
        langFr.setOnClickListener((OnClickListener) (new OnClickListener() {
            @Override
            public final void onClick(View it) {
                VtLanguage selectedLanguage = VtLanguage.CANADA_FRENCH;
                prefs.setRoadsideScreenVtLanguage(selectedLanguage);
                requireActivity().recreate();
            }
        }));
        langEs.setOnClickListener((OnClickListener) (new OnClickListener() {
            @Override
            public final void onClick(View it) {
                VtLanguage selectedLanguage = VtLanguage.MEXICO_SPANISH;
                prefs.setRoadsideScreenVtLanguage(selectedLanguage);
                requireActivity().recreate();
            }
        }));
        langSr.setOnClickListener((OnClickListener) (new OnClickListener() {
            @Override
            public final void onClick(View it) {
                VtLanguage selectedLanguage = VtLanguage.SERBIAN;
                prefs.setRoadsideScreenVtLanguage(selectedLanguage);
                requireActivity().recreate();
            }
        }));
        // All buttons start dimmed, and only the current language is raised to full opacity below.
        langEn.setAlpha(0.4F);
        langEs.setAlpha(0.4F);
        langFr.setAlpha(0.4F);
        langSr.setAlpha(0.4F);

        // The language derived from the default locale is written back to the preferences each
        // time the view is built.
        Locale locale = Locale.getDefault();
        VtLanguage selectedLanguage = VtLanguage.Companion.fromLocale(locale);
        prefs.setRoadsideScreenVtLanguage(selectedLanguage);

        // Highlight the button of the current language
        switch (selectedLanguage) {
            case CANADA_FRENCH:
                langFr.setAlpha(1.0F);
                break;
            case MEXICO_SPANISH:
                langEs.setAlpha(1.0F);
                break;
            case SERBIAN:
                langSr.setAlpha(1.0F);
                break;
            // English and any other language returned by fromLocale highlight the English button.
            default:
                langEn.setAlpha(1.0F);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running this on each resume means reviewDays reflects the current country before any
        // email is sent.
        updateViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the confirmed email dialog, request code 0 with RESULT_OK, starts the flow; the
        // dailies are loaded again rather than reused from the click.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            List selectedDailies = loadDriverDailies();
            handleSelectedDailies(selectedDailies);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResult(int requestCode, String pdfToken, LocalDate editDate) {
        // The request code, token and date are not used; once the generator reports all done, the
        // freshly loaded certified dailies are emailed, not just the ones generated.
        PdfGenerateFragment generateFragment = pdfFragment;
        if (generateFragment != null && generateFragment.isAllDone()) {
            DriverDailyManager driverDailyUtil = this.driverDailyUtil;
            driverDailyUtil.emailDailyLogs(getUserSession(), loadDriverDailies());
        }
    }

    // Generates the PDFs still needed before emailing; emails right away when none are needed
    private final void handleSelectedDailies(List<? extends IDriverDaily> dailies) {
        // Keeps the dailies for which hasDiagUnidentifiedEvents is false.
        Iterable iterable = (Iterable) dailies;
        Collection result = (Collection) (new ArrayList());
        for (Object o : iterable) {
            IDriverDaily it = (IDriverDaily) o;
            if (!DriverDailyManager.Companion.hasDiagUnidentifiedEvents(it)) {
                result.add(o);
            }
        }

        iterable = (Iterable) ((List) result);
        // Maps the kept dailies to their log dates; for example, three dailies with one flagged
        // give two dates for generateLogs.
        result = (Collection) (new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10)));

        for (Object o : iterable) {
            IDriverDaily it = (IDriverDaily) o;
            result.add(it.getLocalDate());
        }

        List list = (List) result;
        // When every daily is flagged, or none were passed, the full list goes straight to email
        // without generation.
        if (list.isEmpty()) {
            driverDailyUtil.emailDailyLogs(getUserSession(), dailies);
        } else {
            PdfGenerateFragment generateFragment = pdfFragment;
            // With no generator reference, nothing is sent on this path.
            if (generateFragment != null)
                generateFragment.generateLogs(list);
        }
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        if (this.cachedViews != null) {
            this.cachedViews.clear();
        }
    }

    @Override
    public View _$_findCachedViewById(int id) {
        if (this.cachedViews == null) {
            this.cachedViews = new HashMap();
        }
        View cachedView = (View) this.cachedViews.get(id);

        // Entries that are missing or null are looked up again each time.
        if (cachedView == null) {
            View view = getView();
            // When there is no view, null is returned and nothing is cached.
            if (view == null) {
                return null;
            }

            cachedView = view.findViewById(id);
            this.cachedViews.put(id, cachedView);
        }

        return cachedView;
    }

    @Override
    public void onError(String errorMessage) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing here stops views from the destroyed hierarchy being returned after the view is
        // recreated.
        _$_clearFindViewByIdCache();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The argument is ignored and only reaches the private constructor.
         */
        public Companion(Object marker) {
            this();
        }

        public final LogReviewFragment newInstance() {
            return new LogReviewFragment();
        }

    }
}
