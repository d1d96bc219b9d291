// Stand-in for the in-app update library's Constants: the update modes.
package eu.dkaratzas.android.inapp.update;

public class Constants {

    public enum UpdateMode { FLEXIBLE }
}
