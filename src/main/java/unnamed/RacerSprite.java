/*
 * Simulates and draws one car in a lap race on a segmented track. The constructor derives the
 * car's speed figures from its stat row in GameCanvas, places it on the starting grid and builds
 * its shape. Each tick, update picks an action from the player's keys, from chooseAction or from
 * recorded history, and runs it through applyAction and the speed helpers. It then resolves car
 * contact, wall sliding, gate counting, pickups, laps and bounce height, and writes the new
 * position with syncSprites. Cars affect each other directly through GameCanvas.track.cars,
 * writing each other's timers, speed, meter and stunned flag. paint reads the state update leaves
 * behind to choose animations and overlays.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One instance exists per entry in GameCanvas.track.cars. Its raceIndex is both its slot in that
 * array and its row in the GameCanvas competitor tables, and targetIndex relies on that match.
 */
public final class RacerSprite extends Sprite implements Drawable {
   /**
    * raceIndex selects every table row and the starting lane. GameCanvas.track must already hold
    * its segments, because placement reads segment 1, the segment after it and, for the front row,
    * segment 2.
    */
   public RacerSprite(int raceIndex) {
      super(-100, 100);
      this.raceIndex = raceIndex;
      // iconIndex selects the body animation block and colorIndex the shadow block that paint
      // re-points on every frame.
      this.iconIndex = GameCanvas.competitorTypes[this.raceIndex];
      this.colorIndex = GameCanvas.competitorLevels[this.raceIndex];
      // The level prefix is shown only when raceType is not 0.
      this.label = GameCanvas.raceType == 0 ? GameCanvas.competitorNames[this.raceIndex] : "[Lv." + GameCanvas.shownLevels[this.raceIndex] + "]" + GameCanvas.competitorNames[this.raceIndex];
      // Each stat adds a fixed step to a base value. For example, stats {5, 2, 4, 2} give
      // maxEnergy (200+50)*1250 = 312500, thrustStep (100+70)*25 = 4250, handling 40 and topSpeed
      // 900.
      this.maxEnergy = (200 + 10 * GameCanvas.competitorStats[this.raceIndex][0]) * 1250;
      this.thrustStep = (100 + 35 * GameCanvas.competitorStats[this.raceIndex][1]) * 25;
      this.handling = (20 + 5 * GameCanvas.competitorStats[this.raceIndex][2]) * 1;
      this.topSpeed = (750 + 75 * GameCanvas.competitorStats[this.raceIndex][3]) * 1;
      // Traced for maxEnergy 312500 and thrustStep 4250, the derived limits are boostCap 468750,
      // boostStep 68000, slowThreshold 39062 and brakeStep 19531. Handling 40 gives accelPercent
      // 60.
      this.boostCap = this.maxEnergy * 3 / 2;
      this.boostStep = this.thrustStep << 4;
      this.slowThreshold = this.maxEnergy >> 3;
      this.brakeStep = this.maxEnergy >> 4;
      this.accelPercent = 50 + this.handling / 4;
      this.lapCount = 0;
      this.segmentIndex = 1;
      this.speed = 0;
      // The sprint meter starts a quarter full, 225 for topSpeed 900. That is above the topSpeed/8
      // that startSprint requires, so a sprint is possible from the first tick.
      this.progress = this.topSpeed >> 2;
      this.hitLeft = false;
      this.hitRight = false;
      // Throughout the class, -1 marks an empty item slot or an idle timer, and update and paint
      // test >= 0 to mean active.
      this.itemSlot1 = -1;
      this.itemSlot2 = -1;
      this.sprintTimer = -1;
      this.itemTimer = -1;
      this.missileTimer = -1;
      this.lightningTimer = -1;
      this.obstacleTimer = -1;
      this.knockTimer = -1;
      this.stunned = false;
      this.spinCount = -1;
      this.targetIndex = -1;
      this.itemDuration = 0;
      this.lightningDuration = 0;
      this.missileDuration = 0;
      this.obstacleDuration = 0;
      this.knockDuration = 0;
      // startPosition starts equal to raceIndex. useItem, chooseAction and the targeting code
      // compare it between cars, and it becomes the recorded finish place.
      this.startPosition = this.raceIndex;
      this.finished = false;
      // The body and shadow players pick an animation by index times the number of size levels.
      // paint moves them to the level that matches the on-screen size on every frame.
      this.spriteBody = new AnimationPlayer(GameCanvas.animator, 0 + this.iconIndex * Drawable.SIZE_THRESHOLDS.length, false);
      this.spriteBody.startSequence(0);
      this.spriteShadow = new AnimationPlayer(GameCanvas.animator, 24 + this.colorIndex * Drawable.SIZE_THRESHOLDS.length, false);
      this.spriteShadow.startSequence(0);
      this.spriteItem = new AnimationPlayer(GameCanvas.animator, 48, false);
      this.spriteItem.startSequence(0);
      this.spriteStun = new AnimationPlayer(GameCanvas.animator, 78, false);
      this.spriteStun.startSequence(0);
      this.spriteBoost = new AnimationPlayer(GameCanvas.animator, 54, false);
      this.spriteBoost.startSequence(0);
      this.spriteSprint = new AnimationPlayer(GameCanvas.animator, 60, false);
      this.spriteSprint.startSequence(0);
      this.spriteCharge = new AnimationPlayer(GameCanvas.animator, 77, false);
      this.spriteCharge.startSequence(0);
      this.spriteFlash = new AnimationPlayer(GameCanvas.animator, 80, false);
      this.spriteFlash.setSequence(0, false);
      this.spriteFinish = new AnimationPlayer(GameCanvas.animator, 72, false);
      // Starts at the last size level's sequence. paint draws it only while a dropped obstacle is
      // pending, that is while attackTimer is above 0.
      this.spriteFinish.startSequence(Drawable.SIZE_THRESHOLDS.length - 1);
      this.spriteMarker = new AnimationPlayer(GameCanvas.animator, 81, false);
      this.spriteMarker.startSequence(0);
      // Eight slots hold one-shot pickup effects. checkCollisions fills the first empty slot, and
      // paint clears a slot when its animation ends.
      this.effectSprites = new AnimationPlayer[8];
      // starting grid slot, placed between the two track edges
      Vector3 startPoint;
      Vector3 endPoint;
      if (GameCanvas.raceType == 0) {
         // When raceType is 0 the grid has two rows: the first carCount/2 cars sit on a line just
         // past segment 1, and the rest sit on segment 1's own edges.
         if (this.raceIndex < GameCanvas.carCount / 2) {
            startPoint = new Vector3();
            endPoint = new Vector3();
            int gap;
            // gap is the midpoint distance from segment 1 to segment 2. Below 1000 the front row
            // uses segment 2's edges directly. Otherwise it takes a point 1000 units along: gap
            // 4000 weights segment 1 by 3000/4000 and segment 2 by 1000/4000.
            if ((gap = (int)GameCanvas.track.segments[this.segmentIndex + 1].mid.subtract(GameCanvas.track.segments[this.segmentIndex].mid).length()) < 1000) {
               startPoint.copyFrom(GameCanvas.track.segments[this.segmentIndex + 1].start);
               endPoint.copyFrom(GameCanvas.track.segments[this.segmentIndex + 1].end);
            } else {
               startPoint.copyFrom(GameCanvas.track.segments[this.segmentIndex].start.scale(gap - 1000, gap).add(GameCanvas.track.segments[this.segmentIndex + 1].start.scale(1000, gap)));
               endPoint.copyFrom(GameCanvas.track.segments[this.segmentIndex].end.scale(gap - 1000, gap).add(GameCanvas.track.segments[this.segmentIndex + 1].end.scale(1000, gap)));
            }

            // The lateral weights always add up to carCount+1, so the point stays on the line
            // between the two edges. For example, carCount 6 and raceIndex 1 give 4/7 of the
            // start edge and 3/7 of the end edge. Raising raceIndex moves the car toward the end
            // edge.
            startPoint = startPoint.scale(GameCanvas.carCount - this.raceIndex * 2, GameCanvas.carCount + 1);
            endPoint = endPoint.scale(1 + this.raceIndex * 2, GameCanvas.carCount + 1);
         } else {
            // Cars in the back half sit on segment 1 itself. The shift by 5 restarts their lanes
            // at the start edge. For example, carCount 6 and raceIndex 3 give weights 5/7 and
            // 2/7.
            startPoint = GameCanvas.track.segments[this.segmentIndex].start.scale(GameCanvas.carCount - this.raceIndex * 2 + 5, GameCanvas.carCount + 1);
            endPoint = GameCanvas.track.segments[this.segmentIndex].end.scale(1 + this.raceIndex * 2 - 5, GameCanvas.carCount + 1);
         }
      } else {
         // When raceType is not 0, the weights are (2 - raceIndex)/3 and (1 + raceIndex)/3.
         // Index 0 takes the lane a third of the way across, and index 1 takes the lane two thirds
         // across.
         startPoint = GameCanvas.track.segments[this.segmentIndex].start.scale(2 - this.raceIndex, 3);
         endPoint = GameCanvas.track.segments[this.segmentIndex].end.scale(1 + this.raceIndex, 3);
      }

      // The two weighted edge points are added to give the grid position. The car faces from
      // segment 1's midpoint toward the midpoint of the next segment.
      this.setClip(startPoint.add(endPoint), 120, 120, 250, FixedMath.angleOf(GameCanvas.track.segments[this.nextIndex(this.segmentIndex)].mid.subtract(GameCanvas.track.segments[this.segmentIndex].mid)));
      // buildCells creates the cell whose vertices syncSprites rewrites every tick. The owner link
      // points cell 0 back at this car.
      this.buildCells(Drawable.carShape, Drawable.shapeFaces, Drawable.carShapeStyle);
      this.cells[0].owner = this;
      this.syncSprites();
   }

   /**
    * Steps a segment index forward around the closed track. With 200 segments, index 198 plus
    * offset 3 gives 1. Every caller passes a non-negative index and offset.
    */
   private static int wrapIndex(int index, int offset) {
      return (index + offset) % GameCanvas.track.segmentCount;
   }

   private int nextIndex(int index) {
      return wrapIndex(index, 1);
   }

   /**
    * Applies one action code for the tick. A stunned car ignores the code and only coasts, which
    * also ends any sprint. Codes: 0 accelerate, 1 sprint, 2 brake, 3 steerRight, 4 steerLeft, 5
    * first item, 6 second item, 7 swap slots. Any unknown code accelerates.
    */
   private void applyAction(int action) {
      if (this.stunned) {
         this.coast();
      } else {
         // Only the chosen action runs. Steering, braking and item ticks add no thrust, and
         // steering above a quarter of maxEnergy also costs speed through limitSpeed.
         switch (action) {
            case 0:
            default:
               this.accelerate();
               break;
            case 1:
               this.startSprint();
               break;
            case 2:
               this.brake();
               break;
            case 3:
               this.steerRight();
               break;
            case 4:
               this.steerLeft();
               break;
            case 5:
               if (this.itemSlot1 >= 0) {
                  this.useItem();
               }
               break;
            case 6:
               // Both slots must hold items. The target is picked here as well as in update
               // because useItem reads targetIndex for item 3. If several cars have the
               // startPosition exactly one lower, the last one in array order wins.
               if (this.itemSlot1 >= 0 && this.itemSlot2 >= 0) {
                  if (this.itemSlot2 == 3) {
                     for(int other = 0; other < GameCanvas.track.cars.length; ++other) {
                        if (other != this.raceIndex && GameCanvas.track.cars[other].startPosition == this.startPosition - 1) {
                           this.targetIndex = other;
                        }
                     }
                  }

                  // Swapping first makes useItem spend the second item. useItem then moves slot 2,
                  // now the original first item, back into slot 1. For example, slots {2, 4} swap
                  // to {4, 2}, item 4 is used, and the slots end as {2, -1}.
                  this.swapItemSlots();
                  this.useItem();
                  // The flag is consumed by one use.
                  GameCanvas.useSecondItem = false;
               }
               break;
            case 7:
               if (this.itemSlot2 >= 0) {
                  this.swapItemSlots();
               }
         }
      }

   }

