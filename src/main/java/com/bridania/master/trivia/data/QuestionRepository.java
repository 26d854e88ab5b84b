/*
 * Reads every TriviaQuestions row from the app database on a background task, turns each into a
 * Question holding its non-empty answers, and hands the list to the listener on the main thread.
 * The list is also kept in a static cache. getCachedQuestions hands out copies, so a caller that
 * reorders its list leaves the cache as it was. TABLE describes the table that DataLoader fills
 * from the data package.
 */
package com.bridania.master.trivia.data;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bridania.master.database.DatabaseManager;
import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.modelcore.PlainTable;
import com.bridania.master.trivia.model.Question;

import java.util.ArrayList;
import java.util.List;

/**
 * The trivia questions of the festival package (its TriviaQuestions section, imported into the app
 * database), read off the main thread and kept for the next round.
 */
public final class QuestionRepository {

    public interface QuestionLoadListener {
        void onQuestionsLoaded(List<Question> questions);

        void onQuestionsUpdated(List<Question> questions);
    }

    /** The festival package's TriviaQuestions section; CorrectAnswer counts from 0 (Answer1). */
    public static final ModelTable TABLE = new PlainTable("TriviaQuestions", null,
            "QuestionId INTEGER PRIMARY KEY,Question TEXT,Answer1 TEXT,Answer2 TEXT,Answer3 TEXT,Answer4 TEXT,Answer5 TEXT,CorrectAnswer INTEGER");

    /**
     * Set only in onPostExecute, on the main thread; null until the first load finishes, and
     * replaced in full by each later load.
     */
    private static List<Question> cachedQuestions;

    private QuestionRepository() {
    }

    /**
     * A copy the caller may shuffle, or null before the first load.
     */
    public static List<Question> getCachedQuestions() {
        // The copy is a new list that shares the same Question objects: shuffling it leaves the
        // cache order unchanged, but edits to a Question are seen through the cache too.
        return cachedQuestions == null ? null : new ArrayList<>(cachedQuestions);
    }

    public static void loadQuestions(Context context, final QuestionLoadListener listener) {
        new AsyncTask<Void, Void, List<Question>>() {
            @Override
            protected List<Question> doInBackground(Void... params) {
                return readQuestions();
            }

            @Override
            protected void onPostExecute(List<Question> questions) {
                cachedQuestions = questions;
                // The listener receives a copy made after the cache was set, not the cached list
                // itself.
                listener.onQuestionsLoaded(getCachedQuestions());
            }
        }.execute();
    }

    private static List<Question> readQuestions() {
        List<Question> questions = new ArrayList<>();
        Cursor cursor = DatabaseManager.getAppDatabase().query("TriviaQuestions", null, null, null, "QuestionId");
        while (cursor.moveToNext()) {
            Question question = new Question();
            // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing from
            // the result.
            question.text = cursor.getString(cursor.getColumnIndexOrThrow("Question"));
            question.correctAnswerIndex = cursor.getLong(cursor.getColumnIndexOrThrow("CorrectAnswer"));
            // Goes through Answer1 to Answer5 in order and skips null or empty columns, so a
            // question can end up with fewer than five answers.
            for (int i = 1; i <= 5; i++) {
                String answer = cursor.getString(cursor.getColumnIndexOrThrow("Answer" + i));
                if (!TextUtils.isEmpty(answer)) {
                    question.answers.add(new Question.Answer(answer));
                }
            }
            questions.add(question);
        }
        cursor.close();
        return questions;
    }
}
