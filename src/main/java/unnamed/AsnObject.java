package unnamed;

/**
 * An ASN.1 value that can be turned into its primitive form and encoded with DER (X.690).
 */
public abstract class AsnObject {

    public abstract AsnPrimitive toASN1Primitive();

    public byte[] getEncoded() {
        return toASN1Primitive().getEncoded();
    }
}
