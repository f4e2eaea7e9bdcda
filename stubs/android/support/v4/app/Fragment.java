// Stand-in for android.support.v4.app.Fragment (support-v4): the platform Fragment does the work.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
