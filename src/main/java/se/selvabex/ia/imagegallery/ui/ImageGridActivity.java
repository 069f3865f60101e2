/*
 * Shows a grid of image URIs handed in through EXTRA_ARRAYLIST_OF_URIS, lets the user add images
 * from the camera or a document picker, lets them mark and remove images in a contextual action
 * mode, and hands the final list back as the activity result. New images arrive through
 * onActivityResult. A picked URI is added only after Glide decodes a tiny bitmap from it. A camera
 * shot is first rewritten off the main thread by ImageUtils.processImage and then added.
 * mRemovedIDs holds the grid positions marked while the action mode is open and is emptied when it
 * closes. The URI list and the pending camera URI are kept in the saved instance state, and
 * updateActivityResultValues rebuilds resultIntent on each resume and after each capture.
 */
package se.selvabex.ia.imagegallery.ui;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ActionMode;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import se.selvabex.ia.R;
import se.selvabex.ia.databinding.ActivityImageGalleryBinding;
import se.selvabex.ia.tasks.ProcessPhotoTask;
import se.selvabex.ia.utils.FileUtils;
import se.selvabex.ia.utils.FlurryUtils;
import se.selvabex.ia.views.GalleryGridView;

import timber.log.Timber;

public class ImageGridActivity extends AppCompatActivity implements GalleryGridView.OnAddClickListener {

    /**
     * One key serves both directions: onCreate reads the incoming list under it, and
     * updateActivityResultValues writes the current list back under it.
     */
    public static final String EXTRA_ARRAYLIST_OF_URIS = "EXTRA_ARRAYLIST_OF_URIS";
    /**
     * Result extra holding the sum of ProcessPhotoTask.determineApproximateSize over every URI in
     * the grid, each one measured with the 1024 and 1024 arguments.
     */
    public static final String EXTRA_APPROX_DATA_SIZE = "EXTRA_APPROX_DATA_SIZE";
    public static final String BUNDLE_IMAGE_URI_LIST = "BUNDLE_IMAGE_URI_LIST";
    /**
     * Keeps mTempPhotoUri across recreation, because the activity may be destroyed while the
     * camera app runs and the result must still find the file the camera wrote.
     */
    private static final String BUNDLE_TEMP_PHOTO_URI = "BUNDLE_TEMP_PHOTO_URI";

    private final static int INTENT_ACTION_PICK_PHOTO = 1244;
    private final static int INTENT_ACTION_TAKE_NEW_PHOTO = 1245;

    private static final int PERMISSION_CAMERA = 1004;

    protected ActivityImageGalleryBinding binding;
    /**
     * Grid positions, not URIs, marked for removal while the action mode is open. A set, so
     * tapping the same position twice unmarks it instead of adding it twice.
     */
    HashSet<Integer> mRemovedIDs = new HashSet<>();
    /**
     * Result intent returned to the calling activity
     */
    protected Intent resultIntent = new Intent();
    /**
     * Used to store all references to rxjava disposables
     */
    protected CompositeDisposable mSubscriptions = new CompositeDisposable();

