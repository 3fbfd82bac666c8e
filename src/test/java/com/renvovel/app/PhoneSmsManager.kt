package com.renvovel.app

import android.telephony.SmsManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowSmsManager

/**
 * The phone's SMS service for the tests: Robolectric has no telephony service for
 * SmsManager.divideMessage to ask, so this splits a message into 160-character SMS itself.
 */
@Implements(SmsManager::class)
class PhoneSmsManager : ShadowSmsManager() {
    @Implementation
    protected fun divideMessage(text: String): ArrayList<String> =
        ArrayList(if (text.length <= 160) listOf(text) else text.chunked(153))
}
