/*
 * Keeps one session's hours-of-service algorithm cached and rebuilds it whenever the driver's
 * history or dailies change. History records are read lazily into a mutable list.
 * applyHistoryChanges patches that list and applyDailyChanges updates the daily cache; both then
 * call recalculate, which builds a new algorithm, stores the changed calcs and notifies listeners
 * on the main thread. reset clears both caches so the next use reads the database again, and
 * refresh resets, rebuilds, and publishes only the violations and warnings not sent before.
 */
package com.solnonia.hos.alerts

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.solnonia.hos.model.IDriverDaily
import com.solnonia.hos.model.IDriverHistory
import com.solnonia.hos.model.IDriverViolation
import com.solnonia.hos.model.IDriverWarning
import com.solnonia.hos.model.impl.ModelChanges
import com.solnonia.hos_integration.util.IntegrationPointsPublisher
import com.solnonia.vtlib.app.VtApplication
import com.solnonia.vtlib.model.IDriverDailyCache
import com.solnonia.vtlib.model.IHosAlgUpdateManager
import com.solnonia.vtlib.model.IHosAlgorithm
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.model.OnHosAlgChangeListener
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.provider.dao.DriverCalcDbHelper
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider
import com.solnonia.vtlib.services.driverstatus.DriverStatusSender
import com.solnonia.vtlib.util.AccountPropertyReader
import com.solnonia.vtlib.util.AppUtils
import com.solnonia.vtlib.util.DriverDailyManager
import java.util.TreeSet
import java.util.concurrent.CopyOnWriteArrayList
import org.joda.time.DateTime

/**
 * Owns one session's HOS algorithm: the history is read from the database on the first use,
 * changes to history and dailies are applied to the in-memory copy, and every change rebuilds the
 * algorithm through HosAlgorithmSelector and tells the listeners.
 */
