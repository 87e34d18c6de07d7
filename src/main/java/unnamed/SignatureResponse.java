package unnamed;

/**
 * The server's reply to a signature request; other replies extend it.
 */
public class SignatureResponse {
}
