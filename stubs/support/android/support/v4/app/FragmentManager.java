/*
 * Stand-in for android.support.v4.app.FragmentManager of the Android support library (not served
 * by the registries reachable here), named by Glide 3; see Fragment.java in this folder.
 */
package android.support.v4.app;

public abstract class FragmentManager {

	public abstract FragmentTransaction beginTransaction();

	public abstract Fragment findFragmentByTag(String tag);
}
