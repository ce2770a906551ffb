/*
 * Draws a driver's duty-status day chart as an Android view and turns touches into history
 * selections and handle drags. setDaily loads the day and its filtered histories, onMeasure lays
 * out the label column, the chart band and the handle area, and onDraw calls drawChart, which
 * paints the grid, labels and totals, then shading, then each history's runs, markers and row
 * numbers, and finally the handles. Times map to pixels through timeToX and xToTime, both scaled
 * to the whole hours from the day start to the end of the day. Every step draws with one shared
 * Paint and sets its own color, stroke, style and text size on it, and textBounds is reused
 * between steps. setDaily must run before the first draw, because the lateinit day fields are read
 * there.
 */
package com.solnonia.drivertraq.grid

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Bundle
import android.os.Parcelable
import android.text.format.DateFormat
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.solnonia.drivertraq.viewlog.ViewLogFragment
import com.solnonia.hos.exemptions.HosExemptions
import com.solnonia.hos.exemptions.RemarkIntervalCalculator
import com.solnonia.hos.gaintime.DutyTimeSummary
import com.solnonia.hos.model.IDriverDaily
import com.solnonia.hos.model.IDriverHistory
import com.solnonia.hos.model.IDriverViolation
import com.solnonia.hos.model.impl.Country
import com.solnonia.hos.model.impl.EventType
import com.solnonia.hos.model.impl.HosException
import com.solnonia.hos.model.impl.RecordStatus
import com.solnonia.hos.model.impl.RegulationMode
import com.solnonia.vtlib.R
import com.solnonia.vtlib.app.VtApplication
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.model.IUserPreferenceUtil
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.util.AccountPropertyReader
import com.solnonia.vtlib.util.AppUtils
import com.solnonia.vtlib.util.DateFormatter
import com.solnonia.vtlib.util.HosHistoryUtils
import com.solnonia.vtlib.util.extensions.maxDateTime
import com.solnonia.vtlib.util.extensions.minDateTime
import com.solnonia.vtlib.util.extensions.roundDownToMinute
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Duration
import org.joda.time.Hours
import org.joda.time.Interval
import org.joda.time.format.PeriodFormatterBuilder
import kotlin.math.abs

/**
 * Builder-style setters (setDaily, setDensityScaled, endAtDayEnd, disableVbus, hideCounterLabels,
 * useSingleViolationColor) return the view so calls can be chained; both constructors end in
 * loadThemeColors.
 */
class GridView : View {
    /**
     * One horizontal run of a history line, in pixels; startX and endX come from timeToX, so both
     * are already clamped to the chart. Runs are drawn in list order, so a later run paints over
     * an earlier one.
     */
    private class ChartSegment(
        val startX: Float,
        val endX: Float,
        val strokeWidth: Float
    ) {
        /**
         * Null means drawSegments uses the color its caller passes; personal-use and yard-move
         * runs set orange here, so a violation redraw keeps them orange.
         */
        var color: Int? = null
        /**
         * The default pattern, with both intervals zero, is what plain runs carry; addUseSpans
         * swaps in 10/5 and 3/5 dash patterns.
         */
        var effect: DashPathEffect = DashPathEffect(floatArrayOf(0f, 0f), 0f)
    }

    /**
     * Callbacks through which the view asks for the highlighted history and reports taps, Edit
     * presses and handle moves; with no listener set, onTouchEvent hands events to View and
     * nothing here reacts.
     */
    interface GridViewListener {
        fun getHighlightedHistory(): IDriverHistory?

        fun onHistorySelected(history: IDriverHistory?)
        fun onEmptyTap()
        fun onEditClick(history: IDriverHistory)
        fun onHandlesChanged(showHandles: Boolean, leftHandleTs: DateTime, rightHandleTs: DateTime)
        /**
         * Default rule: only the history the listener currently highlights counts as editable,
         * compared by identity, so an equal but distinct object is not editable.
         */
        fun isHistoryEditable(history: IDriverHistory): Boolean {
            return getHighlightedHistory() === history
        }
    }

    /**
     * Used unscaled, in pixels, for the dots drawTouchPoints places on VBUS remarks.
     */
    private val pointRadius = 3.0f
    /**
     * Stroke defaults below become pixels through toDp in onMeasure, e.g. bodyStrokeDefault 2 at
     * density 3 gives 6 px.
     */
    private val gridStrokeDefault = 1.0f
    private val thinStrokeDefault = 1.0f
    private val baseStrokeDefault = 1.0f
    private val bodyStrokeDefault = 2.0f
    private val thickStrokeDefault = 3.0f
    private val rulerStrokeDefault = 5.0f
    /**
     * Text size used when density scaling is off; otherwise the chartTextSize dimension is used.
     * smallTextSize goes through toDp for the duration labels.
     */
    private val defaultTextSize = 16.0f
    private val smallTextSize = 10.0f
    private val vbusStrokeDefault = 3.0f

    /**
     * Both are computed in onMeasure.
     */
    private var textSize = 0f
    private var durationTextSize = 0f

    /**
     * Row labels from top to bottom; the chosen array's size sets the number of rows, and
     * getTypeY's fractions are the centers of 4 or 5 equal rows to match.
     */
    private val labelsBase = arrayOf("OFF", "SB", "D", "ON")
    private val labelsWithWt = arrayOf("OFF", "SB", "D", "ON", "WT")

    /**
     * Pixel stroke widths, recomputed from the defaults on each onMeasure.
     */
    private var gridStroke = 0f
    private var thinStroke = 0f
    private var vbusStroke = 0f
    private var baseStroke = 0f
    private var bodyStroke = 0f
    private var thickStroke = 0f
    private var rulerStroke = 0f

    /**
     * Layout set by onMeasure: the chart spans chartTop to chartBottom and labelWidth to
     * rightEdge; the strip above chartTop holds hour labels, handle times and the Edit button, the
     * strip below holds row numbers, the day total and the handle tabs.
     */
    private var chartBottom = 0f
    private var chartTop = 0f
    private var handleAreaHeight = 0f
    private var chartHeight = 0f
    private var labelWidth = 0f
    private var rightEdge = 0f
    private var chartWidth = 0f

    /**
     * debugMode is reread from device preferences on every draw; the other flags are set by the
     * builder methods and read while drawing.
     */
    private var debugMode = false
    private var useExtendedLabels = false
    private var vbusDisabled = false
    private var hideCounters = false
    private var useSingleColor = false
    private var useDensityScale = true

    /**
     * Touch time of the previous drag step; dragHandle moves a handle by the difference between
     * the current touch time and this one.
     */
    private var prevTs: DateTime = DateTime.now()
    /**
     * Handle times, moved by dragHandle, saved and restored with instance state and reported
     * through onHandlesChanged.
     */
    var leftHandleTs: DateTime = DateTime.now()
    var rightHandleTs: DateTime = DateTime.now()
    /**
     * Hit area of the Edit button, rewritten each time drawSegmentsShade draws the button and
     * tested in handleTouch.
     */
    private var editButtonRect = RectF()

    /**
     * Alpha out of 255 for the gray shading and for dimmed history lines between the handles.
     */
    private val shadeAlpha = 55
    private val paint = Paint()
    private val textBounds = Rect()

    /**
     * Property initializers like these run after the View super constructor, so context is already
     * available.
     */
    private val canadaViolationColor = ContextCompat.getColor(context, R.color.violation_color_canada)
    private val usaViolationColor = ContextCompat.getColor(context, R.color.violation_color_usa)
    private val pointColor = Color.parseColor("#143e43")
    private val whiteColor = Color.WHITE
    private val chartColor = ContextCompat.getColor(context, R.color.chartColor)
    private val chartTextColor = ContextCompat.getColor(context, R.color.chartTextColor)
    private val ccColor = Color.MAGENTA
    private val orangeColor = ContextCompat.getColor(context, R.color.Orange)
    private val blackColor = ContextCompat.getColor(context, R.color.Black)
    private val bColor = Color.CYAN
    private val sColor = Color.YELLOW
    private val bcColor = Color.BLUE
    private val grayColor = Color.GRAY

    /**
     * Filled from the theme by loadThemeColors in each constructor.
     */
    private var primaryColor = 0
    private var primaryDarkColor = 0

    /**
     * Dot positions on VBUS remarks, cleared and rebuilt by every drawEvents pass.
     */
    private val touchPoints = ArrayList<Point>()

    /**
     * daily, beginTime, endTime and drivingRuleUtil are lateinit and first set by setDaily;
     * reading one before that throws UninitializedPropertyAccessException.
     */
    private lateinit var daily: IDriverDaily
    /**
     * allHistories holds every history of the session's algorithm and is used to find the event
     * before the day; histories is the subset getFilteredHistory returns for the chart range, and
     * it is what gets drawn, totalled and hit-tested.
     */
    private var allHistories: List<IDriverHistory>
    private var histories: List<IDriverHistory> = emptyList()

