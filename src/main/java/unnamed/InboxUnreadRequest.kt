/*
 * Hands the caller's query map to the repository's unread-inbox call and returns the response as
 * is.
 */
package unnamed

import java.util.HashMap

/** Fetch unread inbox data. */
internal class InboxUnreadRequest(
    private val presenter: BookingPresenter,
    private val queries: HashMap<String, Any>,
) {
    suspend fun run(): InboxUnreadResponse = presenter.repository().getInboxUnread(queries)
}
