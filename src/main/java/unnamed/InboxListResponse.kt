/*
 * The reply type of getListInbox; it declares no fields or members.
 */
package unnamed

class InboxListResponse
