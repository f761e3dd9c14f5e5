/*
 * Hosts a pull-to-refresh area that asks MainActivity to list cars again on swipe, and calls
 * MainActivity.start() each time the fragment starts.
 */
package ae.zendavik.adparking;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TabFragment3 extends Fragment {

    SwipeRefreshLayout mySwipeRefreshLayout;

    /**
     * Runs on every start, not only the first, so start() is called again whenever the fragment is
     * started after being stopped.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((MainActivity)getActivity()).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.tab_fragment_3, container, false);

        mySwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        mySwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorFabStop);
        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        ((MainActivity)getActivity()).listCars();

                        // The refresh indicator is cleared on a fixed 1000 ms timer on this
                        // thread's looper; it does not wait for listCars to finish.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mySwipeRefreshLayout.setRefreshing(false);
                            }
                        }, 1000);
                    }
                }
        );

        return view;
    }
}
