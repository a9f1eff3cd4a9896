// Stand-in for Google Play services' com.google.android.gms.common.api.Api (Play services cannot
// run here): the token of an API that a GoogleApiClient.Builder is given.
package com.google.android.gms.common.api;

public final class Api {
}
