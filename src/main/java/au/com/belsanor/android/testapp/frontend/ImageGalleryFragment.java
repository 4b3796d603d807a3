/*
 * One gallery page that shows a single image loaded from a URL with Picasso. newInstance stores
 * the position and URL in the argument bundle, and onCreateView reads them back. The progress bar
 * stays until Picasso reports success, then the image replaces it. On error, or with an invalid
 * URL, the progress bar remains.
 */
package au.com.belsanor.android.testapp.frontend;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import au.com.belsanor.android.testapp.R;
import au.com.belsanor.android.testapp.frontend.extra_functions.StringValidator;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ImageGalleryFragment extends Fragment {

	private static final String POSITION = "position";
	private static final String IMAGE_URL = "image_url";
	
	private String imageURL;
	private int position;

	/**
	 * Use this factory rather than the constructor so the arguments are set. The framework
	 * restores arguments when it recreates the fragment.
	 */
	public static ImageGalleryFragment newInstance(int position, String imageUrl) {
		ImageGalleryFragment igf = new ImageGalleryFragment();

		Bundle bundle = new Bundle();
		bundle.putInt(POSITION, position);
		bundle.putString(IMAGE_URL, imageUrl);
		
		igf.setArguments(bundle);

		return igf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Getting position and image url from arguments
		position = getArguments().getInt(POSITION);
		imageURL = getArguments().getString(IMAGE_URL);	

		// Passing false for attachToRoot leaves attaching the returned view to the fragment
		// manager.
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.image_gallery_page, container, false);
		
		final ImageView imgView = (ImageView) rootView.findViewById(R.id.main_image_gallery_image_view);
		final ProgressBar pBar = (ProgressBar)rootView.findViewById(R.id.image_gallery_loading_progress);

		if (StringValidator.isValid(imageURL)) {
			Picasso.with(rootView.getContext()).load(imageURL).into(imgView, new Callback() {
				@Override
				public void onSuccess() {
					pBar.setVisibility(View.GONE);
					imgView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onError() {}
			});
		}
		
		return rootView;
	}
}
