// Stand-in for the in-app update library's InAppUpdateStatus: with no app store here, nothing is ever downloaded.
package eu.dkaratzas.android.inapp.update;

public class InAppUpdateStatus {

    public boolean isDownloaded() {
        return false;
    }
}
