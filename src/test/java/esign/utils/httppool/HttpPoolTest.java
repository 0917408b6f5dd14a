/*
 * exercises HttpPool against OpenApiStub: a pool capped at 5 connections in total and 2 per route,
 * with 3 allowed on the server's own route, serves a GET and reports those limits in
 * getDescription. After shutdownPool it reports not started until the next getClient call brings
 * it back, and closing a client handed out by getClient must not stop later requests.
 */
package esign.utils.httppool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import esign.utils.StubTestBase;
import esign.utils.httpclient.HttpConfig;
import esign.utils.network.PoolConfig;
import esign.utils.network.RouteConfig;
import esign.utils.timeunit.TimeUnit;

import java.net.URI;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.util.EntityUtils;
import org.junit.Test;

public class HttpPoolTest extends StubTestBase {

    /**
     * reads the whole body as text and closes the response in finally, so its connection is
     * released even when reading fails.
     */
    private static String get(HttpPool pool, HttpConfig conf) throws Exception {
        CloseableHttpResponse response = pool.getClient(conf).execute(new HttpGet(url("/openapi/account/query")));
        try {
            return EntityUtils.toString(response.getEntity());
        } finally {
            response.close();
        }
    }

    @Test
    public void poolServesRequestsAndStartsAgainAfterShutdown() throws Exception {
        URI base = URI.create(stub.baseUrl());
        // the route is built from the server's own host and port, so the RouteConfig limit of 3
        // names the very route these requests take.
        HttpRoute route = new HttpRoute(new HttpHost(base.getHost(), base.getPort()));
        HttpPool pool = new HttpPool(new PoolConfig().withTotalMax(5).withRouteMax(2).withRoute(new RouteConfig(route, 3)));
        HttpConfig conf = new HttpConfig();
        conf.setConnectTimeout(TimeUnit.SECOND.unit(2));
        conf.setRequestTimeout(TimeUnit.SECOND.unit(5));
        conf.setPoolTimeout(TimeUnit.SECOND.unit(1));

        assertTrue(get(pool, conf).contains("\"errCode\":0"));
        assertTrue(pool.isStarted());
        assertTrue(pool.getDescription().startsWith("totalMax: 5, routeMax: 2, route "));

        // shutting down must not be final: the next get has to succeed and leave the pool started
        // again.
        pool.shutdownPool();
        assertFalse(pool.isStarted());
        assertTrue(get(pool, conf).contains("\"path\":\"/openapi/account/query\""));
        assertTrue(pool.isStarted());

        // a client closed by its caller leaves the pool to the next one
        pool.getClient(conf).close();
        assertTrue(get(pool, conf).contains("\"errCode\":0"));
    }
}
