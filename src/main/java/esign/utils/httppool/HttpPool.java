/*
 * Lazily creates one pooled Apache HttpClient connection manager and builds lightweight clients
 * that share it, each configured from an HttpConfig. Pool limits come from the PoolConfig set by a
 * constructor. The manager itself is created on the first getClient call under a lock, with http
 * and https socket factories, and lives until shutdownPool clears it. Each built client gets
 * timeouts, a retry handler, and optional credentials and proxy from its HttpConfig. Each client
 * is marked as sharing the manager, so closing one client leaves the pool open.
 */
package esign.utils.httppool;

import esign.utils.asserts.Assert;
import esign.utils.exception.ApiException2;
import esign.utils.exception.ErrorCode;
import esign.utils.httpclient.HttpConfig;
import esign.utils.network.PoolConfig;
import esign.utils.network.RouteConfig;
import esign.utils.timeunit.TimeUnit;

import java.io.IOException;
import java.util.Collection;

import javax.net.ssl.SSLContext;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.ssl.SSLContextBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpPool {

	/**
	 * Retries after an IOException while the execution count is below maxRetries, whatever the
	 * exception. With maxRetries 3, executions 1 and 2 are retried, giving at most 3 attempts;
	 * with 0 or 1 nothing is retried.
	 */
	private class RetryCountHandler implements HttpRequestRetryHandler {

		private int maxRetries;

		public RetryCountHandler(int maxRetries) {
			this.maxRetries = maxRetries;
		}

		@Override
		public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
			if (executionCount < maxRetries) {
				return true;
			}
			return false;
		}

	}

	private PoolingHttpClientConnectionManager connectionManager;
	private PoolConfig                         config;

	/**
	 * Millisecond default for connect and request timeouts when HttpConfig leaves them null.
	 */
	private final static int                   DEFAULT_TIMEOUT_MS = (int) TimeUnit.SECOND.unit(30)
			.milliTick();
	private static final Logger                LOGGER             = LoggerFactory
			.getLogger(HttpPool.class);

	/**
	 * Only stores the limits; no manager or connection exists until getClient.
	 */
	public HttpPool(int totalMax, int routeMax) {
		PoolConfig poolConfig = new PoolConfig().withRouteMax(routeMax).withTotalMax(totalMax);
		config = poolConfig;
	}

	/**
	 * 20 connections in total, at most 1 per route.
	 */
	public HttpPool() {
		this(20, 1);
	}

	public HttpPool(PoolConfig poolConfig) {
		config = poolConfig;
	}

	public boolean isStarted() {
		if (connectionManager != null) {
			return true;
		}
		return false;
	}

	/**
	 * Leaves the manager null, so a later getClient builds a new pool from the same PoolConfig;
	 * clients built earlier still hold the closed manager.
	 */
	public void shutdownPool() {
		if (!isStarted()) {
			return;
		}
		connectionManager.shutdown();
		connectionManager.close();
		connectionManager = null;
	}

	/**
	 * The unlocked check serves the common case, and the synchronized re-check lets only one
	 * thread run initPool. A new client object is built on every call; only the manager is shared.
	 */
	public CloseableHttpClient getClient(HttpConfig conf) throws ApiException2 {
		if (isStarted()) {
			return buildClient(connectionManager, conf);
		}

		synchronized (this) {
			if (!isStarted()) {
				initPool(config);
			}
			return buildClient(connectionManager, conf);
		}
	}

	private CloseableHttpClient buildClient(PoolingHttpClientConnectionManager connectionManager, HttpConfig conf) {
		RequestConfig requestConfig = requestConfig(conf);

		// setConnectionManagerShared(true) keeps the close of a returned client from shutting down
		// the pooled manager that other clients use.
		HttpClientBuilder builder = HttpClients.custom().setConnectionManager(connectionManager)
				.setConnectionManagerShared(true)
				.setDefaultRequestConfig(requestConfig)
				.setRetryHandler(new RetryCountHandler(conf.getMaxRetries()));

		// Credentials apply only within conf.getAuthScope().
		if (null != conf.getCredentials()) {
			CredentialsProvider provider = new BasicCredentialsProvider();
			provider.setCredentials(conf.getAuthScope(), conf.getCredentials());
			builder.setDefaultCredentialsProvider(provider);
		}

		// A proxy is set only when the host is non-empty and the port is non-zero; the fixed
		// User-Agent is applied only in that case.
		if (!StringUtils.isEmpty(conf.getProxyHost()) && 0 != conf.getProxyPort()) {
			builder.setProxy(new HttpHost(conf.getProxyHost(), conf.getProxyPort()));
			builder.setUserAgent("Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)");
		}

		return builder.build();
	}

	public CloseableHttpClient getDefaultClient() throws ApiException2 {
		return getClient(new HttpConfig());
	}

	public String getDescription() throws ApiException2 {
		Assert.check(config, ErrorCode.CONFIG_MISSING.withParam("http pool config"));
		return config.getDescription();
	}

	private void initPool(PoolConfig config) throws ApiException2 {
		Registry<ConnectionSocketFactory> facs = buildRegistry();

		connectionManager = createConnectionManager(facs);
		connectionManager = configureManager(connectionManager, config);
	}

	private RequestConfig buildRequestConfig(int connectTimeout, int requestTimeout,
			int socketTimeout) {
		return RequestConfig.custom().setConnectTimeout(connectTimeout)
				.setConnectionRequestTimeout(requestTimeout).setSocketTimeout(socketTimeout)
				.build();
	}

	/**
	 * Null connect or request timeouts fall back to DEFAULT_TIMEOUT_MS. A null pool timeout
	 * becomes 0, which Apache HttpClient treats as waiting without limit for a pooled connection.
	 * Given buildRequestConfig's parameter order, poolTimeout becomes the connection request
	 * timeout and conf's request timeout becomes the socket timeout.
	 */
	private RequestConfig requestConfig(HttpConfig conf) {
		int connectTimeout = (int) (null == conf.getConnectTimeout() ? DEFAULT_TIMEOUT_MS
				: conf.getConnectTimeout().milliTick());
		int requestTimeout = (int) (null == conf.getRequestTimeout() ? DEFAULT_TIMEOUT_MS
				: conf.getRequestTimeout().milliTick());
		int poolTimeout = (int) (null == conf.getPoolTimeout() ? 0 : conf.getPoolTimeout()
				.milliTick());

		return buildRequestConfig(connectTimeout, poolTimeout, requestTimeout);
	}

	private PoolingHttpClientConnectionManager createConnectionManager(
			Registry<ConnectionSocketFactory> socketFactoryRegistry) {
		return new PoolingHttpClientConnectionManager(socketFactoryRegistry);
	}

	/**
	 * Route entries are applied after the default per-route limit, so each entry replaces the
	 * default for its own route only.
	 */
	private PoolingHttpClientConnectionManager configureManager(
			PoolingHttpClientConnectionManager mgr, PoolConfig poolConfig) {
		LOGGER.info("configure pool. {}", poolConfig.getDescription());
		mgr.setMaxTotal(poolConfig.getTotalMax()); // set max total connections
		mgr.setDefaultMaxPerRoute(poolConfig.getRouteMax());
		Collection<RouteConfig> configs = poolConfig.getRoutes();
		for (RouteConfig route : configs) {
			mgr.setMaxPerRoute(route.getRoute(), route.getMaxPerRoute());
		}
		return mgr;
	}

	/**
	 * A failure building the SSL context is logged and rethrown as SYSTEM_ERROR. The registry
	 * binds the scheme names "http" and "https" to their socket factories.
	 */
	private Registry<ConnectionSocketFactory> buildRegistry() throws ApiException2 {
		SSLContext sslContext = null;
		try {
			// default trust material and hostname verification
			sslContext = new SSLContextBuilder().build();
		} catch (Exception ex) {
			LOGGER.error("create ssl context failed.", ex);
			throw ErrorCode.SYSTEM_ERROR.wrap(ex);
		}

		SSLConnectionSocketFactory fac = new SSLConnectionSocketFactory(sslContext);

		return RegistryBuilder.<ConnectionSocketFactory> create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory())
				.register("https", fac).build();
	}
}
