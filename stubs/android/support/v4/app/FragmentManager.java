// Stand-in for android.support.v4.app.FragmentManager (support-v4): wraps the activity's platform FragmentManager.
package android.support.v4.app;

public class FragmentManager {
    final android.app.FragmentManager fm;

    public FragmentManager(android.app.FragmentManager fm) {
        this.fm = fm;
    }
}
