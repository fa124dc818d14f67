package norretix.com.messagescheduler.messagescheduler.service

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape

/**
 * A round drawable of one colour with its text centred in white.
 */
class TextDrawable private constructor(private val text: String, color: Int) : ShapeDrawable(OvalShape()) {
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        paint.color = color
        // No intrinsic size: the drawable fills the bounds of the view that holds it.
        intrinsicWidth = -1
        intrinsicHeight = -1
        textPaint.color = Color.WHITE
        textPaint.textAlign = Paint.Align.CENTER
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        val r = bounds
        // Half the shorter side: bounds of 96 by 64 give size 32.
        textPaint.textSize = Math.min(r.width(), r.height()) / 2f
        // ascent is negative, so subtracting half of descent plus ascent centres the glyphs:
        // ascent -30 and descent 8 put the baseline 11 below centre.
        val baseline = r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(text, r.exactCenterX(), baseline, textPaint)
    }

    class Builder {
        fun buildRound(text: String, color: Int): TextDrawable {
            return TextDrawable(text, color)
        }
    }

    companion object {
        @JvmStatic
        fun builder(): Builder {
            return Builder()
        }
    }
}
