/*
 * Plain data with public fields: DownloadInfo.toItemInfo fills a new one, and DownloadTaskManager
 * updates the ones in its map in place.
 */
package com.syderex.browser.download_refactor;

/**
 * Snapshot of one task for screens; mStatus uses the public statuses (see StatusMapper).
 */
public class DownloadItemInfo {
    public long mId;
    public String mUrl;
    public String mFilePath;
    public int mStatus;
    public int mReason;
    public int mVirusStatus;
    /** 1: the server resumes (ranges), 2: it does not, 0: not known yet */
    public int mContinuingState;
    public long mCurrentBytes;
    public long mTotalBytes = -1;

    public boolean isContuningDownloadSupported() {
        // States 0 and 2 both give false.
        return mContinuingState == 1;
    }
}
