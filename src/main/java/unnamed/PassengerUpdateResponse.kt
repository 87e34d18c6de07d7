/*
 * Gives StreetSharingResponse a second name; both names denote one type.
 */
package unnamed

typealias PassengerUpdateResponse = StreetSharingResponse
