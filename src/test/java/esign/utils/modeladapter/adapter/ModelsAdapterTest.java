/*
 * tests ModelsAdapter against OpenApiStub. Before each test the adapter is set to fetch the
 * plain-http url list, initialized with the Apis models, the project credentials and a notify url,
 * and given a token for one account, so every test starts from loaded urls and a stored token. The
 * tests cover what initialize loads, how it fails, storing and removing tokens, where each invoke
 * variant puts the auth fields (body, query or multipart parts) and the HTML escaping in
 * buildSignedUrl.
 */
package esign.utils.modeladapter.adapter;

import static example.SecurityExample.PROJECT_ID;
import static example.SecurityExample.SECRET;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import esign.utils.Md5Utils;
import esign.utils.StubTestBase;
import esign.utils.exception.ErrorCode;
import esign.utils.httpclient.HttpConfig;
import esign.utils.modeladapter.impl.ConfigValidator;
import esign.utils.modeladapter.impl.UrlFetchTask;
import esign.utils.modeladapter.model.ApiModel;

import example.SecurityExample.Apis;
import example.SecurityExample.UploadSeal;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

@SuppressWarnings("deprecation")
public class ModelsAdapterTest extends StubTestBase {

    private final ModelsAdapter adapter = ModelsAdapter.getInstance();

    @Before
    public void initialize() throws Exception {
        HttpConfig conf = new HttpConfig();
        // picks the http list; url() builds http addresses, so every url equality check below
        // depends on this setting.
        conf.setHttpType("http");
        adapter.setHttpConfig(conf);
        adapter.initialize(Apis.values(), PROJECT_ID, SECRET, url("/openapi/urls"), "", "http://localhost/notify");
        // the token is stored again before each test, so clearTokens in one test cannot leave a
        // later test without it.
        adapter.storeToken("alice", "token-a");
    }

    @Test
    public void initializeLoadsUrlsNotifyUrlAndTsaServers() throws Exception {
        assertEquals(url("/openapi/account/person/add"), Apis.ADD_PERSON.factory().getUrl());
        assertEquals("http://localhost/notify", ConfigValidator.getNotifyUrl());
        assertEquals("http://localhost:18089/openapi/tsa", ConfigValidator.getTsaServers().get("esign-tsa"));

        // a one-element array lets the lambda set a flag; clearing the url first shows that
        // UrlFetchTask.run refills it and then calls the callback.
        final boolean[] finished = new boolean[1];
        Apis.ADD_PERSON.factory().setUrl(null);
        new UrlFetchTask(Apis.values(), PROJECT_ID, SECRET, url("/openapi/urls"), () -> finished[0] = true).run();
        assertTrue(finished[0]);
        assertEquals(url("/openapi/account/person/add"), Apis.ADD_PERSON.factory().getUrl());
    }

    @Test
    public void initializeErrors() throws Exception {
        // an empty project id is expected to fail as PARAM_MISSING, and an ftp notify url, which
        // the server's notify check answers with 4003, as REMOTE_ERROR.
        fails(ErrorCode.PARAM_MISSING, () -> adapter.initialize(Apis.values(), "", SECRET, url("/openapi/urls"), "", ""));
        fails(ErrorCode.REMOTE_ERROR,
            () -> adapter.initialize(Apis.values(), PROJECT_ID, SECRET, url("/openapi/urls"), "", "ftp://x/notify"));
        // an answer without the url list
        fails(ErrorCode.EMPTY_URL_LIST,
            () -> adapter.initialize(Apis.values(), PROJECT_ID, SECRET, url("/openapi/account/query"), "", ""));
        // checkNotifyUrl returns a result with an error code rather than throwing: 3029 is
        // expected for a null check url and 3025 for a check url on port 1.
        assertEquals(3029, ModelsAdapter.checkNotifyUrl("http://localhost/notify", null).getErrCode());
        assertEquals(3025, ModelsAdapter.checkNotifyUrl("http://localhost/notify", "http://localhost:1/check").getErrCode());
    }

