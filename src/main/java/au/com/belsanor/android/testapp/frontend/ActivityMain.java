/*
 * Runs the main screen, a pager of image pages built from server image lists, with like, dislike
 * and comment controls for the image shown and the user's rank. onCreate first requires a stored
 * terms agreement. Until that exists only the agreement dialog is shown, and agreeing restarts the
 * activity. After agreement, the gallery adapter builds each page through ListPreFetcher, which
 * holds the current list, loads the next one in the background and swaps it in after 100 pages.
 * Selecting a page copies that image's id and counts into shared fields, which the vote and
 * comment handlers then update along with Ranking and the two stats views.
 */
package au.com.belsanor.android.testapp.frontend;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import au.com.belsanor.android.testapp.R;
import au.com.belsanor.android.testapp.backend.API.ImageList;
import au.com.belsanor.android.testapp.backend.API.Rank;
import au.com.belsanor.android.testapp.frontend.extra_functions.StringValidator;
import au.com.belsanor.android.testapp.frontend.guiclasses.ErrorDialog;
import au.com.belsanor.android.testapp.frontend.guiclasses.ForwardSwipeViewPager;

public class ActivityMain extends FragmentActivity {
	private static final boolean DISABLE_ACTIONBAR = true; 
	  
	
	/**
	 * Set in onCreate before the adapter is built, since the adapter's ListPreFetcher and the
	 * toasts use it.
	 */
	private Context context;
	/**
	 * Page count reported to the pager, which makes the gallery effectively endless;
	 * onPageSelected sends the last position back to 0.
	 */
	private static final int NUM_PAGES=Integer.MAX_VALUE;
	/**
	 * Pages taken from one image list before ListPreFetcher swaps in the next; the prefetch starts
	 * past half of this, at the 51st page.
	 */
	private static final int MAX_PAGES_IN_LIST=100;
    private ForwardSwipeViewPager mPager;
    private GalleryPageAdapter mPagerAdapter;
    private UserStats usrStats;
    private ImageStats imgStats;
    /**
     * Id of the image on the selected page; null until the first page is selected, and the vote
     * handlers do nothing while it is null.
     */
    private String imageId=null;
    /**
     * Counts for the selected image, loaded in onPageSelected and raised locally by votes and
     * returned comments.
     */
    private int cLikes=0;
    private int cDislikes=0;
    private int cComCount=0;
    /**
     * Cleared on each page selection that loads stats, so one vote is allowed per visit to an
     * image.
     */
    private boolean alreadyVoted=false;
    private Ranking usrRank;
    public static final String SHARED_PREF="userinfo";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    	// Window.requestFeature must come before content is set, so it runs before super.onCreate
    	// and setContentView; the bar is then hidden if present.
    	getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
    	super.onCreate(savedInstanceState);
    	ActionBar ab = getActionBar();
        if (ab!=null) {
        	ab.hide();
        }
        setContentView(R.layout.activity_main);
        
        context=this;
        
        usrRank = new Ranking(this);
        usrStats=new UserStats(findViewById(R.id.activity_main_user_stats));
        
        //Link to the upload links window.
        
        	
        	usrStats.setUploadLinksOnClickListener(new View.OnClickListener() {
        		@Override
	            public void onClick(View v) {
	            	startActivity(new Intent(ActivityMain.this, UploadLinks.class));
	            }
	        });
        
        
         
    	
    	
