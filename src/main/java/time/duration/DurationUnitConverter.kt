/*
 * Converts a Long between DurationUnits through TimeUnit.convert, which truncates and saturates on
 * overflow.
 */
package time.duration

import kotlin.SinceKotlin
import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit

@SinceKotlin("1.5")
inline fun convert(value: Long, sourceUnit: DurationUnit, targetUnit: DurationUnit): Long =
    targetUnit.toTimeUnit().convert(value, sourceUnit.toTimeUnit())
