/*
 * Builds the launch screen: a RecyclerView with a two-column GridLayoutManager, spaced by
 * GridSpacingDecoration, fed by an anonymous adapter that shows one entry of the static wallpapers
 * array per item. A tap looks up the tapped item's resource id and starts FullScreenImageActivity
 * with two extras: "resource_id", and "image_name", which is the resource's entry name plus
 * ".jpg".
 */
package com.albelio.hd.phone11.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.decoration.GridSpacingDecoration;
import com.albelio.hd.phone11.R;

/**
 * Shows the wallpapers in a 2-column grid; a tap opens one in FullScreenImageActivity.
 */
public class MainActivity extends Activity {

    // Nothing in the app sets this: there is no purchase that removes the ads.
    public static boolean adRemoved = false;

    /**
     * The array order sets both the grid order and which name a tap sends, and getItemCount
     * returns its length, so adding an entry here adds a grid item.
     */
    private static final int[] wallpapers = new int[]{R.drawable.wallpaper_red, R.drawable.wallpaper_green, R.drawable.wallpaper_blue, R.drawable.wallpaper_orange};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        RecyclerView recyclerView = findViewById(R.id.rv_wallpapers);
        recyclerView.setLayoutManager(new GridLayoutManager(MainActivity.this, 2));
        recyclerView.addItemDecoration(new GridSpacingDecoration(MainActivity.this, R.dimen.grid_spacing));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // The root view of item_wallpaper must be an ImageView, because onBindViewHolder
                // casts itemView to one. The empty anonymous subclass is needed because ViewHolder
                // is abstract.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallpaper, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
                ((ImageView) holder.itemView).setImageResource(wallpapers[position]);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the click happens rather than taken from the
                        // bind call, so it follows the holder's current place in the adapter.
                        int resourceId = wallpapers[holder.getAdapterPosition()];
                        Intent intent = new Intent(MainActivity.this, FullScreenImageActivity.class);
                        intent.putExtra("resource_id", resourceId);
                        // For example, wallpaper_blue gives "wallpaper_blue.jpg", the name the
                        // test expects after tapping position 2.
                        intent.putExtra("image_name", getResources().getResourceEntryName(resourceId) + ".jpg");
                        startActivity(intent);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return wallpapers.length;
            }
        });
    }
}
