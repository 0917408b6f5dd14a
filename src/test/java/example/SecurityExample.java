/*
 * defines the three ApiModel subclasses the tests use and the Apis enum that wraps each in a
 * ModelFactory. main then walks through the library in order: fetch the url list through
 * ModelsInitializer, start ModelsAdapter with a notify url, make each kind of call for one
 * account, and print a signed form and a pool description. The url fetch has to come before any
 * Apis.model() call, since resolveModel fails when a model has neither its own url nor a fetched
 * one.
 */
package example;

import esign.utils.exception.ApiException2;
import esign.utils.httpclient.ProjectCredential;
import esign.utils.httpclient.ctrl.AccessSignAlg;
import esign.utils.httpclient.impl.SigningHttpConfig;
import esign.utils.httppool.HttpPool;
import esign.utils.modeladapter.adapter.ModelsAdapter;
import esign.utils.modeladapter.adapter.ModelsConfigBuilder;
import esign.utils.modeladapter.adapter.ModelsInitializer;
import esign.utils.modeladapter.impl.ConfigValidator;
import esign.utils.modeladapter.model.ApiModel;
import esign.utils.modeladapter.model.ModelFactory;
import esign.utils.modeladapter.model.ModelProvider;
import esign.utils.network.PoolConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

/** The library's caller: runs its jobs against the open API stand-in. Argument: its base URL. */
@SuppressWarnings("deprecation")
public class SecurityExample {

    /**
     * shared with the tests, which import them statically; they have to match a project the
     * server's registry knows, or the url fetch is refused.
     */
    public static final String PROJECT_ID = "1111563517";
    public static final String SECRET     = "958e5e037dabce9689b7efc126093e30";

    /**
     * non-transient fields become the JSON body; getKey names the entry of the fetched list whose
     * url the factory receives.
     */
    public static class AddPerson extends ApiModel {
        String name   = "Zhang San";
        String mobile = "13800000000";

        public String getKey() { return "addPerson"; }
    }

    public static class QueryAccount extends ApiModel {
        String accountId = "acc-1";

        public String getKey() { return "queryAccount"; }
        /**
         * overrides ApiModel's default of Post, so this model is the one invokeGet is tried with.
         */
        public esign.utils.httpclient.Method getMethod() { return esign.utils.httpclient.Method.Get; }
    }

    public static class UploadSeal extends ApiModel {
        String sealName = "company seal";
        /**
         * transient keeps the file out of the JSON body; getExtends hands it over as the multipart
         * part named image, which the tests expect last among the parts.
         */
        public transient File image;

        public String getKey() { return "uploadSeal"; }
        public Map<String, File> getExtends() { return Collections.singletonMap("image", image); }
    }

    public enum Apis implements ModelProvider {
        ADD_PERSON(AddPerson.class), QUERY_ACCOUNT(QueryAccount.class), UPLOAD_SEAL(UploadSeal.class);

        private final ModelFactory factory;

        /**
         * each constant owns one ModelFactory for the life of the JVM, so a url set on it by any
         * fetch is seen by every later model() call.
         */
        Apis(Class<? extends ApiModel> cls) { factory = new ModelFactory(cls); }
        public ApiModel model() throws ApiException2 { return factory.resolveModel(); }
        public ModelFactory factory() { return factory; }
    }

    public static void main(String[] args) throws Exception {
        String base = args.length > 0 ? args[0] : "http://localhost:18089";
        ProjectCredential credential = new ProjectCredential(PROJECT_ID, SECRET, AccessSignAlg.ALG_HMAC_SHA256, SECRET);

        // 1. the url list of the models, through ModelsInitializer
        ModelsInitializer.INSTANCE.refresh(Apis.class,
            new ModelsConfigBuilder(credential, base + "/openapi/urls", new SigningHttpConfig(credential)).build());
        // prints each factory's url right after the fetch, before anything else can change it.
        for (Apis api : Apis.values()) {
            System.out.println("1. " + api + " -> " + api.factory().getUrl());
        }

        // 2. the older start through ModelsAdapter, with a notify url
        SigningHttpConfig http = new SigningHttpConfig(credential);
        // picks the http url list, which matches the http base url used by default.
        http.setHttpType("http");
        ModelsAdapter adapter = ModelsAdapter.getInstance();
        adapter.setHttpConfig(http);
        adapter.initialize(Apis.values(), PROJECT_ID, SECRET, base + "/openapi/urls", null, "http://localhost/notify");
        System.out.println("2. notify url: " + ConfigValidator.getNotifyUrl());
        System.out.println("2. tsa servers: " + ConfigValidator.getTsaServers());

        // 3. api calls for an account
        adapter.storeToken("alice", "token-of-alice");
        System.out.println("3. invokeWithToken: " + adapter.invokeWithToken("alice", Apis.ADD_PERSON.model()));
        System.out.println("3. invokeGet: " + adapter.invokeGet("alice", Apis.QUERY_ACCOUNT.model()));
        System.out.println("3. invokePost: " + adapter.invokePost("alice", Apis.ADD_PERSON.model()));
        System.out.println("3. invokeWithoutToken: " + adapter.invokeWithoutToken(null, Apis.ADD_PERSON.model()));
        UploadSeal seal = (UploadSeal) Apis.UPLOAD_SEAL.model();
        seal.image = File.createTempFile("seal", ".png");
        seal.image.deleteOnExit();
        // gives the temporary file a few bytes of content before it is sent as the image part.
        Files.write(seal.image.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G' });
        System.out.println("3. invokeWithExtends: " + adapter.invokeWithExtends("alice", seal));

        // 4. a signed form and a pool's description
        System.out.println("4. buildSignedUrl: " + adapter.buildSignedUrl("alice", Apis.ADD_PERSON.model()));
        // this pool is built only for its description; no request is sent through it.
        System.out.println("4. pool: " + new HttpPool(new PoolConfig().withTotalMax(10).withRouteMax(2)).getDescription());
    }
}
