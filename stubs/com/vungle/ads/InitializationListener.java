/** Stand-in for the Vungle SDK (not served by any registry): the init callback. */
package com.vungle.ads;

public interface InitializationListener {
    void onSuccess();
    void onError(VungleError error);
}
