package com.melsanor.apputils.recyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * An adapter that creates its view holders through [createNewViewHolder].
 */
abstract class BaseRecyclerViewAdapter<VH : RecyclerView.ViewHolder>(
        @JvmField protected val context: Context,
) : RecyclerView.Adapter<VH>() {

    @JvmField
    protected val inflater: LayoutInflater = LayoutInflater.from(context)

    abstract fun createNewViewHolder(parent: ViewGroup, viewType: Int): VH

    /**
     * Returns the view of [holder] that takes item clicks, or null when its item takes none.
     */
    abstract fun getClickableView(holder: VH): View?

    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
            createNewViewHolder(parent, viewType)
}
