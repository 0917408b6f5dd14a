/*
 * Signs each outgoing request body and can check the signature on each response, acting as both
 * the request customizer and the response callback of the HttpConfig it extends. The constructor
 * copies the project id, algorithm, signing secret and verification key from a ProjectCredential
 * and registers this instance on the superclass. Both directions build a Signer through
 * createSigner, which picks HMAC-SHA256 or RSA with SHA-1 from the algorithm. Signatures travel as
 * header text produced and read with Coder.BINARY.
 */
package esign.utils.httpclient.impl;

import esign.utils.asserts.Assert;
import esign.utils.coding.Coder;
import esign.utils.IoUtils;
import esign.utils.exception.ApiException2;
import esign.utils.exception.ErrorCode;
import esign.utils.httpclient.HttpConfig;
import esign.utils.httpclient.ProjectCredential;
import esign.utils.httpclient.RequestCustomizer;
import esign.utils.httpclient.ResponseCallback;
import esign.utils.httpclient.ctrl.AccessSignAlg;
import esign.utils.security.cipher.AsymmetricSignerProviderFactory;
import esign.utils.security.cipher.MacSignerProviderFactory;
import esign.utils.security.cipher.impl.Signer;
import esign.utils.security.cipher.impl.SignerProviderFactory;
import esign.utils.security.model.DigestAlgorithmModel;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpMessage;
import org.apache.http.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * http config for project accesser.<br>
 * default will add the package signature header to the request.<br>
 * when {@link #verifyEnabled} is true, the response signature is checked as well.
 */
public class SigningHttpConfig extends HttpConfig implements RequestCustomizer, ResponseCallback {

    private static final String PROJECT_ID_HEADER = "X-timevale-project-id";

    private static final String MODE_HEADER = "X-timevale-mode";

    /** signature info will be place in http header as below: X-timevale-signature : {signature} */
    private static final String SIGNATURE_HEADER = "X-timevale-signature";

    private static final String SIGNATURE_ALG_HEADER = "X-timevale-signature-algorithm";

    private static final Logger LOGGER = LoggerFactory.getLogger(SigningHttpConfig.class);

    private String               projectId;
    private AccessSignAlg              signAlg;
    /**
     * Key used to sign requests; responses are checked with verifyKey instead, so the two keys may
     * differ.
     */
    private String               secret;
    private String                   verifyKey;
    /**
     * When false, onResponse returns at once and a response needs no signature header.
     */
    private boolean                  verifyEnabled;

    /**
     * Verification is on by default, so responses without a valid signature header are rejected.
     */
    public SigningHttpConfig(ProjectCredential projectAccesser) {
        this(projectAccesser, true);
    }

    public SigningHttpConfig(ProjectCredential projectAccesser, boolean verify) {
        this.projectId = projectAccesser.getProjectId();
        this.signAlg = projectAccesser.getSignAlg();
        this.secret = projectAccesser.getSecret();
        this.verifyKey = projectAccesser.getVerifyKey();
        this.verifyEnabled = verify;

        // Hands this object to HttpConfig as both its request customizer and its response
        // callback, so users of the config reach customize and onResponse through it.
        super.setRequestCustomizer(this);
        super.setResponseCallback(this);
    }

    /**
     * Reads the whole stream into memory before signing; a read failure is logged and rethrown as
     * a wrapped SYSTEM_ERROR.
     */
    private static String signStream(AccessSignAlg signAlg, String secret, InputStream in)
            throws ApiException2 {
        byte[] origin = null;
        try {
            origin = IoUtils.readAll(in);
        } catch (Exception ex) {
            LOGGER.error("read data form stream failed.", ex);
            throw ErrorCode.SYSTEM_ERROR.wrap(ex);
        }

        return sign(origin, signAlg, secret);
    }

    /**
     * Builds a fresh Signer on each call, so no signer state is shared between requests, and
     * encodes the raw signature with Coder.BINARY, the same coding that onResponse decodes.
     */
    private static String sign(byte[] data, AccessSignAlg signAlg, String secret)
            throws IllegalStateException, ApiException2 {
        Signer signer = createSigner(signAlg, secret);
        byte[] signature = signer.sign(data);
        return Coder.BINARY.encode(signature);
    }

    private static boolean verify(byte[] data, AccessSignAlg signAlg, String secret, byte[] signature)
            throws IllegalStateException, ApiException2 {
        Signer signer = createSigner(signAlg, secret);
        return signer.verify(data, signature);
    }

    /**
     * Only ALG_HMAC_SHA256 selects HMAC with SHA-256; every other AccessSignAlg value falls to RSA
     * with SHA-1, so a new constant is treated as RSA unless a branch is added here.
     */
    private static Signer createSigner(AccessSignAlg signAlg, String secret)
            throws ApiException2 {
        SignerProviderFactory factory = null;
        if (signAlg.equals(AccessSignAlg.ALG_HMAC_SHA256)) {
            factory = MacSignerProviderFactory.HMAC.factory(DigestAlgorithmModel.SHA256);
        } else {
            factory = AsymmetricSignerProviderFactory.RSA.factory(DigestAlgorithmModel.SHA1);
        }
        return factory.getProvider().getSigner(secret);
    }

    /**
     * Runs with the response body already read into data. With verification on, the first
     * signature header must exist and must verify over those bytes under verifyKey; otherwise
     * SIGNATURE_MISSING or SIGNATURE_MISMATCH is thrown.
     */
    @Override
    public void onResponse(HttpResponse response, byte[] data) throws ApiException2 {
        if (!verifyEnabled) {
            return;
        }

        Header header = response.getFirstHeader(SIGNATURE_HEADER);
        Assert.check(header, ErrorCode.SIGNATURE_MISSING.create());

        byte[] signature = Coder.BINARY.decode(header.getValue());
        if (!verify(data, signAlg, verifyKey, signature)) {
            LOGGER.error("verify failed.");
            throw ErrorCode.SIGNATURE_MISMATCH.create();
        }
    }

    /**
     * The signature covers the whole entity content, read in full through getContent, and is keyed
     * with secret.
     */
    @Override
    public void customize(HttpMessage message, HttpEntity entity) throws ApiException2 {
        // add http package signature for private project serial.
        message.addHeader(PROJECT_ID_HEADER, projectId); // project serial must be
                                                         // existed for header
                                                         // signature.
        message.addHeader(MODE_HEADER, "package");
        message.addHeader(SIGNATURE_ALG_HEADER, signAlg.disc());
        try {
            // getContent may throw IOException or UnsupportedOperationException; both are logged
            // and converted to SYSTEM_ERROR below.
            message.addHeader(SIGNATURE_HEADER, signStream(signAlg, secret, entity.getContent()));
        } catch (UnsupportedOperationException ex) {
            LOGGER.error("get content failed.", ex);
            throw ErrorCode.SYSTEM_ERROR.wrap(ex);
        } catch (IOException ex) {
            LOGGER.error("get content failed.", ex);
            throw ErrorCode.SYSTEM_ERROR.wrap(ex);
        }
    }
}
