/*
 * The reply type of getInboxDetail; it declares no fields or members.
 */
package unnamed

class InboxDetailResponse
