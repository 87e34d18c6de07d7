/*
 * Posts the prepared file and booking-id parts to uploadFilePart and returns the list of strings
 * the API gives back.
 */
package unnamed

import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Extracted from BooksViewModel.uploadFile
 */
internal class UploadFileRequest(
    private val viewModel: BooksViewModel,
    private val filePart: MultipartBody.Part,
    private val bookIdPart: RequestBody
) {
    suspend operator fun invoke(): List<String> =
        viewModel.api.uploadFilePart(filePart, bookIdPart)
}
