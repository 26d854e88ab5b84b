/*
 * Plays trivia rounds against questions inserted straight into the app database. addQuestion
 * stores a row and records its right answer in RIGHT. answer picks a right or wrong option by
 * comparing the shown text with that map, then submits and moves on. Each test waits for the
 * fragment to load the questions before pressing play.
 */
package com.bridania.master.trivia;

import static com.bridania.master.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridania.master.AppResources;
import com.bridania.master.database.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TriviaActivityTest {

    /**
     * Maps question text to its right answer text; it is static and keyed by text, so entries
     * persist across tests and a repeated question replaces the earlier entry.
     */
    private static final Map<String, String> RIGHT = new HashMap<>();


    /**
     * correct is a zero-based index into answers while the columns count from 1: for correct 1
     * with A hen, A pig, A goat, the columns are Answer1 to Answer3 and RIGHT gets A pig.
     */
    private static void addQuestion(long id, String text, int correct, String... answers) {
        ContentValues row = new ContentValues();
        row.put("QuestionId", id);
        row.put("Question", text);
        row.put("CorrectAnswer", correct);
        for (int i = 0; i < answers.length; i++) {
            row.put("Answer" + (i + 1), answers[i]);
        }
        DatabaseManager.getAppDatabase().insert("TriviaQuestions", row);
        RIGHT.put(text, answers[correct]);
    }

    private static void answer(TriviaActivity activity, boolean right) {
        String question = ((TextView) activity.findViewById(AppResources.IdRes.trivia_question)).getText().toString();
        int[] ids = {AppResources.IdRes.trivia_answer_a, AppResources.IdRes.trivia_answer_b, AppResources.IdRes.trivia_answer_c};
        // The first visible button whose match with the right answer equals right is checked;
        // hidden buttons are skipped, such as the third one for a two-answer question, and if none
        // qualifies nothing is checked.
        for (int id : ids) {
            RadioButton button = activity.findViewById(id);
            if (button.getVisibility() == View.VISIBLE && button.getText().toString().equals(RIGHT.get(question)) == right) {
                button.setChecked(true);
                break;
            }
        }
        activity.findViewById(AppResources.IdRes.trivia_submit_btn).performClick();
        // Submitting shows a dialog whose next button moves on; idling the main looper runs work
        // posted to it before the caller reads the screen.
        ShadowDialog.getLatestDialog().findViewById(AppResources.IdRes.trivia_submit_next_btn).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aRoundOfQuestionsEndsOnTheScoreWhichCanBeShared() throws Exception {
        addQuestion(1, "Which animal wins the blue ribbon?", 1, "A hen", "A pig", "A goat");
        addQuestion(2, "When does the fair open?", 0, "At nine", "At noon");
        // visible() attaches the activity's window so its views are on screen.
        TriviaActivity activity = Robolectric.buildActivity(TriviaActivity.class).setup().visible().get();
        ViewFlipper flipper = activity.findViewById(AppResources.IdRes.trivia_view_flip);
        TriviaFragment fragment = (TriviaFragment) activity.getSupportFragmentManager().findFragmentById(AppResources.IdRes.content_frame);
        // Questions load apart from setup, so the test waits until both are in the fragment.
        waitFor(() -> fragment.questions.size() == 2);

        activity.findViewById(AppResources.IdRes.trivia_play_btn).performClick();
        assertEquals(AppResources.IdRes.trivia_question_id, flipper.getCurrentView().getId());
        assertEquals("QUESTION 1 OF 2", ((TextView) activity.findViewById(AppResources.IdRes.trivia_question_number)).getText().toString());

        // First question right, second wrong, giving a score of 1 of 2.
        answer(activity, true);
        answer(activity, false);
        assertEquals("You got 1 of 2 right", ((TextView) activity.findViewById(AppResources.IdRes.trivia_correct_answers)).getText().toString());

        activity.findViewById(AppResources.IdRes.trivia_share_btn).performClick();
        ShadowLooper.idleMainLooper();
        // The share dialog is found under TriviaFragment's simple class name, the tag it is shown
        // with.
        DialogFragment share = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(TriviaFragment.class.getSimpleName());
        share.getView().findViewById(AppResources.IdRes.post_dialog_email_btn).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        // The email text must begin with the score in the first person.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("I got 1 of 2 right"));
    }

    @Test
    public void backDuringAQuestionAsksBeforeQuitting() throws Exception {
        addQuestion(1, "Which animal wins the blue ribbon?", 1, "A hen", "A pig");
        TriviaActivity activity = Robolectric.buildActivity(TriviaActivity.class).setup().visible().get();
        TriviaFragment fragment = (TriviaFragment) activity.getSupportFragmentManager().findFragmentById(AppResources.IdRes.content_frame);
        waitFor(() -> fragment.questions.size() == 1);
        activity.findViewById(AppResources.IdRes.trivia_play_btn).performClick();

        activity.onBackPressed();
        // Back during a question shows the quit dialog rather than leaving.
        assertTrue(activity.quitDialog.isShowing());
        activity.quitDialog.findViewById(AppResources.IdRes.trivia_quit_yes_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
