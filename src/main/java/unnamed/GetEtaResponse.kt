/*
 * Gives StreetSharingEtaResponse a second name for ETA replies.
 */
package unnamed

typealias GetEtaResponse = StreetSharingEtaResponse
