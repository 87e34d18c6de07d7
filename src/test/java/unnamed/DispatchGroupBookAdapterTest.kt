/*
 * Renders Book rows through DispatchGroupBookAdapter inside a real RecyclerView. It checks what
 * each row shows, which click callbacks fire, how a reused view holder resets its views, and how
 * the adapter lists ids and drops expired offers. The list is measured tall enough to lay out
 * every child. The fleet settings and handled books that steer the adapter are set through
 * TestApp's preferences and repository before binding.
 */
package unnamed

import android.view.View
import android.view.View.MeasureSpec
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rideguidevip.driver.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DispatchGroupBookAdapterTest {
    private val t = TestApp()
    private val clicks = ArrayList<String>()
    /**
     * The three lambdas record accept, decline and detail clicks with the book id, so both the
     * target and the order of calls can be asserted.
     */
    private val adapter = DispatchGroupBookAdapter(t.component.bookingPresenter(),
        { clicks.add("accept ${it.bookId}") }, { clicks.add("no ${it.bookId}") }, { clicks.add("detail ${it.bookId}") })
    /**
     * The context is wrapped in AppTheme so the rows inflate with the app's theme attributes.
     */
    private val list = RecyclerView(ContextThemeWrapper(t.app, R.style.AppTheme)).apply {
        layoutManager = LinearLayoutManager(context)
        adapter = this@DispatchGroupBookAdapterTest.adapter
    }

    @After
    fun stop() = t.stop()

    /**
     * Every test book starts as an offer of 30000 ms received 12 s ago, unless setup overrides
     * those fields.
     */
    private fun book(id: String, setup: Book.() -> Unit) = Book(id).apply {
        offerInterval = "30000"
        receivedTime = System.currentTimeMillis() - 12_000
        setup()
    }

    private fun rows(vararg books: Book): List<View> {
        adapter.setItems(books.toList())
        // An exact height of 8000 px lets every row be laid out as a child at once. With a shorter
        // list, later rows would not be children and getChildAt would return null.
        list.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(8000, MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 8000)
        return List(books.size) { list.getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun offerMarketplaceAndDeliveryRowsShowWhatTheBookAndFleetAllow() {
        // Only Sedan is listed for ETA and fare, so the Bike row further down hides its total.
        t.prefs.edit().putString(PreferencesTokenStorage.FLEET_INFO,
            """{"settings":{"booking":{"etaFareVehicleTypes":["Sedan"]}}}""").commit()
        val (offer, market, food, parcel, hidden) = rows(
            book("o1") { psgName = "Ann"; vehicleType = "Sedan"; fare = 12.5; currencyISO = "USD"; paymentMethod = "cash"
                showPrimaryPayment = true; primaryPartialMethod = "credit"; distance = 2.5; estimate = 150.0 },
            book("m1") { marketplace = true; status = 2 },
            book("f1") { jobType = "food"; deliveryInfo = DeliveryInfo(listOf(DeliveryInfo.Merchant("Pho")), 3) },
            book("p1") { jobType = "parcel"; deliveryInfo = DeliveryInfo(cashOnDelivery = true, cashOnPickUp = true) },
            book("h1") { vehicleType = "Bike"; fare = 3.0 })

        val bar = offer.findViewById<ProgressBar>(R.id.pb_offer)
        // max is the offer interval as a number. The progress range brackets the 12 s already gone
        // out of the 30 s interval.
        assertEquals(30_000, bar.max)
        assertTrue(bar.progress in 10_000..18_000)
        assertEquals("o1", bar.tag)
        offer.findViewById<View>(R.id.btn_accept).performClick()
        offer.findViewById<View>(R.id.btn_no_thank).performClick()
        offer.findViewById<View>(R.id.tv_detail).performClick()
        assertEquals(listOf("accept o1", "no o1", "detail o1"), clicks)
        assertEquals("Ann", offer.text(R.id.tvName))
        assertEquals("Sedan", offer.text(R.id.tvTime))
        assertEquals("$12.50", offer.text(R.id.tvTotal))
        assertEquals("Cash", offer.text(R.id.tvPaymentMethod))
        assertEquals("Card", offer.text(R.id.tvPaymentMethod2))
        // Distance 2.5 shows as 2.5 km, and an estimate of 150.0 shows as 2 min.
        assertEquals("2.5 km · 2 min away", offer.text(R.id.tv_on_the_way))

        // A marketplace book with status 2 has no timer or answer buttons, and its accept button
        // has no click listener at all.
        listOf(R.id.pb_offer, R.id.btn_accept, R.id.btn_no_thank).forEach { assertTrue(!market.shown(it)) }
        assertTrue(!market.findViewById<View>(R.id.btn_accept).hasOnClickListeners())
        assertEquals("Food", food.text(R.id.tvTime))
        assertEquals("3 items", food.text(R.id.tvItemNumber))
        assertEquals("Pho", food.text(R.id.tvName))
        assertEquals(t.app.getString(R.string.no_name), market.text(R.id.tvName))
        assertEquals("Parcel", parcel.text(R.id.tvTime))
        assertEquals("COD", parcel.text(R.id.tv_delivery_type))
        assertTrue(!hidden.shown(R.id.tvTotal))
    }

    @Test
    fun aRecycledRowDropsTheTagsOfItsLastBook() {
        adapter.setItems(listOf(book("a") { paymentMethod = "cash"; showPrimaryPayment = true }, book("b") { },
            book("f") { jobType = "food" }, book("p") { jobType = "parcel"; deliveryInfo = DeliveryInfo(cashOnPickUp = true) }))
        // Binding one holder to several positions in turn mimics recycling. Each bind must hide
        // the views that the previous book turned on.
        val holder = adapter.onCreateViewHolder(list, 0)
        adapter.onBindViewHolder(holder, 0)
        assertTrue(holder.itemView.shown(R.id.tvPaymentMethod2))

        adapter.onBindViewHolder(holder, 1)
        assertTrue(!holder.itemView.shown(R.id.tvPaymentMethod))
        assertTrue(!holder.itemView.shown(R.id.tvPaymentMethod2))

        adapter.onBindViewHolder(holder, 2)
        assertTrue(holder.itemView.shown(R.id.tvItemNumber))
        adapter.onBindViewHolder(holder, 3)
        assertTrue(!holder.itemView.shown(R.id.tvItemNumber))
        assertTrue(holder.itemView.shown(R.id.tv_delivery_type))
        // Rebinding the food book hides the delivery type that the parcel book had shown.
        adapter.onBindViewHolder(holder, 2)
        assertTrue(!holder.itemView.shown(R.id.tv_delivery_type))
    }

    @Test
    fun idsAndExpiredOffers() {
        val repository = t.component.repository()
        // Saving a book with id handled marks that id as handled. That keeps its row from expiring
        // below, even with a 1 ms interval.
        repository.updateBook(Book("handled"))
        val expired = book("a") { offerInterval = "1000" }
        adapter.setItems(listOf(expired, book("b") { }, book("a") { }, book("m") { marketplace = true; offerInterval = "1" },
            book("handled") { offerInterval = "1" }))

        // The result holds b, one a and handled, and leaves out the marketplace book m.
        assertEquals(listOf("b", "a", "handled"), adapter.getBookIdsExcept("a"))
        // Only the first a expires, since its 1 s interval ran out 12 s ago. m is a marketplace
        // book and handled is already handled, so neither is removed even though both have a 1 ms
        // interval.
        assertEquals(listOf(expired), adapter.removeExpiredOffers())
        assertEquals(listOf("b", "a", "m", "handled"), adapter.getItems().map { it.bookId })
        // Runs any tasks still posted to the main looper before the test ends.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }
}
