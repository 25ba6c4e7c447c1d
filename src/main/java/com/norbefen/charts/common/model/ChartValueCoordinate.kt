/*
 * Places chart values on a canvas by mapping them linearly from their value range onto pixels. The
 * second overload builds on the first and only adds the axis offset.
 */
package com.norbefen.charts.common.model

import androidx.compose.ui.geometry.Offset

/**
 * One value on a chart axis, in the chart's own units rather than in pixels.
 */
@JvmInline
value class ChartValueCoordinate(val value: Float) {

    /**
     * Maps the value linearly from minValue..maxValue onto 0..chartSize pixels. Inverted measures
     * from the far end, which is how a y axis keeps its minimum at the bottom edge. A value outside
     * the range lands outside the canvas.
     */
    fun toChartPixelCoordinate(
        chartSize: Float,
        minValue: ChartValueCoordinate,
        maxValue: ChartValueCoordinate,
        inverted: Boolean,
    ): Float {
        // Value 25 in the range 0..100 over 200 px gives 25 / 100 * 200 = 50. When maxValue equals
        // minValue, the float division by zero gives an infinite or NaN position.
        val pixelPosition = (value - minValue.value) / (maxValue.value - minValue.value) * chartSize
        // Inverting 50 on 200 px gives 150, so on a y axis larger values sit nearer the top.
        return if (inverted) chartSize - pixelPosition else pixelPosition
    }

    /**
     * The same position shifted by the axis offset along the axis: an inverted axis is the vertical
     * one, so it takes offset.y, and any other takes offset.x.
     */
    fun toChartPixelCoordinate(
        chartSize: Float,
        offset: Offset,
        minValue: ChartValueCoordinate,
        maxValue: ChartValueCoordinate,
        inverted: Boolean,
    ): Float = toChartPixelCoordinate(
        chartSize = chartSize,
        minValue = minValue,
        maxValue = maxValue,
        inverted = inverted,
    ) + if (inverted) offset.y else offset.x
}
