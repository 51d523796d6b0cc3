/*
 * Lazily builds a 24 by 24 dp smiling-face vector icon and caches it in a file-level variable, so
 * later reads return the same ImageVector. It draws a white stroked circle, two small white filled
 * eyes and an open stroked smile on a 24-unit viewport.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathData
import androidx.compose.ui.unit.dp

/**
 * This stays null until the first read of emojiGifIcon, and then holds the built vector.
 */
private var _emojiGifIcon: ImageVector? = null

internal val emojiGifIcon: ImageVector
    get() {
        _emojiGifIcon?.let { return it }
        // This is reached only while the cache is empty. The built vector is stored by also after
        // build(), so later reads skip the builder.
        return ImageVector.Builder(
            name = "ic_emoji",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f
        ).apply {
            // Face outline — a circle approximated with cubic Bézier curves.
            addPath(
                pathData = PathData {
                    moveTo(12f, 3f)
                    // Each quarter arc places its control points at radius times 0.5522848 along
                    // the tangent. With radius 9 about the centre (12, 12), 9 × 0.5522848 ≈
                    // 4.97056, which gives 16.97056 and 7.02944.
                    curveTo(16.97056f, 3f, 21f, 7.02944f, 21f, 12f)
                    curveTo(21f, 16.97056f, 16.97056f, 21f, 12f, 21f)
                    curveTo(7.02944f, 21f, 3f, 16.97056f, 3f, 12f)
                    curveTo(3f, 7.02944f, 7.02944f, 3f, 12f, 3f)
                    close()
                },
                fill = SolidColor(Color.Transparent),
                stroke = SolidColor(Color.White),
                strokeLineWidth = 1.8f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round
            )

            // Two eyes — small filled circles.
            addPath(
                pathData = PathData {
                    val r = 1.15f
                    // This uses the same quarter-arc factor at radius 1.15, so c ≈ 0.6351. The eye
                    // spans 9 ± 1.15, which is 7.85 to 10.15, around the centre (9, 10.25).
                    val c = r * 0.5522848f
                    moveTo(9f, 10.25f - r)
                    curveTo(9f + c, 10.25f - r, 10.15f, 10.25f - c, 10.15f, 10.25f)
                    curveTo(10.15f, 10.25f + c, 9f + c, 10.25f + r, 9f, 10.25f + r)
                    curveTo(9f - c, 10.25f + r, 7.85f, 10.25f + c, 7.85f, 10.25f)
                    curveTo(7.85f, 10.25f - c, 9f - c, 10.25f - r, 9f, 10.25f - r)
                    close()
                },
                fill = SolidColor(Color.White)
            )
            addPath(
                pathData = PathData {
                    val r = 1.15f
                    val c = r * 0.5522848f
                    // The right eye mirrors the left one at x = 15, spanning 13.85 to 16.15 at the
                    // same height.
                    moveTo(15f, 10.25f - r)
                    curveTo(15f + c, 10.25f - r, 16.15f, 10.25f - c, 16.15f, 10.25f)
                    curveTo(16.15f, 10.25f + c, 15f + c, 10.25f + r, 15f, 10.25f + r)
                    curveTo(15f - c, 10.25f + r, 13.85f, 10.25f + c, 13.85f, 10.25f)
                    curveTo(13.85f, 10.25f - c, 15f - c, 10.25f - r, 15f, 10.25f - r)
                    close()
                },
                fill = SolidColor(Color.White)
            )

            // Mouth — smile curve.
            addPath(
                pathData = PathData {
                    // This path has no close(), so the smile is an open stroke from (8, 14.1) to
                    // (16, 14.1) that dips to y = 16.3 at x = 12. The transparent fill keeps it a
                    // line.
                    moveTo(8f, 14.1f)
                    curveTo(9.2f, 15.65f, 10.45f, 16.3f, 12f, 16.3f)
                    curveTo(13.55f, 16.3f, 14.8f, 15.65f, 16f, 14.1f)
                },
                fill = SolidColor(Color.Transparent),
                stroke = SolidColor(Color.White),
                strokeLineWidth = 1.8f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round
            )
        }.build().also { _emojiGifIcon = it }
    }
