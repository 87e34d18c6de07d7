/*
 * Holds a response that tells a bank-details form which inputs to show, plus a list of bank name
 * and code pairs. BankFormConfig extends SignatureResponse and carries one FieldVisibility in
 * response. FieldVisibility is an inner class, so each instance is tied to an enclosing
 * BankFormConfig, while BankEntry is static and stands alone. Every flag is a plain public field
 * with a matching getter and setter, and no method reads one flag to decide another, so any rule
 * linking a show flag to its hide counterpart lives in the code that reads them.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

/**
 * Adds only the response field to what SignatureResponse carries; response stays null until
 * setResponse is called or a deserializer fills it.
 */
public final class BankFormConfig extends SignatureResponse {
    public FieldVisibility response;

    public final FieldVisibility getResponse() {
        return this.response;
    }

    public final void setResponse(FieldVisibility fieldVisibility) {
        this.response = fieldVisibility;
    }

    /**
     * Non-static inner class: constructing it needs an enclosing BankFormConfig, and Java
     * serialization of an instance also follows that hidden outer reference.
     */
    public final class FieldVisibility implements Serializable {
        /**
         * Null until setBankInfo is called; getBankInfo returns this same list object, so changes
         * made through it affect this instance.
         */
        public ArrayList<BankEntry> bankInfo;
        /**
         * All primitive flags default to false, so a freshly built instance asks for none of these
         * inputs.
         */
        public boolean driverIc;
        public boolean verificationDocument;
        /**
         * Kept as a separate field from verificationDocument; both can be true at once, and
         * nothing here decides which wins.
         */
        public boolean hideVerificationDocument;
        public boolean additionalDocument;
        public boolean showRelationship;

        public boolean legalToken;

        public boolean accountName;

        public boolean address;

        public boolean phone;

        public boolean email;

        public boolean state;

        public boolean city;

        public boolean zipCode;

        public boolean birthDay;

        public boolean ssn;

        /**
         * Paired with ssn the same way: two independent booleans, and neither setter touches the
         * other.
         */
        public boolean hideSsn;

        public boolean useSortCode;

        public boolean sortCode;

        public boolean IFSCCode;

        /**
         * Independent of IFSCCode; setting one leaves the other unchanged.
         */
        public boolean hideIFSCCode;

        public boolean bankName;

        /**
         * The only boxed flag, so unlike the others it can hold null, which setUseIBAN accepts and
         * getUseIBAN passes on; callers that unbox it need a null check.
         */
        public Boolean useIBAN;

        /**
         * Independent of bankName; both flags can be set together.
         */
        public boolean hideBankName;

        public boolean routingNumber;

        public boolean bankNumber;

        public boolean checkNumber;

        /**
         * Independent of checkNumber, as with the other hide flags.
         */
        public boolean hideCheckNumber;

        public FieldVisibility() {
            // Guards the hidden outer-instance reference; a null enclosing BankFormConfig is
            // rejected before any field is set.
            Intrinsics.checkNotNullParameter(BankFormConfig.this, "this$0");
            // Starts as FALSE rather than null, so a freshly built instance unboxes without
            // failing; setUseIBAN(null) can still undo this.
            this.useIBAN = Boolean.FALSE;
        }

        public final ArrayList<BankEntry> getBankInfo() {
            return this.bankInfo;
        }

        public final boolean getLegalToken() {
            return this.legalToken;
        }

        public final void setLegalToken(boolean value) {
            this.legalToken = value;
        }

        public final boolean getAccountName() {
            return this.accountName;
        }

        public final void setAccountName(boolean value) {
            this.accountName = value;
        }

        public final boolean getAddress() {
            return this.address;
        }

        public final void setAddress(boolean value) {
            this.address = value;
        }

        public final boolean getPhone() {
            return this.phone;
        }

        public final void setPhone(boolean value) {
            this.phone = value;
        }

        public final boolean getEmail() {
            return this.email;
        }

        public final void setEmail(boolean value) {
            this.email = value;
        }

        public final boolean getState() {
            return this.state;
        }

        public final void setState(boolean value) {
            this.state = value;
        }

        public final boolean getCity() {
            return this.city;
        }

