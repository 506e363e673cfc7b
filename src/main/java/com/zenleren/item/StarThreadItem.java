/*
 * Lets a player anchor a point on a block face with a sneak-use and then pull themselves to it
 * with a plain use, only in the Abyss dimension, with all work done on the server. The anchor is
 * written into the player's persistent data under the keys below, so it stays there between uses,
 * and anchorPosition reads it back. Reeling searches for a collision-free spot near the anchor,
 * moves the player there, and draws a particle line from the old eye position to the new spot.
 */
package com.zenleren.item;

import com.zenleren.ZenleRen;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class StarThreadItem extends AbyssRelicItem {
	/**
	 * Reach of the anchoring ray in blocks, measured from the eye along the look direction.
	 */
	private static final double ANCHOR_RANGE = 48.0D;
	private static final String ANCHORED = "zenleren.star_thread_anchored";
	private static final String ANCHOR_X = "zenleren.star_thread_x";
	private static final String ANCHOR_Y = "zenleren.star_thread_y";
	private static final String ANCHOR_Z = "zenleren.star_thread_z";
	private static final String NORMAL_X = "zenleren.star_thread_nx";
	private static final String NORMAL_Y = "zenleren.star_thread_ny";
	private static final String NORMAL_Z = "zenleren.star_thread_nz";
	/**
	 * Public aliases that expose the same persistent-data keys under other names; they hold
	 * identical strings, so reading through either name gives the same entry.
	 */
	public static final String DATA_ANCHORED = ANCHORED;
	public static final String DATA_X = ANCHOR_X;
	public static final String DATA_Y = ANCHOR_Y;
	public static final String DATA_Z = ANCHOR_Z;
	public static final String DATA_NX = NORMAL_X;
	public static final String DATA_NY = NORMAL_Y;
	public static final String DATA_NZ = NORMAL_Z;

	public StarThreadItem(Properties properties) {
		super(properties, 0, 5);
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		// The dimension check runs on both sides, so the client also returns fail here, while the
		// message is only sent from the server.
		if (!ZenleRen.ABYSS_DIMENSION.equals(level.dimension())) {
			if (!level.isClientSide()) {
				player.displayClientMessage(Component.translatable("message.zenleren.star_thread_abyss_only"), true);
			}
			return InteractionResultHolder.fail(stack);
		}
		// The client returns success without touching the anchor data; the server alone decides
		// between anchoring and reeling below.
		if (level.isClientSide()) {
			return InteractionResultHolder.sidedSuccess(stack, true);
		}
		return player.isShiftKeyDown() ? anchor(level, player, hand, stack) : reelToAnchor(level, player, hand, stack);
	}

	private InteractionResultHolder<ItemStack> anchor(Level level, Player player, InteractionHand hand, ItemStack stack) {
		Vec3 eye = player.getEyePosition();
		Vec3 look = player.getLookAngle().normalize();
		// COLLIDER with Fluid.NONE means the ray passes through water and lava and stops only on
		// blocks with a collision shape, within ANCHOR_RANGE blocks.
		BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(look.scale(ANCHOR_RANGE)), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
		if (hit.getType() != HitResult.Type.BLOCK) {
			player.displayClientMessage(Component.translatable("message.zenleren.star_thread_empty"), true);
			return InteractionResultHolder.fail(stack);
		}

		BlockPos pos = hit.getBlockPos();
		Direction face = hit.getDirection();
		// The block position and the unit step of the struck face are stored separately, so
		// anchorPosition can rebuild a point just outside that face.
		player.getPersistentData().putBoolean(ANCHORED, true);
		player.getPersistentData().putInt(ANCHOR_X, pos.getX());
		player.getPersistentData().putInt(ANCHOR_Y, pos.getY());
		player.getPersistentData().putInt(ANCHOR_Z, pos.getZ());
		player.getPersistentData().putInt(NORMAL_X, face.getStepX());
		player.getPersistentData().putInt(NORMAL_Y, face.getStepY());
		player.getPersistentData().putInt(NORMAL_Z, face.getStepZ());

		Vec3 anchor = anchorPosition(player);
		if (level instanceof ServerLevel serverLevel) {
			sendThreadParticles(serverLevel, player.getEyePosition(), anchor);
		}
		// The sound plays at the struck block rather than at the player, and a null player lets
		// every nearby client hear it.
		level.playSound(null, pos, SoundEvents.TRIPWIRE_ATTACH, SoundSource.BLOCKS, 0.8F, 1.15F);
		player.swing(hand, true);
		player.displayClientMessage(Component.translatable("message.zenleren.star_thread_anchored"), true);
		player.getCooldowns().addCooldown(this, 8);
		return InteractionResultHolder.success(stack);
	}

	private InteractionResultHolder<ItemStack> reelToAnchor(Level level, Player player, InteractionHand hand, ItemStack stack) {
		// A missing key reads as false, so a player who never anchored gets this message and an
		// 8-tick cooldown.
		if (!player.getPersistentData().getBoolean(ANCHORED)) {
			player.displayClientMessage(Component.translatable("message.zenleren.star_thread_needs_anchor"), true);
			player.getCooldowns().addCooldown(this, 8);
			return InteractionResultHolder.fail(stack);
		}
		Vec3 anchor = anchorPosition(player);
		Vec3 safe = findSafePosition(player, anchor);
		if (safe == null) {
			player.displayClientMessage(Component.translatable("message.zenleren.star_thread_blocked"), true);
			player.getCooldowns().addCooldown(this, 8);
			return InteractionResultHolder.fail(stack);
		}
		// The eye position is taken before teleporting because the particle line must start where
		// the player was.
		Vec3 start = player.getEyePosition();
		if (player instanceof ServerPlayer serverPlayer) {
			serverPlayer.teleportTo(safe.x, safe.y, safe.z);
		} else {
			player.teleportTo(safe.x, safe.y, safe.z);
		}
		// Velocity is cleared so the player arrives at rest. hasImpulse flags the changed motion
		// for syncing, and resetting the fall distance keeps earlier falling from counting once
		// the player lands.
		player.setDeltaMovement(Vec3.ZERO);
		player.hasImpulse = true;
		player.resetFallDistance();
		if (level instanceof ServerLevel serverLevel) {
			sendThreadParticles(serverLevel, start, safe);
		}
		level.playSound(null, player.blockPosition(), SoundEvents.TRIPWIRE_CLICK_ON, SoundSource.PLAYERS, 0.9F, 0.8F);
		player.swing(hand, true);
		player.displayClientMessage(Component.translatable("message.zenleren.star_thread_reel"), true);
		player.getCooldowns().addCooldown(this, 12);
		return InteractionResultHolder.success(stack);
	}

	/**
	 * Rebuilds the anchor as the block centre pushed 0.72 blocks out along the stored face. For
	 * example, block (10, 64, -3) with face UP (0, 1, 0) gives (10.5, 65.22, -2.5). Missing keys
	 * read as 0, and a zero normal skips the normalise step, leaving the bare block centre.
	 */
	private static Vec3 anchorPosition(Player player) {
		var data = player.getPersistentData();
		double x = data.getInt(ANCHOR_X) + 0.5D;
		double y = data.getInt(ANCHOR_Y) + 0.5D;
		double z = data.getInt(ANCHOR_Z) + 0.5D;
		Vec3 normal = new Vec3(data.getInt(NORMAL_X), data.getInt(NORMAL_Y), data.getInt(NORMAL_Z));
		if (normal.lengthSqr() > 0.0D) {
			normal = normal.normalize().scale(0.72D);
		}
		return new Vec3(x, y, z).add(normal);
	}

	/**
	 * Tries each candidate as the player's new feet position in the listed order: the anchor, then
	 * 0.7 up, then the four horizontal 0.7 shifts, then those four raised by 0.7. The first one
	 * where the player's current box fits without collision wins, and null means all ten are
	 * blocked.
	 */
	private static Vec3 findSafePosition(Player player, Vec3 target) {
		Level level = player.level();
		Vec3[] candidates = new Vec3[] {
			target,
			target.add(0.0D, 0.7D, 0.0D),
			target.add(0.7D, 0.0D, 0.0D),
			target.add(-0.7D, 0.0D, 0.0D),
			target.add(0.0D, 0.0D, 0.7D),
			target.add(0.0D, 0.0D, -0.7D),
			target.add(0.0D, 0.7D, 0.7D),
			target.add(0.0D, 0.7D, -0.7D),
			target.add(0.7D, 0.7D, 0.0D),
			target.add(-0.7D, 0.7D, 0.0D)
		};
		Vec3 current = player.position();
		for (Vec3 candidate : candidates) {
			// The box is shifted by the offset from the current position to the candidate, so it
			// keeps the player's real size and pose.
			AABB moved = player.getBoundingBox().move(candidate.subtract(current));
			if (level.noCollision(player, moved)) {
				return candidate;
			}
		}
		return null;
	}

	private static void sendThreadParticles(ServerLevel level, Vec3 start, Vec3 end) {
		Vec3 delta = end.subtract(start);
		double length = delta.length();
		// Stops for paths shorter than 0.1 blocks, which also avoids normalising a near-zero
		// vector.
		if (length < 0.1D) {
			return;
		}
		Vec3 step = delta.normalize().scale(0.45D);
		// Particles are spaced 0.45 blocks apart, with the count clamped to between 6 and 96. A
		// 9-block path gives 9 / 0.45 = 20 particles, the last one landing on the end point.
		int count = Math.min(96, Math.max(6, (int) (length / 0.45D)));
		for (int i = 1; i <= count; i++) {
			Vec3 p = start.add(step.scale(i));
			// Sends one particle at each point with a tiny spread and zero speed, so the dots form
			// a still line.
			level.sendParticles(ParticleTypes.END_ROD, p.x, p.y, p.z, 1, 0.012D, 0.012D, 0.012D, 0.0D);
		}
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
		super.appendHoverText(stack, context, tooltip, flag);
		tooltip.add(Component.translatable("tooltip.zenleren.star_thread"));
		tooltip.add(Component.translatable("tooltip.zenleren.star_thread_controls"));
	}
}
