package com.bridania.master.social.faq;

/**
 * The FAQ from the drawer: its categories, each opening its questions.
 */
public class FaqActivity extends FaqDetailsActivity {
}
