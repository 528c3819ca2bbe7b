/*
 * Shows a fixed list of payment products as rows, each with a cover image, texts and a buy button,
 * and hands a tapped product to one optional click listener. Rows are inflated in
 * onCreateViewHolder, their views are found once in the holder, and they are filled in
 * onBindViewHolder, which also picks divider and title/date visibility per row.
 */
package app.jalsano

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import payment.UiPaymentProduct
import at.apa.pdfwlclient.whitelabel.R
import com.bumptech.glide.Glide

class PaymentProductAdapter(
    private val uiPaymentProducts: List<UiPaymentProduct>,
    private val showMutationNameInsteadOfDate: Boolean
) : RecyclerView.Adapter<PaymentProductAdapter.PaymentProductViewHolder>() {

    companion object

    /**
     * Only one listener is kept; setting another replaces it, and null makes buy taps do nothing.
     */
    private var mItemClickListener: ((UiPaymentProduct) -> Unit)? = null

    fun setItemClickListener(clickListener: ((UiPaymentProduct) -> Unit)?) {
        mItemClickListener = clickListener
    }

    private fun notifyProductClicked(paymentProduct: UiPaymentProduct, v: View) {
        mItemClickListener?.invoke(paymentProduct)
    }

    override fun getItemCount(): Int = uiPaymentProducts.size

    override fun onBindViewHolder(holder: PaymentProductViewHolder, position: Int) {
        val paymentProduct = uiPaymentProducts[position]
        holder.paymentType.text = paymentProduct.name
        holder.title.text = paymentProduct.mutation
        holder.date.text = paymentProduct.issueDate
        holder.buyButton.text = paymentProduct.price
        holder.description.text = paymentProduct.description

        // Glide cancels any earlier load into this recycled ImageView before starting the new one.
        Glide.with(holder.cover.context).load(paymentProduct.thumbnailUrl).into(holder.cover)
        // Every row but the last shows its divider, and INVISIBLE keeps its space. With three
        // products, rows 0 and 1 show it and row 2 hides it.
        if (!(position == uiPaymentProducts.size - 1)) {
            holder.divider.visibility = View.VISIBLE
        } else {
            holder.divider.visibility = View.INVISIBLE
        }
        // Only "inapp" products show the mutation title, and their date unless
        // showMutationNameInsteadOfDate is set; any other type hides both.
        if (paymentProduct.paymentType == "inapp") {
            holder.title.visibility = View.VISIBLE
            holder.date.visibility = if (showMutationNameInsteadOfDate) View.GONE else View.VISIBLE
        } else {
            holder.title.visibility = View.GONE
            holder.date.visibility = View.GONE
        }

        // Set again on every bind so a recycled row reports its current product, not the one it
        // showed before.
        holder.buyButton.setOnClickListener { view ->
            notifyProductClicked(
                paymentProduct,
                view
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentProductViewHolder {
        return PaymentProductViewHolder(
                LayoutInflater.from(parent.context).inflate(
                        R.layout.item_nativeauthview_issue,
                        parent,
                        false
                )
        )
    }

    class PaymentProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val paymentType: TextView = itemView.findViewById(R.id.authview_issue_paymenttype)
        val title: TextView = itemView.findViewById(R.id.authview_issue_title)
        val date: TextView = itemView.findViewById(R.id.authview_issue_date)
        val description: TextView = itemView.findViewById(R.id.authview_issue_description)
        val cover: ImageView = itemView.findViewById(R.id.authview_issue_cover)
        val buyButton: Button = itemView.findViewById(R.id.authview_issue_button)
        val divider: View = itemView.findViewById(R.id.authview_issue_divider)
    }
}
