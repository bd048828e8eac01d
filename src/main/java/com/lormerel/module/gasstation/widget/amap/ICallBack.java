package com.lormerel.module.gasstation.widget.amap;

/**
 * TTS语音播报的回调(TTS.setCallback)
 */
public interface ICallBack {
}
