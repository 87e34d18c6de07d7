package unnamed;

/**
 * Builds a SEQUENCE of optional explicitly tagged fields [0] serialNumber, [1] issuer and [2]
 * extensions, around a signature entry that is always present.
 */
public class CertificateTbsBuilder extends AsnObject {
    public static final AsnInteger ZERO = new AsnInteger(0L);

    public AsnInteger serialNumber = ZERO;
    public IssuerName issuer;

    public SignatureAlgorithm signature;

    public ExtensionList extensions;
    public boolean explicitSerial;

    public CertificateTbsBuilder(IssuerName issuer, SignatureAlgorithm signature, ExtensionList extensions) {
        this.issuer = issuer;
        this.signature = signature;
        this.extensions = extensions;
    }

    @Override
    public AsnPrimitive toASN1Primitive() {
        AsnVector vector = new AsnVector(4);

        // tag [0] is written only for a non-zero value or when explicitSerial is set
        if (!serialNumber.valueEquals(ZERO) || explicitSerial) {
            vector.add(new AsnTaggedObject(true, 0, serialNumber));
        }

        if (issuer != null)
            vector.add(new AsnTaggedObject(true, 1, issuer));

        // Added with no null check, so signature must be set.
        vector.add(signature);

        if (extensions != null)
            vector.add(new AsnTaggedObject(true, 2, extensions));

        return new AsnSequence(vector);
    }
}
