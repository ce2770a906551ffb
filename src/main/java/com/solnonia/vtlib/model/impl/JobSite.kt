/*
 * Holds one job site's address parts, its location geometry, a name, a note and a free-form map of
 * named string fields. The chainable methods putField, withName and withNote each change this
 * instance and return it. getFields hands out a read-only view of that map. Longitude and latitude
 * expect the location to be a JTS Point.
 */
package com.solnonia.vtlib.model.impl

import com.solnonia.hos.model.IFields
import com.vividsolutions.jts.geom.Geometry
import com.vividsolutions.jts.geom.Point

import java.io.Serializable
import java.util.Collections
import java.util.HashMap

class JobSite : Model(), IFields, Serializable {

    lateinit var fullAddress: String
    lateinit var location: Geometry

    var city = ""
    var country = ""
    var postalCode = ""
    var state = ""
    var street = ""

    var name: String = ""
    var note: String = ""
    val fieldMap = HashMap<String, String>()

    /**
     * The view is backed by fieldMap, so later putField calls show through it while callers cannot
     * change it themselves.
     */
    override fun getFields(): Map<String, String> = Collections.unmodifiableMap(fieldMap)

    // Coordinates fall back to 0.0 while no location has been set
    val longitude: Double get() = if (this::location.isInitialized) (location as Point).x else 0.0
    val latitude: Double get() = if (this::location.isInitialized) (location as Point).y else 0.0

    /**
     * A repeated name overwrites the earlier value.
     */
    fun putField(name: String, value: String): JobSite {
        fieldMap.put(name, value)
        return this
    }

    fun getSiteName(): String = name

    fun withName(name: String): JobSite {
        this.name = name
        return this
    }

    fun getNotes(): String? = note

    fun withNote(notes: String): JobSite {
        this.note = notes
        return this
    }
}
