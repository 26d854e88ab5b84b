/*
 * Runs a scavenger hunt screen whose ViewFlipper pages are 0 for the list of points of interest, 1
 * for sharing progress after a matching scan, and 2 for the completed and redeem view. The list
 * holds POIs of the subtypes in a resource array, sorted by id. Tapping a row's scan control
 * stores its id in selectedPoiId and launches the barcode scanner. onActivityResult parses the
 * scanned text as a POI id; only when it equals selectedPoiId does it record the scan in
 * ScavengerHuntState, refresh the header and list, and move to page 1. Completion, computed by
 * isHuntComplete against scansToWin, drives the header text and access to redeeming.
 */
package com.bridania.master.scavenger;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.EventDao;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.cache.CachedModel;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.settings.LoginState;
import com.bridania.master.preferences.ScavengerHuntState;
import com.bridania.master.retail.poi.PoiListAdapter;
import com.bridania.master.settings.SettingsActivity;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.CaptureActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;


public class ScavengerHuntActivity extends BaseActivity {

	/**
	 * Read once from settings when the class is initialized, so later changes to the setting do
	 * not affect a running process.
	 */
	public static final int scansToWin = AppSettings.getInstance().getInt(AppResources.AppStringId.AP_SCAVENGER_SCANS_TO_WIN);

	/**
	 * Flipper page indexes; -1 means no page has been shown yet.
	 */
	private int currentView = -1;
	private int previousView = -1;

	private Dialog startDialog = null;

	/**
	 * Persistent hunt progress (started, scanned ids, redeemed) read and updated by the click and
	 * result handlers.
	 */
	ScavengerHuntState huntState = AppSettings.getScavengerHuntState();
	private LoginState socialState = AppSettings.getLoginState();

	private ListView listView;

	private ViewFlipper viewFlipper;
	private TextView rewardText;
	private TextView headerText;
	
	private int[] subtypeIds;
	
	/**
	 * Set from the tapped row's tag before scanning; compared with the scanned id and used to name
	 * the POI on the share page and in the share message.
	 */
	private long selectedPoiId;

	private ArrayList<String> excludedCategories;
	private PoiHolder poiHolder;
	private PoiListAdapter exploreAdapter;

    /**
     * Plain list container for the loaded POIs; loadPois replaces it on every call.
     */
    private static final class PoiHolder implements CachedModel {
        public final ArrayList<POI> pois = new ArrayList<POI>();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(AppResources.LayoutIds.poi_explore_activity);
		// Subtype ids whose POIs make up the hunt; loadPois queries each one.
		subtypeIds = getResources().getIntArray(AppResources.ArrayIds.scavenger_hunt_subtypes);

		listView = (ListView) findViewById(AppResources.IdRes.poi_explore_list_view);
		viewFlipper = (ViewFlipper) findViewById(AppResources.IdRes.poi_explore_view_flipper);
		rewardText = (TextView) findViewById(AppResources.IdRes.scan_success_unlocked_item);		
		final ViewGroup header = ((ViewGroup) LayoutInflater.from(this).inflate(AppResources.LayoutIds.chart_course_header, null));
		headerText = (TextView) header.findViewById(AppResources.IdRes.chart_course_header_text);
		// Added as a non-selectable header before loadPois calls setAdapter; on older Android
		// versions addHeaderView throws once an adapter is set.
		listView.addHeaderView(header, null, false);
		
		excludedCategories = new ArrayList<String>();
		
		// Must run before updateHeaderText, because isHuntComplete reads poiHolder.
		loadPois(false);		

		// Display explore or start dialog depending on whether the user
		// has already started the scavenger hunt.
		if (!huntState.hasStarted()) {
			// First visit: show the list behind a non-cancelable intro dialog that only its
			// continue button closes.
			this.showPage(0);

			final View view = LayoutInflater.from(this).inflate(AppResources.LayoutIds.poi_explore_start_dialog, null);
			
			((Button) view.findViewById(AppResources.IdRes.poi_explore_start_dialog_continue_btn)).setOnClickListener( new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissStartDialog();
				}

			});

