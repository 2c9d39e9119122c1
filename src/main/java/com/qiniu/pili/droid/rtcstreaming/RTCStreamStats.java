/*
 * Holds a fixed snapshot of one media stream's statistics: the constructor copies the received and
 * sent bitrate, loss percentage and frame rate out of a NetworkStats.MediaStats, and the getters
 * return those copies.
 */
package com.qiniu.pili.droid.rtcstreaming;

import cn.tee3.avd.NetworkStats;

/**
 * 媒体流相关信息
 */
public class RTCStreamStats {
    private int mRecvBitrate;
    private int mSentBitrate;
    private int mPacketLossPercent;
    private int mFrameRate;

    /**
     * Reads all four values once, so later changes in the source object do not show up here.
     */
    public RTCStreamStats(NetworkStats.MediaStats mediaStats) {
        mRecvBitrate = mediaStats.getBps_received();
        mSentBitrate = mediaStats.getBps_sent();
        mPacketLossPercent = mediaStats.getLostpercent();
        mFrameRate = mediaStats.getFrame_rate();
    }

    /**
     * 获取视频帧率
     *
     * @return 视频帧率
     */
    public int getFrameRate() {
        return mFrameRate;
    }

    /**
     * 获取网络流的丢包率
     *
     * @return 网络流的丢包率
     */
    public int getPacketLossPercent() {
        return mPacketLossPercent;
    }

    /**
     * 获取网络流的接收码率
     *
     * @return 网络流的接收码率
     */
    public int getRecvBitrate() {
        return mRecvBitrate;
    }

    /**
     * 获取网络流的发送码率
     *
     * @return 网络流的发送码率
     */
    public int getSentBitrate() {
        return mSentBitrate;
    }
}
