/*
 * Renders GridChartCanvas off screen twice and writes each frame as a PNG for a person to look at,
 * once static and once panned and zoomed. It shares one set of axis styles and values between the
 * two calls. It asserts nothing and only prints where each file went.
 */
package com.norbefen.charts.common.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import com.norbefen.charts.common.model.ChartValueCoordinate
import com.norbefen.charts.common.model.GridChartData
import java.io.File
import org.jetbrains.skia.EncodedImageFormat

// The example plays the host's part: it builds the axes and values and calls the real
// GridChartCanvas, which is internal and so can only be called from inside this module.

private fun line(color: Color, thickness: Int) = GridChartData.Axis.DividerCustomization(
    brush = SolidColor(color),
    thickness = thickness.dp,
)

/**
 * Its grid lines are thinner than its divider, which makes the two easy to tell apart in the
 * image.
 */
private val leftAxis = GridChartData.Axis.YAxis(
    gridLines = GridChartData.Axis.GridLines(customization = line(color = Color.Blue, thickness = 2)),
    dividerCustomization = line(color = Color.Black, thickness = 4),
)

// The right axis hides its first line, so its lowest value gets none.
private val rightAxis = GridChartData.Axis.YAxis(
    gridLines = GridChartData.Axis.GridLines(
        customization = line(color = Color.Red, thickness = 2),
        showFirstLine = false,
    ),
    dividerCustomization = line(color = Color.DarkGray, thickness = 4),
)

/**
 * Green sets the vertical grid lines apart from the blue and red horizontal ones.
 */
private val bottomAxis = GridChartData.Axis.XAxis(
    gridLines = GridChartData.Axis.GridLines(customization = line(color = Color.Green, thickness = 2)),
    dividerCustomization = line(color = Color.Black, thickness = 4),
)

/**
 * Wraps raw floats so the lists read as plain numbers.
 */
private fun values(vararg values: Float): List<ChartValueCoordinate> =
    values.map { value: Float -> ChartValueCoordinate(value) }

// Left 0..100 and right 0..60 place their lines at different heights.
private val leftAxisValues = values(0f, 25f, 50f, 75f, 100f)
/**
 * 30 is half of 0..60, the same fraction as 50 on the left axis, so those two lines meet. Other
 * pairs do not: for example, 10 is a sixth of the right range, while 25 is a quarter of the left
 * one.
 */
private val rightAxisValues = values(10f, 20f, 30f, 40f, 50f)
/**
 * Steps of 2 across 0..10 put the first and the last value on the two edges of the x range.
 */
private val bottomAxisValues = values(0f, 2f, 4f, 6f, 8f, 10f)

/**
 * Takes an optional output folder as the first argument, with a relative "target" as the fallback.
 */
fun main(args: Array<String>) {
    // mkdirs creates any missing parent folders and leaves an existing folder as it is.
    val folder = File(args.firstOrNull() ?: "target").apply { mkdirs() }

    // yAxisInverted = true keeps each y axis's minimum at the bottom, and xAxisInverted = false
    // keeps the x minimum at the left.
    writePng(file = File(folder, "grid-static.png")) {
        GridChartCanvas(
            modifier = Modifier.fillMaxSize().background(Color.White),
            leftAxis = leftAxis,
            rightAxis = rightAxis,
            bottomAxis = bottomAxis,
            leftAxisMinYValue = ChartValueCoordinate(0f),
            leftAxisMaxYValue = ChartValueCoordinate(100f),
            rightAxisMinYValue = ChartValueCoordinate(0f),
            rightAxisMaxYValue = ChartValueCoordinate(60f),
            minXValue = ChartValueCoordinate(0f),
            maxXValue = ChartValueCoordinate(10f),
            leftAxisValues = leftAxisValues,
            rightAxisValues = rightAxisValues,
            bottomAxisValues = bottomAxisValues,
            yAxisInverted = true,
            xAxisInverted = false,
            content = {},
        )
    }

    // Zoom 2 with canvasOffset (100, 50) shows the content from x 100 and y 50 on, twice as large;
    // the left axis's own offset moves only its lines, 20 dp down.
    writePng(file = File(folder, "grid-pan-zoom.png")) {
        GridChartCanvas(
            modifier = Modifier.fillMaxSize().background(Color.White),
            leftAxis = leftAxis.copy(offset = DpOffset(x = 0.dp, y = 20.dp)),
            rightAxis = rightAxis,
            bottomAxis = bottomAxis,
            xAxisOffset = Offset(x = 10f, y = 0f),
            canvasZoom = 2f,
            canvasOffset = Offset(x = 100f, y = 50f),
            leftAxisMinYValue = ChartValueCoordinate(0f),
            leftAxisMaxYValue = ChartValueCoordinate(100f),
            rightAxisMinYValue = ChartValueCoordinate(0f),
            rightAxisMaxYValue = ChartValueCoordinate(60f),
            minXValue = ChartValueCoordinate(0f),
            maxXValue = ChartValueCoordinate(10f),
            leftAxisValues = leftAxisValues,
            rightAxisValues = rightAxisValues,
            bottomAxisValues = bottomAxisValues,
            content = {},
        )
    }
}

/**
 * Draws the content in a 400 x 300 scene and encodes the frame as PNG. The !! throws if encoding
 * yields null. The finally closes the scene even when rendering or writing fails, and the path is
 * printed only after a successful write.
 */
private fun writePng(file: File, content: @Composable () -> Unit) {
    val scene = ImageComposeScene(width = 400, height = 300, content = content)
    try {
        file.writeBytes(scene.render().encodeToData(EncodedImageFormat.PNG)!!.bytes)
    } finally {
        scene.close()
    }
    println(file.absolutePath)
}
