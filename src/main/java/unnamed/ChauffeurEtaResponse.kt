/*
 * The reply type of callChauffeurETA and callStreetETA; it declares no fields.
 */
package unnamed

class ChauffeurEtaResponse
