/*
 * Fetches APOD entries from the NASA API starting from a date 30 days back, parses the JSON array
 * into APODItem objects, and replaces the rows of the apod_items table with them. Any network,
 * HTTP or parse failure is only logged, and it leaves the table untouched. onPostExecute then asks
 * the activity to reload from the table and dismisses the progress dialog, whatever the outcome. A
 * single static instance is shared: newTask creates one only when none is held, and emptyTask must
 * clear it before a new one can be made.
 */
package com.dravetro.hubble.tasks;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dravetro.hubble.R;
import com.dravetro.hubble.activities.HubbleAPOD;
import com.dravetro.hubble.model.APODItem;
import com.dravetro.hubble.utility.DialogHelper;
import com.dravetro.hubble.utility.HubbleAPODDb;
import com.dravetro.hubble.utility.HubbleAsyncTask;
import com.dravetro.hubble.utility.HubbleDbHelper;
import com.dravetro.hubble.utility.HubbleUtility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APODDownloadTask extends HubbleAsyncTask<Void, Integer, Boolean> {

    private static final String TAG = "APODDownloadTask";
    private static final String NASA_API_URL = "https://api.nasa.gov/planetary/apod?";

    private HubbleAPOD mHubbleAPOD;
    /**
     * Shared by getTask, newTask and emptyTask. It stays set until emptyTask is called.
     */
    private static APODDownloadTask instance;
    /**
     * Stays null unless the HTTP status is 200 and the whole body parses, so every failure path
     * reaches the size check below with null.
     */
    List<APODItem> apodItems;


    public static APODDownloadTask getTask() {
        return instance;
    }

    /**
     * When an instance is already held, it is returned as is and the hubbleAPOD argument is
     * ignored.
     */
    public static APODDownloadTask newTask(HubbleAPOD hubbleAPOD) {
        if (instance == null) {
            instance = new APODDownloadTask(hubbleAPOD);
        }
        return instance;
    }

    public static void emptyTask() {
        instance = null;
    }

    public APODDownloadTask(HubbleAPOD hubbleAPOD) {
        this.mHubbleAPOD = hubbleAPOD;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Log.i(TAG, "task start");

        HttpURLConnection urlConnection = null;
        try {
            // Preuzmi API ključ iz resursa
            String apiKey = mHubbleAPOD.getString(R.string.nasa_api_key);

            // Generiši datum koji je mesec dana pre trenutnog datuma
            String startDate = HubbleUtility.getFormattedDateWithOffset(-30);

            // Konstruiši URL sa API ključem i start_date parametrom
            URL url = new URL(NASA_API_URL + "api_key=" + apiKey + "&start_date=" + startDate);

            // Otvori HTTP konekciju
            urlConnection = (HttpURLConnection) url.openConnection();
            // The timeouts are in milliseconds: 15 s for reads and 10 s to connect. A timeout
            // surfaces as an IOException below.
            urlConnection.setRequestMethod("GET");
            urlConnection.setReadTimeout(15000); // 15 sekundi timeout za čitanje
            urlConnection.setConnectTimeout(10000); // 10 sekundi timeout za povezivanje
            urlConnection.setRequestProperty("User-Agent", "HubbleSpaceCenter/1.0"); // Postavi User-Agent

            // Proveri HTTP odgovor
            int responseCode = urlConnection.getResponseCode();
            // Only a 200 response is read and parsed. Any other status is logged and leaves
            // apodItems null.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // Pročitaj odgovor
                InputStream inputStream = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder responseBuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    responseBuilder.append(line);
                }
                // The lines are joined without separators. This is harmless for JSON, since
                // newlines between tokens are insignificant.
                reader.close();
                inputStream.close();

                // Obradi JSON odgovor
                String jsonResponse = responseBuilder.toString();
                // A JSONException here aborts the parse before assignment, so no partial list is
                // kept.
                apodItems = parseJsonResponse(jsonResponse);
            } else {
                Log.e(TAG, "HTTP Error: " + responseCode + " " + urlConnection.getResponseMessage());
                // Zatvori ErrorStream ako postoji
                if (urlConnection.getErrorStream() != null) {
                    urlConnection.getErrorStream().close();
                }
            }
        } catch (IOException e) {
            // None of these three handlers rethrows, so each failure ends up returning false at
            // the bottom.
            Log.e(TAG, "IOException: " + (e.getMessage() != null ? e.getMessage() : "Unknown IO Error"), e);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException: " + (e.getMessage() != null ? e.getMessage() : "Unknown JSON Error"), e);
        } catch (Exception e) {
            Log.e(TAG, "Unexpected error: " + (e.getMessage() != null ? e.getMessage() : "Unknown Error"), e);
        } finally {
            // Zatvori HTTP konekciju
            if (urlConnection != null) {
                // Runs on both success and failure, once the connection has been opened.
                urlConnection.disconnect();
            }
        }

        // Proveri da li su preuzeti element NASA API-a
        if (apodItems != null && apodItems.size() > 0) {
            Log.i(TAG, "Number of articles " + apodItems.size());

            //očisti bazu
            SQLiteDatabase database = HubbleAPODDb.getDatabase(mHubbleAPOD).getWritableDatabase();
            // The table is cleared only after a non-empty download, so a failed fetch keeps the
            // previously stored entries visible.
            database.delete("apod_items", null, null);
            //napuni bazu
            HubbleDbHelper newsBaza = new HubbleDbHelper(database, apodItems, 1);
            // The insert uses the same writable database handle that the delete used.
            newsBaza.napuniAPODBazu();
            return true;
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // Runs even when doInBackground returned false, in which case the activity reloads
        // whatever rows are already stored.
        mHubbleAPOD.napuniAPOD();
        DialogHelper.dismissProgressDialog(mHubbleAPOD);
        Log.i(TAG, "task end " + aBoolean);
    }

    private List<APODItem> parseJsonResponse(String jsonResponse) throws JSONException {
        List<APODItem> itemList = new ArrayList<>();
        // The body must be a top-level JSON array. An object body, such as an API error, throws
        // JSONException here.
        JSONArray jsonArray = new JSONArray(jsonResponse);

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // Items keep the array's order.
            APODItem item = APODItem.fromJson(jsonObject);
            itemList.add(item);
        }

        return itemList;
    }
}
