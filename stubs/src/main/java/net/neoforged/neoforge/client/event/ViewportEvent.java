// Stand-in for NeoForge's class net.neoforged.neoforge.client.event.ViewportEvent: fog events of the view being rendered.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Camera;
import net.minecraft.world.level.material.FogType;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class ViewportEvent extends Event {
    private final Camera camera;

    /**
     * Only the camera is kept; NeoForge's event also carries the game renderer and partial tick.
     */
    protected ViewportEvent(Camera camera) {
        this.camera = camera;
    }

    public Camera getCamera() {
        return camera;
    }

    /** Fog distances; as in NeoForge the renderer uses the changed distances only when the event is cancelled. */
    public static class RenderFog extends ViewportEvent implements ICancellableEvent {
        private final FogType type;
        private float nearPlaneDistance;
        private float farPlaneDistance;

        /**
         * Unlike NeoForge's event, there is no fog mode or shape, and no setters for either
         * distance.
         */
        public RenderFog(FogType type, Camera camera, float nearPlaneDistance, float farPlaneDistance) {
            super(camera);
            this.type = type;
            this.nearPlaneDistance = nearPlaneDistance;
            this.farPlaneDistance = farPlaneDistance;
        }

        public FogType getType() {
            return type;
        }

        public float getNearPlaneDistance() {
            return nearPlaneDistance;
        }

        public float getFarPlaneDistance() {
            return farPlaneDistance;
        }

        public void scaleNearPlaneDistance(float factor) {
            nearPlaneDistance *= factor;
        }

        public void scaleFarPlaneDistance(float factor) {
            farPlaneDistance *= factor;
        }
    }

    /** The fog colour; the renderer takes whatever the handlers set. */
    public static class ComputeFogColor extends ViewportEvent {
        private float red;
        private float green;
        private float blue;

        public ComputeFogColor(Camera camera, float red, float green, float blue) {
            super(camera);
            this.red = red;
            this.green = green;
            this.blue = blue;
        }

        public float getRed() {
            return red;
        }

        public float getGreen() {
            return green;
        }

        public float getBlue() {
            return blue;
        }

        public void setRed(float red) {
            this.red = red;
        }

        public void setGreen(float green) {
            this.green = green;
        }

        public void setBlue(float blue) {
            this.blue = blue;
        }
    }
}
