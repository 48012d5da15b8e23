package com.syvinor.example

import com.syvinor.shake.stubs.StubServer
import org.junit.rules.ExternalResource

/**
 * Starts the reporting-server stand-in for a test class and points the library at it, before anything
 * touches ApiClient.
 */
class StubServerRule : ExternalResource() {

    lateinit var stub: StubServer

    override fun before() {
        stub = StubServer.start(0)
        System.setProperty("shake.server.url", stub.url())
    }

    override fun after() = stub.close()
}
