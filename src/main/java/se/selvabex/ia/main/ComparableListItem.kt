/*
 * Base for list entries that a diff utility compares: both checks first require the exact same
 * runtime class, then defer to protected hooks that subclasses override, which by default only
 * compare itemType.
 */
package se.selvabex.ia.main

import com.melsanor.apputils.recyclerview.DiffUtilComparable

/**
 * ViewModel class for the main list
 */
open class ComparableListItem<T : ComparableListItem<T>>(
        var itemType: Int) : DiffUtilComparable<T> {

    override fun isSameItem(other: T): Boolean {
        return other.javaClass == javaClass && isSameExtendedItem(other)
    }

    override fun hasSameContents(other: T): Boolean {
        return other.javaClass == javaClass && hasSameContentsExtendedItem(other)
    }

    protected open fun isSameExtendedItem(other: T): Boolean {
        return itemType == other.itemType
    }

    protected open fun hasSameContentsExtendedItem(other: T): Boolean {
        return itemType == other.itemType
    }
}
