/*
 * Declares Retrofit GET calls that each download one fixed-name JSON content file and decode it
 * into an RxJava Single. Every call sends its baseUrl argument only as the X-Base-URL request
 * header. The relative file names themselves resolve against the base URL that the Retrofit
 * instance was built with.
 */
package com.allenex.syrefen.api.contentfiles

import com.allenex.syrefen.api.content.entities.EventSettings
import com.allenex.syrefen.api.content.entities.EventStrings
import com.allenex.syrefen.api.content.entities.GlobalMap
import com.allenex.syrefen.api.content.entities.IndoorMapCollection
import com.allenex.syrefen.api.content.entities.IndoorMaps
import com.allenex.syrefen.api.content.entities.ProfileFieldGroup
import com.allenex.syrefen.api.content.entities.Schedule
import com.allenex.syrefen.api.content.entities.Tags
import com.allenex.syrefen.api.mobile.entities.EventVersion

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Header

/**
 * API service for downloading content files using Retrofit.
 */
interface ContentFileApi {
    @GET("IndoorMap.json")
    fun fetchIndoorMaps(@Header("X-Base-URL") baseUrl: String): Single<IndoorMaps>

    @GET("IndoorMapCollection.json")
    fun fetchIndoorMapCollection(@Header("X-Base-URL") baseUrl: String): Single<IndoorMapCollection>

    @GET("GlobalMap.json")
    fun fetchGlobalMap(@Header("X-Base-URL") baseUrl: String): Single<GlobalMap>

    @GET("Tags.json")
    fun fetchTags(@Header("X-Base-URL") baseUrl: String): Single<Tags>

    /**
     * UpdatedContent.json is decoded as a Schedule.
     */
    @GET("UpdatedContent.json")
    fun fetchUpdatedContent(@Header("X-Base-URL") baseUrl: String): Single<Schedule>

    /**
     * The file name carries a fixed version tag, and the file's top level is a JSON array decoded
     * into a List.
     */
    @GET("ProfileModel_v7.5.json")
    fun fetchProfileModel(@Header("X-Base-URL") baseUrl: String): Single<List<ProfileFieldGroup>>

    @GET("EventStrings.json")
    fun fetchEventStrings(@Header("X-Base-URL") baseUrl: String): Single<EventStrings>
    
    @GET("EventSettings.json")
    fun fetchEventSettings(@Header("X-Base-URL") baseUrl: String): Single<EventSettings>
    
    /**
     * ConferenceInfo.json is decoded into the EventVersion entity from the mobile package.
     */
    @GET("ConferenceInfo.json")
    fun fetchConferenceInfo(@Header("X-Base-URL") baseUrl: String): Single<EventVersion>
}
