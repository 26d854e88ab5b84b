/*
 * Supplies the photo bingo board's text from app resources: the centre-card methods read one
 * string each, and the card-list methods deal a shuffled selection from a string array, leaving
 * the middle free when a centre card is used.
 */
package com.bridania.master.photobingo;

import com.bridania.master.AppResources;
import com.bridania.master.util.AppContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The bingo prompts of the default and the alternate card set. A set's centre card is optional:
 * an empty string means none, reported as the text "null" as the card reads it.
 */
final class BingoCards {

    static String getDefaultCard() {
        return centreCard(AppResources.StringRes.photo_bingo_centre_card);
    }

    static String getAlternateCard() {
        return centreCard(AppResources.StringRes.photo_bingo_alternate_centre_card);
    }

    /**
     * A null withCentre throws NullPointerException when it is unboxed for deal.
     */
    static List<String> getDefaultCards(Boolean withCentre) {
        return deal(AppResources.ArrayRes.photo_bingo_cards, withCentre);
    }

    static List<String> getAlternateCards(Boolean withCentre) {
        return deal(AppResources.ArrayRes.photo_bingo_alternate_cards, withCentre);
    }

    private static String centreCard(int stringId) {
        String card = AppContext.appContext.getString(stringId);
        return card.isEmpty() ? "null" : card;
    }

    /**
     * Nine prompts drawn at random from the set, or eight when a centre card takes the middle.
     */
    private static List<String> deal(int arrayId, boolean withCentre) {
        // Each deal shuffles its own copy, so the order differs between boards.
        List<String> cards = new ArrayList<>(Arrays.asList(AppContext.appContext.getResources().getStringArray(arrayId)));
        Collections.shuffle(cards);
        // The array needs at least 9 entries (8 with a centre) or subList throws; copying the
        // sublist makes the result independent of the shuffled list.
        return new ArrayList<>(cards.subList(0, withCentre ? 8 : 9));
    }
}
