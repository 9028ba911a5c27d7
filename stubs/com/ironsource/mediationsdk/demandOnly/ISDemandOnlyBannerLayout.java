/** Stand-in for the ironSource SDK (not served by any registry): the demand-only banner view. */
package com.ironsource.mediationsdk.demandOnly;

import android.app.Activity;
import android.widget.FrameLayout;
import com.ironsource.mediationsdk.ISBannerSize;

public class ISDemandOnlyBannerLayout extends FrameLayout {
    private ISDemandOnlyBannerListener listener;
    private final ISBannerSize size;

    public ISDemandOnlyBannerLayout(Activity activity, ISBannerSize size) { super(activity); this.size = size; }

    public ISBannerSize getSize() { return size; }

    public ISDemandOnlyBannerListener getBannerDemandOnlyListener() { return listener; }

    public void setBannerDemandOnlyListener(ISDemandOnlyBannerListener listener) { this.listener = listener; }

    public void removeBannerListener() { listener = null; }
}
