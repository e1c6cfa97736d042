package notifications;

import android.media.AudioAttributes;
import android.net.Uri;

/**
 * The settings of one notification channel, which Notifier.createChannel makes on API 26+.
 */
public class ChannelSpec {
    final String id;
    final int importance;
    CharSequence name;
    String description;
    boolean showBadge = true;
    Uri sound;
    AudioAttributes audioAttributes;
    boolean vibration;
    boolean lights;

    private ChannelSpec(String id, int importance) {
        this.id = id;
        this.importance = importance;
    }

    public static class Builder {
        private final ChannelSpec spec;

        public Builder(String id, int importance) {
            spec = new ChannelSpec(id, importance);
        }

        public Builder setName(CharSequence name) {
            spec.name = name;
            return this;
        }

        public Builder setShowBadge(boolean showBadge) {
            spec.showBadge = showBadge;
            return this;
        }

        public Builder setSound(Uri sound, AudioAttributes audioAttributes) {
            spec.sound = sound;
            spec.audioAttributes = audioAttributes;
            return this;
        }

        public Builder setVibrationEnabled(boolean vibration) {
            spec.vibration = vibration;
            return this;
        }

        public Builder setLightsEnabled(boolean lights) {
            spec.lights = lights;
            return this;
        }

        public Builder setDescription(String description) {
            spec.description = description;
            return this;
        }

        public ChannelSpec build() {
            return spec;
        }
    }
}
