package org.jitsi.meet.sdk;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Jitsi Meet SDK's conference options: it only keeps the feature flags. */
public class JitsiMeetConferenceOptions {

    private final Map<String, Boolean> featureFlags;

    private JitsiMeetConferenceOptions(Map<String, Boolean> featureFlags) {
        this.featureFlags = featureFlags;
    }

    /**
     * The real SDK returns these flags as an Android Bundle; this stub returns a Map.
     */
    public Map<String, Boolean> getFeatureFlags() {
        return featureFlags;
    }

    public static class Builder {

        private final Map<String, Boolean> featureFlags = new HashMap<>();

        public Builder setFeatureFlag(String flag, boolean value) {
            featureFlags.put(flag, value);
            return this;
        }

        public JitsiMeetConferenceOptions build() {
            return new JitsiMeetConferenceOptions(new HashMap<>(featureFlags));
        }
    }
}
