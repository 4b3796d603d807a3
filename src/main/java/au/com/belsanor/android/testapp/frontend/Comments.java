/*
 * Shows a paged list of comments for one image, lets the user post new ones, and reports back how
 * many they posted. onCreate reads the image id and the server's comment total from the launching
 * Intent, wraps the views in UiInstances and builds CommentListAdapter. The adapter fetches the
 * first page in the background and asks for the next page whenever the last row is drawn. Posting
 * puts the row at the top locally, sends it on a background task and bumps count. count is shared
 * with the adapter's paging math and is returned from onBackPressed as the result extra.
 */
package au.com.belsanor.android.testapp.frontend;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import au.com.belsanor.android.testapp.R;
import au.com.belsanor.android.testapp.backend.API.FetchComments;
import au.com.belsanor.android.testapp.backend.API.SubmitComments;
import au.com.belsanor.android.testapp.frontend.extra_functions.StringValidator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Comments extends Activity {

	/**
	 * Request code for starting this activity for a result.
	 */
	public static final int COMMENT_ACTIVITY_REQ_CODE = 10;
	/**
	 * Result extra key carrying count, the number of comments posted during this visit.
	 */
	public static final String TOTAL_USR_COMMENTS = "total_user_comments";
	/**
	 * Intent extra key for the server's total comment count. Its default of 0 shows the
	 * no-comments overlay and skips fetching.
	 */
	public static final String TOTAL_COMMENTS = "total_comments";
	/**
	 * Intent extra key for the image id, which is passed to both the fetch and the submit calls.
	 */
	public static final String IMAGE_ID = "image_id";
	
	private static final boolean SORT_NEWEST_FIRST = true;
	/**
	 * When true, the action bar requested in onCreate is hidden as soon as it exists.
	 */
	private static final boolean DISABLE_ACTIONBAR = true;

	private UiInstances ui;
	private CommentListAdapter listAdapter;
	/**
	 * Comments posted here since onCreate. They sit in cRows but not on the server pages already
	 * counted, so paging subtracts them.
	 */
	private int count;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window flags and features are set before super.onCreate and setContentView, because
		// requestFeature throws once content has been added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		
		super.onCreate(savedInstanceState);		
		
		if (DISABLE_ACTIONBAR) {
			ActionBar ab = this.getActionBar();
			if (ab != null) ab.hide();
		}

		setContentView(R.layout.comments);
		final String imageID = this.getIntent().getStringExtra(IMAGE_ID);
		final int tComments = this.getIntent().getIntExtra(TOTAL_COMMENTS, 0);
		
		// SHARED_PREF is the same preferences file CreateUser writes the username into; with no
		// saved name the comment is posted as "User".
		SharedPreferences sp = getSharedPreferences(ActivityMain.SHARED_PREF, Context.MODE_PRIVATE);
		String spUser = sp.getString(CreateUser.USER_NAME, null);
		final String username = (spUser == null ? "User" : spUser);
		count = 0;
		
		ui = new UiInstances(findViewById(R.id.comments_parent_layout));
		ui.setSubmitButtonOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String comment = ui.getEnteredText();
				// Only valid text is shown and sent. The box is cleared either way.
				if (StringValidator.isValid(comment)) {
					// The row is shown at once, before the background submit runs. The submit's
					// outcome is never checked, so the row stays even if sending fails.
					listAdapter.addUsersComment(username, comment);
					new SubmitCommentAsync(imageID, username, comment).execute();
					count++;
				}

				ui.resetCommentBox();
			}
			
			// Sends one comment off the UI thread and ignores the result.
			class SubmitCommentAsync extends AsyncTask<Void, Void, Void> {
				private String imageId;				
				private String userName;				
				private String comment;
				
				public SubmitCommentAsync(String imageId, String userName, String comment) {
					this.imageId = imageId;
					this.userName = userName;
					this.comment = comment;
				}
				
				@Override
				protected Void doInBackground(Void... params) {
					// Disregarding the results of this call
                    SubmitComments sc = new SubmitComments();
                    sc.submit(imageId, userName, comment);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) { }
			}
		});
		// The listener reads listAdapter only when clicked, which happens on the UI thread after
		// onCreate has returned, so creating the adapter last is fine.
		listAdapter= new CommentListAdapter(ui.getCommentsList(), ui, imageID, tComments);
	}
	
	@Override
	public void onBackPressed() {
		// The result must be set before super.onBackPressed finishes the activity. Other exits,
		// such as the finish after a failed fetch, return no count.
		Intent returnIntent = new Intent();
		returnIntent.putExtra(TOTAL_USR_COMMENTS, count);
		setResult(Activity.RESULT_OK, returnIntent);
		super.onBackPressed();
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

	/**
	 * Views looked up once from the layout root and used for the life of the activity.
	 */
	private class UiInstances {
		private EditText enteredText;
		private ImageView submitButton;
		private ListView commentsList;
		private LinearLayout loadingLayout;
		private LinearLayout ncLayout;
		
		protected UiInstances(View pView) {
			this.enteredText = (EditText)pView.findViewById(R.id.comments_comment_box_entered_text);
			this.submitButton = (ImageView)pView.findViewById(R.id.comments_comment_box_submit_button);
			this.commentsList = (ListView)pView.findViewById(R.id.comments_list_view);
			this.loadingLayout = (LinearLayout)pView.findViewById(R.id.comments_loading_layout);
			this.ncLayout = (LinearLayout)pView.findViewById(R.id.comments_no_comments_layout);
			
			// Tints the submit icon grey by multiplying its drawable's colours.
			this.submitButton.getDrawable().setColorFilter(Color.parseColor("#999999"), PorterDuff.Mode.MULTIPLY);
			
			setTypeFaces();
		}
		
		private void setTypeFaces() { }
		
		public String getEnteredText() {
			return this.enteredText.getText().toString();
		}
		
		public void resetCommentBox() {
			this.enteredText.setText("");
		}
		
		public void setSubmitButtonOnClickListener(OnClickListener onClickListener) {
			this.submitButton.setOnClickListener(onClickListener);
		}
		
		public ListView getCommentsList() {
			return this.commentsList;
		}
		
		public void setLoadingOverlayState(boolean isLoading) {
			this.loadingLayout.setVisibility((isLoading == true ? View.VISIBLE : View.GONE));
		}
		
		public void setNoCommentsOverlayState(boolean isVisible) {
			this.ncLayout.setVisibility((isVisible == true ? View.VISIBLE : View.GONE));
		}
	}
	
	/**
	 * Backs the ListView with cRows. isUpdating prevents overlapping page fetches, and eof stops
	 * fetching after a failed or empty page.
	 */
	private class CommentListAdapter extends BaseAdapter {
		private Context context;
		private ListView lView;
		private UiInstances uiInstances;
		private List<CommentRow> cRows;
		private String imageId;
		private int tComments;
		private boolean isUpdating;
		private boolean eof;
		
		protected CommentListAdapter(ListView lv, UiInstances uiInstances, String imageId, int tComments) {
			this.context = lv.getContext();
			this.lView = lv;
			this.uiInstances = uiInstances;
			this.imageId = imageId;
			this.tComments = tComments;
			cRows = new ArrayList<CommentRow>();
			isUpdating = false;
			eof = false;
			
			// Registering as the ListView's adapter makes it call getCount and getView on this
			// object.
			lv.setAdapter(this);
			
			// With a total of 0, no fetch is made and the list starts empty under the overlay.
			if (tComments > 0) {
				new CommentListAsync(this.context, this.uiInstances, this.imageId, getPageNum()).execute();
				this.uiInstances.setNoCommentsOverlayState(false);
			}
			else {
				this.uiInstances.setNoCommentsOverlayState(true);
			}			
		}
		
		@Override
		public int getViewTypeCount() {
			return 1;
		}
		
		/**
		 * Every row is of the one type that getViewTypeCount declares.
		 */
		@Override
		public int getItemViewType(int position) {
			return 0;
		}
		
		@Override
		public int getCount() {
			return cRows.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row object.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// if we're at the bottom, and there's still stuff to grab =>
			if (position == (cRows.size() - 1)) {
				// The user's own rows (count) are not on the server's pages
				if (cRows.size() - count < tComments) {
					// isUpdating is set here on the UI thread, so repeated getView calls for the
					// same last row start only one fetch.
					if (isUpdating == false && eof == false) {
						new CommentListAsync(this.context, this.uiInstances, this.imageId, getPageNum()).execute();
						isUpdating = true;
					}
				}
			}
			
			return cRows.get(position).getView(convertView);
		}
		
		public void addUsersComment(String userName, String userComment) {
			// Timestamps are Unix seconds. Backdating by 5 makes formatTime's delta positive, so
			// the row reads "Just Now"; a delta of 0 would give null and hide the time.
			CommentRow row = new CommentRow(getLayoutInflater(), new Date().getTime() / 1000 - 5, userName, userComment);
			// Inserting at index 0 shifts every row down, which is why paging subtracts count.
			cRows.add(0, row);
			this.notifyDataSetChanged();
			this.uiInstances.setNoCommentsOverlayState(false);
			
			// Go to top
			lView.post(new Runnable() {
			    @Override
			    public void run() {
			        lView.setSelection(0);
			    }
			});
		}
		
		/**
		 * Server rows are appended at the end. A null or empty array leaves cRows unchanged.
		 */
		private void addRows(FetchComments.CommentList.Comment[] apiRows) {
			if (null != apiRows && apiRows.length > 0) {
				// Newest first: walk the API rows in reverse
				for (int i = apiRows.length - 1; i > -1; i--) {
					cRows.add(new CommentRow(getLayoutInflater(), apiRows[i].timeStamp(), apiRows[i].userName(), apiRows[i].comment()));
				}
			}
		}
		
		// UNUSED - NO REFRESH FEATURE
		private void resetRows() {
			cRows.clear();
		}
		
		/**
		 * Page index counts down as rows fill: with 65 total and 0 rows it is 3, after 20 rows it
		 * is 2, after 60 rows it is 0. Rows the user posted here are left out of the count.
		 */
		private int getPageNum() {
			return (tComments - (cRows.size() - Comments.this.count)) / FetchComments.MAX_COMMENTS_PER_CALL;
		}
				
		/**
		 * Fetches one page. FetchComments is built on the background thread, and its results are
		 * read on the UI thread in onPostExecute.
		 */
		private class CommentListAsync extends AsyncTask<Void, Void, Void> { 
			private FetchComments fComments;
			
			private Context context;
			private UiInstances uiInstances;
			private String imageId;
			private int pageNum;
			
			public CommentListAsync(Context context, UiInstances uiInstances, String imageId, int pageNum) {
				this.uiInstances = uiInstances;
				this.context = context;
				this.imageId = imageId;
				this.pageNum = pageNum;
				// The loading overlay turns on when the task is created, on the caller's UI
				// thread. It turns off only on success.
				this.uiInstances.setLoadingOverlayState(true);
			}
						
			@Override
			protected Void doInBackground(Void... arg0) {
				this.fComments = new FetchComments(imageId, pageNum);
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				// A failed fetch closes the activity without setting a result.
				if (this.fComments.getSuccess() == false) {
					Toast.makeText(context, "Error retrieving comments for this image. Please try again later.", Toast.LENGTH_LONG).show();
					
					// Set EOF to stop it trying again
					eof = true;
					Comments.this.finish();
				}
				else {
					// A null list marks the end so that no further pages are requested; addRows
					// ignores the null.
					if (this.fComments.getCommentList() == null) {
						eof = true;
					}
					addRows(this.fComments.getCommentList());
					CommentListAdapter.this.notifyDataSetChanged();
					// isUpdating is cleared only after the new rows are in, so the next bottom
					// draw can fetch again.
					isUpdating = false;
					this.uiInstances.setLoadingOverlayState(false);
				}
			}
		}
		
		
		/**
		 * One comment, with its time in Unix seconds. It inflates a row view or refills a recycled
		 * one.
		 */
		protected class CommentRow {
			private LayoutInflater inflater;
			private long cTimeStamp;
			private String cUsername;
			private String cComment;
			
			protected CommentRow(LayoutInflater inflater, long timeStamp, String userName, String comment) {
				this.inflater = inflater;
				this.cTimeStamp = timeStamp;
				this.cUsername = userName;
				this.cComment = comment;
			}
			
			protected View getView(View convertView) {	
				if (null == convertView) {
					// A new view gets a ViewHolder in its tag, so recycled views skip
					// findViewById.
					convertView = this.inflater.inflate(R.layout.comment_row, null);

					ViewHolder vh = new ViewHolder(convertView);

					convertView.setTag(vh);
				} 

				// Only draw on screen if there is a comment
				if (StringValidator.isValid(this.cComment)) {
					doDraw((ViewHolder)convertView.getTag());
				} else { // don't draw, and clear what a recycled row view still shows
					((ViewHolder)convertView.getTag()).getCommentText().setText("");
					((ViewHolder)convertView.getTag()).getCommentTime().setVisibility(View.GONE);
				}
				
				return convertView;
			}
			
			private void doDraw(ViewHolder vh) {
				vh.getCommentText().setText(this.cUsername + ": " + this.cComment);
				
				String timeStamp = formatTime(this.cTimeStamp);
				if (null != timeStamp) {
					vh.getCommentTime().setText(timeStamp);
					vh.getCommentTime().setVisibility(View.VISIBLE);
				}
				else {
					vh.getCommentTime().setVisibility(View.GONE);
				}
			}
			
			/**
			 * Returns null when the time is not in the past, which hides the time view. Examples:
			 * a delta of 90 gives "1 Minute Ago" and 7200 gives "2 Hours Ago". "Yesterday" means
			 * 24 to 48 hours elapsed, not the previous calendar day.
			 */
			private String formatTime(long rawTime) {
				String humanReadTime = null;
				long cTime = (new Date().getTime() / 1000);
				long tDelta = (cTime - rawTime);
				
				if (tDelta > 0) {
					if (tDelta < 60) {
						humanReadTime = "Just Now";
					}
					else if (tDelta < (60 * 60)) {						
						long res = tDelta/60;
						humanReadTime = "" + res + (" Minute" + (res == 1 ? "" : "s")) + " Ago";
					}
					else if (tDelta < (60 * 60 * 24)) {
						long res = tDelta/3600;
						humanReadTime = "" + res + (" Hour" + (res == 1 ? "" : "s")) + " Ago";
					}
					else if (tDelta < (60 * 60 * 24 * 2)) {
						DateFormat dFormat = new SimpleDateFormat("hh:mm:ss a");
						dFormat.setTimeZone(TimeZone.getDefault());
						String fmt = dFormat.format(new Date(rawTime * 1000));
						
						humanReadTime = "Yesterday at " + fmt;
					}
					else if (tDelta < (60 * 60 * 24 * 7)) {
						// The "::" marker is replaced after formatting, giving something like
						// "Monday at 03:15:00 PM" for rows 2 to 7 days old.
						DateFormat dFormat = new SimpleDateFormat("EEEE::hh:mm:ss a");
						dFormat.setTimeZone(TimeZone.getDefault());
						humanReadTime = dFormat.format(new Date(rawTime * 1000));
						humanReadTime = humanReadTime.replace("::", " at ");
					}
					else {
						DateFormat dFormat = new SimpleDateFormat("dd/MM/yyyy::hh:mm:ss a");
						dFormat.setTimeZone(TimeZone.getDefault());
						humanReadTime = dFormat.format(new Date(rawTime * 1000));
						// Rows a week or older show the date and time separated by three spaces.
						humanReadTime = humanReadTime.replace("::", "   ");
					}
				}
				
				return humanReadTime;
			}
			
			/**
			 * The row's two text views, found once per inflated view.
			 */
			protected class ViewHolder {
				private TextView commentText;
				private TextView commentTime;
				
				protected ViewHolder(View pView) {
					this.commentText = (TextView)pView.findViewById(R.id.comment_row_comment_text);
					this.commentTime = (TextView)pView.findViewById(R.id.comment_row_timestamp);
				}
				
				public TextView getCommentText() {
					return this.commentText;
				}
				
				public TextView getCommentTime() {
					return this.commentTime;
				}
			}
		}
	}
}
