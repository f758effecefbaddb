/*
 * Shortcut to the singleton's Messenger. It returns null before ActorSDK.createActor has run.
 */
package im.actor.sdk.util;

import im.actor.core.Messenger;
import im.actor.sdk.ActorSDK;

public class ActorSDKMessenger {

    public static Messenger messenger() {
        return ActorSDK.sharedActor().getMessenger();
    }
}
