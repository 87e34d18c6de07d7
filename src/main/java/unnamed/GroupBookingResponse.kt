/*
 * The reply of startGroupBookings and getGroupBookingDetail; it declares no fields.
 */
package unnamed

class GroupBookingResponse
