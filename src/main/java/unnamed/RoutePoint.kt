/*
 * RoutePoint is another name for StreetSharing, a point with order and status.
 */
package unnamed

typealias RoutePoint = StreetSharing
