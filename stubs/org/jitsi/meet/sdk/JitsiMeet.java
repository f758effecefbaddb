package org.jitsi.meet.sdk;

/**
 * Stand-in for the Jitsi Meet SDK, a whole video-meeting program that can't be had here: it only
 * keeps the default conference options it is given.
 */
public class JitsiMeet {

    private static volatile JitsiMeetConferenceOptions defaultConferenceOptions;

    public static void setDefaultConferenceOptions(JitsiMeetConferenceOptions options) {
        defaultConferenceOptions = options;
    }

    public static JitsiMeetConferenceOptions getDefaultConferenceOptions() {
        return defaultConferenceOptions;
    }
}
