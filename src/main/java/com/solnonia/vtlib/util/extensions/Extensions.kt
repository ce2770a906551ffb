/*
 * Thin Kotlin wrappers that forward to static helpers in DateTimeExtensionsKt,
 * FeatureExtensionsKt, EventTypeExtensionsKt and StringExtensionsKt. Several checks come in both
 * an extension form and a plain-function form.
 */
package com.solnonia.vtlib.util.extensions

import android.text.Spanned
import com.solnonia.hos.model.impl.EventType
import com.solnonia.vtlib.model.impl.VtFeature
import com.solnonia.vtlib.preferences.VtDevicePreferences
import org.joda.time.DateTime
import org.joda.time.Duration
import java.util.EnumSet

// The Kotlin forms of the *Kt.java facades' statics, as the Kotlin callers import them.
fun maxDuration(a: Duration, b: Duration): Duration = DateTimeExtensionsKt.maxDuration(a, b)
fun minDuration(a: Duration, b: Duration): Duration = DateTimeExtensionsKt.minDuration(a, b)
fun minDurationOf(vararg durations: Duration): Duration = DateTimeExtensionsKt.minDurationOf(*durations)
/**
 * Behaves exactly like minDurationOf under another name.
 */
fun minDurationOfAll(vararg durations: Duration): Duration = DateTimeExtensionsKt.minDurationOf(*durations)
fun maxDateTime(a: DateTime, b: DateTime): DateTime = DateTimeExtensionsKt.maxDateTime(a, b)
fun minDateTime(a: DateTime, b: DateTime): DateTime = DateTimeExtensionsKt.minDateTime(a, b)
fun roundDownToMinute(time: DateTime): DateTime = DateTimeExtensionsKt.roundDownToMinute(time)
fun DateTime.roundDownToSecond(): DateTime = DateTimeExtensionsKt.roundDownToSecond(this)

fun EnumSet<VtFeature>.isEldEnabled(devicePrefs: VtDevicePreferences) = FeatureExtensionsKt.isEldEnabled(this, devicePrefs)
fun EnumSet<VtFeature>.isDvirEnabled(devicePrefs: VtDevicePreferences) = FeatureExtensionsKt.isDvirEnabled(this, devicePrefs)
fun EnumSet<VtFeature>.isWorkOrderEnabled(devicePrefs: VtDevicePreferences) = FeatureExtensionsKt.isWorkOrderEnabled(this, devicePrefs)
@JvmName("isEldEnabledOf")
fun isEldEnabled(features: EnumSet<VtFeature>, devicePrefs: VtDevicePreferences) = FeatureExtensionsKt.isEldEnabled(features, devicePrefs)
@JvmName("isDvirEnabledOf")
fun isDvirEnabled(features: EnumSet<VtFeature>, devicePrefs: VtDevicePreferences) = FeatureExtensionsKt.isDvirEnabled(features, devicePrefs)

fun EventType.isPowerOnOrOff() = EventTypeExtensionsKt.isPowerOnOrOff(this)
/**
 * The getter is renamed to powerOnOrOff because its default JVM name, isPowerOnOrOff, would clash
 * with the function above.
 */
val EventType.isPowerOnOrOff: Boolean @JvmName("powerOnOrOff") get() = EventTypeExtensionsKt.isPowerOnOrOff(this)

fun String.toSpanned(): Spanned = StringExtensionsKt.toSpanned(this)
/**
 * Behaves exactly like toSpanned under another name.
 */
fun String.fromHtml(): Spanned = StringExtensionsKt.toSpanned(this)
