package com.privara.libs.view;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import java.util.List;

/**
 * This class serves as a WebChromeClient to be set to a VideoEnabledWebView.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener 
{
    /**
     * True only between a handled onShowCustomView and the next onHideCustomView; every other
     * field tied to the custom view is valid only while this is set.
     */
    private boolean isVideoFullscreen; // Indicates if the video is being displayed using a custom view (typically full-screen)
    private FrameLayout videoViewContainer;
    private CustomViewCallback videoViewCallback;
	private List<View> nonVideoViewList;
	private ViewGroup activityVideoView;
    private View loadingView;
    private VideoEnabledWebView webView;
    private ToggledFullscreenCallback toggledFullscreenCallback;

    public VideoEnabledWebChromeClient() 
    {
    }

    public VideoEnabledWebChromeClient(List<View> nonVideoViewList, ViewGroup videoView)
    {
        this.nonVideoViewList = nonVideoViewList;
        this.activityVideoView = videoView;
        this.loadingView = null;
        this.webView = null;
        this.isVideoFullscreen = false;
    }

    public VideoEnabledWebChromeClient(List<View> nonVideoViewList, ViewGroup videoView, View loadingView)
    {
    	this.nonVideoViewList = nonVideoViewList;
        this.activityVideoView = videoView;
        this.loadingView = loadingView;
        this.webView = null;
        this.isVideoFullscreen = false;
    }

    /**
     * webView is needed only to detect the end of HTML5 video through JavaScript; without it, only
     * VideoView playback can close the custom view on its own.
     */
    public VideoEnabledWebChromeClient(List<View> nonVideoViewList, ViewGroup videoView, View loadingView, VideoEnabledWebView webView)
    {
    	this.nonVideoViewList = nonVideoViewList;
        this.activityVideoView = videoView;
        this.loadingView = loadingView;
        this.webView = webView;
        this.isVideoFullscreen = false;
    }

    /**
     * Indicates if the video is being displayed using a custom view (typically full-screen)
     * @return true it the video is being displayed using a custom view (typically full-screen)
     */
    public boolean isVideoFullscreen()
    {
        return isVideoFullscreen;
    }

    /**
     * Set a callback that will be fired when the video starts or finishes displaying using a custom view (typically full-screen)
     * @param callback A VideoEnabledWebChromeClient.ToggledFullscreenCallback callback
     */
    public void setOnToggledFullscreen(ToggledFullscreenCallback callback)
    {
        this.toggledFullscreenCallback = callback;
    }

    @Override
    public View getVideoLoadingProgressView()
    {
        // The loading view is shown here and hidden again in onPrepared, which only runs when a
        // VideoView listener was attached.
        if (loadingView != null)
        {
            loadingView.setVisibility(View.VISIBLE);
            return loadingView;
        }
        else
        {
            return super.getVideoLoadingProgressView();
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) 
    {
        // Only FrameLayout custom views are handled; any other view is ignored, state is left
        // unchanged and the callback is never kept.
        if (view instanceof FrameLayout) 
        {
        	FrameLayout frame = (FrameLayout) view;
        	// Read the focused child before the frame is moved into activityVideoView.
        	View focusedChild = frame.getFocusedChild();

            // Save video related variables
            this.isVideoFullscreen = true;
            this.videoViewContainer = frame;
            this.videoViewCallback = callback;

            // Hide other view
            if (nonVideoViewList != null && nonVideoViewList.size() > 0)
            {
                for (int i = 0; i < nonVideoViewList.size(); i++)
                {
                    nonVideoViewList.get(i).setVisibility(View.GONE);
                }
            }

            // Add the video view to the UI
            activityVideoView.removeAllViews();
            // activityVideoView must be non-null here; it is emptied first so the video fills it
            // alone.
            activityVideoView.addView(videoViewContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            activityVideoView.setVisibility(View.VISIBLE);

            // A VideoView child means native playback, so prepare, completion and error events are
            // routed back to this class.
            if (focusedChild instanceof android.widget.VideoView) 
            {
                // android.widget.VideoView
            	android.widget.VideoView videoView = (android.widget.VideoView) focusedChild;

                // Handle all the required events
                videoView.setOnPreparedListener(this);
                videoView.setOnCompletionListener(this);
                videoView.setOnErrorListener(this);
            }
            else
            {
                // Handle the HTML5 video ended event through javascript
                if (webView != null && webView.getSettings().getJavaScriptEnabled())
                {
                	// Adds a one-time 'ended' listener to the first video element that calls
                	// _VideoEnabledWebView.notifyVideoEnd(); it does nothing if the page has no
                	// video element.
                	String js = "javascript:";
                	js += "_ytrp_html5_video = document.getElementsByTagName('video')[0];";
                	js += "if (_ytrp_html5_video !== undefined) {";
                	js += "function _ytrp_html5_video_ended() {";
                	js += "_ytrp_html5_video.removeEventListener('ended', _ytrp_html5_video_ended);";
                	js += "_VideoEnabledWebView.notifyVideoEnd();";
                	js += "}";
                	js += "_ytrp_html5_video.addEventListener('ended', _ytrp_html5_video_ended);";
                	js += "}";
                	webView.loadUrl(js);
                }
            }

            if (toggledFullscreenCallback != null)
            {
                toggledFullscreenCallback.toggledFullscreen(true);
            }
        }
    }

    @Override
    public void onHideCustomView() 
    {
        // Makes repeated calls, such as completion followed by back press, a no-op.
        if (isVideoFullscreen) 
        {
        	// Hide the video view, remove it, and show the non-video view
        	activityVideoView.setVisibility(View.GONE);
        	activityVideoView.removeView(videoViewContainer);

            // Show the non-video view
            if (nonVideoViewList != null && nonVideoViewList.size() > 0)
            {
                for (int i = 0; i < nonVideoViewList.size(); i++)
                {
                    nonVideoViewList.get(i).setVisibility(View.VISIBLE);
                }
            }

            if (videoViewCallback != null)
            {
                // The WebView is told the custom view is gone only after the normal views are
                // visible again.
                videoViewCallback.onCustomViewHidden();
            }

            // Reset video related variables
            isVideoFullscreen = false;
            videoViewContainer = null;
            videoViewCallback = null;

            if (toggledFullscreenCallback != null)
            {
                toggledFullscreenCallback.toggledFullscreen(false);
            }
        }
    }

    /**
     * Returning false makes MediaPlayer go on to call onCompletion, which leaves the custom view.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) 
    {
    	// Video not playable
    	return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) 
    {    
    	onHideCustomView();
    }

    @Override
    public void onPrepared(MediaPlayer mp) 
    {
        if (loadingView != null)
        {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Meant for the activity's back handler; true means the press was used to leave the video.
     */
    public boolean onBackPressed()
    {
        if (isVideoFullscreen) 
        {
            onHideCustomView();
            return true;
        }
        else
        {
        	return false;
        }
    }

    /**
     * Notifies about the video entering/exiting fullscreen mode
     */
    public interface ToggledFullscreenCallback
    {
        /**
         * Called when the video view is either going in fullscreen mode, or returning from it
         * @param fullscreen If true, the video is being displayed fullscreen.  Otherwise, the video is not in fullscreen
         */
        public void toggledFullscreen(boolean fullscreen);
    }

}
