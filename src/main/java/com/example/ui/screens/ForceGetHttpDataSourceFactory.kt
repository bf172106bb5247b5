/*
 * Produces ForceGetHttpDataSource wrappers around sources from the delegate factory, so each
 * created source sends GET with the fixed User-Agent.
 */
package com.example.ui.screens

import androidx.media3.datasource.HttpDataSource

internal class ForceGetHttpDataSourceFactory(private val delegateFactory: HttpDataSource.Factory) : HttpDataSource.Factory {
    override fun createDataSource(): HttpDataSource = ForceGetHttpDataSource(delegateFactory.createDataSource())
    override fun setDefaultRequestProperties(defaultRequestProperties: Map<String, String>): HttpDataSource.Factory {
        delegateFactory.setDefaultRequestProperties(defaultRequestProperties)
        // Returns this wrapper rather than the delegate, so chained setup keeps producing wrapped
        // sources.
        return this
    }
}
