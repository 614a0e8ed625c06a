/*
 * Shows each SuggestPointModel's points in a suggestpoint_item row. Taps are reported through the
 * SugestPoint given at construction, which receives both the tapped model and its index.
 */
package com.misaren.playonline.Wallet.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.misaren.playonline.R
import com.misaren.playonline.Wallet.Model.SuggestPointModel

/**
 * Shows the suggested deposit amounts and tells sugestPoint which one was tapped.
 */
class SuggestPointAdapter(
    private val sugestPoint: SugestPoint,
    private val list: ArrayList<SuggestPointModel>
) : RecyclerView.Adapter<SuggestPointAdapter.ViewHolder>() {

    interface SugestPoint {
        fun SuggestPointClick(itemviewmodel: SuggestPointModel, pos: Int)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val point: TextView = view.findViewById(R.id.point)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.suggestpoint_item, parent, false)
    )

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // points is shown exactly as the server's string, with no formatting.
        holder.point.text = list[position].points
        // The listener is replaced on every bind, so a recycled row reports the item it now shows.
        holder.itemView.setOnClickListener {
            sugestPoint.SuggestPointClick(list[position], position)
        }
    }
}
