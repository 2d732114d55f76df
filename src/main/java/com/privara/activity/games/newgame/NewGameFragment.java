/*
 * Shows upcoming games in a list with pinned section headers, ten per page. onPrepareList builds
 * an ArticleTrailerScheduler whose callbacks pass each result to the base class through
 * onLoadError or onDataLoaded. loadData asks that loader for a page. createTagItem wraps each Game
 * so its tag string decides which header it sits under. onItemSelected opens the game's detail
 * screen and logs two analytics events.
 */
package com.privara.activity.games.newgame;

import com.privara.base.fragment.PinnedListFragment;
import com.privara.libs.base.adapter.HolderPinnedAdapter;
import com.privara.libs.base.adapter.TagItem;
import com.privara.game.state.Game;
import com.privara.module.game.article.ArticleTrailerScheduler;
import com.privara.tools.Analytics;

import java.util.List;

public class NewGameFragment extends PinnedListFragment {

    /**
     * Created in onPrepareList and used by every loadData call, so the same loader serves all
     * pages.
     */
    private ArticleTrailerScheduler dataLoader;
    
    /**
     * The tag string of the wrapped item is game.getTagStr(). The adapter compares these strings
     * between neighbouring rows to place headers.
     */
    protected TagItem<Game> createTagItem(final Game item){
        return new TagItem(item){
            protected String tagOf(Game game) {
                return game.getTagStr();
            }

            @Override
            protected String getTagStr(Object t) {
                return tagOf((Game) t);
            }
            
        };
    }

    @Override
    protected TagItem<Game> createTagItem(Object item) {
        // Casts the untyped item to Game, so any item that is not a Game throws ClassCastException
        // here.
        return createTagItem((Game)item);
    }
    
    @Override
    protected void onItemSelected(TagItem item){
        // The selected TagItem holds the Game that createTagItem wrapped.
        Game game = (Game) item.getT();
        NewGameDetailActivity.start(getActivity(), game.getGameId());
        // The attribute value joins title and id with a full-width colon; for example, title "X"
        // and id 42 give "X：42".
        Analytics.trackEventWithAttribute(getActivity(), "trailerClickEvent", "新游预告+ID", game.getTitle()+"："+game.getGameId());
        Analytics.trackEventWithAttribute(getActivity(), "goGameDetailEvent", "goGameDetailEvent", "新游表");
    }

    @Override
    protected void onPrepareList() {
        // loadData uses dataLoader, so onPrepareList must run before the first page is requested, or
        // loadData throws NullPointerException.
        dataLoader = new ArticleTrailerScheduler() {
            @Override
            protected void onFailed(int error, String errorMessage) {
                onLoadError(error, errorMessage);
            }

            @Override
            protected void onSuccess(List<Game> data, boolean isLocal,boolean haslast) {
                // The second argument is false when fewer than the requested 10 items came back
                // and true for a full page; for example, 7 items gives false and 10 gives true.
                if(data.size()<10){
                    onDataLoaded(data,false,haslast);
                }else{
                    onDataLoaded(data,true,haslast);
                }
            }

        };
    }

    @Override
    protected HolderPinnedAdapter<Game> createAdapter() {
        return new NewGameTrailerAdapter(getActivity());
    }
    
    @Override
    protected void loadData(int requestPage) {
        // The page size 10 must stay equal to the threshold of 10 checked in onSuccess.
        dataLoader.requestTrailers(requestPage, 10);
    }

}
