/*
 * Keeps one process-wide, unbounded blocking queue of received H.264 packets, exposed as a public
 * field. rev_msg logs the arrival rate every three seconds. When the backlog exceeds 600 it
 * empties the queue and drops input until a key frame arrives. onDestroy empties the queue and
 * discards the instance, so getInstance then builds a new one.
 */
package com.beltenor.engine;

import android.util.Size;

import com.beltenor.common.L;

import java.util.concurrent.LinkedBlockingQueue;

import h264.H264Nal;

public class VideoManage {
    private static volatile VideoManage instance = null;
    private String TAG = "VideoManage";
    private boolean isExit = false;
    public LinkedBlockingQueue<byte[]> h264Queue = new LinkedBlockingQueue<>();

    public Size video_size = new Size(1, 1);
    public Size olderSize = new Size(1, 1);

    private VideoManage() {

    }

    /**
     * Double-checked locking. The volatile field lets other threads see a fully built instance.
     */
    public static VideoManage getInstance() {
        if (instance == null) {
            synchronized (VideoManage.class) {
                if (instance == null) {
                    instance = new VideoManage();
                }
            }
        }
        return instance;
    }

    public void onDestroy() {
        isExit = true;
        h264Queue.clear();
        allCount = 0;
        synchronized (VideoManage.class) {
            instance = null;
        }
    }

    long temp = 0;
    int count = 0;

    public void rev_msg(String dev_id, byte msgType, byte[] dataPack) {
        // temp starts at 0, so the first call logs at once. The rate is count divided by 3 in
        // whole numbers, so 95 packets logs 31.
        if (System.currentTimeMillis() - temp >= 3000) {
            temp = System.currentTimeMillis();
            L.i(TAG, "fps\n\n" + "rev h264  fps:" + (count / 3) + " size:" + h264Queue.size() + "\n");
            count = 0;
        }
        count++;

        if (h264Queue.size() > 30) {
            if (h264Queue.size() % 60 == 0) {
                L.i(TAG, "rev h264 " + "dev_id->" + dev_id + " map  size=" + h264Queue.size());
            }
        }
        //丢帧机制
        if (h264Queue.size() > 600) {
            L.i(TAG, "rev h264 " + ">600 ->clean ");
            h264Queue.clear();
            // After clearing, incoming packets are discarded until H264Nal.isKeyFrame accepts one.
            // That packet is then queued and ends the wait.
            needKey = true;
        }
        if (needKey) {
            if (!H264Nal.isKeyFrame(8, dataPack)) {
                return;
            } else {
                needKey = false;
            }
        }
        try {
            h264Queue.put(dataPack);
        } catch (Exception ignored) {
        }
    }

    private boolean needKey = false;
    int allCount = 0;
}
