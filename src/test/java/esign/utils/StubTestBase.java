/*
 * JUnit 4 base that gives each test class one OpenApiStub, started before its first test and
 * stopped after its last, with url() prefixing the server's base address to a path.
 */
package esign.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import esign.utils.exception.ApiException2;
import esign.utils.exception.ErrorCode;

import openapi.OpenApiStub;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.function.ThrowingRunnable;

/** starts the open API stand-in on the port of systemconfig.properties. */
public abstract class StubTestBase {

    protected static OpenApiStub stub;

    @BeforeClass
    public static void startStub() throws Exception {
        stub = OpenApiStub.start(OpenApiStub.defaultPort());
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
    }

    protected static String url(String path) {
        return stub.baseUrl() + path;
    }

    protected static void fails(ErrorCode code, ThrowingRunnable call) {
        // only the codes are compared, so the message and its filled-in parameters never affect
        // whether the assertion passes.
        assertEquals(code.withParam("", "").getCode(), assertThrows(ApiException2.class, call).getCode());
    }
}
