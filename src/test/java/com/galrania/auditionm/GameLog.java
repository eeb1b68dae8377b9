/*
 * Returns the game's messages from the log entries tagged Unity, then clears the whole log, so
 * each call sees only what arrived since the last one.
 */
package com.galrania.auditionm;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** What reached UnityPlayer.UnitySendMessage since the last call, as "obj.method(message)". */
public class GameLog {
    public static List<String> received() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            messages.add(item.msg);
        ShadowLog.clear();
        return messages;
    }
}
