/*
 * Shows the details of one video whose id and thumbnail URL arrive as intent extras. The passed
 * thumbnail is shown at once, while a Volley request to the YouTube Data API fetches the snippet,
 * statistics and content details and then fills the title, counts, date, duration and a better
 * thumbnail. VIDEO_ID and VIDEO_TITLE are shared between that response handler and the share and
 * play click handlers, so VIDEO_TITLE stays empty until the answer arrives. The header image
 * scrolls at half speed for a parallax effect, and the image fetcher's cache is flushed on pause
 * and closed on destroy.
 */
package com.pridara.productions.tubego.default_videos;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.youtube.player.YouTubePlayer;
import com.pridara.productions.tubego.BaseActivity;
import com.pridara.productions.tubego.R;
import com.pridara.productions.tubego.TubePlaySingleton;
import com.pridara.productions.tubego.default_videos.model.VideoModel;
import com.pridara.productions.tubego.imageloaing.ImageCache;
import com.pridara.productions.tubego.imageloaing.ImageFetcher;
import com.pridara.productions.tubego.player.Orientation;
import com.pridara.productions.tubego.player.YouTubePlayerActivity;
import com.pridara.productions.tubego.utils.AnalyticsHelper;
import com.pridara.productions.tubego.utils.LogUtils;
import com.pridara.productions.tubego.utils.Pref;
import com.pridara.productions.tubego.utils.UIUtils;
import com.pridara.productions.tubego.widget.ObservableScrollView;
import com.pridara.productions.tubego.widget.ObservableScrollViewCallbacks;
import com.pridara.productions.tubego.widget.ScrollState;
import com.nineoldandroids.view.ViewHelper;

