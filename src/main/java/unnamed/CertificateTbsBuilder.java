package unnamed;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;

/**
 * Builds an OCSP TBSRequest: a SEQUENCE of optional explicitly tagged fields [0] version,
 * [1] requestorName and [2] requestExtensions, around a requestList that is always present.
 */
public class CertificateTbsBuilder extends ASN1Object {
    public static final ASN1Integer ZERO = new ASN1Integer(0L);

    public ASN1Integer version = ZERO;
    public GeneralName requestorName;

    public ASN1Sequence requestList;

    public Extensions requestExtensions;
    public boolean versionSet;

    public CertificateTbsBuilder(GeneralName requestorName, ASN1Sequence requestList, Extensions requestExtensions) {
        this.requestorName = requestorName;
        this.requestList = requestList;
        this.requestExtensions = requestExtensions;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector vector = new ASN1EncodableVector(4);

        // tag [0] is written only for a non-zero value or when versionSet is set
        if (!version.equals(ZERO) || versionSet) {
            vector.add(new DERTaggedObject(true, 0, version));
        }

        if (requestorName != null)
            vector.add(new DERTaggedObject(true, 1, requestorName));

        // Added with no null check, so requestList must be set.
        vector.add(requestList);

        if (requestExtensions != null)
            vector.add(new DERTaggedObject(true, 2, requestExtensions));

        return new DERSequence(vector);
    }
}
