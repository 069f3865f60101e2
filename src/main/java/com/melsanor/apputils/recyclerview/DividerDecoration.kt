package com.melsanor.apputils.recyclerview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.TypedValue
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melsanor.apputils.appcompat.ui.ColorsCompat
import com.melsanor.apputils.common.ui.Resourceses

import kotlin.math.roundToInt

/**
 * An [RecyclerView.ItemDecoration] that draws a line segment at the top or bottom edge of each list item.
 * At the [Canvas] level it's just two colors separated by an inset at each end. The delegate
 * provides the information about which edges should have dividers on them.
 *
 * You can use this by adding the following to your custom style derived from
 * `Widget.AppUtils.DividerDecoration` in your XML-specified theme:
 * ```xml
 * <style name="Widget.MyApp.DividerDecoration" parent="Widget.AppUtils.DividerDecoration"></style>
 * ```
 * ```xml
 * <item name="bonDividerDecorationStyle">@style/Widget.MyApp.DividerDecoration</item>
 * ```
 */
class DividerDecoration(
        private val context: Context,
        private val dividerDelegate: DividerDelegate,
) : RecyclerView.ItemDecoration() {

    companion object {

        /**
         * A bit set to not draw a divider line.
         */
        const val DIVIDER_NONE = 0

        /**
         * A bit set indicating the top edge of a list item.
         */
        const val DIVIDER_TOP = 1

        /**
         * A bit set indicating the bottom edge of a list item.
         */
        const val DIVIDER_BOTTOM = 1 shl 1

        /**
         * A bit set indicating both the top and bottom edges of a list item.
         */
        const val DIVIDER_ALL = DIVIDER_TOP or DIVIDER_BOTTOM

        @JvmField
        val DEFAULT_DELEGATE: DividerDelegate = object : DividerDelegate {
            override fun getDividerFlags(vh: RecyclerView.ViewHolder) = DIVIDER_ALL
        }
    }

    var insetStart: Int = 0
    var insetEnd: Int = 0

    var dividerThickness: Int = 0

    /**
     * A non-translucent color to draw in the background (i.e., the gap between the
     * [Canvas.drawRect] calls when [drawsOverViews] is `false`).
     */
    var backgroundColor: Int = Color.WHITE
        set(value) {
            // The init block assigns through this setter, so a translucent themed background color
            // makes the constructor throw.
            require(Color.alpha(value) == 255) {
                "Divider background color cannot be translucent"
            }
            field = value
        }

    /**
     * The color with which to draw the line. It can have non-255 alpha to let stuff show
     * through.
     */
    var color: Int = 0

    /**
     * Flag indicating whether to draw over the existing list item views or under them.
     */
    private var drawOverViews: Boolean = false

    private val paint = Paint()

    init {
        // Values come from the theme's bonDividerDecorationStyle, or from
        // Widget_AppUtils_DividerDecoration when the theme sets none. Thickness defaults to 1 dp.
        val attrs = context.obtainStyledAttributes(
                null,
                R.styleable.DividerDecoration,
                R.attr.bonDividerDecorationStyle,
                R.style.Widget_AppUtils_DividerDecoration
        )
        val resources = context.resources
        dividerThickness = attrs.getDimensionPixelSize(
                R.styleable.DividerDecoration_bonDividerThickness,
                Resourceses.dp2pxSize(resources, 1f)
        )

        backgroundColor = attrs.getColor(
                R.styleable.DividerDecoration_bonDividerBackgroundColor,
                Color.WHITE
        )

        color = attrs.getColor(
                R.styleable.DividerDecoration_bonDividerColor,
                Color.BLACK
        )

        // Recycle only after all attributes have been read.
        attrs.recycle()
    }

    /**
     * Returns whether the dividers are drawn above the item views.
     */
    fun drawsOverViews() = drawOverViews

    /**
     * Causes this decoration to draw above the item views, thereby obscuring any part of the views
     * that may be below them.
     *
     * When in this mode, the background color is ignored and no item offsets are added.
     */
    fun setDrawOverViews(drawOverViews: Boolean) {
        this.drawOverViews = drawOverViews
    }

    /**
     * Sets the inset to use on the starting side of each divider.
     */
    fun setInsetStart(startInset: Float, unit: Int): DividerDecoration {
        // The unit is a TypedValue.COMPLEX_UNIT_* constant. For example, 16 dp at density 2.0
        // gives 32 px, rounded to the nearest pixel. It returns this for chaining.
        insetStart = TypedValue.applyDimension(unit, startInset, context.resources.displayMetrics)
                .roundToInt()
        return this
    }

    /**
     * Sets the inset to use on the ending side of each divider.
     */
    fun setInsetEnd(endInset: Float, unit: Int): DividerDecoration {
        insetEnd = TypedValue.applyDimension(unit, endInset, context.resources.displayMetrics)
                .roundToInt()
        return this
    }

    /**
     * Sets the thickness of the dividers as drawn in the overlap region between views.
     */
    fun setDividerThickness(dividerThickness: Float, unit: Int): DividerDecoration {
        this.dividerThickness = TypedValue.applyDimension(
                unit,
                dividerThickness,
                context.resources.displayMetrics
        ).roundToInt()
        return this
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Exactly one of onDraw and onDrawOver draws, chosen by drawOverViews.
        if (!drawOverViews) {
            performDraw(c, parent)
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (drawOverViews) {
            performDraw(c, parent)
        }
    }

    private fun performDraw(c: Canvas, parent: RecyclerView) {
        val lm = parent.layoutManager
        // Only a vertical LinearLayoutManager is supported. Any other layout manager or
        // orientation throws IllegalArgumentException on every draw pass.
        require(lm is LinearLayoutManager)
        require(lm.orientation == RecyclerView.VERTICAL)
        val isRtl = parent.layoutDirection == View.LAYOUT_DIRECTION_RTL

        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // Children that are not VISIBLE get no divider.
            if (child.visibility != View.VISIBLE) {
                continue
            }

            val vh = parent.getChildViewHolder(child)
            if (vh == null) {
                continue
            }

            val dividerFlags = dividerDelegate.getDividerFlags(vh)
            if (dividerFlags == DIVIDER_NONE) {
                continue
            }

            // The top divider occupies the band just above the child, from child.top -
            // dividerThickness to child.top. That band is the space getItemOffsets reserves below
            // the previous item. Translation is added so dividers follow items while they animate.
            val top = child.top + child.translationY - dividerThickness
            val left = child.left + child.translationX
            val right = child.right + child.translationX
            val insetLeft: Float
            val insetRight: Float
            // Start and end follow layout direction. In RTL, insetStart applies on the right.
            if (isRtl) {
                insetLeft = left + insetEnd
                insetRight = right - insetStart
            } else {
                insetLeft = left + insetStart
                insetRight =  right - insetEnd
            }

            val itemAlpha = child.alpha

            if ((dividerFlags and DIVIDER_TOP) != 0) {
                if (!drawsOverViews()) {
                    // The opaque background spans the full width, so the inset ends show
                    // backgroundColor rather than whatever lies under the list. Both colors are
                    // scaled by the child's alpha so the divider fades along with its item.
                    paint.color = ColorsCompat.multiplyAlpha(backgroundColor, itemAlpha)
                    c.drawRect(left, top, right, top + dividerThickness, paint)
                }

                paint.color = ColorsCompat.multiplyAlpha(color, itemAlpha)
                c.drawRect(insetLeft, top, insetRight, top + dividerThickness, paint)
            }

            if ((dividerFlags and DIVIDER_BOTTOM) != 0) {
                // This works out to the child's visual bottom, so the bottom divider fills this
                // item's own reserved offset.
                val bottom = top + child.height + dividerThickness
                if (!drawsOverViews()) {
                    paint.color = ColorsCompat.multiplyAlpha(backgroundColor, itemAlpha)
                    c.drawRect(left, bottom, right, bottom + dividerThickness, paint)
                }

                paint.color = ColorsCompat.multiplyAlpha(color, itemAlpha)
                c.drawRect(insetLeft, bottom, insetRight, bottom + dividerThickness, paint)
            }
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // In overlay mode no space is reserved and dividers cover the item edges.
        outRect.setEmpty()

        if (drawsOverViews()) {
            return
        }

        val vh = parent.getChildViewHolder(view) ?: return

        // Get my flag, and maybe a neighbor's flag too.
        val myFlags = dividerDelegate.getDividerFlags(vh)

        val adapterPosition = vh.adapterPosition
        val adapter = parent.adapter!!
        // Only a real position with a following item qualifies, so NO_POSITION (-1) and the last
        // item are excluded. If the following holder is not laid out, the lookup returns null and
        // it counts as DIVIDER_NONE.
        val neighborFlags = if (adapterPosition in 0 until adapter.itemCount - 1) {
            parent.findViewHolderForAdapterPosition(adapterPosition + 1)
                    ?.let(dividerDelegate::getDividerFlags)
                    ?: DIVIDER_NONE
        } else {
            DIVIDER_NONE
        }

        // Only a bottom offset is ever reserved. A top divider is drawn into the previous item's
        // bottom gap, so that gap is reserved when either side asks for it.
        if ((myFlags and DIVIDER_BOTTOM) != 0 || (neighborFlags and DIVIDER_TOP) != 0) {
            outRect.set(0, 0, 0, dividerThickness)
        }
    }

    interface DividerDelegate {
        /**
         * Returns the divider flags that should be used for the given view holder. The flags
         * are defined in the companion object starting with the `DIVIDER_xxx` prefix.
         */
        @DividerFlags
        fun getDividerFlags(vh: RecyclerView.ViewHolder): Int
    }

    class ViewHolderDividerDelegate(private val defaultDividerFlags: Int = DIVIDER_NONE) : DividerDelegate {
        @DividerFlags
        override fun getDividerFlags(vh: RecyclerView.ViewHolder): Int {
            // View holders implementing Dividable choose their own flags. All others get
            // defaultDividerFlags.
            return (vh as? Dividable)?.getDividerFlags() ?: defaultDividerFlags
        }
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class DividerFlags
}
