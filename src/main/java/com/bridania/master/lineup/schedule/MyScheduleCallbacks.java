/*
 * Callbacks a schedule screen needs from its host, beyond the lineup clicks it inherits from
 * LineupClickListener.
 */
package com.bridania.master.lineup.schedule;

import com.bridania.master.listener.LineupClickListener;

public interface MyScheduleCallbacks extends LineupClickListener{


    void onClickLineup();

    void showFacebookLoginDialog();

}
