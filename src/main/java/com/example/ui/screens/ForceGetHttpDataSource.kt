/*
 * Wraps another HttpDataSource so that each request it opens goes out as GET with a fixed
 * User-Agent header. Reads, closing, request properties and response queries all pass straight
 * through to the delegate.
 */
package com.example.ui.screens

import android.net.Uri
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.TransferListener

internal class ForceGetHttpDataSource(private val delegate: HttpDataSource) : HttpDataSource {
    override fun addTransferListener(transferListener: TransferListener) = delegate.addTransferListener(transferListener)
    override fun open(dataSpec: DataSpec): Long {
        // The caller's headers are copied into a mutable map, so the override below leaves the
        // incoming DataSpec unchanged. Any User-Agent the caller already set is replaced.
        val headers = dataSpec.httpRequestHeaders.toMutableMap()
        
        headers["User-Agent"] = "VLC/3.0.18 LibVLC/3.0.18"
        
        // buildUpon keeps the uri, position, length and other fields, so only the method and
        // headers differ from the caller's spec.
        val forcedGetSpec: DataSpec = dataSpec.buildUpon()
            .setHttpMethod(DataSpec.HTTP_METHOD_GET)
            .setHttpRequestHeaders(headers)
            .build()
            
        return delegate.open(forcedGetSpec)
    }
    override fun read(buffer: ByteArray, offset: Int, length: Int) = delegate.read(buffer, offset, length)
    override fun getUri(): Uri? = delegate.uri
    override fun getResponseHeaders(): Map<String, List<String>> = delegate.responseHeaders
    override fun close() = delegate.close()
    override fun setRequestProperty(name: String, value: String) = delegate.setRequestProperty(name, value)
    override fun clearRequestProperty(name: String) = delegate.clearRequestProperty(name)
    override fun clearAllRequestProperties() = delegate.clearAllRequestProperties()
    override fun getResponseCode(): Int = delegate.responseCode
}