   /**
    * Turns the working heading by turn degrees. turn is 8 minus speed/maxEnergy in integer terms:
    * 8 below maxEnergy and 7 from maxEnergy up to boostCap. For example, speed 400000 with
    * maxEnergy 312500 gives 40000000/31250000 = 1, so turn is 7.
    */
   private void steerRight() {
      int turn = 8 - 2 * this.speed * 50 / (this.maxEnergy * 100);
      // On a type 2 segment a grounded car cannot turn, but a car in the air (spinCount not -1)
      // still can. limitSpeed runs in both cases.
      if (GameCanvas.track.segmentTypes[this.segmentIndex] != 2 || this.spinCount != -1) {
         this.heading = FixedMath.wrapAngle(this.heading + turn);
      }

      this.limitSpeed();
   }

   /**
    * Mirrors steerRight, subtracting turn instead of adding it. The speed cost is the same.
    */
   private void steerLeft() {
      int turn = 8 - 2 * this.speed * 50 / (this.maxEnergy * 100);
      if (GameCanvas.track.segmentTypes[this.segmentIndex] != 2 || this.spinCount != -1) {
         this.heading = FixedMath.wrapAngle(this.heading - turn);
      }

      this.limitSpeed();
   }

   /**
    * Adds thrust for one tick. On a type 2 segment a grounded car above slowThreshold gains
    * nothing and keeps the speed it entered with, including the 3/2 entry boost applied in update.
    */
   private void accelerate() {
      if (GameCanvas.track.segmentTypes[this.segmentIndex] == 2 && this.spinCount == -1 && this.speed > this.slowThreshold) {
         return;
      }

      // During a sprint, speed grows by boostStep (16 times thrustStep) up to boostCap. The meter
      // is neither filled nor clamped on these ticks, because update drains it instead.
      if (this.sprintTimer >= 0) {
         this.speed += this.boostStep;
         if (this.speed > this.boostCap) {
            this.speed = this.boostCap;
         }
      } else {
         this.speed += this.thrustStep;
         if (this.speed > this.maxEnergy) {
            // Above the cap, for example after a sprint ends, each tick sheds the thrust just
            // added plus brakeStep, but never drops below maxEnergy. At the cap, the sprint meter
            // also fills. For raceType 0, startPosition 2 and topSpeed 900, the gain is
            // (40+40)*5*1650/750/400 = 2 per tick.
            this.speed = Math.max(this.maxEnergy, this.speed - this.thrustStep - this.brakeStep);
            this.progress += (GameCanvas.raceType == 0 ? (40 + 80 * this.startPosition / 4) * 5 : 600) * (750 + this.topSpeed) / 750 / 400;
         }

         if (this.speed > this.maxEnergy * 3 / 4) {
            // Above 3/4 of maxEnergy the meter gains a smaller amount. A higher startPosition
            // fills it faster when raceType is 0. For example, startPosition 2 and topSpeed 900
            // give 80*1650/750/100 = 1.
            this.progress += (GameCanvas.raceType == 0 ? 40 + 80 * this.startPosition / 4 : 120) * (750 + this.topSpeed) / 750 / 100;
         }

         // Only non-sprint ticks apply this cap. A start sprint can double the meter past
         // topSpeed, and that excess is removed only by the sprint drain or by a later pass
         // through here.
         if (this.progress > this.topSpeed) {
            this.progress = this.topSpeed;
         }
      }
   }

   /**
    * Starts a sprint only when none is running and the meter holds at least topSpeed/8, which is
    * 112 for topSpeed 900. The meter then drains 10 per tick in update, so a full meter of 900
    * lasts 90 ticks.
    */
   private void startSprint() {
      if (this.sprintTimer == -1 && this.progress >= this.topSpeed >> 3) {
         this.sprintTimer = 0;
         // A sprint started in the first 8 race ticks doubles the meter and jumps straight to
         // boostCap. chooseAction turns most computer attempts in this window back into
         // accelerate. Only the controlled car shows the banner animation.
         if (GameCanvas.track.elapsedTicks >= 0 && GameCanvas.track.elapsedTicks < 8) {
            this.progress *= 2;
            this.speed = this.boostCap;
            if (this.raceIndex == GameCanvas.playerCar) {
               GameCanvas.track.finishSprite = new AnimationPlayer(GameCanvas.animator, 89, false);
               GameCanvas.track.finishSprite.startSequence(1);
               GameCanvas.track.finishSprite.setOffset(120, 160);
            }
         }
      }

   }

   /**
    * Always ends a running sprint, even on a type 2 segment where the braking itself is skipped.
    * The slow-down animation is created once and stays in use until paint drops it when it
    * finishes.
    */
   private void brake() {
      this.sprintTimer = -1;
      if (GameCanvas.track.segmentTypes[this.segmentIndex] != 2 || this.spinCount != -1) {
         if (this.spriteSlow == null && this.spinCount == -1) {
            this.spriteSlow = new AnimationPlayer(GameCanvas.animator, 73, false);
            this.spriteSlow.startSequence(0);
         }

         // brakeStep is maxEnergy/16, so about 16 brake ticks take a car from maxEnergy to 0. The
         // floor keeps speed non-negative.
         this.speed -= this.brakeStep;
         if (this.speed < 0) {
            this.speed = 0;
         }

      }
   }

   /**
    * update calls this every tick on a type 1 segment. Above a floor of maxEnergy/8 +
    * maxEnergy*handling/400 it removes (5000+speed)/8, because + binds tighter than >>. With
    * maxEnergy 312500 and handling 40 the floor is 39062+31250 = 70312, and speed 200000 loses
    * 25625.
    */
   private void decelerate() {
      if (this.speed > this.maxEnergy / 8 + this.maxEnergy * this.handling / 400) {
         this.speed -= 5000 + this.speed >> 3;
      }

      if (this.speed < 0) {
         this.speed = 0;
      }

   }

   /**
    * Runs on every stunned tick. It cancels the sprint and bleeds 1/32 of speed while above
    * slowThreshold, so 320000 loses 10000. At or below slowThreshold the speed is held.
    */
   private void coast() {
      this.sprintTimer = -1;
      if (this.speed > this.slowThreshold) {
         this.speed -= this.speed >> 5;
      }

      if (this.speed < 0) {
         this.speed = 0;
      }

   }

   /**
    * Each steering tick above a quarter of maxEnergy costs a flat 1500. For example, 15 ticks of
    * steering at 200000 drop speed to 177500.
    */
   private void limitSpeed() {
      if (this.speed > this.maxEnergy >> 2) {
         if (this.speed > this.slowThreshold) {
            this.speed -= 1500;
         }

         if (this.speed < 0) {
            this.speed = 0;
         }
      }

   }

   /**
    * update applies this as the wall-scrape penalty, scaling speed by accelPercent percent. With
    * accelPercent 60, speed 300000 becomes 180000. The min leaves speed unchanged rather than
    * raised when accelPercent is above 100.
    */
   private void clampSpeed() {
      this.speed = Math.min(this.speed, this.speed * this.accelPercent / 100);
      if (this.speed < 0) {
         this.speed = 0;
      }

   }

   /**
    * Exchanges the two slots, empty (-1) values included. applyAction case 7 uses it to reorder
    * the items, and case 6 uses it to reach the second item.
    */
   private void swapItemSlots() {
      int slot = this.itemSlot1;
      this.itemSlot1 = this.itemSlot2;
      this.itemSlot2 = slot;
   }

