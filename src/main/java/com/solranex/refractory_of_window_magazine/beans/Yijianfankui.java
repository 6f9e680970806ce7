/*
 * Mutable holder for one feedback message: its id, reply state, duration, audio path, time text,
 * message type and speaker. Fields start at null or 0 and are set only through the setters.
 */
package com.solranex.refractory_of_window_magazine.beans;

public class Yijianfankui {
    private int   FeedBackID;
    /**
     * Kept as an int rather than a boolean; the getter and setter pass any value through without
     * checking it.
     */
    private int   IsReply;
    /**
     * An int whose unit this class does not fix.
     */
    private int   duration;
    private String   AudioPath;
    private String   FeedBackTime;
    private String   MessageType;
    private String  Speaker;



    public String getSpeaker() {
        return Speaker;
    }

    public void setSpeaker(String speaker) {
        Speaker = speaker;
    }

    public String getMessageType() {
        return MessageType;
    }

    public void setMessageType(String messageType) {
        MessageType = messageType;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getFeedBackID() {
        return FeedBackID;
    }

    public void setFeedBackID(int feedBackID) {
        FeedBackID = feedBackID;
    }

    public String getAudioPath() {
        return AudioPath;
    }

    public void setAudioPath(String audioPath) {
        AudioPath = audioPath;
    }

    public String getFeedBackTime() {
        return FeedBackTime;
    }

    public void setFeedBackTime(String feedBackTime) {
        FeedBackTime = feedBackTime;
    }

    public int getIsReply() {
        return IsReply;
    }

    public void setIsReply(int isReply) {
        IsReply = isReply;
    }
}
