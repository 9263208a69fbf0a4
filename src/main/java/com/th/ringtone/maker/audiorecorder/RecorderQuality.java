/*
 * Turns a recording quality level into what the recorder screen and encoder need: getQualityName
 * picks a localized label, and getQualityParams picks a sample rate and bit rate pair. Both treat
 * 0 as the top level and 6 as the bottom. Both fall back to the level-2 entry for any other
 * number, so the label and the parameters stay matched.
 */
package com.th.ringtone.maker.audiorecorder;

import android.content.Context;

import com.th.ringtone.maker.R;

public class RecorderQuality {

    public static String getQualityName(Context context, int qualityLevel) {
        switch (qualityLevel) {
            case 0:
                return context.getString(R.string.quality_highest);
            case 1:
                return context.getString(R.string.quality_higher);
            case 2:
                return context.getString(R.string.quality_high);
            case 3:
                return context.getString(R.string.quality_medium);
            case 4:
                return context.getString(R.string.quality_low);
            case 5:
                return context.getString(R.string.quality_lower);
            case 6:
                return context.getString(R.string.quality_lowest);
        }

        return context.getString(R.string.quality_high);
    }

    /**
     * Returns a new object on each call. Neither rate rises as the level goes up: level 3 yields
     * 22050 and 24, and level 6 yields 8000 and 8.
     */
    public static QualityParams getQualityParams(int qualityLevel) {
        QualityParams params = new QualityParams();

        switch (qualityLevel) {
            case 0:
                params.sampleRate = 44100;
                params.bitRate = 128;
                break;
            case 1:
                params.sampleRate = 44100;
                params.bitRate = 64;
                break;
            case 2:
                params.sampleRate = 44100;
                params.bitRate = 32;
                break;
            case 3:
                params.sampleRate = 22050;
                params.bitRate = 24;
                break;
            case 4:
                params.sampleRate = 16000;
                params.bitRate = 16;
                break;
            case 5:
                params.sampleRate = 11025;
                params.bitRate = 16;
                break;
            case 6:
                params.sampleRate = 8000;
                params.bitRate = 8;
                break;
            default:
                params.sampleRate = 44100;
                params.bitRate = 32;
                break;
        }

        return params;
    }

    /**
     * Plain holder filled by getQualityParams; neither field is checked or limited here.
     */
    public static class QualityParams {
        public int sampleRate;
        public int bitRate;
    }
}