    	//Ask for the terms & conditions agreement (being over 13) until it has been given
        final SharedPreferences sp = getPreferences(MODE_PRIVATE);
        // Read from the activity's own preferences, not the SHARED_PREF store that holds the
        // username.
        boolean tcAgreed=sp.getBoolean("TERMS_CONDITIONS", false);
        if(!tcAgreed){
        	
        	
        	AlertDialog err =new AlertDialog.Builder(this).create();
        	err.setCanceledOnTouchOutside(false);
        	// Back presses and outside touches cannot dismiss the dialog, so the user must pick
        	// one of the two buttons.
        	err.setCancelable(false);
        	DialogInterface.OnClickListener defaultOK=new DialogInterface.OnClickListener(){
        		@Override
        		public void onClick(DialogInterface dialog, int which){
        			//Store the state of terms & conditions agreement
        			SharedPreferences.Editor editor = sp.edit();
        			editor.putBoolean("TERMS_CONDITIONS", true);
        			// commit writes synchronously, so the flag is stored before the restarted
        			// activity reads it.
        			editor.commit();
        			
        			//Reload the intent at the end of agreeing
        			Intent current=getIntent();
        			// Restarting with the same intent runs onCreate again, which now takes the
        			// agreed branch and builds the gallery.
        			ActivityMain.this.finish();
                	ActivityMain.this.startActivity(current);
        		}
        	};
        	DialogInterface.OnClickListener defaultCancel=new DialogInterface.OnClickListener(){
        		@Override
        		public void onClick(DialogInterface dialog, int which){
        			ActivityMain.this.finish();
        		}
        	};
        	
        	err.setTitle("User Terms & Conditions");
            err.setMessage("By clicking OK, you agree that you are over 13");
            err.setButton(AlertDialog.BUTTON_NEGATIVE,"QUIT APP",defaultCancel);
            err.setButton(AlertDialog.BUTTON_POSITIVE,"OK",defaultOK);
            err.show();
        }else{
        
        
        
        imgStats=new ImageStats(findViewById(R.id.activity_main_image_stats));
        // Starts at zeros, shown as 0 Likes, 0 Dislikes, 0 Comments and Rating 0/10 until a page
        // is selected.
        imgStats.displayStats(0, 0, 0);
        
        usrStats.setPlayerRank(usrRank.getCurrentRank());
        
        //Like button
        
        	imgStats.setLikeOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
            	if(imageId!=null){
	            	if(!alreadyVoted){
						alreadyVoted=true;
						// The task receives the id as it is now, so a page change before it runs
						// does not redirect the vote.
						new LikeAsyncTask(imageId).execute();
						// The local count rises at once without waiting for the server call.
						imgStats.displayStats(++cLikes,cDislikes,cComCount);
						// The vote is counted before the rank is read, so the rank shown includes
						// it. The same applies to dislikes.
						usrRank.onLike();
						usrStats.setPlayerRank(usrRank.getCurrentRank());
	            	}else{
	            		// A second vote on the same image only shows this toast; no task is
	            		// started.
	            		Toast.makeText(context, "Sorry, you can only vote once.", Toast.LENGTH_LONG).show();
	            	}
	            	
            	}
            }
            class LikeAsyncTask extends AsyncTask<Void, Void, Void> {
            	private String imageId;
            	
            	
				public LikeAsyncTask (String imageId){
					this.imageId=imageId;
            	}

    			/**
    			 * Runs on a background thread; nothing is returned and onPostExecute does nothing,
    			 * so the UI never hears the outcome.
    			 */
    			protected Void doInBackground(Void... params) {
	                
    				Rank cImg=new Rank();
    				cImg.setLike(this.imageId);
    				
	                return null;
    			}

