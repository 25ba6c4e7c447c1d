package com.norbefen.charts.common.extension

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpOffset

/**
 * Turns both components of a DpOffset into pixels with this density, such as a drawing's.
 */
fun Density.toOffset(dpOffset: DpOffset): Offset = Offset(
    x = dpOffset.x.toPx(),
    y = dpOffset.y.toPx(),
)
