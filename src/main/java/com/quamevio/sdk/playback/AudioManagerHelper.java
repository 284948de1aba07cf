package com.quamevio.sdk.playback;

/**
 * Audio-focus state of RockerPlayService: whether it holds focus, whether playback is ducked,
 * and the volumes and step sizes of a running fade down or up.
 */
public class AudioManagerHelper {
    private boolean hasAudioFocus = true;
    private boolean audioDucked;
    private float targetVolume;
    private float currentVolume;
    private float originalVolume;
    private float stepDownIncrement;
    private float stepUpIncrement;

    public void setHasAudioFocus(boolean hasAudioFocus) {
        this.hasAudioFocus = hasAudioFocus;
    }

    public boolean isAudioDucked() {
        return audioDucked;
    }

    public void setAudioDucked(boolean audioDucked) {
        this.audioDucked = audioDucked;
    }

    public float getTargetVolume() {
        return targetVolume;
    }

    public void setTargetVolume(float targetVolume) {
        this.targetVolume = targetVolume;
    }

    public float getCurrentVolume() {
        return currentVolume;
    }

    public void setCurrentVolume(float currentVolume) {
        this.currentVolume = currentVolume;
    }

    /**
     * The volume before ducking began, restored when focus comes back.
     */
    public float getOriginalVolume() {
        return originalVolume;
    }

    public void setOriginalVolume(float originalVolume) {
        this.originalVolume = originalVolume;
    }

    public float getStepDownIncrement() {
        return stepDownIncrement;
    }

    public void setStepDownIncrement(float stepDownIncrement) {
        this.stepDownIncrement = stepDownIncrement;
    }

    public float getStepUpIncrement() {
        return stepUpIncrement;
    }

    public void setStepUpIncrement(float stepUpIncrement) {
        this.stepUpIncrement = stepUpIncrement;
    }
}
