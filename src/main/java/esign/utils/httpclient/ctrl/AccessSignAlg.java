package esign.utils.httpclient.ctrl;

public enum AccessSignAlg {

    ALG_HMAC_SHA256("HMAC-SHA256"),
    ALG_RSA_SHA1("RSA-SHA1");

    private final String disc;

    private AccessSignAlg(String disc) {
        this.disc = disc;
    }

    /** the name sent in the signature algorithm header. */
    public String disc() {
        return disc;
    }
}
