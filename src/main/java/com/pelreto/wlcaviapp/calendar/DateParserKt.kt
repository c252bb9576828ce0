@file:JvmName("DateParserKt")

package com.pelreto.wlcaviapp.calendar

internal const val HOUR_OF_DAY_POSITION = 0

/**
 * "HH:mm:ss" split on ":" gives exactly 3 parts.
 */
internal const val TIME_ARRAY_SIZE = 3

internal const val MINUTE_POSITION = 1

internal const val SECOND_POSITION = 2

internal const val ONE_DAY = 1
