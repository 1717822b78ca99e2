/*
 * Runs the branching story: loads all steps from a JSON asset, shows step 1001 first and, when an
 * action is clicked, rebuilds the list for the step that action refers to. Each step is rendered
 * by a new HitchRecyclerAdapter that also receives the badge list and status map taken from the
 * Intent. unlockBadge marks a badge in that map and saves the whole map as JSON in shared
 * preferences on a new thread.
 */
package calvalio.myapps.hitch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import calvalio.myapps.hitch.Adapters.HitchRecyclerAdapter;
import calvalio.myapps.hitch.Objects.ActionInHitch;
import calvalio.myapps.hitch.Objects.AllStepsOfStory;
import calvalio.myapps.hitch.Objects.BadgeResponse;
import calvalio.myapps.hitch.Objects.CurrentStepOfStory;
import calvalio.myapps.hitch.Utils.ActivityBase;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class HitchActivity extends ActivityBase implements HitchRecyclerAdapter.ItemClickListener {

    /**
     * Id of the step shown when the screen opens, compared against each step's string id parsed as
     * an integer.
     */
    private final int FIRST_HTCH_ID = 1001;

    private AllStepsOfStory mAllStepsOfStoryRepo;
    private RecyclerView mHitchRecycler;
    private HitchRecyclerAdapter mHitchAdapter;

    private HashMap<Integer, Boolean> badgesStatus;
    private ArrayList<BadgeResponse> badges;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quest);

        loadHitchRepoFromJson();
        Intent intent = getIntent();
        badgesStatus = (HashMap) intent.getSerializableExtra("hashmap");
        badges = (ArrayList<BadgeResponse>) intent.getSerializableExtra("badges");

        mHitchRecycler = (RecyclerView) findViewById(R.id.rvHitch);
        mHitchRecycler.setLayoutManager(new LinearLayoutManager(this));

        drawCurrentHitch(FIRST_HTCH_ID);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the adapter currently attached is destroyed; earlier ones were replaced in
        // drawCurrentHitch.
        mHitchAdapter.destroy();
    }

    private void drawCurrentHitch(int currentHitchId) {
        CurrentStepOfStory hitch = null;
        // Linear scan over the steps; if no id matches, hitch stays null and is handed to the
        // adapter as null.
        for (CurrentStepOfStory h : mAllStepsOfStoryRepo.getHitches()) {
            if (Integer.parseInt(h.getId()) == currentHitchId) {
                hitch = h;
                break;
            }
        }

        // A fresh adapter is built for each step, so the click listener is set on it every time.
        mHitchAdapter = new HitchRecyclerAdapter(this, hitch, badges, badgesStatus);
        mHitchAdapter.setClickListener(this);
        mHitchRecycler.setAdapter(mHitchAdapter);
    }

    private void loadHitchRepoFromJson() {
        Gson gson = new Gson();
        try {
            InputStream inputStream = getAssets().open("hitchNew.json");
            // available() is taken as the whole asset size and read in one call, then the bytes
            // are decoded as UTF-8.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            String json = new String(buffer, "UTF-8");

            mAllStepsOfStoryRepo = gson.fromJson(json, AllStepsOfStory.class);
            // A null result or missing step list becomes an IOException so it reaches the same
            // catch, which only prints the stack trace.
            if (mAllStepsOfStoryRepo == null || mAllStepsOfStoryRepo.getHitches() == null)
                throw new IOException("JSON parsing problem");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onItemClick(ActionInHitch action) {
        int currentHitchId = action.getRef();
        drawCurrentHitch(currentHitchId);
    }


    public void unlockBadge(Integer badgeId) {
        // Nothing is emitted; the block runs on a new thread, updates the map, serializes all of
        // it and commits it synchronously under the STATUSES key in the STATUSES preferences file.
        Observable.create(emitter -> {
            badgesStatus.put(badgeId, true);
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            String json = gson.toJson(badgesStatus);
            sharedPreferences = getSharedPreferences("STATUSES", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("STATUSES", json);
            editor.commit();
        })
                .subscribeOn(Schedulers.newThread())
                .subscribe();
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void finishActivity() {
        finish();
    }


    @Override
    public void onBackPressed()
    {
        // After the default back handling, MainActivity is started with CLEAR_TOP so it returns to
        // the top of the task.
        super.onBackPressed();
        finish();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // To clean up all activities
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }
}
