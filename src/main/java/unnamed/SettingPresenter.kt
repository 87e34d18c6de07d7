/*
 * Passes a campaign id to the injected repository's trackCampaign and returns its result.
 */
package unnamed

import javax.inject.Inject

class SettingPresenter @Inject constructor(private val repository: Repository) {
    fun handleCampaign(campaignId: String) = repository.trackCampaign(campaignId)
}
