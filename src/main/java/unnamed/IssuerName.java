package unnamed;

/**
 * The issuer's name, a SEQUENCE of its parts.
 */
public class IssuerName extends AsnSequence {

    public IssuerName(AsnVector vector) {
        super(vector);
    }
}
