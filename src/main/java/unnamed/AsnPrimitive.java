package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * An ASN.1 value in its primitive form, which writes its own DER encoding.
 */
public abstract class AsnPrimitive extends AsnObject {

    @Override
    public AsnPrimitive toASN1Primitive() {
        return this;
    }

    @Override
    public abstract byte[] getEncoded();

    /**
     * Identifier octet, then the definite length (short form below 128, else long form), then the
     * contents.
     */
    protected static byte[] encode(int identifier, byte[] contents) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(identifier);
        int length = contents.length;
        if (length < 128) {
            out.write(length);
        } else {
            int octets = 0;
            for (int rest = length; rest != 0; rest >>>= 8) {
                octets++;
            }
            out.write(0x80 | octets);
            for (int i = octets - 1; i >= 0; i--) {
                out.write(length >>> (8 * i));
            }
        }
        out.write(contents, 0, length);
        return out.toByteArray();
    }
}
