/*
 * Binds a list of dispatched booking offers to rows, one Book per row, through the inner view
 * holder. Each row shows or hides its views based on Book fields and settings read from the
 * presenter. Rows for non-marketplace books are timed offers: they show a countdown bar and accept
 * and no-thanks buttons wired to the constructor callbacks. Marketplace rows hide these controls.
 * The item list held by BaseBookAdapter is shared by binding and by the helpers. getBookIdsExcept,
 * removeExpiredOffers and nonMarketplaceBooks each read only its non-marketplace subset, and
 * removeExpiredOffers also shrinks the list and refreshes every row.
 */
package unnamed

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.qupworld.lib.ui.TextView
import com.rideguidevip.driver.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The three callbacks receive the Book of the row whose accept button, no-thanks button or detail
 * text was tapped.
 */
class DispatchGroupBookAdapter(
    private val presenter: BookingPresenter,
    private val onAcceptClick: (Book) -> Unit,
    private val noThanks: (Book) -> Unit,
    private val onItemClick: (Book) -> Unit
) : BaseBookAdapter<Book, RecyclerView.ViewHolder>() {


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val item = getItem(position)
        // The cast holds because onCreateViewHolder returns only MyTripsViewHolder, whatever the
        // viewType.
        var viewHolder = holder as MyTripsViewHolder
        viewHolder.bind(item)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // attachToRoot is false because the RecyclerView attaches the row view itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.dispatch_group_item, parent, false)
        return MyTripsViewHolder(view)
    }


    /**
     * Returns the non-marketplace book ids with one copy of exceptBookId removed. remove drops
     * only the first match, so a duplicated id keeps a copy. An id that is not in the list leaves
     * it unchanged. For ids [A, B, C] and B, the result is [A, C]. A null bookId throws at the !!.
     */
    fun getBookIdsExcept(exceptBookId: String): List<String> {
        var result = getItems().filter { !it.marketplace}.map {
            it.bookId!! }.toMutableList()
        result.remove(exceptBookId)
        return result
    }

    /**
     * An offer counts as expired when offerInterval minus the time since receivedTime is zero or
     * less. For example, an interval of "30000" received 31000 ms ago gives -1000, so it is
     * removed. Books the presenter reports as handled are never removed here. A null interval
     * throws at the !!, and a non-numeric one throws NumberFormatException from toLong.
     */
    fun removeExpiredOffers(): ArrayList<Book> {
        val expiredOffers = getItems()
            .filter { !it.marketplace }
            .filter { book ->

                val alreadyHandled =
                    presenter.isBookHandled(book.bookId!!)

                if (alreadyHandled) return@filter false

                val interval = book.offerInterval!!

                val timeLeft =
                    interval.toLong() -
                            (System.currentTimeMillis() - book.receivedTime)

                timeLeft <= 0L
            }

        // The matched books are removed from the adapter, all rows are redrawn, and the caller
        // gets the removed books in a new ArrayList.
        removeItems(expiredOffers)
        notifyDataSetChanged()
        return ArrayList(expiredOffers)
    }

    /**
     * Each read builds a new list, so changing the result does not change the adapter's items.
     */
    val nonMarketplaceBooks: ArrayList<Book>
        get() = ArrayList(
            getItems()
                .filter { !it.marketplace }
        )


    inner class MyTripsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(book: Book) {

            // The bar's tag is rewritten on every bind, so a recycled row carries the id of the
            // book it now shows.
            itemView.findViewById<ProgressBar>(R.id.pb_offer).tag = book.bookId!!

            val interval = book.offerInterval

            // The bar's max is the full interval and its progress is the time left. An interval of
            // "20000" with 5000 ms elapsed gives max 20000 and progress 15000. ProgressBar clamps
            // a negative time left to its minimum.
            if (!book.marketplace && interval.isNullOrEmpty().not()) {
                val timeLeft =
                    interval!!.toLong() - (System.currentTimeMillis() - book.receivedTime)

                itemView.findViewById<ProgressBar>(R.id.pb_offer).max = interval.toInt()
                itemView.findViewById<ProgressBar>(R.id.pb_offer).progress = timeLeft.toInt()
            }

            Log.d("MarketPlaceBookAdapter", book.bookId)

            // The detail text is always hidden. It gets a click listener when the book is not a
            // marketplace book, or when its status is neither 0 nor 1.
            itemView.findViewById<TextView>(R.id.tv_detail).gone()
            if (!arrayOf(0, 1).contains(book.status) || !book.marketplace) {
                itemView.findViewById<TextView>(R.id.tv_detail).setOnClick { onItemClick(book) }
            }

            // After the next layout pass, the book's highlight flag is set to false, so later
            // binds of the same Book object skip this block.
            if (book.isHighLight) {
                CoroutineScope(Dispatchers.Main).launch {
                    itemView.postLayout { book.isHighLight = false }
                }
            }

            // Offer rows show the bar and both buttons and route taps to the callbacks.
            // Marketplace rows hide them and remove their click handlers, so a recycled row cannot
            // fire the previous book's actions.
            if (book.marketplace == false) {
                itemView.findViewById<ProgressBar?>(R.id.pb_offer)?.visible()
                itemView.findViewById<AppCompatButton>(R.id.btn_no_thank).visible()
                itemView.findViewById<AppCompatButton?>(R.id.btn_accept)?.visible()
                itemView.findViewById<AppCompatButton>(R.id.btn_accept).setOnClick {
                    onAcceptClick(book)
                }
                itemView.findViewById<AppCompatButton>(R.id.btn_no_thank).setOnClick {
                    noThanks(book)
                }
                itemView.findViewById<ImageView>(R.id.viewNow).background = itemView.context.getDrawableCompat(R.drawable.view_nearby_invisible)
            } else {

                itemView.findViewById<ProgressBar?>(R.id.pb_offer)?.gone()
                itemView.findViewById<AppCompatButton>(R.id.btn_accept)?.gone()
                itemView.findViewById<AppCompatButton?>(R.id.btn_no_thank)?.gone()

                itemView.findViewById<AppCompatButton>(R.id.btn_accept).removeOnClick()
                itemView.findViewById<AppCompatButton>(R.id.btn_no_thank).removeOnClick()
            }

            if (book.shortTrip) {
                itemView.findViewById<TextView>(R.id.tvShortTrip).visible()
            } else {
                itemView.findViewById<TextView>(R.id.tvShortTrip).gone()
            }

            // The promo tag shows only for a non-empty promoValue. Its text is replaced only for
            // founder-fund books, so other books keep the text the view already has.
            if (book.promoValue == null || book.promoValue?.isEmpty() == true) {
                itemView.findViewById<TextView>(R.id.tv_found_fund).gone()
            } else {
                itemView.findViewById<TextView>(R.id.tv_found_fund).visible()
                if (book.isFounderFund) {
                    itemView.findViewById<TextView>(R.id.tv_found_fund).text =
                        itemView.context.getString(R.string.founder_fund)
                }
            }

            val dispatchCount = presenter.getDispatchCount()
            var locationItems = book.listLocationItems()

            // The location container is cleared first because a recycled row still holds the
            // previous book's location views.
            itemView.findViewById<LinearLayout>(R.id.ll_location).removeAllViews()
            locationItems.renderLocationItems(itemView.findViewById(R.id.ll_location), dispatchCount = dispatchCount)
            val addOnPrice = book.etaFare?.addOnPrice ?: 0.0
            val rushPrice = book.etaFare?.rushHourFee ?: 0.0
            // The add-on icon shows if either the add-on price or the rush-hour fee is positive. A
            // missing etaFare counts as 0 for both.
            if (addOnPrice > 0.0 || rushPrice > 0.0) {
                itemView.findViewById<com.qupworld.lib.ui.ImageView>(R.id.imvAddOnPrice)
                    .visible()
            } else {
                itemView.findViewById<com.qupworld.lib.ui.ImageView>(R.id.imvAddOnPrice)
                    .gone()
            }

            // Founder-fund books always show fare. Other books use totalWithoutPromo or fare,
            // depending on the presenter. Delivery books always show the total. Other books show
            // it only when the presenter allows ETA for the vehicle type and the book does not
            // hide ETA. Otherwise the total and the add-on icon are hidden, overriding the icon
            // choice above.
            itemView.findViewById<TextView?>(R.id.tvTotal)?.let {
                if (book.isFounderFund) {
                    it.visible()
                    it.text = PriceFormatter.formatPrice(book.currencyISO, book.fare ?: 0.0)
                } else {
                    val total = if (presenter.isShowTotalWithoutPromo()) {
                        book.totalWithoutPromo ?: 0.0
                    } else {
                        book.fare ?: 0.0
                    }

                    if (book.isDelivery) {
                        it.visible()
                        it.text =
                            PriceFormatter.formatPrice(book.currencyISO, total)
                    } else {
                        if (presenter.isEtaVisibleFor(book.vehicleType) && !book.isHideEta) {
                            it.text =
                                PriceFormatter.formatPrice(book.currencyISO, total)
                            it.visible()
                        } else {
                            it.gone()
                            itemView.findViewById<com.qupworld.lib.ui.ImageView>(R.id.imvAddOnPrice)
                                ?.gone()
                        }
                    }
                }
            }

            // With no merchants, the name is the passenger's, or the no_name string if that is
            // empty, with a contact icon. Otherwise it is the last merchant's name with a merchant
            // icon.
            if (book.deliveryInfo?.merchants.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.tvName).text = if (book.psgName.isNullOrEmpty()) {itemView.context.getString(R.string.no_name)} else {book.psgName}
                itemView.findViewById<TextView>(R.id.tvName).setCompoundDrawable(R.drawable.ic_contact,0,0,0)
            } else {
                var merchant: DeliveryInfo.Merchant? = book.deliveryInfo?.merchants?.lastOrNull()
                if (merchant != null) {
                    itemView.findViewById<TextView>(R.id.tvName).text = merchant.name
                    itemView.findViewById<TextView>(R.id.tvName).setCompoundDrawable(R.drawable.ic_merchant,0,0,0)
                }
            }
            val jobType = book.jobType
            // Both tags start hidden and are shown again only by the food, mart or parcel branches
            // below.
            itemView.findViewById<TextView>(R.id.tvItemNumber).gone()
            itemView.findViewById<TextView>(R.id.tv_delivery_type).gone()
            when (jobType) {
                "food" -> {

                    itemView.findViewById<TextView>(R.id.tvTime).text = itemView.context.getString(R.string.book_food)
                    itemView.findViewById<AppCompatImageView>(R.id.imv_job_type).setImageResource(R.drawable.ic_type_food)

                    itemView.findViewById<TextView>(R.id.tvItemNumber).visible()
                    // A missing deliveryInfo turns into the text "null" through toString.
                    itemView.findViewById<TextView>(R.id.tvItemNumber).text = itemView.context.getString(R.string.order_items, book.deliveryInfo?.itemsCount.toString())
                }

                "mart" -> {
                    itemView.findViewById<TextView>(R.id.tvTime).text = itemView.context.getString(R.string.book_mart)
                    itemView.findViewById<AppCompatImageView>(R.id.imv_job_type).setImageResource(R.drawable.ic_type_mart)

                    itemView.findViewById<TextView>(R.id.tvItemNumber).visible()
                    itemView.findViewById<TextView>(R.id.tvItemNumber).text =
                        itemView.context.getString(
                            R.string.order_items,
                            book.deliveryInfo?.itemsCount.toString()
                        )
                }

                "shopForYou",
                "parcel",
                "delivery" -> {
                    // shopForYou, parcel and delivery jobs share the parcel layout and its cash
                    // tag.
                    bindParcel(book)
                }
                else -> {
                    itemView.findViewById<TextView>(R.id.tvTime).text = book.vehicleType
                    itemView.findViewById<android.widget.TextView>(R.id.tv_delivery_type).gone()
                    itemView.findViewById<AppCompatImageView>(R.id.imv_job_type).setImageResource(R.drawable.ic_type_transport)
                }
            }

            val paymentText = book.getPaymentText(itemView.context)

            // The payment tags are hidden when there is no payment text or when the presenter
            // hides payment. The first tag's background marks an offline or online payment.
            if (paymentText != null && !presenter.isPaymentHidden()) {
                itemView.findViewById<TextView>(R.id.tvPaymentMethod).visible()
                itemView.findViewById<TextView>(R.id.tvPaymentMethod)
                    .background = if (book.isOfflinePayment()) itemView.context?.getDrawableCompat(
                    R.drawable.bg_tag_offline
                ) else itemView.context?.getDrawableCompat(R.drawable.bg_tag_online)
                itemView.findViewById<TextView>(R.id.tvPaymentMethod).text = paymentText

                val primaryPaymentText = Book.getPaymentMethodName(itemView.context, book.primaryPartialMethod)
                if (book.showPrimaryPayment) {
                    itemView.findViewById<TextView>(R.id.tvPaymentMethod2).visible()
                    itemView.findViewById<TextView>(R.id.tvPaymentMethod2).visible().background = itemView.context?.getDrawableCompat(
                        R.drawable.bg_tag_online
                    )
                    // If the primary method has no name, the second tag keeps the text it already
                    // has.
                    if (primaryPaymentText != null) {
                        itemView.findViewById<TextView>(R.id.tvPaymentMethod2).text = primaryPaymentText
                    }
                } else {
                    itemView.findViewById<TextView>(R.id.tvPaymentMethod2).gone()
                }
            } else {
                itemView.findViewById<TextView>(R.id.tvPaymentMethod).gone()
                itemView.findViewById<TextView>(R.id.tvPaymentMethod2).gone()
            }
            //distance and estimated time
            var distanceUnit = presenter.getDistanceUnit()
            val distance = formatDistance(itemView.context, book.distance, distanceUnit)
            // The estimate is divided by 60 and truncated by toInt, so 150 gives 2.
            val min = (book.estimate / 60).toInt()
            val strHour = DateUtils.formatDuration(min, itemView.context)

            itemView.findViewById<TextView>(R.id.tv_on_the_way).text =
                itemView.context.getString(R.string.x_away_you, distance, strHour)

            val grossValue = book.grossEarning

            // Gross earning replaces only the total's text, not its visibility, so a total hidden
            // above stays hidden.
            if(book.isShowGrossEarning() && grossValue != null) {
                itemView.findViewById<TextView>(R.id.tvTotal).text = PriceFormatter.formatPrice(book.currencyISO,grossValue)
            }

        }


        private fun bindParcel(book: Book) {
            itemView.findViewById<TextView>(R.id.tvTime).text = itemView.context.getString(R.string.book_parcel)
            itemView.findViewById<AppCompatImageView>(R.id.imv_job_type).setImageResource(R.drawable.ic_type_delivery)
            // Cash on delivery takes precedence over cash on pick-up. With neither, the
            // delivery-type tag is hidden.
            if (book.deliveryInfo?.cashOnDelivery == true) {
                itemView.findViewById<android.widget.TextView>(R.id.tv_delivery_type).visible().text = itemView.context.getString(R.string.cod)
                itemView.findViewById<android.widget.TextView>(R.id.tv_delivery_type).background = itemView.context.getDrawableCompat(R.drawable.bg_tag_cod)
            }else if (book.deliveryInfo?.cashOnPickUp == true) {
                itemView.findViewById<android.widget.TextView>(R.id.tv_delivery_type).visible().text = itemView.context.getString(R.string.cop)
                itemView.findViewById<android.widget.TextView>(R.id.tv_delivery_type).background = itemView.context.getDrawableCompat(R.drawable.bg_tag_cop)
            } else {
                itemView.findViewById<android.widget.TextView>(R.id.tv_delivery_type).gone()
            }
        }
    }
}
