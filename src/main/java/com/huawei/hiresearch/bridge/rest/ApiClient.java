/*
 * Builds Retrofit service proxies for API interfaces, each over a newly built OkHttp client. Every
 * path goes through getHttpClientBuilder and then getRetrofit. getHttpClientBuilder sets timeouts
 * from HttpClientConfig, optional certificate pinning and a fixed interceptor order: caller
 * interceptors, then headers, warning and logging. getRetrofit sets the base URL, the converters
 * and the RxJava 2 call adapter. The session-aware paths share one UserSessionInfoManager, created
 * on first use from a plain client for a.class, and pass it to their session, authentication and
 * error interceptors.
 */
package com.huawei.hiresearch.bridge.rest;

import com.google.common.base.Preconditions;
import com.huawei.hiresearch.bridge.config.BridgeConfig;
import com.huawei.hiresearch.bridge.config.HttpClientConfig;
import com.huawei.hiresearch.bridge.rest.a.a;
import com.huawei.hiresearch.bridge.rest.interceptors.AuthenticationHandler;
import com.huawei.hiresearch.bridge.rest.interceptors.AuthenticatorInterceptor;
import com.huawei.hiresearch.bridge.rest.interceptors.ErrorResponseInterceptor;
import com.huawei.hiresearch.bridge.rest.interceptors.HeaderInterceptor;
import com.huawei.hiresearch.bridge.rest.interceptors.LoggingInterceptor;
import com.huawei.hiresearch.bridge.rest.interceptors.UserSessionInterceptor;
import com.huawei.hiresearch.bridge.rest.interceptors.WarningHeaderInterceptor;
import com.huawei.hiresearch.bridge.util.NobodyConverterFactory;
import com.huawei.hiresearch.common.utli.gson.GsonUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.CertificatePinner;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 用于生成指定API rest接口的单个类。
 * <p>
 */
public class ApiClient {

  /**
   * Used only when env is 2; OkHttp accepts a connection if any one of the three pins matches a
   * certificate in the chain.
   */
  private static final String PINS1 = "sha256/I8gVDPyl0WnILScOU4Agyx3tlM4xVr1bqErWgexFWYE=";
  private static final String PINS2 = "sha256/7OrVER1djNO1n973ik5pn3X3z2McXLh4/UHg4gcP8Qs=";
  private static final String PINS3 = "sha256/JdSRPPWHCXQU0p0m9sGxlCzW1k6vRdD8+BUmrbqW0yQ=";
  /**
   * Static, so one instance is shared by every client any ApiClient builds.
   */
  private static final Interceptor WARNING_INTERCEPTOR = new WarningHeaderInterceptor();

  private static final Interceptor LOGGING_INTERCEPTOR = new LoggingInterceptor();

  private final BridgeConfig bridgeConfig;

  private final HttpClientConfig httpClientConfig;

  /**
   * Stays null until the first session-aware client is built or a manager is set through
   * setSessionProvider. Clients built before then hand null to their ErrorResponseInterceptor.
   */
  private UserSessionInfoManager sessionProvider;

  /**
   * Neither config is null-checked here; a null one fails with NullPointerException only when the
   * first client is built.
   */
  public ApiClient(BridgeConfig bridgeConfig, HttpClientConfig httpClientConfig) {
    this.bridgeConfig = bridgeConfig;
    this.httpClientConfig = httpClientConfig;
  }

  /**
   * 实例Rest接口并返回API客户端。
   *
   * @param apiClass api类。
   * @return api客户端。
   */
  public <T> T getClient(Class<T> apiClass) {
    // Guava throws NullPointerException here, before any client is built.
    Preconditions.checkNotNull(apiClass);

    List<Converter.Factory> converterFactories = new ArrayList<>();
    converterFactories.add(GsonConverterFactory.create(GsonUtils.GSON));

    List<Interceptor> interceptorList = new ArrayList<>();
    // This plain client gets no session or authentication interceptor, and its error interceptor
    // receives sessionProvider as it is right now, possibly null.
    interceptorList.add(new ErrorResponseInterceptor(sessionProvider));

    return getRetrofit(getHttpClientBuilder(interceptorList).build(), converterFactories).create(apiClass);
  }