    /**
     * Set in onDraw before drawChart, since grid, labels and totals size their rows from it.
     */
    private lateinit var historyLabels: Array<String>

    private lateinit var beginTime: DateTime
    /**
     * Right end of what is drawn; later times are clamped by timeToX, while the x scale always
     * covers the whole day, so the chart right of endTime stays empty.
     */
    lateinit var endTime: DateTime
        private set

    /**
     * showHandles switches touch handling to dragging and changes onMeasure's layout; draggingLeft
     * and draggingRight record which handle the current gesture holds and are cleared on
     * ACTION_UP.
     */
    private var showHandles = false
    private var draggingRight = false
    private var draggingLeft = false
    /**
     * Row in which drawEditLine draws the line between the handles; null draws no line.
     */
    private var editEventType: EventType? = null

    private var userSession: IUserSession
    private val userPrefUtil: IUserPreferenceUtil

    private val devicePrefs: VtDevicePreferences
    private val accountPropertyUtil: AccountPropertyReader
    private val regulationMode: RegulationMode

    private lateinit var drivingRuleUtil: HosExemptions

    private var is24HourFormat = false
    /**
     * Read once at construction and passed to getFilteredHistory on every setDaily.
     */
    private val accountFlag: Boolean

    var gridViewListener: GridViewListener? = null

    /**
     * Runs after the super constructor and before the body of either secondary constructor.
     */
    init {
        paint.flags = Paint.ANTI_ALIAS_FLAG
        paint.typeface = Typeface.create("monospace", Typeface.BOLD)

        val sessionManager = VtApplication.appState(context)

        userSession = sessionManager.getForegroundSession()

        userPrefUtil = userSession.userPreferences

        // Falls back to AOBRD when no asset is selected.
        regulationMode = sessionManager.selectedAsset?.regulationMode ?: RegulationMode.AOBRD

        val appComponent = VtApplication.instance.appComponent
        accountFlag = appComponent.accountPropertyReader.isBorderCrossingRemarksHidden

        devicePrefs = appComponent.devicePreferences
        accountPropertyUtil = appComponent.accountPropertyReader

        // Read once, so the hour labels keep the clock format the system had when the view was
        // built.
        is24HourFormat = DateFormat.is24HourFormat(context)

        // Initial value; setDaily reloads it from the session.
        allHistories = userSession.hosAlgorithm.histories
    }

    constructor(context: Context) : super(context) {
        loadThemeColors()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        // The styled attributes are obtained and recycled at once, with no value read from them.
        context.obtainStyledAttributes(attrs, R.styleable.GridView, 0, 0).recycle()
        loadThemeColors()
    }

    /**
     * Call order is paint order: grid and labels at the back, then totals, shading, events and the
     * handles on top. drawDutyTotals also refills textBounds, which the event markers then read.
     */
    private fun drawChart(canvas: Canvas, country: Country) {
        drawGrid(canvas)
        drawHistoryLabels(canvas)
        drawDutyTotals(canvas)

        // With handles shown the range between them is shaded; otherwise the listener's
        // highlighted history is.
        if (showHandles) drawHandleRange(canvas) else drawActiveHistory(canvas)

        drawEvents(canvas, country)

        if (showHandles) drawHandles(canvas)
    }

    /**
     * Resolves the theme's primary colors, used for handles, the Edit button and history lines.
     */
    private fun loadThemeColors() {
        primaryColor = AppUtils.resolveThemeAttribute(context, R.attr.colorPrimary)
        primaryDarkColor = AppUtils.resolveThemeAttribute(context, R.attr.colorPrimaryDark)
    }

    /**
     * A change calls requestLayout because onMeasure reserves the bottom quarter of the height for
     * handle tabs only while handles show; invalidate runs in any case to repaint.
     */
    fun setShowHandles(showHandles: Boolean) {
        if (this.showHandles != showHandles) {
            this.showHandles = showHandles
            requestLayout()
        }

        invalidate()
    }

    /**
     * Times are stored before setShowHandles so the redraw it requests already uses them.
     */
    fun setHandles(showHandles: Boolean, leftHandleTs: DateTime, rightHandleTs: DateTime) {
        this.leftHandleTs = leftHandleTs
        this.rightHandleTs = rightHandleTs

        setShowHandles(showHandles)
    }

    fun setEditEventType(eventType: EventType?) {
        editEventType = eventType
        invalidate()
    }

    /**
     * Saved as a Bundle so onRestoreInstanceState can read it back; handle times go in as epoch
     * millis.
     */
    override fun onSaveInstanceState(): Parcelable {
        val bundle = Bundle()
        bundle.putParcelable("superState", super.onSaveInstanceState())
        bundle.putLong("leftHandleTs", leftHandleTs.millis)
        bundle.putLong("rightHandleTs", rightHandleTs.millis)
        bundle.putBoolean("isShowHandles", showHandles)
        return bundle
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // Casts to Bundle, the type onSaveInstanceState produces. A missing key reads as 0, which
        // becomes the epoch for a handle time.
        val bundle = state as Bundle
        super.onRestoreInstanceState(bundle.getParcelable("superState"))
        leftHandleTs = DateTime(bundle.getLong("leftHandleTs", 0L))
        rightHandleTs = DateTime(bundle.getLong("rightHandleTs", 0L))
        showHandles = bundle.getBoolean("isShowHandles", false)
    }

