package com.solnonia.vtlib.util

import com.solnonia.hos.model.IDriverHistory
import com.solnonia.hos.model.impl.EventType
import com.solnonia.vtlib.model.IHosAlgorithm

/** History look-ups for the driver history manager. */
object HistoryUtils {
    /** The active version of the given event, if any. */
    fun findActiveHistory(hosAlg: IHosAlgorithm, history: IDriverHistory): IDriverHistory? =
        HosHistoryUtils.getFirstActiveHistory(hosAlg, history)

    /** The latest event of the given type in the algorithm's histories, if any. */
    fun getLastHistoryOfType(hosAlg: IHosAlgorithm, eventType: EventType): IDriverHistory? =
        hosAlg.histories.lastOrNull { it.eventType == eventType }
}
