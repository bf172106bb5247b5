/*
 * Calls AuthGateway.authenticate against the IptvPanel server, with accounts and activation codes
 * registered per test. On success it checks the credentials and expiry returned; on each refusal,
 * the string resource reported.
 */
package com.example.data.network

import com.example.R
import com.example.stubs.IptvPanel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** AuthGateway against the panel stand-in (auth.example is mapped to 127.0.0.1 by stubs/hosts). */
@RunWith(RobolectricTestRunner::class)
class AuthGatewayTest {
    /**
     * Unix seconds a year ahead, the unit that panel accounts and expDate use.
     */
    private val nextYear = System.currentTimeMillis() / 1000 + 365 * 24 * 3600

    @Before
    fun startPanel() = IptvPanel.ensureStarted()

    @Test
    fun activeAccountLogsInWithItsRealCredentials() = runBlocking {
        IptvPanel.addAccount("viewer", "secret", nextYear)
        // The space and zero-width character around the username are trimmed, so it matches the
        // registered account.
        val plain = AuthGateway.authenticate(" viewer\u200B", "secret")
        assertEquals(listOf(true, "viewer", "secret", nextYear.toString()), listOf(plain.isSuccess, plain.realUsername, plain.realPassword, plain.expDate))

        IptvPanel.addActivationCode("20250101", "coded_user", "coded_pass", nextYear)
        // An activation code logs in with the fixed password and yields the real account behind
        // the code.
        val code = AuthGateway.authenticate("20250101", AuthGateway.HARDCODED_PASSWORD)
        assertEquals(listOf(true, "coded_user", "coded_pass"), listOf(code.isSuccess, code.realUsername, code.realPassword))
    }

    @Test
    fun refusedLoginsGiveTheirErrors() = runBlocking {
        IptvPanel.addAccount("viewer", "secret", nextYear)
        assertEquals(R.string.error_invalid_credentials, AuthGateway.authenticate("viewer", "wrong").errorResId)
        // These accounts are preset in the panel, not added here.
        assertEquals(R.string.error_expired, AuthGateway.authenticate("expired_user", "expired_pass").errorResId)
        assertEquals(R.string.error_disabled, AuthGateway.authenticate("banned_user", "banned_pass").errorResId)

        // The unchanged request count shows a blank username, even one of invisible characters
        // only, is refused without contacting the panel.
        val requests = IptvPanel.requestCount.get()
        assertEquals(R.string.error_enter_username, AuthGateway.authenticate(" \u200B", "secret").errorResId)
        assertEquals(requests, IptvPanel.requestCount.get())
    }
}
