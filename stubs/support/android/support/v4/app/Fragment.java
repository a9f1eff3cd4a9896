// Stand-in for the Android support library's Fragment (com.android.support, served by no registry
// here). Glide 3.8.0 names it in Glide.with(...); no fragment of this app extends it.
package android.support.v4.app;

public class Fragment {
}