    @Test
    public void tokens() throws Exception {
        // the equipment id stored here is expected in invokeWithoutToken's body, so it also sets
        // the adapter's client id, which setClientEquipId(null) clears right after.
        adapter.storeTokenWithEquip("bob", "token-b", "equip-b");
        assertTrue(adapter.hasToken("bob"));
        assertEquals("token-b", adapter.getToken("bob"));
        JsonObject body = adapter.invokeWithoutToken(null, Apis.ADD_PERSON.model()).getAsJsonObject("body");
        adapter.setClientEquipId(null);
        assertEquals("equip-b", body.get("equipId").getAsString());

        // logout returns the token it removes, and clearTokens removes the one stored in
        // initialize as well.
        assertEquals("token-b", adapter.logout("bob"));
        assertFalse(adapter.hasToken("bob"));
        adapter.clearTokens();
        assertFalse(adapter.hasToken("alice"));
    }

    @Test
    public void apiCallsCarryTheAuthFields() throws Exception {
        // md5 is the MD5 of the default equipment id followed by the token; the same value must
        // arrive in the body for invokeWithToken and in the query for invokeGet.
        String md5 = Md5Utils.md5(adapter.getDefaultEquipId() + "token-a");
        JsonObject body = adapter.invokeWithToken("alice", Apis.ADD_PERSON.model()).getAsJsonObject("body");
        assertEquals("token-a", body.get("token").getAsString());
        assertEquals(md5, body.get("md5").getAsString());
        assertEquals(adapter.getDefaultEquipId(), body.get("equipId").getAsString());

        ApiModel query = Apis.QUERY_ACCOUNT.model();
        // appending ?v=1 checks that invokeGet keeps a query the url already has alongside the
        // auth fields it adds.
        query.setUrl(query.getUrl() + "?v=1");
        JsonObject get = adapter.invokeGet("alice", query);
        assertEquals("GET", get.get("method").getAsString());
        assertEquals("1", get.getAsJsonObject("query").get("v").getAsString());
        assertEquals(md5, get.getAsJsonObject("query").get("md5").getAsString());
        // invokePost puts the token in the query string and leaves it out of the body.
        JsonObject post = adapter.invokePost("alice", Apis.ADD_PERSON.model());
        assertEquals("token-a", post.getAsJsonObject("query").get("token").getAsString());
        assertFalse(post.getAsJsonObject("body").has("token"));

        // without a token the model's own fields still form the body, and no token field is added.
        JsonObject form = adapter.invokeWithoutToken(null, Apis.ADD_PERSON.model()).getAsJsonObject("body");
        assertEquals("Zhang San", form.get("name").getAsString());
        assertFalse(form.has("token"));

        // the expected part names show the model field first, then token, md5 and equipId, and the
        // file part last.
        UploadSeal seal = (UploadSeal) Apis.UPLOAD_SEAL.model();
        seal.image = File.createTempFile("seal", ".png");
        seal.image.deleteOnExit();
        assertEquals("[\"sealName\",\"token\",\"md5\",\"equipId\",\"image\"]",
            adapter.invokeWithExtends("alice", seal).get("parts").toString());
    }

    @Test
    public void buildSignedUrlEscapesTheAuthFields() throws Exception {
        // a token with <, & and a double quote checks that the form's value attributes are
        // HTML-escaped while md5 is still taken over the raw token.
        adapter.storeToken("carol", "a<b&\"c");
        String form = adapter.buildSignedUrl("carol", Apis.ADD_PERSON.model());
        assertTrue(form.startsWith("<form name=\"submit\" action=\"" + url("/openapi/account/person/add") + "\""));
        assertTrue(form.contains("name=\"token\" value=\"a&lt;b&amp;&quot;c\""));
        assertTrue(form.contains("name=\"md5\" value=\"" + Md5Utils.md5(adapter.getDefaultEquipId() + "a<b&\"c")));
    }
}
