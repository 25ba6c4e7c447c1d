/*
 * Draws the background of a grid chart: horizontal grid lines for a left and a right value axis,
 * vertical grid lines for a bottom axis, and a divider along each axis edge, all around
 * caller-supplied content. Both overloads build one BoxWithConstraints that holds two Canvas
 * layers and then the content lambda. Grid lines go on a clipped canvas at gridLinesZIndex, and
 * dividers go on an unclipped canvas at dividersZIndex, so dividers paint over grid lines. Each
 * grid line's position comes from converting one entry of the matching axis-values list into a
 * pixel coordinate between that axis's min and max. The first overload takes an inversion flag for
 * each direction; the second pans and zooms the grid-line layer and shifts lines by per-axis
 * offsets.
 */
package com.norbefen.charts.common.view

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.zIndex

import com.norbefen.charts.common.extension.toOffset
import com.norbefen.charts.common.model.ChartValueCoordinate
import com.norbefen.charts.common.model.GridChartData

/**
 * Static variant, where lines sit at positions derived only from the value lists, bounds and
 * inversion flags. An axis passed as null, or with a null gridLines or dividerCustomization, skips
 * its drawing block.
 */
@Composable
internal fun GridChartCanvas(
    modifier: Modifier,
    leftAxis: GridChartData.Axis.YAxis?,
    rightAxis: GridChartData.Axis.YAxis?,
    bottomAxis: GridChartData.Axis.XAxis?,
    leftAxisMinYValue: ChartValueCoordinate,
    leftAxisMaxYValue: ChartValueCoordinate,
    rightAxisMinYValue: ChartValueCoordinate,
    rightAxisMaxYValue: ChartValueCoordinate,
    minXValue: ChartValueCoordinate,
    maxXValue: ChartValueCoordinate,
    leftAxisValues: List<ChartValueCoordinate>,
    rightAxisValues: List<ChartValueCoordinate>,
    bottomAxisValues: List<ChartValueCoordinate>,
    yAxisInverted: Boolean,
    xAxisInverted: Boolean,
    content: @Composable BoxWithConstraintsScope.() -> Unit,
) = BoxWithConstraints(modifier) {

    // Grid-line layer; clipToBounds cuts off any part of a stroke, such as half of a thick line at
    // the box edge, that would spill outside the box.
    Canvas(
        modifier = Modifier
            .fillMaxSize()
            .zIndex(gridLinesZIndex)
            .clipToBounds(),
    ) {

        // draw left axis grid lines
        leftAxis?.let { leftAxis: GridChartData.Axis.YAxis ->
            leftAxis.gridLines?.let { gridLines: GridChartData.Axis.GridLines ->

                val strokeWidth = gridLines.customization.thickness.toPx()
                // showFirstLine and showLastLine each drop one value from an end of the list; with
                // five values (lastIndex 4) and both false, the loop covers indices 1..3 and draws
                // three lines.
                val fromIndex = if (gridLines.showFirstLine) 0 else 1
                // For an empty list lastIndex is -1, so toIndex is -1 or -2 and the range is
                // empty; no line is drawn and no index is read.
                val toIndex =
                    if (gridLines.showLastLine) leftAxisValues.lastIndex else leftAxisValues.lastIndex - 1

                for (index: Int in fromIndex..toIndex) {

                    // Places the value along the canvas height between the left axis bounds;
                    // yAxisInverted is shared by both vertical axes, so left and right lines flip
                    // together.
                    val yPixelPositionOfLine = leftAxisValues[index].toChartPixelCoordinate(
                        chartSize = size.height,
                        minValue = leftAxisMinYValue,
                        maxValue = leftAxisMaxYValue,
                        inverted = yAxisInverted,
                    )

                    // Spans the full canvas width at the computed height and uses every styling
                    // field of the axis's grid-line customization.
                    drawLine(
                        brush = gridLines.customization.brush,
                        start = Offset(0f, yPixelPositionOfLine),
                        end = Offset(size.width, yPixelPositionOfLine),
                        strokeWidth = strokeWidth,
                        cap = gridLines.customization.cap,
                        pathEffect = gridLines.customization.pathEffect,
                        alpha = gridLines.customization.alpha,
                        colorFilter = gridLines.customization.colorFilter,
                        blendMode = gridLines.customization.blendMode,
                    )
                }
            }
        }

        // draw right axis grid lines
        rightAxis?.let { rightAxis: GridChartData.Axis.YAxis ->
            rightAxis.gridLines?.let { gridLines: GridChartData.Axis.GridLines ->

                val strokeWidth = gridLines.customization.thickness.toPx()
                // Same trimming rules as the left axis, applied to rightAxisValues, whose length
                // can differ from the left list.
                val fromIndex = if (gridLines.showFirstLine) 0 else 1
                val toIndex =
                    if (gridLines.showLastLine) rightAxisValues.lastIndex else rightAxisValues.lastIndex - 1

                for (index: Int in fromIndex..toIndex) {

                    // Uses the right axis's own min and max, so the same value can land at a
                    // different height than on the left axis.
                    val yPixelPositionOfLine = rightAxisValues[index].toChartPixelCoordinate(
                        chartSize = size.height,
                        minValue = rightAxisMinYValue,
                        maxValue = rightAxisMaxYValue,
                        inverted = yAxisInverted,
                    )

                    // Runs from the right edge to the left, the reverse of the left-axis lines, so
                    // a direction-dependent path effect such as a dash pattern starts at the right
                    // edge.
                    drawLine(
                        brush = gridLines.customization.brush,
                        start = Offset(size.width, yPixelPositionOfLine),
                        end = Offset(0f, yPixelPositionOfLine),
                        strokeWidth = strokeWidth,
                        cap = gridLines.customization.cap,
                        pathEffect = gridLines.customization.pathEffect,
                        alpha = gridLines.customization.alpha,
                        colorFilter = gridLines.customization.colorFilter,
                        blendMode = gridLines.customization.blendMode,
                    )
                }
            }
        }

        // draw bottom axis grid lines
        bottomAxis?.let { xAxis: GridChartData.Axis.XAxis ->
            xAxis.gridLines?.let { gridLines: GridChartData.Axis.GridLines ->

                val strokeWidth = gridLines.customization.thickness.toPx()
                // Trimming drops the line for the first or last entry of bottomAxisValues; which
                // screen edge that is depends on the list order and xAxisInverted.
                val fromIndex = if (gridLines.showFirstLine) 0 else 1
                val toIndex =
                    if (gridLines.showLastLine) bottomAxisValues.lastIndex else bottomAxisValues.lastIndex - 1

                for (index in fromIndex..toIndex) {

                    // X positions use the canvas width and the shared minXValue/maxXValue bounds;
                    // xAxisInverted works independently of yAxisInverted.
                    val xPixelPositionOfLine = bottomAxisValues[index].toChartPixelCoordinate(
                        chartSize = size.width,
                        minValue = minXValue,
                        maxValue = maxXValue,
                        inverted = xAxisInverted,
                    )

                    // Vertical line from the top to the bottom of the canvas at the computed x.
                    drawLine(
                        brush = gridLines.customization.brush,
                        start = Offset(xPixelPositionOfLine, 0f),
                        end = Offset(xPixelPositionOfLine, size.height),
                        strokeWidth = strokeWidth,
                        cap = gridLines.customization.cap,
                        pathEffect = gridLines.customization.pathEffect,
                        alpha = gridLines.customization.alpha,
                        colorFilter = gridLines.customization.colorFilter,
                        blendMode = gridLines.customization.blendMode,
                    )
                }
            }
        }
    }

    // Divider layer sits above the grid-line layer and is not clipped, so a stroke centered on the
    // box edge can extend half its thickness outside the box. The bottom divider always uses
    // StrokeCap.Square, which extends it half its thickness past each end, whatever its
    // customization cap is.
    Canvas(
        modifier = Modifier
            .fillMaxSize()
            .zIndex(dividersZIndex),
    ) {

        // draw left axis divider
        leftAxis?.dividerCustomization?.let { customization: GridChartData.Axis.DividerCustomization ->

            drawLine(
                brush = customization.brush,
                start = Offset(0f, size.height),
                end = Offset(0f, 0f),
                strokeWidth = customization.thickness.toPx(),
                cap = customization.cap,
                pathEffect = customization.pathEffect,
                alpha = customization.alpha,
                colorFilter = customization.colorFilter,
                blendMode = customization.blendMode,
            )
        }

        // draw right axis divider
        rightAxis?.dividerCustomization?.let { customization: GridChartData.Axis.DividerCustomization ->

            drawLine(
                brush = customization.brush,
                start = Offset(size.width, size.height),
                end = Offset(size.width, 0f),
                strokeWidth = customization.thickness.toPx(),
                cap = customization.cap,
                pathEffect = customization.pathEffect,
                alpha = customization.alpha,
                colorFilter = customization.colorFilter,
                blendMode = customization.blendMode,
            )
        }

        // draw bottom axis divider
        bottomAxis?.dividerCustomization?.let { customization: GridChartData.Axis.DividerCustomization ->

            drawLine(
                brush = customization.brush,
                start = Offset(0f, size.height),
                end = Offset(size.width, size.height),
                strokeWidth = customization.thickness.toPx(),
                cap = StrokeCap.Square,
                pathEffect = customization.pathEffect,
                alpha = customization.alpha,
                colorFilter = customization.colorFilter,
                blendMode = customization.blendMode,
            )
        }
    }

    // Content is composed after both canvases inside the same BoxWithConstraints. With the default
    // zIndex of 0, its children are drawn below the grid lines (10) and the dividers (20) unless
    // they set a higher zIndex themselves.
    content()
}

