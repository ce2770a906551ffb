/*
 * Loads city records for the USA, Canada and Mexico from raw resources into two shared STR-tree
 * indexes, then answers nearest-city queries against them. setup must run first. It starts a
 * background job that reads the three files concurrently, inserts every city into one tree and
 * only the larger cities into the other, and then builds both trees. Each query waits for that
 * job, finds the nearest city, and describes the point by its rounded distance and compass
 * direction from that city.
 */
package com.solnonia.geospatial

import android.content.res.Resources
import android.util.Log
import com.crashlytics.android.Crashlytics
import com.solnonia.hos.exemptions.UnitConstants
import com.solnonia.hos.model.impl.OdometerUnits
import com.solnonia.hvat.csv.CsvReader
import com.solnonia.vtlib.R
import com.solnonia.vtlib.model.impl.GeoLocation
import com.vividsolutions.jts.geom.Coordinate
import com.vividsolutions.jts.geom.Envelope
import com.vividsolutions.jts.geom.Geometry
import com.vividsolutions.jts.geom.GeometryFactory
import com.vividsolutions.jts.index.strtree.STRtree
import com.vividsolutions.jts.io.ParseException
import com.vividsolutions.jts.operation.distance.DistanceOp
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import kotlin.jvm.Synchronized
import kotlin.math.acos
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTimeZone

object GeoLocationsUtil {

    /**
     * Has 17 entries because a bearing such as 350° rounds to sector 16 (350 / 22.5 = 15.56), and
     * that sector must map back to N.
     */
    private val COMPASS_POINTS = arrayOf("N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW", "N")

    /**
     * allIndex holds every loaded city, and largeCityIndex holds only cities with a population of
     * at least 5000.
     */
    private val allIndex = STRtree()
    private val largeCityIndex = STRtree()

    /**
     * Set by setup and awaited by every nearest-neighbour query. Reading it before setup has run
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var deferred: Deferred<Any>

    fun setup(resources: Resources) {
        deferred = GlobalScope.async {
            try {
                awaitAll(
                        async(Dispatchers.IO) {
                            val inputStream = resources.openRawResource(R.raw.cities500_usa)
                            addToIndexes(readCities(inputStream))
                        },
                        async(Dispatchers.IO) {
                            val inputStream = resources.openRawResource(R.raw.cities500_canada)
                            addToIndexes(readCities(inputStream))
                        },
                        async(Dispatchers.IO) {
                            val inputStream = resources.openRawResource(R.raw.cities500_mexico)
                            addToIndexes(readCities(inputStream))
                        }
                )

                // awaitAll guarantees that every insert has finished before either tree is built.
                // Because both launches are children of the outer async, awaiting deferred also
                // waits for both builds.
                launch {
                    allIndex.build()
                }
                launch {
                    largeCityIndex.build()
                }
            } catch (ex: IOException) {
                Crashlytics.logException(ex)
                Log.e(javaClass.simpleName, "Error parsing WKB stream.", ex)
            } catch (ex: ParseException) {
                Crashlytics.logException(ex)
                Log.e(javaClass.simpleName, "Error parsing WKB stream.", ex)
            }
        }
    }

    /**
     * Each row needs at least seven columns: geoname, name, state, time-zone ID, latitude,
     * longitude and population. A malformed number throws NumberFormatException, and reading stops
     * at the first null row.
     */
    private fun readCities(inputStream: InputStream): ArrayList<GeoLocation> {
        val locations = arrayListOf<GeoLocation>()
        InputStreamReader(inputStream).use { inputStreamReader ->
            val reader = CsvReader(inputStreamReader)
            while (true) {
                val columns = reader.readNext() ?: break
                val geoname = columns[0]
                val name = columns[1]
                val state = columns[2]
                val timezone = DateTimeZone.forID(columns[3])
                val latitude = columns[4].toDouble()
                val longitude = columns[5].toDouble()
                val population = columns[6].toInt()

                locations.add(GeoLocation(geoname, name, state, timezone, latitude, longitude, population))
            }
        }
        return locations
    }

    /**
     * Serialises the inserts from the three concurrent loaders into the shared trees.
     */
    @Synchronized
    private fun addToIndexes(geoLocations: ArrayList<GeoLocation>) {
        geoLocations.forEach {
            if (it.population >= 5000) {
                // A GeoLocation is used both as its own envelope key and as the stored item, which
                // GeoLocationItemDistance casts back.
                largeCityIndex.insert(it as Envelope, it)
            }
            allIndex.insert(it as Envelope, it)
        }
    }

