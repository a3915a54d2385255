// Stand-in for Nielsen App SDK IAppNotifier: the SDK's event callback.
package com.nielsen.app.sdk;

public interface IAppNotifier {

    void onAppSdkEvent(long timestamp, int code, String description);
}