/**
 * Pan-and-zoom variant that adds xAxisOffset, canvasZoom and canvasOffset and drops the inversion
 * flags. The pan and zoom apply only to the grid-line layer.
 */
@Composable
internal fun GridChartCanvas(
    modifier: Modifier,
    leftAxis: GridChartData.Axis.YAxis?,
    rightAxis: GridChartData.Axis.YAxis?,
    bottomAxis: GridChartData.Axis.XAxis?,
    xAxisOffset: Offset,
    canvasZoom: Float,
    canvasOffset: Offset,
    leftAxisMinYValue: ChartValueCoordinate,
    leftAxisMaxYValue: ChartValueCoordinate,
    rightAxisMinYValue: ChartValueCoordinate,
    rightAxisMaxYValue: ChartValueCoordinate,
    minXValue: ChartValueCoordinate,
    maxXValue: ChartValueCoordinate,
    leftAxisValues: List<ChartValueCoordinate>,
    rightAxisValues: List<ChartValueCoordinate>,
    bottomAxisValues: List<ChartValueCoordinate>,
    content: @Composable BoxWithConstraintsScope.() -> Unit,
) = BoxWithConstraints(modifier) {

    // clipToBounds comes before graphicsLayer in the chain, so the clip stays at the untransformed
    // bounds of the box and cuts off zoomed or panned lines that fall outside it.
    Canvas(
        modifier = Modifier
            .fillMaxSize()
            .zIndex(gridLinesZIndex)
            .clipToBounds()
            .graphicsLayer {
                // The translation is the pan offset multiplied by the zoom, because the offset is
                // in unscaled canvas units. With zoom 2 and canvasOffset (50, 0), canvas point x =
                // 50 scales to 100 and then shifts by -100, landing on the left edge.
                translationX = -canvasOffset.x * canvasZoom
                translationY = -canvasOffset.y * canvasZoom
                // Scaling applies to the whole drawn layer, strokes included, so at zoom 2 a grid
                // line appears twice its configured thickness.
                scaleX = canvasZoom
                scaleY = canvasZoom
                // The pivot at the top-left corner makes scaling grow the content right and down
                // from the origin, which the translation formula above relies on; any other pivot
                // would shift every line.
                transformOrigin = TransformOrigin(
                    pivotFractionX = 0f,
                    pivotFractionY = 0f,
                )
            },
    ) {

        // draw left axis grid lines
        leftAxis?.let { leftAxis: GridChartData.Axis.YAxis ->
            leftAxis.gridLines?.let { gridLines: GridChartData.Axis.GridLines ->

                val strokeWidth = gridLines.customization.thickness.toPx()
                // Same first/last trimming as in the static variant; an empty value list gives an
                // empty range.
                val fromIndex = if (gridLines.showFirstLine) 0 else 1
                val toIndex =
                    if (gridLines.showLastLine) leftAxisValues.lastIndex else leftAxisValues.lastIndex - 1

                // Converts the left axis's configured offset once per draw pass and reuses it for
                // every line on this axis.
                val yAxisOffset = toOffset(leftAxis.offset)

                for (i in fromIndex..toIndex) {

                    // Y inversion is fixed to true here instead of coming from a parameter, and
                    // the axis offset is passed along with the left-axis bounds.
                    val yPixelPositionOfLine = leftAxisValues[i].toChartPixelCoordinate(
                        chartSize = size.height,
                        offset = yAxisOffset,
                        minValue = leftAxisMinYValue,
                        maxValue = leftAxisMaxYValue,
                        inverted = true,
                    )

                    drawLine(
                        brush = gridLines.customization.brush,
                        start = Offset(0f, yPixelPositionOfLine),
                        end = Offset(size.width, yPixelPositionOfLine),
                        strokeWidth = strokeWidth,
                        cap = gridLines.customization.cap,
                        pathEffect = gridLines.customization.pathEffect,
                        alpha = gridLines.customization.alpha,
                        colorFilter = gridLines.customization.colorFilter,
                        blendMode = gridLines.customization.blendMode,
                    )
                }
            }
        }

        // draw right axis grid lines
        rightAxis?.let { rightAxis: GridChartData.Axis.YAxis ->
            rightAxis.gridLines?.let { gridLines: GridChartData.Axis.GridLines ->

                val strokeWidth = gridLines.customization.thickness.toPx()
                val fromIndex = if (gridLines.showFirstLine) 0 else 1
                val toIndex =
                    if (gridLines.showLastLine) rightAxisValues.lastIndex else rightAxisValues.lastIndex - 1

                // The right axis uses its own offset, so left and right grid lines can be shifted
                // by different amounts.
                val yAxisOffset = toOffset(rightAxis.offset)

                for (i in fromIndex..toIndex) {

                    val yPixelPositionOfLine = rightAxisValues[i].toChartPixelCoordinate(
                        chartSize = size.height,
                        offset = yAxisOffset,
                        minValue = rightAxisMinYValue,
                        maxValue = rightAxisMaxYValue,
                        inverted = true,
                    )

                    // Same right-to-left direction as in the static variant.
                    drawLine(
                        brush = gridLines.customization.brush,
                        start = Offset(size.width, yPixelPositionOfLine),
                        end = Offset(0f, yPixelPositionOfLine),
                        strokeWidth = strokeWidth,
                        cap = gridLines.customization.cap,
                        pathEffect = gridLines.customization.pathEffect,
                        alpha = gridLines.customization.alpha,
                        colorFilter = gridLines.customization.colorFilter,
                        blendMode = gridLines.customization.blendMode,
                    )
                }
            }
        }

        // draw bottom axis grid lines
        bottomAxis?.let { bottomAxis: GridChartData.Axis.XAxis ->
            bottomAxis.gridLines?.let { gridLines: GridChartData.Axis.GridLines ->

                val strokeWidth = gridLines.customization.thickness.toPx()
                // Trimming follows showFirstLine and showLastLine of the bottom axis's grid lines.
                val fromIndex = if (gridLines.showFirstLine) 0 else 1
                val toIndex =
                    if (gridLines.showLastLine) bottomAxisValues.lastIndex else bottomAxisValues.lastIndex - 1

                for (index in fromIndex..toIndex) {

                    // Takes xAxisOffset straight from the parameter rather than converting an axis
                    // field, and fixes X inversion to false.
                    val xPixelPositionOfLine = bottomAxisValues[index].toChartPixelCoordinate(
                        chartSize = size.width,
                        offset = xAxisOffset,
                        minValue = minXValue,
                        maxValue = maxXValue,
                        inverted = false,
                    )

                    // Drawn in the canvas's own coordinates; the graphicsLayer transform then
                    // places the line on screen.
                    drawLine(
                        brush = gridLines.customization.brush,
                        start = Offset(xPixelPositionOfLine, 0f),
                        end = Offset(xPixelPositionOfLine, size.height),
                        strokeWidth = strokeWidth,
                        cap = gridLines.customization.cap,
                        pathEffect = gridLines.customization.pathEffect,
                        alpha = gridLines.customization.alpha,
                        colorFilter = gridLines.customization.colorFilter,
                        blendMode = gridLines.customization.blendMode,
                    )
                }
            }
        }
    }

    // Dividers get no graphicsLayer, so they stay on the box edges while the grid lines pan and
    // zoom beneath them.
    Canvas(
        modifier = Modifier
            .fillMaxSize()
            .zIndex(dividersZIndex),
    ) {

        // draw left axis divider
        leftAxis?.dividerCustomization?.let { customization: GridChartData.Axis.DividerCustomization ->

            drawLine(
                brush = customization.brush,
                start = Offset(0f, 0f),
                end = Offset(0f, size.height),
                strokeWidth = customization.thickness.toPx(),
                cap = customization.cap,
                pathEffect = customization.pathEffect,
                alpha = customization.alpha,
                colorFilter = customization.colorFilter,
                blendMode = customization.blendMode,
            )
        }

        // draw right axis divider
        rightAxis?.dividerCustomization?.let { customization: GridChartData.Axis.DividerCustomization ->

            drawLine(
                brush = customization.brush,
                start = Offset(size.width, 0f),
                end = Offset(size.width, size.height),
                strokeWidth = customization.thickness.toPx(),
                cap = customization.cap,
                pathEffect = customization.pathEffect,
                alpha = customization.alpha,
                colorFilter = customization.colorFilter,
                blendMode = customization.blendMode,
            )
        }

        // draw bottom axis divider
        bottomAxis?.dividerCustomization?.let { customization: GridChartData.Axis.DividerCustomization ->

            drawLine(
                brush = customization.brush,
                start = Offset(0f, size.height),
                end = Offset(size.width, size.height),
                strokeWidth = customization.thickness.toPx(),
                cap = StrokeCap.Square,
                pathEffect = customization.pathEffect,
                alpha = customization.alpha,
                colorFilter = customization.colorFilter,
                blendMode = customization.blendMode,
            )
        }
    }

    // Content is outside the grid-line graphicsLayer, so the pan and zoom above do not affect it.
    // It is drawn beneath both canvases unless it sets a zIndex above 10.
    content()
}

/**
 * Z order of the grid-line canvas in both overloads. It stays below dividersZIndex so dividers
 * paint over grid lines, and above the content's default of 0 so lines show over content.
 */
internal const val gridLinesZIndex = 10f

/**
 * Z order of the divider canvas, the highest of the layers these functions create.
 */
internal const val dividersZIndex = 20f