    /**
     * Fills in the size when the parent leaves it open: wrap_content widths are capped at 1000 px
     * and heights at 200, and unbounded ones take those values. It then derives the text size,
     * strokes and chart band. Example with height 200, handles shown and a digit whose bounds top
     * is -12: handleAreaHeight 50, chartTop 30, chartBottom 200 - max(50, 24) = 150, chartHeight
     * 120.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        var width = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var height = MeasureSpec.getSize(heightMeasureSpec)
        when (widthMode) {
            MeasureSpec.EXACTLY -> {}
            MeasureSpec.AT_MOST -> width = Math.min(1000, width)
            MeasureSpec.UNSPECIFIED -> width = 1000
            else -> width = 1000
        }
        when (heightMode) {
            MeasureSpec.EXACTLY -> {}
            MeasureSpec.AT_MOST -> height = Math.min(200, height)
            MeasureSpec.UNSPECIFIED -> height = 200
            else -> height = 200
        }

        setMeasuredDimension(width, height)
        handleAreaHeight = if (showHandles) height * 0.25f else 0f
        textSize = if (useDensityScale) resources.getDimension(R.dimen.chartTextSize) else defaultTextSize
        durationTextSize = toDp(smallTextSize)
        paint.textSize = textSize
        // The label column fits a two-letter label with padding and the right margin fits an HH:MM
        // total; the chart gets the width between them.
        labelWidth = paint.measureText("  DR  ")
        rightEdge = width - paint.measureText(" 00:00 ")
        chartWidth = rightEdge - labelWidth

        paint.getTextBounds("0", 0, 1, textBounds)
        // textBounds.top is negative (above the baseline), so chartTop sits 2.5 digit heights
        // below the top, leaving room for hour labels and handle time boxes.
        chartTop = (textBounds.top * -2.5).toFloat()

        // The bottom strip is the larger of the handle area and two digit heights, so row numbers
        // and the total still fit when handles are hidden.
        chartBottom = height - Math.max(handleAreaHeight, textBounds.top * -2f)
        chartHeight = chartBottom - chartTop

        gridStroke = toDp(gridStrokeDefault)
        thinStroke = toDp(thinStrokeDefault)
        vbusStroke = toDp(vbusStrokeDefault)
        baseStroke = toDp(baseStrokeDefault)
        bodyStroke = toDp(bodyStrokeDefault)
        thickStroke = toDp(thickStrokeDefault)
        rulerStroke = toDp(rulerStrokeDefault)
    }

    /**
     * Reloads debug mode and country and picks the row set on every draw.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        debugMode = devicePrefs.isDebugMode
        val country = userPrefUtil.country

        // Five rows when the day follows oil field rules or any active history is WaitingAtSite;
        // otherwise four.
        useExtendedLabels =
            drivingRuleUtil.isOilFieldOperations ||
                histories.any { it.eventType == EventType.WaitingAtSite && it.recordStatus == RecordStatus.Active }

        historyLabels = if (useExtendedLabels) labelsWithWt else labelsBase

        drawChart(canvas, country)
    }

    private fun drawHistoryLabels(canvas: Canvas) {
        paint.textSize = textSize
        paint.strokeWidth = baseStroke
        paint.color = chartTextColor
        // Baselines sit three quarters of the way down each row; labels end a third of a space
        // before the chart's left edge.
        val spacing = chartHeight / historyLabels.size

        for (i in historyLabels.indices) {
            val y = (i + 0.75f) * spacing
            val width = paint.measureText(historyLabels[i]) + paint.measureText(" ") / 3
            val x = labelWidth - width
            canvas.drawText(historyLabels[i], x, chartTop + y, paint)
        }
    }

    private fun drawGrid(canvas: Canvas) {
        // One column per hour from day start to end of day (see getHoursCount); a 24-column day
        // gets 25 hour lines and labels.
        val chartIntervals = getHoursCount()
        val timeLabels = if (is24HourFormat) getHourLabels24HoursFormat() else getHourLabels()

        paint.textSize = textSize
        paint.strokeWidth = baseStroke

        // border
        paint.color = chartColor
        // A filled chartColor rectangle, then a white one inset by baseStroke on each side,
        // leaving a baseStroke-wide frame.
        paint.strokeWidth = 0f
        canvas.drawRect(labelWidth, chartTop, rightEdge, chartBottom, paint)
        paint.color = whiteColor
        paint.strokeWidth = 0f
        canvas.drawRect(labelWidth + baseStroke, chartTop + baseStroke, rightEdge - baseStroke, chartBottom - baseStroke, paint)

        // horizontal lines
        paint.color = chartColor
        paint.strokeWidth = gridStroke
        // Draws the lower edge of each row; the top edge of the first row is the frame.
        for (i in 1..historyLabels.size) {
            val y = i * chartHeight / historyLabels.size + chartTop
            canvas.drawLine(labelWidth, y, rightEdge - gridStroke, y, paint)
        }

        // vertical lines - hours
        if (chartIntervals >= 0) {
            // Where the hour lines stand closer than a two-digit label, only every second (third...) hour is labelled.
            val labelStep = Math.ceil(paint.measureText("00") * chartIntervals / chartWidth.toDouble()).toInt().coerceAtLeast(1)
            for (i in 0..chartIntervals) {
                val x = labelWidth + i * chartWidth / chartIntervals
                val textWidth = paint.measureText(timeLabels[i])
                paint.color = chartColor
                // Labels are centered on their line, a quarter text size above the chart.
                if (i % labelStep == 0) canvas.drawText(timeLabels[i], x - textWidth / 2, chartTop - textSize / 4, paint)

                // The last line would sit on the right frame, so it is skipped.
                if (i < chartIntervals) {
                    paint.color = chartColor
                    canvas.drawLine(x, chartTop, x, chartBottom, paint)
                }
            }
        }

        // vertical lines - create the blips
        val mainLen = chartHeight / 4 * 0.25f
        val secondLen = mainLen * 2
        paint.color = chartColor

        // Ticks hang down from the top edge of each row except the last two.
        for (i in 0 until historyLabels.size - 2) {
            val y = i * chartHeight / historyLabels.size + chartTop
            val divs = chartIntervals * 4

            for (j in 1 until divs) {
                val x = labelWidth + j * chartWidth / divs
                if (j % 2 == 1) {
                    canvas.drawLine(x, y, x, y + mainLen, paint)
                } else {
                    canvas.drawLine(x, y, x, y + secondLen, paint)
                }
            }
        }

        // vertical lines - blips rising from the bottom
        for (i in 0..1) {
            val y = chartBottom - i * chartHeight / historyLabels.size
            val divs = chartIntervals * 4

            for (j in 1 until divs) {
                val x = labelWidth + j * chartWidth / divs
                paint.color = chartColor

                if (j % 2 == 1) {
                    canvas.drawLine(x, y, x, y - mainLen, paint)
                } else {
                    canvas.drawLine(x, y, x, y - secondLen, paint)
                }
            }
        }
    }

    /**
     * Returns the y of a type's row center, e.g. Driving at 0.625 of chartHeight with four rows
     * and 0.5 with five. Checks run in order, so a type passing more than one test takes the first
     * row; a type passing none is drawn on the chart's top edge.
     */
    private fun getTypeY(type: EventType): Float {
        return if (useExtendedLabels) {
            when {
                type.isOffDutyType -> chartTop + chartHeight * 0.10f
                type == EventType.Sleeper -> chartTop + chartHeight * 0.30f
                type == EventType.Driving -> chartTop + chartHeight * 0.50f
                type.isOnDutyType -> chartTop + chartHeight * 0.70f
                type == EventType.WaitingAtSite -> chartTop + chartHeight * 0.90f
                else -> chartTop
            }
        } else {
            when {
                type.isOffDutyType -> chartTop + chartHeight * 0.125f
                type == EventType.Sleeper -> chartTop + chartHeight * 0.375f
                type == EventType.Driving -> chartTop + chartHeight * 0.625f
                type.isOnDutyType -> chartTop + chartHeight * 0.875f
                else -> chartTop
            }
        }
    }

    /**
     * One label per hour line from beginTime: M at midnight, N at noon, otherwise the hour modulo
     * 12, so 13:00 reads 1.
     */
    private fun getHourLabels(): List<String> {
        val hourLabels = ArrayList<String>()
        val zone = DateTimeZone.getDefault()
        val nextTransition = zone.nextTransition(beginTime.millis)
        var label: String
        val chartIntervals = getHoursCount()

        val transitionTime = DateTime(nextTransition)

        for (i in 0..chartIntervals) {
            val instant = beginTime.plusHours(i)
            val hour = instant.hourOfDay

            label = when (hour) {
                0 -> "M"
                12 -> "N"
                else -> {
                    // dstDelta is positive when the UTC offset at this hour is smaller than at
                    // beginTime, as after clocks go back: -14 400 000 ms at the start and -18 000
                    // 000 later give 3 600 000. The hour line lying exactly on the zone's next
                    // transition is then labelled DST.
                    val currentOffset = DateTimeZone.getDefault().getOffset(beginTime)
                    val dstDelta = currentOffset - DateTimeZone.getDefault().getOffset(instant)
                    if (transitionTime == instant && dstDelta > 0) {
                        "DST"
                    } else {
                        (hour % 12).toString()
                    }
                }
            }

            hourLabels.add(label)
        }

        return hourLabels
    }

    /**
     * Maps a time to x after clamping it to beginTime..endTime. Example: chartWidth 480, 24
     * columns and a time 6 h after beginTime give 480 * 21 600 000 / 86 400 000 = 120 px right of
     * labelWidth.
     */
    private fun timeToX(timeArg: DateTime): Float {
        val chartIntervals = getHoursCount()
        val time = when {
            timeArg < beginTime -> beginTime
            timeArg > endTime -> endTime
            else -> timeArg
        }

        val millis = Duration(beginTime, time).millis
        // Int multiplication before toLong; 25 columns give 90 000 000, well inside Int range.
        val timeOnChart = (chartIntervals * 3600000).toLong()

        return (chartWidth * millis / timeOnChart + labelWidth)
    }

    /**
     * Inverse of timeToX without clamping, so an x in the label column gives a time before
     * beginTime and one past rightEdge a time beyond the last hour line.
     */
    private fun xToTime(x: Float): DateTime {
        val chartRangeInMilliseconds = getHoursCount() * 3600000.toLong()
        val chartLengthInPixels = chartWidth

        val x1 = x - labelWidth
        val millis = (chartRangeInMilliseconds * x1 / chartLengthInPixels).toLong()

        return beginTime.plus(Duration(millis))
    }

