/*
 * A Dagger module that wires up the remote CE download. The chosen page URI is provided under a
 * name. The qualified Retrofit is built from that URI's scheme and host. The API is then created
 * from that Retrofit, so the three providers chain in that order.
 */
package com.evernote.android.ce.downloader

import android.net.Uri
import com.evernote.android.api.rest.converters.SimpleStringBodyResponseConverter
import com.evernote.android.api.rest.customclient.ForceCacheOkHttpFactory
import dagger.Module
import dagger.Provides
import javax.inject.Named
import okhttp3.HttpUrl
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

@Module
internal abstract class DownloadRemoteCeModule {

    @Module
    companion object {

        @JvmStatic
        @Provides
        fun provideDownloadRemoteCeApi(@CeUrlResolver retrofit: Retrofit): DownloadRemoteCeApi {
            // Retrofit generates the implementation from the interface's annotations. The
            // qualifier picks the Retrofit provided below.
            return retrofit.create(DownloadRemoteCeApi::class.java)
        }

        // Uses the test URL when it is a valid HTTP URL, the default location otherwise.
        @JvmStatic
        @Provides
        @Named("latest_ce_version")
        fun provideUriForRemoteDownload(testUrlHandler: RemoteCeUrlHandler): Uri {
            val testUrl = testUrlHandler.testUrl
            // HttpUrl.parse returns null for anything that is not an http or https URL, so an ftp
            // address falls back to the default.
            return if (HttpUrl.parse(testUrl) != null) {
                Uri.parse(testUrl)
            } else {
                Uri.parse("https://ce-assets.example/ce/demo/latest/android.html")
            }
        }

        @JvmStatic
        @Provides
        @CeUrlResolver
        fun provideUrlResolverRetrofit(
            @Named("latest_ce_version") fullUri: Uri,
            rxJava2CallAdapterFactory: RxJava2CallAdapterFactory,
            converterFactory: SimpleStringBodyResponseConverter,
            okHttpCreator: ForceCacheOkHttpFactory
        ): Retrofit {
            val host = fullUri.host
            val scheme = fullUri.scheme

            return Retrofit.Builder()
                .baseUrl("$scheme://$host/")
                .client(okHttpCreator.okHttpClient())
                .addConverterFactory(converterFactory)
                .addCallAdapterFactory(rxJava2CallAdapterFactory)
                .build()
        }
    }
}
