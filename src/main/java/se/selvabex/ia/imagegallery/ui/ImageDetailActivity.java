/*
 * Shows a full-screen, swipeable pager of images whose URIs arrive in the EXTRA_IMAGE_URIS extra,
 * one ImageDetailFragment per URI. It opens at the index given in EXTRA_IMAGE when present. Hiding
 * the action bar and entering low profile mode happen only when Utils.hasHoneycomb() is true. A
 * click toggles the low profile flag on the pager.
 */
package se.selvabex.ia.imagegallery.ui;

import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import se.selvabex.ia.R;
import se.selvabex.ia.imagegallery.util.Utils;

public class ImageDetailActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String EXTRA_IMAGE = "extra_image";
    public static final String EXTRA_IMAGE_URIS = "extra_image_uris";

    private static final String IMAGE_CACHE_DIR = "images";

    private ImagePagerAdapter mAdapter;
    private ViewPager mPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagegallery_detail_pager);

        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int longest = (metrics.heightPixels > metrics.widthPixels ? metrics.heightPixels : metrics.widthPixels) / 2;

        // The caller must supply this extra, because the pager adapter calls size() on it.
        final ArrayList<Uri> imageURIs = getIntent().getParcelableArrayListExtra(EXTRA_IMAGE_URIS);
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), imageURIs);
        mPager = findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mPager.setPageMargin((int) getResources().getDimension(R.dimen.image_detail_pager_margin));
        // Keeps two pages on each side of the current one alive, so adjacent images are ready
        // before a swipe.
        mPager.setOffscreenPageLimit(2);

        // Set up activity to go full screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (Utils.hasHoneycomb()) {
            final ActionBar actionBar = getSupportActionBar();

            // Hide title text and set home as up
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);

            // Start low profile mode and hide ActionBar
            mPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            actionBar.hide();
        }

        // Set the current item based on the extra passed in to this activity
        final int extraCurrentItem = getIntent().getIntExtra(EXTRA_IMAGE, -1);
        if (extraCurrentItem != -1) {
            mPager.setCurrentItem(extraCurrentItem);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Relies on a parent activity being declared for this activity in the manifest.
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Toggles only the low profile bit. If it is set, the pager returns to visible; otherwise
        // it enters low profile.
        final int vis = mPager.getSystemUiVisibility();
        if ((vis & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0) {
            mPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
            mPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything shows an empty options menu.
        return true;
    }

    /**
     * The main adapter that backs the ViewPager.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Holds the same list received from the intent; getCount and getItem index into it
         * directly.
         */
        private final ArrayList<Uri> mImageURIs;

        public ImagePagerAdapter(FragmentManager fm, ArrayList<Uri> imageURIs) {
            super(fm);
            mImageURIs = imageURIs;
        }

        @Override
        public int getCount() {
            return mImageURIs.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Creates a new fragment for the URI at the given position; FragmentStatePagerAdapter
            // saves and destroys fragments that leave the retained range.
            return ImageDetailFragment.newInstance(mImageURIs.get(position));
        }
    }
}