    private fun drawTouchPoints(canvas: Canvas) {
        for (point in touchPoints) {
            paint.color = pointColor
            canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), pointRadius, paint)
        }
    }

    /**
     * Draws one history's line in its type's row between the given times, limited to the chart
     * range, through buildSegments; runs without their own color use defaultColor at the given
     * alpha.
     */
    private fun drawSegments(
        history: IDriverHistory,
        canvas: Canvas,
        startTimeArg: DateTime,
        endTimeArg: DateTime,
        type: EventType,
        defaultColor: Int,
        alpha: Int = 255
    ) {
        val startTime = when {
            startTimeArg < beginTime -> beginTime
            else -> startTimeArg
        }
        val endTime = when {
            endTimeArg > this.endTime -> this.endTime
            else -> endTimeArg
        }

        val y = getTypeY(type)
        val segments = buildSegments(history, startTime, endTime)

        for (segment in segments) {
            // draw tunnel path
            val path = Path()
            path.moveTo(segment.startX, y)
            // A quadratic whose control point is its start point traces a straight line from
            // startX to endX.
            path.quadTo(segment.startX, y, segment.endX, y)
            paint.color = withAlpha(alpha, segment.color ?: defaultColor)
            paint.pathEffect = segment.effect
            paint.strokeWidth = segment.strokeWidth
            // STROKE makes the dash effect apply along the path; FILL is restored afterwards for
            // the rectangles and circles drawn with the same paint.
            paint.style = Paint.Style.STROKE
            canvas.drawPath(path, paint)
        }
        paint.style = Paint.Style.FILL
    }

    // Draws the remark tick from the current event row down to the chart bottom
    private fun drawEventTick(
        canvas: Canvas,
        time: DateTime,
        currentType: EventType,
        canChange: Boolean
    ) {
        // When canChange is true (the remark is editable), a thin gray line is drawn first; the
        // black bodyStroke line then goes over the same span down to the chart bottom.
        val x = timeToX(time)

        if (canChange) {
            paint.strokeWidth = thinStroke
            paint.color = grayColor
            canvas.drawLine(x, getTypeY(currentType), x, chartHeight + chartTop, paint)
        }

        paint.color = blackColor
        paint.strokeWidth = bodyStroke
        canvas.drawLine(x, getTypeY(currentType), x, chartHeight + chartTop, paint)
    }

    /**
     * Left handle, right handle, then the edit line, which lies over both.
     */
    private fun drawHandles(canvas: Canvas) {
        drawHandle(canvas, leftHandleTs, true)
        drawHandle(canvas, rightHandleTs, false)
        drawEditLine(canvas)
    }

    private fun drawEditLine(canvas: Canvas) {
        val type = editEventType ?: return

        paint.strokeWidth = thinStroke
        paint.color = primaryDarkColor
        paint.textSize = textSize

        // Both ends go through timeToX, so a handle outside the chart puts its end on the chart
        // edge.
        val x1 = timeToX(leftHandleTs)
        val x2 = timeToX(rightHandleTs)
        val y = getTypeY(type)

        canvas.drawLine(x1, y, x2, y, paint)
    }

    /**
     * Draws a handle as a vertical line over the whole view height, a filled box above the chart
     * holding its HH:mm time and, where yard move and driver editing are both allowed, a tab in
     * the handle area below. The left handle's parts extend to its left and the right handle's to
     * its right. A left handle before beginTime or a right handle after endTime is not drawn.
     */
    private fun drawHandle(canvas: Canvas, time: DateTime, isLeftHandle: Boolean) {
        if (isLeftHandle && beginTime > time) return
        if (!isLeftHandle && endTime < time) return

        val r = thinStroke

        paint.strokeWidth = r
        paint.textSize = textSize

        paint.color = primaryColor

        val x = timeToX(time)
        // Always 24-hour text, whatever is24HourFormat says.
        val timeText = time.toString("HH:mm")
        val rect = Rect()
        paint.getTextBounds(timeText, 0, timeText.length, rect)

        // The box is 1.2 times the text's right bound wide, which leaves 0.1 of it as padding on
        // each side of the text placed below.
        val triangleBase = rect.right * 1.2f
        val triangleHeight = handleAreaHeight * 0.7f

        canvas.drawLine(x, 0f, x, height.toFloat(), paint)

        // Same condition dragHandle requires before it moves anything, so the tab shows only when
        // dragging has an effect.
        if (userPrefUtil.isYardMoveAllowed && accountPropertyUtil.isDriverEditingEnabled) {
            val direction = if (isLeftHandle) -1 else 1
            val path = Path()
            path.moveTo(x + paint.strokeWidth / 2, chartBottom)
            // Tab outline: from the line's foot at chartBottom, slant outward by 0.7 of the handle
            // area, run down, come back to the line and close.
            path.rLineTo(direction * triangleHeight, handleAreaHeight * 0.25f)
            path.rLineTo(0f, handleAreaHeight)
            path.rLineTo(-direction * triangleHeight, 0f)
            path.close()
            canvas.drawPath(path, paint)
        }

        val left = if (isLeftHandle) x - triangleBase else x
        val right = if (!isLeftHandle) x + triangleBase else x
        canvas.drawRect(left, 0f, right, chartTop, paint)

        paint.color = Color.WHITE

        val textOffsetX = if (isLeftHandle) x - rect.right * 1.1f else x + rect.right * 0.1f
        // chartTop / 2 is the box's middle; subtracting half the negative top bound lowers the
        // baseline so the text sits centered in the box.
        val textOffsetY = chartTop / 2 - rect.top / 2
        canvas.drawText(timeText, textOffsetX, textOffsetY, paint)
    }

    /**
     * Shades the chart height behind each run of the history's line, then, with grid editing on,
     * draws an Edit button in the strip above the chart, centered on the midpoint of
     * startTime..endTime.
     */
    private fun drawSegmentsShade(canvas: Canvas, history: IDriverHistory, startTime: DateTime, endTime: DateTime) {
        paint.color = grayColor
        // Set after color, because setting a color also replaces the alpha.
        paint.alpha = shadeAlpha
        val segments = buildSegments(history, startTime, endTime)

        for (segment in segments) {
            canvas.drawRect(segment.startX, chartTop, segment.endX, chartTop + chartHeight, paint)
        }

        if (userPrefUtil.isGridEditEnabled) {
            val dur = Interval(startTime, endTime).toDuration()
            // Example: 08:00 to 12:00 gives a 4 h duration and a button center at 10:00.
            val center = startTime.plus(dur.millis / 2)
            val buttonX = timeToX(center)
            val text = "Edit"
            val textWidth = paint.measureText(text)
            val buttonWidth = textWidth * 1.5f

            paint.color = primaryColor
            // The button reaches 0.75 of buttonWidth to each side, 2.25 text widths in all, from
            // two text sizes above chartTop down to chartTop; handleTouch checks this rectangle.
            editButtonRect = RectF(
                buttonX - buttonWidth * 0.75f,
                chartTop - textSize * 2,
                buttonX + buttonWidth * 0.75f,
                chartTop
            )
            canvas.drawRect(editButtonRect, paint)
            paint.color = Color.WHITE
            paint.textSize = textSize * 1.5f
            canvas.drawText(text, buttonX - buttonWidth / 2, chartTop - textSize / 3, paint)
        }
    }

    /**
     * Splits a history's time range into drawable runs. Agricultural spans cut holes in the line;
     * otherwise VBUS connection spans are drawn with vbusStroke and the rest with thinStroke. Each
     * piece first passes through addUseSpans, which adds dashed personal-use and yard-move runs
     * and moves the piece's start past them. A final run covers whatever is left from startTime to
     * endTime.
     */
    private fun buildSegments(history: IDriverHistory, startTimeArg: DateTime, endTimeArg: DateTime): List<ChartSegment> {
        val segments = ArrayList<ChartSegment>()

        var startTime = startTimeArg
        var endTime = endTimeArg

        // A range starting at or after the chart end maps both ends to endTime's x, giving one
        // zero-width run.
        if (startTime >= this.endTime) {
            segments.add(ChartSegment(timeToX(startTime), timeToX(endTime), thinStroke))
            return segments
        }

        if (history.isAgricultural) {
            // Only spans overlapping the range count, and a span ending at farFuture counts only
            // when the day has the Agricultural exception. maxDateTime keeps the Interval from
            // ending before it starts, which Joda rejects with an exception.
            val agIntervals = history.agricultureIntervals.filter { agricultureSpan ->
                Interval(startTime, maxDateTime(startTime, endTime)).overlaps(agricultureSpan) &&
                    (agricultureSpan.end < DateFormatter.farFuture || daily.exceptions.contains(HosException.Agricultural))
            }

            for (agricultureSpan in agIntervals) {
                // Example: range 06:00-18:00 with a span 09:00-11:00 adds a thin run 06:00-09:00
                // and continues from 11:00; a span 05:00-07:00 just moves the start to 07:00; a
                // span covering both ends hides the whole history.
                when {
                    agricultureSpan.contains(startTime) -> {
                        if (agricultureSpan.contains(endTime)) {
                            return emptyList() // no segments needed
                        } else {
                            startTime = agricultureSpan.end
                        }
                    }
                    agricultureSpan.contains(endTime) -> endTime = agricultureSpan.start
                    else -> {
                        segments.add(ChartSegment(timeToX(startTime), timeToX(agricultureSpan.start), thinStroke))
                        startTime = agricultureSpan.end
                    }
                }
            }
        } else if (!vbusDisabled && history.vbusIntervals.isNotEmpty()) {
            val vbusIntervals = history.vbusIntervals.filter { vbusConnectionSpan ->
                Interval(minDateTime(startTime, endTime), maxDateTime(endTime, startTime)).overlaps(vbusConnectionSpan)
            }

            for (vbusConnectionSpan in vbusIntervals) {
                // Four cases by which ends the connection span contains; each moves startTime to
                // where drawing resumes, and the cases ending inside the span set it to endTime,
                // so the final run has zero length.
                when {
                    vbusConnectionSpan.contains(startTime) && !vbusConnectionSpan.contains(endTime) -> {
                        // startTime inside vbus, endTime after it
                        segments.add(
                            ChartSegment(
                                startX = timeToX(addUseSpans(history, segments, startTime, vbusConnectionSpan.end, vbusStroke)),
                                endX = timeToX(vbusConnectionSpan.end),
                                strokeWidth = vbusStroke
                            )
                        )
                        startTime = vbusConnectionSpan.end
                    }
                    vbusConnectionSpan.contains(startTime) -> {
                        // startTime and endTime inside vbus
                        segments.add(
                            ChartSegment(
                                startX = timeToX(addUseSpans(history, segments, startTime, endTime, vbusStroke)),
                                endX = timeToX(endTime),
                                strokeWidth = vbusStroke
                            )
                        )
                        startTime = endTime
                    }
                    !vbusConnectionSpan.contains(endTime) -> {
                        // vbus lies between startTime and endTime
                        segments.add(
                            ChartSegment(
                                startX = timeToX(addUseSpans(history, segments, startTime, vbusConnectionSpan.start, thinStroke)),
                                endX = timeToX(vbusConnectionSpan.start),
                                strokeWidth = thinStroke
                            )
                        )
                        segments.add(
                            ChartSegment(
                                startX = timeToX(addUseSpans(history, segments, vbusConnectionSpan.start, vbusConnectionSpan.end, vbusStroke)),
                                endX = timeToX(vbusConnectionSpan.end),
                                strokeWidth = vbusStroke
                            )
                        )
                        startTime = vbusConnectionSpan.end
                    }
                    else -> {
                        // endTime inside vbus
                        segments.add(
                            ChartSegment(
                                startX = timeToX(addUseSpans(history, segments, startTime, vbusConnectionSpan.start, thinStroke)),
                                endX = timeToX(vbusConnectionSpan.start),
                                strokeWidth = thinStroke
                            )
                        )
                        segments.add(
                            ChartSegment(
                                startX = timeToX(addUseSpans(history, segments, vbusConnectionSpan.start, endTime, vbusStroke)),
                                endX = timeToX(endTime),
                                strokeWidth = vbusStroke
                            )
                        )
                        startTime = endTime
                    }
                }
            }
        }

        // Remainder after all cut-outs, in thin stroke; its startX comes from addUseSpans, so it
        // begins after any personal-use or yard-move span found there.
        segments.add(
            ChartSegment(
                startX = timeToX(addUseSpans(history, segments, startTime, endTime, thinStroke)),
                endX = timeToX(endTime),
                strokeWidth = thinStroke
            )
        )

        return segments
    }

    // adds personal use and yard move spans, returns the time the remaining segment starts from
    private fun addUseSpans(
        history: IDriverHistory,
        segments: ArrayList<ChartSegment>,
        startTimeArg: DateTime,
        endTimeArg: DateTime,
        strokeWidth: Float
    ): DateTime {
        var endTime = endTimeArg
        var startTime = startTimeArg

        // Each personal-use span adds an orange 10-on 5-off dashed run, clamped to the chart by
        // timeToX. When the span overlaps the range and starts at or after startTime, a plain run
        // fills startTime up to the span and startTime jumps past it. Example: 08:00-12:00 with
        // personal use 09:00-10:00 adds dashed 09:00-10:00 and plain 08:00-09:00, and returns
        // 10:00.
        for (i in 0 until history.personalUseIntervals.size) {
            val personalUseSpan = history.personalUseIntervals[i]
            segments.add(
                ChartSegment(
                    startX = timeToX(personalUseSpan.start),
                    endX = timeToX(personalUseSpan.end),
                    strokeWidth = strokeWidth
                ).apply {
                    color = orangeColor
                    effect = DashPathEffect(floatArrayOf(10.0f, 5.0f), 0.0f)
                }
            )
            // Keeps the Interval below from having its end before its start, which Joda rejects.
            endTime = maxDateTime(startTime, endTime)

            if (personalUseSpan.overlaps(Interval(startTime, endTime))) {
                if (startTime <= personalUseSpan.start) {
                    segments.add(
                        ChartSegment(
                            startX = timeToX(startTime),
                            endX = timeToX(personalUseSpan.start),
                            strokeWidth = strokeWidth
                        )
                    )
                    startTime = personalUseSpan.end
                }
            }
        }

        // Yard-move (pending) spans follow the same steps with a 3-on 5-off dash, starting from
        // wherever the personal-use pass left startTime.
        for (i in 0 until history.pendingIntervals.size) {
            val yardMovesSpan = history.pendingIntervals[i]
            segments.add(
                ChartSegment(
                    startX = timeToX(yardMovesSpan.start),
                    endX = timeToX(yardMovesSpan.end),
                    strokeWidth = strokeWidth
                ).apply {
                    color = orangeColor
                    effect = DashPathEffect(floatArrayOf(3.0f, 5.0f), 0.0f)
                }
            )

            endTime = maxDateTime(startTime, endTime)

            if (yardMovesSpan.overlaps(Interval(startTime, endTime))) {
                if (startTime <= yardMovesSpan.start) {
                    segments.add(
                        ChartSegment(
                            startX = timeToX(startTime),
                            endX = timeToX(yardMovesSpan.start),
                            strokeWidth = strokeWidth
                        )
                    )
                    startTime = yardMovesSpan.end
                }
            }
        }

        return startTime
    }

    /**
     * Draws a full-height line at a reset time, only inside the chart range, with a filled circle
     * above the chart holding the daily drive limit's standard hours; ruler stroke when
     * isLastOnDuty, thick stroke otherwise.
     */
    private fun drawLimitMarker(
        canvas: Canvas,
        time: DateTime,
        isLastOnDuty: Boolean,
        country: Country
    ) {
        if (time >= beginTime && endTime >= time) {
            paint.color = bcColor
            paint.strokeWidth = if (isLastOnDuty) rulerStroke else thickStroke

            val x = timeToX(time)
            canvas.drawLine(x, chartTop, x, chartTop + chartHeight, paint)

            paint.textSize = textSize
            val standardHours = daily.getDriveLimits(country).getDailyDriveLimit(daily).standardHours.toString()
            // textBounds here holds the bounds of "00:00" left by drawDutyTotals; its negative top
            // puts the circle center half a text height above chartTop.
            canvas.drawCircle(x, chartTop + textBounds.top / 2, paint.measureText(standardHours) / 1.2f, paint)
            paint.color = Color.WHITE
            canvas.drawText(standardHours, x - paint.measureText(standardHours) / 2, chartTop, paint)
        }
    }

    /**
     * Line from mid-chart to three text heights below the chart bottom, ending in a circle
     * labelled CC.
     */
    private fun drawCCMarker(canvas: Canvas, time: DateTime) {
        if (time >= beginTime && endTime >= time) {
            paint.color = ccColor
            paint.strokeWidth = thickStroke
            paint.textSize = textSize

            val circleRadius = paint.measureText("CC") / 1.2f
            val x = timeToX(time)
            val y = chartTop + chartHeight + textBounds.height() * 3f

            canvas.drawLine(x, chartTop + chartHeight / 2, x, y, paint)
            canvas.drawCircle(x, y + textBounds.top / 2, circleRadius, paint)

            paint.color = Color.WHITE
            canvas.drawText("CC", x - paint.measureText("CC") / 2, y, paint)
        }
    }

    /**
     * Full-height line with a circle above the chart labelled B.
     */
    private fun drawBMarker(canvas: Canvas, time: DateTime) {
        if (time >= beginTime && endTime >= time) {
            paint.color = bColor
            paint.strokeWidth = thickStroke

            val x = timeToX(time)
            canvas.drawLine(x, chartTop, x, chartTop + chartHeight, paint)

            paint.textSize = textSize
            canvas.drawCircle(x, chartTop + textBounds.top / 2, paint.measureText("B") / 1.2f, paint)
            paint.color = Color.BLACK
            canvas.drawText("B", x - paint.measureText("B") / 2, chartTop, paint)
        }
    }

    /**
     * Same form as drawLimitMarker, but the circle shows the cycle limit's standard hours.
     */
    private fun drawStandardHoursMarker(canvas: Canvas, time: DateTime, country: Country) {
        if (time >= beginTime && endTime >= time) {
            paint.color = sColor
            paint.strokeWidth = thickStroke

            val x = timeToX(time)
            canvas.drawLine(x, chartTop, x, chartTop + chartHeight, paint)

            paint.textSize = textSize
            val cycleHours = daily.getDriveLimits(country).cycleLimit.standardHours.toString()
            canvas.drawCircle(x, chartTop + textBounds.top / 2, paint.measureText(cycleHours) / 1.2f, paint)
            paint.color = Color.BLACK
            canvas.drawText(cycleHours, x - paint.measureText(cycleHours) / 2, chartTop, paint)
        }
    }

    /**
     * Line over the lower half of the chart, ending in a circle labelled S just below the chart
     * bottom.
     */
    private fun drawSMarker(canvas: Canvas, time: DateTime) {
        if (time >= beginTime && endTime >= time) {
            paint.color = sColor
            paint.textSize = textSize
            paint.strokeWidth = thickStroke

            val x = timeToX(time)
            canvas.drawLine(x, chartTop + chartHeight / 2, x, chartTop + chartHeight, paint)

            val y = chartTop + chartHeight + textBounds.height()
            canvas.drawCircle(x, y, paint.measureText("S") / 1.2f, paint)
            paint.color = Color.BLACK

            canvas.drawText("S", x - paint.measureText("S") / 2, y + textBounds.height() / 2, paint)
        }
    }

    /**
     * Line over the lower half of the chart with a circle labelled BC at its foot; the stroke
     * width is not set here, so the caller's, thinStroke in drawEvents, applies.
     */
    private fun drawBCMarker(canvas: Canvas, time: DateTime) {
        if (time >= beginTime && endTime >= time) {
            paint.color = Color.BLUE
            val x = timeToX(time)
            canvas.drawLine(x, chartTop + chartHeight / 2, x, chartTop + chartHeight, paint)

            paint.textSize = textSize
            val y = chartTop + chartHeight + textBounds.top / 2f
            canvas.drawCircle(x, y, paint.measureText("BC") / 1.2f, paint)
            paint.color = Color.WHITE
            canvas.drawText("BC", x - paint.measureText("BC") / 2, chartTop + chartHeight, paint)
        }
    }

    // vertical line between the rows of two consecutive events
    private fun drawDashedLine(
        canvas: Canvas,
        time: DateTime,
        fromType: EventType,
        toType: EventType,
        color: Int,
        strokeWidth: Float,
        alpha: Int,
        effect: DashPathEffect
    ) {
        val x = timeToX(time)
        val path = Path()
        path.moveTo(x, getTypeY(fromType))
        path.lineTo(x, getTypeY(toType))
        paint.color = withAlpha(alpha, color)
        paint.pathEffect = effect
        paint.strokeWidth = strokeWidth
        paint.style = Paint.Style.STROKE
        canvas.drawPath(path, paint)
        paint.style = Paint.Style.FILL
    }

    /**
     * Draws the histories in order while tracking currentType, the row the line is in, so each new
     * event draws a vertical transition from the previous row. Remarks draw a tick at the current
     * row; processed histories draw their line, duration, row number, violation colors and reset
     * markers. alpha carries from one history to the next so that, with handles shown, lines
     * between the handles are dimmed.
     */
    private fun drawEvents(canvas: Canvas, country: Country) {
        // The starting row comes from the history in allHistories before beginTime, so the first
        // transition starts from the status the day began in.
        val previousHistory = allHistories[HosHistoryUtils.getPrevHistoryIndex(this.allHistories, this.beginTime)]
        var currentType = ViewLogFragment.defaultEventType(daily, country, previousHistory.eventType)

        touchPoints.clear()
        // Counts histories treated as active, giving the row numbers shown under each event.
        var activeIndex = 0
        var alpha = 255

        for (history in histories) {
            // A history counts when it is Active, or when getFirstActiveHistory finds none for it.
            val isAct = history.recordStatus === RecordStatus.Active || HosHistoryUtils.getFirstActiveHistory(userSession.hosAlgorithm, history) == null

            if (isAct) activeIndex++

            when {
                history.eventType === EventType.Remark && history.recordStatus === RecordStatus.Active -> {
                    // Without a listener a remark is treated as not editable.
                    val isRemarkEditable = gridViewListener?.isHistoryEditable(history) ?: false
                    drawEventTick(canvas, history.windowStart, currentType, isRemarkEditable)
                    drawRowNumber(canvas, history, activeIndex)
                    if (!vbusDisabled) {
                        // VBUS remarks also get a dot at the tick's top, drawn last by
                        // drawTouchPoints.
                        if (history.recordLabel.contains("VBUS Connected") || history.recordLabel.contains("VBUS Disconnected")) {
                            val x = timeToX(history.windowStart).toInt()
                            val y = getTypeY(currentType).toInt()
                            touchPoints.add(Point(x, y))
                        }
                    }
                }

                history.isProcessed -> {
                    drawRowNumber(canvas, history, activeIndex)

                    val eventType = history.eventType
                    val type = ViewLogFragment.defaultEventType(daily, country, eventType)
                    // The local beginTime and endTime hide the chart's fields in this branch,
                    // whose own are reached through this. Both are cut down to the minute.
                    val beginTime: DateTime = roundDownToMinute(history.windowStart)
                    val endTime = roundDownToMinute(history.endTime)

                    drawDurationLabel(canvas, history, beginTime, endTime, type)

                    paint.strokeWidth = thinStroke

                    // A history whose start lies in an agricultural span draws no transition line,
                    // in line with buildSegments leaving that part out.
                    val isAgricultural = history.isAgricultural && history.agricultureIntervals.any { it.contains(history.windowStart) }

                    // Identity comparison of EventType values. The transition is orange and dashed
                    // like the personal-use or yard-move run when the event starts inside one.
                    if (currentType !== type && !isAgricultural) {
                        // draw vertical transition line
                        val strokeWidth = if (history.isBefore(history.windowStart)) vbusStroke else thinStroke
                        var effect = DashPathEffect(floatArrayOf(0f, 0f), 0f)
                        var color = primaryDarkColor

                        when {
                            history.personalUseIntervals.any { it.contains(history.windowStart) } -> {
                                effect = DashPathEffect(floatArrayOf(10.0f, 5.0f), 0.0f)
                                color = orangeColor
                            }
                            history.pendingIntervals.any { it.contains(history.windowStart) } -> {
                                effect = DashPathEffect(floatArrayOf(3.0f, 5.0f), 0.0f)
                                color = orangeColor
                            }
                        }

                        drawDashedLine(canvas, history.windowStart, currentType, type, color, strokeWidth, alpha, effect)
                    }

                    // is left handle inside of event
                    val leftHandleInsideHistory = beginTime < leftHandleTs && leftHandleTs <= endTime

                    // is right handle inside of event
                    val rightHandleInsideHistory = beginTime < rightHandleTs && rightHandleTs <= endTime

                    // dim everything between the handles
                    if (showHandles) {
                        // If the left handle falls inside this history, the part before it is
                        // drawn solid first and alpha drops to shadeAlpha for the rest and for
                        // later histories; a history ending by the right handle while the left
                        // handle lies before the chart is dimmed as well.
                        when {
                            leftHandleInsideHistory -> {
                                drawSegments(history, canvas, beginTime, leftHandleTs, type, primaryDarkColor)
                                alpha = shadeAlpha
                            }
                            leftHandleTs < this.beginTime && endTime <= rightHandleTs -> {
                                alpha = shadeAlpha
                            }
                        }
                    }

                    // Whole history at the current alpha; with handles shown this is the dimmed
                    // layer over the solid part before the left handle.
                    drawSegments(history, canvas, beginTime, endTime, type, primaryDarkColor, alpha)

                    // Each violation recolors the line from its timestamp onward in its country's
                    // color, drawn over the base run.
                    val summary = history.violationSummary
                    val violations = summary.violations.toList()

                    for (i in 0 until summary.violations.size) {
                        val firstViolation = violations[i]
                        val endTimeIntroViolation = if (i < summary.violations.size - 2) {
                            violations[i + 1].timestamp
                        } else {
                            history.endTime
                        }

                        val color = getViolationColor(firstViolation)

                        drawSegments(history, canvas, firstViolation.timestamp, endTimeIntroViolation, type, color, alpha)
                    }

                    // Break and cycle reset markers appear only in debug mode; the shift reset
                    // marker below is drawn whenever a timestamp exists.
                    if (debugMode && summary.breakResetTimestamp != null) {
                        drawBMarker(canvas, summary.breakResetTimestamp!!)
                    }

                    if (debugMode && summary.cycleResetTimestamp != null) {
                        drawStandardHoursMarker(canvas, summary.cycleResetTimestamp!!, country)
                    }

                    if (summary.shiftResetTimestamp != null) {
                        drawLimitMarker(canvas, summary.shiftResetTimestamp!!, false, country)
                    }

                    // Reset after the markers above, which leave their own widths on the shared
                    // paint; drawBCMarker relies on this.
                    paint.strokeWidth = thinStroke

                    if (debugMode && HosHistoryUtils.isCycleBreakSatisfied(userSession.hosAlgorithm, history)) {
                        drawCCMarker(canvas, history.windowStart)
                    }

                    if (debugMode && HosHistoryUtils.isGenericOffDutyBreakSatisfied(userSession.hosAlgorithm, history)) {
                        drawSMarker(canvas, history.windowStart)
                    }

                    if (debugMode && !HosHistoryUtils.isGenericOffDutyBreakSatisfied(userSession.hosAlgorithm, history) && HosHistoryUtils.isOffDutyBreakSatisfied(userSession.hosAlgorithm, history)) {
                        drawBCMarker(canvas, history.windowStart)
                    }

                    // The part after the right handle is redrawn solid over the dimmed line and
                    // alpha returns to 255, so later histories are drawn solid.
                    if (showHandles && rightHandleInsideHistory) {
                        drawSegments(history, canvas, rightHandleTs, endTime, type, primaryDarkColor)
                        alpha = 255
                    }

                    // Only processed histories move the line to a new row; remarks keep the row of
                    // the last one.
                    currentType = type
                }
            }
        }

        drawTouchPoints(canvas)
    }

    /**
     * In single-color mode every violation uses primaryDarkColor. The when has no else branch, so
     * it must cover each Country value.
     */
    private fun getViolationColor(violation: IDriverViolation): Int {
        if (useSingleColor) {
            return primaryDarkColor
        }

        return when (violation.country) {
            Country.USA, Country.Mexico -> usaViolationColor
            Country.Canada -> canadaViolationColor
        }
    }

    /**
     * Shades the history the listener highlights, from its start to the earlier of its end and the
     * chart end; unprocessed histories are not shaded.
     */
    private fun drawActiveHistory(canvas: Canvas) {
        val history = gridViewListener?.getHighlightedHistory() ?: return
        if (!history.isProcessed) return

        val start = history.windowStart
        val end = minDateTime(endTime, history.endTime)

        drawSegmentsShade(canvas, history, start, end)
    }

    /**
     * Gray translucent band over the chart height between the two handles' x positions.
     */
    private fun drawHandleRange(canvas: Canvas) {
        paint.color = grayColor
        paint.alpha = shadeAlpha

        val handle1 = timeToX(leftHandleTs)
        val handle2 = timeToX(rightHandleTs)

        canvas.drawRect(handle1, chartTop, handle2, chartTop + chartHeight, paint)
    }

    // row number under the event start
    private fun drawRowNumber(canvas: Canvas, history: IDriverHistory, rowNumber: Int) {
        // hideCounterLabels turns these off.
        if (hideCounters) return

        paint.color = ContextCompat.getColor(context, R.color.chartTextColor)
        val text = rowNumber.toString()
        val textWidth = paint.measureText(text)
        val offset = textBounds.top / 2.0f
        paint.textSize = textSize
        // Centered on the event's start, 1.5 text sizes below the chart bottom, the same baseline
        // drawDutyTotals uses for the day total.
        canvas.drawText(text, timeToX(history.windowStart) - textWidth / 2, chartBottom + textSize * 1.5f + offset, paint)
    }

    // event duration written on its row when it fits
    private fun drawDurationLabel(
        canvas: Canvas,
        history: IDriverHistory,
        startTimeArg: DateTime,
        endTimeArg: DateTime,
        type: EventType
    ) {
        paint.textSize = durationTextSize
        // Prints hours, then two-digit minutes, keeping zeros: 1 h 5 min as 1:05 and 45 min as
        // 0:45.
        val formatter = PeriodFormatterBuilder().printZeroAlways().appendHours().appendSeparator(":").printZeroAlways().minimumPrintedDigits(2).appendMinutes().toFormatter()

        var startTime = startTimeArg
        if (startTime < beginTime) {
            startTime = beginTime
        }
        var endTime = endTimeArg
        if (this.endTime < endTime) {
            endTime = this.endTime
        }

        // Duration of the visible range as RemarkIntervalCalculator gives it; the label is drawn
        // only when it is positive and the text is narrower than the run.
        val duration = RemarkIntervalCalculator.getDuration(history, Interval(startTime, endTime))
        val text = formatter.print(duration.toPeriod())
        val width = timeToX(endTime) - timeToX(startTime)

        if (paint.measureText(text) < width && duration.isLongerThan(Duration.ZERO)) {
            val x = (timeToX(startTime) + timeToX(endTime)) / 2 - paint.measureText(text) / 2
            // The negative top bound raises the baseline a quarter text height above the row line.
            val y = getTypeY(type) + textBounds.top / 4
            paint.color = primaryDarkColor
            canvas.drawText(text, x, y, paint)
        }
    }

    // totals per duty status to the right of the chart
    private fun drawDutyTotals(canvas: Canvas) {
        paint.color = ContextCompat.getColor(context, R.color.chartTextColor)
        paint.textSize = textSize
        paint.strokeWidth = baseStroke
        paint.typeface = Typeface.create("monospace", Typeface.BOLD)

        val rowHeight = chartHeight / historyLabels.size
        // Totals are computed over the filtered histories for beginTime..endTime.
        val summary = DutyTimeSummary(histories, beginTime, endTime, drivingRuleUtil.restrictsDutyStatuses)

        // Overwrites the shared textBounds with the bounds of "00:00"; event markers drawn later
        // read these bounds.
        paint.getTextBounds("00:00", 0, 5, textBounds)
        // Subtracting the negative half height lowers each baseline so the text is centered on its
        // row; rowHeight 30 and top -12 put the first total's baseline at chartTop + 21.
        val offset = textBounds.top / 2.0f
        val rows: Float

        if (useExtendedLabels) {
            canvas.drawText(" " + DateFormatter.formatDuration(summary.offDutyTime), rightEdge, chartTop + 0.5f * rowHeight - offset, paint)
            canvas.drawText(" " + DateFormatter.formatDuration(summary.sleepTime), rightEdge, chartTop + rowHeight * 1.5f - offset, paint)
            canvas.drawText(" " + DateFormatter.formatDuration(summary.driveTime), rightEdge, chartTop + 2.5f * rowHeight - offset, paint)
            canvas.drawText(" " + DateFormatter.formatDuration(summary.onDutyTime), rightEdge, chartTop + 3.5f * rowHeight - offset, paint)
            val waitingText = " " + DateFormatter.formatDuration(summary.waitingAtWellSiteTime)
            rows = 5.0f
            canvas.drawText(waitingText, rightEdge, chartTop + 4.5f * rowHeight - offset, paint)
        } else {
            canvas.drawText(" " + DateFormatter.formatDuration(summary.offDutyTime), rightEdge, chartTop + 0.5f * rowHeight - offset, paint)
            canvas.drawText(" " + DateFormatter.formatDuration(summary.sleepTime), rightEdge, chartTop + rowHeight * 1.5f - offset, paint)
            canvas.drawText(" " + DateFormatter.formatDuration(summary.driveTime), rightEdge, chartTop + 2.5f * rowHeight - offset, paint)
            canvas.drawText(" " + DateFormatter.formatDuration(summary.onDutyTime), rightEdge, chartTop + 3.5f * rowHeight - offset, paint)
            rows = 4.0f
        }

        // rows times rowHeight lands on the chart bottom; a rule under the totals runs from 10 px
        // past rightEdge to 20 px past the text width, and the day total goes below it.
        val lineY = chartTop + rowHeight * rows
        val margin = 10f
        canvas.drawLine(rightEdge + margin, lineY, rightEdge + textBounds.right + 20.0f, lineY, paint)
        val totalOffset = textBounds.top / 2.0f
        canvas.drawText(DateFormatter.formatDuration(summary.totalTime), rightEdge + margin, chartBottom + textSize * 1.5f + totalOffset, paint)
    }

    private fun roundToInterval(calendar: DateTime): DateTime {
        // Snaps to the nearest multiple of gridEditIncrementMinutes by adding half an interval and then
        // dropping the remainder. For example, with 15 minutes, 10:08 + 7.5 min = 10:15:30, minus
        // 30 s gives 10:15. The snap uses epoch millis, so multiples line up with UTC, not with
        // local time.
        val interval = userPrefUtil.gridEditIncrementMinutes * 60 * 1000
        val timestamp = calendar.plusMillis(interval / 2)
        // A gridEditIncrementMinutes of zero makes this a modulo by zero.
        val mod = timestamp.millis % interval
        return timestamp.minusMillis(mod.toInt())
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Without a listener touches go to View's default handling and nothing here reacts.
        if (gridViewListener == null) return super.onTouchEvent(event)

        val x = event.x
        val y = event.y

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (showHandles) {
                    // Keeps a scrolling parent from taking over the gesture while a handle is
                    // dragged; released on ACTION_UP.
                    parent.requestDisallowInterceptTouchEvent(true)
                    dragHandle(x)
                } else {
                    handleTouch(x, y)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (showHandles) {
                    dragHandle(x)
                } else {
                    handleTouch(x, y)
                }
            }
            MotionEvent.ACTION_UP -> {
                parent.requestDisallowInterceptTouchEvent(false)
                draggingLeft = false
                draggingRight = false
                invalidate()
            }
        }

        // Returning true keeps the following MOVE and UP events coming to this view.
        return true
    }

    /**
     * Inside the chart rows and after beginTime, a tap selects the history whose window contains
     * it, or reports an empty tap past the chart end but before the end of the day; a time
     * matching no history does nothing. Other taps are checked against the Edit button.
     */
    private fun handleTouch(x: Float, y: Float) {
        val time = xToTime(x)

        if (chartTop <= y && y <= chartTop + chartHeight) {
            if (beginTime < time) {
                if (time < endTime) {
                    // Strict comparisons: a tap exactly on an event boundary matches neither side.
                    val index = histories.indexOfFirst { it.windowStart < time && it.endTime > time }

                    if (index != -1) {
                        gridViewListener?.onHistorySelected(histories[index])
                    }
                } else {
                    // tap after the current end of the chart but within the day
                    if (time < daily.toEndOfDay()) {
                        gridViewListener?.onEmptyTap()
                    }
                }
                return
            }
        }

        // Reached only for touches outside the chart rows or before beginTime; the button lies
        // above chartTop.
        if (editButtonRect.contains(x, y)) {
            gridViewListener?.getHighlightedHistory()?.let { gridViewListener?.onEditClick(it) }
        }
    }

    /**
     * The first call of a gesture only picks the nearer handle and records prevTs; later calls
     * move that handle by the touch's travel since prevTs, snapped by roundToInterval, then clamp
     * it to the chart and keep the other handle at least minHandleGap away. Nothing happens unless
     * yard move and driver editing are both allowed.
     */
    private fun dragHandle(x: Float) {
        if (userPrefUtil.isYardMoveAllowed && accountPropertyUtil.isDriverEditingEnabled) {
            // A handle outside the chart gets a NaN distance, so it cannot be picked.
            val leftDist = if (leftHandleTs < beginTime) Double.NaN else abs(x - timeToX(leftHandleTs)).toDouble()
            val rightDist = if (rightHandleTs > endTime) Double.NaN else abs(x - timeToX(rightHandleTs)).toDouble()

            // Any comparison with NaN is false, so this early return never fires; a handle outside
            // the chart is then passed over below by the isNaN tests on its distance.
            if (leftDist == Double.NaN && rightDist == Double.NaN) return

            val ts = xToTime(x)
            var dragTarget: DateTime? = null

            when {
                draggingLeft -> {
                    // Example with 15-minute steps in a zone with a whole-hour offset: prevTs
                    // 10:00, touch at 10:07 and left handle 09:00 give target 09:07, which snaps
                    // back to 09:00; prevTs becomes 10:07 - 09:07 + 09:00 = 10:00, so a touch at
                    // 10:10 targets 09:10 and snaps to 09:15.
                    val target = leftHandleTs.plus(ts.millis).minus(prevTs.millis)
                    dragTarget = target
                    leftHandleTs = roundToInterval(target)
                }
                draggingRight -> {
                    val target = rightHandleTs.plus(ts.millis).minus(prevTs.millis)
                    dragTarget = target
                    rightHandleTs = roundToInterval(target)
                }
                // Picks the nearer handle; on a tie the left one is picked when the touch lies
                // before it and the right one when the touch lies after it. With both distances
                // NaN no branch matches and nothing is dragged.
                !leftDist.isNaN() && (rightDist.isNaN() || leftDist < rightDist || leftDist == rightDist && leftHandleTs > ts) -> {
                    draggingLeft = true
                    draggingRight = false
                }
                !rightDist.isNaN() && (leftDist.isNaN() || leftDist > rightDist || leftDist == rightDist && rightHandleTs < ts) -> {
                    draggingRight = true
                    draggingLeft = false
                }
            }

            // gridEditIncrementMinutes long, the same step roundToInterval snaps to, and the least gap kept
            // between the two handles.
            val minHandleGap = Duration.standardMinutes(userSession.userPreferences.gridEditIncrementMinutes.toLong())

            // Clamp the dragged handle to the chart first, then push the other handle so the pair
            // stays at least minHandleGap apart; doing it the other way round could leave the dragged
            // handle past the chart edge.
            if (draggingLeft) {
                // With a 15-minute gap the left handle stays within beginTime..endTime - 15 min.
                leftHandleTs = maxDateTime(leftHandleTs, beginTime)
                leftHandleTs = minDateTime(leftHandleTs, endTime.minus(minHandleGap))
            }

            if (draggingRight) {
                rightHandleTs = minDateTime(rightHandleTs, endTime)
                rightHandleTs = maxDateTime(rightHandleTs, beginTime.plus(minHandleGap))
            }

            if (draggingLeft) {
                // The left handle is at most endTime minus the gap here, so the pushed right
                // handle stays inside the chart.
                rightHandleTs = maxDateTime(rightHandleTs, leftHandleTs.plus(minHandleGap))
            }

            if (draggingRight) {
                leftHandleTs = minDateTime(leftHandleTs, rightHandleTs.minus(minHandleGap))
            }

            // Must be set after the drag step above, so the next move event measures travel from
            // this touch, less any travel the snap has not yet applied to the dragged handle.
            prevTs = ts
            dragTarget?.let { prevTs = ts.minus(it.millis).plus((if (draggingLeft) leftHandleTs else rightHandleTs).millis) }

            // Called on every step, including the first touch that only picks a handle.
            gridViewListener?.onHandlesChanged(showHandles, leftHandleTs, rightHandleTs)

            invalidate()
        }
    }

    /**
     * Replaces the alpha of a color; whatever alpha rgb carried is dropped.
     */
    private fun withAlpha(alpha: Int, rgb: Int): Int {
        val red = Color.red(rgb)
        val green = Color.green(rgb)
        val blue = Color.blue(rgb)
        return Color.argb(alpha, red, green, blue)
    }

    /**
     * Loads a day: beginTime is the day start, endTime is now for a locked uncertified day and
     * otherwise the end of the day, never past the end of the day; histories are then refiltered
     * for that range. Must be called before the first draw, and it does not invalidate.
     */
    fun setDaily(daily: IDriverDaily): GridView {
        this.daily = daily
        drivingRuleUtil = HosExemptions(daily, userSession.userPreferences.country)
        this.beginTime = daily.startTime
        this.endTime = if (daily.isLocked && !daily.isCertified) DateTime.now() else daily.toEndOfDay()

        this.endTime = minDateTime(endTime, daily.toEndOfDay())
        this.allHistories = userSession.hosAlgorithm.histories
        this.histories = HosHistoryUtils.getFilteredHistory(this.allHistories, beginTime, endTime, accountFlag)

        return this
    }

    /**
     * Read in onMeasure, so it takes effect at the next layout.
     */
    fun setDensityScaled(useDensityScale: Boolean): GridView {
        this.useDensityScale = useDensityScale
        return this
    }

    /**
     * Extends drawing to the end of the day; it reads daily, so it must follow setDaily, and
     * histories keep the filtering setDaily applied.
     */
    fun endAtDayEnd(): GridView {
        this.endTime = daily.toEndOfDay()
        return this
    }

    /**
     * For example 3 at density 2.0 gives 6 px.
     */
    private fun toDp(value: Float): Float {
        return if (useDensityScale) value * resources.displayMetrics.density else value
    }

    /**
     * Stops buildSegments splitting runs by VBUS spans and drawEvents placing VBUS dots.
     */
    fun disableVbus(): GridView {
        vbusDisabled = true
        return this
    }

    fun hideCounterLabels(): GridView {
        hideCounters = true
        return this
    }

    /**
     * Makes getViolationColor return primaryDarkColor for every country.
     */
    fun useSingleViolationColor(): GridView {
        useSingleColor = true
        return this
    }

    /**
     * 24-hour form of getHourLabels: 00 at midnight, the hour number otherwise, with the same DST
     * rule.
     */
    private fun getHourLabels24HoursFormat(): List<String> {
        val result = ArrayList<String>()
        val timeZone = DateTimeZone.getDefault()
        val epoch = timeZone.nextTransition(beginTime.millis)
        var label: String
        val chartIntervals = getHoursCount()

        val dt = DateTime(epoch)

        for (i in 0..chartIntervals) {
            val instant = beginTime.plusHours(i)
            val hour = instant.hourOfDay

            label = if (hour == 0) {
                "00"
            } else {
                val currentOffset = DateTimeZone.getDefault().getOffset(this.beginTime)
                val dstDelta = currentOffset - DateTimeZone.getDefault().getOffset(instant)
                if (dt == instant && dstDelta > 0) {
                    "DST"
                } else {
                    hour.toString()
                }
            }

            result.add(label)
        }

        return result
    }

    /**
     * Whole hours from day start to end of day, partial hours dropped, so 24 h 30 min gives 24;
     * this is the grid's column count and the x scale used by timeToX and xToTime.
     */
    private fun getHoursCount(): Int {
        val interval = Hours.hoursBetween(beginTime, daily.toEndOfDay())
        return interval.hours
    }
}
