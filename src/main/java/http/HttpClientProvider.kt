/*
 * Builds one shared Ktor HttpClient on the CIO engine, set up once when the object is first used.
 * The initializer of plugin hands its config to configureHttpClient, which passes each section to
 * a helper: engine limits, endpoint connect settings, a keep-alive header, the retry policy and
 * JSON content negotiation. Statuses are not turned into exceptions and redirects are not
 * followed, so the retry checks see raw responses.
 */
package http

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.cio.CIO
import io.ktor.client.engine.cio.CIOEngineConfig
import io.ktor.client.engine.cio.EndpointConfig
import io.ktor.client.engine.cio.endpoint
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.HttpRequestRetry
import io.ktor.client.plugins.HttpRequestRetryConfig
import io.ktor.client.plugins.HttpRetryDelayContext
import io.ktor.client.plugins.HttpRetryShouldRetryContext
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.HttpRequest
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpHeaders
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json

object HttpClientProvider {

  val plugin: HttpClient = HttpClient(CIO) {
    configureHttpClient(this)
  }

  private fun configureHttpClient(httpClient: HttpClientConfig<CIOEngineConfig>){
    // With this off, non-2xx responses return normally instead of throwing, so
    // shouldRetryOnResponse is what decides about them.
    httpClient.expectSuccess = false
    // isSuccess covers only 200 to 299, so an unfollowed redirect such as a 301 counts as a
    // failure and is retried.
    httpClient.followRedirects = false

    httpClient.engine {
      configureEngine(this)
    }

    httpClient.defaultRequest {
      configureDefaultRequest(this)
    }

    httpClient.install(HttpRequestRetry) {
      configureInstall(this)
    }

    httpClient.install(ContentNegotiation) {
      installLogging(this)
    }
  }

  private fun configureEngine(engine: CIOEngineConfig) {
    // Applies to each send, so a retried request gets a fresh 5000 ms each time.
    engine.requestTimeout = 5000L
    engine.maxConnectionsCount = 10
    engine.endpoint {
      configureEndpoint(this)
    }
  }

  private fun configureEndpoint(endpoint: EndpointConfig) {
    // These connect attempts happen inside the engine and are separate from the plugin's
    // maxRetries.
    endpoint.connectAttempts = 3
    endpoint.connectTimeout = 5000L
  }

  private fun configureDefaultRequest(defaultRequest: DefaultRequest.DefaultRequestBuilder) {
    defaultRequest.headers.append(HttpHeaders.Connection, "keep-alive")
  }

  private fun configureInstall(install: HttpRequestRetryConfig) {
    // Three retries means at most four sends of one request.
    install.maxRetries = 3
    install.retryIf { request, response -> shouldRetryOnResponse(this, request, response) }
    install.retryOnExceptionIf { request, cause -> shouldRetryOnException(this, request, cause) }
    install.delayMillis { retry -> retryDelayMillis(this, retry) }
  }

  private fun shouldRetryOnResponse(retryIf: HttpRetryShouldRetryContext, request: HttpRequest, response: HttpResponse): kotlin.Boolean {
    // Whether to retry depends only on the response status: it retries when it is not a success.
    // The request is ignored.
    return !response.status.isSuccess()
  }

  private fun shouldRetryOnException(retryOnExceptionIf: HttpRetryShouldRetryContext, request: HttpRequestBuilder, cause: kotlin.Throwable): kotlin.Boolean {
    // Answers yes for every cause, so timeouts and connection failures are retried up to
    // maxRetries.
    return true
  }

  /**
   * The second parameter receives the retry number from delayMillis, so the wait grows linearly: a
   * retry number of 2 gives 10000 ms.
   */
  private fun retryDelayMillis(request: HttpRetryDelayContext, response: kotlin.Int) = 5000L * response

  private fun installLogging(install: io.ktor.client.plugins.contentnegotiation.ContentNegotiationConfig) {
    // Registers kotlinx JSON as the body converter.
    install.json()
  }
}
