/*
 * Callbacks marking when a load starts and when it finishes.
 */
package ie.calronia.ptsbandroid.accounts;

public interface LoadStateListener {
    void onLoadStarted();
    void onLoadFinished();
}
