/*
 * Gathers one app's device and package details into a single lazily created instance, for the
 * SDK's reporting code to read. `getInstance` hands out the shared object, and `init(Context)`
 * must run before its fields carry values. `init` opens a private preferences file and keeps a
 * generated UUID and a first-launch time there. It also reads package metadata, the IMEI when the
 * phone-state permission is held, a device-ID hash, a signing-certificate hash, locale, time zone,
 * build fields and screen size, then derives one device key. The static initializer fills the
 * string table that supplies log tags, preference keys and label text before any method uses it.
 */
package cn.jiguang.analytics.android.deviceinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.jiguang.analytics.android.SdkConfig;
import cn.jiguang.analytics.android.core.log.Logger;
import cn.jiguang.analytics.android.core.util.DigestUtil;

import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Collect device information.
 */
public final class DeviceInfo2 {
    /**
     * Lookup table of 39 text values built once by the static initializer; every log tag,
     * preference key, permission name and `toString` label is read from it by index.
     */
    private static final String[] strings;

    /**
     * Shared instance, created on the first `getInstance` call and reused afterwards.
     */
    private static DeviceInfo2 instance;

    /**
     * Set only at the very end of a successful `init`, so a call with a null context leaves it
     * false and a later call starts again from scratch.
     */
    private transient AtomicBoolean initialized = new AtomicBoolean(false);

    private String androidId;
    private String appName;
    private String device;
    private String deviceKey;
    private int screenWidth;
    private int screenHeight;
    private String packageName;
    private String platform;
    private String versionName;

    private String imei;
    private String osName;
    private String osVersion;
    private String model;
    private String language;
    private String timeZone;
    private String uuid;
    private String deviceIdHash;
    private String signatureHash;
    private String installKey;

    private String firstInstallTime;
    private int versionCode;
    private String launchTime;
    private String extraInfo;

    /**
     * Private so that instances come only through `getInstance`.
     */
    private DeviceInfo2() {
    }

    /**
     * Builds the instance on the first call and returns the same object on later calls; its fields
     * stay at their defaults until `init` has run.
     */
    public static DeviceInfo2 getInstance() {
        if (instance == null) {
            instance = new DeviceInfo2();
        }
        return instance;
    }

    /**
     * Assigned in `init`; until then it is null and `putString` writes nothing.
     */
    private SharedPreferences prefs;

    /**
     * Write a key/value string pair in SharedPreferences.
     *
     * @param key   key of the pair
     * @param value value of the pair
     */
    private void putString(String key, String value) {
        // Guards against calls made before `init` has opened the preferences file.
        if (this.prefs != null) {
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putString(key, value);
            // `apply` schedules the write in the background, so the in-memory field holds the
            // value even before the file is updated.
            editor.apply();
        }

    }

    /**
     * Returns null, after logging, when the package manager cannot find this app's own package;
     * `init` then leaves `appName` unset.
     */
    private static ApplicationInfo getApplicationInfo2(Context context) {
        ApplicationInfo applicationInfo = null;

        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(strings[0], strings[1], e);
        }

