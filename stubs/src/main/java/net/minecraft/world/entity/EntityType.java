// Stand-in for the game's class net.minecraft.world.entity.EntityType: a kind of entity, its size, base attributes and factory.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.SpectralArrow;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    // Base max health, movement speed and (NaN = none) attack damage, as the game's types have them.
    public static final EntityType<Player> PLAYER = new EntityType<>("player", null, 0.6F, 1.8F, 1.62F, 20.0, 0.1, 1.0);
    public static final EntityType<ItemEntity> ITEM = new EntityType<>("item", null, 0.25F, 0.25F, 0.2125F, 0, 0, Double.NaN);
    public static final EntityType<SpectralArrow> SPECTRAL_ARROW = new EntityType<>("spectral_arrow", null, 0.5F, 0.5F, 0.13F, 0, 0, Double.NaN);
    public static final EntityType<Villager> VILLAGER = new EntityType<>("villager", Villager::new, 0.6F, 1.95F, 1.62F, 20.0, 0.5, Double.NaN);
    /**
     * Each type from here on builds a plain Mob or Monster, whereas the game has a class of its
     * own for each of these kinds.
     */
    public static final EntityType<Mob> AXOLOTL = new EntityType<>("axolotl", Mob::new, 0.75F, 0.42F, 0.357F, 14.0, 1.0, 2.0);
    public static final EntityType<Monster> CAVE_SPIDER = new EntityType<>("cave_spider", Monster::new, 0.7F, 0.5F, 0.45F, 12.0, 0.3, 2.0);
    public static final EntityType<Monster> ENDERMAN = new EntityType<>("enderman", Monster::new, 0.6F, 2.9F, 2.55F, 40.0, 0.3, 7.0);
    public static final EntityType<Monster> GUARDIAN = new EntityType<>("guardian", Monster::new, 0.85F, 0.85F, 0.425F, 30.0, 0.5, 6.0);
    public static final EntityType<Mob> MOOSHROOM = new EntityType<>("mooshroom", Mob::new, 0.9F, 1.4F, 1.3F, 10.0, 0.2, Double.NaN);
    public static final EntityType<Mob> PARROT = new EntityType<>("parrot", Mob::new, 0.5F, 0.9F, 0.54F, 6.0, 0.2, Double.NaN);
    public static final EntityType<Mob> PHANTOM = new EntityType<>("phantom", Mob::new, 0.9F, 0.5F, 0.175F, 20.0, 0.7, 2.0);
    public static final EntityType<Mob> POLAR_BEAR = new EntityType<>("polar_bear", Mob::new, 1.4F, 1.4F, 1.19F, 30.0, 0.25, 6.0);
    public static final EntityType<Mob> RABBIT = new EntityType<>("rabbit", Mob::new, 0.4F, 0.5F, 0.425F, 3.0, 0.3, Double.NaN);
    public static final EntityType<Monster> RAVAGER = new EntityType<>("ravager", Monster::new, 1.95F, 2.2F, 1.87F, 100.0, 0.3, 12.0);
    public static final EntityType<Monster> SILVERFISH = new EntityType<>("silverfish", Monster::new, 0.4F, 0.3F, 0.13F, 8.0, 0.25, 1.0);
    public static final EntityType<Monster> SPIDER = new EntityType<>("spider", Monster::new, 1.4F, 0.9F, 0.65F, 16.0, 0.3, 2.0);
    public static final EntityType<Monster> VEX = new EntityType<>("vex", Monster::new, 0.4F, 0.8F, 0.51F, 14.0, 0.7, 4.0);
    public static final EntityType<Monster> WITHER_SKELETON = new EntityType<>("wither_skeleton", Monster::new, 0.7F, 2.4F, 2.1F, 20.0, 0.25, 2.0);
    public static final EntityType<Monster> ZOGLIN = new EntityType<>("zoglin", Monster::new, 1.3965F, 1.4F, 1.19F, 40.0, 0.25, 6.0);

    private final String id;
    private final EntityFactory<T> factory;
    private final float width;
    private final float height;
    private final float eyeHeight;
    private final Map<Holder<Attribute>, Double> baseAttributes = new LinkedHashMap<>();

    private EntityType(String id, EntityFactory<T> factory, float width, float height, float eyeHeight,
            double maxHealth, double movementSpeed, double attackDamage) {
        this.id = id;
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
        if (maxHealth > 0) {
            baseAttributes.put(Attributes.MAX_HEALTH, maxHealth);
            baseAttributes.put(Attributes.MOVEMENT_SPEED, movementSpeed);
            baseAttributes.put(Attributes.ARMOR, 0.0);
            if (!Double.isNaN(attackDamage)) {
                baseAttributes.put(Attributes.ATTACK_DAMAGE, attackDamage);
            }
        }
    }

    /** A new entity of this type in the level (not added to it); null for types not made this way. */
    public T create(Level level) {
        // The item and spectral arrow types give null here, though the game's factories build
        // both; the player type gives null in the game as well.
        return factory == null ? null : factory.create(this, level);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getEyeHeight() {
        return eyeHeight;
    }

    /** Stand-in: the attributes a living entity of this type has, with their base values. */
    public Map<Holder<Attribute>, Double> getBaseAttributes() {
        return baseAttributes;
    }

    @Override
    public String toString() {
        return "minecraft:" + id;
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
