/*
 * Sends the prebuilt JSON signature payload through the view model's API and returns the
 * SignatureResponse.
 */
package unnamed

import org.json.JSONObject

class AddSignatureRequest(
    private val viewModel: BooksViewModel,
    private val queries: JSONObject
) {
    suspend operator fun invoke(): SignatureResponse =
        viewModel.api.sendSignature(queries)
}
