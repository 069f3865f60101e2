/*
 * Shows one image, given by URI, in the fragment's view, loaded with Glide. newInstance stores the
 * URI in the arguments, and onViewCreated reads it back and loads it into the binding's image
 * view, after which an activity that is a click listener is wired to it.
 */
package se.selvabex.ia.imagegallery.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import se.selvabex.ia.databinding.ImagegalleryDetailFragmentBinding;

/**
 * One page of ImageDetailActivity: shows the image at the given URI. A tap goes to the activity.
 */
public class ImageDetailFragment extends Fragment {
    private static final String IMAGE_DATA_EXTRA = "extra_image_data";

    private ImagegalleryDetailFragmentBinding binding;

    public static ImageDetailFragment newInstance(Uri imageUri) {
        final ImageDetailFragment fragment = new ImageDetailFragment();
        final Bundle args = new Bundle();
        // Arguments survive re-creation of the fragment, unlike constructor parameters.
        args.putParcelable(IMAGE_DATA_EXTRA, imageUri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the returned root to the container.
        binding = ImagegalleryDetailFragmentBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireArguments throws if the fragment was created without arguments.
        Uri uri = requireArguments().getParcelable(IMAGE_DATA_EXTRA);
        // Glide.with(this) ties the load to this fragment's lifecycle.
        Glide.with(this).load(uri).into(binding.imageView);
        if (getActivity() instanceof View.OnClickListener) {
            binding.imageView.setOnClickListener((View.OnClickListener) getActivity());
        }
    }
}
