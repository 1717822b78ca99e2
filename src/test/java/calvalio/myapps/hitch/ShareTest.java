/*
 * Tests the share menu on a badge screen opened from the grid. The menu has two entries. The VK
 * entry logs in through the VK SDK's service activity, records the user id and uploads the badge
 * drawn on white. The Twitter entry saves the badge through the media store when storage may be
 * written, deletes it once the composer returns, and shares text only when that permission is
 * denied. Native graphics mode makes the drawn bitmap's pixels readable.
 */
package calvalio.myapps.hitch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.vk.sdk.VKServiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    static MaterialDialog shareMenu(BadgeInfoActivity info) {
        info.findViewById(R.id.btn1BadgeInfo).performClick();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The dialog's rows appear only after layout, so the test waits until both exist before
     * clicking one.
     */
    static void choose(MaterialDialog menu, int item) throws Exception {
        RecyclerView items = menu.getRecyclerView();
        Launch.until(items, () -> items.getChildCount() == 2).getChildAt(item).performClick();
    }

    @Test
    public void shareMenuOffersVkAndTwitter() throws Exception {
        MaterialDialog menu = shareMenu(BadgeInfoTest.openBadge());
        assertEquals("Поделиться:", menu.getTitleView().getText().toString());
        assertEquals(Arrays.asList("Вконтакте", "Twitter"), menu.getItems());
    }

    @Test
    public void vkLoginWithATokenUploadsTheBadgeDrawnOnWhite() throws Exception {
        BadgeInfoActivity info = BadgeInfoTest.openBadge();
        choose(shareMenu(info), 0);
        // Choosing VK starts the SDK's login activity for a result, and the requested scopes must
        // include wall and photos.
        IntentForResult login = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(VKServiceActivity.class.getName(), login.intent.getComponent().getClassName());
        assertTrue(login.intent.getStringArrayListExtra("arg2").containsAll(Arrays.asList("wall", "photos")));
        // No user id is known before login.
        assertEquals(0, info.getMyId());

        // The private helper is called by reflection to check the bitmap that the upload uses.
        Method badge = BadgeInfoActivity.class.getDeclaredMethod("getNonTransparentBadge");
        badge.setAccessible(true);
        Bitmap onWhite = (Bitmap) badge.invoke(info);
        assertEquals(64, onWhite.getWidth());
        assertEquals(64, onWhite.getHeight());
        // Transparent parts of the badge turn white, so the corner is white while the centre keeps
        // the expected badge colour.
        assertEquals(Color.WHITE, onWhite.getPixel(0, 0));
        assertEquals(Color.rgb(239, 108, 0), onWhite.getPixel(32, 32));

        // Port 0 lets the system pick a free loopback port, which the proxy properties below point
        // at.
        try (ServerSocket vkServer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // VK's server can't be reached: requests go to this loopback proxy, which only reads them.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(vkServer.getLocalPort()));
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(vkServer.getLocalPort()));
            VKServiceActivity vk = Robolectric.buildActivity(VKServiceActivity.class, login.intent).setup().get();
            // The extra is fed in as the result of VK's login; the SDK parses the token and user
            // id 42 from it and finishes with a result.
            vk.onActivityResultPublic(login.requestCode, Activity.RESULT_OK,
                    new Intent().putExtra("extra-token-data", "access_token=token&user_id=42&expires_in=0"));
            assertTrue(vk.isFinishing());
            // Passing that result back to the badge screen is what records the user id.
            shadowOf(info).receiveResult(login.intent, shadowOf(vk).getResultCode(), shadowOf(vk).getResultIntent());
            assertEquals(42, info.getMyId());

            // Two requests reach it: VK's own visit tracking on a new login, and the badge's upload.
            vkServer.setSoTimeout(5000);
            // Each request arrives as an HTTPS CONNECT through the proxy; if fewer than two come,
            // accept times out after five seconds and the test fails.
            for (int i = 0; i < 2; i++) {
                try (Socket request = vkServer.accept()) {
                    // Only the request line is read and nothing is answered, so neither request
                    // gets a response.
                    String line = new BufferedReader(new InputStreamReader(request.getInputStream())).readLine();
                    assertEquals("CONNECT api.vk.com:443 HTTP/1.1", line);
                }
            }
        }
    }

    /**
     * The expected text is the badge's share line, CRLF, then the app link; a picture is attached
     * only when storage could be written.
     */
    static void assertTweet(Intent composer, boolean withPicture) {
        assertEquals(Intent.ACTION_SEND, composer.getAction());
        assertEquals("Я доехал автостопом до Казани на фуре!\r\nhttps://app-link.example", composer.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(withPicture, composer.hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void twitterWithStorageSavesTheBadgeAndCleansUpAfterTheComposer() throws Exception {
        // Storage permission is granted before the share, so the Twitter path can save the picture
        // at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BadgeInfoActivity info = BadgeInfoTest.openBadge();
        choose(shareMenu(info), 1);

        IntentForResult composer = shadowOf(info).getNextStartedActivityForResult();
        // The composer is started for a result with request code 17, and its return triggers the
        // cleanup checked below.
        assertEquals(17, composer.requestCode);
        assertTweet(composer.intent, true);
        Uri saved = composer.intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture is inserted into the media store's external images collection.
        assertTrue(saved.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));

        shadowOf(info).receiveResult(composer.intent, Activity.RESULT_OK, null);
        // After the composer returns, the saved picture is deleted, and it is the only deletion.
        assertEquals(Arrays.asList(saved), shadowOf(info.getContentResolver()).getDeletedUris());
    }

    @Test
    public void twitterWithoutStorageAsksForItThenSharesWithOrWithoutThePicture() throws Exception {
        BadgeInfoActivity info = BadgeInfoTest.openBadge();
        choose(shareMenu(info), 1);
        // Without the permission, nothing is shared yet; storage write access is requested first.
        ShadowActivity.PermissionsRequest asked = shadowOf(info).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);

        // A denial still shares, text only, and starts the composer plainly, not for a result.
        info.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTweet(shadowOf(info).getNextStartedActivity(), false);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once granted, the picture is saved and attached, and the composer is started for a
        // result so the picture can be cleaned up.
        info.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTweet(shadowOf(info).getNextStartedActivityForResult().intent, true);
    }
}
