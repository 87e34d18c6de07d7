/*
 * Route is another name for RouteItem, a departure and an arrival.
 */
package unnamed

typealias Route = RouteItem
