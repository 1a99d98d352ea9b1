package com.lanvilin.melvilia

import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Base of the job tests: each starts like a fresh process, with the backend replacement running on this machine. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @Before
    fun resetApp() = AppRun.reset()
}
