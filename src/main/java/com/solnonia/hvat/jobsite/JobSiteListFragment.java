/*
 * Lists job sites from the content provider and lets users with permission add, edit, delete or
 * start a work order for each one. A CursorLoader queries the job site URI sorted by full address,
 * skipping rows in the DELETING rest state unless the device is in debug mode, and hands each
 * cursor to the row adapter. Sync callbacks for job site or all-object syncs switch the empty text
 * and the refresh item between loading and idle. Deleting goes through a confirmation dialog whose
 * result returns to onActivityResult, which marks the row DELETING and starts an incremental sync.
 * A user-table observer, active only between onResume and onPause, refreshes the edit permission.
 */
package com.solnonia.hvat.jobsite;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.solnonia.hos.model.impl.RestState;
import com.solnonia.hvat.workorder.AddOrEditWorkOrderActivity;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.dialogs.ConfirmationDialog;
import com.solnonia.vtlib.model.impl.JobSite;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.ProviderContract;
import com.solnonia.vtlib.provider.dao.JobSiteMapper;
import com.solnonia.vtlib.sync.model.RequestType;
import com.solnonia.vtlib.sync.model.SyncObjectType;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;
import com.solnonia.vtlib.sync.syncadapter.SyncListener;
import com.solnonia.vtlib.util.DateDisplayUtil;
import com.solnonia.vtlib.util.UserUtils;
import com.solnonia.vtlib.util.BaseListFragment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.joda.time.DateTime;

public final class JobSiteListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>, SyncListener {
    public static final Companion companion = new Companion();
    /**
     * Created in onCreateView with no cursor; it receives each loaded cursor in onLoadFinished.
     */
    private JobSiteCursorAdapter jobSiteCursorAdapter;
    private Button addNewJobSite;
    /**
     * Set from the user's job site management permission in onCreateView and again on each
     * user-table change; bindView reads it to show or hide the per-row buttons.
     */
    private boolean canEdit;
    private TextView emptyTextView;
    private TextView selectedDate;
    /**
     * Held from onCreateOptionsMenu and still null before that runs, so the loading helpers check
     * it before looking up the refresh item.
     */
    private Menu optionsMenu;
    private ContentResolver resolver;
    private VtDevicePreferences devicePrefs;
    private JobSiteMapper jobSiteDbHelper;
    private SyncHelper syncHelper;
    private UserUtils userUtils;
    /**
     * Nothing here assigns this, so it keeps the int default of zero, and onCreateLoader accepts
     * only that id.
     */
    private int loaderId;
    private HashMap viewCache2;
    /**
     * Request code given to the confirmation dialog as its target, so onActivityResult can
     * recognise its result.
     */
    private final int deleteRequestCode;
    /**
     * A sync of either listed type drives the loading and idle state; syncs of other types are
     * ignored by the start, error and cancel callbacks.
     */
    private final List<SyncObjectType> syncObjectTypes;
    private final ContentObserver jobSiteObserver;

    /**
     * Gives bindView direct access to the text views and action buttons of one inflated row.
     */
    private final class ViewHolder {
        private TextView addressView;
        private Button createWorkOrderButton;
        private Button deleteButton;
        private Button editButton;
        private TextView nameView;

        public ViewHolder(View view) {
            View findViewById = view.findViewById(R.id.jobsiteFullAddress);
            this.addressView = (TextView) findViewById;
            findViewById = view.findViewById(R.id.jobsiteName);
            this.nameView = (TextView) findViewById;
            findViewById = view.findViewById(R.id.jobsiteCreateWorkOrderBtn);
            this.createWorkOrderButton = (Button) findViewById;
            findViewById = view.findViewById(R.id.jobsiteDeleteBtn);
            this.deleteButton = (Button) findViewById;
            findViewById = view.findViewById(R.id.jobsiteEditJobSiteBtn);
            this.editButton = (Button) findViewById;
        }

        public final TextView getAddressView() {
            return this.addressView;
        }

        public final TextView getNameView() {
            return this.nameView;
        }

        public final Button getCreateWorkOrderButton() {
            return this.createWorkOrderButton;
        }

        public final Button getDeleteButton() {
            return this.deleteButton;
        }

        public final Button getEditButton() {
            return this.editButton;
        }
    }