        public final void setCity(boolean value) {
            this.city = value;
        }

        public final boolean getZipCode() {
            return this.zipCode;
        }

        public final void setZipCode(boolean value) {
            this.zipCode = value;
        }

        public final boolean getBirthDay() {
            return this.birthDay;
        }

        public final void setBirthDay(boolean value) {
            this.birthDay = value;
        }

        public final boolean getSsn() {
            return this.ssn;
        }

        public final void setSsn(boolean value) {
            this.ssn = value;
        }

        public final boolean getHideSsn() {
            return this.hideSsn;
        }

        public final void setHideSsn(boolean value) {
            this.hideSsn = value;
        }

        public final boolean getUseSortCode() {
            return this.useSortCode;
        }

        public final void setUseSortCode(boolean value) {
            this.useSortCode = value;
        }

        public final boolean getSortCode() {
            return this.sortCode;
        }

        public final void setSortCode(boolean value) {
            this.sortCode = value;
        }

        public final boolean getIFSCCode() {
            return this.IFSCCode;
        }

        public final void setIFSCCode(boolean value) {
            this.IFSCCode = value;
        }

        public final boolean getHideIFSCCode() {
            return this.hideIFSCCode;
        }

        public final void setHideIFSCCode(boolean value) {
            this.hideIFSCCode = value;
        }

        public final boolean getBankName() {
            return this.bankName;
        }

        public final void setBankName(boolean value) {
            this.bankName = value;
        }

        public final boolean getHideBankName() {
            return this.hideBankName;
        }

        public final void setHideBankName(boolean value) {
            this.hideBankName = value;
        }

        public final boolean getBankNumber() {
            return this.bankNumber;
        }

        public final void setBankNumber(boolean value) {
            this.bankNumber = value;
        }

        public final Boolean getUseIBAN() {
            return this.useIBAN;
        }

        /**
         * Accepts null, unlike the primitive setters, and this is the only way for the flag to
         * leave true or false.
         */
        public final void setUseIBAN(Boolean value) {
            this.useIBAN = value;
        }

        public final boolean getRoutingNumber() {
            return this.routingNumber;
        }

        public final void setRoutingNumber(boolean value) {
            this.routingNumber = value;
        }

        public final boolean getHideCheckNumber() {
            return this.hideCheckNumber;
        }

        public final void setHideCheckNumber(boolean value) {
            this.hideCheckNumber = value;
        }

        public final boolean getCheckNumber() {
            return this.checkNumber;
        }

        public final void setCheckNumber(boolean value) {
            this.checkNumber = value;
        }

        public final boolean getDriverIc() {
            return this.driverIc;
        }

        public final void setDriverIc(boolean value) {
            this.driverIc = value;
        }

        public final boolean getHideVerificationDocument() {
            return this.hideVerificationDocument;
        }

        public final void setHideVerificationDocument(boolean value) {
            this.hideVerificationDocument = value;
        }

        public final boolean getVerificationDocument() {
            return this.verificationDocument;
        }

        public final void setVerificationDocument(boolean value) {
            this.verificationDocument = value;
        }

        public final boolean getAdditionalDocument() {
            return this.additionalDocument;
        }

        public final void setAdditionalDocument(boolean value) {
            this.additionalDocument = value;
        }

        public final boolean getShowRelationship() {
            return this.showRelationship;
        }

        public final void setShowRelationship(boolean value) {
            this.showRelationship = value;
        }

        /**
         * Stores the given list reference as is; a null argument puts the bank list back to its
         * initial null state.
         */
        public final void setBankInfo(ArrayList<BankEntry> value) {
            this.bankInfo = value;
        }
    }

    /**
     * Static, so it can be created and serialized without a BankFormConfig; both strings start
     * null and no method here checks them.
     */
    public static final class BankEntry implements Serializable {
        public String bankName;
        public String bankCode;

        public final String getBankCode() {
            return this.bankCode;
        }

        public final String getBankName() {
            return this.bankName;
        }

        public final void setBankCode(String bankCode) {
            this.bankCode = bankCode;
        }

        public final void setBankName(String bankName) {
            this.bankName = bankName;
        }
    }
}
