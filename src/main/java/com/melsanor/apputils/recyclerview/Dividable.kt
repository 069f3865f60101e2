package com.melsanor.apputils.recyclerview

/**
 * A view holder that chooses its own divider flags for [DividerDecoration.ViewHolderDividerDelegate].
 */
interface Dividable {
    @DividerDecoration.DividerFlags
    fun getDividerFlags(): Int
}
