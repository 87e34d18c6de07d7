/*
 * Passes the map to the model's getReportSettlement and returns its response.
 */
package unnamed

suspend fun MainViewModel.reportSettlementRequest(objects: HashMap<String, Any>): ReportSettlementResponse{
    return model().getReportSettlement(objects)
}
