package unnamed

/** An API request; its [Callback] has no members for an implementer to supply. */
interface ApiRequest {
    /**
     * A marker type: implementing it adds no members.
     */
    interface Callback
}
