/*
 * Shows the location groups handed over in the intent and lets the user pick one. A pick stores
 * its id, name and reverse-UID flag in the app's shared preferences and opens search with the
 * group as an extra. Back removes the stored id and name, but not the reverse-UID flag. The list
 * is rebuilt from the intent on every resume.
 */
package com.garbevia.cashless.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.cashless.R;
import com.garbevia.cashless.models.LocationGroup;
import com.garbevia.cashless.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class LocationGroupListActivity extends BaseActivity {

    @BindView(R.id.list_location_group)
    ListView eventsView;

    /**
     * The adapter is given this same list, so changing it and calling notifyDataSetChanged updates
     * the view.
     */
    private List<LocationGroup> locationGroups;
    private ArrayAdapter<LocationGroup> arrayAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_location_group_list;
    }

    @Override
    protected void buildScreen() {
        ButterKnife.bind(this);

        locationGroups = new ArrayList<>();
        // ArrayAdapter fills each row of item_list_view with the group's toString text.
        arrayAdapter = new ArrayAdapter<LocationGroup>(this, R.layout.item_list_view, locationGroups);
        eventsView.setAdapter(arrayAdapter);
        eventsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes this list directly, since the adapter shows it in the same
                // order.
                LocationGroup lg = locationGroups.get(position);
                // Store location group values in SharedPreferences
                SharedPreferences sharedPreferences =
                        getSharedPreferences(Constants.SHARED_PREF_FILE_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putLong(Constants.SHARED_PREF_LOCATION_GROUP_ID, lg.getId());
                editor.putString(Constants.SHARED_PREF_LOCATION_GROUP_NAME, lg.getName());
                editor.putBoolean(Constants.SHARED_PREF_REVERSE_UID_ENABLED, lg.isReverseUIDEnabled());
                // apply updates the in-memory preferences at once and writes to disk later, so the
                // search screen already sees these values.
                editor.apply();

                Intent search = new Intent(LocationGroupListActivity.this, SearchActivity.class);
                search.putExtra("location_group", lg);
                startActivity(search);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared first so that each resume, such as returning from search, does not add the
        // groups a second time.
        locationGroups.clear();
        List<LocationGroup> lgs = getIntent().getParcelableArrayListExtra(Constants.EXTRA_LOCATION_GROUPS);
        locationGroups.addAll(lgs);
        arrayAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Clear cached values
        SharedPreferences sharedPreferences =
                getSharedPreferences(Constants.SHARED_PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Only id and name are removed; the reverse-UID flag keeps its last stored value.
        editor.remove(Constants.SHARED_PREF_LOCATION_GROUP_ID);
        editor.remove(Constants.SHARED_PREF_LOCATION_GROUP_NAME);
        editor.apply();
        super.onBackPressed();
    }
}
