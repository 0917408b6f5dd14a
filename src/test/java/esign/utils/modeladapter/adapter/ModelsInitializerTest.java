/*
 * checks how the model url list reaches the Apis enum: ModelsInitializer.refresh,
 * ModelUrlLoader.loadModelUrls and a ModelsRefresher run each fetch it from OpenApiStub with one
 * HMAC-SHA256 credential and set each factory's url, while the chosen security decides between
 * http and https addresses. It also covers config errors in ModelsConfigBuilder and how
 * ModelFactory.resolveModel chooses between a model's own url and the fetched one.
 */
package esign.utils.modeladapter.adapter;

import static example.SecurityExample.PROJECT_ID;
import static example.SecurityExample.SECRET;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import esign.utils.StubTestBase;
import esign.utils.exception.ErrorCode;
import esign.utils.httpclient.ProjectCredential;
import esign.utils.httpclient.ctrl.AccessSignAlg;
import esign.utils.modeladapter.adapter.model.ModelsSecurity;
import esign.utils.modeladapter.impl.ModelUrlLoader;
import esign.utils.modeladapter.impl.ModelsRefresher;
import esign.utils.modeladapter.impl.rpc.bean.UrlRpcResponse;
import esign.utils.modeladapter.model.ApiModel;
import esign.utils.modeladapter.model.ModelFactory;

import example.SecurityExample.AddPerson;
import example.SecurityExample.Apis;

import org.junit.Test;

public class ModelsInitializerTest extends StubTestBase {

    private static final ProjectCredential CREDENTIAL = new ProjectCredential(PROJECT_ID, SECRET,
        AccessSignAlg.ALG_HMAC_SHA256, SECRET);

    /**
     * sets its url in the constructor; resolveModel is expected to keep that url over the
     * factory's fetched one.
     */
    public static class OwnUrl extends ApiModel {
        public OwnUrl() {
            setUrl("http://localhost/own");
        }
    }

    @Test
    public void refreshPutsTheUrlsOnTheModels() throws Exception {
        // captures the UrlRpcResponse handed to the initializing hook; with no security chosen it
        // should hold three http urls and no https list.
        final UrlRpcResponse[] seen = new UrlRpcResponse[1];
        ModelsConfigBuilder builder = new ModelsConfigBuilder(CREDENTIAL, url("/openapi/urls"))
            .withInitializing(response -> seen[0] = response);
        ModelsInitializer.INSTANCE.refresh(Apis.class, builder.build());
        assertEquals(url("/openapi/account/query"), Apis.QUERY_ACCOUNT.factory().getUrl());
        assertEquals(3, seen[0].getUrls().size());
        assertNull(seen[0].getHttpsUrls());

        // the same builder with HTTPS yields https addresses on the server's own port, hence the
        // scheme replaced on url().
        ModelUrlLoader.loadModelUrls(Apis.class, builder.withSecurity(ModelsSecurity.HTTPS).build());
        assertEquals(url("/openapi/seal/upload").replace("http:", "https:"), Apis.UPLOAD_SEAL.factory().getUrl());

        // clearing the url first shows that ModelsRefresher.run, and not an earlier load, put it
        // back.
        Apis.UPLOAD_SEAL.factory().setUrl(null);
        new ModelsRefresher<Apis>(Apis.class, builder.withSecurity(ModelsSecurity.HTTP).build()).run();
        assertEquals(url("/openapi/seal/upload"), Apis.UPLOAD_SEAL.factory().getUrl());
    }

    @Test
    public void refreshErrors() throws Exception {
        // the server refuses a wrong secret, which is expected to surface as OPEN_API_FAILED; a
        // refresh interval of 9 and a null url must already fail in build().
        final ProjectCredential wrongSecret = new ProjectCredential(PROJECT_ID, "wrong", AccessSignAlg.ALG_HMAC_SHA256,
            SECRET);
        fails(ErrorCode.OPEN_API_FAILED, () -> ModelsInitializer.INSTANCE.refresh(Apis.class,
            new ModelsConfigBuilder(wrongSecret, url("/openapi/urls")).build()));
        fails(ErrorCode.PARAM_INVALID, () -> new ModelsConfigBuilder(CREDENTIAL, url("/openapi/urls"))
            .withRefreshInterval(9).build());
        fails(ErrorCode.PARAM_MISSING, () -> new ModelsConfigBuilder(CREDENTIAL, null).build());
    }

    @Test
    public void resolveModelPrefersTheModelsOwnUrl() throws Exception {
        ModelFactory own = new ModelFactory(OwnUrl.class);
        // the factory holds a fetched url, yet the url from OwnUrl's constructor is the one
        // expected.
        own.setUrl("http://localhost/fetched");
        assertEquals("http://localhost/own", own.resolveModel().getUrl());

        final ModelFactory fetched = new ModelFactory(AddPerson.class);
        fetched.setUrl("http://localhost/fetched");
        assertEquals("http://localhost/fetched", fetched.resolveModel().getUrl());
        // with no fetched url a model that sets none fails as MODEL_URL_MISSING, and abstract
        // ApiModel cannot be instantiated, so both getKey and resolveModel fail to create it.
        fetched.setUrl(null);
        fails(ErrorCode.MODEL_URL_MISSING, () -> fetched.resolveModel());
        fails(ErrorCode.MODEL_CREATE_FAILED, () -> new ModelFactory(ApiModel.class).getKey());
        fails(ErrorCode.MODEL_CREATE_FAILED, () -> new ModelFactory(ApiModel.class).resolveModel());
    }
}
