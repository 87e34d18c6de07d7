/*
 * Declares object identifiers as interface constants, each built from a parent with branch so the
 * arcs chain: rosstandart, then id_tc26, then the digest, HMAC, signature, agreement and
 * parameter-set groups below it. Declaration order matters because each constant refers to one
 * declared above it.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface CryptoProOids {

    ASN1ObjectIdentifier rosstandart = new ASN1ObjectIdentifier("1.2.643.7");

    /**
     * id_tc26 is the parent for all of the IDs below.
     */
    ASN1ObjectIdentifier id_tc26 = rosstandart.branch("1");

    /**
     * branch appends every arc in the string, so this is 1.2.643.7.1.1.2.2.
     */
    ASN1ObjectIdentifier id_tc26_gost_3411_12_256 = id_tc26.branch("1.2.2");

    ASN1ObjectIdentifier id_tc26_gost_3411_12_512 = id_tc26.branch("1.2.3");

    ASN1ObjectIdentifier id_tc26_hmac_gost_3411_12_256 = id_tc26.branch("1.4.1");

    ASN1ObjectIdentifier id_tc26_hmac_gost_3411_12_512 = id_tc26.branch("1.4.2");

    ASN1ObjectIdentifier id_tc26_gost_3410_12_256 = id_tc26.branch("1.1.1");

    ASN1ObjectIdentifier id_tc26_gost_3410_12_512 = id_tc26.branch("1.1.2");

    ASN1ObjectIdentifier id_tc26_signwithdigest_gost_3410_12_256 = id_tc26.branch("1.3.2");

    ASN1ObjectIdentifier id_tc26_signwithdigest_gost_3410_12_512 = id_tc26.branch("1.3.3");

    ASN1ObjectIdentifier id_tc26_agreement = id_tc26.branch("1.6");

    /**
     * Child arcs are added to id_tc26_agreement, so this is id_tc26 followed by 1.6.1.
     */
    ASN1ObjectIdentifier id_tc26_agreement_gost_3410_12_256 = id_tc26_agreement.branch("1");

    /**
     * Sibling of the 256 agreement identifier, ending in 1.6.2 under id_tc26.
     */
    ASN1ObjectIdentifier id_tc26_agreement_gost_3410_12_512 = id_tc26_agreement.branch("2");

    ASN1ObjectIdentifier id_tc26_gost_3410_12_256_paramSet = id_tc26.branch("2.1.1");

    /**
     * Built from the parameter-set constant rather than from id_tc26 directly: 1.2.643.7.1.2.1.1
     * plus 1 gives 1.2.643.7.1.2.1.1.1.
     */
    ASN1ObjectIdentifier id_tc26_gost_3410_12_256_paramSetA = id_tc26_gost_3410_12_256_paramSet.branch("1");

    ASN1ObjectIdentifier id_tc26_gost_3410_12_512_paramSet = id_tc26.branch("2.1.2");

    ASN1ObjectIdentifier id_tc26_gost_3410_12_512_paramSetA = id_tc26_gost_3410_12_512_paramSet.branch("1");

    ASN1ObjectIdentifier id_tc26_gost_3410_12_512_paramSetB = id_tc26_gost_3410_12_512_paramSet.branch("2");

    ASN1ObjectIdentifier id_tc26_gost_3410_12_512_paramSetC = id_tc26_gost_3410_12_512_paramSet.branch("3");

    /**
     * Four arcs under id_tc26, giving 1.2.643.7.1.2.5.1.1.
     */
    ASN1ObjectIdentifier id_tc26_gost_28147_param_Z = id_tc26.branch("2.5.1.1");
}
