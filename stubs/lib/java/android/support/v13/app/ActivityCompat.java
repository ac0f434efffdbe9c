// Stand-in for support-v13's android.support.v13.app.ActivityCompat (not served): the v4
// ActivityCompat, whose static requestPermissions(Activity, String[], int) it inherits.
package android.support.v13.app;

public class ActivityCompat extends android.support.v4.app.ActivityCompat {
    protected ActivityCompat() {
    }
}
