/*
 * Lets DiffUtil compare an old and a new list by handing the identity and content checks to the
 * items themselves.
 */
package com.melsanor.apputils.recyclerview

import androidx.recyclerview.widget.DiffUtil

/**
 * A [DiffUtil.Callback] between two lists of [DiffUtilComparable] items.
 */
class DiffUtilComparableCallback<T : DiffUtilComparable<T>>(
        private val oldList: List<T>,
        private val newList: List<T>,
) : DiffUtil.Callback() {

    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    /**
     * The old item decides identity, given the new item.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
            oldList[oldItemPosition].isSameItem(newList[newItemPosition])

    /**
     * DiffUtil asks this only for pairs already judged to be the same item.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
            oldList[oldItemPosition].hasSameContents(newList[newItemPosition])
}
