/*
 * Activity where the user types image links and taps a submit image to send them. On a tap, the
 * text must pass StringEncoder.isValidAsciiStr and hold something besides newlines.
 * hkMenu.runCommand then gets the first chance to handle it. If runCommand returns false,
 * UploadImageAsync sends the text through UploadImage on a background thread, then shows a
 * thank-you toast and closes the activity. Every accepted or rejected submission ends by finishing
 * the activity.
 */
package au.com.belsanor.android.testapp.frontend;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import au.com.belsanor.android.testapp.R;
import au.com.belsanor.android.testapp.backend.API.UploadImage;
import au.com.belsanor.android.testapp.frontend.extra_functions.StringEncoder;

public class UploadLinks extends Activity {

	private static final boolean DISABLE_ACTIONBAR = true;
	private UiInstances uiInstances;

	private HackMenu hkMenu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		// requestFeature must run before any content is added, so it comes before setContentView.
		this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR); // Request the action bar feature.
		super.onCreate(savedInstanceState);
        // DISABLE_ACTIONBAR is a constant true, so the bar is always hidden. The null check covers
        // themes that supply no action bar.
        if (DISABLE_ACTIONBAR) {
        	ActionBar ab = getActionBar();
        	if (ab != null) { ab.hide();}
        }
		setContentView(R.layout.upload_links);
		hkMenu = new HackMenu(this);
		// Must follow setContentView, because the lookups inside UiInstances only find views once
		// the layout is inflated.
		uiInstances = new UiInstances(findViewById(R.id.upload_links_parent_view));
		uiInstances.setSubmitButtonOnClickListener(new View.OnClickListener() {
			// Set once input is accepted, so further taps start no second upload and rerun no
			// commands.
			private boolean doOnce = false;
			class UploadImageAsync extends AsyncTask<Void, Void, Void> {
				private Context context;
				private String imageURL;
				public UploadImageAsync(String imageURL, Context context){
					this.context = context;
					this.imageURL = imageURL;
				}
				@Override
				protected Void doInBackground(Void... params) {
					// The upload runs off the UI thread, and its result is ignored.
					new UploadImage().uploadImageURL(imageURL);
					return null;
				}
				
				@Override 
				protected void onPostExecute(Void result){
					Toast.makeText(context, "Thank you for your contribution!", Toast.LENGTH_LONG).show();
					UploadLinks.this.finish();
				}
				
			}
			
			@Override
			public void onClick(View v) {
				String imgLinks = uiInstances.getEnteredText();
				//First validate and see if the hackmenu comes into play, if not start the AsyncTask.
				if(!doOnce){
					// Newlines are stripped only for the emptiness test: "\n\n" becomes "" and is
					// rejected, while "a\nb" becomes "ab" and passes. The original text, newlines
					// included, is passed on.
					if(StringEncoder.isValidAsciiStr(imgLinks) && imgLinks.replaceAll("[\\n]+", "").length() > 0){
						// A true result means the text was taken as a command, so nothing is
						// uploaded.
						if(!hkMenu.runCommand(imgLinks)){
							doOnce = true;
							Toast.makeText(v.getContext(), "Sending Links...", Toast.LENGTH_SHORT).show();
							new UploadImageAsync(imgLinks, v.getContext()).execute();
						} else {
							//Commands have been ran
							doOnce=true;
							UploadLinks.this.finish();
						}
					} else {
						//Oops, invalid links
						Toast.makeText(v.getContext(), "Sorry, the links you entered are invalid!", Toast.LENGTH_LONG).show();
						UploadLinks.this.finish();
					}
				}
			}
		});
	}
	
	private class UiInstances {
		private TextView hdrText;
		private EditText enteredText;
		private ImageView submitButton;
		protected UiInstances(View pView){
			hdrText = (TextView) pView.findViewById(R.id.upload_links_header_text);
			enteredText = (EditText) pView.findViewById(R.id.upload_links_entered_text);
			submitButton = (ImageView) pView.findViewById(R.id.upload_links_submit_button);
			// MULTIPLY with grey darkens the button image's colours.
			submitButton.getDrawable().setColorFilter(Color.parseColor("#999999"), PorterDuff.Mode.MULTIPLY);
			setTypeFaces();
		}
		
		private void setTypeFaces(){
			
		}
		
		public String getEnteredText(){
			return enteredText.getText().toString();
		}
		
		public void setSubmitButtonOnClickListener(View.OnClickListener onClickListener){
			submitButton.setOnClickListener(onClickListener);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The id is discarded, so every item gets the default handling.
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}	
}
