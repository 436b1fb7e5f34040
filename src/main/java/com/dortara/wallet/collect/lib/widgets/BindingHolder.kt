/*
 * Pairs a view binding with a RecyclerView row holder so adapters can reach bound views.
 */
package com.dortara.wallet.collect.lib.widgets

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

class BindingHolder<T : ViewBinding>(val viewBinding: T) : RecyclerView.ViewHolder(viewBinding.root) {


}
