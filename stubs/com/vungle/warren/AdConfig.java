// Stand-in for the Vungle SDK (not available here): the settings a played ad would use.
package com.vungle.warren;

public class AdConfig {
    private boolean muted;

    public void setMuted(boolean muted) {
        // The flag mutes nothing here, unlike Vungle.
        this.muted = muted;
    }
}
