/*
 * Runs the start screen: it shows a loading screen, then reads the badge definitions from a JSON
 * asset on a background thread, merges them into badge statuses kept in SharedPreferences, and
 * shows the badges in a three-column grid. Unlocked badges open BadgeInfoActivity when tapped,
 * while locked ones show a toast. The start-game button passes the status map and badge list to
 * HitchActivity. Every restart recreates the activity, so the loading and merging run again and
 * the grid is rebuilt from the stored statuses.
 */
package calvalio.myapps.hitch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.HashMap;

import calvalio.myapps.hitch.Adapters.BadgeRecyclerAdapter;
import calvalio.myapps.hitch.Objects.BadgeResponse;
import calvalio.myapps.hitch.Objects.ResultResponse;
import calvalio.myapps.hitch.Utils.ActivityBase;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends ActivityBase
{
    private RecyclerView recyclerViewBadges;
    private BadgeRecyclerAdapter badgeAdapter;
    private ResultResponse result;
    private HashMap<Integer, Boolean> badgesStatus;
    private SharedPreferences sharedPreferences;
    private FillDataAsynch fillDataAsynch;

    /**
     * Sequences startup across threads: onPreExecute and onPostExecute run on the UI thread around
     * the asset parse in doInBackground. result is therefore only read after fillData has
     * finished, and the task also serves as the grid's click listener.
     */
    private class FillDataAsynch extends AsyncTask<Void, Void, Void> implements BadgeRecyclerAdapter.ItemClickListener
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Sets the default font before any layout is inflated, so text in the loading screen
            // and the main layout gets it through the Calligraphy-wrapped context set in
            // attachBaseContext.
            CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                    .setDefaultFontPath("AvenirNextCyr-Regular.otf")
                    .setFontAttrId(R.attr.fontPath)
                    .build()
            );
            setContentView(R.layout.loadscreen);

            ImageView iv = (ImageView) findViewById(R.id.ivLoading);

            Picasso
                    .with(getApplicationContext())
                    .load(R.drawable.launchimage)
                    .fit()
                    .centerCrop()
                    .into(iv);
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            fillData();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);

            setContentView(R.layout.activity_main);

            recyclerViewBadges = (RecyclerView) findViewById(R.id.rvBadges);
            recyclerViewBadges.setLayoutManager(new GridLayoutManager(getBaseContext(), 3));

            // Loads the stored statuses first, then adds any badge ids not yet stored, so the map
            // has an entry for every badge in the asset before the adapter reads it.
            badgesStatus = spIntoMap();
            addNewBadgesInMap();

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;

            badgeAdapter = new BadgeRecyclerAdapter(getBaseContext(), result.getBadges(), badgesStatus, width);
            badgeAdapter.setClickListener(this);
            recyclerViewBadges.setAdapter(badgeAdapter);

        }

        @Override
        public void onItemClick(View view, int position)
        {
            // The unboxing is valid for any badge from the asset, because addNewBadgesInMap has
            // given every such id an entry.
            if (badgesStatus.get(badgeAdapter.getItem(position).getId()))
            {
                Intent intent = new Intent(MainActivity.this.getApplicationContext(), BadgeInfoActivity.class);
                intent.putExtra("image_name", badgeAdapter.getItem(position).getImageName());
                intent.putExtra("title", badgeAdapter.getItem(position).getTitle());
                intent.putExtra("text", badgeAdapter.getItem(position).getText());
                intent.putExtra("share", badgeAdapter.getItem(position).getShare());
                intent.putExtra("calledFromGame", false);
                startActivity(intent);
            }
            else
            {
                Toast.makeText(getBaseContext(), "Достижение еще не открыто!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        fillDataAsynch = new FillDataAsynch();
        fillDataAsynch.execute();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        if (intent.hasExtra("showDisableDialogForce"))
        {
            // The new intent replaces the current one only when it carries that extra, so later
            // getIntent calls see it; other intents leave the original in place.
            setIntent(intent);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    //После того как заполнили данными из JSON, закидываем каждый новый бэдж со статусом false в мапу и сохраняем её в SP.
    private void addNewBadgesInMap()
    {
        if(result != null)
        for (BadgeResponse b : result.getBadges())
        {
            // Existing entries are kept, so unlocked badges stay unlocked; only unseen ids are
            // added as locked.
            if(!badgesStatus.containsKey(b.getId()))
            {
             badgesStatus.put(b.getId(),false);
            }
        }

        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        // Gson writes integer keys as strings, for example {"3": true}; spIntoMap reads them back
        // with a typed token.
        String json = gson.toJson(badgesStatus);
        sharedPreferences = getSharedPreferences("STATUSES", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("STATUSES", json);
        // commit writes synchronously, so the statuses are stored before the grid and the game
        // read them.
        editor.commit();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (badgeAdapter != null) badgeAdapter.destroy();
    }


    @Override
    protected void onRestart()
    {
        super.onRestart();
        Log.d(this.getClass().toString(), "onRestart launched ");
        // Recreating reruns onCreate, so the statuses are reloaded from SharedPreferences,
        // including any written while this activity was stopped.
        recreate();
    }

    private void fillData()
    {
        Gson gson = new Gson();
        try
        {
            InputStream inputStream = getAssets().open("badgesNew.json");

            // Sizes the buffer from available() and reads the asset in one call before decoding it
            // as UTF-8.
            int size = inputStream.available();
            byte[] buffer = new byte[size];

            inputStream.read(buffer);
            inputStream.close();

            String json = new String(buffer, "UTF-8");

            // If opening or parsing fails, the exception is only printed and result keeps its
            // previous value.
            result = gson.fromJson(json, ResultResponse.class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public void btnStartGameClick(View view)
    {
        Intent intent = new Intent(this, HitchActivity.class);
        intent.putExtra("hashmap", badgesStatus);
        intent.putExtra("badges", result.getBadges());
        startActivity(intent);
    }

    //Загружаем статусы бэджей из SP в мапу, если их там нет - возвращаем пустую мапу.
    private HashMap<Integer, Boolean> spIntoMap()
    {
        HashMap<Integer, Boolean> statuses;
        Gson gson = new Gson();
        sharedPreferences = getSharedPreferences("STATUSES", MODE_PRIVATE);
        String json = sharedPreferences.getString("STATUSES", "");
        if (!json.equals(""))
        {
            Log.d(this.getClass().getSimpleName(), "В SP есть бэджи");
            // The TypeToken keeps the key and value types, so the JSON string keys come back as
            // Integer ids rather than strings.
            Type type = new TypeToken<HashMap<Integer, Boolean>>(){}.getType();
            statuses = gson.fromJson(json, type);
            return statuses;
        }
        else
        {
            // With nothing stored yet, an empty map is returned so addNewBadgesInMap can mark
            // every badge as locked.
            statuses = new HashMap<>();
            return statuses;
        }
    }


}
