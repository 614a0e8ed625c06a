/*
 * Binds a list of HistoryModel to rows of layout_history_all, one row per element. The list is
 * held by reference, so whoever changes it must notify this adapter.
 */
package com.misaren.playonline.Wallet.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.misaren.playonline.R
import com.misaren.playonline.Wallet.Model.HistoryModel

/**
 * One row per wallet transaction: amount, note, status, date and time.
 */
class AllHistoryAdapter(private val list: ArrayList<HistoryModel>) :
    RecyclerView.Adapter<AllHistoryAdapter.ViewHolder>() {

    /**
     * The four views are looked up once per holder, so binding only sets text.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val points: TextView = view.findViewById(R.id.points)
        val text: TextView = view.findViewById(R.id.text)
        val status: TextView = view.findViewById(R.id.status)
        val date: TextView = view.findViewById(R.id.date)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.layout_history_all, parent, false)
    )

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.points.text = item.amount
        holder.text.text = item.trxn_note
        holder.status.text = item.trxn_status
        // Date and time share one view, joined by a single space. trxn_id, trxn_type and txn_ref
        // are not shown.
        holder.date.text = item.date + " " + item.time
    }
}
