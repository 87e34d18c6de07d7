/*
 * Passes the query map unchanged to the model's checkStatus, returning its response.
 */
package unnamed

suspend fun MainViewModel.checkStatusRequest(queries: HashMap<String, Any>): CheckStatusResponse{
    return model().checkStatus(queries)
}