			// Clears any earlier intro dialog before a new one is assigned to startDialog.
			dismissStartDialog();
			
			startDialog = new Dialog(this, AppResources.StyleRes.Theme_Dialog_Backgroundless);
			startDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			startDialog.setContentView(view);
			startDialog.setCancelable(false);
			startDialog.show();

		}
		else if (socialState.isFacebookLoggedIn() || socialState.isTwitterLoggedIn() || huntState.hasStarted()) {
			// When the hunt has already started, the list page is shown directly with no intro
			// dialog.
			this.showPage(0);
		}
		
		updateHeaderText();
	}

	private void updateHeaderText() {
		// The header says finished or in progress, based on isHuntComplete.
		headerText.setText(isHuntComplete() ? AppResources.StringRes.chart_course_header_finished : AppResources.StringRes.chart_course_header_in_progress);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void onClickFacebook(View v) {
		// Opens settings only when not logged in; 1 and 2 are the arguments passed to
		// SettingsActivity.createIntent for the two services.
		if (!socialState.isFacebookLoggedIn())
			startActivity(SettingsActivity.createIntent(this, 1));
	}

	public void onClickTwitter(View v) {
		if (!socialState.isTwitterLoggedIn())
			startActivity(SettingsActivity.createIntent(this, 2));
	}

	public void onClickConnectButton(View v) {

		if (!socialState.isFacebookLoggedIn() && !socialState.isTwitterLoggedIn()) 
			this.showPage(0);
		else
			this.showPage(0);

		huntState.setConnectFlag();
	}

	public void onClickExploreScan(View v) {
		// The row's tag must be a Long POI id, or the cast fails. Already-scanned POIs are
		// ignored.
		selectedPoiId = (Long) v.getTag(); //<-- long
		
		if (huntState.isScanned(selectedPoiId))
			return;
		
		final IntentIntegrator integrator = new IntentIntegrator(this);

		// Build the scan intent and start it from this activity
		integrator.setCaptureActivity(CaptureActivity.class);
		// The capture activity must be set before createScanIntent so the intent targets it.
		Intent scanIntent = integrator.createScanIntent();
		// The request code must match the one checked in onActivityResult.
		startActivityForResult(scanIntent, IntentIntegrator.REQUEST_CODE);
	}

	public void onClickPost(View v) {
		// Looks up the selected POI's name and inserts it into the share text, then returns to the
		// list page.
		final String info = EventDao.getNameById(DatabaseManager.getAppDatabase(), selectedPoiId);
		
		final String shareMsg = getString(AppResources.StringRes.scavenger_share_msg, info);
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, "Share Scavenger Info"));
		
		showPage(0);
	}

	public void onClickSkipPost(View v) {
		showPage(0);
	}

	/**
	 * The positive button, labeled not now, only closes the dialog; the negative button, labeled
	 * yes, marks the reward redeemed and returns to the list.
	 */
	public void onClickRedeem(View v) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog.setPositiveButton(getString(AppResources.StringRes.not_now), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.setNegativeButton(getString(AppResources.StringRes.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				huntState.setRedeemed();
				showPage(0);
			}
		});
		alertDialog.setTitle(getString(AppResources.StringRes.redeem_now));
		alertDialog.setMessage(getString(AppResources.StringRes.redeem_dialog_msg));
		alertDialog.create().show();
	}

	public void onClickHeader(View v) {
		// Page 2 opens only when the hunt is complete and the reward has not been redeemed.
		if (isHuntComplete() && !huntState.isRedeemed())
			showPage(2);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		super.onActivityResult(requestCode, resultCode, intent);
		
		// A result with request code 77 just returns to the list page.
		if (requestCode == 77) {
			
			showPage(0);
			
		} else if (requestCode == IntentIntegrator.REQUEST_CODE) {
			final IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
			
			// A null result means the result was not the scanner's; null contents means no code
			// was read.
			if (result == null) {
				return;
			}

			if (result.getContents() == null) {
				Toast.makeText (this, "No Result", Toast.LENGTH_SHORT).show();
				return;
			}

			try {
				final String scanData = result.getContents();
				// Scanned text must be a plain number. Text like "abc" throws
				// NumberFormatException, which is caught below and leaves the page unchanged.
				final long poiId = Long.parseLong(scanData);

				// For example, scanning "1042" while selectedPoiId is 1042 marks it scanned and
				// opens page 1, while scanning "1043" returns to the list and shows the
				// scan-failed dialog.
				if (poiId == selectedPoiId) {
					huntState.markScanned(String.valueOf(poiId));
					updateHeaderText();
					// Reloads with skipFilter true so the list reflects the new scan without
					// re-reading the excluded categories.
					loadPois(true);

					showPage(1);

				} else {
					showPage(0);

					AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

					alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDialog.setTitle(AppResources.StringRes.scan_failed_dialog_title);
					alertDialog.setMessage(AppResources.StringRes.scan_failed_dialog_message);
					alertDialog.create().show();
				}
			} catch (NumberFormatException e) {
				
				e.printStackTrace();
			}
		}
	}

	/**
	 * Nulls the field after dismissing, so repeat calls do nothing.
	 */
	final void dismissStartDialog() {
		if (startDialog != null) {
			startDialog.dismiss();
			startDialog = null;
		}
    }

	public final void showPage(int page) {
		try {
			// Hides the soft keyboard. The exception is swallowed because getCurrentFocus can
			// return null when nothing has focus.
			final InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		catch (Exception e) { }
		
		switch (page) {
		
		case 0:
			setTitle(getString(AppResources.StringRes.scavenger_hunt_title));
			break;
			
		case 1:
			setTitle("SHARE PROGRESS");
			// The share page shows the selected POI's name as "the <name>".
			final String info = EventDao.getNameById(DatabaseManager.getAppDatabase(), selectedPoiId);
			rewardText.setText("the " + info);
			break;
			
		case 2:
			setTitle(getString(AppResources.StringRes.scavenger_completed_title));
			break;
		}

		if (previousView == -1)
			previousView = -1;
		else
			previousView = currentView;

		currentView = page;
		// Any page value is passed to the flipper; only 0, 1 and 2 also set a title.
		viewFlipper.setDisplayedChild(page);
	}
	
	private boolean isHuntComplete() {
		int poisFound = 0;
		boolean allFound = true; 
		
		// Counts scanned POIs and notes whether any is still unscanned.
		for (int i = 0; i < poiHolder.pois.size(); i++) {
			if (this.huntState.isScanned(poiHolder.pois.get(i).getId()) == false) {
				allFound = false;
			}
			else {
				poisFound++;
			}
		}
		// Complete when the count reaches scansToWin or every POI is scanned. With 8 POIs and
		// scansToWin 5, five scans are enough. An empty list also counts as complete, because
		// allFound stays true.
		return poisFound >= scansToWin || allFound;
	}
	
	private void loadPois(boolean skipFilter) {
		
        // get excluded POI categories from resources
		if (!skipFilter) {
			// Each call with skipFilter false appends the resource entries to excludedCategories
			// again.
			String[] excl = this.getResources().getStringArray(AppResources.ArrayIds.poi_excluded_categories);
			for (String s : excl) {
				this.excludedCategories.add(s);
			}
		}
		
		poiHolder = new PoiHolder();
        // Gathers POIs for every subtype in resource order before sorting.
        for (int i = 0; i < subtypeIds.length; i++)
        	poiHolder.pois.addAll(POI.POITable.getBySubtype(DatabaseManager.getAppDatabase(), subtypeIds[i]));
        
        Collections.sort(poiHolder.pois, new Comparator<POI>() {
        	@Override
        	public int compare(POI lhs, POI rhs) {
        		// Ascending by id, so the list order does not depend on subtype order.
        		return Long.compare(lhs.getId(), rhs.getId());
        	}
        });
        
        // A new adapter replaces the old one, so the list reflects the latest scanned state.
        exploreAdapter = new PoiListAdapter(this, poiHolder.pois, null, PoiListAdapter.ListType.SCAVENGER_HUNT, null);
        listView.setAdapter(exploreAdapter);
	}
	
}
