// Stand-in for the game's class net.minecraft.world.effect.MobEffectInstance: an effect on an entity, its level and time left.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {
    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public Holder<MobEffect> getEffect() {
        return effect;
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    public boolean isAmbient() {
        return ambient;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean showIcon() {
        return showIcon;
    }

    /**
     * Merges a new instance of the same effect: a weaker one is ignored, a stronger one replaces level
     * and time, an equal one keeps the longer time; the flags follow the new one. True when anything changed.
     */
    public boolean update(MobEffectInstance other) {
        if (other.amplifier < amplifier) {
            return false;
        }
        boolean changed = other.amplifier > amplifier || other.duration > duration
                || other.ambient != ambient || other.visible != visible || other.showIcon != showIcon;
        duration = other.amplifier > amplifier ? other.duration : Math.max(duration, other.duration);
        amplifier = other.amplifier;
        ambient = other.ambient;
        visible = other.visible;
        showIcon = other.showIcon;
        return changed;
    }

    /** One tick off the time; false once it has run out. */
    public boolean tick() {
        return --duration > 0;
    }
}
