/* Stand-in for the OneSignal push SDK: no push. */
package com.onesignal;

import android.content.Context;

public class OneSignal {
    public enum OSInFocusDisplayOption { Notification }

    /** The display option of the last init. */
    public static OSInFocusDisplayOption inFocusDisplayOption;
    private OSInFocusDisplayOption displayOption;

    public static OneSignal startInit(Context context) {
        return new OneSignal();
    }

    public OneSignal inFocusDisplaying(OSInFocusDisplayOption displayOption) {
        this.displayOption = displayOption;
        return this;
    }

    /**
     * Only stores the option for tests to read, unlike the SDK, whose init starts push
     * registration.
     */
    public void init() {
        inFocusDisplayOption = displayOption;
    }
}
