/*
 * Opens with the search field already expanded. Each submitted query starts SearchedVideoListing
 * with the query text in the "QUERY" extra, and the back arrow closes the screen.
 */
package com.pridara.productions.tubego.default_videos;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pridara.productions.tubego.BaseActivity;
import com.pridara.productions.tubego.R;

/**
 * Takes a query in the Toolbar's search field and opens SearchedVideoListing with it.
 */
public class SearchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar mToolbar = getActionBarToolbar();
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SearchView searchView = (SearchView) findViewById(R.id.searchView);
        // Not iconified means the field shows expanded at once instead of as a search icon.
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent intent = new Intent(SearchActivity.this, SearchedVideoListing.class);
                intent.putExtra("QUERY", query);
                // This screen is not finished, so Back from the results returns to it.
                startActivity(intent);
                // Returning true marks the submit as handled, so SearchView does not also run its
                // default search action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }
}
