/*
 * Shows the DVIR points of one area in a list and keeps the list current. onCreateView reads the
 * area and form from the arguments, attaches an empty DvirPointAdapter and starts loader 1.
 * onCreateLoader builds a CursorLoader on the DvirPoint table, filtered by area and optionally by
 * a name pattern taken from the cache's session id. showPoints swaps the cursor into the adapter
 * and toggles between the list and the empty legend. Each cache change restarts the loader through
 * onCacheChanged.
 */
package com.solnonia.vtlib.form.perform;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.model.impl.DvirPoint;
import com.solnonia.vtlib.provider.ProviderContract;
import com.solnonia.vtlib.provider.dvir.DvirPointProvider;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class DvirPointsFragment extends DvirBaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, DvirCache.CacheListener {

    public static final DvirPointsFragment.Companion Companion = new DvirPointsFragment.Companion((DefaultConstructorMarker) null);

    /**
     * Maps view ids to views. _$_findCachedViewById creates it lazily and onDestroyView clears it.
     */
    private HashMap viewCache5;

    private TextView emptyLegend;
    private ListView itemsList;
    private DvirPointAdapter adapter;

    /**
     * Taken from the arguments, or 0 when they are missing. It is the first selection argument of
     * every query.
     */
    private long dvirAreaId;
    /**
     * Never null after onCreateView; it is "" when the argument is absent. Each bound row receives
     * it.
     */
    private String dvirAreaName;
    /**
     * Id of the form that findById returned, not the raw argument; 0 when the lookup returns null.
     */
    private long dvirFormId;
    private Long dvirFormCount;

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Loader 1 is the only one created, so every result goes through showPoints.
        DvirPointsFragment.this.showPoints(loader, data);
    }

    public DvirPointsFragment() {
    }

    /**
     * Inflates dvir_point_row for new rows. It binds each row from the cache's copy of the point,
     * using the cursor only to identify which point it is.
     */
    private final class DvirPointAdapter extends CursorAdapter {
        private final LayoutInflater inflater;
        private final DvirPointProvider pointMapper;

        public DvirPointAdapter(Context context, Cursor c) {
            super(context, c, 0);
            Intrinsics.checkParameterIsNotNull(context, "context");
            LayoutInflater inflater = LayoutInflater.from(context);
            Intrinsics.checkExpressionValueIsNotNull(inflater, "LayoutInflater.from(context)");
            this.inflater = inflater;
            // Fetched once per adapter and reused for every bound row.
            this.pointMapper = getDvirUtil().getPointMapper();
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(cursor, "cursor");
            Intrinsics.checkParameterIsNotNull(viewGroup, "parent");

            View view = this.inflater.inflate(R.layout.dvir_point_row, viewGroup, false);
            Intrinsics.checkExpressionValueIsNotNull(view, "inflater.inflate(R.layou…point_row, parent, false)");
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(cursor, "cursor");

            DvirPoint cursorPoint = this.pointMapper.fromCursor(cursor);
            // Only the id comes from the cursor; the displayed values are those of the cache's
            // DvirPoint with that id. When the cache has no such point, throwNpe throws a
            // NullPointerException and the row is not bound.
            DvirPoint point = getDvirCache().findPoint(cursorPoint.getId());

            if (point == null) {
                Intrinsics.throwNpe();
            }
            // The cursor position is the zero-based row index in the order_index-sorted result.
            DvirPointsFragment.this.bindPointRow(view, point, cursor.getPosition(), DvirPointsFragment.this.dvirAreaName, DvirPointsFragment.this.dvirFormId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
        View view = layoutInflater.inflate(R.layout.dvir_points_fragment, viewGroup, false);

        View listView = view.findViewById(R.id.itemsList);
        Intrinsics.checkExpressionValueIsNotNull(listView, "view.findViewById(R.id.itemsList)");
        this.itemsList = (ListView) listView;
        View emptyView = view.findViewById(android.R.id.empty);
        Intrinsics.checkExpressionValueIsNotNull(emptyView, "view.findViewById(android.R.id.empty)");
        this.emptyLegend = (TextView) emptyView;

        Bundle arguments = this.getArguments();
        this.dvirAreaId = arguments != null ? arguments.getLong("dvirAreaId", 0) : 0;
        arguments = this.getArguments();
        // This is null only when there is no arguments bundle; a missing key yields the ""
        // default.
        String areaNameArg = arguments != null ? arguments.getString("dvirAreaName", "") : null;
        String areaName;
        if (areaNameArg != null) {
            areaName = areaNameArg;
        } else {
            areaName = "";
        }

        this.dvirAreaName = areaName;
        arguments = this.getArguments();
        long formArgId = arguments != null ? arguments.getLong("dvirFormId", 0L) : 0L;
        // If the argument is missing, findById is called with 0; whatever it returns decides both
        // dvirFormId and dvirFormCount.
        DvirForm dvirForm = getDvirUtil().getDvirFormDbHelper().findById(formArgId);
        this.dvirFormId = dvirForm != null ? dvirForm.getId() : 0L;
        FragmentActivity activity = this.requireActivity();
        Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
        // The adapter starts without a cursor, so the list is empty until the loader delivers its
        // first result.
        this.adapter = new DvirPointAdapter((Context) activity, null);
        ListView list = this.itemsList;
        if (list == null) {
            Intrinsics.throwUninitializedPropertyAccessException("itemsLV");
        }
        DvirPointAdapter pointAdapter = this.adapter;
        if (pointAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }
        list.setAdapter((ListAdapter) pointAdapter);
        // As in showUncertifyDialogInternal, the field holds a version (Model.getVersionNum).
        this.dvirFormCount = dvirForm != null ? Long.valueOf(dvirForm.getVersionNum()) : null;
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        // This must come after the adapter is set, because showPoints uses the adapter. initLoader
        // reuses an existing loader with id 1 when one survives from an earlier view, and may
        // deliver its last cursor again.
        loaderManager.initLoader(1, null, this);
        return view;
    }

    @Override
    public void onCacheChanged() {
        this.showUncertifyDialogInternal();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is added on every resume and removed with the view. onCacheChanged then
        // reloads the list whenever the cache reports a change.
        this.getDvirCache().addListener((DvirCache.CacheListener) this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // With no session id, or a blank one, only the area filters. For example, area 7 with
        // session id "ab" gives "area_id =? AND name LIKE ?" with arguments ["7", "%ab%"], which
        // matches names containing "ab". Any % or _ inside the session id also acts as a LIKE
        // wildcard.
        String[] filter = new String[]{String.valueOf(this.dvirAreaId)};
        String filterString = "area_id =?";
        String sessionId = getDvirCache().getSessionId();
        CharSequence sessionText = sessionId;
        boolean isBlank = sessionText == null || StringsKt.isBlank(sessionText);
        if (!isBlank) {
            // The name pattern is bound as an argument rather than concatenated into the SQL
            filterString = "area_id =? AND name LIKE ?";
            filter = new String[]{String.valueOf(this.dvirAreaId), "%" + sessionId + "%"};
        }
        if (id == 1) {
            // A null projection returns all columns. Rows are sorted by order_index in ascending
            // order.
            return new CursorLoader(this.getAppContext(), ProviderContract.DvirPointTable.Companion.getUri(), (String[]) null, filterString, filter, "order_index");
        } else {
            throw new IllegalArgumentException("No loader found for Id: " + id);
        }
    }

    /**
     * Called for every cache change. It re-reads the version from getDvir() and then rebuilds the
     * query, so a changed session id or area contents is picked up.
     */
    public final void showUncertifyDialogInternal() {
        this.dvirFormCount = this.getDvir().getVersionNum();
        // The restart is skipped while the fragment is not added, so a cache event that arrives
        // outside that state does nothing.
        if (this.isAdded()) {
            LoaderManager.getInstance(this).restartLoader(1, (Bundle) null, (LoaderManager.LoaderCallbacks) this);
        }

    }

    public void showPoints(Loader<Cursor> loader, Cursor cursor) {
        Intrinsics.checkParameterIsNotNull(loader, "loader");
        Intrinsics.checkParameterIsNotNull(cursor, "cursor");
        // Results from any other loader id are ignored.
        if (loader.getId() == 1) {
            DvirPointAdapter pointAdapter = this.adapter;
            if (pointAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
            }

            // changeCursor closes the cursor it replaces, so the previous result must not be used
            // after this.
            pointAdapter.changeCursor(cursor);
            TextView legend = this.emptyLegend;
            if (legend == null) {
                Intrinsics.throwUninitializedPropertyAccessException("emptyLegend");
            }

            String legendText = "No DVIR Points";
            legend.setText(legendText);
            // A result with 0 rows shows the "No DVIR Points" legend and hides the list. One or
            // more rows do the opposite.
            if (cursor.getCount() == 0) {
                legend = this.emptyLegend;
                if (legend == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("emptyLegend");
                }

                legend.setVisibility(View.VISIBLE);
                ListView list = this.itemsList;
                if (list == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("itemsLV");
                }

                list.setVisibility(View.GONE);
            } else {
                legend = this.emptyLegend;
                if (legend == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("emptyLegend");
                }

                legend.setVisibility(View.GONE);
                ListView list = this.itemsList;
                if (list == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("itemsLV");
                }

                list.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        Intrinsics.checkParameterIsNotNull(loader, "arg0");
        DvirPointAdapter pointAdapter = this.adapter;
        if (pointAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }
        // Clearing the cursor releases the adapter's hold on it before the loader closes it; the
        // list becomes empty.
        pointAdapter.changeCursor(null);
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap cache = this.viewCache5;
        if (cache != null) {
            cache.clear();
        }

    }

    @Override
    public View _$_findCachedViewById(int id) {
        if (this.viewCache5 == null) {
            this.viewCache5 = new HashMap<>();
        }
        // A null found by an earlier lookup is stored too, but get then returns null, so the
        // lookup runs again on the next call.
        View view = (View) this.viewCache5.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                // With no view yet, nothing is cached and null is returned.
                return null;
            }
            view = root.findViewById(id);
            this.viewCache5.put(id, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this._$_clearFindViewByIdCache();
        // This pairs with addListener in onResume, so no cache change restarts a loader for a view
        // that has been destroyed.
        this.getDvirCache().removeListener((DvirCache.CacheListener) this);
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * The dvirAreaId, dvirAreaName and dvirFormId keys are the ones onCreateView reads.
         * isMultiPane is always true for fragments built here.
         */
        public final DvirPointsFragment newInstance(long dvirId, long dvirAreaId, String dvirAreaName, long dvirFormId) {
            Intrinsics.checkParameterIsNotNull(dvirAreaName, "dvirAreaName");
            Bundle args = new Bundle();
            args.putLong("dvirId", dvirId);
            args.putLong("dvirAreaId", dvirAreaId);
            args.putString("dvirAreaName", dvirAreaName);
            args.putLong("dvirFormId", dvirFormId);
            args.putBoolean("isMultiPane", true);
            DvirPointsFragment fragment = new DvirPointsFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
