/*
 * The reply type of getInboxUnread; it declares no fields or members.
 */
package unnamed

class InboxUnreadResponse