				protected void onPostExecute(Void result) {
		        }
    			
    		}
            });
        
        
        
        //Dislike Button
        
        
        	imgStats.setDisLikeOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
	            	
            	if(imageId!=null){
	            	if(!alreadyVoted){
						alreadyVoted=true;
						// Same flow as a like: the id is captured for the task, the dislike count
						// rises locally and Ranking records the dislike.
						new DisLikeAsyncTask(imageId).execute();
						imgStats.displayStats(cLikes,++cDislikes,cComCount);
						usrRank.onDislike();
						usrStats.setPlayerRank(usrRank.getCurrentRank());
	            	}else{
	            		Toast.makeText(context, "Sorry, you can only vote once.", Toast.LENGTH_LONG).show();
	            	}
            	}
            }
            class DisLikeAsyncTask extends AsyncTask<Void, Void, Void> {
            	private String imageId;

            	public DisLikeAsyncTask (String imageId){
					this.imageId=imageId;
            	}

    			protected Void doInBackground(Void... params) {
	                
    				Rank cImg=new Rank();
    				cImg.setDisLike(this.imageId);
    				
	                return null;
    			}

				protected void onPostExecute(Void result) {
		        }
    		}
            });
        	
        	
        //Comments
        
            imgStats.setCommentOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				Intent intent=new Intent(ActivityMain.this, Comments.class);
            	intent.putExtra(Comments.IMAGE_ID, imageId);
            	intent.putExtra(Comments.TOTAL_COMMENTS, cComCount);
            	// The request code is matched in onActivityResult to add the user's new comments.
            	startActivityForResult(intent,Comments.COMMENT_ACTIVITY_REQ_CODE);
            }
            });
        
        	 //Instantiate a ViewPager and a PagerAdapter.
            mPager = (ForwardSwipeViewPager) findViewById(R.id.main_image_gallery_view_pager);
            // Constructing the adapter also creates its ListPreFetcher, which takes the context
            // field set above.
            mPagerAdapter = new GalleryPageAdapter(getSupportFragmentManager());
            mPager.setAdapter(mPagerAdapter);
            mPager.setOnPageChangeListener(new ForwardSwipeViewPager.OnPageChangeListener(){
            	
            	
            	
            	// The first page gets no selection event. It is treated as selected on the first
            	// scroll callback at position 0 while no image has been selected yet, so dragging
            	// on it later neither reloads its stats nor resets its vote state.
            	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
            		//The first page gets no selection event, so treat the first scroll on it as one
            		if(position==0 && imageId==null){
            			onPageSelected(0);
            		}
            	}
				
				public void onPageSelected(int position) {
					
					
					// Every position except the last maps to a list entry; the last,
					// Integer.MAX_VALUE - 1, serves only as the wrap point.
					if(position<NUM_PAGES-1){
						// The fetcher position belongs to the last page the adapter built, which
						// may be ahead of the page shown, so it is stepped back by the pages built
						// past the one the pager shows.
						int cPos=mPagerAdapter.lpFetcher.getListPos()-(mPagerAdapter.lastPosition-mPager.getCurrentItem());
						
						// A step-back past the start of the list gives -1, and the stats are then left
						// unchanged. The like, dislike and comment counts from the server are
						// parsed as ints, so a non-numeric value throws here.
						if(mPagerAdapter.lpFetcher.getL1()!=null && cPos>-1){
							imageId=mPagerAdapter.lpFetcher.getL1().getApiImageList()[cPos].getImageId();
							cLikes=Integer.parseInt(mPagerAdapter.lpFetcher.getL1().getApiImageList()[cPos].getLikes());
							cDislikes=Integer.parseInt(mPagerAdapter.lpFetcher.getL1().getApiImageList()[cPos].getDisLikes());
							cComCount=Integer.parseInt(mPagerAdapter.lpFetcher.getL1().getApiImageList()[cPos].getCommentCount());
							
							imgStats.displayStats(cLikes, cDislikes, cComCount);
							usrStats.setPlayerRank(usrRank.getCurrentRank());
							alreadyVoted=false;
			                // onSwipe comes after the rank is displayed, so its effect appears at
			                // the next rank update.
			                usrRank.onSwipe();
						}
					}else{
						//End of the pages reached, leap back to the beginning
						mPager.setCurrentItem(0);
					}
				}
            	public void onPageScrollStateChanged(int state){
            		
            	}
            });
            
        // Reached only in the agreed branch, so a missing username is asked for after the terms
        // are accepted and the activity restarts.
        checkUsername(); //ASK FOR A USERNAME IF NONE IS SET
        
        }
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
    	//RETURN FROM THE COMMENT ACTIVITY
        if(requestCode == Comments.COMMENT_ACTIVITY_REQ_CODE) { 
               // Any other result, such as backing out, leaves the counts and rank unchanged.
               if(resultCode == RESULT_OK){ 
                   // A missing extra counts as 0 comments added; the rank is updated before it is
                   // shown, as with votes.
                   int commentsAdded = data.getIntExtra(Comments.TOTAL_USR_COMMENTS,0);
	               usrRank.onComment(commentsAdded);
	               cComCount+=commentsAdded;
	               imgStats.displayStats(cLikes,cDislikes,cComCount);
	               usrStats.setPlayerRank(usrRank.getCurrentRank());
               }
        } 
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        
        item.getItemId();

        
        return super.onOptionsItemSelected(item);
    }
    
    private void checkUsername(){
    	//Check to see if the shared pref does not have a username or is invalid
    	try{
    		SharedPreferences pref=getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        	String username=pref.getString(CreateUser.USER_NAME, null);
    		// CreateUser opens on top of this activity whenever the stored name fails
    		// StringValidator, so it appears on each launch while no valid name is stored.
    		if(!StringValidator.isValid(username)){
    			startActivity(new Intent(this, CreateUser.class));
    		}
    		
    	}catch(Exception e){
    		
    	}
    }
    
                
    
    /**
     * Wraps one ProgressDialog, created on the first show and reused after that; dismiss expects
     * show to have run first, since pDlg is null until then.
     */
    private class LoadingDialog {

        private ProgressDialog pDlg;
        private Context context;

        public LoadingDialog(Context context) {
            this.context = context;
            this.pDlg = null;
        }

        public void show() {
            if (this.pDlg == null) {
                // Empty title, indeterminate and not cancelable, so the user waits for the load to
                // end.
                this.pDlg = ProgressDialog.show(this.context, "", "Loading...", true, false);
            } else {
                if (!this.pDlg.isShowing()) {
                    this.pDlg.show();
                }
            }
        }

        public void dismiss() {
            if (this.pDlg.isShowing()) {
                this.pDlg.dismiss();
            }
        }
    }
    
    /**
     * Holds the rank text and upload-link icon found in the user stats layout.
     */
    private class UserStats{
    	
    	private TextView playerRank;
    	private ImageView uploadLinks;
    	
    	public UserStats(View pView) { 
            
    		playerRank = (TextView) pView.findViewById(R.id.user_stats_player_rank);
            uploadLinks=(ImageView) pView.findViewById(R.id.user_stats_upload_links);
            
            setTypeFaces();
        }
    	private void setTypeFaces(){
	        
    	}
    	
        protected void setPlayerRank (String rank){
        	playerRank.setText(rank);
        }
        
        protected void setUploadLinksOnClickListener(View.OnClickListener onClickListener) { 
        	uploadLinks.setOnClickListener(onClickListener);
        }
    	
    }
    
    /**
     * Binds the image stats layout: count and rating texts plus the like, comment and dislike
     * buttons.
     */
    private class ImageStats {

        private TextView likesDislikes;
        private TextView commentCount;
        private TextView rating;
        private LinearLayout likeButton;
        private LinearLayout commentButton;
        private LinearLayout disLikeButton;
        private TextView likeButtonText;
        private TextView commentButtonText;
        private TextView disLikeButtonText;

        
        protected ImageStats(View pView) {
        	likesDislikes = (TextView) pView.findViewById(R.id.image_stats_likes_dislikes);
            commentCount = (TextView) pView.findViewById(R.id.image_stats_comment_count);
            rating = (TextView) pView.findViewById(R.id.image_stats_rating);
            likeButton = (LinearLayout) pView.findViewById(R.id.image_stats_like_button);
            commentButton=(LinearLayout) pView.findViewById(R.id.image_stats_comment_button);
            disLikeButton = (LinearLayout) pView.findViewById(R.id.image_stats_dislike_button);
            likeButtonText = (TextView) pView.findViewById(R.id.image_stats_like_button_text);
            commentButtonText = (TextView) pView.findViewById(R.id.image_stats_comment_button_text);
            disLikeButtonText = (TextView) pView.findViewById(R.id.image_stats_dislike_button_text);
            
            setTypeFaces();
        }
        private void setTypeFaces(){
	        
    	}
        protected void displayStats (int likes, int disLikes, int commentCount){
        	
        	// A count of exactly 1 drops the plural s, so 1 and 2 likes show as 1 Like and 2
        	// Likes.
        	likesDislikes.setText(likes+" Like"+((likes==1)?"":"s")+"  "+disLikes+" Dislike"+((disLikes==1)?"":"s"));
        	this.commentCount.setText(commentCount+" Comment"+((commentCount==1)?"":"s"));
        	int rating;
        	// Rating is the like share out of 10, truncated: 3 likes and 1 dislike give 0.75 * 10
        	// = 7.5, shown as 7/10. Zero likes give 0 without dividing, which also covers no votes
        	// at all.
        	if(likes!=0 && likes+disLikes!=0){
        		rating=(int) ((((float)likes)/(likes+disLikes))*10);
        	}else{
        		rating=0;
        	}
        	this.rating.setText("Rating "+rating+"/10");
        }
        protected void setLikeOnClickListener (View.OnClickListener onClickListener){
        	likeButton.setOnClickListener(onClickListener);
        }
        protected void setCommentOnClickListener (View.OnClickListener onClickListener){
        	commentButton.setOnClickListener(onClickListener);
        }
        protected void setDisLikeOnClickListener (View.OnClickListener onClickListener){
        	disLikeButton.setOnClickListener(onClickListener);
        }
    }
   
    @SuppressWarnings("deprecation")
	private class GalleryPageAdapter extends FragmentStatePagerAdapter {
    	
    	
    	/**
    	 * Built when the adapter is constructed, so the activity's context field must already be
    	 * set by then.
    	 */
    	private ListPreFetcher lpFetcher=new ListPreFetcher(context,"1234532");
    	// The position of the last page built
    	private int lastPosition;
    	
    	//Keeps the current image list and fetches the next one halfway through it
    	private class ListPreFetcher{
    		
    		
    		private Context context;
    		private String deviceId;
    		/**
    		 * l1 is the list pages are currently taken from; l2 is the next list, filled by the
    		 * prefetch.
    		 */
    		private ImageList.ApiImageList l1;
    		private ImageList.ApiImageList l2;
    		/**
    		 * Pages taken from l1 so far; getListPos is this minus one.
    		 */
    		private int lCount;
    		/**
    		 * Set once the prefetch for the current l1 has been requested, so it starts at most
    		 * once per list.
    		 */
    		private boolean pulledL2;
    		/**
    		 * Stops a second ImageListAsync from starting while one is running; cleared in
    		 * onPostExecute.
    		 */
    		private boolean fetchInProgress;
    		
    		
    		public ListPreFetcher(Context context, String deviceId){
    			this.context=context;
    			this.deviceId=deviceId;
    			this.l1=null;
    			this.l2=null;
    			this.lCount=0;
    			this.pulledL2=false;
    			this.fetchInProgress=false;
    		}
    		/**
    		 * Each call takes the next page from l1 and returns the list, or null while none is
    		 * loaded. After 100 pages l2 replaces l1 and counting restarts at 1, so the 101st call
    		 * uses entry 0 of the new list. If l2 has not arrived by the swap, l1 becomes null and
    		 * the following call starts a fresh load with the loading dialog.
    		 */
    		public ImageList.ApiImageList getImageList(){
   
        		ImageList.ApiImageList list=null;
        		if(this.l1!=null){
        			if(this.lCount<MAX_PAGES_IN_LIST){
        				this.lCount+=1;
        			}else{
        				this.l1=this.l2;
        				this.l2=null;
        				this.lCount=1;
        				this.pulledL2=false;
        			}
        			if(this.lCount>(MAX_PAGES_IN_LIST/2) && !this.pulledL2){
        				if(!this.fetchInProgress){
        					// prefetch true without a dialog: the next list loads while pages keep
        					// coming from l1.
        					new ImageListAsync(context, this.deviceId, true,false).execute();
        					this.fetchInProgress=true;
        				}
        				this.pulledL2=true;
        			}
        			list=this.l1;
        		}else{
        			if(!this.fetchInProgress){
        				// prefetch false with the dialog shown: no page gets an image until the
        				// first list arrives.
        				new ImageListAsync(context, this.deviceId, false,true).execute();
        				this.fetchInProgress=true;
        			}
        		}
        		return list;
        	}
    		public ImageList.ApiImageList getL1(){
    			return this.l1;
    		}
    		/**
    		 * Index in l1 of the page most recently built; -1 before any page has used the list.
    		 */
    		public int getListPos(){
    			return this.lCount-1;
    		}
    		/**
    		 * Loads one image list. The constructor runs on the caller's thread, here the UI
    		 * thread from getItem, so the dialog can be shown there.
    		 */
    		private class ImageListAsync extends AsyncTask<Void, Void, Void> {
    			
    			private ImageList iList;
    			private Context context;
    			private boolean prefetch;
    			private boolean dLoading;
    			
    			private LoadingDialog lDLg;
				private String deviceID;
				
				
				public ImageListAsync (Context context, String deviceID, boolean prefetch,boolean dLoading){
                	this.context=context;
                	this.lDLg = new LoadingDialog(this.context);
                	this.deviceID=deviceID;
                	this.prefetch=prefetch;
                	this.dLoading=dLoading;

                	if(this.dLoading){
                		this.lDLg.show();
                	}
				}

    			/**
    			 * ImageList is built off the UI thread; its success flag decides whether either
    			 * list field is written.
    			 */
    			protected Void doInBackground(Void... params) {
	                
	                this.iList=new ImageList(this.context);
	                if(this.iList.getSuccess()){
	                	// prefetch false fills the current list and true fills the prefetched one.
	                	// Both fields are written from the background thread.
	                	if(!this.prefetch){
	                		l1=this.iList.getServerReply();
		                }else{
		                	l2=this.iList.getServerReply();
		                }
	                }
	                
	                return null;
    			}

				protected void onPostExecute(Void result) {
					if(this.dLoading){
						this.lDLg.dismiss();
					}
					// getSuccess is read again on the UI thread. A failure shows a server error
					// dialog, with the context cast to FragmentActivity.
					// fetchInProgress is cleared either way, so after a failed fetch the next page
					// built starts another.
					fetchInProgress=false;
					if (!this.iList.getSuccess()) {
                    	//Handle the error
                    	
                    	new ErrorDialog().displayServerError((FragmentActivity)this.context);
                    }else{
                    	//ACCESS COMPLETE
                    	// Only the first list triggers a rebind of the adapter so that pages built
                    	// with a null image are created again.
                    	if(!this.prefetch){
                    		mPager.setAdapter(mPagerAdapter);
                    	}
                    	
                    }
					
		        }
    			
    		}
    	
    	}
        
    	
        public GalleryPageAdapter(FragmentManager fm) {
            super(fm);
        }
       
        /**
         * Each call advances the fetcher by one entry whatever position is asked for, so list
         * entries follow the order pages are built in; lastPosition keeps that order for
         * onPageSelected.
         */
        @Override
        public Fragment getItem(int position) {
            
        	ImageList.ApiImageList cList=this.lpFetcher.getImageList();
        	this.lastPosition=position;
        	if(cList==null){
        		
        		return ImageGalleryFragment.newInstance(position,null);
        	}else{
        		return ImageGalleryFragment.newInstance(position,cList.getApiImageList()[this.lpFetcher.getListPos()].getImageUrl());
        	} 
        	
        }
       
        @Override
        public int getCount() {
            return NUM_PAGES;
        }
        @Override
        public void notifyDataSetChanged() {
        	super.notifyDataSetChanged();
        }
        
    }
    
}
