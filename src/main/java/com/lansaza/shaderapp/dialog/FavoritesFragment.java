package com.lansaza.shaderapp.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansaza.shaderapp.FavoritesAdapter;
import com.lansaza.shaderapp.R;
import com.lansaza.shaderapp.model.GradientShader;
import com.lansaza.shaderapp.model.GradientShaderRegistry;

import java.util.List;

/**
 * Holds a RecyclerView to display favorited gradients in a grid.
 */
public class FavoritesFragment extends Fragment {

    private int pagePosition;
    private int spanCount;

    private RecyclerView recyclerView;
    private View emptyView;

    private FavoritesAdapter adapter;

    private boolean isPremium = false;

    /**
     * Instantiates a new instance of this Fragment.
     * @return the favorites fragment
     */
    public static FavoritesFragment newInstance(int pagePosition, boolean isPremium) {

        FavoritesFragment fragment = new FavoritesFragment();

        Bundle bundle = new Bundle();
        // These keys must match the ones read in onCreate().
        bundle.putInt("PagePos", pagePosition);
        bundle.putBoolean("Pref_is_premium", isPremium);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favorites_recyclerview, container, false);

        // pagePosition comes from onCreate(), which runs before this method. Page 0 lists user shaders
        // and any other page lists presets, the same split GradientInfoDialog uses for its index.
        List<GradientShader> favorites = pagePosition == 0 ? GradientShaderRegistry.getInstance().getUserShaders() : GradientShaderRegistry.getInstance().getPresetShaders();
        recyclerView = rootView.findViewById(R.id.favorites_recyclerview);
        emptyView = rootView.findViewById(R.id.no_fav_textview);

        adapter = new FavoritesAdapter(getActivity(), favorites, pagePosition, emptyView, isPremium);

        // 5 columns in landscape and 3 otherwise, as onConfigurationChanged sets on a turn.
        spanCount = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 5 : 3;
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pagePosition = getArguments() != null ? getArguments().getInt("PagePos") : 0;
        isPremium = getArguments() != null && getArguments().getBoolean("Pref_is_premium", false);
    }

    /* Updates the premium state and passes it to the adapter. */
    public void setPremium(boolean isPremium){
        this.isPremium = isPremium;

        // The adapter is null until the view is created; the stored flag is passed in when it is
        // built.
        if(adapter != null){
            adapter.setPremiumUser(isPremium);
        }
        Log.d("onPremium", "onPremiumstatechanged myfavoritesfragment: " + isPremium);
    }

    // set new span count in recyclerview
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch(newConfig.orientation){
            case Configuration.ORIENTATION_LANDSCAPE:{
                spanCount = 5;
                break;
            }
            case Configuration.ORIENTATION_PORTRAIT:{
                spanCount = 3;
                break;
            }
            default:
                // An undefined orientation leaves the column count unchanged.
                return;
        }
        // This needs the view to have been created, since recyclerView is assigned only there.
        GridLayoutManager layoutManager = (GridLayoutManager)recyclerView.getLayoutManager();
        layoutManager.setSpanCount(spanCount);
    }
}
