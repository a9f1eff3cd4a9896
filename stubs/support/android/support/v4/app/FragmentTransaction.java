/*
 * Stand-in for android.support.v4.app.FragmentTransaction of the Android support library (not
 * served by the registries reachable here), named by Glide 3; see Fragment.java in this folder.
 */
package android.support.v4.app;

public abstract class FragmentTransaction {

	public abstract FragmentTransaction add(Fragment fragment, String tag);

	public abstract int commitAllowingStateLoss();
}
