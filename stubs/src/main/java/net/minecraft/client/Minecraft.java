// Stand-in for the game's class net.minecraft.client.Minecraft: the client's state, its HUD layers and fog, without drawing.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.FogType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    private final Window window = new Window(854, 480);
    private final Map<ResourceLocation, LayeredDraw.Layer> guiLayers;
    private Entity cameraEntity;

    private Minecraft(Map<ResourceLocation, LayeredDraw.Layer> guiLayers) {
        this.guiLayers = guiLayers;
        // the automatic GUI scale of the default 854x480 window
        window.setGuiScale(2.0D);
    }

    /** Null until a client has booted, as on a dedicated server. */
    public static Minecraft getInstance() {
        return instance;
    }

    /** Stand-in start of the client: the mod bus gets RegisterGuiLayersEvent, whose layer order the HUD keeps. */
    public static Minecraft bootClient(IEventBus modBus) {
        Map<ResourceLocation, LayeredDraw.Layer> vanilla = new LinkedHashMap<>();
        // the vanilla hotbar is not rebuilt: it draws nothing
        vanilla.put(VanillaGuiLayers.HOTBAR, (graphics, deltaTracker) -> {
        });
        RegisterGuiLayersEvent event = new RegisterGuiLayersEvent(vanilla);
        modBus.post(event);
        instance = new Minecraft(event.getLayers());
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    /** The entity the view follows; the local player unless another was set (spectating). */
    public Entity getCameraEntity() {
        return cameraEntity != null ? cameraEntity : player;
    }

    public void setCameraEntity(Entity entity) {
        cameraEntity = entity;
    }

    /** Stand-in: the HUD layer ids in render order, bottom first. */
    public List<ResourceLocation> getGuiLayers() {
        return new ArrayList<>(guiLayers.keySet());
    }

    /** Stand-in render step: one frame of the HUD; the returned GuiGraphics holds what was drawn. */
    public GuiGraphics renderGui() {
        GuiGraphics graphics = new GuiGraphics();
        guiLayers.values().forEach(layer -> layer.render(graphics, DeltaTracker.ONE));
        return graphics;
    }

    /**
     * Stand-in render step: posts RenderFog for the camera and returns the {near, far} distances the renderer
     * then uses. As in NeoForge, the event's distances replace the vanilla ones only when a handler cancelled it.
     */
    public float[] renderFog(FogType type, float nearPlaneDistance, float farPlaneDistance) {
        ViewportEvent.RenderFog event = new ViewportEvent.RenderFog(type, new Camera(getCameraEntity()), nearPlaneDistance, farPlaneDistance);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
            return new float[] {event.getNearPlaneDistance(), event.getFarPlaneDistance()};
        }
        return new float[] {nearPlaneDistance, farPlaneDistance};
    }

    /** Stand-in render step: posts ComputeFogColor for the camera and returns the {red, green, blue} it ends with. */
    public float[] computeFogColor(float red, float green, float blue) {
        ViewportEvent.ComputeFogColor event = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(new Camera(getCameraEntity()), red, green, blue));
        return new float[] {event.getRed(), event.getGreen(), event.getBlue()};
    }
}
