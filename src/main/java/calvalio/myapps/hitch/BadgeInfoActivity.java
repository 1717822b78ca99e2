/*
 * Shows one badge described by the launching Intent (drawable name, title, text and share message)
 * with three buttons: share, close, and continue into the story screen. Sharing goes through a
 * chooser dialog to VK or Twitter. The VK path starts a login whose result arrives in
 * onActivityResult, then uploads the badge photo and posts it to the wall with the share text and
 * an app link. The Twitter path first secures the storage permission on API 23 and up, writes a
 * white-backed copy of the badge to MediaStore, hands its Uri to the tweet composer and deletes
 * the image when the composer returns. The badge status map and badge list are only carried
 * through so they can be forwarded to HitchActivity.
 */
package calvalio.myapps.hitch;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKScope;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKApiConst;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiLink;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKAttachments;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.model.VKWallPostResult;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import calvalio.myapps.hitch.Objects.BadgeResponse;
import calvalio.myapps.hitch.Utils.ActivityBase;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BadgeInfoActivity extends ActivityBase implements View.OnClickListener {

    private final int TWITTER_REQ_CODE = 17 ;  // Arbitrary number used to track a request.
    /**
     * These fields are filled from Intent extras in init; image_name is a drawable resource name,
     * resolved with getIdentifier both for display and for sharing.
     */
    private String image_name;
    private String title;
    private String text;
    private String share;
    /**
     * Content Uri of the image written for the current tweet; set in twitterSend and read in
     * onActivityResult to delete that image.
     */
    private Uri shareImagePath;

    /**
     * Received from the launching Intent and passed unchanged to HitchActivity by the third
     * button.
     */
    private HashMap<Integer, Boolean> badgesStatus;
    private ArrayList<BadgeResponse> badges;
    /**
     * False when the extra is absent; it decides whether the third button is shown and whether
     * closing returns to MainActivity.
     */
    private Boolean calledFromGame;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        setContentView(R.layout.activity_badge_info);
        Intent intent = getIntent();
        image_name = intent.getStringExtra("image_name");
        title = intent.getStringExtra("title");
        text = intent.getStringExtra("text");
        share = intent.getStringExtra("share");
        calledFromGame = intent.getBooleanExtra("calledFromGame", false);

        // Unchecked casts: the extras must have been put as a HashMap and an ArrayList of
        // BadgeResponse, otherwise a ClassCastException is thrown here.
        badgesStatus = (HashMap) intent.getSerializableExtra("hashmap");
        badges = (ArrayList<BadgeResponse>) intent.getSerializableExtra("badges");

        setView();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void setView() {
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;


        ImageView ivBadgeInfoBadge = (ImageView) findViewById(R.id.ivBadgeInfoBadge);
        TextView tvBadgeInfoTitle = (TextView) findViewById(R.id.tvBadgeInfoTitle);
        TextView tvBadgeInfoText = (TextView) findViewById(R.id.tvBadgeInfoText);
        TextView btn1BadgeInfo = (TextView) findViewById(R.id.btn1BadgeInfo);
        btn1BadgeInfo.setOnClickListener(this);
        TextView btn2BadgeInfo = (TextView) findViewById(R.id.btn2BadgeInfo);
        btn2BadgeInfo.setOnClickListener(this);
        TextView btn3BadgeInfo = (TextView) findViewById(R.id.btn3BadgeInfo);
        btn3BadgeInfo.setOnClickListener(this);

        // Badge image height is three quarters of the screen width, e.g. a 1080 px wide screen
        // gives 810 px.
        ivBadgeInfoBadge.getLayoutParams().height = (int) (width * 0.75);

        if (!calledFromGame) {
            // Outside the game flow there is no story to continue to, so the third button is
            // removed from the layout.
            btn3BadgeInfo.setVisibility(View.GONE);
        }

        // getIdentifier returns 0 when no drawable has this name.
        int id = getResources().getIdentifier("drawable/" + image_name, null, getPackageName());
        ivBadgeInfoBadge.setImageResource(id);

        tvBadgeInfoTitle.setText(title);
        tvBadgeInfoText.setText(text);
    }

    void showSelectActionProviderDialog() {
        // Item positions map to the switch cases below, 0 to VK and 1 to Twitter, so reordering
        // the items requires reordering the cases.
        new MaterialDialog.Builder(this)
                .title("Поделиться:")
                .items("Вконтакте", "Twitter")
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        switch (which){
                            case 0: shareVk(); break;
                            case 1: shareTwitter(); break;
                        }
                    }
                })
                .show();
    }

    /**
     * Form-style encoding in UTF-8, so spaces become plus signs; the catch branch returns an empty
     * string.
     */
    private String urlEncode(String s) {
        String s1;
        try {
            s1 = URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.d("wtf", "UTF-8 should always be supported", e);
            s1 = "";
        }
        return s1;
    }

    void otherShareProvidersShareIntent() {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        // Builds an android.resource Uri from the package name and the same drawable name used in
        // setView.
        Uri imageUri = Uri.parse("android.resource://" + getPackageName() + "/drawable/" + image_name);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, share + "\r\nhttp://app-site.example");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        startActivity(Intent.createChooser(shareIntent , "Поделиться:"));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn1BadgeInfo:
                showSelectActionProviderDialog();
                break;
            case R.id.btn2BadgeInfo:
                // Finishes first; when launched from the game, brings MainActivity back to the
                // top, clearing activities above it, and passes a marker extra under the
                // showDisableDialogForce key.
                finish();
                if (calledFromGame) {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("showDisableDialogForce", "showDisableDialogForce");
                    startActivity(intent);
                }
                break;
            case R.id.btn3BadgeInfo:
                // Finishes and opens HitchActivity, forwarding the status map and badge list under
                // the same keys they were read from.
                finish();

                Intent intent = new Intent(this, HitchActivity.class);
                intent.putExtra("hashmap", badgesStatus);
                intent.putExtra("badges", badges);

                startActivity(intent);

                break;
        }
    }

    void shareVk() {
        String[] scope = {VKScope.WALL, VKScope.PHOTOS};
        // Login opens VK authorization and its outcome comes back through onActivityResult; PHOTOS
        // is needed for the upload and WALL for the post.
        VKSdk.login(this, scope);
    }

    void shareTwitter()
    {
        // From API 23 the storage permission must be granted at runtime because the picture is
        // written to MediaStore.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED){
                twitterSend(true);
            }else {
                // Request code 1 is not checked in onRequestPermissionsResult, which handles every
                // permission result the same way.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }

        }
        else {
            twitterSend(true);
        }
    }




    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // On grant, shareTwitter checks again and now sends with the picture; on denial or an
        // empty result the tweet goes out text-only.
        if (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
            shareTwitter();
        }else{
            twitterSend(false);
        }
    }

    void twitterSend(boolean withPicture){

        // The link follows a CRLF so it starts a new line after the share text.
        final String gameUrl = "\r\nhttps://app-link.example";

        if (withPicture)
        {
            Log.d("SharingImage", "share With Pucture" );
            Bitmap badgeBitmap = getNonTransparentBadge();
            // Stored so onActivityResult can delete the image once the composer returns.
            shareImagePath = getImageUri(this, badgeBitmap);

            Intent i = new TweetComposer.Builder(this)
                    .text(share + gameUrl).image(shareImagePath)
                    .createIntent();

            // Started for result with TWITTER_REQ_CODE so the cleanup in onActivityResult runs;
            // the text-only path uses show() and needs no cleanup.
            startActivityForResult(i, TWITTER_REQ_CODE);
        }
        else
        {
            Log.d("SharingImage", "share without picture" );
            final TweetComposer.Builder builder = new TweetComposer.Builder(this)
                    .text(share + gameUrl);
            builder.show();
        }



    }

    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage stores the bitmap in the shared image gallery and returns its content Uri as
        // a string, or null when it fails; then null is returned and the tweet has no picture.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        Log.d("SharingImage", "string value of path: " + path);
        return path != null ? Uri.parse(path) : null;

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // VKSdk.onActivityResult returns true when the result belongs to its login, and only
        // otherwise is super called; the Twitter cleanup below runs in both cases.
        if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                // After a successful login the white-backed badge is uploaded and posted with the
                // share text.
                loadPhotoToMyWall(getNonTransparentBadge(), share);
            }

            @Override
            public void onError(VKError error) {

            }
        })) {
            super.onActivityResult(requestCode, resultCode, data);
        }



        // Removes the saved image from MediaStore through its content Uri, then tries three ways to
        // remove a file: the external storage root joined with the Uri path, then its canonical
        // file, then an app-private file with the same name. Nothing was saved when the Uri is null.
        if (requestCode == TWITTER_REQ_CODE && shareImagePath != null) {
            Log.d("SharingImage", "time to delete file " + shareImagePath);
            getContentResolver().delete(shareImagePath, null, null);
            String root = Environment.getExternalStorageDirectory().toString();
            File file = new File(root + shareImagePath.getPath());
            Log.d("SharingImage", "now " +  root + shareImagePath.getPath() + " ixists : " + file.exists());
            file.delete();

            if(file.exists()){
                try {
                    file.getCanonicalFile().delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if(file.exists()){
                    getApplicationContext().deleteFile(file.getName());
                }
            }
            Log.d("SharingImage", "File exists : " + file.exists());
        }



    }



    /**
     * Adds the app link to the given attachments, then posts them with the message to the wall of
     * the given owner id; the empty listener leaves success and failure unreported.
     */
    void makePost(VKAttachments att, String msg, int id) {
        VKApiLink applicationLink = new VKApiLink();
        applicationLink.url = "https://app-link.example";
        att.add(applicationLink);

        VKParameters parameters = new VKParameters();

        parameters.put(VKApiConst.OWNER_ID, String.valueOf(id));
        parameters.put(VKApiConst.ATTACHMENTS, att);
        parameters.put(VKApiConst.MESSAGE, msg);

        VKRequest post = VKApi.wall().post(parameters);
        post.setModelClass(VKWallPostResult.class);
        post.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {

            }

            @Override
            public void onError(VKError error) {
            }
        });
    }

    void loadPhotoToMyWall(Bitmap photo, final String msg) {
        // Uploads the badge as JPEG at quality 0.9 for the current user with group id 0; on
        // completion the first photo of the parsed response becomes the attachment of a new post.
        VKRequest request = VKApi.uploadWallPhotoRequest(new VKUploadImage(photo, VKImageParameters.jpgImage(0.9f)), getMyId(), 0);
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                VKApiPhoto photoModel = ((VKPhotoArray) response.parsedModel).get(0);
                makePost(new VKAttachments(photoModel), msg, getMyId());
            }

            @Override
            public void onError(VKError error) {
                // Error
                System.out.println(error);
            }
        });
    }

    int getMyId() {
        VKAccessToken vkAccessToken = VKAccessToken.currentToken();
        // The token's user id is parsed as an int; without a current token the result is 0.
        return vkAccessToken != null ? Integer.parseInt(vkAccessToken.userId) : 0;
    }

    /**
     * Flattens the badge onto white, since JPEG has no alpha: a white bitmap of the badge size is
     * drawn first, then the badge over it with identity matrices, so transparent pixels come out
     * white in the upload and the tweet image.
     */
    private Bitmap getNonTransparentBadge() {
        int id = getApplicationContext().getResources().getIdentifier("drawable/" + image_name, null, getApplicationContext().getPackageName());
        Bitmap transparentBadge = BitmapFactory.decodeResource(getApplicationContext().getResources(), id);
        Bitmap whiteBackgroungBadge = Bitmap.createBitmap(transparentBadge.getWidth(),
                transparentBadge.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(whiteBackgroungBadge);
        canvas.drawColor(Color.WHITE);

        Bitmap bmOverlay = Bitmap.createBitmap(transparentBadge.getWidth(),
                transparentBadge.getHeight(),
                transparentBadge.getConfig());
        canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(whiteBackgroungBadge, new Matrix(), null);
        canvas.drawBitmap(transparentBadge, new Matrix(), null);
        return bmOverlay;
    }
}
