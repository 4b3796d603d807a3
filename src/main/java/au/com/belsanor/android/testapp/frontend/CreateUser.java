/*
 * Asks for a username and saves it in the shared preferences file under USER_NAME, where Comments
 * reads it as the comment author. The submit button and the keyboard's Done action both run the
 * same click listener. A name that passes StringEncoder.isValidAsciiStr is saved, greeted with a
 * toast, and the activity finishes. Any other input shows an error toast and keeps the screen
 * open.
 */
package au.com.belsanor.android.testapp.frontend;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import au.com.belsanor.android.testapp.R;
import au.com.belsanor.android.testapp.frontend.extra_functions.StringEncoder;

public class CreateUser extends Activity {

	/**
	 * Preference key that Comments also reads. It falls back to "User" when the key is absent.
	 */
	public static final String USER_NAME = "username"; 
	private static final boolean DISABLE_ACTIONBAR = true;
	
	private UiInstances uiInstances;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window setup must come before super.onCreate and setContentView.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		
		super.onCreate(savedInstanceState);
		
		if (DISABLE_ACTIONBAR) {
			ActionBar ab = this.getActionBar();
			if (ab != null) ab.hide();
		}

		setContentView(R.layout.create_user);

		uiInstances = new UiInstances(findViewById(R.id.create_user_parent_view));
		uiInstances.setSubmitButtonOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String usrName = uiInstances.getEnteredText();
				if (StringEncoder.isValidAsciiStr(usrName)) {
					try{
						// commit writes synchronously. If saving throws, an error toast is shown
						// and the activity still finishes.
						SharedPreferences.Editor editor = getSharedPreferences(ActivityMain.SHARED_PREF, Context.MODE_PRIVATE).edit();
						editor.putString(USER_NAME, usrName).commit();
						Toast.makeText(v.getContext(), "Welcome " + usrName, Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						Toast.makeText(v.getContext(), "Error saving username.", Toast.LENGTH_LONG).show();
					}
					CreateUser.this.finish();
				}
				else {
					Toast.makeText(v.getContext(), "Sorry, the username you entered is invalid!", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		// The Done handler calls the listener stored by setSubmitButtonOnClickListener, so that
		// listener must be set before Done is pressed.
		uiInstances.setEnteredTextIMIEListener();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	private class UiInstances {
		private TextView hdrText;
		private EditText enteredText;
		private ImageView submitButton;
		/**
		 * Kept so the keyboard Done action can run the same handler as the button.
		 */
		private OnClickListener onClick;
		
		protected UiInstances(View pView) {
			this.hdrText = (TextView)pView.findViewById(R.id.create_user_header_text);
			this.enteredText = (EditText)pView.findViewById(R.id.create_user_entered_text);
			this.submitButton = (ImageView)pView.findViewById(R.id.create_user_submit_button);
			this.submitButton.getDrawable().setColorFilter(Color.parseColor("#999999"), PorterDuff.Mode.MULTIPLY);
			setTypeFaces();
		}
		
		private void setTypeFaces() { }
		
		public String getEnteredText() {
			return this.enteredText.getText().toString();
		}
		
		public void setSubmitButtonOnClickListener(OnClickListener onClickListener) {
			this.onClick = onClickListener;
			this.submitButton.setOnClickListener(this.onClick);
		}
		
		public void setEnteredTextIMIEListener() {
			this.enteredText.setOnEditorActionListener(new OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        // The TextView is passed as v, and the handler uses v only for its
                        // Context.
                        onClick.onClick(v);
                    }
                    // Returning false leaves the action unconsumed, so the default Done handling
                    // still runs.
                    return false;
                }
            });
		}
	}
}
