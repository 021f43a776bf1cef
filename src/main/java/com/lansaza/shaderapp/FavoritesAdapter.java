/*
 * Shows a list of gradients as thumbnails in a RecyclerView, and renders each one on the main
 * thread when it is bound. A tap makes a copy of the entry the current shader, stores it and backs
 * out of the activity. A long press opens GradientInfoDialog with the item and page index. The
 * dialog's remove callback deletes the entry from the same list this adapter draws from, saves the
 * favourites and updates the grid. The empty view follows the list's size: it is set at
 * construction and again after every removal.
 */
package com.lansaza.shaderapp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lansaza.shaderapp.dialog.GradientInfoDialog;
import com.lansaza.shaderapp.model.GradientShader;
import com.lansaza.shaderapp.utils.GradientRenderer;
import com.lansaza.shaderapp.utils.ScreenMetrics;

import java.util.List;

/**
 * Grid of one page of FavoritesActivity: page 0 the user's favourites, page 1 the presets. A tap
 * makes the shader the current one and goes back to the main screen, a long press opens its info.
 */
public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.ShaderViewHolder> {
    private final FragmentActivity activity;
    /**
     * The caller's list itself, not a copy, so removals made here also change it for its owner.
     */
    private final List<GradientShader> shaders;
    /**
     * Used only as the page index handed to GradientInfoDialog together with the item position.
     */
    private final int pagePosition;
    private final View emptyView;
    private boolean isPremiumUser;

    public FavoritesAdapter(FragmentActivity activity, List<GradientShader> shaders, int pagePosition, View emptyView, boolean isPremiumUser) {
        this.activity = activity;
        this.shaders = shaders;
        this.pagePosition = pagePosition;
        this.emptyView = emptyView;
        this.isPremiumUser = isPremiumUser;
        // Set at once, so an empty page shows its empty view before any item is bound or removed.
        updateEmptyView();
    }

    public void setPremiumUser(boolean isPremiumUser) {
        this.isPremiumUser = isPremiumUser;
    }

    private void updateEmptyView() {
        emptyView.setVisibility(shaders.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return shaders.size();
    }

    @Override
    public ShaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item itself; the parent only
        // supplies the layout params.
        return new ShaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.itemview_favorite, parent, false));
    }

    @Override
    public void onBindViewHolder(ShaderViewHolder holder, int position) {
        // A thumbnail a third of the screen wide, in the item's 9:16 shape.
        int width = ScreenMetrics.getInstance(activity).getScreenWidth() / 3;
        // On a screen 1080 pixels wide the thumbnail is 360 wide and 360 * 16 / 9 = 640 high;
        // integer division drops any fraction.
        holder.imageView.setImageBitmap(GradientRenderer.renderGradient(width, width * 16 / 9, shaders.get(position)));
    }

    private void openShader(int position) {
        // A new GradientShader built from the entry becomes current, so the current shader is a
        // separate object from the list entry.
        GradientShader shader = new GradientShader(shaders.get(position));
        ShaderApplication.getSettings().getShaderPrefs().setCurrentShader(shader);
        ShaderApplication.getSettings().getShaderPrefs().saveCurrentShader(shader);
        // Closes this screen; the main screen's onResume then draws the shader that was just made
        // current.
        activity.onBackPressed();
    }

    private void showInfo(int position) {
        GradientInfoDialog dialog = GradientInfoDialog.newInstance(position, pagePosition);
        dialog.setRemoveListener(new GradientInfoDialog.RemoveListener() {
            @Override
            public void onRemove(int index) {
                shaders.remove(index);
                ShaderApplication.getSettings().getShaderPrefs().saveFavorites();
                // The list is shortened before notifyItemRemoved, so getItemCount already agrees
                // with the removal when RecyclerView rebinds. updateEmptyView comes last and shows
                // the empty view once the final entry is gone.
                notifyItemRemoved(index);
                updateEmptyView();
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "gradient_info");
    }

    class ShaderViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;

        ShaderViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.favorite_imageview);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the item's position now, which differs from the
                    // position it was bound at once an item above it has been removed.
                    openShader(getAdapterPosition());
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showInfo(getAdapterPosition());
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }
    }
}
