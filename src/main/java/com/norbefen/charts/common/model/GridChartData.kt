/*
 * Describes how each axis of a grid chart is styled: whether it draws grid lines, whether it draws
 * a divider, and with what stroke. YAxis alone carries an offset. Callers get defaults for
 * everything except a line's brush and thickness.
 */
package com.norbefen.charts.common.model

import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset

/**
 * The data of a chart drawn on a grid. The grid canvas reads only the axis types nested here.
 */
interface GridChartData {

    /**
     * One of the chart's axes. A null gridLines or dividerCustomization means that none is drawn.
     */
    sealed interface Axis {
        /**
         * Every axis may be left without grid lines, and then its values draw nothing even when
         * they are given.
         */
        val gridLines: GridLines?
        val dividerCustomization: DividerCustomization?

        /**
         * A left or right axis. Its offset shifts its grid lines in the pan-and-zoom canvas.
         */
        data class YAxis(
            override val gridLines: GridLines? = null,
            override val dividerCustomization: DividerCustomization? = null,
            val offset: DpOffset = DpOffset.Zero,
        ) : Axis

        /**
         * The bottom axis.
         */
        data class XAxis(
            override val gridLines: GridLines? = null,
            override val dividerCustomization: DividerCustomization? = null,
        ) : Axis

        /**
         * customization styles every grid line of the axis. The two flags drop the line at the
         * first or the last of the axis's values, and a lone value counts as the first, so
         * showFirstLine = false hides it.
         */
        data class GridLines(
            val customization: DividerCustomization,
            val showFirstLine: Boolean = true,
            val showLastLine: Boolean = true,
        )

        /**
         * The style of one line. The defaults are DrawScope.drawLine's own, so only brush and
         * thickness must be given.
         */
        data class DividerCustomization(
            val brush: Brush,
            val thickness: Dp,
            val cap: StrokeCap = Stroke.DefaultCap,
            val pathEffect: PathEffect? = null,
            val alpha: Float = 1f,
            val colorFilter: ColorFilter? = null,
            val blendMode: BlendMode = DrawScope.DefaultBlendMode,
        )
    }
}