   /**
    * Spends the item in slot 1 and shifts slot 2 forward. The caller must make sure slot 1 is
    * non-negative, because the item name lookup indexes itemNames with it. The status ticker shows
    * only for the controlled car, and only when no other status text is up.
    */
   private void useItem() {
      if (!GameSettings.gameOver && GameCanvas.statusText == null && this.raceIndex == GameCanvas.playerCar) {
         GameCanvas.statusText = Drawable.itemNames[this.itemSlot1];
         GameCanvas.tickerX = 120;
         GameCanvas.tickerWidth = GameHelper.font.stringWidth(GameCanvas.statusText);
      }

      // Item codes: 0 drops an obstacle two ticks later, 1 raises a 150-tick shield, 2 hits every
      // car with a lower startPosition, 3 hits targetIndex, and 4 refills the meter. Any other
      // code is consumed with no effect.
      switch (this.itemSlot1) {
         case 0:
            this.attackTimer = 2;
            break;
         case 1:
            // While itemTimer is non-negative the car is shielded. A hit then costs 75 of
            // itemDuration instead of a stun, so two hits end a fresh 150 shield, and lightning or
            // missile time is cut to a quarter.
            this.itemTimer = 0;
            this.itemDuration = 150;
            break;
         case 2:
            if (this.raceIndex == GameCanvas.playerCar) {
               GameCanvas.track.message = new StringBuffer("你").append(Drawable.messageVerbs[0]).append(Drawable.messageItems[2]).toString();
               GameCanvas.track.messageTimer = 40;
            } else {
               GameCanvas.track.message = new StringBuffer(String.valueOf(GameCanvas.competitorNames[this.raceIndex])).append(Drawable.messageVerbs[0]).append(Drawable.messageItems[2]).toString();
               GameCanvas.track.messageTimer = 40;
            }

            // This car is skipped without a special case, because its own startPosition is never
            // lower than itself.
            for(int other = 0; other < GameCanvas.track.cars.length; ++other) {
               if (GameCanvas.track.cars[other].startPosition < this.startPosition) {
                  if (GameCanvas.track.cars[other].itemTimer >= 0) {
                     if (other == GameCanvas.playerCar) {
                        if (!GameSettings.gameOver && GameCanvas.statusText == null) {
                           GameCanvas.statusText = Drawable.hitMessages[GameCanvas.animTick % Drawable.hitMessages.length];
                           GameCanvas.tickerX = 120;
                           GameCanvas.tickerWidth = GameHelper.font.stringWidth(GameCanvas.statusText);
                        }

                        GameCanvas.track.message = new StringBuffer("你").append(Drawable.messageVerbs[5]).append(GameCanvas.competitorNames[this.raceIndex]).append("的").append(Drawable.messageItems[2]).toString();
                        GameCanvas.track.messageTimer = 40;
                     }

                     // A shielded car loses 75 shield ticks and gets a quarter-length lightning
                     // animation but stays unstunned. With handling 40 that is 28/4 = 7 ticks.
                     GameCanvas.track.cars[other].itemDuration -= 75;
                     if (GameCanvas.track.cars[other].itemDuration <= 0) {
                        GameCanvas.track.cars[other].itemTimer = -1;
                        GameCanvas.track.cars[other].itemDuration = 0;
                     }

                     GameCanvas.track.cars[other].lightningTimer = 0;
                     GameCanvas.track.cars[other].lightningDuration = ((135 - GameCanvas.track.cars[other].handling) / 4 + 5) / 4;
                  } else {
                     GameCanvas.track.cars[other].sprintTimer = -1;
                     GameCanvas.track.cars[other].stunned = true;
                     GameCanvas.track.cars[other].lightningTimer = 0;
                     // An unshielded car is stunned for (135 - handling)/4 + 5 ticks, 28 for
                     // handling 40. It keeps half its meter plus the attacker's handling/200 share
                     // of it: meter 400 with attacker handling 40 becomes 200 + 80 = 280.
                     GameCanvas.track.cars[other].lightningDuration = (135 - GameCanvas.track.cars[other].handling) / 4 + 5;
                     GameCanvas.track.cars[other].progress = GameCanvas.track.cars[other].progress / 2 + GameCanvas.track.cars[other].progress * this.handling / 200;
                  }
               }
            }
            break;
         case 3:
            // When no car has a startPosition one below this car's, targetIndex is -1 and the item
            // is consumed with no effect.
            if (this.targetIndex >= 0) {
               if (GameCanvas.track.cars[this.targetIndex].itemTimer < 0) {
                  if (this.raceIndex == GameCanvas.playerCar) {
                     GameCanvas.track.message = new StringBuffer("你").append(Drawable.messageVerbs[1]).append(GameCanvas.competitorNames[this.targetIndex]).append(Drawable.messageVerbs[3]).toString();
                     GameCanvas.track.messageTimer = 40;
                  } else if (this.targetIndex == GameCanvas.playerCar) {
                     if (!GameSettings.gameOver && GameCanvas.statusText == null) {
                        GameCanvas.statusText = Drawable.hitMessages[GameCanvas.animTick % Drawable.hitMessages.length];
                        GameCanvas.tickerX = 120;
                        GameCanvas.tickerWidth = GameHelper.font.stringWidth(GameCanvas.statusText);
                     }

                     GameCanvas.track.message = new StringBuffer(String.valueOf(GameCanvas.competitorNames[this.raceIndex])).append(Drawable.messageVerbs[1]).append("你").append(Drawable.messageVerbs[3]).toString();
                     GameCanvas.track.messageTimer = 40;
                  }

                  GameCanvas.track.cars[this.targetIndex].sprintTimer = -1;
                  GameCanvas.track.cars[this.targetIndex].spinCount = 1;
                  // spinTime seeds the height arc run in update. Handling 40 gives 440000, so the
                  // car rises 440 in the first tick, and spinCount 1 allows one bounce before
                  // landing. The stun lasts (225 - 2*handling)/4 + 5 ticks, 41 for handling 40.
                  GameCanvas.track.cars[this.targetIndex].spinTime = 600000 - 4000 * GameCanvas.track.cars[this.targetIndex].handling;
                  GameCanvas.track.cars[this.targetIndex].stunned = true;
                  GameCanvas.track.cars[this.targetIndex].missileTimer = 0;
                  GameCanvas.track.cars[this.targetIndex].missileDuration = (225 - GameCanvas.track.cars[this.targetIndex].handling * 2) / 4 + 5;
                  GameCanvas.track.cars[this.targetIndex].progress = GameCanvas.track.cars[this.targetIndex].progress / 2 + GameCanvas.track.cars[this.targetIndex].progress * this.handling / 200;
               } else {
                  if (this.raceIndex == GameCanvas.playerCar) {
                     GameCanvas.track.message = new StringBuffer(String.valueOf(GameCanvas.competitorNames[this.targetIndex])).append(Drawable.messageVerbs[5]).append("你").append("的").append(Drawable.messageItems[3]).toString();
                     GameCanvas.track.messageTimer = 40;
                  } else if (this.targetIndex == GameCanvas.playerCar) {
                     GameCanvas.track.message = new StringBuffer("你").append(Drawable.messageVerbs[5]).append(GameCanvas.competitorNames[this.raceIndex]).append("的").append(Drawable.messageItems[3]).toString();
                     GameCanvas.track.messageTimer = 40;
                  }

                  // A shielded target loses 75 shield ticks and shows the missile animation for
                  // only a quarter length, 41/4 = 10 ticks for handling 40. It neither bounces nor
                  // is stunned.
                  GameCanvas.track.cars[this.targetIndex].itemDuration -= 75;
                  if (GameCanvas.track.cars[this.targetIndex].itemDuration <= 0) {
                     GameCanvas.track.cars[this.targetIndex].itemTimer = -1;
                     GameCanvas.track.cars[this.targetIndex].itemDuration = 0;
                  }

                  GameCanvas.track.cars[this.targetIndex].missileTimer = 0;
                  GameCanvas.track.cars[this.targetIndex].missileDuration = ((225 - GameCanvas.track.cars[this.targetIndex].handling * 2) / 4 + 5) / 4;
               }
            }
            break;
         case 4:
            // Item 4 at least doubles the meter and adds at least topSpeed/5, then the result is
            // capped at topSpeed. Meter 100 with topSpeed 900 becomes max(200, 280) = 280.
            this.progress = Math.max(this.progress * 2, this.progress + this.topSpeed / 5);
            if (this.progress > this.topSpeed) {
               this.progress = this.topSpeed;
            }
      }

      // The item queue shifts forward and slot 2 always ends empty, whichever item was used.
      this.itemSlot1 = this.itemSlot2;
      this.itemSlot2 = -1;
   }

   /**
    * Checks this car against every node of one segment. Nodes with non-negative originY are
    * pickups or obstacles, tested against a box in car space. Nodes with originX 3 are lines that
    * launch the car into a bounce, tested by a segment crossing.
    */
   private void checkCollisions(int segment) {
      Sprite[] nodes;
      if ((nodes = GameCanvas.track.segments[segment].nodes) != null) {
         for(int index = 0; index < nodes.length; ++index) {
            if (nodes[index].originY >= 0) {
               switch (nodes[index].originY) {
                  case 60:
                  case 61:
                  case 70:
                     // frame 0 marks a node that is still active. Collecting a pickup sets its
                     // frame to -100, so later checks skip it.
                     if (nodes[index].frame == 0) {
                        // The offset to the node is rotated by -bottom into the car's own axes, so
                        // vz runs forward and vx sideways. The box reaches 2*left behind and this
                        // tick's travel (speed/1000) plus 2*left ahead, 2*top to each side, and 50
                        // in height.
                        this.relativeVec.copyFrom(nodes[index].clip.subtract(this.clip));
                        this.relativeVec.rotateY(-this.bottom);
                        if (Math.abs(this.relativeVec.vy) < 50L && this.relativeVec.vz >= -this.left * 2 && this.relativeVec.vz < this.speed / 1000 + this.left * 2 && Math.abs(this.relativeVec.vx) < this.top * 2) {
                           switch (nodes[index].originY) {
                              case 60:
                                 // When raceType is 1, only the controlled car collects these.
                                 // It scores 10 only before finishing.
                                 if (GameCanvas.raceType == 0 || GameCanvas.raceType == 1 && this.raceIndex == GameCanvas.playerCar) {
                                    nodes[index].frame = -100;
                                    if (this.raceIndex == GameCanvas.playerCar && !this.finished) {
                                       GameSettings.score += 10;
                                    }

                                    if (this.raceIndex == GameCanvas.playerCar) {
                                       // The controlled car shows two pickup effects, each placed
                                       // in the first free slot of the eight. When every slot is
                                       // busy the effect is skipped.
                                       for(int slot = 0; slot < this.effectSprites.length; ++slot) {
                                          if (this.effectSprites[slot] == null) {
                                             this.effectSprites[slot] = new AnimationPlayer(GameCanvas.animator, 88, false);
                                             this.effectSprites[slot].startSequence(0);
                                             break;
                                          }
                                       }

                                       for(int slot = 0; slot < this.effectSprites.length; ++slot) {
                                          if (this.effectSprites[slot] == null) {
                                             this.effectSprites[slot] = new AnimationPlayer(GameCanvas.animator, 87, false);
                                             this.effectSprites[slot].startSequence(0);
                                             break;
                                          }
                                       }
                                    }
                                 }
                                 break;
                              case 61:
                                 if (GameCanvas.raceType == 0) {
                                    nodes[index].frame = -100;
                                    // The new item goes to the first empty slot. With both slots
                                    // full it is discarded (item becomes -1), the node is still
                                    // used up, and no effect plays.
                                    int item = GameHelper.randomInt(0, 5);
                                    if (this.itemSlot1 == -1) {
                                       this.itemSlot1 = item;
                                    } else if (this.itemSlot2 == -1) {
                                       this.itemSlot2 = item;
                                    } else {
                                       item = -1;
                                    }

                                    if (this.raceIndex == GameCanvas.playerCar && item >= 0) {
                                       for(int slot = 0; slot < this.effectSprites.length; ++slot) {
                                          if (this.effectSprites[slot] == null) {
                                             this.effectSprites[slot] = new AnimationPlayer(GameCanvas.animator, 84, false);
                                             this.effectSprites[slot].startSequence(item);
                                             break;
                                          }
                                       }
                                    }
                                 }
                                 break;
                              case 70:
                                 // A car skips the obstacle it dropped itself until it leaves that
                                 // segment, as update clears attackedActor on a segment change.
                                 // Any other obstacle is removed from the segment on contact, not
                                 // just hidden.
                                 if (GameCanvas.raceType == 0 && nodes[index] != this.attackedActor) {
                                    GameCanvas.track.segments[segment].removeNode(nodes[index]);
                                    if (this.itemTimer >= 0) {
                                       if (this.raceIndex == GameCanvas.playerCar) {
                                          GameCanvas.track.message = new StringBuffer("你").append(Drawable.messageVerbs[5]).append(Drawable.messageItems[0]).toString();
                                          GameCanvas.track.messageTimer = 40;
                                       }

                                       this.itemDuration -= 75;
                                       if (this.itemDuration <= 0) {
                                          this.itemTimer = -1;
                                          this.itemDuration = 0;
                                       }
                                    } else {
                                       if (this.raceIndex == GameCanvas.playerCar) {
                                          GameCanvas.track.message = new StringBuffer("你").append(Drawable.messageVerbs[4]).append(Drawable.messageItems[0]).toString();
                                          GameCanvas.track.messageTimer = 40;
                                       }

                                       this.sprintTimer = -1;
                                       this.stunned = true;
                                       this.obstacleTimer = 0;
                                       // An unshielded car is stunned for (150 - handling)/5 + 5
                                       // ticks, 27 for handling 40. Its meter keeps half plus its
                                       // own handling/200 share.
                                       this.obstacleDuration = (150 - this.handling) / 5 + 5;
                                       this.progress = this.progress / 2 + this.progress * this.handling / 200;
                                    }
                                 }
                                 break;
                              default:
                                 break;
                           }
                        }
                     }
                     break;
                  default:
                     break;
               }
            } else if (nodes[index].originX == 3) {
               // For a launch line, the car's path this tick is a 2D segment along bottom, from
               // one tick's travel behind the car to one tick's travel ahead. The >> 16 removes
               // the fixed-point scale of sin and cos.
               this.rayLeftEnd.set(this.clip.vx + (this.speed / 1000 * FixedMath.sin(this.bottom) >> 16), -this.clip.vz - (this.speed / 1000 * FixedMath.cos(this.bottom) >> 16));
               this.rayRightEnd.set(this.clip.vx - (this.speed / 1000 * FixedMath.sin(this.bottom) >> 16), -this.clip.vz + (this.speed / 1000 * FixedMath.cos(this.bottom) >> 16));
               // The line to cross runs between vertices 1 and 2 of the node's first cell. z is
               // negated in every 2D point here, so the 2D helpers see the same handedness
               // throughout the class.
               this.probeA.set(nodes[index].cells[0].sprites[1].vx, -nodes[index].cells[0].sprites[1].vz);
               this.probeB.set(nodes[index].cells[0].sprites[2].vx, -nodes[index].cells[0].sprites[2].vz);
               if (FixedMath.segmentsOverlap(this.rayLeftEnd, this.rayRightEnd, this.probeA, this.probeB)) {
                  if (!GameSettings.gameOver && GameCanvas.statusText == null && this.raceIndex == GameCanvas.playerCar) {
                     GameCanvas.statusText = Drawable.jumpMessages[GameCanvas.animTick % Drawable.jumpMessages.length];
                     GameCanvas.tickerX = 120;
                     GameCanvas.tickerWidth = GameHelper.font.stringWidth(GameCanvas.statusText);
                  }

                  // Only a car below height 600 is launched, so a car high in a bounce is not
                  // launched again. spinTime 200000 + speed makes faster cars rise more: speed
                  // 300000 starts at 500 per tick.
                  if (this.clip.vy < 600L) {
                     this.spinCount = 2;
                     this.spinTime = 200000 + this.speed;
                  }
               }
            }
         }

      }
   }