    /**
     * Non-null only while the contextual action bar is shown. The long-click listener checks it so
     * a second long press does not start another mode.
     */
    private ActionMode mActionMode;
    /**
     * FileProvider URI of the file the camera writes into. It is set before the camera launches
     * and cleared once the processed photo has been added.
     */
    private Uri mTempPhotoUri;

    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.image_gallery_context_menu, menu);
            return true;
        }

        // Called each time the action mode is shown. Always called after
        // onCreateActionMode, but may be called multiple times if the mode is
        // invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.trash:

                    Timber.d("trash clicked");
                    // toArray on the set yields Object[], and copyOf with Integer[].class builds
                    // the typed array that removeAll takes. The positions come in HashSet
                    // iteration order, not sorted.
                    Object[] arrayInteger = mRemovedIDs.toArray();
                    Integer[] intArray = Arrays.copyOf(arrayInteger, arrayInteger.length, Integer[].class);
                    binding.gridView.removeAll(intArray);
                    // Finishing the mode triggers onDestroyActionMode, which clears the marks and
                    // restores normal clicks, so the trash path does not clear them itself.
                    mode.finish(); // Action picked, so close the CAB
                    return true;
                default:
                    return false;
            }
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Undoes everything that starting the mode set up. invalidateOptionsMenu rebuilds the
            // Mark item, since removals may have left one item or fewer.
            mActionMode = null;
            mRemovedIDs.clear();
            binding.gridView.resetSelectedItems();
            binding.gridView.setOnItemClickListener(binding.gridView);
            binding.gridView.setSelectionEnabled(false);
            invalidateOptionsMenu();
        }
    };

    /**
     * Installed in place of the grid's own click listener while the mode is open, so a tap toggles
     * a mark instead of doing the grid's normal click handling.
     */
    AdapterView.OnItemClickListener mGridViewContextMenuItemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A marked position is unmarked. An unmarked one is recorded only when setSelectedItem
            // returns true, so an item the grid refuses never enters mRemovedIDs.
            if (mRemovedIDs.contains(new Integer(position))) {
                mRemovedIDs.remove(new Integer(position));
                binding.gridView.removeSelectedItem(position);
            } else {
                if (binding.gridView.setSelectedItem(position)) {
                    mRemovedIDs.add(new Integer(position));
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityImageGalleryBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        initGridView();

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setTitle(R.string.images);
        actionBar.setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            // lock orientation only on first start, not on orientation change
            lockOrientation();
        }
        if (getIntent() != null) {
            Intent intent = getIntent();

            // Without this extra the grid starts with whatever setImageURIs was last given. A
            // saved list restored later replaces it.
            if (intent.hasExtra(EXTRA_ARRAYLIST_OF_URIS)) {
                Timber.d("onActivityCreated - has arraylist of uris");
                ArrayList<Uri> imageURIs = intent.getParcelableArrayListExtra(EXTRA_ARRAYLIST_OF_URIS);
                binding.gridView.setImageURIs(imageURIs);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate, so a saved list, even an empty one, replaces the list from
        // the intent. The camera's output URI is restored before its result arrives.
        if (savedInstanceState != null) {
            ArrayList<Uri> uris = savedInstanceState
                    .getParcelableArrayList(BUNDLE_IMAGE_URI_LIST);
            if (uris != null) {
                binding.gridView.setImageURIs(uris);
            }
            mTempPhotoUri = savedInstanceState.getParcelable(BUNDLE_TEMP_PHOTO_URI);
        }
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the grid's current content, including images the user added or removed, not the
        // list from the launching intent.
        outState.putParcelableArrayList(BUNDLE_IMAGE_URI_LIST,
                binding.gridView.getImageURIs());
        // A null URI is saved too and restores as null, meaning no capture is pending.
        outState.putParcelable(BUNDLE_TEMP_PHOTO_URI, mTempPhotoUri);
        super.onSaveInstanceState(outState);
    }

    /**
     * Called from onCreate before any URIs are set. It wires the add tile to onAddClick and long
     * presses to starting selection mode.
     */
    public void initGridView() {
        binding.gridView.setOnAddClickListener(this);
        binding.gridView.setOnItemLongClickListener((parent, view, position, id) -> {
            // Returning false while a mode is already open leaves the long press unconsumed. Any
            // other case returns true, even when the item is not selectable.
            if (mActionMode != null) {
                return false;
            }

            // Only a selectable item starts the mode, and the pressed position becomes the first
            // mark. Unlike the Mark menu item, this path does not call setSelectionEnabled(true).
            if (binding.gridView.getItem(position).isSelectable()) {
                // Start the CAB using the ActionMode.Callback defined above
                mActionMode = startActionMode(mActionModeCallback);
                mActionMode.setTitle(R.string.mark);
                binding.gridView.setOnItemClickListener(mGridViewContextMenuItemClickListener);
                mRemovedIDs.add(new Integer(position));
                binding.gridView.setSelectedItem(position);
            }
            return true;
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs after onActivityResult on return from the camera or picker. Additions that finish
        // later are handled elsewhere: the camera path updates the result itself once processing
        // ends.
        binding.gridView.notifyDataSetChanged();
        updateActivityResultValues();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes any capture still being processed, so its doAfterTerminate block never touches
        // the grid after destruction. clear leaves the container usable.
        mSubscriptions.clear();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The modifiable flag is read under a literal key and defaults to true. Mark is offered
        // only when the grid reports more than one item; with one item the menu is cleared.
        boolean isModifiable = getIntent().getBooleanExtra("EXTRA_IS_MODIFIABLE", true);
        if (binding.gridView.getItemCount() > 1 && isModifiable) {
            final MenuItem item = menu.add(R.string.mark);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                public boolean onMenuItemClick(MenuItem item) {
                    // Unlike the long-press path, no position is marked up front; the user taps
                    // items afterwards.
                    mActionMode = startActionMode(mActionModeCallback);
                    mActionMode.setTitle(R.string.mark);
                    binding.gridView.setOnItemClickListener(mGridViewContextMenuItemClickListener);
                    binding.gridView.setSelectionEnabled(true);
                    return true;
                }
            });
        } else {
            // Also drops anything that super or an earlier build added, because
            // invalidateOptionsMenu rebuilds the menu each time.
            menu.clear();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // The caller receives whatever the last updateActivityResultValues call put into
                // the result.
                this.finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result skips the switch and goes straight to the menu refresh and
        // the super call.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case INTENT_ACTION_PICK_PHOTO:
                    // This early return also skips the trailing invalidateOptionsMenu and super
                    // call.
                    if (data.getData() == null) {
                        // User has cancelled picking photo
                        return;
                    }

                    final Uri imageUri = data.getData();

                    // A persistable grant keeps read access to the document beyond this activity's
                    // lifetime, so the URIs returned to the caller stay readable.
                    getContentResolver().takePersistableUriPermission(imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    /**
                     * Glide returns a bitmap - a quick way of verifying if the user has tried to select a remote (corrupt) file, i.e.
                     * a file in the cloud. Using a file that is added should work without experiencing the "can not add remote files"
                     * error.
                     */
                    Glide.with(this)
                            .asBitmap()
                            .load(imageUri)
                            .apply(new RequestOptions().override(10, 10))
                            .into(new CustomTarget<Bitmap>() {
                                // A failed decode leaves the grid unchanged and only shows a
                                // dialog.
                                @Override
                                public void onLoadFailed(Drawable errorDrawable) {
                                    new AlertDialog.Builder(ImageGridActivity.this)
                                            .setMessage(R.string.can_only_add_local_images)
                                            .setPositiveButton(getString(R.string.dialog_confirmation_neutral_ok),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    })
                                            .create().show();
                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {

                                }

                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    // The URI is added only after a successful decode, which may
                                    // come after onActivityResult refreshed the menu, so it is
                                    // refreshed again. onLoadCleared is empty because the bitmap
                                    // is never kept.
                                    binding.gridView.add(imageUri);
                                    invalidateOptionsMenu();
                                }
                            });

                    // The URI is added later, in onResourceReady, so it is not yet in the grid
                    // when this method returns.
                    break;
                case INTENT_ACTION_TAKE_NEW_PHOTO:
                    // Without a target URI there is no file to process. This return also skips the
                    // trailing menu refresh and super call.
                    if (mTempPhotoUri == null) {
                        // no processing of image needed, there is no valid photo
                        return;
                    }

                    // The rewrite runs on the io scheduler and the grid update runs on the main
                    // thread. doAfterTerminate runs on success and on error, so the photo is added
                    // even if processing threw. The error consumer only logs. The subscription is
                    // kept in mSubscriptions so onDestroy can dispose it.
                    mSubscriptions.add(
                            Completable.fromAction(() -> ImageUtils.processImage(ImageGridActivity.this, mTempPhotoUri))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doAfterTerminate(() -> {
                                        binding.gridView.add(mTempPhotoUri);
                                        updateActivityResultValues();
                                        // The lambdas read the field when they run, so it is
                                        // cleared only after the add and the result update have
                                        // used it.
                                        mTempPhotoUri = null;
                                        invalidateOptionsMenu();
                                    })
                                    .subscribe(() -> {
                                    }, Timber::d));
                    break;
            }
        }
        // Reached for every result that did not return early, cancellations included.
        invalidateOptionsMenu();
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startTakeNewPictureActivityForResult() {
        // Logged before the permission check, so attempts without permission are counted as well.
        FlurryUtils.logTakeNewPhoto(this);

        // Without permission this only asks for it. onRequestPermissionsResult calls back into
        // this method after a grant, so the flow restarts with a new temporary file.
        if (checkCameraPermission()) {
            // create temp file
            File file = FileUtils.createTemporaryImageFile(this);
            // Stored before launch so that onActivityResult and onSaveInstanceState can find the
            // file the camera will write.
            mTempPhotoUri = getUriForFile(file);

            // show existing camera apps through intent
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mTempPhotoUri);

            // On releases older than LOLLIPOP, write access is granted explicitly to every package
            // that can handle the capture intent. On newer releases the intent is launched without
            // these grants.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                grantAccessToReadURI(mTempPhotoUri, takePictureIntent);
            }

            try {
                // If no camera app is installed, the catch ends the attempt and nothing else
                // happens.
                startActivityForResult(takePictureIntent, INTENT_ACTION_TAKE_NEW_PHOTO);
            } catch (ActivityNotFoundException e) {
            }
        } else {
            askForCameraPermission();
        }
    }

    private Uri getUriForFile(File file) {
        // The authority string selects the FileProvider. getUriForFile throws
        // IllegalArgumentException for a file outside that provider's configured paths.
        return FileProvider.getUriForFile(this, "se.selvabex.ia.fileprovider", file);
    }

    private void grantAccessToReadURI(Uri fileUri, Intent takePictureIntent) {
        // grant permissions on the file to every possible activity that can handle image creation that is returned from an intent
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    /**
     * Locks orientation to whatever the phone is currently at. Locks into current
     * orientation, tilting to the left or right.
     */
    private void lockOrientation() {
        // Worked cases: portrait at ROTATION_0 or ROTATION_270 gives PORTRAIT; portrait at 90 or
        // 180 gives REVERSE_PORTRAIT; landscape at 180 or 270 gives REVERSE_LANDSCAPE; landscape
        // at 0 or 90, or any other configuration, keeps LANDSCAPE.
        Display display = getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        int currentOrientation = getResources().getConfiguration().orientation;
        int orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else {
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            }
        } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE
                && rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_90) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        }
        setRequestedOrientation(orientation);
    }

    private void startPickExistingPictureActivityForResult() {
        try {
            FlurryUtils.logPickExistingPhoto(this);
            // ACTION_OPEN_DOCUMENT returns a document URI whose read grant can be made
            // persistable, which onActivityResult relies on. Only JPEG is requested.
            Intent readIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            readIntent.addCategory(Intent.CATEGORY_OPENABLE);
            readIntent.setType("image/jpeg");
            startActivityForResult(readIntent, INTENT_ACTION_PICK_PHOTO);
        } catch (ActivityNotFoundException e) {
            // A missing picker is only logged; the user sees no message.
            Timber.d(getString(R.string.could_not_fetch_images));
        }
    }

    protected void updateActivityResultValues() {
        // Reads the same field it writes back at the end, so every call edits one Intent object
        // and its extras carry over between calls.
        Intent resultIntent = getResultIntent();

        // Example: two URIs estimated at 300 and 500 give an EXTRA_APPROX_DATA_SIZE of 800. Each
        // estimate is taken again on every call.
        if (binding.gridView.getImageURIs() != null && binding.gridView.getImageURIs().size() > 0) {
            resultIntent.putParcelableArrayListExtra(EXTRA_ARRAYLIST_OF_URIS, binding.gridView.getImageURIs());
            long image_size = 0;

            for (Uri uri : binding.gridView.getImageURIs()) {
                long s = ProcessPhotoTask.determineApproximateSize(this, uri, 1024, 1024);
                Log.d("size", "determined: " + s);

                image_size += s;
            }

            resultIntent.putExtra(EXTRA_APPROX_DATA_SIZE, image_size);
        } else {
            // nothing is set or list is 0 sized
            resultIntent.removeExtra(EXTRA_ARRAYLIST_OF_URIS);
            resultIntent.removeExtra(EXTRA_APPROX_DATA_SIZE);
        }
        // RESULT_OK is set even for an empty grid, so the caller tells the two cases apart by
        // whether the extras are present.
        setResult(RESULT_OK, resultIntent);
        this.resultIntent = resultIntent;
    }

    /**
     * check if we have camera permission
     */
    protected final boolean checkCameraPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * ask the user for camera permission
     */
    protected final void askForCameraPermission() {
        // The answer arrives in onRequestPermissionsResult under the PERMISSION_CAMERA code.
        ActivityCompat.requestPermissions(ImageGridActivity.this, new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Timber.d("onRequestPermissionsResult()");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PERMISSION_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && checkCameraPermission()) {
                    startTakeNewPictureActivityForResult();
                }
            }
        }
    }

    public Intent getResultIntent() {
        return resultIntent;
    }

    @Override
    public void onAddClick() {
        // The array order is what the dialog reports: index 0 starts the camera and index 1 opens
        // the picker, matching the switch below.
        final CharSequence[] items = {getString(R.string.gallery_take_new_picture), getString(R.string.gallery_choose_existing)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.gallery_add_picture));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The dialog is dismissed before either activity is launched.
                dialog.dismiss();
                switch (item) {
                    case 0:
                        startTakeNewPictureActivityForResult();
                        break;
                    case 1:
                        startPickExistingPictureActivityForResult();
                        break;
                    default:
                        break;
                }
            }
        });
        builder.setCancelable(true);
        AlertDialog alert = builder.create();

        alert.show();
    }
}
