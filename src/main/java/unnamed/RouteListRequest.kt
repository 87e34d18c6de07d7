package unnamed

/** Fetch a page of routes of the given type. */
internal class RouteListRequest(
    private val presenter: BookingPresenter,
    private val page: Int,
    private val type: String,
) {
    /**
     * Returns the repository response directly, with no safeCall wrapper.
     */
    suspend fun run(): List<RouteItem> = presenter.repository().getListRoute(page, type)
}
