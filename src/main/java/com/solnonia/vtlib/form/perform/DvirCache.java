/*
 * Keeps one process-wide cache, tied to a single DVIR id, that loads its Dvir once through
 * DvirManager and serves forms, areas and points from that in-memory tree. getOrCreate and
 * getInstance return the same object while the id matches. When the id changes, they build a fresh
 * one, dropping the listeners and the session id. Each write updates the tree, saves through
 * DvirManager, refreshes the per-area completed counts and then calls the listeners. clearInstance
 * forgets the cache, so the next call reloads from storage.
 */
package com.solnonia.vtlib.form.perform;

import com.solnonia.vtlib.di.component.AppComponent;
import com.solnonia.vtlib.form.view.TriStateValue;
import com.solnonia.vtlib.model.impl.Dvir;
import com.solnonia.vtlib.model.impl.DvirArea;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.model.impl.DvirPoint;
import com.solnonia.vtlib.util.DvirManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The one DVIR being performed or edited, shared by every screen that shows it. Point and DVIR
 * changes are saved through DvirManager and then reported to the listeners.
 */
public final class DvirCache {

    /** Told after every change of the cached DVIR or one of its points. */
    public interface CacheListener {
        void onCacheChanged();
    }

    /**
     * Only getOrCreate and clearInstance write this, both under the class lock.
     */
    private static DvirCache instance;

    private final long dvirId;
    private final DvirManager dvirUtil;
    private final List<CacheListener> listeners = new ArrayList<>();
    private Dvir dvir;
    /**
     * Held for callers only; nothing in the cache reads it, and it is lost when the instance is
     * replaced.
     */
    private String sessionId;

    private DvirCache(long dvirId, AppComponent appComponent) {
        this.dvirId = dvirId;
        this.dvirUtil = appComponent.getDvirManager();
        this.dvir = dvirUtil.getDvir(dvirId);
    }

    /** The cache of this DVIR; a cache of another DVIR is replaced. */
    public static synchronized DvirCache getOrCreate(Long dvirId, AppComponent appComponent) {
        // dvirId is unboxed here, so it must not be null; a different id discards the old cache
        // together with its listeners.
        if (instance == null || instance.dvirId != dvirId) {
            instance = new DvirCache(dvirId, appComponent);
        }
        return instance;
    }

    /**
     * Behaves like getOrCreate, including replacing a cache held for another id.
     */
    public static DvirCache getInstance(Long dvirId, AppComponent appComponent) {
        return getOrCreate(dvirId, appComponent);
    }

    public static synchronized void clearInstance() {
        instance = null;
    }

    public Dvir getDvir() {
        return dvir;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void addListener(CacheListener listener) {
        // Adding a listener twice keeps one entry, so it is called once per change.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(CacheListener listener) {
        listeners.remove(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    public List<DvirForm> getForms() {
        return dvir.getDvirForms();
    }

    public DvirForm findForm(Long formId) {
        for (DvirForm form : getForms()) {
            if (form.getId() == formId) return form;
        }
        return null;
    }

    public DvirArea findArea(Long areaId) {
        for (DvirForm form : getForms()) {
            for (DvirArea area : form.getAreas()) {
                if (area.getId() == areaId) return area;
            }
        }
        return null;
    }

    /**
     * Walks every point of every area in form order; the first point with the id wins, and null
     * comes back if none has it.
     */
    public DvirPoint findPoint(Long pointId) {
        for (DvirPoint point : getPoints()) {
            if (point.getId() == pointId) return point;
        }
        return null;
    }

    public int getPointCount() {
        return getPoints().size();
    }

    /** Points not yet inspected: no value, or the neutral one. */
    public List<DvirPoint> getUnresolvedPoints() {
        List<DvirPoint> result = new ArrayList<>();
        for (DvirPoint point : getPoints()) {
            if (point.getValue() == null || point.getValue() == TriStateValue.NEUTRAL) result.add(point);
        }
        return result;
    }

    public List<DvirPoint> getDefectivePoints() {
        List<DvirPoint> result = new ArrayList<>();
        for (DvirPoint point : getPoints()) {
            if (point.getValue() == TriStateValue.DEFECTIVE) result.add(point);
        }
        return result;
    }

    /** Saves the point and puts it in place of the cached point with the same id. */
    public void updatePoint(DvirPoint point) {
        // When no cached area has the point's area id, the tree is left as it is, but the point is
        // still saved and the listeners are still told.
        DvirArea area = findArea(point.getDvirAreaId());
        if (area != null) {
            List<DvirPoint> points = area.getDvirPoints();
            // Every entry with the same id is replaced, and then the area's completed count is
            // recomputed from the new values.
            for (int i = 0; i < points.size(); i++) {
                if (points.get(i).getId() == point.getId()) points.set(i, point);
            }
            updateCompletedCount(area);
        }
        dvirUtil.savePoint(point);
        notifyListeners();
    }

    /** Every point that has no value yet passes. */
    public void markAllPassed() {
        // The list is fresh, but its points are the cached objects, so setValue changes the tree
        // directly before each save.
        for (DvirPoint point : getUnresolvedPoints()) {
            point.setValue(TriStateValue.PASSED);
            point.setSeverity(null);
            dvirUtil.savePoint(point);
        }
        updateCompletedCounts();
        notifyListeners();
    }

    /** Every point goes back to no value. */
    public void resetAllPoints() {
        // Unlike markAllPassed, this also covers passed and defective points, and it leaves every
        // area's completed count at zero.
        for (DvirPoint point : getPoints()) {
            point.setValue(TriStateValue.NEUTRAL);
            point.setSeverity(null);
            dvirUtil.savePoint(point);
        }
        updateCompletedCounts();
        notifyListeners();
    }

    /** Saves the DVIR and makes it the cached one. */
    public void replaceDvir(Dvir dvir) {
        // The cache is switched first, so the recount runs over the new DVIR's areas.
        this.dvir = dvir;
        dvirUtil.saveDvir(dvir);
        updateCompletedCounts();
        notifyListeners();
    }

    private List<DvirPoint> getPoints() {
        List<DvirPoint> points = new ArrayList<>();
        for (DvirForm form : getForms()) {
            for (DvirArea area : form.getAreas()) points.addAll(area.getDvirPoints());
        }
        return points;
    }

    private void updateCompletedCounts() {
        for (DvirForm form : getForms()) {
            for (DvirArea area : form.getAreas()) updateCompletedCount(area);
        }
    }

    /**
     * Counts points that have a value other than NEUTRAL; an area holding a PASSED, a DEFECTIVE
     * and a NEUTRAL point gets 2.
     */
    private void updateCompletedCount(DvirArea area) {
        int done = 0;
        for (DvirPoint point : area.getDvirPoints()) {
            if (point.getValue() != null && point.getValue() != TriStateValue.NEUTRAL) done++;
        }
        area.setCompletedPointsCount(done);
    }

    private void notifyListeners() {
        // Iterates over a copy, so a listener may add or remove listeners inside onCacheChanged
        // without a ConcurrentModificationException.
        for (CacheListener listener : new ArrayList<>(listeners)) listener.onCacheChanged();
    }
}
