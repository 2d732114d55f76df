/*
 * Checks three feed models: a vote's closed state from its end time, a finished guess card's
 * option states, and a comment floor's choice of content and its reply count.
 */
package com.privara.model.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.privara.R;
import com.privara.activity.community.GuessView;
import com.privara.model.forum.CommentCallback;
import com.privara.model.forum.Reply;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedCardModelsTest {

    @Test
    public void voteClosesOnceItsEndTimeHasPassed() {
        VoteItem vote = new VoteItem();
        vote.setEndTime("2000-01-01 10:00");
        assertTrue(vote.isClosed());
        // Once a date is set, the same vote reads as open, although its end time is still in 2000.
        vote.setDate("2999-01-01 10:00:00");
        assertFalse(vote.isClosed());
        // An end time that does not parse as a date leaves the vote open instead of throwing.
        vote.setEndTime("soon");
        assertFalse(vote.isClosed());
    }

    @Test
    public void aFinishedGuessHighlightsTheWinningOption() {
        // GuessView inflates views, so it gets a fully set-up Activity as its context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GuessView card = new GuessView(activity, false);
        CommunityData guess = new CommunityData();
        guess.setFirstGuessId("g1");
        guess.setSecondGuessId("g2");
        guess.setMyGuessIds(new String[] { "g2" });
        guess.setWinnerGuessId("g2");
        guess.setFinished(true);
        card.setData(guess);
        // With the winner g2 also among the user's picks, option two shows selected and, the guess
        // being finished, option one is disabled.
        assertTrue(card.getRootView().findViewById(R.id.rl_guess2).isSelected());
        assertFalse(card.getRootView().findViewById(R.id.rl_guess1).isEnabled());
    }

    @Test
    public void floorShowsFormatContentWhenHtmlAndCountsItsComments() {
        CommentCallback floor = new CommentCallback();
        floor.setContent("plain");
        assertFalse(floor.isHtml());
        assertEquals("plain", floor.getContent());
        floor.setFormatContent("<p>rich</p>");
        assertEquals("<p>rich</p>", floor.getContent());

        floor.setCommentCount(4);
        floor.addReply(new Reply());
        floor.addReply(new Reply());
        // The count is commentCount plus the replies added: 4 + 2 = 6.
        assertEquals(6, floor.getReplyCount());
        // Index 5 is past the two replies held, so nothing is removed and the count stays 6;
        // removing index 0 then gives 5.
        floor.removeReply(5);
        assertEquals(6, floor.getReplyCount());
        floor.removeReply(0);
        assertEquals(5, floor.getReplyCount());
        assertEquals(1, floor.getReplies().size());
    }
}
