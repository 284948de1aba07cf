/*
 * Holds three BroadcastReceivers that turn system events into calls on the RockerPlayService given
 * to the constructor. Each receiver decides only from its intent and, for the toggle keys, from
 * service.isPlaying(), so it keeps no state of its own.
 */
package com.quamevio.sdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.quamevio.sdk.playback.RockerPlayService;

/**
 * The broadcast receivers RockerPlayService registers: headset plugged in or out, media buttons,
 * and audio becoming noisy (e.g. headphones pulled out).
 */
public class RockerPlayUtils {
    private final RockerPlayService service;

    /**
     * Reacts only to plug changes that happen while the receiver is registered.
     */
    private final BroadcastReceiver headsetPlugEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sticky broadcast delivered on registration only reports the current state.
            if (isInitialStickyBroadcast()) {
                return;
            }
            // A missing extra gives -1, which matches neither branch and is ignored.
            int state = intent.getIntExtra("state", -1);
            if (state == 1) {
                service.onHeadsetPluggedIn();
            } else if (state == 0) {
                service.onHeadsetUnplugged();
            }
        }
    };

    private final BroadcastReceiver remoteControlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Only the key press counts, not its release.
            if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
                return;
            }
            // Media play and media pause act unconditionally; only the play/pause and headset keys
            // look at the current state.
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    service.play();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    service.pause();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    if (service.isPlaying()) {
                        service.pause();
                    } else {
                        service.play();
                    }
                    break;
                // Only skipping forward is handled; any other key falls to the default case and
                // does nothing.
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    service.skip();
                    break;
                default:
                    break;
            }
        }
    };

    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checking the action makes the receiver ignore any other broadcast it may receive.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                service.pause();
            }
        }
    };

    /**
     * The receivers are created once per instance, so each getter always returns the same object,
     * which unregisterReceiver needs.
     */
    public RockerPlayUtils(RockerPlayService service) {
        this.service = service;
    }

    public BroadcastReceiver getHeadsetPlugEventReceiver() {
        return headsetPlugEventReceiver;
    }

    public BroadcastReceiver getRemoteControlReceiver() {
        return remoteControlReceiver;
    }

    public BroadcastReceiver getNoisyReceiver() {
        return noisyReceiver;
    }
}
