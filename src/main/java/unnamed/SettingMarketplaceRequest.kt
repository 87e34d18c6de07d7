/*
 * Passes the query map to the model's getSettingMarketplace and returns its response.
 */
package unnamed

suspend fun MainViewModel.settingMarketplaceRequest(queries: HashMap<String, Any>): MarketplaceSettingResponse {
    return model().getSettingMarketplace(queries)
}