  /**
   * The caller's interceptor list is appended to in place by the private overload, so it must be
   * mutable.
   */
  public <T> T getCustomClientWithInterceptors(Class<T> apiClass, AuthenticatorInterceptor authenticator,
    List<Converter.Factory> converterFactories, List<Interceptor> interceptors) {
    return getClientWithInterceptors(apiClass, authenticator, converterFactories, interceptors);
  }

  public <T> T getCustomClientWithInterceptors(Class<T> apiClass, AuthenticatorInterceptor authenticator,
    List<Interceptor> interceptors) {
    List<Converter.Factory> converterFactories = new ArrayList<>();
    converterFactories.add(GsonConverterFactory.create(GsonUtils.GSON));
    return getClientWithInterceptors(apiClass, authenticator, converterFactories, interceptors);
  }

  /**
   * The authenticator is added as an interceptor here, and the private overload's contains check
   * keeps it from being added a second time.
   */
  public <T> T getCustomClientWithInterceptors(Class<T> apiClass, AuthenticatorInterceptor authenticator) {
    List<Converter.Factory> converterFactories = new ArrayList<>();
    converterFactories.add(GsonConverterFactory.create(GsonUtils.GSON));
    List<Interceptor> interceptors = new ArrayList<>();
    if (authenticator != null) {
      interceptors.add(authenticator);
    }
    return getClientWithInterceptors(apiClass, authenticator, converterFactories, interceptors);
  }

  public <T> T getClientWithInterceptors(Class<T> apiClass) {
    List<Converter.Factory> converterFactories = new ArrayList<>();
    converterFactories.add(GsonConverterFactory.create(GsonUtils.GSON));
    return getClientWithInterceptors(apiClass, converterFactories);
  }

  /**
   * ScalarsConverterFactory replaces Gson, so service methods use plain String and primitive
   * bodies.
   */
  public <T> T getClientWithInterceptorsNoConvertor(Class<T> apiClass) {
    List<Converter.Factory> converterFactories = new ArrayList<>();
    converterFactories.add(ScalarsConverterFactory.create());
    return getClientWithInterceptors(apiClass, converterFactories);
  }

  /**
   * Builds a client whose calls carry the shared session, with the same AuthenticationHandler
   * acting both as interceptor and as OkHttp authenticator.
   */
  private <T> T getClientWithInterceptors(Class<T> apiClass, List<Converter.Factory> converterFactories) {
    // Locking keeps two threads from each creating a manager on first use. getClient adds no
    // session interceptors, so building the manager's own client does not re-enter this method.
    synchronized (this) {
      if (sessionProvider == null) {
        sessionProvider = new UserSessionInfoManager(getClient(a.class));
      }
    }

    if (converterFactories == null) {
      converterFactories = new ArrayList<>();
    }

    AuthenticationHandler authenticator = new AuthenticationHandler(sessionProvider);

    List<Interceptor> interceptorList = new ArrayList<>();
    // Interceptors run in list order, so UserSessionInterceptor sees each request before the
    // authenticator; the error interceptor is appended after both.
    interceptorList.add(new UserSessionInterceptor(sessionProvider));
    interceptorList.add(authenticator);

    return getClientWithInterceptors(apiClass, authenticator, converterFactories, interceptorList);
  }

  /**
   * This changes the caller's list in place by appending the error interceptor and, if given and
   * not in the list yet, the authenticator. An unmodifiable list makes add throw
   * UnsupportedOperationException.
   */
  private <T> T getClientWithInterceptors(Class<T> apiClass, AuthenticatorInterceptor authenticator,
    List<Converter.Factory> converterFactories, List<Interceptor> interceptors) {

    // Appended after the caller's interceptors, so it runs later in the chain than all of them.
    interceptors.add(new ErrorResponseInterceptor(sessionProvider));
    if (authenticator != null && !interceptors.contains(authenticator)) {
      interceptors.add(authenticator);
    }
    OkHttpClient.Builder httpClientBuilder = getHttpClientBuilder(interceptors);

    // OkHttp consults an authenticator only when a response asks for authentication, such as a
    // 401.
    if (authenticator != null) {
      httpClientBuilder.authenticator(authenticator);
    }
    return getRetrofit(httpClientBuilder.build(), converterFactories).create(apiClass);
  }

