/*
 * Downloads one URL into a local file, resuming from the file's current length with an HTTP Range
 * request unless breakpoint mode is off. A caller builds an instance with create, sets timeouts,
 * retry count and listeners through the chained setters, then calls start; the download runs on
 * the calling thread. start leads to startDownload, which calls download; download opens the file,
 * asks getConnection for a usable connection (following redirects and handling 416 replies), then
 * execDownload copies the stream. The conn, offsetByte and totalByte fields are shared across
 * these steps.
 */
package com.privara.libs.network;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DownloadCore {

    /**
     * Each failure path returns one of the codes below; ERROR_NONE means download either finished
     * or stopped on a pause request.
     */
    public static final int ERROR_NONE = 0;

    public static final int ERROR_INCORRECT_URL = 1001;// 不正确的url

    public static final int ERROR_REDIRECT_URL = 1002;

    public static final int ERROR_OPEN_CONNECTION = 2001;

    public static final int ERROR_CONNECTION = 2002;

    public static final int ERROR_PROTOCOL = 2003;

    public static final int ERROR_SERVER = 2004;

    public static final int ERROR_SOCKET = 2005;

    public static final int ERROR_OPEN_TARGETFILE = 3001;

    /**
     * Chosen when an I/O exception message contains ENOSPC, the system's out-of-space error.
     */
    public static final int ERROR_NOSPACE = 3002;

    /**
     * Returned when the server answers 416 and a fresh request shows the full length equals the
     * local file size; startDownload reports it through onDownloadFinish, not onDownloadError.
     */
    public static final int ERROR_ALREADY = 3003;

    public static final int ERROR_FAIL = 4001;

    /**
     * Returned when the response content type contains html, so a page came back in place of the
     * file.
     */
    public static final int ERROR_CONTENTTYPE = 4002;

    /**
     * When true, the existing file length is the resume offset; when false the file is emptied and
     * downloaded from byte zero.
     */
    private boolean isBreakpoint = true;

    /**
     * Bytes already on disk when the current attempt began; getConnection sets it back to zero
     * when it restarts after an HTML 416 reply.
     */
    private int offsetByte = 0;

    /**
     * Expected final size in bytes: resume offset plus the response Content-Length, or the full
     * Content-Length after checkIfFinished; execDownload uses it to detect overrun and completion.
     */
    private int totalByte = 0;

    private String strUrl;

    private String strTargetFile;

    /**
     * Connection for the current request, replaced by each getConnection or checkIfFinished call
     * and disconnected in download's finally block.
     */
    private HttpURLConnection conn;

    private DownloadListener downloadListener;

    private DownloadProgressListener progressListener;

    private SpeedChangeListener speedChangeListener;

    private BytesListener bytesListener;

    private DebugListener debugListener;

    private StatusCheck statusCheck;

    private ParseUrlFromHtml parseUrlFromHtml;

    /**
     * Retries used since start; startDownload compares it with retryTimes, and download clears it
     * on a connection reset.
     */
    private int retryCount;
    /**
     * 下载失败后的重试次数
     */
    private int retryTimes = 1;

    /**
     * Both are passed to HttpURLConnection in milliseconds; left at zero they mean no timeout.
     */
    private int connectTimeout;
    private int readTimeout;

    private DownloadCore(String strUrl, String strTargetFile) {
        this.strUrl = strUrl;
        this.strTargetFile = strTargetFile;
    }

    /**
     * 校验完成状态
     */
    private boolean checkIfFinished(URL url, int expectLength) throws IOException {
        boolean isFinished = false;

        // Sends a new GET without a Range header so the server reports the whole resource length,
        // which is then compared with the local size passed in as expectLength.
        conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
            return isFinished;
        }
        conn.setRequestProperty("Accept-Encoding", "identity");
        conn.setReadTimeout(readTimeout);
        conn.setConnectTimeout(connectTimeout);
        try {
            conn.setRequestMethod("GET");
        } catch (ProtocolException e) {
            e.printStackTrace();
            conn.disconnect();
            return isFinished;
        }
        int httpStatus = conn.getResponseCode();
        if (HttpURLConnection.HTTP_OK == httpStatus || HttpURLConnection.HTTP_PARTIAL == httpStatus) {
            // Stored in totalByte as a side effect, so an ERROR_ALREADY result reports this length
            // through onDownloadFinish.
            totalByte = conn.getContentLength();
            isFinished = totalByte == expectLength;
        }
        conn.disconnect();
        return isFinished;
    }

    /**
     * 校验内容是否为html
     */
    private boolean checkIfHtml(HttpURLConnection conn) {
        String contentType = conn.getContentType();
        // Matches any type containing html, such as text/html with a charset parameter; a missing
        // Content-Type counts as not HTML.
        if (contentType == null || !contentType.contains("html")) {
            return false;
        }
        return true;
    }

    public static DownloadCore create(String strUrl, String strTargetFile) {
        return new DownloadCore(strUrl, strTargetFile);
    }

    private int download() {
        // Used for the cases below that are not mapped to a more specific code.
        int errorCode = ERROR_FAIL;
        // 检查URL有效性
        URL url = getValidURL(strUrl);
        if (url == null) {
            return ERROR_INCORRECT_URL;
        }

        RandomAccessFile accessFile = null;
        try {
            File targetFile = new File(strTargetFile);
            // 断点继续判断
            if (!targetFile.exists()) {
                File parentFile = new File(targetFile.getParent());
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                targetFile.createNewFile();
            }
            // Mode rwd writes each content change synchronously to storage, so bytes already
            // written survive an interrupted download and set the next resume offset.
            accessFile = new RandomAccessFile(strTargetFile, "rwd");
            // A 5000-byte file with breakpoint mode on gives offset 5000, so the request asks for
            // bytes from 5000 onward; with it off the offset is 0.
            offsetByte = isBreakpoint ? (int) accessFile.length() : 0;
            accessFile.seek(offsetByte);
        } catch (IOException e) {
            e.printStackTrace();
            return ERROR_OPEN_TARGETFILE;
        }

        // 打开链接
        int connectCode = getConnection(url, offsetByte);
        if (connectCode != ERROR_NONE) {
            closeFile(accessFile);
            return connectCode;
        }

        if (conn == null) {
            closeFile(accessFile);
            return errorCode;
        }

        if (checkIfHtml(conn)) {
            // Keeps the final URL after redirects so ParseUrlFromHtml receives the address of the
            // page actually served.
            strUrl = conn.getURL().toString();
            closeFile(accessFile);
            conn.disconnect();
            return ERROR_CONTENTTYPE;
        }

        InputStream is = null;
        // 执行下载操作
        try {
            // Cuts the file back to the offset; with breakpoint mode off this empties it, since
            // the offset is 0 while the old file may still hold data.
            accessFile.setLength(offsetByte);
            accessFile.seek(offsetByte);
            is = conn.getInputStream();
            // execDownload returns true both on completion and on a pause request, so a paused
            // download also yields ERROR_NONE without a finish callback.
            boolean finish = execDownload(is, accessFile);
            if (!finish) {
                return ERROR_FAIL;
            }
            return ERROR_NONE;
        } catch (Exception e) {
            e.printStackTrace();
            // The IllegalStateException thrown by execDownload on overrun falls into the
            // ERROR_FAIL branch, which startDownload may retry.
            if (e instanceof SocketTimeoutException) {
                return ERROR_SOCKET;
            } else if (e instanceof SocketException) {
                String message = e.getMessage();
                if (message != null && message.contains("ECONNRESET")) {
                    // 对方主动关闭Socket
                    retryCount = 0;
                }
                return ERROR_SOCKET;
            } else if (e instanceof UnknownHostException) {
                return ERROR_SERVER;
            } else if (e instanceof IllegalStateException) {
                return errorCode;
            }
            String message = e.getMessage();
            if (message != null && message.contains("ENOSPC")) {
                return ERROR_NOSPACE;
            } else {
                return errorCode;
            }
        } finally {
            try {
                accessFile.close();
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs on each way out of the try block, failures included, so the connection is
            // dropped on every path through it.
            conn.disconnect();
        }
    }

    private void closeFile(RandomAccessFile file) {
        try {
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 执行下载操作
     */
    private boolean execDownload(InputStream is, RandomAccessFile accessFile) throws IOException {
        int size = -1;
        byte[] buf = new byte[1024 * 4];
        // Counting starts at the resume offset because totalByte also includes the bytes already
        // on disk.
        int completeSize = offsetByte;
        int currentSizePerSec = 0;
        long startTime = System.currentTimeMillis();
        boolean isPause = false;
        while ((size = is.read(buf)) > -1) {
            accessFile.write(buf, 0, size);

            // 下载字节变化监听器
            if (bytesListener != null) {
                bytesListener.onBytesChange(size);
            }

            // 完成字节统计
            completeSize += size;
            // More bytes than expected means the local file and server disagree; the exception
            // ends this attempt and download maps it to ERROR_FAIL.
            if (completeSize > totalByte) {
                String message = String.format("target file broken completeSize:%d totalByte:%d", completeSize, totalByte);
                throw new IllegalStateException(message);
            }

            // 下载速度 & 下载进度监听器
            if (speedChangeListener != null || progressListener != null) {
                currentSizePerSec += size;
                long currentTime = System.currentTimeMillis();
                long diffTime = currentTime - startTime;
                // Speed and progress are reported at most once per elapsed second, not once per 4
                // KB chunk.
                if (diffTime > 1000) {
                    if (speedChangeListener != null) {
                        // Bytes per millisecond times 1000/1024 gives KB/s: 4096 bytes over 1024
                        // ms yields 4096 * 125 / 1024 / 128 = 3.90625.
                        float fSpeed = currentSizePerSec * 125f / diffTime / 128f;// KB/s
                        speedChangeListener.onSpeedChange(fSpeed);
                    }
                    if (progressListener != null) {
                        progressListener.onDownloadProgress(completeSize, totalByte);
                    }
                    currentSizePerSec = 0;
                    startTime = currentTime;
                }
            }

            // 下载状态检测
            if (statusCheck != null && statusCheck.checkPause()) {
                isPause = true;
            } else {
                isPause = false;
            }

            if (isPause) {
                is.close();
                break;
            }
        }
        // Finishing needs end of stream and at least totalByte bytes; a stream that ends early
        // returns false, which download reports as ERROR_FAIL. Setting true here makes completion
        // and pause share one return value.
        if (-1 == size && completeSize >= totalByte && totalByte > 0) {
            onDownloadFinish(totalByte);
            isPause = true;
        }
        return isPause;
    }

    /**
     * 获取可用链接
     */
    private int getConnection(URL url, int completeSize) {
        conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
            return ERROR_OPEN_CONNECTION;
        }
        // 重新下载
        if (completeSize > 0) {
            // With 5000 bytes on disk this sends Range bytes=5000-, asking only for the remainder.
            conn.setRequestProperty("Range", "bytes=" + completeSize + "-");
        }
        // Identity encoding keeps the reported length and the Range offsets in the same bytes that
        // are written to the file.
        conn.setRequestProperty("Accept-Encoding", "identity");
        conn.setReadTimeout(readTimeout);
        conn.setConnectTimeout(connectTimeout);
        try {
            conn.setRequestMethod("GET");
        } catch (ProtocolException e) {
            e.printStackTrace();
            conn.disconnect();
            return ERROR_PROTOCOL;
        }

        try {
            conn.connect();
            // 调试信息
            if (debugListener != null) {
                String debugMsg = printConnection(conn);
                debugListener.onDebug(debugMsg);
            }
            // 服务器响应码
            int httpStatus = conn.getResponseCode();
            // 判断是否可以下载
            if (HttpURLConnection.HTTP_OK == httpStatus || HttpURLConnection.HTTP_PARTIAL == httpStatus) {
                // HttpURLConnection follows redirects itself, so a changed getURL shows the
                // request ended elsewhere; the new address is then requested again with the same
                // offset through recursion.
                if (hasNoRedirected(url, conn.getURL())) {
                    // Content-Length here covers only the requested range: 5000 bytes on disk plus
                    // 3000 sent gives totalByte 8000.
                    totalByte = conn.getContentLength() + completeSize;
                    onDownloadStart(completeSize, totalByte);
                } else {
                    String redirectUrl = conn.getURL().toString();
                    conn.disconnect();
                    URL retryUrl = getValidURL(redirectUrl);
                    if (retryUrl == null) {
                        return ERROR_REDIRECT_URL;
                    } else {
                        return getConnection(retryUrl, completeSize);
                    }
                }
            } else if (!hasNoRedirected(url, conn.getURL())) {
                String redirectUrl = conn.getURL().toString();
                conn.disconnect();
                URL retryUrl = getValidURL(redirectUrl);
                if (retryUrl == null) {
                    return ERROR_REDIRECT_URL;
                } else {
                    return getConnection(retryUrl, completeSize);
                }
            } else if (416 == httpStatus && checkIfHtml(conn)) {
                conn.disconnect();
                offsetByte = 0;
                return getConnection(url, 0);
            } else if (416 == httpStatus) {
                conn.disconnect();
                // A plain 416 can mean the file is already complete, which checkIfFinished tests
                // by comparing the full length with the bytes on disk.
                if (checkIfFinished(url, completeSize)) {
                    return ERROR_ALREADY;
                }
                return ERROR_SERVER;
            } else {
                conn.disconnect();
                return ERROR_SERVER;
            }
        } catch (IOException e) {
            e.printStackTrace();
            conn.disconnect();
            return ERROR_CONNECTION;
        }
        return ERROR_NONE;
    }

    /**
     * 获取可用URL
     */
    private URL getValidURL(String urlName) {
        URL url = null;
        if (!TextUtils.isEmpty(urlName)) {
            // Removes surrounding whitespace and each non-breaking space (U+00A0), which trim
            // leaves in place.
            urlName = urlName.trim().replace("\u00A0", "");
            try {
                url = new URL(urlName);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                url = null;
            }
        }
        return url;
    }

    private boolean hasNoRedirected(URL oldURL, URL newURL) {
        // Exact string comparison, so any change in the URL text, including case or a trailing
        // slash, counts as a redirect.
        return oldURL.toString().equals(newURL.toString());
    }

    private void onDownloadError(int errorCode) {
        if (downloadListener != null) {
            downloadListener.onDownloadError(errorCode);
        }
    }

    private void onDownloadFinish(int totalByte) {
        if (downloadListener != null) {
            downloadListener.onDownloadFinish(totalByte);
        }
    }

    private void onDownloadStart(int completeSize, int totalByte) {
        if (downloadListener != null) {
            downloadListener.onDownloadStart(completeSize, totalByte);
        }
    }

    private String printConnection(HttpURLConnection conn) {
        StringBuilder sbRes = new StringBuilder();

        sbRes.append("  ----Download URLConnection Debug----\n");

        sbRes.append("[URL]:").append(conn.getURL().toString()).append("\n");

        sbRes.append("[RESPONSE]\n");

        sbRes.append("----------------------\n");
        Map<String, List<String>> head = conn.getHeaderFields();
        if (head != null) {
            Set<String> keys = head.keySet();
            for (String key : keys) {
                List<String> value = head.get(key);
                // HttpURLConnection puts the status line under a null key, so it is printed
                // without a name.
                if (key == null) {
                    sbRes.append(value.toString()).append("\n");
                } else {
                    sbRes.append(key).append(":").append(value.toString()).append("\n");
                }
            }
        }

        return sbRes.toString();

    }

    /**
     * Retries by calling itself: with the default retryTimes of 1, a first ERROR_SOCKET raises
     * retryCount to 1 and tries again, and a second failure is reported because 1 < 1 is false.
     */
    private void startDownload() {
        int errorCode = 0;
        errorCode = download();
        if (errorCode != ERROR_NONE) {
            if (retryTimes > 0 && retryCount < retryTimes) {
                // Codes listed here skip the retry: full storage, a bad URL, an unopenable file,
                // an HTML response and an already complete file.
                if (ERROR_NOSPACE != errorCode && ERROR_INCORRECT_URL != errorCode && ERROR_OPEN_TARGETFILE != errorCode && ERROR_CONTENTTYPE != errorCode && ERROR_ALREADY != errorCode) {
                    retryCount++;
                    startDownload();
                } else if (ERROR_CONTENTTYPE == errorCode && parseUrlFromHtml != null) {
                    errorCode = ERROR_NONE;
                    parseUrlFromHtml.parse(strUrl, new ParseUrlFromHtml.OnParseUrl() {
                        @Override
                        public void onParse(String url) {
                            strUrl = url;
                            // 重新开始下载
                            start();
                        }
                    });
                }
            }
            if (errorCode != ERROR_NONE) {
                // A complete file found through a 416 is reported as finished, with the length
                // from checkIfFinished.
                if (ERROR_ALREADY == errorCode) {
                    onDownloadFinish(totalByte);
                } else {
                    onDownloadError(errorCode);
                }
            }
        }
    }

    public DownloadCore setBreakpoint(boolean isBreakpoint) {
        this.isBreakpoint = isBreakpoint;
        return this;
    }

    public DownloadCore setBytesListener(BytesListener bytesListener) {
        this.bytesListener = bytesListener;
        return this;
    }

    public DownloadCore setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public DownloadCore setDebugListener(DebugListener debugListener) {
        this.debugListener = debugListener;
        return this;
    }

    public DownloadCore setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
        return this;
    }

    public DownloadCore setParseUrlFromHtml(ParseUrlFromHtml parseUrlFromHtml) {
        this.parseUrlFromHtml = parseUrlFromHtml;
        return this;
    }

    public DownloadCore setProgressListener(DownloadProgressListener progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    public DownloadCore setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    /**
     * Zero or below turns off both retries and the ParseUrlFromHtml path.
     */
    public DownloadCore setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
        return this;
    }

    public DownloadCore setSpeedChangeListener(SpeedChangeListener speedChangeListener) {
        this.speedChangeListener = speedChangeListener;
        return this;
    }

    public DownloadCore setStatusCheck(StatusCheck statusCheck) {
        this.statusCheck = statusCheck;
        return this;
    }

    /**
     * Resets the retry count so each call gets the full retryTimes budget.
     */
    public void start() {
        retryCount = 0;
        startDownload();
    }

    public interface ParseUrlFromHtml {

        /**
         * Receives the page URL and calls onParseUrl with the address to download; that callback
         * restarts the download.
         */
        void parse(String url, OnParseUrl onParseUrl);

        interface OnParseUrl {
            void onParse(String url);
        }
    }

    public interface DownloadListener {

        /**
         * 下载错误
         */
        void onDownloadError(int errorCode);

        /**
         * 下载完成
         */
        void onDownloadFinish(int totalByte);

        /**
         * 下载开始
         */
        void onDownloadStart(int completeSize, int totalByte);

    }

    public interface DownloadProgressListener {

        /**
         * 下载进度
         */
        void onDownloadProgress(int completeSize, int totalByte);
    }

    public interface SpeedChangeListener {

        /**
         * 下载速度变化
         */
        void onSpeedChange(float speed);
    }

    public interface BytesListener {

        /**
         * 下载字节变化
         */
        void onBytesChange(int bytes);
    }

    public interface DebugListener {

        /**
         * 调试信息
         */
        void onDebug(String debugMsg);
    }

    /**
     * Polled after each chunk; returning true stops the read loop and keeps the partial file for a
     * later resume.
     */
    public interface StatusCheck {

        /**
         * 检测下载暂停
         */
        boolean checkPause();
    }

}
