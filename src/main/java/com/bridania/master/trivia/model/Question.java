package com.bridania.master.trivia.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One trivia question: its text, two to five answers (A to E) and the index of the right one.
 */
public class Question {

    public String text;
    public long correctAnswerIndex;
    public final List<Answer> answers = new ArrayList<>();

    public static class Answer {
        public final String text;

        public Answer(String text) {
            this.text = text;
        }
    }
}
