/*
 * Renders GridChartCanvas into a small off-screen scene and checks the colour of chosen pixels.
 * Each pixel's colour shows which axis drew a line there, or that no line was drawn. Every test
 * goes through render, either by way of renderStatic with shared axes and ranges or with its own
 * pan-and-zoom call. Colours are compared as ARGB ints.
 */
package com.norbefen.charts.common.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import com.norbefen.charts.common.model.ChartValueCoordinate
import com.norbefen.charts.common.model.GridChartData
import org.jetbrains.skia.Bitmap
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

// Renders a 100 x 100 px scene at density 1, so a dp is a pixel. Lines are 4 px thick and are read
// at their centre; left lines are red, right blue, bottom green, dividers black.
class GridChartCanvasTest {

    /**
     * ARGB ints, so they compare directly with Bitmap.getColor.
     */
    private val left = Color.Red.toArgb()
    private val right = Color.Blue.toArgb()
    private val bottom = Color.Green.toArgb()
    private val divider = Color.Black.toArgb()
    /**
     * The colour the yellow content box leaves wherever no line is drawn.
     */
    private val background = Color.Yellow.toArgb()

    /**
     * At 4 px thick, a line centred on y 50 covers roughly rows 48 to 51, so reading one pixel at
     * the centre is enough.
     */
    private fun line(color: Color) = GridChartData.Axis.DividerCustomization(
        brush = SolidColor(color),
        thickness = 4.dp,
    )

    /**
     * The defaults match GridLines' own, so a test only names the flag it turns off.
     */
    private fun gridLines(color: Color, showFirstLine: Boolean = true, showLastLine: Boolean = true) =
        GridChartData.Axis.GridLines(
            customization = line(color),
            showFirstLine = showFirstLine,
            showLastLine = showLastLine,
        )

    /**
     * All three axes share black dividers, so a divider is recognised by where it lies, not by its
     * colour.
     */
    private val leftAxis = GridChartData.Axis.YAxis(
        gridLines = gridLines(Color.Red),
        dividerCustomization = line(Color.Black),
    )
    private val rightAxis = GridChartData.Axis.YAxis(
        gridLines = gridLines(Color.Blue),
        dividerCustomization = line(Color.Black),
    )
    private val bottomAxis = GridChartData.Axis.XAxis(
        gridLines = gridLines(Color.Green),
        dividerCustomization = line(Color.Black),
    )

    private fun values(vararg values: Float) = values.map { value: Float -> ChartValueCoordinate(value) }

    // Slot content without a zIndex, which must show beneath the lines.
    private val content: @Composable BoxWithConstraintsScope.() -> Unit = {
        Box(modifier = Modifier.fillMaxSize().background(Color.Yellow))
    }

    /**
     * The Bitmap is returned for pixel reads, and the scene is closed in finally, also when
     * rendering throws.
     */
    private fun render(content: @Composable () -> Unit): Bitmap {
        val scene = ImageComposeScene(width = 100, height = 100, content = content)
        try {
            return Bitmap.makeFromImage(scene.render())
        } finally {
            scene.close()
        }
    }

    // Left values span 0..100, right 0..50 and bottom 0..100, all over 100 px.
    private fun renderStatic(
        leftAxis: GridChartData.Axis.YAxis? = this.leftAxis,
        rightAxis: GridChartData.Axis.YAxis? = this.rightAxis,
        bottomAxis: GridChartData.Axis.XAxis? = this.bottomAxis,
        leftAxisValues: List<ChartValueCoordinate> = values(0f, 25f, 50f),
        rightAxisValues: List<ChartValueCoordinate> = values(40f),
        bottomAxisValues: List<ChartValueCoordinate> = values(0f, 30f),
        yAxisInverted: Boolean = true,
        xAxisInverted: Boolean = false,
    ) = render {
        // Passes no zoom or offsets, so each line sits where its value maps on the 100 px canvas.
        GridChartCanvas(
            modifier = Modifier.fillMaxSize(),
            leftAxis = leftAxis,
            rightAxis = rightAxis,
            bottomAxis = bottomAxis,
            leftAxisMinYValue = ChartValueCoordinate(0f),
            leftAxisMaxYValue = ChartValueCoordinate(100f),
            rightAxisMinYValue = ChartValueCoordinate(0f),
            rightAxisMaxYValue = ChartValueCoordinate(50f),
            minXValue = ChartValueCoordinate(0f),
            maxXValue = ChartValueCoordinate(100f),
            leftAxisValues = leftAxisValues,
            rightAxisValues = rightAxisValues,
            bottomAxisValues = bottomAxisValues,
            yAxisInverted = yAxisInverted,
            xAxisInverted = xAxisInverted,
            content = content,
        )
    }

    /**
     * Compares hex strings, so a failure shows both colours readably, together with the point that
     * failed.
     */
    private fun assertPixels(bitmap: Bitmap, vararg expected: Pair<Pair<Int, Int>, Int>) =
        expected.forEach { (point: Pair<Int, Int>, color: Int) ->
            assertEquals(
                Integer.toHexString(color),
                Integer.toHexString(bitmap.getColor(point.first, point.second)),
                "at $point",
            )
        }

