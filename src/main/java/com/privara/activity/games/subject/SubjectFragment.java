/*
 * Lists game topics ten per page in a pull-to-refresh list. onListReady creates a
 * TopicListScheduler whose callbacks report to the base class, and loadPage asks it for a page. A
 * tapped Album opens SubjectDetailActivity with its id and title and logs an analytics event.
 */
package com.privara.activity.games.subject;

import com.privara.activity.games.SubjectListAdapter;
import com.privara.base.fragment.PullListFragment;
import com.privara.libs.base.adapter.Adapter;
import com.privara.model.Album;
import com.privara.module.game.TopicListScheduler;
import com.privara.tools.Analytics;

import java.util.List;

public class SubjectFragment extends PullListFragment {

    /**
     * Set in onListReady; loadPage uses it, so onListReady has to run before the first page is
     * requested.
     */
    private TopicListScheduler dataLoader;
    
    @Override
    protected void onListReady() {
        dataLoader = new TopicListScheduler() {

            @Override
            protected void onFailed(int error, String errorMessage) {
                onLoadError(error, errorMessage);
            }

            @Override
            protected void onSuccess(List<Album> data, boolean isLocal,boolean haslast) {
                // A full page of 10 passes true and a shorter one passes false; for example, 4
                // items gives false.
                if(data.size()<10){
                    onDataLoaded(data,false,haslast);
                }else{
                    onDataLoaded(data,true,haslast);
                }
            }

        };
    }
    

    @Override
    protected void loadPage(final int requestPage, final boolean isRefresh) {
        // isRefresh is not used. The page size 10 matches the threshold checked in onSuccess.
        dataLoader.requestTopics(requestPage,10);
    }
    
    protected void openSubject(Album topic) {
        SubjectDetailActivity.startWithTitle(getActivity(), topic.getAlbumId(), topic.getTitle());
        // The attribute value is the title, a full-width colon, then the album id.
        Analytics.trackEventWithAttribute(getActivity(), "subjectClickEvent", "特色专题+ID", topic.getTitle()+"："+topic.getAlbumId());
    }
    
    @Override
    public Adapter<Album> createAdapter() {
        return new SubjectListAdapter(getActivity());
    }

    @Override
    protected void onItemSelected(Object object) {
        openSubject((Album) object);
    }

}
