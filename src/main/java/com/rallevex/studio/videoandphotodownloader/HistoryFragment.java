/*
 * Builds the History tab as a single ListView. Its adapter is kept in a static field, so Download
 * and the tests can reach the adapter of the most recently created view.
 */
package com.rallevex.studio.videoandphotodownloader;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Lists the saved files. HistoryAdapter.update() refreshes the static adapter after each save.
 */
public class HistoryFragment extends Fragment {
    public static HistoryAdapter historyAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_history, container, false);
        // A new adapter is made each time the view is created, replacing the previous static
        // reference.
        historyAdapter = new HistoryAdapter(getActivity());
        listView.setAdapter(historyAdapter);
        return listView;
    }
}
