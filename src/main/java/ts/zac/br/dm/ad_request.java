/*
 * Sets a fixed list of test device ids as the global MobileAds request configuration and then
 * returns a plain AdRequest. Every call sets that configuration again before building the request.
 */
package ts.zac.br.dm;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.Arrays;
import java.util.List;

class ad_request {

    public static AdRequest get_adRequest() {

        // test devices
        List<String> testDevices = Arrays.asList(
                "BECC7F3B1DBAD77BBE8D25D0088A2BFB",
                "F3A30611E8C8EAA59FB88D7BC7E9BB71",
                "6C4F5FFCC3890C54306EBAC79F07F63F");
        RequestConfiguration requestConfiguration = new
                RequestConfiguration.Builder().setTestDeviceIds(testDevices).build();

        // Set before the request is built, so ads requested on the listed devices are served as
        // test ads.
        MobileAds.setRequestConfiguration(requestConfiguration);

        return new AdRequest.Builder()
                .build();
    }
}