   /**
    * Runs one simulation tick for this car. The order is surface effects and timers, then the
    * action, car contact, heading limits, wall sliding and gate counting, then pickups and laps,
    * height, and finally the new position and the delayed obstacle drop. Earlier in the same tick,
    * other cars may already have changed this car's fields through useItem or contact.
    */
   public final void update() {
      // Reset every tick, so targetIndex names a car only while slot 1 holds item 3, or briefly
      // inside applyAction case 6. chooseAction and paint read it from other cars.
      this.targetIndex = -1;
      // On a type 1 segment, decelerate slows a grounded car every tick, and the brake animation
      // is started only if none is playing.
      if (GameCanvas.track.segmentTypes[this.segmentIndex] == 1 && this.spinCount == -1) {
         if (!GameSettings.gameOver && GameCanvas.statusText == null && this.raceIndex == GameCanvas.playerCar) {
            GameCanvas.statusText = Drawable.roughMessages[GameCanvas.animTick % Drawable.roughMessages.length];
            GameCanvas.tickerX = 120;
            GameCanvas.tickerWidth = GameHelper.font.stringWidth(GameCanvas.statusText);
         }

         if (this.spriteBrake == null) {
            this.spriteBrake = new AnimationPlayer(GameCanvas.animator, 76, false);
            this.spriteBrake.startSequence(0);
         }

         this.decelerate();
      }

      if (GameCanvas.track.segmentTypes[this.segmentIndex] == 2 && this.spinCount == -1) {
         if (!GameSettings.gameOver && GameCanvas.statusText == null && this.raceIndex == GameCanvas.playerCar) {
            GameCanvas.statusText = Drawable.slideMessages[GameCanvas.animTick % Drawable.slideMessages.length];
            GameCanvas.tickerX = 120;
            GameCanvas.tickerWidth = GameHelper.font.stringWidth(GameCanvas.statusText);
         }

         if (this.spriteDrift == null) {
            this.spriteDrift = new AnimationPlayer(GameCanvas.animator, 75, false);
            this.spriteDrift.startSequence(0);
         }
      }

      if (this.itemSlot1 == 3) {
         // If several cars share the startPosition one below this car's, the last one in array
         // order becomes the target.
         for(int other = 0; other < GameCanvas.track.cars.length; ++other) {
            if (other != this.raceIndex && GameCanvas.track.cars[other].startPosition == this.startPosition - 1) {
               this.targetIndex = other;
            }
         }
      }

      // The car remembers its own dropped obstacle only while it stays in the segment where the
      // obstacle was dropped.
      if (this.attackedActor != null && this.attackTarget != this.segmentIndex) {
         this.attackedActor = null;
      }

      // The meter drains 10 per tick during a sprint, and the sprint ends when the meter reaches
      // 0. A meter of 225 lasts 23 ticks: 22 full drains, then a final clamp to 0.
      if (this.sprintTimer >= 0) {
         ++this.sprintTimer;
         this.progress -= 10;
         if (this.progress < 0) {
            this.progress = 0;
         }

         if (this.progress == 0) {
            this.sprintTimer = -1;
         }
      }

      // The shield counts itemDuration down and ends when it reaches 0, while itemTimer keeps
      // counting up as the animation frame.
      if (this.itemTimer >= 0) {
         ++this.itemTimer;
         if (this.itemDuration > 0) {
            --this.itemDuration;
            if (this.itemDuration == 0) {
               this.itemTimer = -1;
            }
         }
      }

      // The four effect timers (missile, lightning, obstacle, knock) all count up for animation and
      // down through their durations. Ending any one of them clears stunned.
      if (this.missileTimer >= 0) {
         ++this.missileTimer;
         if (this.missileDuration > 0) {
            --this.missileDuration;
            if (this.missileDuration == 0) {
               this.missileTimer = -1;
               this.stunned = false;
            }
         } else {
            this.missileDuration = 0;
            this.missileTimer = -1;
            this.stunned = false;
         }
      }

      if (this.lightningTimer >= 0) {
         ++this.lightningTimer;
         if (this.lightningDuration > 0) {
            --this.lightningDuration;
            if (this.lightningDuration == 0) {
               this.lightningTimer = -1;
               this.stunned = false;
            }
         } else {
            this.lightningDuration = 0;
            this.lightningTimer = -1;
            this.stunned = false;
         }
      }

      if (this.obstacleTimer >= 0) {
         ++this.obstacleTimer;
         if (this.obstacleDuration > 0) {
            --this.obstacleDuration;
            if (this.obstacleDuration == 0) {
               this.obstacleTimer = -1;
               this.stunned = false;
            }
         } else {
            this.obstacleDuration = 0;
            this.obstacleTimer = -1;
            this.stunned = false;
         }
      }

      if (this.knockTimer >= 0) {
         ++this.knockTimer;
         if (this.knockDuration > 0) {
            --this.knockDuration;
            if (this.knockDuration == 0) {
               this.knockTimer = -1;
               this.stunned = false;
            }
         } else {
            this.knockDuration = 0;
            this.knockTimer = -1;
            this.stunned = false;
         }
      }

      // heading is the working direction for this tick. bottom holds the committed one until it is
      // copied back after wall sliding.
      this.heading = this.bottom;
      // Actions are taken only in phase 4 once the race has started, or in phase 5. Otherwise the
      // car keeps its current speed with no action applied.
      if (GameCanvas.phase == 4 && GameCanvas.track.raceStarted || GameCanvas.phase == 5) {
         int action = 0;
         // Once the controlled car has finished, chooseAction drives it like the others.
         if (this.raceIndex == GameCanvas.playerCar && !this.finished) {
            // Held steering and brake inputs take priority over single presses: right, then left,
            // then brake, then item, sprint and slot swap. The second item is used only when
            // useSecondItem is set.
            if (!GameCanvas.isKeyPressed(16388) && !GameCanvas.isKeyDown(16388)) {
               if (!GameCanvas.isKeyPressed(65544) && !GameCanvas.isKeyDown(65544)) {
                  if (!GameCanvas.isKeyPressed(262146) && !GameCanvas.isKeyDown(262146)) {
                     if (GameCanvas.isKeyPressed(32784)) {
                        action = 5;
                     } else if (GameCanvas.isKeyPressed(4097)) {
                        action = 1;
                     } else if (!GameCanvas.isKeyPressed(2048) && !GameCanvas.isKeyPressed(8192)) {
                        if (GameCanvas.useSecondItem) {
                           action = 6;
                        }
                     } else {
                        action = 7;
                     }
                  } else {
                     action = 2;
                  }
               } else {
                  action = 4;
               }
            } else {
               action = 3;
            }
         } else {
            // chooseAction overwrites the shared scratch rays, which is harmless because the move
            // ray is set again after contact handling.
            action = this.chooseAction();
         }

         // record the chosen action, or replay a recorded one
         if (GameCanvas.track.elapsedTicks < 5000) {
            // Only the first 5000 ticks are covered, so both history arrays are indexed by
            // elapsedTicks below 5000. With isReplay set, actions come from history B (replayActions):
            // only the controlled car replays when raceType is 0, and every car does otherwise. When
            // it is false, actions are written to history A. The exception is opponents outside a
            // campaign when raceType is not 0, which read them back from A (recordedActions). Finished
            // cars neither record nor replay. After tick 5000 the live action is used.
            if (GameCanvas.isReplay) {
               if (!this.finished) {
                  if (GameCanvas.raceType == 0) {
                     if (this.raceIndex == GameCanvas.playerCar) {
                        action = GameCanvas.replayActions[this.raceIndex][GameCanvas.track.elapsedTicks];
                     }
                  } else {
                     action = GameCanvas.replayActions[this.raceIndex][GameCanvas.track.elapsedTicks];
                  }
               }
            } else if (!this.finished) {
               if (GameCanvas.raceType == 0) {
                  GameCanvas.recordedActions[this.raceIndex][GameCanvas.track.elapsedTicks] = action;
               } else if (this.raceIndex == GameCanvas.playerCar) {
                  GameCanvas.recordedActions[this.raceIndex][GameCanvas.track.elapsedTicks] = action;
               } else if (GameCanvas.campaignIndex >= 0) {
                  GameCanvas.recordedActions[this.raceIndex][GameCanvas.track.elapsedTicks] = action;
               } else {
                  action = GameCanvas.recordedActions[this.raceIndex][GameCanvas.track.elapsedTicks];
               }
            }
         }

         // Runs after recording or replay, so a replayed tick applies exactly the stored code.
         this.applyAction(action);
      }

      if (GameCanvas.raceType == 0) {
         for(int other = 0; other < GameCanvas.track.cars.length; ++other) {
            // Car contact is only checked when raceType is 0. Both cars must be grounded and not
            // stunned, at exactly the same height, inside the forward box used for pickups, and
            // within 90 degrees of straight ahead.
            if (other != this.raceIndex && this.spinCount == -1 && !this.stunned && GameCanvas.track.cars[other].spinCount == -1 && !GameCanvas.track.cars[other].stunned) {
               this.relativeVec.copyFrom(GameCanvas.track.cars[other].clip.subtract(this.clip));
               this.relativeVec.rotateY(-this.heading);
               if (this.relativeVec.vy == 0L && this.relativeVec.vz >= -this.left * 2 && this.relativeVec.vz < this.speed / 1000 + this.left * 2 && Math.abs(this.relativeVec.vx) < this.top * 2) {
                  int angle = FixedMath.angleOf(this.relativeVec);
                  if (FixedMath.angleDiff(0, angle) < 90) {
                     // On contact each car's working heading is set to the other's committed
                     // heading, so the two line up before the deflection below.
                     this.heading = GameCanvas.track.cars[other].bottom;
                     GameCanvas.track.cars[other].heading = this.bottom;
                     boolean knockback = false;
                     // Knockback needs this car faster than other.handling*2500 and with at least
                     // 6/5 of its handling. Handling 60 against 45 passes (300 >= 270) above speed
                     // 112500. A shielded target is never knocked back.
                     if (this.speed > GameCanvas.track.cars[other].handling * 1250 * 2 && this.handling * 5 >= GameCanvas.track.cars[other].handling * 6) {
                        knockback = true;
                     }

                     if (GameCanvas.track.cars[other].itemTimer >= 0) {
                        knockback = false;
                     }

                     if (knockback) {
                        if (this.raceIndex == GameCanvas.playerCar) {
                           GameCanvas.track.message = new StringBuffer("你").append(Drawable.messageVerbs[1]).append(GameCanvas.competitorNames[other]).append(Drawable.messageVerbs[6]).toString();
                           GameCanvas.track.messageTimer = 40;
                        } else if (other == GameCanvas.playerCar) {
                           GameCanvas.track.message = new StringBuffer(String.valueOf(GameCanvas.competitorNames[this.raceIndex])).append(Drawable.messageVerbs[1]).append("你").append(Drawable.messageVerbs[6]).toString();
                           GameCanvas.track.messageTimer = 40;
                        }

                        GameCanvas.track.cars[other].sprintTimer = -1;
                        GameCanvas.track.cars[other].stunned = true;
                        GameCanvas.track.cars[other].knockTimer = 0;
                        // The knocked car is stunned for (5*own - 6*other handling)/4 + 5 ticks,
                        // 12 for 60 against 45, and loses a fifth of its meter. The two speeds are
                        // then blended 4:1 with each other.
                        GameCanvas.track.cars[other].knockDuration = (this.handling * 5 - GameCanvas.track.cars[other].handling * 6) / 4 + 5;
                        GameCanvas.track.cars[other].progress = GameCanvas.track.cars[other].progress * 4 / 5;
                        int ownSpeed = this.speed * 4 / 5 + GameCanvas.track.cars[other].speed / 5;
                        int otherSpeed = GameCanvas.track.cars[other].speed * 4 / 5 + this.speed / 5;
                        this.speed = ownSpeed;
                        GameCanvas.track.cars[other].speed = otherSpeed;
                     }

                     // Each contact also turns this car by 15 degrees, with the sign chosen by
                     // which side of straight ahead the other car lies.
                     if (FixedMath.isLeftOf(0, angle)) {
                        this.heading = FixedMath.wrapAngle(this.heading + 15);
                     } else {
                        this.heading = FixedMath.wrapAngle(this.heading - 15);
                     }

                     if (this.spriteCrash == null && (this.raceIndex == GameCanvas.playerCar || other == GameCanvas.playerCar)) {
                        this.spriteCrash = new AnimationPlayer(GameCanvas.animator, 82, false);
                        this.spriteCrash.startSequence(0);
                        // The crash point is the midpoint of the two cars, stored in trail at
                        // height right for paint to project.
                        this.trail.set(this.clip.vx + GameCanvas.track.cars[other].clip.vx >> 1, this.right, this.clip.vz + GameCanvas.track.cars[other].clip.vz >> 1);
                     }
                     // Only the first touching car is handled each tick.
                     break;
                  }
               }
            }
         }
      }

      // Keeps the heading within 90 degrees of the track direction. A heading 90 or more degrees
      // off is set to 45 degrees off, on the side isLeftOf reports.
      int trackAngle = FixedMath.angleOf(GameCanvas.track.segments[this.nextIndex(this.segmentIndex)].mid.subtract(GameCanvas.track.segments[this.segmentIndex].mid));
      if (FixedMath.angleDiff(trackAngle, this.heading) >= 90) {
         if (FixedMath.isLeftOf(trackAngle, this.heading)) {
            this.heading = FixedMath.wrapAngle(trackAngle - 45);
         } else {
            this.heading = FixedMath.wrapAngle(trackAngle + 45);
         }
      }

      this.hitLeft = false;
      this.hitRight = false;
      // leftRay to rightRay is this tick's move in 2D, from the current position to speed/1000
      // units along heading. Speed 300000 moves 300 units.
      this.leftRay.set(this.clip.vx, -this.clip.vz);
      this.rightRay.set(this.clip.vx - (this.speed / 1000 * FixedMath.sin(this.heading) >> 16), -this.clip.vz + (this.speed / 1000 * FixedMath.cos(this.heading) >> 16));
      this.probeA.set(GameCanvas.track.segments[this.segmentIndex].start.vx, -GameCanvas.track.segments[this.segmentIndex].start.vz);
      this.probeB.set(GameCanvas.track.segments[this.nextIndex(this.segmentIndex)].start.vx, -GameCanvas.track.segments[this.nextIndex(this.segmentIndex)].start.vz);
      // A move that crosses the edge through the segments' start points (hitLeft), or failing that
      // the edge through their end points (hitRight), is re-aimed along that edge, turned 3
      // degrees. The end point is then recomputed.
      if (FixedMath.segmentsOverlap(this.leftRay, this.rightRay, this.probeA, this.probeB)) {
         this.hitLeft = true;
         this.heading = FixedMath.wrapAngle(FixedMath.angleOf(GameCanvas.track.segments[this.nextIndex(this.segmentIndex)].start.subtract(GameCanvas.track.segments[this.segmentIndex].start)) - 3);
         this.rightRay.set(this.clip.vx - (this.speed / 1000 * FixedMath.sin(this.heading) >> 16), -this.clip.vz + (this.speed / 1000 * FixedMath.cos(this.heading) >> 16));
      } else {
         this.probeA.set(GameCanvas.track.segments[this.segmentIndex].end.vx, -GameCanvas.track.segments[this.segmentIndex].end.vz);
         this.probeB.set(GameCanvas.track.segments[this.nextIndex(this.segmentIndex)].end.vx, -GameCanvas.track.segments[this.nextIndex(this.segmentIndex)].end.vz);
         if (FixedMath.segmentsOverlap(this.leftRay, this.rightRay, this.probeA, this.probeB)) {
            this.hitRight = true;
            this.heading = FixedMath.wrapAngle(FixedMath.angleOf(GameCanvas.track.segments[this.nextIndex(this.segmentIndex)].end.subtract(GameCanvas.track.segments[this.segmentIndex].end)) + 3);
            this.rightRay.set(this.clip.vx - (this.speed / 1000 * FixedMath.sin(this.heading) >> 16), -this.clip.vz + (this.speed / 1000 * FixedMath.cos(this.heading) >> 16));
         }
      }

      // slide along the track walls and count the segment gates crossed this step
      int probeSegment = this.segmentIndex;
      // advanced counts gates crossed beyond segmentIndex. passes caps the loop at 9 rounds, so a
      // move that keeps hitting walls still ends.
      int advanced = 0;
      int passes = 0;

      boolean crossedGate;
      boolean hitWall;
      do {
         crossedGate = false;
         hitWall = false;
         this.probeA.set(GameCanvas.track.segments[probeSegment].start.vx, -GameCanvas.track.segments[probeSegment].start.vz);
         this.probeB.set(GameCanvas.track.segments[this.nextIndex(probeSegment)].start.vx, -GameCanvas.track.segments[this.nextIndex(probeSegment)].start.vz);
         // A wall crossing pulls the end point back to 100 units from the crossing, perpendicular
         // to heading: heading - 90 for the start edge, heading + 90 for the end edge. The gate
         // count then restarts from segmentIndex, because the shortened move must be walked again.
         if (FixedMath.segmentsOverlap(this.leftRay, this.rightRay, this.probeA, this.probeB)) {
            hitWall = true;
            this.hitPoint.copyFrom(FixedMath.intersectionOf(this.leftRay, this.rightRay, this.probeA, this.probeB));
            this.rightRay.set(this.hitPoint.x - (100 * FixedMath.sin(this.heading - 90) >> 16), this.hitPoint.y + (100 * FixedMath.cos(this.heading - 90) >> 16));
            probeSegment = this.segmentIndex;
            advanced = 0;
         }

         this.probeA.set(GameCanvas.track.segments[probeSegment].end.vx, -GameCanvas.track.segments[probeSegment].end.vz);
         this.probeB.set(GameCanvas.track.segments[this.nextIndex(probeSegment)].end.vx, -GameCanvas.track.segments[this.nextIndex(probeSegment)].end.vz);
         if (FixedMath.segmentsOverlap(this.leftRay, this.rightRay, this.probeA, this.probeB)) {
            hitWall = true;
            this.hitPoint.copyFrom(FixedMath.intersectionOf(this.leftRay, this.rightRay, this.probeA, this.probeB));
            this.rightRay.set(this.hitPoint.x - (100 * FixedMath.sin(this.heading + 90) >> 16), this.hitPoint.y + (100 * FixedMath.cos(this.heading + 90) >> 16));
            probeSegment = this.segmentIndex;
            advanced = 0;
         }

         // The gate is the line from the next segment's start point to its end point. Crossing it
         // moves probeSegment on by one, so a fast car can pass several gates in one tick.
         this.leftEdgeA.set(GameCanvas.track.segments[this.nextIndex(probeSegment)].start.vx, -GameCanvas.track.segments[this.nextIndex(probeSegment)].start.vz);
         this.leftEdgeB.set(GameCanvas.track.segments[this.nextIndex(probeSegment)].end.vx, -GameCanvas.track.segments[this.nextIndex(probeSegment)].end.vz);
         if (FixedMath.segmentsOverlap(this.leftRay, this.rightRay, this.leftEdgeA, this.leftEdgeB)) {
            probeSegment = this.nextIndex(probeSegment);
            ++advanced;
            crossedGate = true;
         }
      } while ((crossedGate || hitWall) && ++passes <= 8);

      // The heading, possibly re-aimed, becomes the committed one that syncSprites, paint and the
      // next tick use.
      this.bottom = this.heading;
      if (advanced > 0) {
         // Pickups are checked in each segment from the old index up to the one before the new
         // index. The new segment itself is checked on the next tick.
         for(int step = 0; step < advanced; ++step) {
            this.checkCollisions(wrapIndex(this.segmentIndex, step));
         }

         // A wrapped index below the old one means segment 0 was passed this step, which completes
         // a lap. The race is 3 laps when raceType is 0 and 2 otherwise, so the car finishes
         // when it wraps with lapCount already at laps - 1.
         if (!this.finished && this.segmentIndex > wrapIndex(this.segmentIndex, advanced)) {
            if (this.lapCount >= (GameCanvas.raceType == 0 ? 3 : 2) - 1) {
               this.finished = true;
               // The checksum is taken only when the finish tick matches the race's frame count.
               if (this.raceIndex == GameCanvas.playerCar && GameCanvas.track.elapsedTicks + GameCanvas.track.startTime == GameCanvas.track.frameCount) {
                  new Checksum().submit(new StringBuffer("T").append(GameCanvas.track.elapsedTicks).toString());
               }

               // Both tables are indexed by raceIndex. The place stored is the car's startPosition
               // at the moment it finishes.
               GameCanvas.finishTicks[this.raceIndex] = GameCanvas.track.elapsedTicks;
               GameCanvas.finishPlaces[this.raceIndex] = this.startPosition;
               // Logs the name, the finish tick and the score that GameCanvas.computeScore gives
               // for that tick to the console.
               System.out.println(new StringBuffer("name = ").append(GameCanvas.competitorNames[this.raceIndex]).append(" player_race_frame[").append(this.raceIndex).append("] = ").append(GameCanvas.finishTicks[this.raceIndex]).append(" score = ").append(GameCanvas.computeScore(GameCanvas.trackGroup, GameCanvas.finishTicks[this.raceIndex])).toString());
            } else {
               // Lap banner for the controlled car. With 3 laps, lapCount 1 shows sequence 0 and
               // lapCount 2 (the last lap) shows sequence 1. With 2 laps, the only banner, at
               // lapCount 1, is sequence 1.
               ++this.lapCount;
               if (this.raceIndex == GameCanvas.playerCar) {
                  GameCanvas.track.resultSprite = new AnimationPlayer(GameCanvas.animator, 91, false);
                  if (this.lapCount == (GameCanvas.raceType == 0 ? 3 : 2) - 1) {
                     GameCanvas.track.resultSprite.setSequence(1, false);
                  } else {
                     GameCanvas.track.resultSprite.setSequence(this.lapCount - 1, false);
                  }

                  GameCanvas.track.resultSprite.setOffset(120, 160);
               }
            }
         }

         // Entering a type 2 segment from another type while grounded multiplies speed by 3/2, so
         // 200000 becomes 300000. accelerate adds no thrust there above slowThreshold.
         if (GameCanvas.track.segmentTypes[wrapIndex(this.segmentIndex, advanced)] == 2 && GameCanvas.track.segmentTypes[this.segmentIndex] != 2 && this.spinCount == -1) {
            this.speed = this.speed * 3 / 2;
         }

         this.segmentIndex = wrapIndex(this.segmentIndex, advanced);
      } else {
         // With no gate crossed, only the current segment's nodes are checked.
         this.checkCollisions(this.segmentIndex);
      }

      // The scrape animation starts only for a grounded, unstunned car with none already playing,
      // using sequence 0 for hitLeft and 1 for hitRight. clampSpeed applies on every wall hit.
      if (this.hitLeft || this.hitRight) {
         if (!this.stunned && this.spinCount == -1 && this.spriteHit == null) {
            if (this.hitLeft) {
               this.spriteHit = new AnimationPlayer(GameCanvas.animator, 79, false);
               this.spriteHit.startSequence(0);
            } else if (this.hitRight) {
               this.spriteHit = new AnimationPlayer(GameCanvas.animator, 79, false);
               this.spriteHit.startSequence(1);
            }
         }

         this.clampSpeed();
      }

      // Height rises by spinTime/1000 per tick while spinTime falls by 55000. spinTime 440000
      // climbs by 440, 385, 330 and so on, peaking at 1980 after 8 ticks. On touching 0 the height
      // is mirrored, spinTime reverses at a quarter of its strength and spinCount drops; at -1 the
      // car is grounded at height 0.
      long height = this.clip.vy;
      if (this.spinCount >= 0) {
         height += this.spinTime / 1000;
         this.spinTime -= 55000;
         if (height <= 0L) {
            height = -height;
            this.spinTime = -this.spinTime / 4;
            --this.spinCount;
            this.spriteSpin = new AnimationPlayer(GameCanvas.animator, 74, false);
            this.spriteSpin.startSequence(0);
            if (this.spinCount == -1) {
               this.spinTime = 0;
               height = 0L;
            }
         }
      }

      // The slid end point becomes the new position, with the 2D y negated back into z.
      this.clip.set(this.rightRay.x, height, -this.rightRay.y);
      this.syncSprites();
      // Item 0 drops the obstacle when the two-tick countdown ends, at the car's new position in
      // its current segment. The car remembers it so its own checkCollisions skips it.
      if (this.attackTimer > 0) {
         --this.attackTimer;
         if (this.attackTimer == 0) {
            Sprite obstacle;
            (obstacle = new Sprite(10, 70)).setClip(this.clip, 50, 50, 400, 0);
            obstacle.buildCells(Drawable.obstacleShape, Drawable.shapeFaces, Drawable.obstacleShapeStyle);
            obstacle.cells[0].owner = obstacle;
            obstacle.setTileMap(GameCanvas.animator, 72);
            GameCanvas.track.segments[this.segmentIndex].addNode(obstacle);
            this.attackTarget = this.segmentIndex;
            this.attackedActor = obstacle;
         }
      }

   }

