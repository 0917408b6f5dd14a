package esign.utils.httpclient;

import esign.utils.httpclient.ctrl.AccessSignAlg;

/**
 * secret signs the requests (hmac: the shared secret; rsa: base64 pkcs#8 private key).<br>
 * verifyKey checks the responses (hmac: the shared secret; rsa: the server's base64 x.509 public key).
 */
public class ProjectCredential {

    private final String        projectId;
    private final String        secret;
    private final AccessSignAlg signAlg;
    private final String        verifyKey;

    public ProjectCredential(String projectId, String secret, AccessSignAlg signAlg, String verifyKey) {
        this.projectId = projectId;
        this.secret = secret;
        this.signAlg = signAlg;
        this.verifyKey = verifyKey;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getSecret() {
        return secret;
    }

    public AccessSignAlg getSignAlg() {
        return signAlg;
    }

    public String getVerifyKey() {
        return verifyKey;
    }
}