    /**
     * The factor converts degrees to radians. For example, (0,0) to (1,0) gives acos(cos 1°) =
     * 0.017453 rad, and 0.017453 × 6371.01 ≈ 111.2 km.
     */
    fun distanceKm(startLat: Double, startLong: Double, endLat: Double, endLong: Double): Double {
        val EARTH_RADIUS_KILOMETERS = 6371.01
        val startRadLat = startLat * 0.017453292519943295
        val endRadLat = endLat * 0.017453292519943295
        // spherical law of cosines
        return acos(sin(startRadLat) * sin(endRadLat) + cos(startRadLat) * cos(endRadLat) * cos(endLong * 0.017453292519943295 - startLong * 0.017453292519943295)) * EARTH_RADIUS_KILOMETERS
    }

    fun distanceMiles(startLat: Double, startLong: Double, endLat: Double, endLong: Double): Double {
        return distanceKm(startLat, startLong, endLat, endLong) * UnitConstants.kmToMiles
    }

    /**
     * Returns the initial great-circle bearing from start to end in degrees. Adding 360 before the
     * modulo moves atan2's range into [0, 360); for example, due west gives -90, which becomes
     * 270.
     */
    private fun bearing(startLat: Double, startLong: Double, endLat: Double, endLong: Double): Double {
        val startRadLat = startLat * 0.017453292519943295
        val endRadLat = endLat * 0.017453292519943295

        val differenceLon = endLong * 0.017453292519943295 - startLong * 0.017453292519943295

        val x = sin(differenceLon) * cos(endRadLat)
        val y = cos(startRadLat) * sin(endRadLat) - sin(startRadLat) * cos(endRadLat) * cos(differenceLon)
        val bearing = atan2(x, y)

        return (bearing * 180 / Math.PI + 360) % 360
    }

    private fun compassPoint(startLat: Double, startLong: Double, endLat: Double, endLong: Double): String {
        // Rounds to the nearest of 16 sectors of 22.5°; for example, 100 / 22.5 = 4.44, which
        // rounds to 4 and gives "E".
        var point = Math.round(bearing(startLat, startLong, endLat, endLong) / 22.5).toDouble()
        if (point < 0) {
            point += 16
        }
        return COMPASS_POINTS[point.toInt()]
    }

    private fun findNearestNeighbor(lat: Double, lng: Double, largeCitiesOnly: Boolean): GeoLocation {
        // Blocks the calling thread until setup's loading and builds have completed.
        runBlocking { deferred.await() }
        // JTS coordinates are x = longitude and y = latitude, so the arguments are swapped here.
        val point = GeometryFactory().createPoint(Coordinate(lng, lat))
        val predicate = GeoLocationItemDistance()
        val index = if (largeCitiesOnly) largeCityIndex else allIndex
        return index.nearestNeighbour(point.envelopeInternal, point, predicate) as GeoLocation
    }

    fun describeNearest(lat: Double, lng: Double, unit: OdometerUnits, largeCitiesOnly: Boolean = false): String {
        val nearest = findNearestNeighbor(lat, lng, largeCitiesOnly)
        // Rounds the distance to whole miles or kilometres, depending on unit.
        val distance = (if (unit == OdometerUnits.MILES) {
            Math.round(distanceMiles(lat, lng, nearest.latitude, nearest.longitude))
        } else {
            Math.round(distanceKm(lat, lng, nearest.latitude, nearest.longitude))
        }).toInt()
        // The bearing runs from the city to the queried point, so the text says which direction
        // the point lies from the named city.
        val compassPoint = compassPoint(nearest.latitude, nearest.longitude, lat, lng)
        return "$distance${unit.getLabel()} $compassPoint ${nearest.name}, ${nearest.state}"
    }

    fun distanceToGeometry(lat: Double, lng: Double, geometry: Geometry): Double {
        // Index 0 is the point on geometry, the first argument. Its y is latitude and its x is
        // longitude, and the result is always in miles.
        val nearest = DistanceOp.nearestPoints(geometry, GeometryFactory().createPoint(Coordinate(lng, lat)) as Geometry)
        val point = nearest[0]
        return distanceMiles(lat, lng, point.y, point.x)
    }
}
