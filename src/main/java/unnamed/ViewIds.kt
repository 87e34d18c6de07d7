package unnamed

import com.rideguidevip.driver.R

/** The views of layout dispatch_group_item. */
object ViewIds {
    const val pb_offer = R.id.pb_offer
    const val tv_detail = R.id.tv_detail
    const val btn_accept = R.id.btn_accept
    const val btn_no_thank = R.id.btn_no_thank
    const val viewNow = R.id.viewNow
    const val tvShortTrip = R.id.tvShortTrip
    const val tv_found_fund = R.id.tv_found_fund
    const val ll_location = R.id.ll_location
    const val imvAddOnPrice = R.id.imvAddOnPrice
    const val tvTotal = R.id.tvTotal
    const val tvName = R.id.tvName
    const val tvTime = R.id.tvTime
    const val imv_job_type = R.id.imv_job_type
    const val tvItemNumber = R.id.tvItemNumber
    const val tv_delivery_type = R.id.tv_delivery_type
    const val tvPaymentMethod = R.id.tvPaymentMethod
    const val tvPaymentMethod2 = R.id.tvPaymentMethod2
    const val tv_on_the_way = R.id.tv_on_the_way
}
