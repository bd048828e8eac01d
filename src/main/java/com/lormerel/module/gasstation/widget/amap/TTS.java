/*
 * Contract for a speech engine that speaks text, reports playback and stops.
 */
package com.lormerel.module.gasstation.widget.amap;

public interface TTS {

    void init();

    void setCallback(ICallBack callback);

    boolean isPlaying();

    void playText(String content);

    void destroy();

    void stopSpeak();

}
