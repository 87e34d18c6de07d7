/*
 * Sends the query map to updateDriverSetting and returns the response as an invokable call.
 */
package unnamed

/**
 * Extracted from BooksViewModel.updateDriverSettingStatus
 */
internal class UpdateDriverSettingRequest(
    private val viewModel: BooksViewModel,
    private val queries: HashMap<String, Any>
) {
    suspend operator fun invoke(): UpdateDriverSettingResponse =
        viewModel.api.updateDriverSetting(queries)
}
