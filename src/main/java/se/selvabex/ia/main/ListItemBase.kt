/*
 * Extends the comparable item with a plain getter for its type and the set of allowed view-type
 * constants.
 */
package se.selvabex.ia.main

import androidx.annotation.IntDef

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

open class ListItemBase<T : ComparableListItem<T>>(type: Int) : ComparableListItem<T>(type) {

    fun itemType(): Int {
        return itemType
    }

    /**
     * SOURCE retention means the annotation only lets lint flag ints outside these four constants;
     * nothing is checked at runtime.
     */
    @IntDef(VIEW_TYPE_SEPARATOR, VIEW_TYPE_NEWS_ITEM, VIEW_TYPE_ERROR, VIEW_TYPE_EMPTY_LIST)
    @Retention(AnnotationRetention.SOURCE)
    annotation class ListItemType

    companion object {
        const val VIEW_TYPE_SEPARATOR = 17
        const val VIEW_TYPE_NEWS_ITEM = 18
        const val VIEW_TYPE_EMPTY_LIST = 5
        const val VIEW_TYPE_ERROR = 22
    }
}