   /**
    * Rebuilds the world-space vertices of cell 0 from carShape. Each vertex is scaled by left,
    * right and top, rotated by the committed heading bottom, then moved to clip. It must run after
    * any change to clip or bottom, as the constructor and update both do.
    */
   private void syncSprites() {
      for(int index = 0; index < this.cells[0].size(); ++index) {
         this.cells[0].sprites[index].set(Drawable.carShape[index][0], Drawable.carShape[index][1], Drawable.carShape[index][2]);
         this.cells[0].sprites[index].scaleAxes(this.left, this.right, this.top);
         this.cells[0].sprites[index].rotateY(this.bottom);
         this.cells[0].sprites[index].translate(this.clip);
      }

   }

   /**
    * Chooses the action for a computer car. It looks ahead as far as a straight line from the car
    * to a segment midpoint stays clear of the walls, steers toward that midpoint, then layers
    * sprint, brake and item choices on top. Each later rule overwrites the action chosen by an
    * earlier one.
    */
   private int chooseAction() {
      int action = 0;
      int lookahead = 1;
      boolean blocked = false;
      this.leftRay.set(this.clip.vx, -this.clip.vz);

      while(true) {
         this.rightRay.set(GameCanvas.track.segments[wrapIndex(this.segmentIndex, lookahead + 1)].mid.vx, -GameCanvas.track.segments[wrapIndex(this.segmentIndex, lookahead + 1)].mid.vz);

         // Tests the sight line against both edges of every segment from the current one through
         // lookahead, so any wall between the car and the target midpoint blocks it.
         for(int step = 0; step < lookahead + 1; ++step) {
            this.probeA.set(GameCanvas.track.segments[wrapIndex(this.segmentIndex, step)].start.vx, -GameCanvas.track.segments[wrapIndex(this.segmentIndex, step)].start.vz);
            this.probeB.set(GameCanvas.track.segments[wrapIndex(this.segmentIndex, step + 1)].start.vx, -GameCanvas.track.segments[wrapIndex(this.segmentIndex, step + 1)].start.vz);
            if (FixedMath.segmentsOverlap(this.leftRay, this.rightRay, this.probeA, this.probeB)) {
               blocked = true;
            }

            this.probeA.set(GameCanvas.track.segments[wrapIndex(this.segmentIndex, step)].end.vx, -GameCanvas.track.segments[wrapIndex(this.segmentIndex, step)].end.vz);
            this.probeB.set(GameCanvas.track.segments[wrapIndex(this.segmentIndex, step + 1)].end.vx, -GameCanvas.track.segments[wrapIndex(this.segmentIndex, step + 1)].end.vz);
            if (FixedMath.segmentsOverlap(this.leftRay, this.rightRay, this.probeA, this.probeB)) {
               blocked = true;
            }
         }

         // Lookahead grows while the line is clear and the roll is at least lookahead*10, so far
         // targets become rarer. A finished car uses a fixed 50, which grows lookahead to 6 and
         // then settles back to 5.
         int chance = this.finished ? 50 : GameHelper.randomInt(0, 100);
         if (!blocked && chance >= lookahead * 10) {
            ++lookahead;
         } else {
            // When the line is blocked or the roll fails, the car aims one segment closer, never
            // below 1.
            if (lookahead > 1) {
               --lookahead;
            }

            int targetAngle = FixedMath.angleOf(GameCanvas.track.segments[wrapIndex(this.segmentIndex, lookahead)].mid.vx - this.clip.vx, -GameCanvas.track.segments[wrapIndex(this.segmentIndex, lookahead)].mid.vz + this.clip.vz);
            // Steering has a 6-degree dead zone. Inside it the action stays 0, so the car
            // accelerates instead.
            int turn = FixedMath.angleDiff(this.heading, targetAngle);
            if (FixedMath.isLeftOf(this.heading, targetAngle)) {
               if (turn > 6) {
                  action = 4;
               }
            } else if (turn > 6) {
               action = 3;
            }

            int roll;
            // Sprint policy: a fuller meter and lower speed make a sprint likelier. When
            // raceType is 0, cars with a small startPosition hold back unless slow.
            if (this.sprintTimer == -1) {
               // A finished car always rolls 0, so every roll-gated sprint or brake choice fires
               // for it.
               roll = this.finished ? 0 : GameHelper.randomInt(0, 1000);
               if (GameCanvas.raceType == 0) {
                  // With a full meter a sprint is always chosen. Lower bands also need a low speed
                  // or a lucky roll, and for raceType 0 a larger startPosition loosens these
                  // conditions.
                  if (this.progress >= this.topSpeed) {
                     action = 1;
                  } else if (this.progress >= this.topSpeed * 4 / 5) {
                     if (this.startPosition == 0) {
                        if (this.speed < this.maxEnergy / 2) {
                           action = 1;
                        }
                     } else {
                        action = 1;
                     }
                  } else if (this.progress >= this.topSpeed * 3 / 5) {
                     if (this.startPosition < 2) {
                        if (this.speed < this.maxEnergy / 2) {
                           action = 1;
                        }
                     } else if (this.speed < this.maxEnergy / 2) {
                        action = 1;
                     } else if (roll < 25) {
                        action = 1;
                     }
                  } else if (this.progress >= this.topSpeed * 2 / 5) {
                     if (this.startPosition < 3) {
                        if (this.speed < this.maxEnergy / 2) {
                           action = 1;
                        }
                     } else if (this.speed < this.maxEnergy * 2 / 5) {
                        action = 1;
                     } else if (roll < 15) {
                        action = 1;
                     }
                  } else if (this.progress >= this.topSpeed / 5 && this.speed < this.maxEnergy * 2 / 5) {
                     action = 1;
                  }
               } else if (this.progress >= this.topSpeed) {
                  action = 1;
               } else if (this.progress >= this.topSpeed * 4 / 5) {
                  if (this.speed < this.maxEnergy / 2) {
                     action = 1;
                  }
               } else if (this.progress >= this.topSpeed * 3 / 5) {
                  if (this.speed < this.maxEnergy / 2) {
                     action = 1;
                  }
               } else if (this.progress >= this.topSpeed * 2 / 5) {
                  if (this.speed < this.maxEnergy / 2) {
                     action = 1;
                  }
               } else if (this.progress >= this.topSpeed / 5 && this.speed < this.maxEnergy * 2 / 5) {
                  action = 1;
               }
            } else if (this.speed >= this.maxEnergy) {
               roll = this.finished ? 0 : GameHelper.randomInt(0, 1000);
               if (GameCanvas.raceType == 0) {
                  if (this.progress <= this.topSpeed * 4 / 5) {
                     if (this.progress <= this.topSpeed * 3 / 5) {
                        if (this.progress > this.topSpeed * 2 / 5) {
                           if (this.startPosition < 2 && roll < 25) {
                              action = 2;
                           }
                        } else if (this.progress > this.topSpeed / 5) {
                           if (this.startPosition <= 3 && roll < 20) {
                              action = 2;
                           }
                        } else if (roll < 15) {
                           action = 2;
                        }
                     }
                  }
               } else if (this.progress <= this.topSpeed * 4 / 5) {
                  if (this.progress <= this.topSpeed * 3 / 5) {
                     if (this.progress > this.topSpeed * 2 / 5) {
                        if (roll < 25) {
                           action = 2;
                        }
                     } else if (this.progress > this.topSpeed / 5) {
                        if (roll < 20) {
                           action = 2;
                        }
                     } else if (roll < 15) {
                        action = 2;
                     }
                  }
               }
            }

            // Lap limits match the race length: 3 laps when raceType is 0, otherwise 2.
            if (GameCanvas.raceType == 0) {
               if (this.lapCount == 3 - 1 && this.segmentIndex > GameCanvas.track.segmentCount - 30 && this.progress > this.topSpeed / 5) {
                  action = 1;
               }
            } else if (this.lapCount == 2 - 1 && this.segmentIndex > GameCanvas.track.segmentCount - 30 && this.progress > this.topSpeed / 5) {
               action = 1;
            }

            // Item use overrides steering and sprint choices. Most uses are a random chance per
            // tick out of 1000, such as 40 for item 0 and 90 for item 3 when a target exists.
            if (this.itemSlot1 >= 0) {
               roll = this.finished ? 0 : GameHelper.randomInt(0, 1000);
               switch (this.itemSlot1) {
                  case 0:
                     if (roll < 40) {
                        action = 5;
                     }
                     break;
                  case 1:
                     if (this.itemTimer == -1) {
                        // A shield is raised when any car targets this one. The loop covers
                        // carCount cars.
                        for(int other = 0; other < GameCanvas.carCount; ++other) {
                           if (GameCanvas.track.cars[other].targetIndex == this.raceIndex) {
                              action = 5;
                           }
                        }

                        // Without a threat, the shield is raised by chance at 5 in 1000, unless
                        // the car's startPosition is carCount - 1.
                        if (this.startPosition < GameCanvas.carCount - 1 && roll < 5) {
                           action = 5;
                        }
                     }
                     break;
                  case 2:
                     // Item 2 is used only by a car with startPosition above 0, since it hits only
                     // cars with a lower one.
                     if (this.startPosition > 0 && roll < 30) {
                        action = 5;
                     }
                     break;
                  case 3:
                     if (this.targetIndex >= 0 && roll < 90) {
                        action = 5;
                     }
                     break;
                  case 4:
                     // Item 4 is used at once from half a meter up and otherwise by chance. In the
                     // last lap's final 30 segments it is always used.
                     if (this.progress >= this.topSpeed / 2) {
                        action = 5;
                     } else if (this.progress >= this.topSpeed * 2 / 5) {
                        if (roll < 100) {
                           action = 5;
                        }
                     } else if (this.progress >= this.topSpeed / 5 && this.speed < this.maxEnergy * 2 / 5 && roll < 80) {
                        action = 5;
                     }

                     if (GameCanvas.raceType == 0) {
                        if (this.lapCount == 3 - 1 && this.segmentIndex > GameCanvas.track.segmentCount - 30) {
                           action = 5;
                        }
                     } else if (this.lapCount == 2 - 1 && this.segmentIndex > GameCanvas.track.segmentCount - 30) {
                        action = 5;
                     }
                     break;
                  default:
                     break;
               }
            }

            // The second item is weighed only when the first was not chosen, with the same rules
            // but action 6. applyAction case 6 acts only when both slots hold items.
            if (action != 5 && this.itemSlot2 >= 0) {
               roll = this.finished ? 0 : GameHelper.randomInt(0, 1000);
               switch (this.itemSlot2) {
                  case 0:
                     if (roll < 40) {
                        action = 6;
                     }
                     break;
                  case 1:
                     if (this.itemTimer == -1) {
                        for(int other = 0; other < GameCanvas.carCount; ++other) {
                           if (GameCanvas.track.cars[other].targetIndex == this.raceIndex) {
                              action = 6;
                           }
                        }

                        if (this.startPosition < GameCanvas.carCount - 1 && roll < 5) {
                           action = 6;
                        }
                     }
                     break;
                  case 2:
                     if (this.startPosition > 0 && roll < 30) {
                        action = 6;
                     }
                     break;
                  case 3:
                     if (this.targetIndex >= 0 && roll < 90) {
                        action = 6;
                     }
                     break;
                  case 4:
                     if (this.progress >= this.topSpeed / 2) {
                        action = 6;
                     } else if (this.progress >= this.topSpeed * 2 / 5) {
                        if (roll < 100) {
                           action = 6;
                        }
                     } else if (this.progress >= this.topSpeed / 5 && this.speed < this.maxEnergy * 2 / 5 && roll < 80) {
                        action = 6;
                     }

                     if (GameCanvas.raceType == 0) {
                        if (this.lapCount == 3 - 1 && this.segmentIndex > GameCanvas.track.segmentCount - 30) {
                           action = 6;
                        }
                     } else if (this.lapCount == 2 - 1 && this.segmentIndex > GameCanvas.track.segmentCount - 30) {
                        action = 6;
                     }
                     break;
                  default:
                     break;
               }
            }

            // In the first 8 ticks a chosen sprint is turned back into accelerate 975 times in
            // 1000, so computer cars rarely get the doubled start sprint.
            if (GameCanvas.track.elapsedTicks >= 0 && GameCanvas.track.elapsedTicks < 8 && action == 1 && GameHelper.randomInt(0, 1000) < 975) {
               action = 0;
            }

            return action;
         }
      }
   }

