/*
 * The element type of getDocuments' list; it declares no fields.
 */
package unnamed

class DocumentItem
