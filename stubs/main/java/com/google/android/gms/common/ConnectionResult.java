// Stand-in for the location client's connection result (not served): why a client could not
// connect. The stand-in client always connects, so none is made.
package com.google.android.gms.common;

public class ConnectionResult {
}