    /**
     * Dividers also win where they cross grid lines, such as the left value 0 under the bottom
     * divider.
     */
    @Test
    fun staticCanvasDrawsEachAxisFromItsOwnRangeWithDividersOnTop() {
        // Inverted y over 100 px: left 25 goes to 100 - 25 = 75 and left 50 to 50. Right 40 of
        // 0..50 is 80 px from the bottom, so it lands at 20. Bottom 30 lands at x 30.
        assertPixels(
            renderStatic(),
            // Left 25 and 50 of 0..100, right 40 of 0..50, bottom 30 of 0..100.
            (10 to 75) to left, (10 to 50) to left, (10 to 20) to right, (30 to 40) to bottom,
            (10 to 40) to background, (10 to 60) to background,
            // Dividers over the left value 0 at the bottom edge and the bottom value 0 at the left.
            (1 to 40) to divider, (98 to 40) to divider, (40 to 99) to divider,
        )
    }

    @Test
    fun staticCanvasInversionFlagsFlipPositions() {
        // Without inversion, left 25 lands at 25 and right 40 at 40 / 50 * 100 = 80. Inverting x
        // moves bottom 30 to 100 - 30 = 70, so the earlier positions turn to background.
        assertPixels(
            renderStatic(yAxisInverted = false, xAxisInverted = true),
            (10 to 25) to left, (10 to 80) to right, (70 to 40) to bottom,
            (10 to 75) to background, (10 to 20) to background, (30 to 40) to background,
        )
    }

    @Test
    fun panZoomCanvasMovesGridLinesAndKeepsDividersAtTheEdges() {
        // An 80 px canvas in the 100 px scene, values 0..80, so a value is a pixel before the zoom.
        val bitmap = render {
            // The left axis's 10 dp offset is added before the zoom: (80 - 60 + 10) * 2 = 60,
            // which is why its line reads at y 60.
            GridChartCanvas(
                modifier = Modifier.size(80.dp),
                leftAxis = leftAxis.copy(offset = DpOffset(x = 0.dp, y = 10.dp)),
                rightAxis = rightAxis,
                bottomAxis = bottomAxis,
                xAxisOffset = Offset(x = 5f, y = 0f),
                canvasZoom = 2f,
                canvasOffset = Offset(x = 50f, y = 0f),
                leftAxisMinYValue = ChartValueCoordinate(0f),
                leftAxisMaxYValue = ChartValueCoordinate(80f),
                rightAxisMinYValue = ChartValueCoordinate(0f),
                rightAxisMaxYValue = ChartValueCoordinate(80f),
                minXValue = ChartValueCoordinate(0f),
                maxXValue = ChartValueCoordinate(80f),
                leftAxisValues = values(60f),
                rightAxisValues = values(60f),
                bottomAxisValues = values(60f, 90f),
                content = content,
            )
        }
        // Pixel 90 lies outside the 80 px canvas, where nothing paints, so it reads as fully
        // transparent 0. The dividers at 1, 78 and y 78 hug the canvas edges, and the zoom does
        // not move them.
        assertPixels(
            bitmap,
            // x 60 lands at (60 + 5 - 50) * 2; y 60 at (80 - 60) * 2, and the left one 10 lower.
            (30 to 50) to bottom, (60 to 50) to background,
            (10 to 60) to left, (10 to 40) to right,
            // x 90 lands at 90, past the canvas edge at 80, and is cut there.
            (90 to 50) to 0,
            (1 to 20) to divider, (78 to 20) to divider, (20 to 78) to divider,
        )
    }

    @Test
    fun showFirstLineAndShowLastLineHideOnlyTheirEnd() {
        // Left values 20, 50 and 80 invert to y 80, 50 and 20, and only the first one, at y 80, is
        // hidden. Bottom value 80 is the last, so it is dropped at x 80. The empty right list
        // keeps blue off the sampled column.
        assertPixels(
            renderStatic(
                leftAxis = leftAxis.copy(gridLines = gridLines(color = Color.Red, showFirstLine = false)),
                bottomAxis = bottomAxis.copy(
                    gridLines = gridLines(color = Color.Green, showLastLine = false),
                ),
                leftAxisValues = values(20f, 50f, 80f),
                rightAxisValues = emptyList(),
                bottomAxisValues = values(20f, 50f, 80f),
            ),
            (10 to 80) to background, (10 to 50) to left, (10 to 20) to left,
            (20 to 90) to bottom, (50 to 90) to bottom, (80 to 90) to background,
        )
    }

    @Test
    fun emptyValuesSingleHiddenValueAndNullStylesDrawNothing() {
        // The left axis has no values, the right axis's single value is hidden as its first, and
        // the bottom axis has no styles. No axis has a divider.
        val bitmap = renderStatic(
            leftAxis = GridChartData.Axis.YAxis(gridLines = gridLines(Color.Red)),
            rightAxis = GridChartData.Axis.YAxis(
                gridLines = gridLines(color = Color.Blue, showFirstLine = false),
            ),
            bottomAxis = GridChartData.Axis.XAxis(),
            leftAxisValues = emptyList(),
            rightAxisValues = values(25f),
            bottomAxisValues = values(50f),
        )
        // Checks all 10,000 pixels, so a stray line anywhere fails the test.
        for (x: Int in 0 until 100) {
            for (y: Int in 0 until 100) {
                assertPixels(bitmap, (x to y) to background)
            }
        }
    }
}
