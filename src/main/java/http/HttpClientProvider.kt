package http

import go.b_2
import go.d_2
import io.ktor.client.engine.cio.a_2
import io.ktor.client.engine.cio.e_2
import io.ktor.client.engine.cio.f_2
import io.ktor.client.engine.cio.s_2
import ko.c0_2
import tn.c_2
import tn.j_2
import tn.l_2
import yn.g_2
import yn.k0_2
import yn.n0_2
import yn.o0_2
import yn.r0_2

object HttpClientProvider {

  val plugin: c_2 = l_2.b(a_2.a) {
    configureHttpClient(this)
  }

  private fun configureHttpClient(httpClient: j_2){
    httpClient.x(false)
    httpClient.w(false)

    httpClient.g {
      configureEngine(this)
    }

    g_2.c(httpClient) {
      configureDefaultRequest(this)
    }

    httpClient.p(n0_2.s()) {
      configureInstall(this)
    }

    httpClient.p(ao.d_2.i()) {
      installLogging(this)
    }
  }

  private fun configureEngine(engine: e_2) {
    engine.i(5000L)
    engine.h(10)
    f_2.a(engine) {
      configureEndpoint(this)
    }
  }

  private fun configureEndpoint(endpoint: s_2) {
    endpoint.h(3)
    endpoint.i(5000L)
  }

  private fun configureDefaultRequest(defaultRequest: yn.e_2.a_2) {
    defaultRequest.a().f(ko.u_2.a.f(), "keep-alive")
  }

  private fun configureInstall(install: k0_2) {
    install.E(3)
    install.u { request, response -> shouldRetryOnResponse(this, request, response) }
    install.z { request, cause -> shouldRetryOnException(this, request, cause) }
    install.g { retry -> retryDelayMillis(this, retry) }
  }

  private fun shouldRetryOnResponse(retryIf: r0_2, request: b_2, response: ho.c_2): kotlin.Boolean {
    // Whether to retry depends only on response.f(): it retries when c0_2.b returns false. The
    // request is ignored.
    return !c0_2.b(response.f())
  }

  private fun shouldRetryOnException(retryOnExceptionIf: r0_2, request: d_2, cause: kotlin.Throwable): kotlin.Boolean {
    // Every thrown cause qualifies for a retry, whatever the request.
    return true
  }

  /**
   * The Int argument, named response, scales the delay linearly: 1 gives 5000, 2 gives 10000, 3
   * gives 15000.
   */
  private fun retryDelayMillis(request: o0_2, response: kotlin.Int) = 5000L * response

  private fun installLogging(install: ao.a_2) {
    yo.d_2.d(install)
  }
}
