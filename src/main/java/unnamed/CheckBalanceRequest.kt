/*
 * Forwards the JSON body and showError flag to the model's checkBalance.
 */
package unnamed

import org.json.JSONObject

suspend fun MainViewModel.checkBalanceRequest(model: JSONObject, showError: Boolean): BalanceResponse {
    return this.model().checkBalance(model, showError)
}
