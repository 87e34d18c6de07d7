/*
 * Passes the query map to the model's getWalletBalance and returns its response.
 */
package unnamed

suspend fun MainViewModel.walletBalanceRequest(queries: HashMap<String, Any>): WalletBalanceResponse {
    return model().getWalletBalance(queries)
}
