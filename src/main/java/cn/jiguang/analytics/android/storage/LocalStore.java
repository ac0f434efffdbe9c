/*
 * Stores SDK data on the device in two ways: Java serialization into files in the app's private
 * files directory, and a single named preferences file for long values. The static methods read,
 * write and delete serialized objects and lists by file name, and all of them share the
 * class-level monitor, so only one runs at a time. The preference-backed `putLong` and `getLong`
 * need the instance from `getInstance`, which creates it under the shared `lock`. The static
 * initializer builds the message table and then creates `lock`, so `lock` exists before
 * `getInstance` is first called.
 */
package cn.jiguang.analytics.android.storage;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jiguang.analytics.android.core.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public final class LocalStore {
    /**
     * Table of nine text values used as the preferences file name, the log tag and log message
     * prefixes.
     */
    private static final String[] strings;

    /**
     * Monitor used both to create the instance and to serialize preference writes. It is set in
     * the static initializer after the table.
     */
    public static Object lock;
    public static LocalStore instance;

    private SharedPreferences prefs = null;

    /**
     * Opens the preferences file named by table entry 6 in mode 0, which is
     * `Context.MODE_PRIVATE`.
     */
    private LocalStore(Context context) {
        if (this.prefs == null) {
            this.prefs = context.getSharedPreferences(strings[6], 0);
        }
    }

    /**
     * Creation happens under `lock`, so concurrent first calls still produce one instance; the
     * context passed on the first call is the one used.
     */
    public static LocalStore getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new LocalStore(context);
            }
        }
        return instance;
    }

    /**
     * Returns the deserialized object, or null when the context is null or when opening or reading
     * the file throws an exception, for example when the file does not exist. The stream is closed
     * on every path.
     */
    public static synchronized Object readObject(Context context, String fileName) {
        Object obj = null;
        if (context == null) {
            Logger.e(strings[5], strings[2]);
        } else {
            ObjectInputStream objectInputStream = null;
            try {
                objectInputStream = new ObjectInputStream(context.openFileInput(fileName));
                obj = objectInputStream.readObject();
                try {
                    objectInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e2) {
                Logger.e(strings[5], new StringBuilder(strings[7]).append(e2.getMessage()).toString());
                if (objectInputStream != null) {
                    try {
                        objectInputStream.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                }
            } catch (Throwable th) {
                if (objectInputStream != null) {
                    try {
                        objectInputStream.close();
                    } catch (IOException e4) {
                        e4.printStackTrace();
                    }
                }
                throw th;
            }
        }
        return obj;
    }

    /**
     * Writes in mode 0, so an existing file of that name is replaced rather than appended to. I/O
     * failures are printed and not rethrown, so the caller cannot tell whether the write
     * succeeded.
     */
    public static synchronized void writeObject(Context context, String str, Object obj) {
        try {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(context.openFileOutput(str, 0));
            objectOutputStream.writeObject(obj);
            objectOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Serializes the whole list into one file; a null context or a null list is logged and nothing
     * is written.
     */
    public static synchronized <T> void writeList(Context context, String fileName, ArrayList<T> list) {
        Logger.v(strings[5], strings[3]);
        if (context == null) {
            Logger.e(strings[5], strings[2]);
        } else if (list == null) {
            Logger.e(strings[5], strings[4]);
        } else {
            try {
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(context.openFileOutput(fileName, 0));
                objectOutputStream.writeObject(list);
                objectOutputStream.close();
            } catch (FileNotFoundException e) {
                Logger.w(strings[5], new StringBuilder(strings[1]).append(e.getMessage()).toString());
            } catch (IOException e) {
                Logger.w(strings[5], new StringBuilder(strings[0]).append(e.getMessage()).toString());
            }

        }
    }

    /**
     * The file is resolved under `getFilesDir()`, the same directory `openFileOutput` writes to. A
     * missing file is ignored, and the result of `delete` is not checked.
     */
    public static synchronized void deleteFile(Context context, String fileName) {
        if (context == null) {
            Logger.e(strings[5], strings[2]);
        } else {
            File file = new File(context.getFilesDir(), fileName);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Returns null only for a null context. If the file is missing or cannot be read, it returns
     * an empty list. Otherwise it returns the list stored by `writeList`. The cast is unchecked,
     * so element types are trusted as stored.
     */
    public static synchronized <T> ArrayList<T> readList(Context context, String fileName) {
        ArrayList arrayList = null;
        if (context == null) {
            Logger.e(strings[5], strings[2]);
        } else {
            arrayList = new ArrayList();
            ObjectInputStream objectInputStream = null;

            try {
                objectInputStream = new ObjectInputStream(context.openFileInput(fileName));
                arrayList = (ArrayList) objectInputStream.readObject();
                try {
                    objectInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                Logger.e(strings[5], new StringBuilder(strings[8]).append(e.getMessage()).toString());
                if (objectInputStream != null) {
                    try {
                        objectInputStream.close();
                    } catch (IOException closeException) {
                        closeException.printStackTrace();
                    }
                }
            } catch (Throwable th) {
                if (objectInputStream != null) {
                    try {
                        objectInputStream.close();
                    } catch (IOException closeException) {
                        closeException.printStackTrace();
                    }
                }
                throw th;
            }
        }

        return arrayList;
    }

    /**
     * Synchronizes on `lock` rather than the class monitor, so it can run alongside the static
     * file methods but not alongside another `putLong` or `getInstance`.
     */
    public final void putLong(String key, long value) {
        if (this.prefs != null) {
            synchronized (LocalStore.lock) {
                SharedPreferences.Editor editor = this.prefs.edit();
                editor.putLong(key, value);
                editor.apply();
            }
        }
    }

    /**
     * Returns `def` when no preferences file is open or when the key is absent.
     */
    public final long getLong(String key, long def) {
        if (this.prefs != null) {
            return this.prefs.getLong(key, def);
        }
        return def;
    }

    static {
        // Same filling scheme as in the device-info class, but with nine slots and its own
        // five-value key. Case 7 fills slot 8 and ends the loop.
        String[] decoded = new String[9];
        int index = 0;
        String encoded = "";
        int state = -1;
        decode:
        do {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            // Each character is XOR-ed with a five-value rolling key.
            do {
                char key;
                switch (pos % 5) {
                    case 0:
                        key = 27;
                        break;

                    case 1:
                        key = 90;
                        break;

                    case 2:
                        key = 7;
                        break;

                    case 3:
                        key = 92;
                        break;

                    default:
                        key = 97;
                        break;
                }
                chars[pos] = (char) (key ^ chars[pos]);
                pos++;
            } while (pos < length);

            String value = (new String(chars)).intern();
            switch (state) {
                case 0:
                    decoded[index] = value;
                    index = 2;
                    encoded = "";
                    state = 1;
                    break;

                case 1:
                    decoded[index] = value;
                    index = 3;
                    encoded = "";
                    state = 2;
                    break;

                case 2:
                    decoded[index] = value;
                    index = 4;
                    encoded = "";
                    state = 3;
                    break;

                case 3:
                    decoded[index] = value;
                    index = 5;
                    encoded = "";
                    state = 4;
                    break;

                case 4:
                    decoded[index] = value;
                    index = 6;
                    encoded = "";
                    state = 5;
                    break;

                case 5:
                    decoded[index] = value;
                    index = 7;
                    encoded = "";
                    state = 6;
                    break;

                case 6:
                    decoded[index] = value;
                    index = 8;
                    encoded = "";
                    state = 7;
                    break;

                case 7:
                    decoded[index] = value;
                    break decode;

                default:
                    decoded[index] = value;
                    index = 1;
                    encoded = "";
                    state = 0;
                    break;
            }
        } while (true);
        strings = decoded;
        // Created after the table is filled, and before any static method can run, because class
        // initialization finishes first.
        lock = new Object();
    }
}