import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetail extends BaseActivity implements ObservableScrollViewCallbacks {
	public static final String EXTRA_PARAM_ID = "place_id";
	private ObservableScrollView mScrollView;
	private Toolbar mToolbar;
	private TextView txtVideoTitle, txtVideoView, txtLike, txtDislike, txtPublishedOn, txtDescription,itemDurationView;
	private ImageView imgVideoView, imgShare;
	private LinearLayout llMainContentView;
	private ImageButton btnPlayVideo;
	private ProgressBar progressBar;
	private ImageFetcher mImageFetcher;
	/**
	 * VIDEO_ID is read by the share and play handlers, VIDEO_TITLE is filled by the network
	 * response, and IMAGE_STANDARD is the thumbnail URL passed in by the caller.
	 */
	private String VIDEO_ID = "", VIDEO_TITLE = "",IMAGE_STANDARD="";
	private YouTubePlayer.PlayerStyle playerStyle;
	private Orientation orientation;
	/**
	 * Player options copied into the player intent; onCreate sets both to true.
	 */
	boolean showAudioUi, showFadeAnim;
	/**
	 * Kept so the pending detail request can be cancelled when the activity is destroyed.
	 */
	private StringRequest mRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_detail);
		mToolbar = getActionBarToolbar();
		setTitle(getString(R.string.app_name));
		// The back arrow in the toolbar behaves like the system back button.
		mToolbar.setNavigationIcon(R.drawable.ic_arrow_back);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        onBackPressed();
		    }
		});

        AnalyticsHelper.sendScreenView(getString(R.string.video_details_screen));

		mScrollView = (ObservableScrollView) findViewById(R.id.scroll);
		imgVideoView = (ImageView) findViewById(R.id.imgVideoView);
		imgShare = (ImageView) findViewById(R.id.imgShare);
		btnPlayVideo = (ImageButton) findViewById(R.id.btnPlayVideo);

		txtVideoTitle = (TextView) findViewById(R.id.txtVideoTitle);
		txtVideoView = (TextView) findViewById(R.id.txtVideoView);
		txtPublishedOn = (TextView) findViewById(R.id.txtPublishedOn);
		txtLike = (TextView) findViewById(R.id.txtLike);
		txtDislike = (TextView) findViewById(R.id.txtDislike);
		txtDescription = (TextView) findViewById(R.id.txtDescription);
		itemDurationView = (TextView) findViewById(R.id.itemDurationView);

		llMainContentView = (LinearLayout) findViewById(R.id.llMainContentView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		// Get Extras
		if (!TextUtils.isEmpty(getIntent().getExtras().getString("VIDEO_ID"))) {
			VIDEO_ID = getIntent().getExtras().getString("VIDEO_ID");
		}
		IMAGE_STANDARD = getIntent().getExtras().getString("IMAGE");
		// Get Video Detailed Information
		getVideoList();

		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		int height = mDisplayMetrics.heightPixels;
		int width = mDisplayMetrics.widthPixels;

		// Half of the longer screen side is used as the fetcher's target image size, e.g.
		// 1920x1080 gives 1920 / 2 = 960 pixels.
		int longest = (height > width ? height : width) / 2;
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "images");
		// The memory cache may use a quarter of the memory available to the app.
		cacheParams.setMemCacheSizePercent(0.25f);
		mImageFetcher = new ImageFetcher(this, longest);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);
		// Shows the caller's thumbnail right away; the response may later swap in a better one.
		mImageFetcher.loadImage(IMAGE_STANDARD, imgVideoView);

		imgShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                AnalyticsHelper.sendEvent(getString(R.string.video_details_screen), getString(R.string.share_action), "");
				String sharedUrl = "https://youtu.be/" + VIDEO_ID;
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, VIDEO_TITLE);
				sendIntent.putExtra(Intent.EXTRA_TEXT, sharedUrl);
				startActivity(Intent.createChooser(sendIntent, getString(R.string.share_via)));
			}
		});

		playerStyle = YouTubePlayer.PlayerStyle.DEFAULT;
		orientation = Orientation.AUTO;
		showAudioUi = true;
		showFadeAnim = true;
		btnPlayVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VideoDetail.this, YouTubePlayerActivity.class);
				intent.putExtra("video_id", VIDEO_ID);
				intent.putExtra("player_style", playerStyle);
				intent.putExtra("orientation", orientation);
				intent.putExtra("show_audio_ui", showAudioUi);
				intent.putExtra("handle_error", true);

				// With showFadeAnim set to true above, the fade animations are always chosen here.
				if (showFadeAnim) {
					intent.putExtra("anim_enter", R.anim.fade_in);
					intent.putExtra("anim_exit", R.anim.fade_out);
				} else {
					intent.putExtra("anim_enter", R.anim.modal_close_enter);
					intent.putExtra("anim_exit", R.anim.modal_close_exit);
				}
				// Request code 1 identifies the result from the player activity.
				startActivityForResult(intent, 1);
			}
		});

		mScrollView.setScrollViewCallbacks(this);

	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
		// The image moves half as far as the content, with integer division, so a scroll of 101
		// shifts it down 50 pixels.
		ViewHelper.setTranslationY(imgVideoView, scrollY / 2);
	}

	@Override
	public void onDownMotionEvent() {}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {}

	private void getVideoList() {
		// One-element arrays let the anonymous listener assign to these final locals.
		final JSONObject jsonObjectMain[] = new JSONObject[1];
		final JSONObject jsonObjectStatistics[] = new JSONObject[1];
		final JSONArray jsonArrayItems[] = new JSONArray[1];
		final JSONObject jsonObjectSnippet[] = new JSONObject[1];
		final JSONObject jsonContentDetails[] = new JSONObject[1];

		VIDEO_ID = getIntent().getExtras().getString("VIDEO_ID");
		// Three %s slots take the id, then the language preference (default en), then the region
		// preference (default US). The three requested parts match the snippet, contentDetails and
		// statistics blocks parsed below.
		String URL = String.format("https://www.googleapis.com/youtube/v3/videos?part=snippet,statistics,contentDetails&id=%s&hl=%s&regionCode=%s&items(id,localizations,snippet,statistics)&key=YOUR_API_KEY", VIDEO_ID,Pref.getValue(this,"pref_language_code","en"),Pref.getValue(this,"pref_location_code","US"));
		StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new com.android.volley.Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					VideoModel mVideoModel = new VideoModel();
					jsonObjectMain[0] = new JSONObject(response);
					if (jsonObjectMain[0].has("items")) {
						jsonArrayItems[0] = jsonObjectMain[0].getJSONArray("items");
						final int numberOfItemsInResp = jsonArrayItems[0].length();

						// Every item writes into the same model, so with several items the last
						// one wins. With zero items the model stays empty and no date is shown.
						for (int i = 0; i < numberOfItemsInResp; i++) {
							final JSONObject mJSONJsonObjectItem = jsonArrayItems[0].getJSONObject(i);
							// getString throws JSONException when a key is missing, which ends
							// parsing in the catch below.
							mVideoModel.mVideoID = mJSONJsonObjectItem.getString("id");
							if (mJSONJsonObjectItem.has("snippet")) {
								jsonObjectSnippet[0] = mJSONJsonObjectItem.getJSONObject("snippet");
								mVideoModel.mPublishDate = jsonObjectSnippet[0].getString("publishedAt");
								mVideoModel.channelId = jsonObjectSnippet[0].getString("channelId");
								mVideoModel.mChannelTitle = jsonObjectSnippet[0].getString("channelTitle");
								mVideoModel.mTitle = jsonObjectSnippet[0].getString("title");
								mVideoModel.mDescription = jsonObjectSnippet[0].getString("description");
								// Each thumbnail size is optional, so only the sizes present are
								// stored.
								if (jsonObjectSnippet[0].has("thumbnails")) {
									JSONObject mThumbnails = jsonObjectSnippet[0].getJSONObject("thumbnails");
									if (mThumbnails.has("default")) {
										mVideoModel.mImage_default = mThumbnails.getJSONObject("default").getString("url");
									}
									if (mThumbnails.has("medium")) {
										mVideoModel.mImage_medium = mThumbnails.getJSONObject("medium").getString("url");
									}
									if (mThumbnails.has("high")) {
										mVideoModel.mImage_high = mThumbnails.getJSONObject("high").getString("url");
									}
									if (mThumbnails.has("standard")) {
										mVideoModel.mImage_standard = mThumbnails.getJSONObject("standard").getString("url");
									}
									if (mThumbnails.has("maxres")) {
										mVideoModel.mImage_maxres = mThumbnails.getJSONObject("maxres").getString("url");
									}
								}

							}

							if (mJSONJsonObjectItem.has("contentDetails")) {
								jsonContentDetails[0] = mJSONJsonObjectItem.getJSONObject("contentDetails");
								// An ISO 8601 duration such as PT4M13S is stored as 4M13S before
								// it is formatted for display.
								mVideoModel.duration = jsonContentDetails[0].getString("duration").replace("PT", "");
							}

							if (mJSONJsonObjectItem.has("statistics")) {
								jsonObjectStatistics[0] = mJSONJsonObjectItem.getJSONObject("statistics");
								// optString yields an empty string when a count is absent, and the
								// checks below then show 0.
								mVideoModel.mViewCount = jsonObjectStatistics[0].optString("viewCount");
								mVideoModel.mLikeCount = jsonObjectStatistics[0].optString("likeCount");
								mVideoModel.mDisLikeCount = jsonObjectStatistics[0].optString("dislikeCount");
							}
						}
					}

					// The content becomes visible only on a parse success. The catch and error
					// paths hide just the spinner, which leaves the content hidden.
					progressBar.setVisibility(View.GONE);
					llMainContentView.setVisibility(View.VISIBLE);
					VIDEO_TITLE = mVideoModel.mTitle;
					txtVideoTitle.setText(mVideoModel.mTitle);
					txtDescription.setText(mVideoModel.mDescription);
					if (!TextUtils.isEmpty(mVideoModel.mLikeCount)) {
						txtLike.setText(mVideoModel.mLikeCount);
					} else {
						txtLike.setText("0");
					}
					if (!TextUtils.isEmpty(mVideoModel.mDisLikeCount)) {
						txtDislike.setText(mVideoModel.mDisLikeCount);
					} else {
						txtDislike.setText("0");
					}
					if (!TextUtils.isEmpty(mVideoModel.mViewCount)) {
						// A count of 1200 is shown as "1200 views", with no grouping.
						txtVideoView.setText(String.format("%s views", mVideoModel.mViewCount));
					} else {
						txtVideoView.setText(String.format("%s views", "0"));
					}

					// Keeps only the part of publishedAt before the first 'T', i.e. the yyyy-MM-dd
					// date, and drops the time. A missing publishedAt would make getString above
					// throw; with no items (an unknown or deleted video) there is no date to show.
					if (mVideoModel.mPublishDate != null) {
						StringTokenizer stringTokenizer = new StringTokenizer(mVideoModel.mPublishDate, "T");
						String publishedOn = UIUtils.convertDateStringToString(stringTokenizer.nextToken(), "yyyy-MM-dd", "dd MMM, yyyy");
						txtPublishedOn.setText(String.format("Published on %s", publishedOn));
					}
					// The thumbnail fallback order is standard, then medium, then default. If none
					// is present, the image from the intent stays.
					if (!TextUtils.isEmpty(mVideoModel.mImage_standard)) {
						mImageFetcher.loadImage(mVideoModel.mImage_standard, imgVideoView);
					} else if (!TextUtils.isEmpty(mVideoModel.mImage_medium)) {
						mImageFetcher.loadImage(mVideoModel.mImage_medium, imgVideoView);
					} else if (!TextUtils.isEmpty(mVideoModel.mImage_default)) {
						mImageFetcher.loadImage(mVideoModel.mImage_default, imgVideoView);
					}

					// When the response has no duration, the duration label is hidden rather than
					// left blank.
					if (!TextUtils.isEmpty(mVideoModel.duration)) {
						itemDurationView.setVisibility(View.VISIBLE);
						itemDurationView.setText(UIUtils.getDurationString(mVideoModel.duration));
					} else {
						itemDurationView.setVisibility(View.GONE);
					}

				} catch (JSONException e) {
					// A malformed answer is only logged, and the views stay as they were apart
					// from the spinner.
					e.printStackTrace();
					progressBar.setVisibility(View.GONE);
				}

			}
		}, new com.android.volley.Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network failures and timeouts end here and are only logged at debug level.
				LogUtils.LOGD("error==>", "" + error);
				progressBar.setVisibility(View.GONE);
			}
		});
		// Waits up to 15 seconds, with zero retries and a backoff multiplier of 1, so each failure
		// is reported after a single attempt.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
		mRequest = stringRequest;
		// The tag video_detail groups this request in the shared queue.
		TubePlaySingleton.getInstance(this).addToRequestQueue(stringRequest, "video_detail");
	}

	@Override
	public void onResume() {
		super.onResume();
		// This undoes the early-exit flag set in onPause, so image loading resumes normally.
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This lets pending image work stop early while the screen is hidden. The flush writes out
		// cached images before the activity may be killed.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cache is closed only at destroy, after the flush done in the last onPause. An answer
		// still on its way is dropped, so it touches neither these views nor the closed cache.
		mImageFetcher.closeCache();
		if (mRequest != null) mRequest.cancel();
	}

}
