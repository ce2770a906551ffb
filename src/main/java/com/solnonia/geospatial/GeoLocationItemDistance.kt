/*
 * Supplies the STR-tree nearest-neighbour search with the distance from a stored GeoLocation to
 * another item's bounds.
 */
package com.solnonia.geospatial

import com.solnonia.vtlib.model.impl.GeoLocation
import com.vividsolutions.jts.geom.Envelope
import com.vividsolutions.jts.index.strtree.ItemBoundable
import com.vividsolutions.jts.index.strtree.ItemDistance

internal class GeoLocationItemDistance : ItemDistance {
    override fun distance(item1: ItemBoundable, item2: ItemBoundable): Double {
        // Fails with a cast exception if the first item is not a GeoLocation.
        val coord1 = item1.item as GeoLocation
        val coord2 = item2.bounds as Envelope
        return coord1.distance(coord2)
    }
}
