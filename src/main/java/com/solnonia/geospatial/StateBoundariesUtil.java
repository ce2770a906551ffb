/*
 * Loads named polygons into a JTS STRtree spatial index once, on a background thread, and answers
 * point-in-boundary lookups against it. The constructor starts the load at once through a cached
 * Single. findBoundary blocks on that same Single, so a lookup made before the load ends waits for
 * it, and every later lookup reuses the built tree. findState and getBoundary only forward to
 * findBoundary.
 */
package com.solnonia.geospatial;

import android.content.res.Resources;
import android.util.Log;

import com.solnonia.hos.model.impl.State;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.scheduler.SchedulerProvider;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.index.strtree.STRtree;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import io.reactivex.Single;

/**
 * Finds the state or province holding a position. The boundaries (R.raw.state_boundaries, one
 * "STATE|WKT polygon" line each, x = longitude, y = latitude) are loaded once on the io scheduler;
 * a lookup waits for the load. Positions outside every boundary give null.
 */
public class StateBoundariesUtil {
    private final GeometryFactory geometryFactory = new GeometryFactory();
    /**
     * cache() runs the load once and replays the same tree to every subscriber; a failed load is
     * replayed too, so blockingGet rethrows it on every lookup.
     */
    private final Single<STRtree> index;

    public StateBoundariesUtil(SchedulerProvider schedulerProvider, Resources resources) {
        index = Single.fromCallable(() -> load(resources)).subscribeOn(schedulerProvider.io()).cache();
        // This empty subscription starts the load eagerly and logs any failure; without it, the
        // file would be read only on the first lookup, on the caller's thread.
        index.subscribe(tree -> { }, error -> Log.e("StateBoundariesUtil", "Error reading boundaries", error));
    }

    private static STRtree load(Resources resources) throws IOException, ParseException {
        STRtree tree = new STRtree();
        WKTReader wktReader = new WKTReader();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(resources.openRawResource(R.raw.state_boundaries)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                int separator = line.indexOf('|');
                // The WKT text is everything after the first '|'; the text before it must be a
                // State constant name, because valueOf throws on any other.
                Geometry geometry = wktReader.read(line.substring(separator + 1));
                // The tree indexes each polygon's bounding box, and the entry keeps both the State
                // and the full geometry, because the box alone only narrows the candidates.
                tree.insert(geometry.getEnvelopeInternal(), new Object[]{State.valueOf(line.substring(0, separator)), geometry});
            }
        }
        // build() freezes the tree for querying; JTS allows no further inserts after it.
        tree.build();
        return tree;
    }

    public BoundaryState findBoundary(double latitude, double longitude) {
        // Coordinate is (x, y), so the arguments swap order: latitude 45.5 with longitude -122.6
        // becomes the point (-122.6, 45.5).
        Point point = geometryFactory.createPoint(new Coordinate(longitude, latitude));
        // The envelope query returns every polygon whose box contains the point, which can include
        // neighbours; the exact test below keeps the first polygon that really holds it.
        for (Object item : index.blockingGet().query(point.getEnvelopeInternal())) {
            Object[] entry = (Object[]) item;
            // covers also accepts a point lying exactly on the outline, so a position on a shared
            // border goes to whichever matching polygon the query lists first.
            if (((Geometry) entry[1]).covers(point)) {
                return new BoundaryState((State) entry[0]);
            }
        }
        return null;
    }

    public BoundaryState findState(double latitude, double longitude) {
        return findBoundary(latitude, longitude);
    }

    public BoundaryState getBoundary(double latitude, double longitude) {
        return findBoundary(latitude, longitude);
    }
}
