package unnamed;

/**
 * The signature entry, a SEQUENCE of its parts.
 */
public class SignatureAlgorithm extends AsnSequence {

    public SignatureAlgorithm(AsnVector vector) {
        super(vector);
    }
}
