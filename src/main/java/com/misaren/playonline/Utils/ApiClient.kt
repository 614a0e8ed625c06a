/*
 * Builds one shared Retrofit instance over a default OkHttp client and turns service interfaces
 * into callable proxies, with Gson handling request bodies.
 */
package com.misaren.playonline.Utils

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    private val client = OkHttpClient.Builder().build()

    /**
     * The base URL is read once, when this object is first used, so later changes to
     * SharedPrefUtils.baseUrl have no effect here.
     */
    private val retrofit = Retrofit.Builder()
        .baseUrl(SharedPrefUtils.baseUrl + "/appapi/api/")
        .addConverterFactory(GsonConverterFactory.create())
        .client(client)
        .build()
    fun < T > buildService(service:Class<T>):T{
        return retrofit.create(service)
    }
}
