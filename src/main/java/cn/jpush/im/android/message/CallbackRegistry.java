/*
 * Keeps per-import callbacks for progress, update and completion. They can be reached by an
 * integer import ID or by a target triple of target ID, app key and conversation type.
 * registerCallbacks points the triple's string key at the ID and merges the given callbacks into a
 * three-slot array stored under that ID. Each getter reads one slot, the ByKey getters first
 * resolve the triple to an ID, and unregisterCallbacks drops both entries. Both tables are static
 * and shared by every caller, and the static initializer sets them and the log strings before any
 * method can run.
 */
package cn.jpush.im.android.message;

import android.text.TextUtils;
import android.util.SparseArray;

import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.api.BasicCallback;

import java.util.HashMap;
import java.util.Map;

public final class CallbackRegistry {

    /**
     * Log message fragments filled by the static initializer; the indexes used below are fixed by
     * the order in which that initializer stores them.
     */
    private static final String[] STRINGS;

    /**
     * dict. importID -> [ progressCallback, updateCallback, completionCallback ]
     */
    private static SparseArray<Object[]> callbacksById;

    /**
     * dict. (targetId, targetAppKey, type) -> importID
     */
    private static Map<String, Integer> callbackKeys;

    // 解码字符串常量并初始化回调表
    static {
        // Eleven slots, one per string produced below, filled in order from index 0 to 10.
        String[] values = new String[11];
        int index = 0;
        String encoded = "";
        // Starts at -1 so the first finished string falls through to the default branch and lands
        // in index 0; each later step k then stores into index k + 1.
        int step = -1;
        // Each outer pass turns one encoded string into a plain one: state 0 transforms the
        // character at pos, state 1 checks whether pos has reached the end, and the two alternate
        // until every character is done.
        outer: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int state;
            // Strings of one character or less go straight to the transform state; longer ones
            // enter the end check first, which cannot succeed at pos 0 and so hands over to state
            // 0.
            if (length <= 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    int keyIndex = pos;
                    char[] buffer = chars;
                    while (true) {
                        char c = buffer[pos];
                        int key;
                        // The key for a character is chosen by its position modulo 5, so five key
                        // values repeat in a cycle; positions 0, 5 and 10, for example, share the
                        // first one.
                        switch (keyIndex % 5) {
                            case 0:
                                key = 73;
                                break;
                            case 1:
                                key = 72;
                                break;
                            case 2:
                                key = 61;
                                break;
                            case 3:
                                key = 108;
                                break;
                            default:
                                key = 24;
                                break;
                        }
                        // XOR with the same key undoes itself, so one application per character
                        // restores the text; only one character is handled per visit because the
                        // length check below breaks out at once for any non-empty input.
                        buffer[pos] = (char) (key ^ c);
                        pos = keyIndex + 1;
                        if (length != 0) {
                            break;
                        }
                        buffer = chars;
                        keyIndex = pos;
                        pos = length;
                    }
                    state = 1;
                    continue;
                }
                if (length <= pos) {
                    // Interned so that equal fragments share one String instance.
                    String value = new String(chars).intern();
                    switch (step) {
                        case 0:
                            values[index] = value;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue outer;
                        case 1:
                            values[index] = value;
                            index = 3;
                            encoded = "";
                            step = 2;
                            continue outer;
                        case 2:
                            values[index] = value;
                            index = 4;
                            encoded = "";
                            step = 3;
                            continue outer;
                        case 3:
                            values[index] = value;
                            index = 5;
                            encoded = "";
                            step = 4;
                            continue outer;
                        case 4:
                            values[index] = value;
                            index = 6;
                            encoded = "";
                            step = 5;
                            continue outer;
                        case 5:
                            values[index] = value;
                            index = 7;
                            encoded = "";
                            step = 6;
                            continue outer;
                        case 6:
                            values[index] = value;
                            index = 8;
                            encoded = "";
                            step = 7;
                            continue outer;
                        case 7:
                            values[index] = value;
                            index = 9;
                            encoded = "";
                            step = 8;
                            continue outer;
                        case 8:
                            values[index] = value;
                            index = 10;
                            encoded = "";
                            step = 9;
                            continue outer;
                        // Last string: the array is published and both callback tables are created
                        // only here, after which the outer loop ends.
                        case 9:
                            values[index] = value;
                            STRINGS = values;
                            callbackKeys = new HashMap<String, Integer>();
                            callbacksById = new SparseArray<Object[]>();
                            break outer;
                        // Reached only once, for the first string, because step starts at -1.
                        default:
                            values[index] = value;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue outer;
                    }
                }
                state = 0;
            }
        }
    }

    /**
     * Returns slot 0 of the ID's array; the instanceof test also gives null for an empty slot,
     * since null is an instance of no type, so an ID registered with only a completion callback
     * yields null here.
     */
    public static ProgressUpdateCallback getProgressCallback(int importID) {
        Object[] callbacks = callbacksById.get(importID);
        if (callbacks == null || !(callbacks[0] instanceof ProgressUpdateCallback)) {
            return null;
        }

        Logger.debug(STRINGS[1], STRINGS[7] + importID + STRINGS[5] + callbacks[0].toString());

        return (ProgressUpdateCallback) callbacks[0];
    }

    /**
     * Builds the key and delegates to getProgressCallback; buildCallbackKey takes targetId first,
     * so the two string parameters swap places on the way in. A mapped ID of 0 counts as no
     * mapping, so callbacks under importID 0 are reachable only through the ID-based getter.
     */
    public static ProgressUpdateCallback getProgressCallbackByKey(String appKey, String targetId, int type) {

        String key = buildCallbackKey(targetId, appKey, type);

        // The null test must come first, because the == 0 comparison unboxes the Integer and would
        // throw on a missing key.
        if (callbackKeys.get(key) == null || callbackKeys.get(key) == 0) {
            return null;
        }
        return getProgressCallback(callbackKeys.get(key));
    }

    /**
     * Points the triple's key at importID, replacing any ID it held before, then fills that ID's
     * three-slot array. Null arguments leave their slot untouched, so separate calls merge:
     * registering progress p for ID 5, then completion c for ID 5 with the others null, leaves [p,
     * null, c].
     */
    public static void registerCallbacks(String targetId, String targetAppKey, int type, int importID, ProgressUpdateCallback progressCallback,
            ProgressUpdateCallback updateCallback, BasicCallback completionCallback) {
        Logger.debug(STRINGS[1], STRINGS[6] + targetId + STRINGS[0] + type + STRINGS[4] + importID + STRINGS[5] + progressCallback
                + updateCallback + completionCallback);
        // A null key comes back when targetAppKey is null or targetId is empty; HashMap accepts
        // null as a key, so all such registrations share a single entry.
        String key = buildCallbackKey(targetId, targetAppKey, type);

        callbackKeys.put(key, importID);

        Object[] callbacks = callbacksById.get(importID);
        if (callbacks == null) {
            callbacks = new Object[3];
        }

        if (progressCallback != null) {
            callbacks[0] = progressCallback;
        }
        if (updateCallback != null) {
            callbacks[1] = updateCallback;
        }
        if (completionCallback != null) {
            callbacks[2] = completionCallback;
        }

        // Needed for a freshly created array, which is not yet in the table; for an existing array
        // it stores the same reference again.
        callbacksById.put(importID, callbacks);
    }

    /**
     * Same lookup as getProgressCallback but on slot 1, and without logging.
     */
    public static ProgressUpdateCallback getUpdateCallback(int importID) {
        Object[] callbacks = callbacksById.get(importID);
        if (callbacks == null || !(callbacks[1] instanceof ProgressUpdateCallback)) {
            return null;
        }
        return (ProgressUpdateCallback) callbacks[1];
    }

    public static ProgressUpdateCallback getUpdateCallbackByKey(String appKey, String targetId, int type) {

        String key = buildCallbackKey(targetId, appKey, type);

        if (callbackKeys.get(key) == null || callbackKeys.get(key) == 0) {
            return null;
        }
        return getUpdateCallback(callbackKeys.get(key));
    }

    /**
     * Reads slot 2, which must hold a BasicCallback; an empty slot or one of another type gives
     * null.
     */
    public static BasicCallback getCompletionCallback(int importID) {
        Object[] callbacks = callbacksById.get(importID);
        if (callbacks == null || !(callbacks[2] instanceof BasicCallback)) {
            return null;
        }

        Logger.debug(STRINGS[1], STRINGS[10] + importID + STRINGS[5] + callbacks[2].toString());

        return (BasicCallback) callbacks[2];
    }

    public static BasicCallback getCompletionCallbackByKey(String appKey, String targetId, int type) {

        String key = buildCallbackKey(targetId, appKey, type);

        if (callbackKeys.get(key) == null || callbackKeys.get(key) == 0) {
            return null;
        }
        return getCompletionCallback(callbackKeys.get(key));
    }

    /**
     * Removes the triple's key and then the whole callback array of the ID it pointed to. Any
     * other key still mapped to that ID stays in callbackKeys, but its ByKey getters will then
     * find no array and return null.
     */
    public static void unregisterCallbacks(String targetId, String targetAppKey, int type) {
        Logger.debug(STRINGS[1], STRINGS[3] + targetId + STRINGS[0] + type);

        String key = buildCallbackKey(targetId, targetAppKey, type);

        if (callbackKeys.get(key) != null) {
            // Read before the key is removed, because the ID is still needed afterwards to drop
            // the array.
            int importID = callbackKeys.get(key);

            callbackKeys.remove(key);
            callbacksById.remove(importID);
        } else {
            Logger.info(STRINGS[1], STRINGS[2]);
        }
    }

    /**
     * Concatenates targetId, targetAppKey and type in that order. Only the app key's null-ness is
     * checked, while targetId is rejected when null or of length zero through TextUtils.isEmpty; a
     * rejected pair is logged and gives a null key.
     */
    private static String buildCallbackKey(String targetId, String targetAppKey, int type) {

        String key;

        if (targetAppKey == null || TextUtils.isEmpty(targetId)) {
            Logger.debug(STRINGS[1], STRINGS[9] + targetAppKey + STRINGS[8] + targetId + STRINGS[0] + type);
            key = null;
        } else {
            key = targetId + "" + targetAppKey + "" + type;
        }
        return key;
    }
}
