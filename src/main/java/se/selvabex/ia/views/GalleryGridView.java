/*
 * A GridView that shows image tiles and an add tile through an ImageAdapter and passes most list
 * operations straight to that adapter. Construction reads the thumbnail size, creates the adapter
 * and wires it up, and a layout listener then sizes the columns from the view's width. The view
 * measures to the full height of its rows instead of scrolling. Clicking an image tile opens a
 * detail activity with all image URIs, and clicking the add tile calls the registered add listener
 * when isEnabled() is true.
 */
package se.selvabex.ia.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

import se.selvabex.ia.R;
import se.selvabex.ia.imagegallery.ui.AddGridItem;
import se.selvabex.ia.imagegallery.ui.GridItem;
import se.selvabex.ia.imagegallery.ui.ImageAdapter;
import se.selvabex.ia.imagegallery.ui.ImageDetailActivity;
import se.selvabex.ia.imagegallery.ui.ImageGridItem;
import se.selvabex.ia.imagegallery.util.Utils;

public class GalleryGridView extends GridView implements GridView.OnItemClickListener {
    /**
     * Target thumbnail width in pixels, read from resources; it is used only to work out how many
     * columns fit.
     */
    private int mImageThumbSize;
    protected ImageAdapter mAdapter;
    /**
     * Must be set before an add tile can be clicked while enabled, because onItemClick calls it
     * without a null check.
     */
    private OnAddClickListener onAddClickListener;

    public GalleryGridView(Context context) {
        super(context);
        init();
    }

    public GalleryGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GalleryGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public GalleryGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with a very large height so the grid shows all rows instead of scrolling
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The shift keeps the size within the 30 bits a MeasureSpec leaves after its two mode
        // bits. With AT_MOST the grid takes the height of all its rows, so any scrolling has to
        // come from a parent.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void init() {
        // The thumbnail size is read first because the layout listener set up in initGridView
        // divides by it.
        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        mAdapter = new ImageAdapter(getContext());
        initGridView();
    }

    public void setImageURIs(ArrayList<Uri> imageURIs) {
        mAdapter.setImageURIs(imageURIs);
    }

    /**
     * init calls this once; each further call would register another layout listener.
     */
    public void initGridView( ) {
        setAdapter(mAdapter);
        setOnItemClickListener(this);

        final ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // Worked example: a width of 1080 px with a thumbnail size of 300 gives
                        // floor(3.6) = 3 columns, each 360 px wide. That width becomes the
                        // adapter's item height, so the tiles come out square.
                        final int numColumns = (int) Math.floor((float) getWidth() / (mImageThumbSize));
                        // Before the first layout the width is 0, which gives 0 columns. The
                        // listener then stays registered and tries again on the next layout pass.
                        if (numColumns > 0) {
                            final int columnWidth = (getWidth() / numColumns);
                            mAdapter.setItemHeight(columnWidth);
                            // The listener is removed only after sizing succeeds, using whichever
                            // removal method the running API level provides.
                            if (Utils.hasJellyBean()) {
                                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        }
                    }
                });

        setChoiceMode(CHOICE_MODE_MULTIPLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        GridItem item =  mAdapter.getItem(position);
        if (item instanceof ImageGridItem){
            final Intent i = new Intent(getContext(), ImageDetailActivity.class);
            // The detail screen receives the clicked adapter position and the full URI list under
            // these two extra keys.
            i.putExtra("extra_image", position);
            i.putExtra("extra_image_uris", mAdapter.getImageURIs());
            getContext().startActivity(i);
        } else if (item instanceof AddGridItem && isEnabled()) {
            onAddClickListener.onAddClick();
        }
    }

    public void removeAll(Integer[] selectedItems) {
        mAdapter.removeAll(selectedItems);
    }

    public ArrayList<Uri> getImageURIs() {
        return mAdapter.getImageURIs();
    }

    public void resetSelectedItems() {
        mAdapter.resetSelectedItems();
    }

    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    public int getItemCount() {
        return mAdapter.getCount();
    }

    public void add(Uri uri) {
        mAdapter.add(uri);
    }

    public boolean setSelectedItem(int position) {
        return mAdapter.setSelectedItem(position);
    }

    public void removeSelectedItem(int position) {
        mAdapter.removeSelectedItem(position);
    }

    public void setOnAddClickListener(OnAddClickListener onAddClickListener) {
        this.onAddClickListener = onAddClickListener;
    }

    public GridItem getItem(int position){
        return mAdapter.getItem(position);
    }

    /**
     * Forwards only to the adapter. super.setEnabled is not called, so the view's own enabled
     * flag, which onItemClick checks, is not changed here.
     */
    @Override
    public void setEnabled(boolean enabled) {
        mAdapter.setEnabled(enabled);
    }

    public void setSelectionEnabled(boolean selectable) {
        mAdapter.setSelectionEnabled(selectable);
    }

    public interface OnAddClickListener {
        void onAddClick();
    }

}
