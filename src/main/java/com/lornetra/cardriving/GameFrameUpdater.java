/*
 * Runs one game frame and then reposts itself on activity.handler through frameTask, with a 10 ms
 * delay. While the game is not paused, it scrolls the cloud, ground and pickups by travelDistance
 * and updates that speed from the steering fields set by the touch listeners. It then moves the
 * player car, the rocket and the computer cars, tests overlaps with RectF, and updates the score,
 * time and rocket counts along with their text and sounds. It shares timeLeft, secondTickTask and
 * gameOverTask with the countdown, and on a crash it stops the countdown and schedules the result
 * screen. All of this state lives in fields of Main.
 */
package com.lornetra.cardriving;

import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;

/**
 * Game frame update handler.
 */
class GameFrameUpdater implements Runnable {
	/**
	 * Every value read or changed here, such as speed, counts, view lists and the handler, is a
	 * field of this activity.
	 */
	final Main activity;

	/**
	 * Create a new frame update handler.
	 */
	GameFrameUpdater(final Main activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// When paused, the whole frame body is skipped but the repost at the end still runs, so
		// the loop keeps polling until play resumes.
		if (!this.activity.paused) {
			// Fade out controls.
			this.activity.findViewById(R.id.controls).setAlpha(
					Math.max(0, this.activity.findViewById(R.id.controls)
							.getAlpha() - 0.1f));

			// Scroll background and clouds for parallax effect.
			this.activity.findViewById(R.id.cloud).setX(
					this.activity.findViewById(R.id.cloud).getX()
							- this.activity.travelDistance * 0.5f
							- this.activity.scale(0.3f));
			// The cloud scrolls at half the ground speed plus a constant drift of scale(0.3). Once
			// its right edge is past the left side of the screen (X < -width), placeCloud gives it
			// a new position.
			if (this.activity.findViewById(R.id.cloud).getX() < -this.activity
					.findViewById(R.id.cloud).getWidth()) {
				this.activity.placeCloud();
			}
			// Both ground tiles shift by the same rounded amount, so the gap between them stays
			// fixed.
			this.activity.ground0.setX(this.activity.ground0.getX()
					- Math.round(this.activity.travelDistance));
			this.activity.ground1.setX(this.activity.ground1.getX()
					- Math.round(this.activity.travelDistance));
			// A tile that has fully left the screen jumps to the right edge of the other tile. For
			// example, with width 500, ground0 at -503 and ground1 at -3, ground0 moves to 497.
			if (this.activity.ground0.getX() < -this.activity.ground0
					.getWidth()) {
				this.activity.ground0.setX(this.activity.ground1.getX()
						+ this.activity.ground1.getWidth());
			}
			// This test runs after ground0 may have moved, so ground1 is placed against ground0's
			// updated position.
			if (this.activity.ground1.getX() < -this.activity.ground1
					.getWidth()) {
				this.activity.ground1.setX(this.activity.ground0.getX()
						+ this.activity.ground0.getWidth());
			}
			// The overlay tiles copy the ground tiles' X values, so they always line up with them.
			this.activity.groundOver0.setX(this.activity.ground0.getX());
			this.activity.groundOver1.setX(this.activity.ground1.getX());

			// Move up and fade score.
			this.activity.findViewById(R.id.score).setX(
					this.activity.findViewById(R.id.score).getX()
							- this.activity.travelDistance);
			// The score popup rises scale(4) per frame while scrolling with the road.
			this.activity.findViewById(R.id.score).setY(
					this.activity.findViewById(R.id.score).getY()
							- this.activity.scale(4));
			// Alpha falls by 0.02 per frame, so a popup shown at 1.0 is gone after 50 frames.
			this.activity.findViewById(R.id.score).setAlpha(
					Math.max(0, this.activity.findViewById(R.id.score)
							.getAlpha() - 0.02f));

			// Scroll explosion as well.
			if (this.activity.hero.getVisibility() == View.VISIBLE) {
				// The explosion scrolls with the road only while the player car is visible. After
				// a crash, it stays where it is on the screen.
				this.activity.findViewById(R.id.explode).setX(
						this.activity.findViewById(R.id.explode).getX()
								- this.activity.travelDistance);
			}

			// Check if user is steering.
			if (this.activity.controlX < this.activity.findViewById(
					R.id.img_control).getWidth() * 0.2f
					|| this.activity.timeLeft == 0
					|| this.activity.hero.getVisibility() == View.GONE) {
				// Slow down if user is not steering.
				// Or if time is up.
				// Or if player car is destroyed.
				this.activity.travelDistance *= 0.95f;
			} else {
				// Accelerate.
				this.activity.travelDistance = Math.min(
						this.activity.travelDistance
								+ this.activity.scale(0.2f),
						this.activity.scale(6));
				// Speed was just set above. If controlX is below 20% of the control's width, or
				// time is up, or the car is gone, speed decays by 5% per frame. Otherwise it grows
				// by scale(0.2) per frame, capped at scale(6). The vertical step is scale(2) *
				// travelDistance / scale(6), so it is scale(2) at top speed and scale(1) at
				// travelDistance = scale(3). The car is clamped between laneTop and laneBottom. A
				// controlY exactly at the control's centre does not steer.
				if (this.activity.controlY < this.activity.findViewById(
						R.id.img_control).getY()
						+ this.activity.findViewById(R.id.img_control)
								.getHeight()
						* 0.5f) {
					// Steer up.
					this.activity.hero.setY(Math.max(
							this.activity.laneTop,
							this.activity.hero.getY()
									- this.activity.scale(2)
									* this.activity.travelDistance
									/ this.activity.scale(6)));
				} else if (this.activity.controlY > this.activity.findViewById(
						R.id.img_control).getY()
						+ this.activity.findViewById(R.id.img_control)
								.getHeight()
						* 0.5f) {
					// Steer down.
					this.activity.hero.setY(Math.min(
							this.activity.laneBottom,
							this.activity.hero.getY()
									+ this.activity.scale(2)
									* this.activity.travelDistance
									/ this.activity.scale(6)));
				}
			}

			// Move player car wheels.
			this.activity.wheel1.setX(this.activity.hero.getX()
					+ this.activity.scale(15.5f));
			// The wheels sit at fixed offsets from the player car.
			this.activity.wheel1.setY(this.activity.hero.getY()
					+ this.activity.scale(28.8f));
			this.activity.wheel2.setX(this.activity.hero.getX()
					+ this.activity.scale(96.8f));
			this.activity.wheel2.setY(this.activity.wheel1.getY());
			// Rotation adds 1.2 degrees per unit of travelDistance. wheel2 copies wheel1's
			// rotation, so both wheels turn together.
			this.activity.wheel1.setRotation(this.activity.wheel1.getRotation()
					+ this.activity.travelDistance * 1.2f);
			this.activity.wheel2.setRotation(this.activity.wheel1.getRotation());

			// Move in flight rocket.
			if (this.activity.findViewById(R.id.rocket).getVisibility() == View.VISIBLE) {
				// The rocket gains scale(24) per frame to the right, minus the road scroll.
				this.activity.findViewById(R.id.rocket).setX(
						this.activity.findViewById(R.id.rocket).getX()
								+ this.activity.scale(24)
								- this.activity.travelDistance);
			}
			// This test runs whether or not the rocket is flying. A rocket past screenMax is
			// hidden, which lets RocketLaunchListener fire again.
			if (this.activity.findViewById(R.id.rocket).getX() > this.activity.screenMax) {
				this.activity.findViewById(R.id.rocket).setVisibility(
						View.GONE);
			}

			// Player car body rect
			final float heroLeft = this.activity.hero.getX()
					+ this.activity.scale(1);
			// The body box covers the band from scale(17) to scale(27) below the car's top, inset
			// by scale(1) on each side.
			final float heroTop = this.activity.hero.getY()
					+ this.activity.scale(17);
			final float heroRight = this.activity.hero.getX()
					+ this.activity.hero.getWidth()
					- this.activity.scale(1);
			final float heroBottom = this.activity.hero.getY()
					+ this.activity.scale(27);
			// heroRect is built once and reused for every pickup and car in the loop below, so it
			// must not be changed there.
			final RectF heroRect = new RectF(heroLeft, heroTop, heroRight,
					heroBottom);

			// Move computer controlled cars and pickups.
			for (int i = 0; i < this.activity.cars.size(); i++) {
				// Move pickup rockets.
				this.activity.rocketViews.get(i).setX(
						this.activity.rocketViews.get(i).getX()
								- this.activity.travelDistance);
				// Index i links cars, carSpeeds, rocketViews and timeViews, which means those
				// lists are read at the same indexes. Each pickup scrolls with the road and spins
				// 5 degrees per frame.
				this.activity.rocketViews.get(i).setRotation(
						this.activity.rocketViews.get(i).getRotation() - 5);
				// resetRocket(i) runs for a rocket pickup that has scrolled fully off the left
				// edge or has been collected.
				if (this.activity.rocketViews.get(i).getX() < -this.activity.rocketViews
						.get(i).getWidth()) {
					this.activity.resetRocket(i);
				}

				// Move time pickups.
				this.activity.timeViews.get(i).setX(
						this.activity.timeViews.get(i).getX()
								- this.activity.travelDistance);
				this.activity.timeViews.get(i).setRotation(
						this.activity.timeViews.get(i).getRotation() - 5);
				if (this.activity.timeViews.get(i).getX() < -this.activity.timeViews
						.get(i).getWidth()) {
					// resetTimeIcon(i) plays the same role for the clock pickup.
					this.activity.resetTimeIcon(i);
				}

				// Move the computer cars.
				this.activity.cars.get(i).setX(
						this.activity.cars.get(i).getX()
								- this.activity.travelDistance
								+ this.activity.carSpeeds.get(i));
				// The wheels of car i are carWheels entries 2i and 2i+1, so carWheels is read at
				// twice the size of cars.
				this.activity.carWheels.get(i * 2).setX(
						this.activity.cars.get(i).getX()
								+ this.activity.scale(16.5f));
				this.activity.carWheels.get(i * 2).setY(
						this.activity.cars.get(i).getY()
								+ this.activity.scale(27.5f));
				this.activity.carWheels.get(i * 2 + 1).setX(
						this.activity.cars.get(i).getX()
								+ this.activity.scale(110.8f));
				this.activity.carWheels.get(i * 2 + 1).setY(
						this.activity.carWheels.get(i * 2).getY());
				// The wheels spin according to the car's own speed in carSpeeds, not its motion on
				// the screen.
				this.activity.carWheels.get(i * 2).setRotation(
						this.activity.carWheels.get(i * 2).getRotation()
								+ this.activity.carSpeeds.get(i) * 1.2f);
				this.activity.carWheels.get(i * 2 + 1).setRotation(
						this.activity.carWheels.get(i * 2).getRotation());

				// Reset the computer cars once out of screen.
				if (this.activity.cars.get(i).getX() < -this.activity.cars
						.get(i).getWidth() * 2
						|| this.activity.cars.get(i).getX() > this.activity.screenMax * 2) {
					// A car's screen motion is carSpeeds(i) - travelDistance. With a speed of 4
					// and travelDistance of 6, it drifts left by 2 per frame. If its speed is
					// higher than travelDistance, it moves right. It is reset once it is more than
					// two widths past the left edge or beyond twice screenMax.
					this.activity.resetCar(i);
				}

				// Draw objects in proper Z-index.
				this.activity.rocketViews.get(i).bringToFront();
				this.activity.timeViews.get(i).bringToFront();
				this.activity.cars.get(i).bringToFront();
				this.activity.carWheels.get(i * 2).bringToFront();
				this.activity.carWheels.get(i * 2 + 1).bringToFront();

				// The player car usually has a higher Z-index.
				// But if it is below the computer car, then bring it to
				// front, so it is drawn over the computer car.
				if (this.activity.hero.getY() >= this.activity.cars
						.get(i).getY()
						&& (this.activity.hero.getY() < this.activity.cars
						.get(Math.min(i + 1,
								this.activity.cars.size() - 1)).getY()
						|| i == this.activity.cars.size() - 2
						&& this.activity.hero.getY() == this.activity
						.cars.get(this.activity.cars.size() - 1)
						.getY())) {
					// The player views are raised right after car i's views when the player's Y is
					// from car i's Y up to, but not including, the next car's Y. Math.min keeps i
					// + 1 in range, so the last index compares a car with itself and never
					// matches. The extra clause at the second-to-last index covers a player level
					// with the last car. The rocket is raised here only while it is hidden.
					if (this.activity.findViewById(R.id.rocket).getVisibility() == View.GONE) {
						this.activity.findViewById(R.id.rocket)
								.bringToFront();
					}
					// The body, wheels and explosion are raised in this order, so the wheels draw
					// over the body and the explosion draws over both.
					this.activity.hero.bringToFront();
					this.activity.wheel1.bringToFront();
					this.activity.wheel2.bringToFront();
					this.activity.findViewById(R.id.explode)
							.bringToFront();
				}

				// Check collision between flying rocket and the computer cars.
				if (this.activity.findViewById(R.id.rocket).getVisibility() == View.VISIBLE) {
					// Rocket rect.
					final float rocketLeft = this.activity
							.findViewById(R.id.rocket).getX()
							+ this.activity.findViewById(R.id.rocket)
							.getWidth()
							* 0.5f;
					// The left and right edges are equal, and so are the top and bottom, so the
					// rocket box is the single point at the view's centre.
					final float rocketTop = this.activity
							.findViewById(R.id.rocket).getY()
							+ this.activity.findViewById(R.id.rocket)
							.getHeight()
							* 0.5f;
					final float rocketRight = this.activity
							.findViewById(R.id.rocket).getX()
							+ this.activity.findViewById(R.id.rocket)
							.getWidth()
							* 0.5f;
					final float rocketBottom = this.activity
							.findViewById(R.id.rocket).getY()
							+ this.activity.findViewById(R.id.rocket)
							.getHeight()
							* 0.5f;
					// A point box passes intersect only when the point lies strictly inside the
					// car's body band. The instance intersect also overwrites this local rect with
					// the overlap.
					final RectF rocketRect = new RectF(rocketLeft, rocketTop,
							rocketRight, rocketBottom);

					final float carLeft = this.activity.cars.get(i).getX()
							+ this.activity.scale(1);
					final float carTop = this.activity.cars.get(i).getY()
							+ this.activity.scale(17);

					final float carRight = this.activity.cars.get(i).getX()
							+ this.activity.cars.get(i).getWidth()
							- this.activity.scale(1);
					final float carBottom = this.activity.cars.get(i).getY()
							+ this.activity.scale(27);

					// Car rect.
					final RectF carRect = new RectF(carLeft, carTop, carRight,
							carBottom);
					// Compare.
					if (rocketRect.intersect(carRect)) {
						// Hide rocket.
						this.activity.findViewById(R.id.rocket)
								.setVisibility(View.GONE);
						// Sets the explosion at the car position.
						this.activity.findViewById(R.id.explode)
								.setX(this.activity.cars.get(i).getX()
										- (this.activity
										.findViewById(R.id.explode)
										.getWidth() - this.activity.cars
										.get(i).getWidth()) * 0.5f);
						// The explosion is centred on the car. With an explosion 200 wide and a
						// car 140 wide, it starts 30 to the left of the car.
						this.activity.findViewById(R.id.explode)
								.setY(this.activity.cars.get(i).getY()
										- (this.activity
										.findViewById(R.id.explode)
										.getHeight() - this.activity.cars
										.get(i).getHeight()) * 0.5f);
						// Explode!
						this.activity.explosionAnimation.stop();
						// The animation is stopped and then started again for each hit.
						this.activity.explosionAnimation.start();

						// Increase score.
						this.activity.score += 10;
						// Display score.
						((TextView) this.activity
								.findViewById(R.id.txt_score))
								.setText(this.activity
										.getString(R.string.score) + " "
										+ this.activity.score);
						// The popup is centred over the car and placed just above its top. Alpha
						// returns to 1 so the per-frame fade starts over.
						this.activity
								.findViewById(R.id.score)
								.setX(this.activity.cars.get(i).getX()
										+ this.activity.cars.get(i).getWidth()
										* 0.5f
										- this.activity.findViewById(
										R.id.score).getWidth()
										* 0.5f);
						this.activity.findViewById(R.id.score).setY(
								this.activity.cars.get(i).getY()
										- this.activity
										.findViewById(R.id.score)
										.getHeight());
						this.activity.findViewById(R.id.score).setAlpha(
								1.0f);

						// Reset the computer car.
						this.activity.resetCar(i);

						// Play explosion sound.
						if (!this.activity.prefs.getBoolean("mute", false)
								&& this.activity.isActive) {
							// The popup and explosion are placed from the car's position before
							// resetCar moves it. This explosion plays at 0.6 volume, quieter than
							// the player's crash.
							this.activity.soundPool.play(activity.soundExplode,
									0.6f, 0.6f, 0, 0, 1.0f);
						}
					}
				}

				// Check collision between player car and computer cars,
				// and pickups.
				if (this.activity.hero.getVisibility() == View.VISIBLE) {
					// Rocket rect.
					final float rocketLeft = this.activity.rocketViews.get(i)
							.getX()
							+ this.activity.rocketViews.get(i).getWidth()
							* 0.5f;
					final float rocketTop = this.activity.rocketViews.get(i)
							.getY()
							+ this.activity.rocketViews.get(i).getHeight()
							* 0.5f;
					final float rocketRight = this.activity.rocketViews.get(i)
							.getX()
							+ this.activity.rocketViews.get(i).getWidth()
							* 0.5f;
					final float rocketBottom = this.activity.rocketViews
							.get(i).getY()
							+ this.activity.rocketViews.get(i).getHeight()
							* 0.5f;
					// The pickup is again reduced to its centre point. The static intersects
					// leaves heroRect unchanged for the tests that follow.
					final RectF rocketRect = new RectF(rocketLeft, rocketTop,
							rocketRight, rocketBottom);
					// Compare.
					if (RectF.intersects(heroRect, rocketRect)) {
						// Reset the rocket pickup.
						this.activity.resetRocket(i);
						// Increment count.
						++this.activity.rocketCount;
						// Display count.
						((TextView) this.activity
								.findViewById(R.id.txt_rockets))
								.setText(this.activity
										.getString(R.string.rockets)
										+ " "
										+ this.activity.rocketCount);
						// Play hit sound.
						if (!this.activity.prefs.getBoolean("mute", false)
								&& this.activity.isActive) {
							// Collecting a pickup resets it right away, so it cannot count twice.
							this.activity.soundPool.play(this.activity.soundHit, 1.0f,
									1.0f, 0, 0, 1.0f);
						}
					}

					// Clock rect.
					final float clockLeft = this.activity.timeViews.get(i)
							.getX()
							+ this.activity.timeViews.get(i).getWidth()
							* 0.5f;
					final float clockTop = this.activity.timeViews.get(i)
							.getY()
							+ this.activity.timeViews.get(i).getHeight()
							* 0.5f;
					final float clockRight = this.activity.timeViews.get(i)
							.getX()
							+ this.activity.timeViews.get(i).getWidth()
							* 0.5f;
					final float clockBottom = this.activity.timeViews.get(i)
							.getY()
							+ this.activity.timeViews.get(i).getHeight()
							* 0.5f;
					// Each clock pickup adds 10 seconds to timeLeft and updates the time text at
					// once.
					final RectF clockRect = new RectF(clockLeft, clockTop,
							clockRight, clockBottom);
					// Compare.
					if (RectF.intersects(heroRect, clockRect)) {
						// Reset the clock pickup.
						this.activity.resetTimeIcon(i);
						// Increment time.
						this.activity.timeLeft += 10;
						// Display time.
						((TextView) this.activity.findViewById(R.id.txt_time))
								.setText(this.activity.getString(R.string.time)
										+ " " + this.activity.timeLeft);
						// Play hit sound.
						if (!this.activity.prefs.getBoolean("mute", false)
								&& this.activity.isActive) {
							this.activity.soundPool.play(this.activity.soundHit, 1.0f,
									1.0f, 0, 0, 1.0f);
						}
					}

					// Car Body rect.
					final float carLeft = this.activity.cars.get(i).getX()
							+ this.activity.scale(1);
					final float carTop = this.activity.cars.get(i).getY()
							+ this.activity.scale(17);

					final float carRight = this.activity.cars.get(i).getX()
							+ this.activity.cars.get(i).getWidth()
							- this.activity.scale(1);
					final float carBottom = this.activity.cars.get(i).getY()
							+ this.activity.scale(27);

					// Computer cars use the same body band and insets as the player car.
					final RectF carRect = new RectF(carLeft, carTop, carRight,
							carBottom);
					// Compare.
					if (RectF.intersects(heroRect, carRect)) {
						// Hide player car pieces
						this.activity.hero.setVisibility(View.GONE);
						// Making the player car GONE also causes speed to decay, blocks both touch
						// listeners, and skips this collision block on later frames.
						this.activity.wheel1.setVisibility(View.GONE);
						this.activity.wheel2.setVisibility(View.GONE);
						// Sets the explosion at the player car position.
						this.activity.findViewById(R.id.explode)
								.setX(this.activity.hero.getX()
										- (this.activity.findViewById(
										R.id.explode).getWidth() - this.activity.hero
										.getWidth()) / 2);
						// The centring offset is an int divided by 2, so an odd size difference
						// rounds down. For example, 59 becomes 29.
						this.activity.findViewById(R.id.explode)
								.setY(this.activity.hero.getY()
										- (this.activity.findViewById(
										R.id.explode).getHeight() - this.activity.hero
										.getHeight()) / 2);
						// Explode!
						this.activity.explosionAnimation.stop();
						this.activity.explosionAnimation.start();

						// When timeLeft is already 0, CountdownTicker has already shown "Time Up"
						// and scheduled gameOverTask, so this branch runs only with time still
						// left.
						if (this.activity.timeLeft != 0) {
							// Hide "Play Again" button.
							this.activity.findViewById(R.id.btn_play)
									.setVisibility(View.GONE);
							// Play explosion sound.
							if (!this.activity.prefs.getBoolean("mute", false)
									&& this.activity.isActive) {
								this.activity.soundPool.play(
										this.activity.soundExplode, 1.0f,
										1.0f, 0, 0, 1.0f);
								this.activity.soundPool.play(
										this.activity.soundGameOver, 1.0f,
										1.0f, 0, 0, 1.0f);
							}
							// Display "Game Over" message.
							((TextView) this.activity
									.findViewById(R.id.mess))
									.setText(R.string.game_over);
							// Removing secondTickTask keeps the countdown from reaching 0 and
							// scheduling a second gameOverTask.
							this.activity.findViewById(R.id.mess)
									.setVisibility(View.VISIBLE);
							// Stop the in game second ticker.
							this.activity.handler
									.removeCallbacks(this.activity.secondTickTask);
							// Display the result screen after 3 seconds.
							this.activity.handler.postDelayed(
									this.activity.gameOverTask, 3000L);
						}
					}
				}
			}

			// Keep some views in front.
			this.activity.findViewById(R.id.score).bringToFront();
			// These views are raised after the loop, so they stay above the cars and the player
			// car raised inside it. mess is raised last.
			this.activity.findViewById(R.id.ground_over0).bringToFront();
			this.activity.findViewById(R.id.ground_over1).bringToFront();
			this.activity.findViewById(R.id.txt_score).bringToFront();
			this.activity.findViewById(R.id.txt_time).bringToFront();
			this.activity.findViewById(R.id.txt_rockets).bringToFront();
			this.activity.findViewById(R.id.controls).bringToFront();
			this.activity.findViewById(R.id.btn_play).bringToFront();
			this.activity.findViewById(R.id.mess).bringToFront();
		}

		// Frame update every 10ms.
		this.activity.handler.postDelayed(this.activity.frameTask, 10);
	}
}
