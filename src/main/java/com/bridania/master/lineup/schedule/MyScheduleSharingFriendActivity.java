/*
 * Shows one Facebook friend's shared schedule. onCreate reads the friend id from the launching
 * intent and sets the layout, and onResume does the rest each time the screen comes to the
 * foreground. It finds the friend's share data in FacebookFriendsSource.getAll() and closes if
 * none was ever found. It then fills a header with the friend's profile picture, cover and name,
 * and loads the friend's event ids into an EventLoadResult sorted by ScheduleComparator. The
 * events are shown through a MyScheduleAdapter inside a CompositeListAdapter, together with a day
 * separator and an event row provider.
 */
package com.bridania.master.lineup.schedule;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.CompositeListAdapter;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.facebook.sharing.FacebookFriendsSource;
import com.bridania.master.facebook.sharing.FacebookShareHelper;
import com.bridania.master.facebook.sharing.FacebookShareInfo;
import com.bridania.master.lineup.event.DaySeparatorProvider;
import com.bridania.master.lineup.event.EventLoadResult;
import com.bridania.master.lineup.event.EventRowItem;
import com.bridania.master.lineup.schedule.v2.ScheduleComparator;
import com.bridania.master.lineup.schedule.v2.ScheduleItemClickListener;
import com.bridania.master.util.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyScheduleSharingFriendActivity extends BaseActivity{

  static final String TAG = MyScheduleSharingFriendActivity.class.getSimpleName();

  protected ListView listView;
  protected LayoutInflater inflater;
  protected ImageLoader imageLoader;

  /**
   * Compared with each helper's friendId on every resume.
   */
  protected String friendId;

  /**
   * Kept across resumes, so a friend once found is still shown if a later lookup misses.
   */
  private FacebookShareHelper friendData;
  private List<Long> eventIds;
  private ImageView profileImage, coverImage;

  private MyScheduleAdapter adapter = null;

  @Override
  public void onCreate(final Bundle savedInstanceState ){
    super.onCreate(savedInstanceState);

    // The launching intent must carry the friend id as a string extra named OPEN_FRIEND_BY_ID.
    friendId = getIntent().getExtras().getString("OPEN_FRIEND_BY_ID");

    setContentView(AppResources.LayoutIds.my_schedule_share_friend_activity);
    setDrawersLocked(false);
  }


  @Override
  public void onResume(){
    super.onResume();
    this.inflater = LayoutInflater.from(this);
    // One loader is reused for the whole life of the activity.
    if( this.imageLoader == null ){
      this.imageLoader = new ImageLoader();
    }

    listView = (ListView) findViewById(AppResources.IdRes.my_schedule_share_friend_events_list);

    // The last matching friend wins. With no match, friendData keeps its previous value; with none
    // at all there is no schedule to show, and the screen closes.
    for (FacebookShareHelper friend: FacebookFriendsSource.getAll()){
      if (friendId.equals(friend.friendId) ){
        friendData =  friend;
      }
    }
    if (friendData == null) {
      finish();
      return;
    }

    FacebookShareInfo friend = friendData;
    ListView listView = this.listView;

    LinearLayout headerView;
    LinearLayout holder;
    FacebookFriend currentUser;
    headerView = (LinearLayout) this.inflater.inflate(AppResources.LayoutIds.my_schedule_share_me_header, null);

    // no friends button on this page
    holder = (LinearLayout) headerView.findViewById(AppResources.IdRes.my_schedule_friends_btn_holder);
    holder.setVisibility(android.view.View.GONE);

    currentUser = friend.getUser();
    // The profile picture is requested at 172 by 172.
    String profileUrl = currentUser.getPictureUrl(172, 172);
    profileImage = (ImageView) headerView.findViewById(AppResources.IdRes.my_schedule_me_profile_img);
    imageLoader.displayImage(profileUrl, profileImage);

    String coverUrl = currentUser.coverUrl;
    coverImage = (ImageView) headerView.findViewById(AppResources.IdRes.my_schedule_me_cover_img);
    imageLoader.displayImage(coverUrl, coverImage);

    TextView nameTxt = (TextView) headerView.findViewById(AppResources.IdRes.my_schedule_me_name);
    nameTxt.setText(currentUser.name);

    // Only the first resume adds a header to the list.
    if( listView.getHeaderViewsCount() == 0 ){
      // Passing false makes the header not selectable.
      listView.addHeaderView(headerView, null, false);
    }

    FacebookShareHelper friendData = this.friendData;
    Database database = DatabaseManager.getAppDatabase();

    eventIds = friendData.eventIds;

    // The friend's events are loaded from the local database by id and then ordered by
    // ScheduleComparator.
    EventLoadResult result = EventLoadResult.load(eventIds, database);
    new StringBuilder().append("Num events:").append(result.events.size());
    Collections.sort(result.events, new ScheduleComparator(this));

    if( this.adapter != null ){
      // Stops the previous adapter's image loading before a new adapter replaces it on this
      // resume.
      this.adapter.pause();
    }

    this.adapter = new MyScheduleAdapter(this, result);
    this.adapter.resume();

    this.listView.setOnItemClickListener(new ScheduleItemClickListener(this));

    MyScheduleAdapter adapter = this.adapter;
    // Extra row providers for the composite adapter: a day separator, then an event row.
    List other = new ArrayList();
    DaySeparatorProvider daySeparator = new DaySeparatorProvider(this);
    EventRowItem event = new EventRowItem(this);

    other.add(daySeparator);
    other.add(event);

    this.listView.setAdapter(new CompositeListAdapter(adapter, other));
  }





}
