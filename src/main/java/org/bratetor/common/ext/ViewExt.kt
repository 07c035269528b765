/*
 * Extension functions that read and move Android views in screen coordinates, snapshot them to
 * bitmaps, and read or set margins. Every screen position comes from screenPos, which wraps
 * getLocationOnScreen, so results only hold once the view is attached and laid out.
 */
package org.bratetor.common.ext

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.children

private const val TAG = "ViewExt"

/**
 * 获取中心点
 */
fun View.center(): Pair<Float, Float> = x + width / 2 to y + height / 2

/**
 * 转换成快照
 * alpha: 快照透明度
 */
fun View.snapshot(alpha: Float): View {
    // The view needs a nonzero width and height, since Bitmap.createBitmap rejects zero sizes.
    // Drawing captures the view's look once, so later changes do not appear in the copy.
    val bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    this.draw(canvas)
    val imageView = ImageView(this.context)
    imageView.setImageBitmap(bitmap)
    imageView.alpha = alpha
    return imageView
}

/**
 * 从父视图删除
 */
fun View.removeByParent() {
    val p = this.parent as? ViewGroup
    p?.removeView(this)
}

fun View.screenBounds(): Rect {
    val p = this.screenPos()
    return Rect(p.first.toInt(), p.second.toInt(), this.width + p.first.toInt(), this.height + p.second.toInt())
}

fun ViewGroup.flattenChildren(): Sequence<View> {
    // Only one level is flattened: a ViewGroup child is replaced by its direct children, and
    // deeper groups stay in the sequence as groups.
    return this.children.flatMap {
        if (it is ViewGroup) {
            it.children
        } else {
            sequenceOf(it)
        }
    }
}

/**
 * 获取屏幕位置
 */
fun View.screenPos(): Pair<Float, Float> {
    val l = IntArray(2)
    this.getLocationOnScreen(l)
    return l[0].toFloat() to l[1].toFloat()
}

/**
 * 将屏幕坐标转换到控件坐标
 */
fun View.screenToLocal(x: Float, y: Float): Pair<Float, Float> {
    val p = this.screenPos()
    // Adds the gap between target and actual screen position to the current x. For x 100 at screen
    // 150, asking for screen 200 gives 100 + 200 - 150 = 150.
    val nx = this.x + x - p.first
    val ny = this.y + y - p.second
    return nx to ny
}

/**
 * 将控件坐标转换到屏幕坐标
 * (x, y): 控件坐标
 */
fun View.localToScreen(x: Float, y: Float): Pair<Float, Float> {
    // Input is in the parent's coordinates, so the parent's screen origin is added. With no
    // ViewGroup parent, the point is returned unchanged.
    val p = (this.parent as? ViewGroup)?.screenPos() ?: (0f to 0f)
    return x + p.first to y + p.second
}

/**
 * 添加边框
 * borderWidth: 边框宽度
 * borderColor: 边框颜色
 * 未完成
 */
fun View.addBorder(borderWidth: Float, borderColor: Color) {
    val group = this as? ViewGroup ?: return
    var bitmap = Bitmap.createBitmap(
        group.width + borderWidth.toInt() * 2,
        group.height + borderWidth.toInt() * 2, Bitmap.Config.ARGB_8888
    )
    val canvas = Canvas(bitmap)
    group.draw(canvas)

    canvas.drawBitmap(bitmap, borderWidth, borderWidth, null)

    val imageView = ImageView(group.context)
    imageView.setImageBitmap(bitmap)
    group.addView(imageView)
    imageView.x = -borderWidth
    imageView.y = -borderWidth
}

/**
 * 获取屏幕坐标中心点
 */
fun View.centerOnScreen(): Pair<Float, Float> {
    // center() halves width and height as integers, so width 5 at x 10 gives 12 before the parent
    // offset is added.
    val p = this.center()
    return this.localToScreen(p.first, p.second)
}

/**
 * 设置位置到屏幕的 (x, y)
 */
fun View.setScreenPos(x: Float, y: Float) {
    val p = this.screenToLocal(x, y)
    this.x = p.first
    this.y = p.second
}

/**
 * 获取 x 到屏幕的 x
 */
fun View.screenX(): Float = this.screenPos().first

/**
 * 设置 x 到屏幕的 x
 */
fun View.setScreenX(x: Float) {
    // Moves by the remaining gap rather than assigning, so offsets from the parents stay accounted
    // for.
    this.x += (x - this.screenX())
}

/**
 * 获取 y 到屏幕的 y
 */
fun View.screenY(): Float = this.screenPos().second

/**
 * 设置 y 到屏幕的 y
 */
fun View.setScreenY(y: Float) {
    this.y += (y - this.screenY())
}

/**
 * 当前控件在父视图中的索引
 */
fun View.indexOfParent(): Int {
    val p = this.parent as? ViewGroup
    p?.let {
        return it.indexOfChild(this)
    }
    return -1
}

/**
 * 控件的倒数第 index 个子控件
 * 1 为最后一个
 */
fun ViewGroup.lastChild(index: Int): View? {
    val c = this.childCount
    // Counts from the end: with 3 children, index 1 gives child 2, index 3 gives child 0, and
    // index 4 gives null.
    if (c < index) return null
    return this.getChildAt(c - index)
}

/**
 * 获取 margin 信息
 */
fun View.marginLayoutParams(): ViewGroup.MarginLayoutParams? {
    val p = this.layoutParams
    if (p is ViewGroup.MarginLayoutParams) {
        return p
    } else {
        return null
    }
}

/**
 * 设置 margin
 */
fun View.setMargin(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null, needLayout: Boolean = true) {
    val p = this.marginLayoutParams()
    // Views without margin layout params are left untouched, and each null argument keeps its
    // current margin.
    p ?: return
    left?.let { p.leftMargin = it }
    top?.let { p.topMargin = it }
    right?.let { p.rightMargin = it }
    bottom?.let { p.bottomMargin = it }
    // The parent lays out again so the new margins show.
    if (needLayout) {
        (this.parent as? View)?.requestLayout()
    }
}

/**
 * 判断点是否在当前控件
 */
fun View.isPointInside(sx: Float, sy: Float): Boolean = this.screenBounds().contains(sx.toInt(), sy.toInt())

/**
 * 判断是否重叠
 */
fun View.isOverlap(target: View): Boolean = this.screenBounds().intersect(target.screenBounds())

/**
 * 获取 margin
 */
fun View.margins(): Rect {
    val p = this.marginLayoutParams()
    p ?: return Rect(0, 0, 0, 0)
    return Rect(p.leftMargin, p.topMargin, p.rightMargin, p.bottomMargin)
}
