// Stand-in for the Bigo Ads SDK: it keeps the consent and the start it is given, and reports the
// start as finished later on the main looper, as the SDK does.
package sg.bigo.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import sg.bigo.ads.api.AdConfig;

import java.util.HashMap;
import java.util.Map;

public class BigoAdSdk {
    public interface InitListener {
        void onInitialized();
    }

    private static final Map<ConsentOptions, Boolean> sConsent = new HashMap<>();
    private static Context sContext;
    private static AdConfig sConfig;

    public static void initialize(Context context, AdConfig config, InitListener listener) {
        sContext = context;
        sConfig = config;
        new Handler(Looper.getMainLooper()).post(listener::onInitialized);
    }

    public static void setUserConsent(Context context, ConsentOptions option, boolean consent) {
        sConsent.put(option, consent);
    }

    public static Boolean getUserConsent(ConsentOptions option) {
        return sConsent.get(option);
    }

    public static Context getInitializedContext() {
        return sContext;
    }

    public static AdConfig getConfig() {
        return sConfig;
    }
}
