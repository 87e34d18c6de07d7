/*
 * Uploads an image file as a multipart form with the booking id, showing loading during the
 * request. It turns the returned paths into absolute URLs, stores them on the booking and emits
 * them with the order number. A failed upload emits an empty list instead.
 */
package unnamed

import java.io.File
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Extracted from BooksViewModel.uploadFile
 */
internal class UploadFileFlow(
    private val viewModel: BooksViewModel,
    private val bookId: String,
    private val file: File,
    private val order: Merchant?,
    private val pendingAction: Int
) {
    suspend operator fun invoke(coroutine: FlowCollector<Pair<Int?, List<String>>>) {
        val bookIdPart = bookId.toRequestBody("text/plain".toMediaTypeOrNull())
        // The file is always sent with content type image/png, whatever its real format.
        val fileBody = file.asRequestBody("image/png".toMediaTypeOrNull())
        val filePart = MultipartBody.Part.createFormData("files", file.name, fileBody)
        viewModel.showLoading()
        val responses = RequestUtils.safeCall { UploadFileRequest(viewModel, filePart, bookIdPart)() }
        viewModel.hideLoading()

        // A null result from safeCall counts as failure: the order is emitted with no URLs and
        // updateBookImages is not called.
        if (responses == null) {
            coroutine.emit(Pair(order?.order, arrayListOf()))
            return
        }

        val imageUrls = responses.map { response ->
            if (response.startsWith("http")) response else "${viewModel.api.getBaseUrl()}$response"
        }

        // The second argument is true only when pendingAction equals 1235.
        viewModel.api.updateBookImages(bookId, pendingAction == 1235, imageUrls)
        coroutine.emit(Pair(order?.order, imageUrls))
    }
}
