/*
 * The reply of drop and getTicketDetail: a return code and an optional Ticket.
 */
package unnamed

class DropResponse(val returnCode: Int = 0, val response: Ticket? = null)
