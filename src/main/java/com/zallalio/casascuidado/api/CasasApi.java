/*
 * Retrofit endpoints for the casas connection data and the latest version, each returning a
 * WResponse.
 */
package com.zallalio.casascuidado.api;

import com.zallalio.casascuidado.models.WResponse;

import retrofit2.Call;
import retrofit2.http.GET;

public interface CasasApi {

	@GET("casas")
	Call<WResponse> getConnectionData();

	@GET("versions/casas")
	Call<WResponse> getLastVersion();

}