        return applicationInfo;
    }

    /**
     * Returns the first signing certificate of this app as a character string, or null when no
     * installed package matches this package name.
     */
    private static String getSignature(Context context) {
        // Flag 64 is `PackageManager.GET_SIGNATURES`; without it the `signatures` array would not
        // be filled in.
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(64);
        String signature = null;

        // Walks every installed package and stops at the first whose name equals this app's own.
        for (PackageInfo packageInfo : packageInfos) {
            if (packageInfo.packageName.equals(context.getPackageName())) {
                signature = packageInfo.signatures[0].toCharsString();
                break;
            }
        }
        return signature;
    }


    /**
     * Init device information
     *
     * @param context context
     */
    public final void init(Context context) {
        // A repeat call after a successful run returns at once, so the stored values are collected
        // only once per process.
        if (this.initialized.get()) {
            return;
        }

        // With a null context nothing is collected and the instance stays uninitialized.
        if (context != null) {
            // Init default SharedPreferences.

            this.prefs = context.getSharedPreferences(strings[0], Context.MODE_PRIVATE);

            // Init device ID.
            this.uuid = this.prefs.getString(strings[28], ""); // UUID set only once.
            // The UUID is generated only when the preference holds nothing, so the same value
            // survives later launches until the app's data is cleared.
            if (TextUtils.isEmpty(this.uuid)) {
                this.uuid = UUID.randomUUID().toString();
                putString(strings[28], this.uuid);
            }

            // Like the UUID, the launch time is written only on the first run: the milliseconds
            // value from that first call, as a decimal string, is kept from then on.
            this.launchTime = this.prefs.getString(strings[31], "");
            if (TextUtils.isEmpty(this.launchTime)) {
                this.launchTime = System.currentTimeMillis() + "";
                putString(strings[31], this.launchTime);
            }

            // The app label needs the `ApplicationInfo`; when the lookup returned null, `appName`
            // stays null.
            ApplicationInfo applicationInfo = getApplicationInfo2(context);
            if (applicationInfo != null) {
                this.appName = context.getPackageManager().getApplicationLabel(applicationInfo).toString();
            }

            // Any exception in this block is logged and skipped, so version code, version name and
            // install time may stay at their defaults.
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                this.versionCode = packageInfo.versionCode;
                this.versionName = packageInfo.versionName;
                this.firstInstallTime = packageInfo.firstInstallTime + "";

                // Keeps at most 30 characters; a 35-character version name becomes its first 30.
                if (this.versionName.length() > 30) {
                    this.versionName = this.versionName.substring(0, 30);
                }
            } catch (Exception e) {
                // Failure only logs; `init` continues with the remaining fields.
                Log.d(strings[0], strings[35]);
            }

            // Init IMEI.
            boolean permissionHoldByMe = context.getPackageManager().checkPermission(strings[36], context.getPackageName()) == PackageManager.PERMISSION_GRANTED;

            // The IMEI is read only when this package holds the permission named in the table;
            // otherwise it is set to empty rather than left null.
            if (permissionHoldByMe) {
                // The telephony service name comes from the table; a `SecurityException` from
                // `getDeviceId` is swallowed, leaving `imei` null, and the branch below turns that
                // null into an empty string.
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(strings[38]);
                try {
                    this.imei = telephonyManager.getDeviceId();
                } catch (SecurityException e) {
                }

                // After this branch `imei` is never null: either the returned ID or "".
                if (this.imei != null) {
                    Logger.d(strings[27], new StringBuilder(strings[37]).append(this.imei).toString());
                } else {
                    Logger.d(strings[27], strings[29]);
                    this.imei = "";
                }

            } else {
                Logger.d(strings[27], strings[25]);
                this.imei = "";
            }

            // The hash is computed only when `SdkConfig` enables it; otherwise `deviceIdHash`
            // stays null and the key choice below skips it.
            if (SdkConfig.collectDeviceIdHash) {
                this.deviceIdHash = DigestUtil.deviceIdHash(context, "");
            }

            // Only a non-empty certificate string is hashed; a null result leaves `signatureHash`
            // null.
            String signatureCode = getSignature(context);
            if (!TextUtils.isEmpty(signatureCode)) {
                this.signatureHash = DigestUtil.hash(signatureCode);
            }

            this.packageName = context.getPackageName();
            this.language = context.getResources().getConfiguration().locale.getLanguage();
            this.timeZone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);

            // Platform and OS name are fixed table values, while the OS version is the numeric API
            // level as a string.
            this.platform = strings[26];
            this.osVersion = Build.VERSION.SDK_INT + "";
            this.osName = strings[33];

            this.model = Build.MODEL;
            this.device = Build.DEVICE;

            // Reads a setting through `ConfigReader`, using two table entries as its arguments.
            this.installKey = ConfigReader.read(context, strings[34], strings[32]);

            // Any exception while reading the secure setting is ignored, so `androidId` stays null
            // here and is normalized just below.
            try {
                this.androidId = Settings.Secure.getString(context.getContentResolver(), strings[30]);
            } catch (Exception e) {
            }

            // Turning null into "" lets the key choice below treat a missing and a failed read
            // alike. For example, with no hash, an empty IMEI and an Android ID of "x1", the
            // device key becomes "x1". If all three are empty, the generated UUID is used.
            if (TextUtils.isEmpty(this.androidId)) {
                this.androidId = "";
            }

            // When no display metrics are returned, width and height stay 0.
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            if (displayMetrics != null) {
                this.screenWidth = displayMetrics.widthPixels;
                this.screenHeight = displayMetrics.heightPixels;
            }

            // Prefer the device ID hash, then the IMEI, then the Android ID, then the generated UUID.
            this.deviceKey = !TextUtils.isEmpty(this.deviceIdHash) ? this.deviceIdHash : (!TextUtils.isEmpty(this.imei) ? this.imei : (!TextUtils.isEmpty(this.androidId) ? this.androidId : this.uuid));

            // Marking the instance as initialized only after every field is filled means a failed
            // or partial run is not recorded as done.
            this.initialized.set(true);
        }

    }

    @Override
    public final String toString() {
        // Builds one brace-terminated line of every field, each label taken from the table. String
        // fields are followed by a closing quote, while the int fields (screen size and version
        // code) are appended without quotes; null fields appear as "null".
        return new StringBuilder(strings[22]).append(this.appName).append('\'').append(strings[20]).append(this.packageName).append('\'').append(strings[19]).append(this.signatureHash).append('\'').append(strings[8]).append(this.platform).append('\'').append(strings[12]).append(this.model).append('\'').append(strings[4]).append(this.installKey).append('\'').append(strings[15]).append(this.device).append('\'').append(strings[16]).append(this.screenWidth).append(strings[2]).append(this.screenHeight).append(strings[5]).append(this.androidId).append('\'').append(strings[18]).append(this.imei).append('\'').append(strings[24]).append(this.deviceIdHash).append('\'').append(strings[11]).append(this.extraInfo).append('\'').append(strings[10]).append(this.versionCode).append(strings[6]).append(this.versionName).append('\'').append(strings[17]).append(this.uuid).append('\'').append(strings[7]).append(this.deviceKey).append('\'').append(strings[21]).append(this.osName).append('\'').append(strings[3]).append(this.osVersion).append('\'').append(strings[9]).append(this.timeZone).append('\'').append(strings[14]).append(this.language).append('\'').append(strings[13]).append(this.firstInstallTime).append('\'').append(strings[23]).append(this.launchTime).append('\'').append('}').toString();
    }

    static {
        // Each pass of the outer loop turns one encoded string into text and stores it at `index`.
        // `state` decides where the next one goes, so the table is filled strictly in order from
        // slot 0 to slot 38.
        String[] decoded = new String[39];
        int index = 0;
        String encoded = "";
        // Starting at -1 routes the first pass to the default branch, which fills slot 0.
        int state = -1;
        decode:
        do {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            // Each character is XOR-ed with a five-value rolling key.
            do {
                char key;
                // The key depends only on the position modulo 5: positions 0 to 4 use 89, 99, 21,
                // 11 and 43, and position 5 reuses 89.
                switch (pos % 5) {
                    case 0:
                        key = 89;
                        break;

                    case 1:
                        key = 99;
                        break;

                    case 2:
                        key = 21;
                        break;

                    case 3:
                        key = 11;
                        break;

                    default:
                        key = 43;
                        break;
                }
                // XOR with the same key is its own inverse, so applying it once per character
                // restores the text.
                chars[pos] = (char) (key ^ chars[pos]);
                pos++;
            } while (pos < length);

            // Interning makes equal table entries share one `String` instance.
            String value = (new String(chars)).intern();
            // Case k stores into slot k+1 and moves on to slot k+2; for example, case 0 fills slot
            // 1 and sets the next target to slot 2.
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
                    index = 9;
                    encoded = "";
                    state = 8;
                    break;

                case 8:
                    decoded[index] = value;
                    index = 10;
                    encoded = "";
                    state = 9;
                    break;

                case 9:
                    decoded[index] = value;
                    index = 11;
                    encoded = "";
                    state = 10;
                    break;

                case 10:
                    decoded[index] = value;
                    index = 12;
                    encoded = "";
                    state = 11;
                    break;

                case 11:
                    decoded[index] = value;
                    index = 13;
                    encoded = "";
                    state = 12;
                    break;

                case 12:
                    decoded[index] = value;
                    index = 14;
                    encoded = "";
                    state = 13;
                    break;

                case 13:
                    decoded[index] = value;
                    index = 15;
                    encoded = "";
                    state = 14;
                    break;

                case 14:
                    decoded[index] = value;
                    index = 16;
                    encoded = "";
                    state = 15;
                    break;

                case 15:
                    decoded[index] = value;
                    index = 17;
                    encoded = "";
                    state = 16;
                    break;

                case 16:
                    decoded[index] = value;
                    index = 18;
                    encoded = "";
                    state = 17;
                    break;

                case 17:
                    decoded[index] = value;
                    index = 19;
                    encoded = "";
                    state = 18;
                    break;

                case 18:
                    decoded[index] = value;
                    index = 20;
                    encoded = "";
                    state = 19;
                    break;

                case 19:
                    decoded[index] = value;
                    index = 21;
                    encoded = "";
                    state = 20;
                    break;

                case 20:
                    decoded[index] = value;
                    index = 22;
                    encoded = "";
                    state = 21;
                    break;

                case 21:
                    decoded[index] = value;
                    index = 23;
                    encoded = "";
                    state = 22;
                    break;

                case 22:
                    decoded[index] = value;
                    index = 24;
                    encoded = "";
                    state = 23;
                    break;

                case 23:
                    decoded[index] = value;
                    index = 25;
                    encoded = "";
                    state = 24;
                    break;

                case 24:
                    decoded[index] = value;
                    index = 26;
                    encoded = "";
                    state = 25;
                    break;

                case 25:
                    decoded[index] = value;
                    index = 27;
                    encoded = "";
                    state = 26;
                    break;

                case 26:
                    decoded[index] = value;
                    index = 28;
                    encoded = "";
                    state = 27;
                    break;

                case 27:
                    decoded[index] = value;
                    index = 29;
                    encoded = "";
                    state = 28;
                    break;

                case 28:
                    decoded[index] = value;
                    index = 30;
                    encoded = "";
                    state = 29;
                    break;

                case 29:
                    decoded[index] = value;
                    index = 31;
                    encoded = "";
                    state = 30;
                    break;

                case 30:
                    decoded[index] = value;
                    index = 32;
                    encoded = "";
                    state = 31;
                    break;

                case 31:
                    decoded[index] = value;
                    index = 33;
                    encoded = "";
                    state = 32;
                    break;

                case 32:
                    decoded[index] = value;
                    index = 34;
                    encoded = "";
                    state = 33;
                    break;

                case 33:
                    decoded[index] = value;
                    index = 35;
                    encoded = "";
                    state = 34;
                    break;

                case 34:
                    decoded[index] = value;
                    index = 36;
                    encoded = "";
                    state = 35;
                    break;

                case 35:
                    decoded[index] = value;
                    index = 37;
                    encoded = "";
                    state = 36;
                    break;

                case 36:
                    decoded[index] = value;
                    index = 38;
                    encoded = "";
                    state = 37;
                    break;

                // State 37 fills slot 38, the last of the 39, and leaves both loops.
                case 37:
                    decoded[index] = value;
                    break decode;

                // Reached only on the first pass, while `state` is still -1; it fills slot 0 and
                // points the next pass at slot 1.
                default:
                    decoded[index] = value;
                    index = 1;
                    encoded = "";
                    state = 0;
                    break;
            }
        } while (true);
        // The table is published only after all 39 slots are filled.
        strings = decoded;
    }

}
