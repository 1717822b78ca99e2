/*
 * Application subclass that initializes the VK and Twitter SDKs once, when the process starts and
 * before any activity is created.
 */
package calvalio.myapps.hitch.Singletones;

import android.app.Application;

import com.twitter.sdk.android.core.Twitter;
import com.vk.sdk.VKSdk;

public class App extends Application {

    public boolean once = false;

    @Override
    public void onCreate() {
        super.onCreate();

        VKSdk.initialize(this);
        Twitter.initialize(this);


    }

}
