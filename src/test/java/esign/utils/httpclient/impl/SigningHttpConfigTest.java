/*
 * checks SigningHttpConfig end to end by posting one JSON body to the person-add path on
 * OpenApiStub. Each ProjectCredential pairs a key that signs the request with a key that checks
 * the answer's signature; HMAC-SHA256 uses the shared secret for both, and RSA-SHA1 uses a freshly
 * made key pair whose public half is registered for a second project id. A wrong key on either
 * side must end in ApiException2 with the expected ErrorCode.
 */
package esign.utils.httpclient.impl;

import static example.SecurityExample.PROJECT_ID;
import static example.SecurityExample.SECRET;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import esign.utils.StubTestBase;
import esign.utils.coding.Coder;
import esign.utils.exception.ErrorCode;
import esign.utils.httpclient.HttpClientUtil;
import esign.utils.httpclient.Method;
import esign.utils.httpclient.ProjectCredential;
import esign.utils.httpclient.ctrl.AccessSignAlg;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.Test;

public class SigningHttpConfigTest extends StubTestBase {

    private static final String PATH = "/openapi/account/person/add";

    /**
     * the boolean decides whether the answer's signature is checked; the server echoes the parsed
     * JSON under body, which the first assertion reads back.
     */
    private static JsonObject call(ProjectCredential credential, boolean verify) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("name", "Li Si");
        return HttpClientUtil.requestJsonBodyWithConfig(Method.Post, url(PATH), body,
            new SigningHttpConfig(credential, verify));
    }

    @Test
    public void signedRequestsAreAcceptedAndAnswersVerified() throws Exception {
        ProjectCredential hmac = new ProjectCredential(PROJECT_ID, SECRET, AccessSignAlg.ALG_HMAC_SHA256, SECRET);
        assertEquals("Li Si", call(hmac, true).getAsJsonObject("body").get("name").getAsString());

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        // the request's RSA signature is checked with this registered key, but answers are signed
        // with the server's own private key, so verifyKey must be stub.getPublicKey().
        stub.registerPublicKey("1111563518", Coder.BINARY.encode(pair.getPublic().getEncoded()));
        ProjectCredential rsa = new ProjectCredential("1111563518", Coder.BINARY.encode(pair.getPrivate().getEncoded()),
            AccessSignAlg.ALG_RSA_SHA1, stub.getPublicKey());
        assertEquals(0, call(rsa, true).get("errCode").getAsInt());

        // verifying with the project's own public key fails, because the answer was signed with
        // the server's private key.
        final ProjectCredential rsaWrongVerifyKey = new ProjectCredential("1111563518",
            Coder.BINARY.encode(pair.getPrivate().getEncoded()), AccessSignAlg.ALG_RSA_SHA1,
            Coder.BINARY.encode(pair.getPublic().getEncoded()));
        fails(ErrorCode.SIGNATURE_MISMATCH, () -> call(rsaWrongVerifyKey, true));
    }

    @Test
    public void badSignaturesAreRefused() throws Exception {
        final ProjectCredential wrongVerifyKey = new ProjectCredential(PROJECT_ID, SECRET,
            AccessSignAlg.ALG_HMAC_SHA256, "another secret");
        // the server checks the request with the shared secret and signs the answer with it, so
        // only the local verify key is wrong here.
        fails(ErrorCode.SIGNATURE_MISMATCH, () -> call(wrongVerifyKey, true));

        // the stand-in refuses a wrong secret with an unsigned answer
        final ProjectCredential wrongSecret = new ProjectCredential(PROJECT_ID, "wrong", AccessSignAlg.ALG_HMAC_SHA256,
            SECRET);
        // the server answers 4002 without a signature; with verification on that fails as
        // SIGNATURE_MISSING, and with it off the same reply comes back as parsed JSON.
        fails(ErrorCode.SIGNATURE_MISSING, () -> call(wrongSecret, true));
        assertEquals(4002, call(wrongSecret, false).get("errCode").getAsInt());
    }
}
