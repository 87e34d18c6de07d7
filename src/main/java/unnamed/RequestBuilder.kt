package unnamed

import org.json.JSONObject

/**
 * Each put returns the same JSONObject, so the fields chain. corporateId is always put, even when
 * it is empty.
 */
object RequestBuilder {
    /** The fleet-info query of a vehicle type, for a corporate account when its id is not empty. */
    fun buildFleetInfoQuery(fleetId: String, vehicleType: String, corporateId: String, pricingType: Int): JSONObject =
        JSONObject().put("fleetId", fleetId).put("vehicleType", vehicleType).put("corporateId", corporateId)
            .put("pricingType", pricingType)
}
