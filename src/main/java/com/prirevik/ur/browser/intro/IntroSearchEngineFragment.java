/*
 * Shows the search engines to choose from as a vertical RecyclerView of cards. Each onCreateView
 * rebuilds the list of nine SearchItem entries from drawables and string resources. It then hands
 * that list to a new SearchAdapter, which reports the tapped entry to IntroActivity. Fresco is
 * initialised with the activity before the list is set up.
 */
package com.prirevik.ur.browser.intro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirevik.ur.browser.R;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.ArrayList;
import java.util.List;

public class IntroSearchEngineFragment extends Fragment {

    private RecyclerView recyclerView;

    /**
     * Kept while the view is destroyed and recreated; addSearchs clears it before refilling it.
     */
    private List<SearchItem> searchs = new ArrayList<>();

    public static IntroSearchEngineFragment newInstance(String text) {
        IntroSearchEngineFragment f = new IntroSearchEngineFragment();
        Bundle b = new Bundle();
        b.putString("msg", text);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        addSearchs();
        View rootView = inflater.inflate(R.layout.fragment_intro_search_engines, container, false);
        // Called on every view creation, before the adapter is attached to the list.
        Fresco.initialize(getActivity());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.search_list);
        // A LinearLayoutManager lays the cards out vertically by default.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The context here is the host IntroActivity, and SearchAdapter casts it to that class
        // when a card is tapped.
        recyclerView.setAdapter(new SearchAdapter(searchs, getContext()));
        return rootView;
    }

    private void addSearchs() {
        // The view is created again after it was destroyed: the list is built anew, not appended
        searchs.clear();

        // The arguments are logo, country flag, search stars, privacy stars, description and
        // position, so this first entry has 3 search stars and 5 privacy stars. The last argument
        // equals the entry's index in this list, which is the value SearchAdapter compares with
        // its chosen index.
        searchs.add(new SearchItem(R.drawable.logo_qwant, R.drawable.ic_france, 3, 5, getResources().getString(R.string.onboarding_qwant_desc), 0));

        searchs.add(new SearchItem(R.drawable.logo_lilo, R.drawable.ic_france, 3, 4, getResources().getString(R.string.onboarding_lilo_desc), 1));

        searchs.add(new SearchItem(R.drawable.logo_startpage, R.drawable.ic_netherlands, 3, 5, getResources().getString(R.string.onboarding_startpage_desc), 2));

        searchs.add(new SearchItem(R.drawable.logo_duckduckgo, R.drawable.ic_united_states, 4, 4, getResources().getString(R.string.onboarding_duckduckgo_desc), 3));

        searchs.add(new SearchItem(R.drawable.logo_ecosia, R.drawable.ic_germany, 3, 3, getResources().getString(R.string.onboarding_ecosia_desc), 4));

        searchs.add(new SearchItem(R.drawable.logo_mojeek, R.drawable.ic_united_kingdom, 2, 5, getResources().getString(R.string.onboarding_mojeek_desc), 5));

        // The list order fixes the index each engine gets, and IntroActivity uses that index to
        // read search_engines_values.
        searchs.add(new SearchItem(R.drawable.logo_google, R.drawable.ic_united_states, 5, 1, getResources().getString(R.string.onboarding_google_desc), 6));

        searchs.add(new SearchItem(R.drawable.logo_bing, R.drawable.ic_united_states, 4, 1, getResources().getString(R.string.onboarding_bing_desc), 7));

        searchs.add(new SearchItem(R.drawable.logo_yahoo, R.drawable.ic_united_states, 3, 1, getResources().getString(R.string.onboarding_yahoo_desc), 8));

    }

}
