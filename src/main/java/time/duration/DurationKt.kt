package time.duration

public fun rawDuration(value: Long, unitDiscriminator: Int): Long = encodeRaw(value, unitDiscriminator)
public fun rawDurationFlag(value: Long): Long = encodeRawFlag(value)

public fun millisToRawNanos(value: Long): Long = millisToNanos(value)

@Suppress("NOTHING_TO_INLINE")
private inline fun encodeRaw(value: Long, unitDiscriminator: Int): Long = durationOf((value shl 1) + unitDiscriminator)

@Suppress("NOTHING_TO_INLINE")
private inline fun encodeRawFlag(value: Long): Long = durationOf((value shl 1) + 1L)

// A Duration is a value class over its raw Long: building one from the raw value is that value.
@Suppress("NOTHING_TO_INLINE")
private inline fun durationOf(rawValue: Long): Long = rawValue

/**
 * 3 ms gives 3000000 ns. Overflows above about 9.2e12 ms.
 */
@Suppress("NOTHING_TO_INLINE")
private inline fun millisToNanos(value: Long): Long = value * 1000000