class HosAlgUpdateManager(
    private val context: Context,
    private val userSession: IUserSession,
    private val accountPropUtil: AccountPropertyReader,
    private val appUtils: AppUtils,
    private val driverDailyUtil: DriverDailyManager,
    private val driverDailyCache: IDriverDailyCache,
    private val driverStatusSender: DriverStatusSender,
    private val integrationPointsPublisher: IntegrationPointsPublisher,
    private val vtDevicePrefs: VtDevicePreferences,
    private val driverCalcDbHelper: DriverCalcDbHelper,
    private val driverHistoryDbHelper: DriverHistoryProvider
) : IHosAlgUpdateManager {

    /**
     * Copy-on-write, so listeners can be added or removed while recalculate is iterating them on
     * another thread.
     */
    private val listeners = CopyOnWriteArrayList<OnHosAlgChangeListener>()
    private val selector = HosAlgorithmSelector(driverCalcDbHelper, driverDailyCache, driverDailyUtil, userSession, vtDevicePrefs)
    /**
     * Null means not read yet: loadHistories fills it on demand, and reset sets it back to null.
     */
    private var histories: MutableList<IDriverHistory>? = null
    private var algorithm: IHosAlgorithm? = null
    /**
     * Holds what refresh last sent. Only the difference from this set is published, so for example
     * a previous {A} and a current {A, B} sends just {B}.
     */
    private var violationsHandedOn: Set<IDriverViolation> = emptySet()
    private var warningsHandedOn: Set<IDriverWarning> = emptySet()

    /**
     * Builds an algorithm on the first call or after reset; later calls return the same instance
     * until a change rebuilds it.
     */
    @Synchronized
    override fun getHosAlgorithm(): IHosAlgorithm = algorithm ?: recalculate()

    /**
     * The per-minute recalculation (DriverViolationCore): the current record's violations and
     * warnings new since the last run go to the partner apps, and its violation to the driver's
     * alert, as VtActivity.toggleLockScreen raises it.
     */
    override suspend fun refresh() {
        // Forces a fresh database read on every run, so the sets compared below come from the
        // stored history and not from the in-memory copy.
        reset()
        val current = getHosAlgorithm().lastDutyRecord
        val calc = current.calc
        // The set difference keeps only new items, and the TreeSet sends them sorted in their
        // natural order.
        integrationPointsPublisher.sendDriverViolationUpdate(userSession, TreeSet(calc.violations - violationsHandedOn))
        integrationPointsPublisher.sendDriverWarningUpdate(userSession, TreeSet(calc.warnings - warningsHandedOn))
        // The full current set is remembered, not just the new items, so an item that clears and
        // later returns is sent again.
        violationsHandedOn = calc.violations
        warningsHandedOn = calc.warnings
        // The alert is raised only when the current record carries a violation, using the record's
        // window start and the violation's timestamp.
        current.violation?.let { VtApplication.instance.appComponent.violationUtil.notifyViolation(current.windowStart, it.timestamp) }
    }

    /**
     * A changed record replaces the one with the same uuid; deleted records leave the history.
     */
    @Synchronized
    override fun applyHistoryChanges(changes: ModelChanges<IDriverHistory>) {
        val list = loadHistories()
        // Updated uuids are removed along with deleted ones, so the updated copy added below
        // replaces the old entry instead of sitting beside it.
        val removed = (changes.updateList + changes.deleteList).map { it.uuid }.toSet()
        list.removeAll { it.uuid in removed }
        // Created records are appended without a uuid check, so a created record whose uuid is
        // already present sits beside the old one.
        list.addAll(changes.createList)
        list.addAll(changes.updateList)
        // recalculate reads this same list object, so these in-place edits feed straight into the
        // rebuilt algorithm.
        recalculate()
    }

    @Synchronized
    override fun applyDailyChanges(changes: ModelChanges<IDriverDaily>) {
        // Only created and updated dailies are written to the cache; the changes' delete list is
        // not used here.
        driverDailyCache.putDailies(changes.createList + changes.updateList)
        recalculate()
    }

    override fun addListener(listener: OnHosAlgChangeListener) {
        // addIfAbsent stops a listener that is added twice from being notified twice.
        listeners.addIfAbsent(listener)
    }

    override fun removeListener(listener: OnHosAlgChangeListener) {
        listeners.remove(listener)
    }

    /**
     * The calculators work over the whole history; the stored calcs before startTime are kept.
     */
    @Synchronized
    override fun recalculateFrom(startTime: DateTime) {
        recalculate(startTime)
    }

    /**
     * Drops the history read so far; the next use reads it again from the database.
     */
    @Synchronized
    override fun reset() {
        histories = null
        algorithm = null
    }

    /**
     * The first call reads this user's rows and keeps the list; later calls return that same list,
     * which applyHistoryChanges edits in place.
     */
    private fun loadHistories(): MutableList<IDriverHistory> =
        histories ?: driverHistoryDbHelper.queryByUserId(userSession.userId).toMutableList().also { histories = it }

    /**
     * Resets, violations and warnings are rebuilt from startTime on (the whole history by default),
     * and the calcs that changed are stored for the calc sync.
     */
    private fun recalculate(startTime: DateTime = DateTime(0)): IHosAlgorithm {
        // The selector picks the algorithm from the user's country preference and runs it over the
        // full cached history.
        val alg = selector.createAlgorithm(userSession.userPreferences.country, loadHistories())
        alg.setCurrentTime(startTime)
        // Calcs from startTime on are stored through DriverCalcSync; the default start at epoch 0
        // covers every record.
        DriverCalcSync(driverCalcDbHelper, userSession).syncCalcsFrom(alg.histories, startTime)
        // Stored before the listeners run, so a listener that calls getHosAlgorithm gets this
        // instance instead of building another.
        algorithm = alg
        // The listeners are screens: they hear of the change on the main thread.
        val notify = Runnable { listeners.forEach { it.onHosAlgChanged(alg) } }
        // On the main thread the listeners run at once, inside the caller's lock; from any other
        // thread they are posted to the main looper and run after this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) notify.run() else Handler(Looper.getMainLooper()).post(notify)
        return alg
    }
}
