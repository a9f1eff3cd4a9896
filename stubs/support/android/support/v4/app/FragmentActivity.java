// Stand-in for the Android support library's FragmentActivity (com.android.support, served by no
// registry here). Glide 3.8.0 names it in Glide.with(...) and tests `instanceof` against it; no
// activity of this app extends it.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
