package com.lorriza.apph.tips.gcm;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * If the token will be updated, this class will request an update.
 */

public class TweddleInstanceIDListenerService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh()
    {
        super.onTokenRefresh();

        this.startObtainGCMToken();
    }

    private void startObtainGCMToken()
    {
        TweddleGCMHandler gcm = new TweddleGCMHandler();
        // A null callback means the new token is only sent to the server.
        gcm.obtainToken(this, null);
    }
}
