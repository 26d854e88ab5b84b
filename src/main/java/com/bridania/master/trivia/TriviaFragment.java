/*
 * Plays a quiz on a view flipper whose first child is the intro page, followed by a question page
 * and a results page. Questions come from the repository cache, shuffled and possibly cut to ten.
 * When fewer than ten are cached, an asynchronous load is started, and its callbacks replace the
 * list only while the intro page is showing. Play resets the score and index and shows the first
 * question. Submit compares the checked radio button with the question's correct index and sets up
 * one shared dialog whose button either loads the next question or moves to the results page.
 * showNextQuestion fills the page and then advances questionIndex, so the index always points one
 * past the question on screen.
 */
package com.bridania.master.trivia;

import android.app.Dialog;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridania.master.AppResources.AppDrawables;
import com.bridania.master.AppResources.FeatureFlag;
import com.bridania.master.AppResources.IdRes;
import com.bridania.master.AppResources.LayoutIds;
import com.bridania.master.AppResources.StringRes;
import com.bridania.master.analytics.Analytics;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.trivia.data.QuestionRepository;
import com.bridania.master.trivia.model.Question;
import com.bridania.master.util.DialogUtils;
import com.bridania.master.util.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TriviaFragment extends BaseFragment {

    /**
     * Child 0 is the intro page; handleLoadedQuestions relies on that to tell whether a round has
     * started.
     */
    protected ViewFlipper viewFlipper;

    private TextView introTitle;
    private TextView introMessage;
    private TextView questionText;
    private TextView questionNumber;
    private RadioGroup answerGroup;
    private RadioButton answerButtonA;
    private RadioButton answerButtonB;
    private RadioButton answerButtonC;
    private RadioButton answerButtonD;
    private RadioButton answerButtonE;
    private List<RadioButton> answerButtons;
    TextView correctAnswersText;
    private LoadingDialog loadingDialog;

    /**
     * Set by showNextQuestion and read by the submit branch to grade the answer.
     */
    protected Question currentQuestion;
    protected List<Question> questions;
    /**
     * Reset to 0 by Play and raised by one for each correct submission; it feeds the results text
     * and the share message.
     */
    protected int score;

    /**
     * Index of the next question to show. After question 3 is on screen it is 3, which is also
     * that question's 1-based number.
     */
    private int questionIndex;
    private TextView submitTitle;
    private TextView submitMessage;
    private TextView correctAnswer;
    private Button submitNextButton;
    private LinearLayout submitDialogView;

    Dialog submitDialog;

    /**
     * loadingQuestions is true while a repository load is outstanding. showNextPending records a
     * Play tap made during that time so the flipper can advance once questions arrive.
     */
    private boolean loadingQuestions = false;
    private boolean showNextPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        questions = QuestionRepository.getCachedQuestions();
        // shuffleAndLimit turns a null cache into an empty list. For example, 7 cached questions
        // stay usable but still trigger a load below.
        questions = shuffleAndLimit(questions);

        if (questions == null || questions.size() < 10) {
            // Both the first load and later updates go through the same handler, which ignores
            // them once the round has left the intro page.
            QuestionRepository.loadQuestions(getActivity(), new QuestionRepository.QuestionLoadListener() {
                @Override
                public void onQuestionsLoaded(List<Question> questions) {
                    TriviaFragment.this.handleLoadedQuestions(questions);
                }

                @Override
                public void onQuestionsUpdated(List<Question> questions) {
                    TriviaFragment.this.handleLoadedQuestions(questions);
                }
            });
            loadingQuestions = true;
        }

    }

    /**
     * Replaces the list, clears the loading state and hides the spinner. When questions exist, it
     * fills in the first question in advance and completes a deferred Play by flipping to the
     * question page.
     */
    protected final void handleLoadedQuestions(List<Question> questions) {
        // Away from the intro page a round is running or finished; keep its list.
        if (viewFlipper != null && viewFlipper.getDisplayedChild() != 0) {
            return;
        }
        this.questions = shuffleAndLimit(questions);
        loadingQuestions = false;
        loadingDialog.dismiss();
        // This tests the raw callback list; a null list leaves this.questions empty and no
        // question is prepared.
        if (questions != null && questions.size() != 0) {
            showNextQuestion();
            if (showNextPending) {
                viewFlipper.showNext();
                showNextPending = false;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.trivia_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewFlipper = (ViewFlipper) view.findViewById(IdRes.trivia_view_flip);
        // If a referenced resource constant does not exist at runtime, the JVM throws
        // NoSuchFieldError. Catching it lets the view still build, keeping the layout's own intro
        // text.
        try {
            introTitle = (TextView) viewFlipper.findViewById(IdRes.trivia_intro_title);
            introMessage = (TextView) viewFlipper.findViewById(IdRes.trivia_intro_message);
            String festivalName = AppSettings.getInstance().getString(StringRes.GP_FESTIVAL_NAME);
            introTitle.setText(this.getString(StringRes.trivia_intro, festivalName));
            introMessage.setText(this.getString(StringRes.trivia_welcome, festivalName));
        } catch (java.lang.NoSuchFieldError ex) {
            ex.printStackTrace();
        }

        submitDialogView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(LayoutIds.trivia_submit_dialog, null);
        // Passes the existing submit dialog, which is null the first time, so a recreated view
        // gets a dialog built on the new layout.
        submitDialog = DialogUtils.replaceDialog(submitDialogView, submitDialog, getActivity());
        submitTitle = (TextView) submitDialogView.findViewById(IdRes.trivia_submit_title);
        submitMessage = (TextView) submitDialogView.findViewById(IdRes.trivia_submit_message);
        correctAnswer = (TextView) submitDialogView.findViewById(IdRes.trivia_submit_correct_answer);
        submitNextButton = (Button) submitDialogView.findViewById(IdRes.trivia_submit_next_btn);
        loadingDialog = new LoadingDialog(getActivity());

        questionText = (TextView) viewFlipper.findViewById(IdRes.trivia_question);
        questionNumber = (TextView) viewFlipper.findViewById(IdRes.trivia_question_number);

        // Desaturate the answer button drawables A-E
        ColorMatrix mat = new ColorMatrix();
        // A saturation of 0 renders the A to E drawables in grayscale.
        mat.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(mat);

        answerButtons = new ArrayList<>();
        answerGroup = (RadioGroup) viewFlipper.findViewById(IdRes.trivia_answer_group);
        answerButtonA = (RadioButton) viewFlipper.findViewById(IdRes.trivia_answer_a);
        Drawable d = getResources().getDrawable(AppDrawables.trivia_answer_a);
        styleAnswerButton(answerButtonA, d, filter);
        answerButtons.add(answerButtonA);
        answerButtonB = (RadioButton) viewFlipper.findViewById(IdRes.trivia_answer_b);
        d = getResources().getDrawable(AppDrawables.trivia_answer_b);
        styleAnswerButton(answerButtonB, d, filter);
        answerButtons.add(answerButtonB);
        answerButtonC = (RadioButton) viewFlipper.findViewById(IdRes.trivia_answer_c);
        d = getResources().getDrawable(AppDrawables.trivia_answer_c);
        styleAnswerButton(answerButtonC, d, filter);
        answerButtons.add(answerButtonC);
        answerButtonD = (RadioButton) viewFlipper.findViewById(IdRes.trivia_answer_d);
        d = getResources().getDrawable(AppDrawables.trivia_answer_d);
        styleAnswerButton(answerButtonD, d, filter);
        answerButtons.add(answerButtonD);
        answerButtonE = (RadioButton) viewFlipper.findViewById(IdRes.trivia_answer_e);
        d = getResources().getDrawable(AppDrawables.trivia_answer_e);
        styleAnswerButton(answerButtonE, d, filter);
        answerButtons.add(answerButtonE);

        correctAnswersText = (TextView) viewFlipper.findViewById(IdRes.trivia_correct_answers);

        // Taps on these four ids are handled by onClick below.
        int[] clickableViewIds = { IdRes.trivia_play_btn, IdRes.trivia_submit_btn, IdRes.trivia_play_again_btn, IdRes.trivia_share_btn, };
        setClickListeners(clickableViewIds);
    }

    /**
     * Sets the shared grayscale filter on the drawable and then installs it as the radio button's
     * check image.
     */
    private static void styleAnswerButton(final RadioButton button, Drawable d, final ColorMatrixColorFilter colorFilter) {
        d.setColorFilter(colorFilter);
        button.setButtonDrawable(d);
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();

        if (vId == IdRes.trivia_play_btn) {
            score = 0;
            // Only Play resets the score and position; Play Again does not.
            questionIndex = 0;

            // If questions are still loading, the spinner is shown and the flip is deferred to
            // handleLoadedQuestions, which does not log the analytics screen.
            if (loadingQuestions) {
                loadingDialog.show();
                showNextPending = true;
            } else if (questions != null && questions.size() != 0) {
                showNextQuestion();
                viewFlipper.showNext();
                Analytics.trackScreen(getActivity(), getString(StringRes.analytics_screen_trivia_questions));
            }
        } else if (vId == IdRes.trivia_submit_btn) {

            // A value of 0 to 4 maps to buttons A to E in the check below, and it is cast to int
            // to look up the answer text.
            long correctIndex = currentQuestion.correctAnswerIndex;
            int checkedId = answerGroup.getCheckedRadioButtonId();

            // -1 is RadioGroup's value for no selection. The dialog then only asks for a choice,
            // and questionIndex is left unchanged, so the same question stays on screen.
            if (checkedId == -1) {
                submitTitle.setText(StringRes.trivia_please_select_answer);
                submitMessage.setVisibility(View.GONE);
                correctAnswer.setVisibility(View.GONE);
                submitNextButton.setText(StringRes.general_ok);
                submitNextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitDialog.dismiss();
                    }
                });

            } else {
                // A correct index outside 0 to 4 matches no button, so the answer is graded wrong.
                if ((correctIndex == 0 && checkedId == answerButtonA.getId()) || (correctIndex == 1 && checkedId == answerButtonB.getId()) || (correctIndex == 2 && checkedId == answerButtonC.getId()) || (correctIndex == 3 && checkedId == answerButtonD.getId()) || (correctIndex == 4 && checkedId == answerButtonE.getId())) {
                    submitTitle.setText(StringRes.trivia_submit_correct_title);
                    correctAnswer.setVisibility(View.GONE);
                    submitMessage.setVisibility(View.GONE);
                    score++;
                } else {
                    submitTitle.setText(StringRes.trivia_submit_wrong_title);
                    submitMessage.setText(StringRes.trivia_submit_wrong_message);
                    correctAnswer.setText(currentQuestion.answers.get((int) correctIndex).text);
                    correctAnswer.setVisibility(View.VISIBLE);
                    submitMessage.setVisibility(View.VISIBLE);
                }

                // questionIndex already points past the current question. With 10 questions, after
                // the tenth is shown it is 10, so 10 < 10 fails and the finish branch is taken.
                if (questionIndex < questions.size()) {
                    submitNextButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The next question is filled in before the dialog closes, so it is
                            // already on screen beneath it.
                            showNextQuestion();
                            submitDialog.dismiss();
                        }
                    });
                    submitNextButton.setText(StringRes.trivia_next_question);
                } else {
                    submitNextButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Advances from the question page to the results page.
                            viewFlipper.showNext();
                            Analytics.trackScreen(getActivity(), getString(StringRes.analytics_screen_trivia_completed));
                            Analytics.trackEventWithValue(getActivity(), getString(StringRes.analytics_category_trivia), getString(StringRes.analytics_action_trivia_complete),null, score);

                            // A score of 1 uses the singular string, which takes only the total;
                            // every other score, including 0, takes both score and total.
                            if (score == 1) {
                                correctAnswersText.setText(getString(StringRes.trivia_finished_score_1, questions.size()));
                            } else {
                                correctAnswersText.setText(getString(StringRes.trivia_finished_score, score, questions.size()));
                            }

                            submitDialog.dismiss();
                        }
                    });
                    submitNextButton.setText(StringRes.trivia_finish);
                }
            }
            submitDialog.show();
        } else if (vId == IdRes.trivia_play_again_btn) {
            // Reloads and reshuffles the cache for the next round; score and index are reset only
            // when Play is tapped.
            questions = QuestionRepository.getCachedQuestions();
            questions = shuffleAndLimit(questions);

            viewFlipper.showNext();
        } else if (vId == IdRes.trivia_share_btn) {
            onClickShare();
        } else {
            super.onClick(view);
        }


    }

    /**
     * Logs the share event, builds the message from the score, the question count and the share
     * link (singular form for a score of 1) and opens the share dialog with it.
     */
    public void onClickShare() {

        Analytics.trackEvent(getActivity(), getString(StringRes.analytics_category_trivia), getString(StringRes.analytics_action_trivia_share_score));

        String shareMessage;
        if (score != 1) {
            shareMessage = getString(StringRes.trivia_share_message, score, questions.size(), AppSettings.getInstance().getShareLink());
        } else {
            shareMessage = getString(StringRes.trivia_share_message_1, questions.size(), AppSettings.getInstance().getShareLink());
        }

        TriviaShareFragment dialog = TriviaShareFragment.newInstance(shareMessage);
        dialog.show(getFragmentManager(), TriviaFragment.class.getSimpleName());

    }

    /**
     * Assumes questionIndex is below the list size and that each question has at least two
     * answers, since A and B are always filled.
     */
    final void showNextQuestion() {
        if (questions == null || questions.size() == 0) {
            return;
        }
        currentQuestion = questions.get(questionIndex);
        String question = currentQuestion.text;

        questionText.setText(question);
        // For example, index 0 of a 10-question list reads "QUESTION 1 OF 10".
        questionNumber.setText("QUESTION " + (questionIndex + 1) + " OF " + questions.size());
        // Clears the previous choice so it does not carry over to the new question.
        answerGroup.clearCheck();

        answerButtonA.setText(currentQuestion.answers.get(0).text);
        answerButtonB.setText(currentQuestion.answers.get(1).text);
        // C to E are hidden first, so a two-answer question, which matches no case below, shows
        // only A and B.
        answerButtonC.setVisibility(View.GONE);
        answerButtonD.setVisibility(View.GONE);
        answerButtonE.setVisibility(View.GONE);

        // Cases fall through so that every answer up to the count is shown
        switch (currentQuestion.answers.size()) {
            case 5:
                answerButtonE.setVisibility(View.VISIBLE);
                answerButtonE.setText(currentQuestion.answers.get(4).text);
            case 4:
                answerButtonD.setVisibility(View.VISIBLE);
                answerButtonD.setText(currentQuestion.answers.get(3).text);
            case 3:
                answerButtonC.setVisibility(View.VISIBLE);
                answerButtonC.setText(currentQuestion.answers.get(2).text);
        }
        // Incremented after the page is filled, which is what the end-of-round test in the submit
        // branch relies on.
        questionIndex++;

    }

    // Shuffles the questions and, when the limit flag is set, keeps only the first ten
    private List<Question> shuffleAndLimit(final List<Question> questions) {
        List<Question> result;
        if (questions == null) {
            result = new ArrayList<>();
        } else {
            // The passed list itself is shuffled in place, so the repository's cached list is
            // reordered too.
            Collections.shuffle(questions);
            // With the flag on, 25 questions become the first 10 after shuffling; 9 questions are
            // kept whole whatever the flag says.
            if (questions.size() >= 10 && getResources().getBoolean(FeatureFlag.AP_LIMIT_TRIVIA)) {
                result = questions.subList(0, 10);
            } else {
                result = questions;
            }
        }
        return result;
    }
}
