/** Stand-in for the ironSource SDK (not served by any registry): the demand-only banner view. */
package com.ironsource.mediationsdk.demandOnly;

import android.app.Activity;
import android.widget.FrameLayout;

public class ISDemandOnlyBannerLayout extends FrameLayout {
    private ISDemandOnlyBannerListener listener;

    public ISDemandOnlyBannerLayout(Activity activity) { super(activity); }

    public ISDemandOnlyBannerListener getBannerDemandOnlyListener() { return listener; }

    public void setBannerDemandOnlyListener(ISDemandOnlyBannerListener listener) { this.listener = listener; }

    public void removeBannerListener() { listener = null; }
}
