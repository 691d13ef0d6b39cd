// Stand-in for the location client's API key (not served): names an API that a client is built with.
package com.google.android.gms.common.api;

public final class Api {
}