  public UserSessionInfoManager getUserSessionInfoProvider() {
    return sessionProvider;
  }

  /**
   * Clients built earlier keep the manager they were given when they were built.
   */
  public void setSessionProvider(UserSessionInfoManager sessionProvider) {
    this.sessionProvider = sessionProvider;
  }

  /**
   * Each call creates a new builder, so every client gets its own dispatcher and connection
   * settings.
   */
  private OkHttpClient.Builder getHttpClientBuilder(List<Interceptor> interceptors) {
    OkHttpClient.Builder builder = new OkHttpClient.Builder();

    // 环境值为2时对baseUrl的主机启用证书锁定
    if (bridgeConfig.getEnv() == 2) {
      // Stays empty when the base URL is null or cannot be parsed.
      String host = "";
      if (bridgeConfig.getBaseUrl() != null) {
        try {
          host = new URL(bridgeConfig.getBaseUrl()).getHost();
        } catch (MalformedURLException ignored) {
        }
      }
      builder.certificatePinner(new CertificatePinner.Builder().add(host, PINS1, PINS2, PINS3).build());
    }

    // Each timeout takes its own unit from the config; for example, a connect timeout of 10 with
    // SECONDS gives 10 s.
    builder.connectTimeout(httpClientConfig.getConnectTimeout(), httpClientConfig.getConnectTimeoutUnit())
        .readTimeout(httpClientConfig.getReadTimeout(), httpClientConfig.getReadTimeoutUnit())
        .writeTimeout(httpClientConfig.getWriteTimeout(), httpClientConfig.getWriteTimeoutUnit());

    // A null list is allowed and leaves only the fixed interceptors added below.
    if (interceptors != null) {
      for (Interceptor interceptor : interceptors) {
        builder.addInterceptor(interceptor);
      }
    }

    // Added after the caller's interceptors, so those see each request before these headers are
    // set.
    builder.addInterceptor(new HeaderInterceptor(bridgeConfig.getUserAgent(),
        bridgeConfig.getAcceptLanguage(), bridgeConfig.getProjectCode()));

    builder.addInterceptor(WARNING_INTERCEPTOR);
    // Added last among the interceptors, so it sees the request after all earlier interceptors
    // have changed it.
    builder.addInterceptor(LOGGING_INTERCEPTOR);
    return builder;
  }

  private Retrofit getRetrofit(OkHttpClient httpClient, List<Converter.Factory> converterFactories) {
    Retrofit.Builder builder = getRetrofitBuilder().baseUrl(bridgeConfig.getBaseUrl()).client(adaptWeakNetwork(httpClient));

    if (converterFactories != null) {
      // Retrofit asks converter factories in the order they were added, so NobodyConverterFactory
      // gets the first chance at every type. With a null list, no converter is registered at all.
      builder.addConverterFactory(NobodyConverterFactory.create());
      for (Converter.Factory factory : converterFactories) {
        builder.addConverterFactory(factory);
      }
    }

    builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());

    return builder.build();
  }

  private Retrofit.Builder getRetrofitBuilder() {
    return new Retrofit.Builder();
  }

  // 按配置限制调度器的并发请求数
  private OkHttpClient adaptWeakNetwork(OkHttpClient okHttpClient) {
    okHttpClient.retryOnConnectionFailure();
    // These limits apply to this client's own dispatcher, not to clients built elsewhere.
    okHttpClient.dispatcher().setMaxRequests(httpClientConfig.getMaxRequests());
    okHttpClient.dispatcher().setMaxRequestsPerHost(httpClientConfig.getMaxRequestsPerHost());

    return okHttpClient;
  }

}
