/*
 * Shows Voucher entries in a RecyclerView, each row giving name, code and a validity line built
 * from the issue range. The owner sets the row layout with setLayoutResId and the data with
 * setVouchers before any rows are created. onCreateViewHolder inflates that layout, and
 * onBindViewHolder fills the three text views for a position.
 */
package app.voucher

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import at.apa.pdfwlclient.data.model.api.Voucher
import at.apa.pdfwlclient.whitelabel.R
import app.util.DateUtil

class VoucherAdapter(private val context: Context, private val dateUtil: DateUtil) :
    RecyclerView.Adapter<VoucherAdapter.VoucherViewHolder>() {

    /**
     * Stays -1 until setLayoutResId is called; -1 is not a layout that can be inflated, so it must
     * be set before the first row is created.
     */
    private var layoutResId = -1

    private var vouchers: List<Voucher> = emptyList()

    class VoucherViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var nameView: TextView = v.findViewById(R.id.tv_abocode_name)
        var codeView: TextView = v.findViewById(R.id.tv_abocode_code)
        var validView: TextView = v.findViewById(R.id.tv_abocode_valid)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VoucherViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(layoutResId, parent, false)
        return VoucherViewHolder(v)
    }

    override fun onBindViewHolder(holder: VoucherViewHolder, position: Int) {
        val voucher = vouchers[position]

        holder.nameView.text = voucher.name
        holder.codeView.text = voucher.code

        // The format depends on which bounds exist: both give the from-to text with two dates, one
        // gives the from or till text, and none leaves the line empty.
        var validInfo: CharSequence = ""
        if (voucher.issuesFrom != null && voucher.issuesTo != null) {
            validInfo = String.format(context.getString(R.string.onboarding_abocode_validthrough_all),
                dateUtil.formatMpsDateWithoutWeekDay(voucher.issuesFrom),
                dateUtil.formatMpsDateWithoutWeekDay(voucher.issuesTo))
        } else if (voucher.issuesFrom != null) {
            validInfo = String.format(context.getString(R.string.onboarding_abocode_validthrough_from),
                dateUtil.formatMpsDateWithoutWeekDay(voucher.issuesFrom))
        } else if (voucher.issuesTo != null) {
            validInfo = String.format(context.getString(R.string.onboarding_abocode_validthrough_till),
                dateUtil.formatMpsDateWithoutWeekDay(voucher.issuesTo))
        }
        // Visibility is set on both paths because holders are reused; otherwise a row hidden
        // earlier could stay hidden for a voucher that has dates.
        if (validInfo.isEmpty()) {
            holder.validView.visibility = View.GONE
        } else {
            holder.validView.visibility = View.VISIBLE
            holder.validView.text = validInfo
        }
    }

    override fun getItemCount(): Int = vouchers.size

    /**
     * Replaces the list without notifying the adapter, so the caller must trigger the refresh.
     */
    fun setVouchers(aboCodeList: List<Voucher>) {
        vouchers = aboCodeList
    }

    fun setLayoutResId(layout: Int) {
        layoutResId = layout
    }
}
