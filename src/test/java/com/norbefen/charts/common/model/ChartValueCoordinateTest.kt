/*
 * Checks the value-to-pixel mapping with 25 in the range 0..100 over 200 px: plain, inverted, and
 * with an offset added on each kind of axis.
 */
package com.norbefen.charts.common.model

import androidx.compose.ui.geometry.Offset
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/**
 * Every case maps the same value on the same range, so the expected numbers differ only through
 * inversion and offset.
 */
class ChartValueCoordinateTest {

    @Test
    fun mapsLinearlyInvertsAndShiftsAlongItsOwnAxis() {
        val value = ChartValueCoordinate(25f)
        val min = ChartValueCoordinate(0f)
        val max = ChartValueCoordinate(100f)
        // 25 is a quarter of 0..100, and a quarter of 200 px is 50.
        assertEquals(
            50f,
            value.toChartPixelCoordinate(chartSize = 200f, minValue = min, maxValue = max, inverted = false),
        )
        // Inverted, the same value measures from the far end: 200 - 50 = 150.
        assertEquals(
            150f,
            value.toChartPixelCoordinate(chartSize = 200f, minValue = min, maxValue = max, inverted = true),
        )
        // Each axis takes only its own component of the offset.
        assertEquals(
            160f,
            value.toChartPixelCoordinate(
                chartSize = 200f,
                offset = Offset(x = 7f, y = 10f),
                minValue = min,
                maxValue = max,
                inverted = true,
            ),
        )
        // A non-inverted axis adds only offset.x: 50 + 5 = 55, and the y of 3 is ignored.
        assertEquals(
            55f,
            value.toChartPixelCoordinate(
                chartSize = 200f,
                offset = Offset(x = 5f, y = 3f),
                minValue = min,
                maxValue = max,
                inverted = false,
            ),
        )
    }
}