   /**
    * Draws the car and its overlays at drawX, drawY. Most overlays are drawn only above size level
    * 4, but every player is still advanced, and a one-shot player is set to null once
    * advance(false) returns true.
    */
   public final void paint(Graphics g) {
      int screenX = this.drawX;
      int screenY = this.drawY;
      // sizeLevel is the index of the first threshold that extra is below, or the table length
      // when extra passes them all. At level 0 the body is not drawn.
      int sizeLevel = Drawable.SIZE_THRESHOLDS.length;

      for(int level = 0; level < Drawable.SIZE_THRESHOLDS.length; ++level) {
         if (this.extra < Drawable.SIZE_THRESHOLDS[level]) {
            sizeLevel = level;
            break;
         }
      }

      // direction splits the angle between camera yaw and heading into 30-degree sectors with a
      // 15-degree rounding offset, and fineDirection splits it into 15-degree sectors. A relative
      // angle of 20 gives direction 35/30 = 1 and fineDirection 27/15 = 1.
      int direction = FixedMath.wrapAngle(15 + GameCanvas.track.camera.yaw - this.bottom) / 30;
      int fineDirection = FixedMath.wrapAngle(7 + GameCanvas.track.camera.yaw - this.bottom) / 15;
      if (this.sprintTimer >= 0 && sizeLevel > 0) {
         this.spriteBoost.resetAnimation(54 + sizeLevel - 1, false, false, false);
         // Only at the largest size level do fine sectors 1, 3, 21 and 23 get their own sequences,
         // 12 to 15 here. Every other case uses the coarse direction as the sequence.
         if (sizeLevel == Drawable.SIZE_THRESHOLDS.length) {
            if (fineDirection == 1) {
               this.spriteBoost.startSequenceIfChanged(12);
            } else if (fineDirection == 3) {
               this.spriteBoost.startSequenceIfChanged(13);
            } else if (fineDirection == 21) {
               this.spriteBoost.startSequenceIfChanged(14);
            } else if (fineDirection == 23) {
               this.spriteBoost.startSequenceIfChanged(15);
            } else {
               this.spriteBoost.startSequenceIfChanged(0 + direction);
            }
         } else {
            this.spriteBoost.startSequenceIfChanged(0 + direction);
         }

         this.spriteBoost.setOffset(screenX, screenY);
         // The frame follows sprintTimer, so the boost animation stays in step with the sprint
         // rather than with paint calls.
         this.spriteBoost.setFrame(this.sprintTimer % this.spriteBoost.getFrameCount());
         this.spriteBoost.paint(g);
      }

      if (sizeLevel > 0) {
         // Body and shadow are moved to this size level's animation on every paint. Sequence 12 is
         // the stunned pose, so their fine-sector sequences are 13 to 16, one higher than the
         // effect sprites use.
         this.spriteBody.resetAnimation(0 + this.iconIndex * Drawable.SIZE_THRESHOLDS.length + sizeLevel - 1, false, false, false);
         this.spriteShadow.resetAnimation(24 + this.colorIndex * Drawable.SIZE_THRESHOLDS.length + sizeLevel - 1, false, false, false);
         if (this.stunned) {
            this.spriteBody.startSequenceIfChanged(12);
            this.spriteShadow.startSequenceIfChanged(12);
         } else if (sizeLevel == Drawable.SIZE_THRESHOLDS.length) {
            if (fineDirection == 1) {
               this.spriteBody.startSequenceIfChanged(13);
               this.spriteShadow.startSequenceIfChanged(13);
            } else if (fineDirection == 3) {
               this.spriteBody.startSequenceIfChanged(14);
               this.spriteShadow.startSequenceIfChanged(14);
            } else if (fineDirection == 21) {
               this.spriteBody.startSequenceIfChanged(15);
               this.spriteShadow.startSequenceIfChanged(15);
            } else if (fineDirection == 23) {
               this.spriteBody.startSequenceIfChanged(16);
               this.spriteShadow.startSequenceIfChanged(16);
            } else {
               this.spriteBody.startSequenceIfChanged(0 + direction);
               this.spriteShadow.startSequenceIfChanged(0 + direction);
            }
         } else {
            this.spriteBody.startSequenceIfChanged(0 + direction);
            this.spriteShadow.startSequenceIfChanged(0 + direction);
         }

         this.spriteBody.setOffset(screenX, screenY);
         this.spriteBody.paint(g);
         this.spriteShadow.setOffset(screenX, screenY);
         this.spriteShadow.paint(g);
      }

      // Body and shadow advance on every paint, even when the car is too small to draw.
      this.spriteBody.advance(true);
      this.spriteShadow.advance(true);
      if (this.stunned) {
         if (sizeLevel > 4) {
            this.spriteStun.setOffset(screenX, screenY);
            this.spriteStun.paint(g);
         }

         this.spriteStun.advance(true);
      }

      // The shield animation uses itemTimer as its frame, just as the sprint overlays use
      // sprintTimer.
      if (this.itemTimer >= 0 && sizeLevel > 0) {
         this.spriteItem.resetAnimation(48 + sizeLevel - 1, false, false, false);
         if (sizeLevel == Drawable.SIZE_THRESHOLDS.length) {
            if (fineDirection == 1) {
               this.spriteItem.startSequenceIfChanged(13);
            } else if (fineDirection == 3) {
               this.spriteItem.startSequenceIfChanged(14);
            } else if (fineDirection == 21) {
               this.spriteItem.startSequenceIfChanged(15);
            } else if (fineDirection == 23) {
               this.spriteItem.startSequenceIfChanged(16);
            } else {
               this.spriteItem.startSequenceIfChanged(0 + direction);
            }
         } else {
            this.spriteItem.startSequenceIfChanged(0 + direction);
         }

         this.spriteItem.setOffset(screenX, screenY);
         this.spriteItem.setFrame(this.itemTimer % this.spriteItem.getFrameCount());
         this.spriteItem.paint(g);
      }

      // The pending-obstacle marker shows during the two ticks between using item 0 and the drop.
      if (this.attackTimer > 0 && sizeLevel > 4) {
         this.spriteFinish.setOffset(screenX, screenY);
         this.spriteFinish.paint(g);
      }

      if (this.spriteSlow != null) {
         if (sizeLevel > 4) {
            if (sizeLevel == Drawable.SIZE_THRESHOLDS.length) {
               if (fineDirection == 1) {
                  this.spriteSlow.startSequenceIfChanged(12);
               } else if (fineDirection == 3) {
                  this.spriteSlow.startSequenceIfChanged(13);
               } else if (fineDirection == 21) {
                  this.spriteSlow.startSequenceIfChanged(14);
               } else if (fineDirection == 23) {
                  this.spriteSlow.startSequenceIfChanged(15);
               } else {
                  this.spriteSlow.startSequenceIfChanged(0 + direction);
               }
            } else {
               this.spriteSlow.startSequenceIfChanged(0 + direction);
            }

            this.spriteSlow.setOffset(screenX, screenY);
            this.spriteSlow.paint(g);
         }

         // When advance(false) reports the end, the player is dropped so that brake can start a
         // fresh one.
         if (this.spriteSlow.advance(false)) {
            this.spriteSlow = null;
         }
      }

      if (this.spriteBrake != null) {
         if (sizeLevel > 4) {
            if (sizeLevel == Drawable.SIZE_THRESHOLDS.length) {
               if (fineDirection == 1) {
                  this.spriteBrake.startSequenceIfChanged(12);
               } else if (fineDirection == 3) {
                  this.spriteBrake.startSequenceIfChanged(13);
               } else if (fineDirection == 21) {
                  this.spriteBrake.startSequenceIfChanged(14);
               } else if (fineDirection == 23) {
                  this.spriteBrake.startSequenceIfChanged(15);
               } else {
                  this.spriteBrake.startSequenceIfChanged(0 + direction);
               }
            } else {
               this.spriteBrake.startSequenceIfChanged(0 + direction);
            }

            this.spriteBrake.setOffset(screenX, screenY);
            this.spriteBrake.paint(g);
         }

         if (this.spriteBrake.advance(false)) {
            this.spriteBrake = null;
         }
      }

      if (this.spriteDrift != null) {
         if (sizeLevel > 4) {
            if (sizeLevel == Drawable.SIZE_THRESHOLDS.length) {
               if (fineDirection == 1) {
                  this.spriteDrift.startSequenceIfChanged(12);
               } else if (fineDirection == 3) {
                  this.spriteDrift.startSequenceIfChanged(13);
               } else if (fineDirection == 21) {
                  this.spriteDrift.startSequenceIfChanged(14);
               } else if (fineDirection == 23) {
                  this.spriteDrift.startSequenceIfChanged(15);
               } else {
                  this.spriteDrift.startSequenceIfChanged(0 + direction);
               }
            } else {
               this.spriteDrift.startSequenceIfChanged(0 + direction);
            }

            this.spriteDrift.setOffset(screenX, screenY);
            this.spriteDrift.paint(g);
         }

         if (this.spriteDrift.advance(false)) {
            this.spriteDrift = null;
         }
      }

      if (this.spriteHit != null) {
         // The scrape animation is drawn only for coarse directions 0, 1, 5 to 7 and 11, but it
         // advances in all the others too.
         if (sizeLevel > 4 && (direction <= 1 || direction == 11 || direction >= 5 && direction <= 7)) {
            this.spriteHit.setOffset(screenX, screenY);
            this.spriteHit.paint(g);
         }

         if (this.spriteHit.advance(false)) {
            this.spriteHit = null;
         }
      }

      if (this.spriteCrash != null) {
         if (sizeLevel > 4) {
            // The crash effect is drawn at the projected contact point in trail, not at the car,
            // offset by 120 and 160, half of the 240 by 320 bounds used for the label.
            this.hitPoint.copyFrom(GameCanvas.track.camera.project(this.trail));
            this.spriteCrash.setOffset((int)this.hitPoint.x + 120, 160 + this.extra / 2 - (int)this.hitPoint.y);
            this.spriteCrash.paint(g);
         }

         if (this.spriteCrash.advance(false)) {
            this.spriteCrash = null;
         }
      }

      if (this.spriteSpin != null) {
         if (sizeLevel > 4) {
            if (sizeLevel == Drawable.SIZE_THRESHOLDS.length) {
               if (fineDirection == 1) {
                  this.spriteSpin.startSequenceIfChanged(12);
               } else if (fineDirection == 3) {
                  this.spriteSpin.startSequenceIfChanged(13);
               } else if (fineDirection == 21) {
                  this.spriteSpin.startSequenceIfChanged(14);
               } else if (fineDirection == 23) {
                  this.spriteSpin.startSequenceIfChanged(15);
               } else {
                  this.spriteSpin.startSequenceIfChanged(0 + direction);
               }
            } else {
               this.spriteSpin.startSequenceIfChanged(0 + direction);
            }

            this.spriteSpin.setOffset(screenX, screenY);
            this.spriteSpin.paint(g);
         }

         if (this.spriteSpin.advance(false)) {
            this.spriteSpin = null;
         }
      }

      if (this.sprintTimer >= 0 && sizeLevel > 0) {
         this.spriteSprint.resetAnimation(60 + sizeLevel - 1, false, false, false);
         if (sizeLevel == Drawable.SIZE_THRESHOLDS.length) {
            if (fineDirection == 1) {
               this.spriteSprint.startSequenceIfChanged(12);
            } else if (fineDirection == 3) {
               this.spriteSprint.startSequenceIfChanged(13);
            } else if (fineDirection == 21) {
               this.spriteSprint.startSequenceIfChanged(14);
            } else if (fineDirection == 23) {
               this.spriteSprint.startSequenceIfChanged(15);
            } else {
               this.spriteSprint.startSequenceIfChanged(0 + direction);
            }
         } else {
            this.spriteSprint.startSequenceIfChanged(0 + direction);
         }

         this.spriteSprint.setOffset(screenX, screenY);
         this.spriteSprint.setFrame(this.sprintTimer % this.spriteSprint.getFrameCount());
         this.spriteSprint.paint(g);
      }

      // The missile animation plays once through with frame set to missileTimer, then stops
      // drawing while the stun goes on.
      if (this.missileTimer >= 0 && sizeLevel > 0) {
         this.spriteCharge.startSequenceIfChanged(0 + sizeLevel - 1);
         this.spriteCharge.setOffset(screenX, screenY);
         if (this.missileTimer < this.spriteCharge.getFrameCount()) {
            this.spriteCharge.setFrame(this.missileTimer);
            this.spriteCharge.paint(g);
         }
      }

      if (this.lightningTimer >= 0 && sizeLevel > 0) {
         this.spriteFlash.setOffset(screenX, screenY);
         // Lightning loops its frames four times, then stops drawing for the rest of the stun.
         if (this.lightningTimer < this.spriteFlash.getFrameCount() * 4) {
            this.spriteFlash.setFrame(this.lightningTimer % this.spriteFlash.getFrameCount());
            this.spriteFlash.paint(g);
         }
      }

      for(int slot = 0; slot < this.effectSprites.length; ++slot) {
         if (this.effectSprites[slot] != null && sizeLevel > 0) {
            this.effectSprites[slot].setOffset(screenX, screenY);
            this.effectSprites[slot].paint(g);
            if (this.effectSprites[slot].advance(false)) {
               this.effectSprites[slot] = null;
            }
         }
      }

      // A marker is drawn once for each car whose targetIndex is this car, but only when one of
      // the two is the controlled car. With two such cars the marker advances twice in one paint.
      for(int other = 0; other < GameCanvas.track.cars.length; ++other) {
         if (GameCanvas.track.cars[other].targetIndex == this.raceIndex && (this.raceIndex == GameCanvas.playerCar || GameCanvas.track.cars[other].raceIndex == GameCanvas.playerCar)) {
            this.spriteMarker.setOffset(screenX, screenY);
            this.spriteMarker.paint(g);
            this.spriteMarker.advance(true);
         }
      }

      // The label sits above the car, higher for larger cars (extra/4), and is skipped when its
      // anchor falls outside the 240 by 320 area. The controlled car's label uses a different
      // colour value.
      if (this.label != null && screenX > 0 && screenX < 240 && screenY - this.extra / 4 - 30 > 0 && screenY - this.extra / 4 - 30 < 320) {
         if (this.raceIndex == GameCanvas.playerCar) {
            GameCanvas.drawOutlinedText(g, this.label, screenX, screenY - this.extra / 4 - 30, 57, 1438467);
         } else {
            GameCanvas.drawOutlinedText(g, this.label, screenX, screenY - this.extra / 4 - 30, 57, 16711936);
         }
      }

   }

