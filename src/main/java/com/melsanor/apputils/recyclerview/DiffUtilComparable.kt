package com.melsanor.apputils.recyclerview

/**
 * A list item that [DiffUtilComparableCallback] can compare.
 */
interface DiffUtilComparable<T> {
    /**
     * Whether [other] is the same item, possibly with changed contents.
     */
    fun isSameItem(other: T): Boolean

    /**
     * Whether [other] shows the same contents as this item.
     */
    fun hasSameContents(other: T): Boolean
}
