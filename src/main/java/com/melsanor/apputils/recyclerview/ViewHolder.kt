package com.melsanor.apputils.recyclerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A plain [RecyclerView.ViewHolder] for views that need no holder class of their own.
 */
open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
