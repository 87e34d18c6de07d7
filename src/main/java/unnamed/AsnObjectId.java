package unnamed;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * OBJECT IDENTIFIER in dotted form; two are equal when their arcs are.
 */
public class AsnObjectId extends AsnPrimitive {
    private final String id;

    public AsnObjectId(String id) {
        this.id = id;
    }

    /**
     * The arcs of this identifier followed by those of branchId.
     */
    public AsnObjectId branch(String branchId) {
        return new AsnObjectId(id + "." + branchId);
    }

    /**
     * The first two arcs share one subidentifier (40 * first + second); each subidentifier is
     * written in base 128, high bit set on all but its last octet.
     */
    @Override
    public byte[] getEncoded() {
        String[] arcs = id.split("\\.");
        ByteArrayOutputStream contents = new ByteArrayOutputStream();
        BigInteger first = BigInteger.valueOf(40L * Long.parseLong(arcs[0]));
        writeBase128(contents, first.add(new BigInteger(arcs[1])));
        for (int i = 2; i < arcs.length; i++) {
            writeBase128(contents, new BigInteger(arcs[i]));
        }
        return encode(0x06, contents.toByteArray());
    }

    private static void writeBase128(ByteArrayOutputStream out, BigInteger value) {
        int groups = Math.max(1, (value.bitLength() + 6) / 7);
        for (int i = groups - 1; i >= 0; i--) {
            int group = value.shiftRight(7 * i).intValue() & 0x7F;
            out.write(i == 0 ? group : group | 0x80);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AsnObjectId && id.equals(((AsnObjectId) other).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