    private final class JobSiteCursorAdapter extends CursorAdapter {
        /**
         * Indexed by row position modulo two to alternate even and odd row backgrounds.
         */
        private final int[] backgroundResources = new int[]{R.drawable.list_view_even_row, R.drawable.list_view_odd_row};
        private final LayoutInflater inflater;

        public JobSiteCursorAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
            LayoutInflater from = LayoutInflater.from(context);
            this.inflater = from;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Uses a holder already attached as the view's tag when present; otherwise it looks
            // the views up again from the row.
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder(view);
            }
            // Position 3 gives 3 % 2 = 1, the odd-row drawable; position 4 gives index 0.
            view.setBackgroundResource(this.backgroundResources[cursor.getPosition() % 2]);
            // Builds the JobSite from the cursor's current row; the click lambdas below capture
            // this object, so each button acts on the site shown in this row.
            JobSite cursorToJobSite = JobSiteListFragment.this.jobSiteDbHelper.cursorToJobSite(cursor);
            viewHolder.getAddressView().setText(cursorToJobSite.getFullAddress());
            viewHolder.getNameView().setText(cursorToJobSite.getName());
            viewHolder.getCreateWorkOrderButton().setVisibility(JobSiteListFragment.this.canEdit ? View.VISIBLE : View.GONE);
            viewHolder.getDeleteButton().setVisibility(JobSiteListFragment.this.canEdit ? View.VISIBLE : View.GONE);
            viewHolder.getEditButton().setVisibility(JobSiteListFragment.this.canEdit ? View.VISIBLE : View.GONE);
            // Listeners are set on every bind because CursorAdapter reuses row views for other
            // positions, and stale listeners would act on another site.
            viewHolder.getCreateWorkOrderButton().setOnClickListener(v -> openWorkOrders(cursorToJobSite));
            viewHolder.getDeleteButton().setOnClickListener(v -> confirmDeleteJobSite(cursorToJobSite));
            viewHolder.getEditButton().setOnClickListener(v -> openEditJobSite(cursorToJobSite));
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            View inflate = this.inflater.inflate(R.layout.jobsite_list_row, viewGroup, false);
            return inflate;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Returns a fragment with an empty argument bundle; nothing is read from the arguments
         * here.
         */
        public final JobSiteListFragment newInstance() {
            Bundle bundle = new Bundle();
            JobSiteListFragment jobSiteListFragment = new JobSiteListFragment();
            jobSiteListFragment.setArguments(bundle);
            return jobSiteListFragment;
        }
    }

    public JobSiteListFragment() {
        this.deleteRequestCode = 1;
        // Lists both the job-site type and the catch-all type, so a full sync of everything also
        // toggles this screen's loading state.
        this.syncObjectTypes = CollectionsKt.listOf(new SyncObjectType[]{SyncObjectType.JOB_SITE, SyncObjectType.ALL});
        // Re-evaluates the edit permission whenever the observed data changes
        this.jobSiteObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                canEdit = userUtils.canManageJobSites(getUserId());
                addNewJobSite.setVisibility(canEdit ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onChange(boolean selfChange) {
                // The single-argument form delegates so both callback variants share one update
                // path.
                onChange(selfChange, null);
            }
        };
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Retained across configuration changes, so the helpers fetched below survive while views
        // are rebuilt in onCreateView.
        setRetainInstance(true);
        this.devicePrefs = getAppComponent().getDevicePreferences();
        this.jobSiteDbHelper = getAppComponent().getJobSiteMapper();
        this.syncHelper = getAppComponent().getSyncHelper();
        this.userUtils = getAppComponent().getUserUtils();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.jobsite_list, viewGroup, false);
        ContentResolver contentResolver = getAppContext().getContentResolver();
        this.resolver = contentResolver;
        this.canEdit = this.userUtils.canManageJobSites(getUserId());
        View findViewById = inflate.findViewById(R.id.add_jobsite_btn);
        this.addNewJobSite = (Button) findViewById;
        Button button = this.addNewJobSite;
        button.setOnClickListener(v -> openAddJobSite());
        int i = this.canEdit ? View.VISIBLE : View.GONE;
        button.setVisibility(i);
        findViewById = inflate.findViewById(android.R.id.empty);
        this.emptyTextView = (TextView) findViewById;
        findViewById = inflate.findViewById(R.id.tvSelectedDate);
        this.selectedDate = (TextView) findViewById;
        Context requireContext = requireContext();
        this.jobSiteCursorAdapter = new JobSiteCursorAdapter(requireContext, null);
        setListAdapter(this.jobSiteCursorAdapter);
        setHasOptionsMenu(true);
        // Starts a full job site sync and then an incremental sync of local changes every time the
        // view is created.
        this.syncHelper.syncJobSites(RequestType.FULL_SYNC, getUserSession());
        this.syncHelper.syncJobSiteChanges(RequestType.INCREMENTAL_SYNC, getUserSession());
        Loader<Cursor> loader = getLoaderManager().getLoader(this.loaderId);
        // An already started loader is restarted to force a fresh query; otherwise initLoader
        // creates it or reattaches to the existing one.
        if (loader != null && loader.isStarted()) {
            getLoaderManager().restartLoader(this.loaderId, null, this);
        } else {
            getLoaderManager().initLoader(this.loaderId, null, this);
        }
        return inflate;
    }

    @Override
    public void onResume() {
        super.onResume();
        ContentResolver contentResolver = this.resolver;
        // Watches the user table rather than the job site table, because the observer only
        // recomputes the user's edit permission; onPause unregisters it so no callback reaches a
        // paused fragment.
        contentResolver.registerContentObserver(ProviderContract.UserTable.getUri(), false, this.jobSiteObserver);
        // Sets the empty text and refresh item from the current sync state, since sync callbacks
        // were not received while paused.
        updateEmptyState();
        this.syncHelper.addSyncListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ContentResolver contentResolver = this.resolver;
        contentResolver.unregisterContentObserver(this.jobSiteObserver);
        this.syncHelper.removeSyncListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Only keeps the menu reference; the refresh item itself comes from whatever inflates the
        // menu.
        this.optionsMenu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Items other than refresh go to the superclass; refresh shows the spinner at once and
        // starts the same two syncs as onCreateView.
        if (menuItem.getItemId() != R.id.menu_refresh) {
            return super.onOptionsItemSelected(menuItem);
        }
        showLoading();
        this.syncHelper.syncJobSites(RequestType.FULL_SYNC, getUserSession());
        this.syncHelper.syncJobSiteChanges(RequestType.INCREMENTAL_SYNC, getUserSession());
        return true;
    }

    private final void showLoading() {
        MenuItem menuItem = null;
        TextView textView = this.emptyTextView;
        textView.setText(R.string.jobsite_loading);
        Menu menu = this.optionsMenu;
        if (menu != null) {
            menuItem = menu.findItem(R.id.menu_refresh);
        }
        if (menuItem != null) {
            // Replaces the refresh icon with an indeterminate progress view until showNoJobSites
            // clears it.
            menuItem.setActionView(R.layout.actionbar_indeterminate_progress);
        }
    }

    @Override
    public void onSyncStarted(long j, SyncObjectType syncObjectType, int i) {
        if (this.syncObjectTypes.contains(syncObjectType)) {
            showLoading();
        }
    }

    private final void showNoJobSites() {
        TextView textView = this.emptyTextView;
        textView.setText(R.string.jobsite_no_jobsites);
        Menu menu = this.optionsMenu;
        MenuItem findItem = menu != null ? menu.findItem(R.id.menu_refresh) : null;
        if (findItem != null) {
            // A null action view restores the normal refresh icon after the spinner set by
            // showLoading.
            findItem.setActionView(null);
        }
    }

    @Override
    public void onSyncFinished(long j, SyncObjectType syncObjectType, SyncResult syncResult, Integer num) {
        if (this.syncObjectTypes.contains(syncObjectType)) {
            showNoJobSites();
        }
        TextView textView = this.selectedDate;
        // Refreshes the displayed date on every finished sync, whatever its object type.
        DateDisplayUtil.showSelectedDate(textView, getUserPreferences(), DateTime.now());
    }

    @Override
    public void onSyncError(long j, SyncObjectType syncObjectType) {
        if (this.syncObjectTypes.contains(syncObjectType)) {
            showNoJobSites();
        }
    }

    @Override
    public void onSyncProgress(long j, SyncObjectType currentSyncObject, int i, int i2, SyncResult syncResult, String progressType) {
        // No progress handling of its own; it defers to the listener's default implementation.
        SyncListener.SyncListenerDefaults.onSyncProgress(this, j, currentSyncObject, i, i2, syncResult, progressType);
    }

    @Override
    public void onSyncCancelled(long j, SyncObjectType syncObjectType) {
        if (this.syncObjectTypes.contains(syncObjectType)) {
            showNoJobSites();
        }
    }

    private final void updateEmptyState() {
        // Chooses between the loading and idle states from whether a sync is running for the
        // current session.
        if (this.syncHelper.isSyncing(getUserSession())) {
            showLoading();
        } else {
            showNoJobSites();
        }
    }

    private final void openAddJobSite() {
        startActivity(new Intent(getActivity(), AddOrEditJobSiteActivity.class));
    }

    private final void markJobSiteDeleted(long j) {
        // Only changes the local rest state; the loader's filter then hides the row outside debug
        // mode, and the incremental sync that follows carries the deletion.
        this.jobSiteDbHelper.updateRestState(j, RestState.DELETING);
        this.syncHelper.syncJobSiteChanges(RequestType.INCREMENTAL_SYNC, getUserSession());
    }

    private final void openWorkOrders(JobSite jobSite) {
        Intent intent = new Intent(getActivity(), AddOrEditWorkOrderActivity.class);
        intent.putExtra("jobSiteId", jobSite.getId());
        startActivity(intent);
    }

    private final void openEditJobSite(JobSite jobSite) {
        Intent intent = new Intent(getActivity(), AddOrEditJobSiteActivity.class);
        intent.putExtra("jobSiteId", jobSite.getId());
        startActivity(intent);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        String str;
        String[] strArr;
        // In debug mode selection and arguments stay null, so every row, including ones pending
        // deletion, is listed.
        if (this.devicePrefs.isDebugMode()) {
            strArr = null;
            str = null;
        } else {
            // Binds the enum's name as the selection argument, matching rows whose rest_state text
            // differs from DELETING.
            String[] strArr2 = new String[]{RestState.DELETING.name()};
            String str2 = "rest_state != ?";
            strArr = strArr2;
            str = str2;
        }
        if (i == this.loaderId) {
            return new CursorLoader(requireContext(), ProviderContract.JobSiteContract.getUri(), null, str, strArr, "full_address ASC");
        }
        // Any id other than loaderId is rejected, as this fragment runs only one loader.
        throw new IllegalArgumentException("No loader found for Id: " + i);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        JobSiteCursorAdapter cursorAdapter = this.jobSiteCursorAdapter;
        // changeCursor swaps in the new cursor and closes the previous one.
        cursorAdapter.changeCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        JobSiteCursorAdapter cursorAdapter = this.jobSiteCursorAdapter;
        // Drops the adapter's cursor so it is not used after the loader releases it.
        cursorAdapter.changeCursor(null);
    }

    public final void confirmDeleteJobSite(JobSite jobSite) {
        Bundle bundle = new Bundle();
        // The id travels in the dialog's extras bundle and is read back from the result intent in
        // onActivityResult.
        bundle.putLong("jobSiteId", jobSite.getId());
        ConfirmationDialog.Companion dialogCompanion = ConfirmationDialog.Companion;
        String string = getString(R.string.delete_jobsite);
        String string2 = getString(R.string.delete_jobsite_message);
        Object[] objArr = new Object[]{jobSite.getFullAddress()};
        // The delete message is a format string filled with the site's full address.
        String message = String.format(string2, Arrays.copyOf(objArr, objArr.length));
        ConfirmationDialog newInstance = dialogCompanion.newInstance(string, message, getString(R.string.ok), getString(android.R.string.cancel), bundle);
        // Setting this fragment as target with deleteRequestCode routes the dialog's result to
        // onActivityResult.
        newInstance.setTargetFragment(this, this.deleteRequestCode);
        newInstance.show(requireFragmentManager(), null);
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        long j = 0;
        if (i != this.deleteRequestCode) {
            return;
        }
        // Minus one is Activity.RESULT_OK, so cancelling the dialog leaves the site unchanged;
        // with a null intent the id stays 0 and 0 is passed to markJobSiteDeleted.
        if (i2 == -1) {
            if (intent != null) {
                j = intent.getLongExtra("jobSiteId", 0);
            }
            markJobSiteDeleted(j);
        }
    }

    @Override
    public void clearViewCache() {
        // Clears only when the cache has been created, so calling this before any view lookup is a
        // no-op.
        HashMap hashMap = this.viewCache2;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the superclass tears down the view, dropping any cached view references that
        // would otherwise outlive it.
        clearViewCache();
    }
}
