/*
 * Shows a TV guide grid for one channel category. onActivityCreated loads the category's live
 * channels, and a Handler runnable then fetches programme data for them in batches of
 * CHANNEL_THRESHOLD. prepareEPGData turns each batch into linked channels and events for the EPG
 * view, cutting programmes longer than 90 minutes into pieces. It fills gaps with one-hour "No
 * Info Available" placeholders so rows are padded toward a window from two days before today to
 * two days after. The view calls back to request the next batch, to report the focused event for
 * the info panel, and to play a clicked programme through a stream request. onKeyUp routes remote
 * keys, and isMenuTabFocused tracks whether focus is on the guide or the tab menu; isAPIInProgress
 * and apiCallInProgress hold off repeated batch and stream requests.
 */
package com.zalvozo.apg.fragment.tvguide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zalvozo.apg.R;
import com.zalvozo.apg.activity.HelperActivity;
import com.zalvozo.apg.fragment.BaseFragment;
import com.zalvozo.apg.fragment.common.TabFragment;
import com.zalvozo.apg.fragment.tvguide.domain.EPGChannels;
import com.zalvozo.apg.fragment.tvguide.domain.EPGEvent;
import com.zalvozo.apg.fragment.tvguide.misc.EPGDataImplCustom;
import com.zalvozo.apg.fragment.tvguide.misc.EPGUtil;
import com.zalvozo.apg.interfaces.FragmentKeyListener;
import com.zalvozo.apg.utils.NavigationUtil;
import com.zalvozo.api.data.Type;
import com.zalvozo.api.data.connection_helper.ConnectionHelper;
import com.zalvozo.api.data.connection_helper.DataHelper;
import com.zalvozo.api.data.connection_helper.ResponseListener;
import com.zalvozo.api.data.model.EPGProgram;
import com.zalvozo.api.data.model.EPGResponse;
import com.zalvozo.api.data.model.EPGResponseList;
import com.zalvozo.api.data.model.LiveTV;
import com.zalvozo.api.data.model.LiveTVListResponse;
import com.zalvozo.api.data.model.PlayItem;
import com.zalvozo.api.data.model.PlayerChannelList;
import com.zalvozo.api.data.model.TimeZone;
import com.zalvozo.api.util.LogUtil;
import com.zalvozo.api.util.PreferenceUtils;
import com.zalvozo.api.util.Utils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class EPGFragment extends BaseFragment implements EPGProgramInfoListener {

	private final String TAG = EPGFragment.class.getSimpleName();
	private View view;
	private EPG epg;
	private ProgressBar loading;
	private TextView mTVNoData;
	// epg custum
	private EPGDataImplCustom epgDataImplObjectCustom;

	private String mCategoryCode;

	private Timer timer;

	/**
	 * Number of channels sent in one programme-data request; for 40 channels the runnable sends
	 * 15, then 15, then 10.
	 */
	private static final int CHANNEL_THRESHOLD = 15;

	private static final int INITIAL_OFFSET = 50;

	private List<LiveTV> mLiveTvChannelList = new ArrayList<>();
	private AppCompatImageView mChannelIcon;
	private AppCompatTextView mProgramTime;
	private AppCompatTextView mProgramTitle;
	private AppCompatTextView mProgramDescription;
	/**
	 * Last channel built so far; each new channel is linked after it, so the channel chain
	 * continues across batches in request order.
	 */
	private EPGChannels previousEPGChannel = null;
	/**
	 * Id given to the next channel built; it grows by one per channel over all batches and keys
	 * channelsMap, so ids follow the channel list order from 0.
	 */
	private int nextEPGChannelID = 0;
	/**
	 * Focused event kept by loadProgramInfo and passed to recalculateAndRedraw on later redraws.
	 */
	private EPGEvent selectedEvent = null;
	private FragmentKeyListener mFragmentKeyListener;
	private TabFragment mTabFragment;
	private int todayTabSelectedIndex = 0;
	private boolean isMoreDataAvailable = false;

	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Object> channelsMap = new HashMap<>();
	private RelativeLayout noEpgLayout;
	private FrameLayout progressLayout;

	private boolean eventAlreadyClicked = false;

	private int itemFocusPosition = 0;

	/**
	 * Static, so the value is shared by all instances; set from itemFocusPosition when Enter is
	 * pressed after a menu key.
	 */
	private static int selectedPosition = 0;

	/**
	 * Set by the menu keys; while set, arrows and Enter are not passed to the guide.
	 */
	private boolean menuClicked = false;

	private boolean leftRightClicked = false;

	/**
	 * Guards requestStream against a second stream request while one is pending; cleared by either
	 * answer.
	 */
	private boolean apiCallInProgress = false;

	private int EVENT_ID = 0;

	/**
	 * Index in mLiveTvChannelList of the first channel not yet requested; advanced by the batch
	 * runnable and reset to 0 when the channel list reloads.
	 */
	private int requestChannelIndex = 0;

	/**
	 * Set while a batch request is pending; blocks batch posts from the view and consumes arrow
	 * and Enter keys.
	 */
	private boolean isAPIInProgress = false;

	private ConnectionHelper mConnectionHelper;

	private Dialog eventInfoDialog;

	/**
	 * True while the tab menu holds focus; arrows other than down are then consumed, and Enter
	 * goes to the host activity.
	 */
	private boolean isMenuTabFocused = false;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement FragmentKeyListener; the cast sits outside the try, so
		// any other host throws here.
		mFragmentKeyListener = (FragmentKeyListener) context;
		// The category code comes from the "key_code" argument and the tab fragment from
		// R.id.fragment_layout; failures are swallowed, leaving mTabFragment null, which each use
		// of it checks.
		try {
			Bundle mBundle = getArguments();
			if (mBundle != null && mBundle.containsKey("key_code")) {
				mCategoryCode = mBundle.getString("key_code");
			}
			mTabFragment = (TabFragment) getActivity().getSupportFragmentManager().
					findFragmentById(R.id.fragment_layout);
		} catch (Exception e) {

		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The activity context is set only when a view already exists, and channels are requested
		// only when a category code was passed.
		if (epg != null)
			epg.setActivityContext(getActivity());
		if (mCategoryCode != null) {
			requestLiveTVChannels();
		}
	}

	/**
	 * Starts a daemon timer that redraws the guide at once and then every 60000 ms (one minute),
	 * so the current-time bar moves.
	 */
	private void initTimeIndicatorTimer() {
		TimerTask timerTask = new TimeBarIndicator();
		timer = new Timer(true);
		timer.scheduleAtFixedRate(timerTask, 0, 60000);
	}


	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The timer is cancelled in onDestroyView, so it lives only as long as its view.
		initTimeIndicatorTimer();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// With a retained instance an older view can still be attached to a parent; it is removed
		// from that parent before a fresh layout is inflated.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		// If inflation throws InflateException, view keeps its earlier value and the lookups below
		// use it.
		try {
			view = inflater.inflate(R.layout.fragment_tv_guide, container, false);
		} catch (InflateException e) {
		}


		initBasicViews(view);
		loading = (ProgressBar) view.findViewById(R.id.progressBar);
		// The retained instance keeps the channel list, the request index and the linked channels
		// across configuration changes, until onActivityCreated loads the list again.
		setRetainInstance(true);
		mConnectionHelper = ConnectionHelper.getmInstance();
		// The progress bar stays up until channels or guide data arrive or a request fails.
		showProgress(true);

		mChannelIcon = (AppCompatImageView) view.findViewById(R.id.channel_icon_small);
		mProgramTime = (AppCompatTextView) view.findViewById(R.id.program_time);
		mProgramTitle = (AppCompatTextView) view.findViewById(R.id.program_title);
		mProgramDescription = (AppCompatTextView) view.findViewById(R.id.program_description);

		epg = (EPG) view.findViewById(R.id.epg_layout);
		// Callbacks from the EPG view; channel clicks and scroll updates are ignored.
		epg.setEPGClickListener(new EPGClickListener() {
			@Override
			public void onChannelClicked(int channel_position, EPGChannels mChannel) {

			}

			@Override
			public void onEventClicked(int channel_position, int event_position, EPGEvent mEvent) {
				// Builds the LiveTV for the stream request from the clicked event's channel, using
				// its original id, name and logo, with the event title as the current programme.
				EPGChannels epgChannels = mEvent.getChannel();
				LiveTV mLiveTV = new LiveTV();
				mLiveTV.setId(epgChannels.getChannelOriginalID() + "");
				mLiveTV.setName(epgChannels.getName());
				mLiveTV.setLogo(epgChannels.getImageURL());
				mLiveTV.setEpgNow(mEvent.getTitle());
				// The whole category list goes to the shared PlayerChannelList instance before the
				// stream is requested.
				PlayerChannelList mPlayerChannelList = PlayerChannelList.getInstance();
				mPlayerChannelList.setLiveTVList(mLiveTvChannelList);
				requestStream(mLiveTV);
			}

			@Override
			public void onEventSelected(long startTime, EPGEvent mEvent) {

				if (mEvent.getChannel().getPreviousChannel() != null) {
					LogUtil.e(TAG, "#onEventSelected#epgEvent.getChannel().getPreviousChannel().getChannelID() :: " + mEvent.getChannel().getPreviousChannel().getChannelID());
				}
			}

			@Override
			public void onResetButtonClicked() {
				// A reset redraws with no selected event, and is ignored while the progress bar is
				// showing.
				if (loading != null && loading.isShown() == false) {

					epg.recalculateAndRedraw(null, true);
				}
			}

			@Override
			public void updateScroll(int topScroll) {

			}

			@Override
			public void newDataRequested(String channelId, long focusTime, EPGChannels lastChannel) {
				// Send API-call
				try {
					// The view asks for more rows when it needs them; the runnable is posted only
					// when no batch is pending, and it continues from requestChannelIndex.
					if (!isAPIInProgress) {
						requestMultipleChannelEPGHandler.post(requestMultipleChannelEPGRunnable);
					}
				} catch (Exception e) {

				}
			}
		});

		view.requestFocus();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Acts only on ACTION_DOWN events; any other action, and any key the switch does not return
	 * for, goes to the host's callSuperOnKeyUp. Back returns false without reaching the host, and
	 * every other key is consumed while the progress bar is visible.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean isEventConsumedByCurrentFragment = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// When hardware back button is pressed.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				isEventConsumedByCurrentFragment = false;
				return isEventConsumedByCurrentFragment;
			}
			if (loading != null && loading.getVisibility() == View.VISIBLE) {
				return true;
			}
			// Left, right and up go to the guide unless the tab menu has focus or a batch is
			// loading, in which case they are consumed.
			switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_LEFT:
					if (isMenuTabFocused || isAPIInProgress) {
						return true;
					}
					if (!menuClicked) {
						epg.setFocusable(true);
						epg.onKeyUp(event.getKeyCode(), event);
					}
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					if (isMenuTabFocused || isAPIInProgress) {
						return true;
					}
					if (!menuClicked) {
						epg.setFocusable(true);
						epg.onKeyUp(event.getKeyCode(), event);
					}
					break;
				case KeyEvent.KEYCODE_DPAD_UP:
					if (isMenuTabFocused || isAPIInProgress) {
						return true;
					}
					if (!menuClicked) {
						menuClicked = false;
						epg.setFocusable(true);
						epg.onKeyUp(event.getKeyCode(), event);
					}
					break;
				// Down also works while the tab menu has focus: it disables the tabs, clears
				// isMenuTabFocused, refocuses the root view and redraws the guide with
				// selectedEvent.
				case KeyEvent.KEYCODE_DPAD_DOWN:
					if (isAPIInProgress) {
						return true;
					}
					if (!menuClicked) {
						menuClicked = false;
						if (mTabFragment != null) {
							mTabFragment.toggleTabsFocusability(false);
						}
						if (isMenuTabFocused) {
							isMenuTabFocused = false;
							getView().requestFocus();
							epg.setFocusable(true);
							epg.recalculateAndRedraw(selectedEvent, true);
						} else {
							epg.setFocusable(true);
							epg.onKeyUp(event.getKeyCode(), event);
						}

					}
					break;
				// With the tab menu focused, Enter goes to the host activity. After a menu key,
				// Enter stores itemFocusPosition in selectedPosition, clears menuClicked and
				// returns false without reaching the host.
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
					if (isMenuTabFocused) {
						return mFragmentKeyListener.callSuperOnKeyUp(keyCode, event);
					} else if (isAPIInProgress) {
						return true;
					}
					if (!menuClicked) {
						menuClicked = false;
						epg.setFocusable(true);
						epg.onKeyUp(event.getKeyCode(), event);
					} else {

						try {
							selectedPosition = itemFocusPosition;
							epg.setFocusable(true);
							menuClicked = false;
						} catch (Exception e) {

						}
						return false;
					}
					break;
				// Menu keys set menuClicked and make the guide unfocusable; the flag is set even
				// when the progress bar makes the key return early.
				case KeyEvent.KEYCODE_MENU:
				case KeyEvent.KEYCODE_F3:
				case KeyEvent.KEYCODE_PROG_YELLOW:
					menuClicked = true;
					if (loading != null && loading.isShown()) {
						return true;
					} else {

						epg.setFocusable(false);
						epg.redraw();
					}
					break;
				// Play/pause and the matching function keys clear the menu state and ask the guide
				// to go live.
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				case KeyEvent.KEYCODE_F1:
				case KeyEvent.KEYCODE_PROG_RED:
					if (loading != null && loading.isShown()) {
						return true;
					}
					menuClicked = false;
					if (epg != null) {
						epg.setFocusable(true);
						epg.goLive(true);
					}
					break;
			}
		}
		isEventConsumedByCurrentFragment = mFragmentKeyListener.callSuperOnKeyUp(keyCode, event);
		return isEventConsumedByCurrentFragment;
	}

	@Override
	public void onDestroy() {
		// Clears the view's image cache and removes a pending batch runnable so it cannot run
		// after the fragment is destroyed.
		if (epg != null) {
			epg.clearEPGImageCache();
		}
		// cleanUp
		if (requestMultipleChannelEPGHandler != null && requestMultipleChannelEPGRunnable != null)
			requestMultipleChannelEPGHandler.removeCallbacks(requestMultipleChannelEPGRunnable);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the view and its data and cancels the timer; refreshTimeBar checks epg for null,
		// so a redraw already posted to the UI thread does nothing.
		if (epg != null) {
			epg = null;
		}
		if (epgDataImplObjectCustom != null) {
			epgDataImplObjectCustom = null;
		}
		cancelTimeBarTimer();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Loads the category's channels; replies that arrive after the fragment is detached are
	 * dropped through isAdded, and an empty list or a failure shows the error view.
	 */
	private void requestLiveTVChannels() {
		showProgress(true);
		ConnectionHelper.getmInstance().getLiveTvList(mCategoryCode, new ResponseListener<LiveTVListResponse>() {
			@Override
			public void onSuccess(LiveTVListResponse success) {
				if (isAdded()) {
					mLiveTvChannelList.clear();
					// A reloaded list, as after a configuration change, is requested and linked
					// again from its first channel.
					requestChannelIndex = 0;
					previousEPGChannel = null;
					nextEPGChannelID = 0;
					if (success.getLiveTVList() != null && success.getLiveTVList().size() > 0) {
						mLiveTvChannelList.addAll(success.getLiveTVList());
						fetchEPG();
					} else {
						showErrorView(true, getString(R.string.something_went));
						showProgress(false);
					}
				}
			}

			@Override
			public void onFailure(com.zalvozo.api.data.model.Error error) {
				if (isAdded()) {
					showErrorView(true, error.getMessage());
					showProgress(false);
				}
			}
		});
	}

	/**
	 * Starts the first batch; later batches come from newDataRequested.
	 */
	private void fetchEPG() {
		updateProgress(true);
		if (mConnectionHelper == null)
			mConnectionHelper = ConnectionHelper.getmInstance();
		// Post the Handler Runnable
		requestMultipleChannelEPGHandler.post(requestMultipleChannelEPGRunnable);
	}

	/**
	 * Handler() binds to the looper of the thread that constructs the fragment, so the batch
	 * runnable runs there.
	 */
	final Handler requestMultipleChannelEPGHandler = new Handler();
	// Requests EPG data for the next chunk of at most CHANNEL_THRESHOLD channels.
	final Runnable requestMultipleChannelEPGRunnable = new Runnable() {
		@Override
		public void run() {
			// Check event ID
			if (EVENT_ID < mLiveTvChannelList.size()) {
				// Marks the batch pending before sending, so newDataRequested and the arrow keys
				// hold off until a callback clears it.
				isAPIInProgress = true;
				updateProgress(true);
				List<LiveTV> requestedChannelList = new ArrayList<>();
				// Takes channels from requestChannelIndex on, stopping at CHANNEL_THRESHOLD or the
				// list end; with 20 channels and index 15 it takes 15 to 19 and leaves the index
				// at 20.
				for (int j = 0; j < CHANNEL_THRESHOLD; j++) {
					if (requestChannelIndex >= mLiveTvChannelList.size()) {
						break;
					}
					requestedChannelList.add(mLiveTvChannelList.get(requestChannelIndex));
					requestChannelIndex++;
				}
				// Once every channel has been requested the list is empty, so nothing is sent and
				// only the progress bar and flag are cleared.
				if (requestedChannelList.size() > 0) {
					mConnectionHelper.getMultipleChannelEPG(new ResponseListener<EPGResponseList>() {
						@Override
						public void onSuccess(EPGResponseList success) {

							prepareEPGData(success.getEpgResponseList(), System.currentTimeMillis());
							isAPIInProgress = false;
							updateProgress(false);
						}

						@Override
						public void onFailure(com.zalvozo.api.data.model.Error error) {
							isAPIInProgress = false;
							updateProgress(false);

							// A failure before any guide data exists shows a toast and hands focus
							// to the tab menu through upReached.
							if (epg != null) {
								if (epg.getEpgData() == null) {
									Toast.makeText(getActivity(), "No EPG found!!!", Toast.LENGTH_SHORT).show();
									keyClickStateListener.upReached();
								}
							}
						}
					}, requestedChannelList);
				} else {
					updateProgress(false);
					isAPIInProgress = false;
				}
			} else {
				isAPIInProgress = false;
			}
		}
	};

	private void updateProgress(boolean isShouldShow) {
		showProgress(isShouldShow);
	}

	private synchronized void prepareEPGData(EPGResponse epgResponse, long currentTimeInMillis, int channelID) {
		List<EPGEvent> epgResult = Lists.newArrayList();
		HashMap<EPGChannels, List<EPGEvent>> resultCustom = Maps.newLinkedHashMap();
		List<EPGProgram> epgData = epgResponse.getEpgs();
		LiveTV channel = epgResponse.getChannel();
		String channelName = channel.getName();
		EPGChannels mEpgChannel = new EPGChannels(channel.getLogo(),
				channelName, channelID, channel.getId());
		channelsMap.put(channelID, mEpgChannel);
		mEpgChannel.setPreviousChannel(previousEPGChannel);
		if (previousEPGChannel != null)
			previousEPGChannel.setNextChannel(mEpgChannel);
		previousEPGChannel = mEpgChannel;
		int program_length = epgData.size();
		EPGProgram program;
		EPGEvent epgEvent;
		EPGEvent tempPreviousEvent = null;
		if (program_length > 0) {
			for (int j = 0; j < program_length; j++) {
				long startTime = 0;
				epgEvent = new EPGEvent();
				program = epgData.get(j);
				// EPG Event Title
				try {
					epgEvent.setTitle(program.getTitle());
				} catch (Exception e) {
				}
				// EPG Event Description
				try {
					epgEvent.setDescription(program.getDescription());
				} catch (Exception e) {
				}
				// EPG Event Channel.
				try {
					epgEvent.setChannel(mEpgChannel);
				} catch (Exception e) {
				}
				// Event Start and Stop.
				try {
					startTime = EPGUtil.getTimeInMillisecond(getActivity(), program.getStart());
					epgEvent.setStart(startTime);
					long endTime = EPGUtil.getTimeInMillisecond(getActivity(), program.getStop());
					epgEvent.setEnd(endTime);
				} catch (Exception e) {
					e.printStackTrace();
				}
				epgEvent.setId(j + 555);
				/**
				 * All the EPGevents are linked to next and previous event.
				 * First check if there is any pevious event or not
				 * For the first event, there must be no previous event, so we will skip this step.
				 */
				if (tempPreviousEvent != null) {
					if (tempPreviousEvent.getEnd() != startTime) {
						epgEvent = new EPGEvent(mEpgChannel, tempPreviousEvent.getEnd(), startTime, "No Info Available", "");
						epgEvent.setId(-1);
						j--;
					}
					epgEvent.setPreviousEvent(tempPreviousEvent);
					tempPreviousEvent.setNextEvent(epgEvent);
				}
				tempPreviousEvent = epgEvent;
				// Now add it to Epg Channel
				mEpgChannel.addEvent(epgEvent);
				epgResult.add(epgEvent);
			}
		} else {
			// Create Dummy Event
			long todaysStartDayInMillis = startOfDay(currentTimeInMillis);
			long todaysEndDayInMillis = getEndOfDay(todaysStartDayInMillis);
			createDummyEPGEvent(epgResult, mEpgChannel, todaysStartDayInMillis, todaysEndDayInMillis);
		}
		resultCustom.put(mEpgChannel, epgResult);
		if (resultCustom.size() > 0) {
			epgDataImplObjectCustom = new EPGDataImplCustom(resultCustom);
			epg.setEPGData(epgDataImplObjectCustom);
			epg.setEPGCallBack(keyClickStateListener);
			epg.setIsPagingLoading(false);
			epg.setEPGRequested(false);
			if (mTabFragment != null) {
				mTabFragment.toggleTabsFocusability(false);
			}
			epg.setFocusable(true);
			epg.recalculateAndRedraw(selectedEvent, true);
			updateProgress(false);
		} else {
			updateProgress(false);
		}
	}

	/**
	 * Turns one batch into guide rows. It builds a window from two days before today's midnight to
	 * two days after it, then gives each channel a linked list of events. The stretch before the
	 * first kept programme and any gaps become placeholders, and the end is padded to the window
	 * end. Each channel takes the next nextEPGChannelID and joins the chain after
	 * previousEPGChannel. The view then receives the batch's channels, with this fragment as its
	 * program info listener.
	 */
	private synchronized void prepareEPGData(List<EPGResponse> epgResponseList, long currentTimeInMillis) {
		Calendar cal = Calendar.getInstance();
		long twoDaysBackStartDayInMillis;
		long twoDaysFutureStartDayInMillis;
		try {
			// The saved time zone preference is parsed as a JSON TimeZone; any failure while
			// reading or parsing it falls to the catch, which builds the window from the passed
			// time instead.
			String savedTimeZone = PreferenceUtils.instance(getContext()).getStringPreference("pref_key_timezone");
			TimeZone mTimeZone = DataHelper.getInstance().getDataFromJSONObject(new JSONObject(savedTimeZone), TimeZone.class);
			cal.setTimeZone(java.util.TimeZone.getTimeZone(mTimeZone.getTimeZone()));
			currentTimeInMillis = cal.getTimeInMillis();
			// Example: at 14:30 on day D, today's start is 00:00 on D, the window starts at 00:00
			// on D-2 and ends at 00:00 on D+2.
			long todaysStartDayInMillis = startOfDay(currentTimeInMillis);
			twoDaysBackStartDayInMillis = twoDaysBackFromToday(todaysStartDayInMillis);
			LogUtil.e(TAG, "#prepareEPGData#twoDaysBackStartDayInMillis :: " + twoDaysBackStartDayInMillis);
			twoDaysFutureStartDayInMillis = twoDaysFutureFromToday(todaysStartDayInMillis);
			LogUtil.e(TAG, "#prepareEPGData#twoDaysFutureStartDayInMillis :: " + twoDaysFutureStartDayInMillis);
		} catch (Exception e) {
			e.printStackTrace();
			twoDaysBackStartDayInMillis = twoDaysBackFromToday(currentTimeInMillis);
			twoDaysFutureStartDayInMillis = twoDaysFutureFromToday(currentTimeInMillis);
		}
		LogUtil.e(TAG, "#prepareEPGData#nextEPGChannelID :: " + nextEPGChannelID);
		List<EPGEvent> epgResult = Lists.newArrayList();
		HashMap<EPGChannels, List<EPGEvent>> resultCustom = Maps.newLinkedHashMap();
		for ( int i = 0; i < epgResponseList.size(); i++) {
			// A fresh list per channel, so each channel's entry in resultCustom holds only its own
			// events.
			epgResult = Lists.newArrayList();
			EPGResponse epgResponse = epgResponseList.get(i);
			List<EPGProgram> epgData = epgResponse.getEpgs();
			LiveTV channel = epgResponse.getChannel();
			String channelName = channel.getName();
			EPGChannels mEpgChannel = new EPGChannels(channel.getLogo(),
					channelName, nextEPGChannelID, channel.getId());
			channelsMap.put(nextEPGChannelID, mEpgChannel);
			mEpgChannel.setPreviousChannel(previousEPGChannel);
			if (previousEPGChannel != null)
				previousEPGChannel.setNextChannel(mEpgChannel);
			previousEPGChannel = mEpgChannel;
			int program_length = epgData.size();
			EPGProgram program;
			EPGEvent epgEvent;
			EPGEvent previousEvent = null;
			if (program_length > 0) {
				// eventId numbers a channel's events from 555 up; it advances once per programme
				// pass and once more per extra 90-minute piece.
				for (int j = 0, eventId = 0; j < program_length; j++, eventId++) {
					long startTime = 0;
					long endTime = 0;
					epgEvent = new EPGEvent();
					program = epgData.get(j);
					// EPG Event Title
					try {
						epgEvent.setTitle(program.getTitle());
					} catch (Exception e) {
					}
					// EPG Event Description
					try {
						epgEvent.setDescription(program.getDescription());
					} catch (Exception e) {
					}
					// EPG Event Channel.
					try {
						epgEvent.setChannel(mEpgChannel);
					} catch (Exception e) {
					}
					// Event Start and Stop.
					try {
						startTime = EPGUtil.getTimeInMillisecond(getActivity(), program.getStart());
						epgEvent.setStart(startTime);
						endTime = EPGUtil.getTimeInMillisecond(getActivity(), program.getStop());
						epgEvent.setEnd(endTime);
					} catch (Exception e) {
						e.printStackTrace();
					}
					epgEvent.setId(eventId + 555);
					// Programmes longer than 90 minutes (5400000 ms) are split into 90-minute
					// pieces that keep the title, description and channel.
					if ((endTime - startTime) > 90 * 60 * 1000) {
						// For the channel's first programme, the stretch from the window start up
						// to it is filled with placeholders first.
						if (previousEvent == null) {
							if (epgEvent.getStart() > twoDaysBackStartDayInMillis) {
								createDummyEPGEvent(epgResult, mEpgChannel, twoDaysBackStartDayInMillis, epgEvent.getStart());
							}
							long start = epgEvent.getStart();
							long endTimeCurrent = start + 90 * 60 * 1000;
							// Example: a programme from 20:00 to 23:15 gives 20:00–21:30,
							// 21:30–23:00 and 23:00–23:15; the last end is clamped to endTime, and
							// the loop stops once start reaches it. Pieces are kept only if the
							// programme starts at or after the window start.
							while (endTimeCurrent <= endTime) {
								EPGEvent tempEvent = new EPGEvent(mEpgChannel, start, endTimeCurrent, epgEvent.getTitle(),
										program.getDescription());
								tempEvent.setChannel(mEpgChannel);
								tempEvent.setId(eventId + 555);
								if (epgEvent.getStart() >= twoDaysBackStartDayInMillis) {
									tempEvent.setPreviousEvent(previousEvent);
									if (previousEvent != null)
										previousEvent.setNextEvent(tempEvent);
									previousEvent = tempEvent;
									mEpgChannel.addEvent(tempEvent);
									epgResult.add(tempEvent);
								}
								start = endTimeCurrent;
								endTimeCurrent = endTimeCurrent + 90 * 60 * 1000;
								if (endTimeCurrent > endTime) {
									endTimeCurrent = endTime;
								}
								if (start == endTime) {
									break;
								}
								eventId++;
							}
						} else {
							// Create 90 minutes chunks for current epgEvent.
							if (previousEvent != null) {
								// A gap after the previous kept event is filled with hourly
								// placeholders before the pieces are added.
								if (previousEvent.getEnd() != startTime) {
									createDummyEPGEvent(epgResult, mEpgChannel, previousEvent.getEnd(), startTime);
								}
								epgEvent.setPreviousEvent(previousEvent);
								previousEvent.setNextEvent(epgEvent);
							} else {
								if (previousEvent == null) {
									if (epgEvent.getStart() > twoDaysBackStartDayInMillis) {
										createDummyEPGEvent(epgResult, mEpgChannel, twoDaysBackStartDayInMillis, epgEvent.getStart());
									}
								}
							}
							long start = epgEvent.getStart();
							long endTimeCurrent = start + 90 * 60 * 1000;
							while (endTimeCurrent <= endTime) {
								EPGEvent tempEvent = new EPGEvent(mEpgChannel, start, endTimeCurrent, epgEvent.getTitle(),
										program.getDescription());
								tempEvent.setChannel(mEpgChannel);
								tempEvent.setId(eventId + 555);
								if (epgEvent.getStart() >= twoDaysBackStartDayInMillis) {
									tempEvent.setPreviousEvent(previousEvent);
									if (previousEvent != null)
										previousEvent.setNextEvent(tempEvent);
									previousEvent = tempEvent;
									mEpgChannel.addEvent(tempEvent);
									epgResult.add(tempEvent);
								}
								start = endTimeCurrent;
								endTimeCurrent = endTimeCurrent + 90 * 60 * 1000;
								if (endTimeCurrent > endTime) {
									endTimeCurrent = endTime;
								}
								if (start == endTime) {
									break;
								}
								eventId++;
							}
						}
					} else {
						/**
						 * All the EPGevents are linked to next and previous event.
						 * First check if there is any pevious event or not
						 * For the first event, there must be no previous event, so we will skip this step.
						 */
						if (previousEvent != null) {
							if (previousEvent.getEnd() != startTime) {
								epgEvent = new EPGEvent(mEpgChannel, previousEvent.getEnd(), startTime, "No Info Available", "");
								epgEvent.setId(-1);
								j--;
							}
							epgEvent.setPreviousEvent(previousEvent);
							previousEvent.setNextEvent(epgEvent);
						} else {
							if (previousEvent == null) {
								if (epgEvent.getStart() > twoDaysBackStartDayInMillis) {
									createDummyEPGEvent(epgResult, mEpgChannel, twoDaysBackStartDayInMillis, epgEvent.getStart());
								}
							}
						}
						// Now add it to Epg Channel
						if (epgEvent.getStart() >= twoDaysBackStartDayInMillis) {
							previousEvent = epgEvent;
							mEpgChannel.addEvent(epgEvent);
							epgResult.add(epgEvent);
						}
					}
				}
			} else {
				// Create Dummy Event
				long startTimeInMillis = startOfDay(currentTimeInMillis);
				long endTimeInMillis = getEndOfDay(startTimeInMillis);
				createDummyEPGEvent(epgResult, mEpgChannel, startTimeInMillis, endTimeInMillis);
			}
			// The last event is padded to the window end, and a channel with no kept events is
			// filled over the whole window. With no programmes at all this gives 24 placeholders
			// for today plus 24 up to D+2.
			if (epgResult.size() > 0) {
				if (epgResult.get(epgResult.size() - 1).getEnd() < twoDaysFutureStartDayInMillis) {
					createDummyEPGEvent(epgResult, mEpgChannel, epgResult.get(epgResult.size() - 1).getEnd(), twoDaysFutureStartDayInMillis);
				}
			} else {
				createDummyEPGEvent(epgResult, mEpgChannel, twoDaysBackStartDayInMillis, twoDaysFutureStartDayInMillis);
			}
			resultCustom.put(mEpgChannel, epgResult);
			nextEPGChannelID++;
		}
		if (resultCustom.size() > 0) {
			epgDataImplObjectCustom = new EPGDataImplCustom(resultCustom);
			epg.setEPGData(epgDataImplObjectCustom);
			epg.setEPGCallBack(keyClickStateListener);
			epg.setIsPagingLoading(false);
			epg.setEPGRequested(false);
			// Pass the listener over the EPG View
			epg.setProgramInfoListener(this);
			if (mTabFragment != null)
				mTabFragment.toggleTabsFocusability(false);
			epg.setFocusable(true);
			// The flag passed to recalculateAndRedraw is true only while no event has been
			// selected.
			if (selectedEvent == null) {
				epg.recalculateAndRedraw(selectedEvent, true);
			} else {
				epg.recalculateAndRedraw(selectedEvent, false);
			}
			updateProgress(false);
		} else {
			updateProgress(false);
		}
	}

	/**
	 * Runs on the UI thread from the timer; epg is null after onDestroyView, so late ticks draw
	 * nothing.
	 */
	private void refreshTimeBar() {
		if (epg != null) {
			epg.redraw();
		}
	}

	private void cancelTimeBarTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Runs on the timer's own thread, so it only posts the redraw to the UI thread, and skips it
	 * once the fragment has no activity.
	 */
	private final class TimeBarIndicator extends TimerTask {

		@Override
		public void run() {
			Activity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshTimeBar();
					}
				});
			}
		}
	}

	@Override
	public void loadProgramInfo(EPGEvent selectedEPGEvent) {
		try {
			if (selectedEPGEvent.getChannel().getNextChannel() != null)
				selectedEvent = selectedEPGEvent;
			// Set the date to the date tab_menu items
			if (mTabFragment != null) {
				mTabFragment.setEPGDate(Utils.getFormattedDate(selectedEPGEvent.getStart()));
			}
			if (selectedEPGEvent.getChannel()!= null) {
				String programTime = Utils.getTimeInTwelveHourseFormat(selectedEPGEvent.getStart()) + "-" + Utils
						.getTimeInTwelveHourseFormat(selectedEPGEvent.getEnd());
				mProgramTime.setText(programTime);
				mProgramTitle.setText(selectedEPGEvent.getTitle());
				mProgramDescription.setText(selectedEPGEvent.getDescription());
				Glide.with(getActivity())
						.load(selectedEPGEvent.getChannel().getImageURL())
						.crossFade()
						.into(mChannelIcon);
				mChannelIcon.setVisibility(View.VISIBLE);
			} else {
				mChannelIcon.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the span with hourly placeholder events (id -1) linked to each other and added to both
	 * the channel and result. Example: 21:00 to 23:30 gives 21:00–22:00, 22:00–23:00 and
	 * 23:00–23:30. Equal times give one zero-length event, and a start after the end adds nothing.
	 * The first placeholder is not linked to events added before the call.
	 */
	private void createDummyEPGEvent(List<EPGEvent> result, EPGChannels mEpgChannel, long dummyEventStartTime,
									 long dummyEventEndTime) {
		long epgStart = dummyEventStartTime;
		long epgEnd = dummyEventEndTime;
		long currentTime = epgStart;
		EPGEvent previousEvent = null;
		while (currentTime <= epgEnd) {
			final long eventEnd = getEventEnd(currentTime, epgEnd);
			EPGEvent dummyEPGEvent = new EPGEvent(mEpgChannel, currentTime, eventEnd, "No Info Available", "");
			dummyEPGEvent.setId(-1);
			if (previousEvent != null) {
				dummyEPGEvent.setPreviousEvent(previousEvent);
				previousEvent.setNextEvent(dummyEPGEvent);
			}
			previousEvent = dummyEPGEvent;
			mEpgChannel.addEvent(dummyEPGEvent);
			result.add(dummyEPGEvent);
			currentTime = eventEnd;
			if (currentTime == epgEnd) {
				break;
			}
		}
	}

	/**
	 * The earlier of one hour after the start and epgEnd, so the last block can be shorter than an
	 * hour.
	 */
	private long getEventEnd(long eventStartMillis, long epgEnd) {
		return eventStartMillis + 60 * 60 * 1000 < epgEnd ? eventStartMillis + 60 * 60 * 1000 : epgEnd;
	}

	/**
	 * Calendar is lenient by default, so hour -48 rolls back two days: any time on day D gives
	 * 00:00 on D-2 in the default time zone.
	 */
	static long twoDaysBackFromToday(long epoch) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(epoch));
		calendar.set(Calendar.HOUR_OF_DAY, -48);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * Hour 48 rolls forward the same way: any time on day D gives 00:00 on D+2.
	 */
	static long twoDaysFutureFromToday(long epoch) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(epoch));
		calendar.set(Calendar.HOUR_OF_DAY, 48);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	static long startOfDay(long epoch) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(epoch));
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * Hour 23 with minute 60 rolls over to 00:00 of the next day, so the day ends at the next
	 * midnight.
	 */
	private static long getEndOfDay(long epoch) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(epoch));
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 60);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * Given to the view as its callback and also called after a failed first batch; upReached also
	 * stops HelperActivity from receiving key events, and the down key in onKeyUp gives focus back
	 * to the guide.
	 */
	private final KeyClickStateListener keyClickStateListener = new KeyClickStateListener() {
		@Override
		public void upReached() {
			// When the top of the EPG View is reached, hand the focus over to the Tab Menu.
			if (mTabFragment != null) {
				isMenuTabFocused = true;
				mTabFragment.toggleTabsFocusability(true);
				if (getActivity() != null && getActivity() instanceof HelperActivity) {
					((HelperActivity) getActivity()).setReceiveKeyEvents(false);
				}
				epg.setFocusable(false);
			}
		}

		@Override
		public void upDownReached() {
			// We dont need to do anything here.
		}
	};

	/**
	 * An expired token sends the user to login. Otherwise, unless a stream request is pending, it
	 * clears the saved subtitle preference and requests a live stream URL, opening the player on
	 * success.
	 */
	private void requestStream(LiveTV mLiveChannel) {
		boolean isTokenExpired = Utils.isTokenExpired(getActivity());
		if (isTokenExpired) {
			NavigationUtil.instance(getActivity()).navigateToLogIn();
		} else if (!apiCallInProgress) {
			apiCallInProgress = true;
			showProgress(true);
			PreferenceUtils.instance(getContext()).setStringPreference("pref_key_subtitles", "");
			ConnectionHelper.getmInstance()
					.getStreamURL(Type.LIVETV, mLiveChannel, new ResponseListener<PlayItem>() {
						@Override
						public void onSuccess(PlayItem success) {
							if (isAdded()) {
								NavigationUtil.instance(getActivity()).navigateToPlayer(success);
								apiCallInProgress = false;
								showProgress(false);
							}
						}

						@Override
						public void onFailure(com.zalvozo.api.data.model.Error error) {
							if (isAdded()) {
								apiCallInProgress = false;
								showProgress(false);
								Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
								// The failure message is toasted, and codes 12, 6 and 3 also send
								// the user to login; 06 and 03 are octal literals with those
								// values.
								if (error.getCode() == 12 || error.getCode() == 06 || error.getCode() == 03) {
									NavigationUtil.instance(getActivity()).navigateToLogIn();
								}

							}
						}
					});
		}
	}

}