   /**
    * Drops the animation player references after the base release. paint uses spriteBody and
    * effectSprites without null checks, so it must not run on this car afterwards.
    */
   public final void release() {
      super.release();
      this.spriteBody = null;
      this.spriteShadow = null;
      this.spriteBoost = null;
      this.spriteSprint = null;
      this.spriteItem = null;
      this.spriteHit = null;
      this.spriteCrash = null;
      this.spriteMarker = null;
      this.spriteCharge = null;
      this.spriteFlash = null;
      this.effectSprites = null;
   }

   /**
    * Other cars store this value as targetIndex, and the finish tables use it as their index.
    */
   public int raceIndex;
   public int iconIndex;
   public int colorIndex;
   public String label;
   /**
    * Cruising limit for speed. boostCap, slowThreshold and brakeStep are fixed fractions of it.
    */
   public int maxEnergy;
   public int thrustStep;
   /**
    * Handling score, 20 plus 5 per stat point. It shortens stuns, sets accelPercent and gates
    * knockback.
    */
   public int handling;
   /**
    * Capacity of the sprint meter progress. The sprint, brake and item thresholds are fifths or
    * halves of it.
    */
   public int topSpeed;
   public int boostCap;
   public int boostStep;
   public int slowThreshold;
   public int brakeStep;
   /**
    * Percentage of speed that clampSpeed keeps on a wall hit.
    */
   public int accelPercent;
   /**
    * Completed laps. The car finishes on the wrap that begins with lapCount at the lap limit minus
    * one.
    */
   public int lapCount;
   /**
    * Segment whose start gate the car last crossed, kept in 0 to segmentCount - 1 by wrapIndex.
    */
   public int segmentIndex;
   /**
    * Speed in thousandths of a distance unit per tick, so each tick moves speed/1000 units. It is
    * non-negative, and outside a sprint accelerate brings it back toward maxEnergy.
    */
   public int speed;
   /**
    * Sprint meter. accelerate fills it near top speed and item 4 tops it up, while sprints and
    * hits drain it.
    */
   public int progress;
   /**
    * Working heading in degrees during update. bottom holds the committed heading.
    */
   public int heading;
   /**
    * Vertical velocity of the bounce times 1000, used only while spinCount is at least 0.
    */
   public int spinTime;
   /**
    * Standing compared between cars for items, targeting and computer behaviour, and recorded as
    * the finish place.
    */
   public int startPosition;
   public boolean finished;
   public boolean hitLeft;
   public boolean hitRight;
   /**
    * World point of the last crash effect, which paint projects to the screen.
    */
   public final Vector3 trail = new Vector3();
   /**
    * 2D scratch points with z negated, shared by update, chooseAction and checkCollisions. Each
    * use sets them before reading them.
    */
   public final Effects leftRay = new Effects();
   public final Effects rightRay = new Effects();
   public final Effects leftEdgeA = new Effects();
   public final Effects leftEdgeB = new Effects();
   public final Effects probeA = new Effects();
   public final Effects probeB = new Effects();
   public final Effects rayLeftEnd = new Effects();
   public final Effects rayRightEnd = new Effects();
   /**
    * paint also reuses this point to hold the projected crash position.
    */
   public final Effects hitPoint = new Effects();
   public final Vector3 relativeVec = new Vector3();
   /**
    * Held items, -1 when empty. Slot 1 is spent first, and slot 2 moves up after each use.
    */
   public int itemSlot1;
   public int itemSlot2;
   /**
    * -1 when no sprint is running. Otherwise it counts ticks since the sprint began and serves as
    * the boost animation frame.
    */
   public int sprintTimer;
   /**
    * Shield timer: ticks since the shield was raised, or -1. itemDuration holds the ticks left.
    */
   public int itemTimer;
   public int missileTimer;
   public int lightningTimer;
   public int obstacleTimer;
   public int knockTimer;
   /**
    * Set by hits. While it is true applyAction only coasts, and it is cleared when any of the four
    * effect timers ends.
    */
   public boolean stunned;
   /**
    * Bounces left: -1 when grounded. Item 3 sets it to 1 and a launch line sets it to 2.
    */
   public int spinCount;
   /**
    * Car this one would hit with item 3, or -1.
    */
   public int targetIndex;
   public int itemDuration;
   public int lightningDuration;
   public int missileDuration;
   public int obstacleDuration;
   public int knockDuration;
   /**
    * Ticks until the item 0 obstacle drops, 0 when none is pending.
    */
   public int attackTimer;
   /**
    * attackTarget is the segment where the obstacle was dropped and attackedActor is the obstacle.
    * Together they let checkCollisions skip it until the car leaves that segment.
    */
   public int attackTarget;
   public Sprite attackedActor;
   public AnimationPlayer spriteBody;
   public AnimationPlayer spriteShadow;
   public AnimationPlayer spriteBoost;
   public AnimationPlayer spriteSprint;
   public AnimationPlayer spriteItem;
   public AnimationPlayer spriteStun;
   public AnimationPlayer spriteHit;
   public AnimationPlayer spriteCrash;
   public AnimationPlayer spriteSpin;
   public AnimationPlayer spriteSlow;
   public AnimationPlayer spriteBrake;
   public AnimationPlayer spriteDrift;
   public AnimationPlayer spriteMarker;
   public AnimationPlayer spriteCharge;
   public AnimationPlayer spriteFlash;
   public AnimationPlayer spriteFinish;
   /**
    * One-shot pickup effects, at most eight at once. A null slot is free.
    */
   public AnimationPlayer[] effectSprites;
}
