/*
 * Runs one snail-falling level on a MIDP canvas: platform rows scroll upward every frame, the
 * snail drops 5 pixels a frame until it lands on a piece, and the run ends when a platform carries
 * it into the top bar. The constructor loads images and the saved score; createObstacles and
 * createCoins build the sprites, startLevel and prepareLevel place them, then drawGame advances
 * and paints one frame per call. handleKey only latches direction flags that drawGame reads. Score
 * parts, gameOver and sideLock live in inherited GameView fields shared by all these methods, and
 * saveProgress writes the score to the HighScore store.
 */
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Extends GameView, whose fields (timer, engine, messages, fonts, button images, the score parts
 * and the state flags) this class reads and writes without declaring them.
 */
public final class SnailGameCanvas extends GameView {
    private EMidlet midlet;
    private int rows = 5;
    /**
     * Spacing between platform rows, taken from the canvas height when the object is built; a
     * 320-pixel-high screen gives 320/5 + 10 = 74.
     */
    private int rowGap = (getHeight() / rows) + 10;
    /**
     * Three pieces per row: indices 0 to 4 are each row's first piece, 5 to 9 its second and 10 to
     * 14 its optional third, so row r is pieces r, r+5 and r+10.
     */
    private Sprite[] obstacles;
    /**
     * Counts 1 to 99 while bonusScore is above 30, driving the sideways sway of rows, and wraps to
     * 0 at 100.
     */
    private int swayPhase = 0;
    private Random randomGen;
    private javax.microedition.lcdui.game.Sprite player = null;
    /**
     * Shares the player's image and position but keeps the full frame as its collision box, so
     * coin and speed-up pickups test a larger area than platform landings.
     */
    private javax.microedition.lcdui.game.Sprite playerHitbox = null;
    private javax.microedition.lcdui.game.Sprite jet = null;
    /**
     * Frame counter that drawGame cycles through 0, 1 and 2; coins advance their animation only
     * when it is 0.
     */
    private int animTick = 0;
    /**
     * Frames the new-high-score message has been shown; capped at 25.
     */
    private int hintTicks = 0;
    /**
     * Score last read from or written to the record store; drawGame compares score against it to
     * decide on the new-high-score message.
     */
    private int savedHigh = 0;
    /**
     * Holds the second saved value, set to 1 by saveProgress; while it is 0 the new-high-score
     * message is suppressed.
     */
    private int highScoreFlag = 0; 
    private Sprite topBar = null;
    private Image popUpImage = null;
    private Sprite speedUp = null;
    private Sprite rainTop = null;
    private Sprite rainBottom = null;
    /**
     * Counts up while sideLock is on; once past 1000 the boost ends.
     */
    private int boostTimer = 0;
    /**
     * Row-0 recycles counted since the speed-up was last placed; every fifth one spawns it.
     */
    private int stepCount = 0;
    /**
     * Vertical shift of the backdrop's bottom edge, raised one pixel at a time as bonusScore
     * reaches multiples of 10.
     */
    private int scrollOffset2 = 0;

    /**
     * Five coins per row: coins 5r to 5r+4 ride on top of obstacles[r].
     */
    private Sprite[] coins;

    public SnailGameCanvas(EMidlet midlet) {
        super();

        this.midlet = midlet;
        randomGen = new Random();

        currentLevel = 1;
        menuIndex = 1;

        try {
	    // 15 platform slots and 25 coin slots; the sprites themselves are created later by
	    // createObstacles and createCoins.
	    this.obstacles = new Sprite[rows*3];
	    this.coins = new Sprite[rows*5];
            this.gameImage = javax.microedition.lcdui.Image.createImage("/box4.png");
            this.backdropImage = javax.microedition.lcdui.Image.createImage("/bg2.png");
            javax.microedition.lcdui.Image topSheet =
                    javax.microedition.lcdui.Image.createImage("/top.png");
            // The top bar sheet holds two frames stacked vertically, which drawGame alternates on
            // each running frame.
            topBar = new Sprite(topSheet, topSheet.getWidth(), topSheet.getHeight() / 2);

	    // A failure in this inner block leaves the sprites not yet built at null but keeps the
	    // images loaded above.
	    try {
		popUpImage = javax.microedition.lcdui.Image.createImage("/PopUp.png");
		rainTop = new Sprite(javax.microedition.lcdui.Image.createImage("/Rain2.png"), javax.microedition.lcdui.Image.createImage("/Rain2.png").getWidth(), javax.microedition.lcdui.Image.createImage("/Rain2.png").getHeight());
		rainBottom = new Sprite(javax.microedition.lcdui.Image.createImage("/Rain2.png"), javax.microedition.lcdui.Image.createImage("/Rain2.png").getWidth(), javax.microedition.lcdui.Image.createImage("/Rain2.png").getHeight());
                     javax.microedition.lcdui.Image flameSheet =
                    javax.microedition.lcdui.Image.createImage("/jet.png");
                // Jet and speed-up sheets hold two frames side by side; the player sheet holds
                // four.
                jet = new Sprite(flameSheet, flameSheet.getWidth() / 2, flameSheet.getHeight());
		javax.microedition.lcdui.Image spdBoostSheet =
                    javax.microedition.lcdui.Image.createImage("/speedUP.png");
                speedUp = new Sprite(spdBoostSheet, spdBoostSheet.getWidth() / 2, spdBoostSheet.getHeight());
               javax.microedition.lcdui.Image actorSheet =
                    javax.microedition.lcdui.Image.createImage("/player.png");
                player = new Sprite(actorSheet, actorSheet.getWidth() / 4, actorSheet.getHeight());
                // A second sprite from the same sheet, kept in step with the player, so it can
                // keep the whole frame as its collision box while the player's box is trimmed in
                // startLevel.
                playerHitbox = new Sprite(actorSheet, actorSheet.getWidth() / 4, actorSheet.getHeight());
	    } catch (Exception e) {
		e.printStackTrace();
	    }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            
            // Reads every record, expecting the last two to be the score and the flag in the order
            // saveProgress writes them.
            engine.open("HighScore");
            objectList = engine.readAll();
            engine.close();
            if (objectList.size() > 0) {
                score = Integer.parseInt(objectList.elementAt(objectList.size() - 2).toString());
                highScoreFlag = Integer.parseInt(objectList.elementAt(objectList.size() - 1).toString());
		// The store is deleted after loading; saveProgress recreates it.
		RecordStoreHelper.deleteStore("HighScore");
		objectList.removeAllElements();
            }
            // On an empty store score keeps its inherited value, which also becomes savedHigh.
            savedHigh = score;
        } catch (Exception e2) {
            System.out.println("read score error");
        }
        
    }

    /**
     * Loads the in-game music and the pickup sound through GameView's loaders.
     */
    public final void initResources() {
        loadMusic("ingame_snail.mid");
        loadSfx("pick.mid");
    }

    // Random value from 5 to 34.
    private int randomOffset() {
	    // nextInt() may be negative, so the remainder lies in -29..29 and abs folds it to 0..29
	    // before the shift.
	    return Math.abs(randomGen.nextInt() % 30) + 5;
    }

    /**
     * Builds and places all 15 platform pieces below the screen; while sideLock is on the existing
     * sprites are reused and only repositioned. Each piece's failure is caught and printed, so one
     * bad image does not stop the others.
     */
    public final void createObstacles() {

       
	
        for (int i = 0; i < obstacles.length; i++) {
	    try {
		   // Ranges 0 to 4; only 4 picks the wide gap, about one draw in five.
		   int tempSeed = Math.abs(randomGen.nextInt() % 5);

		   if(i<10) {
			    if(!sideLock) {
				obstacles[i] = new Sprite(javax.microedition.lcdui.Image.createImage("/B04.png"), javax.microedition.lcdui.Image.createImage("/B04.png").getWidth(), javax.microedition.lcdui.Image.createImage("/B04.png").getHeight());
			    }
			   if(i<5) {
				// First pieces start off the left edge, between -170 and -25, one rowGap apart
				// from one rowGap below the bottom edge; with height 320 and rowGap 74 row 0
				// starts at y 394 and row 4 at 690.
				obstacles[i].setPosition(-5*randomOffset(), getHeight()+(rowGap*i)+rowGap);
			    }
			   else {
				if(tempSeed > 3) {
					// Wide case: the second piece begins three quarters of a width after the first
					// ends, so a width of 80 gives a 60-pixel gap.
					obstacles[i].setPosition(obstacles[i-5].getX()+obstacles[i-5].getWidth()+((3*obstacles[i-5].getWidth())/4), getHeight()+(rowGap*(i-5))+rowGap);
				}
				else {
					// Narrow case: 2w/4 - w/4, so with width 80 the gap is 40 - 20 = 20 pixels.
					obstacles[i].setPosition(obstacles[i-5].getX()+obstacles[i-5].getWidth()+((2*obstacles[i-5].getWidth())/4)-(obstacles[i-5].getWidth()/4), getHeight()+(rowGap*(i-5))+rowGap);
				}
			    }
			}
			else {
			    if(!sideLock) {
				obstacles[i] = new Sprite(javax.microedition.lcdui.Image.createImage("/B05.png"), javax.microedition.lcdui.Image.createImage("/B05.png").getWidth(), javax.microedition.lcdui.Image.createImage("/B05.png").getHeight());
			    }
			    // The third piece sits a quarter width after the first, inside the wide gap, and
			    // is shown only when its second piece took the wide position.
			    obstacles[i].setPosition(obstacles[i-10].getX()+obstacles[i-10].getWidth()+(obstacles[i-10].getWidth()/4), getHeight()+(rowGap*(i-10))+rowGap);
			    if(obstacles[i-5].getX() == obstacles[i-10].getX()+obstacles[i-10].getWidth()+((3*obstacles[i-10].getWidth())/4)) {
				obstacles[i].setVisible(true);
			    }
			    else {
				obstacles[i].setVisible(false);
			    }
			}
	    } catch (Exception e) {
		e.printStackTrace();
	    }
        }
    }

    /**
     * Places the top bar, player, hitbox and rain for a new run and hides the boost sprites; if
     * the constructor's sprites are missing, the exception is printed.
     */
    public final void startLevel() {
       
	try {
		topBar.setPosition(0,0);
		player.setVisible(true);
		// The snail starts one pixel under the top bar, below the game-over line, so it must fall
		// before a platform can lift it back into the bar.
		player.setPosition(player.getWidth(),topBar.getHeight()+1);
		playerHitbox.setPosition(player.getX(),player.getY());
		speedUp.setVisible(false);
		jet.setVisible(false);
		rainTop.setPosition(0,-getHeight());
		// The two rain sprites are stacked one above the other, both above the screen, so drawGame
		// can leapfrog them into a continuous fall.
		rainBottom.setPosition(rainTop.getX(),rainTop.getY() - rainTop.getHeight());
		// The player's platform box starts 40 pixels in from the left and 30 down from the top;
		// the hitbox keeps the full frame.
		player.defineCollisionRectangle(40,30,player.getWidth()-40,player.getHeight());
		gameOver = false; // a step of the game loop may have seen the snail still in the top bar
	    } catch (Exception e) {
		System.out.println("image isssue");
		e.printStackTrace();
	    }

    }

    /**
     * Creates all 25 coins hidden from a four-frame sheet; drawCoins shows them when their row
     * reaches the top edge. One failure skips the rest of the loop.
     */
    public final void createCoins() {
        
	
	try {
		for (int i = 0; i < coins.length; i++) {
			  coins[i] = new Sprite(javax.microedition.lcdui.Image.createImage("/coin.png"), javax.microedition.lcdui.Image.createImage("/coin.png").getWidth()/4, javax.microedition.lcdui.Image.createImage("/coin.png").getHeight());
			  coins[i].setVisible(false);
			}
		}
		catch(Exception e) {
			System.out.println("coin gen errolr");
		}
    }
    
    /**
     * Keeps each row's five coins sitting on its first platform piece, then paints them and checks
     * pickups against the hitbox. It also places and animates the speed-up pickup, which rides on
     * row 0.
     */
    private void drawCoins(Graphics graphics) {
       
	
	for (int i = 0; i < coins.length; i++) {
		if((i < 5)) {
			// While the row's first piece is at or above the top edge the coins are laid out anew
			// each frame: coin 0 one coin width from the left, each next one a coin width plus 5
			// to 34 pixels further right, with a random frame.
			if(obstacles[0].getY() <= 0) {
				if(i == 0) {
					coins[i].setPosition(coins[i].getWidth(), obstacles[0].getY() - coins[i].getHeight());
				}
				else {
					coins[i].setPosition(coins[i-1].getX()+coins[i].getWidth()+randomOffset(), obstacles[0].getY() - coins[i].getHeight());
					// Every fifth recycle of row 0 spawns the speed-up above that row; on a
					// 240-pixel-wide screen its x is 6 times 5..34, so 30 to 204.
					if(stepCount>0 && stepCount%5 == 0) {
						stepCount = 0;
						speedUp.setPosition((getWidth()/40)*randomOffset(),obstacles[0].getY() - speedUp.getHeight());
						speedUp.setVisible(true);
					}
				}
			  coins[i].setVisible(true);
			  coins[i].setFrame(Math.abs(randomGen.nextInt() % 4));
			}
			else {
				// Below the top edge the coins only follow the row's height, keeping the x chosen
				// last time.
				coins[i].setPosition(coins[i].getX(), obstacles[0].getY() - coins[i].getHeight());
				// The speed-up follows row 0 the same way; this branch runs for each of coins 0 to
				// 4, so it advances five frames per call while play is on.
				speedUp.setPosition(speedUp.getX(),obstacles[0].getY() - speedUp.getHeight());
				if(!gameOver) {
					speedUp.nextFrame();
				}
			}
		}
		else if((i > 4 && i < 10)) {
			// Same layout for row 1, and below for rows 2 to 4, each on its own first piece.
			if(obstacles[1].getY() <= 0) {
				if(i == 5) {
					coins[i].setPosition(coins[i].getWidth(), obstacles[1].getY() - coins[i].getHeight());
				}
				else {
					coins[i].setPosition(coins[i-1].getX()+coins[i].getWidth()+randomOffset(), obstacles[1].getY() - coins[i].getHeight());
				}
			  coins[i].setVisible(true);
			  coins[i].setFrame(Math.abs(randomGen.nextInt() % 4));
			}
			else {
				coins[i].setPosition(coins[i].getX(), obstacles[1].getY() - coins[i].getHeight());
			}
		}
		else if((i > 9 && i < 15)) {
			if(obstacles[2].getY() <= 0) {
				if(i == 10) {
					coins[i].setPosition(coins[i].getWidth(), obstacles[2].getY() - coins[i].getHeight());
				}
				else {
					coins[i].setPosition(coins[i-1].getX()+coins[i].getWidth()+randomOffset(), obstacles[2].getY() - coins[i].getHeight());
				}
			  coins[i].setVisible(true);
			  coins[i].setFrame(Math.abs(randomGen.nextInt() % 4));
			}
			else {
				coins[i].setPosition(coins[i].getX(), obstacles[2].getY() - coins[i].getHeight());
			}
		}
		else if((i > 14 && i < 20)) {
			if(obstacles[3].getY() <= 0) {
				if(i == 15) {
					coins[i].setPosition(coins[i].getWidth(), obstacles[3].getY() - coins[i].getHeight());
				}
				else {
					coins[i].setPosition(coins[i-1].getX()+coins[i].getWidth()+randomOffset(), obstacles[3].getY() - coins[i].getHeight());
				}
			  coins[i].setVisible(true);
			  coins[i].setFrame(Math.abs(randomGen.nextInt() % 4));
			}
			else {
				coins[i].setPosition(coins[i].getX(), obstacles[3].getY() - coins[i].getHeight());
			}
		}
		else if((i > 19 && i < 25)) {
			if(obstacles[4].getY() <= 0) {
				if(i == 20) {
					coins[i].setPosition(coins[i].getWidth(), obstacles[4].getY() - coins[i].getHeight());
				}
				else {
					coins[i].setPosition(coins[i-1].getX()+coins[i].getWidth()+randomOffset(), obstacles[4].getY() - coins[i].getHeight());
				}
			  coins[i].setVisible(true);
			  coins[i].setFrame(Math.abs(randomGen.nextInt() % 4));
			}
			else {
				coins[i].setPosition(coins[i].getX(), obstacles[4].getY() - coins[i].getHeight());
			}
		}
		
		// animTick is 0 once every three frames, so coins spin at a third of the frame rate.
		if(animTick == 0) {
			if(!gameOver) {
				coins[i].nextFrame();
			}
		}
		coins[i].paint(graphics);
		
		// rectangles: MicroEmulator's pixel-level test throws for any frame of a sprite strip but the first
		if (playerHitbox.collidesWith(coins[i], false)) {
                      coins[i].setVisible(false);
		      baseScore += 5;
                 }
		
		// Taking the speed-up moves the snail to screen centre and turns on sideLock, which
		// doubles scrolling and suspends falling, landing, steering and the game-over test until
		// boostTimer runs out.
		if (playerHitbox.collidesWith(speedUp, false)) {
                      speedUp.setVisible(false);
		      player.setPosition(getWidth()/2,getHeight()/2);
		      sideLock = true;
                 }
	}
    }

    /**
     * Advances and paints one frame: backdrop, scrolling and recycled platforms, sway, the snail's
     * fall and landing, coins, steering, high-score hint, top bar, rain, score text and the
     * game-over pop-up. While gameOver is set, movement and animation stop but the frame is still
     * drawn.
     */
    public final void drawGame(Graphics graphics) {
       
	
	try {
		playerHitbox.paint(graphics);
		if(!gameOver) {
			topBar.nextFrame();
		}
		// Anchor 33 is BOTTOM|HCENTER, so the backdrop's bottom edge sits at the screen bottom
		// plus scrollOffset2, and a rising offset moves the image down.
		graphics.drawImage(backdropImage, getWidth()/2, getHeight()+scrollOffset2, 33);
		 for (int i = 0; i < obstacles.length; i++) {
		    if(!gameOver) {
			    
			    // This check runs once per piece, so boostTimer gains 15 a frame during a boost
			    // and passes 1000 after about 67 frames.
			    if(boostTimer > 1000) {
				sideLock = false;
				boostTimer = 0;
			    }
			    else if(sideLock) {
				boostTimer++;
			    }
			    
			    if(!sideLock) {
				// Platforms rise 10 pixels a frame, or 20 during a boost.
				obstacles[i].move(0, -10);
			    }
			    else {
				obstacles[i].move(0, -20);
			    }
			    
			    
		        // splashDone is false for the first frame after prepareLevel and set true below,
		        // so recycling starts from the second frame.
		        if (splashDone) {
				    // Recycle a row that has scrolled off the top to below the lowest row
				    if ((obstacles[0].getY() + obstacles[0].getHeight()) < 0) {
					obstacles[0].setVisible(true);
					// Row 0 goes one rowGap under row 4, and each other row one under the row
					// before it, so spacing stays even; only one first piece is recycled per pass,
					// and the check repeats for each of the 15 pieces.
					obstacles[0].setPosition(-5*randomOffset(), obstacles[4].getY() + rowGap);
					if(!sideLock) {
					    // Each recycle outside a boost scores 1; only row 0 also counts toward the
					    // speed-up spawn.
					    bonusScore += 1;
					    stepCount += 1;
					}
					// The backdrop shifts one pixel when a recycle leaves bonusScore on a multiple
					// of 10; row 0 caps the shift by the backdrop and screen heights, the other
					// rows at 155.
					if(scrollOffset2 < backdropImage.getHeight()-getHeight()-5 && bonusScore%10==0 && bonusScore > 1) {
					    scrollOffset2 += 1;
					    System.out.println("score1              "+bonusScore);
					}
				    }
				    else if ((obstacles[1].getY() + obstacles[1].getHeight()) < 0) {
					obstacles[1].setVisible(true);
					obstacles[1].setPosition(-5*randomOffset(), obstacles[0].getY() + rowGap);
					if(!sideLock) {
					    bonusScore += 1;
					}
					
					if(scrollOffset2 < 155 && bonusScore%10==0 && bonusScore > 1) {
					    scrollOffset2 += 1;
					    System.out.println("score1              "+bonusScore);
					}
				    }
				    else if ((obstacles[2].getY() + obstacles[2].getHeight()) < 0) {
					obstacles[2].setVisible(true);
					obstacles[2].setPosition(-5*randomOffset(), obstacles[1].getY() + rowGap);
					if(!sideLock) {
					    bonusScore += 1;
					}
					if(scrollOffset2 < 155 && bonusScore%10==0 && bonusScore > 1) {
					    scrollOffset2 += 1;
					    System.out.println("score1              "+bonusScore);
					}
				    }
				    else if ((obstacles[3].getY() + obstacles[3].getHeight()) < 0) {
					obstacles[3].setVisible(true);
					obstacles[3].setPosition(-5*randomOffset(), obstacles[2].getY() + rowGap);
					if(!sideLock) {
					    bonusScore += 1;
					}
					if(scrollOffset2 < 155 && bonusScore%10==0 && bonusScore > 1) {
					    scrollOffset2 += 1;
					    System.out.println("score1              "+bonusScore);
					}
				    }
				    else if ((obstacles[4].getY() + obstacles[4].getHeight()) < 0) {
					obstacles[4].setVisible(true);
					obstacles[4].setPosition(-5*randomOffset(), obstacles[3].getY() + rowGap);
					if(!sideLock) {
					    bonusScore += 1;
					}
					if(scrollOffset2 < 155 && bonusScore%10==0 && bonusScore > 1) {
					    scrollOffset2 += 1;
					    System.out.println("score1              "+bonusScore);
					}
				    }


				    // Second pieces are recycled beside their row's first piece at the same
				    // height, with the same one-in-five wide or narrow choice as createObstacles.
				    if ((obstacles[5].getY() + obstacles[5].getHeight()) < 0) {
					int tempSeed = Math.abs(randomGen.nextInt() % 5);
					obstacles[5].setVisible(true);
					obstacles[10].setVisible(true);
					if(tempSeed > 3) {
						obstacles[5].setPosition(obstacles[0].getX()+obstacles[0].getWidth()+((3*obstacles[0].getWidth())/4), obstacles[0].getY());
						// In the wide case the third piece is moved into the gap, a quarter width
						// after the first piece.
						obstacles[10].setPosition(obstacles[0].getX()+obstacles[0].getWidth()+((1*obstacles[0].getWidth())/4), obstacles[0].getY());
					}
					else {
						obstacles[5].setPosition(obstacles[0].getX()+obstacles[0].getWidth()+((2*obstacles[0].getWidth())/4)-(obstacles[0].getWidth()/4), obstacles[0].getY());
						
					}
				    }
				    else if ((obstacles[6].getY() + obstacles[6].getHeight()) < 0) {
					int tempSeed = Math.abs(randomGen.nextInt() % 5);
					obstacles[6].setVisible(true);
					obstacles[11].setVisible(true);
					if(tempSeed > 3) {
						obstacles[6].setPosition(obstacles[1].getX()+obstacles[1].getWidth()+((3*obstacles[1].getWidth())/4), obstacles[1].getY());
						obstacles[11].setPosition(obstacles[1].getX()+obstacles[1].getWidth()+((1*obstacles[1].getWidth())/4), obstacles[1].getY());
					}
					else {
						obstacles[6].setPosition(obstacles[1].getX()+obstacles[1].getWidth()+((2*obstacles[1].getWidth())/4)-(obstacles[1].getWidth()/4), obstacles[1].getY());
					}
				    }
				    else if ((obstacles[7].getY() + obstacles[7].getHeight()) < 0) {
					int tempSeed = Math.abs(randomGen.nextInt() % 5);
					obstacles[7].setVisible(true);
					obstacles[12].setVisible(true);
					if(tempSeed > 3) {
						obstacles[7].setPosition(obstacles[2].getX()+obstacles[2].getWidth()+((3*obstacles[2].getWidth())/4), obstacles[2].getY());
						obstacles[12].setPosition(obstacles[2].getX()+obstacles[2].getWidth()+((1*obstacles[2].getWidth())/4), obstacles[2].getY());
					}
					else {
						obstacles[7].setPosition(obstacles[2].getX()+obstacles[2].getWidth()+((2*obstacles[2].getWidth())/4)-(obstacles[2].getWidth()/4), obstacles[2].getY());
					}
				    }
				    else if ((obstacles[8].getY() + obstacles[8].getHeight()) < 0) {
					int tempSeed = Math.abs(randomGen.nextInt() % 5);
					obstacles[8].setVisible(true);
					obstacles[13].setVisible(true);
					if(tempSeed > 3) {
						obstacles[8].setPosition(obstacles[3].getX()+obstacles[3].getWidth()+((3*obstacles[3].getWidth())/4), obstacles[3].getY());
						obstacles[13].setPosition(obstacles[3].getX()+obstacles[3].getWidth()+((1*obstacles[3].getWidth())/4), obstacles[3].getY());
					}
					else {
						obstacles[8].setPosition(obstacles[3].getX()+obstacles[3].getWidth()+((2*obstacles[3].getWidth())/4)-(obstacles[3].getWidth()/4), obstacles[3].getY());
					}
				    }
				    else if ((obstacles[9].getY() + obstacles[9].getHeight()) < 0) {
					int tempSeed = Math.abs(randomGen.nextInt() % 5);
					obstacles[10].setVisible(true);
					obstacles[14].setVisible(true);
					if(tempSeed > 3) {
						obstacles[9].setPosition(obstacles[4].getX()+obstacles[4].getWidth()+((3*obstacles[4].getWidth())/4), obstacles[4].getY());
						obstacles[14].setPosition(obstacles[4].getX()+obstacles[4].getWidth()+((1*obstacles[4].getWidth())/4), obstacles[4].getY());
					}
					else {
						obstacles[9].setPosition(obstacles[4].getX()+obstacles[4].getWidth()+((2*obstacles[4].getWidth())/4)-(obstacles[4].getWidth()/4), obstacles[4].getY());
					}
				    }


                }
		  
			}
			obstacles[i].paint(graphics);
		 }

		// Rows start swaying sideways as the score grows
		if(!gameOver) {
			if(bonusScore > 30) {
				    // swayPhase advances only here, so rows sway only once bonusScore passes 30: 3
				    // pixels right while it is under 50, left from 50 to 99, and no move on the
				    // frame it wraps to 0.
				    swayPhase += 1;
				    if(swayPhase < 50) {
					    obstacles[0].move(3, 0);
					    obstacles[5].move(3, 0);
					    obstacles[10].move(3, 0);
				    }
				    else if(swayPhase >= 50 && swayPhase < 100) {
					    obstacles[0].move(-3, 0);
					    obstacles[5].move(-3, 0);
					    obstacles[10].move(-3, 0);
				    }
				    else {
					    swayPhase = 0;
				    }
			}
			// Further rows join at 60, 90, 120 and 150 on the same phase; rows 2 and 1 move
			// opposite to row 0, and row 1 by 4 pixels.
			if(bonusScore > 60) {
				    if(swayPhase < 50) {
					    obstacles[2].move(-3, 0);
					    obstacles[7].move(-3, 0);
					    obstacles[12].move(-3, 0);
				    }
				    else if(swayPhase >= 50 && swayPhase < 100) {
					    obstacles[2].move(3, 0);
					    obstacles[7].move(3, 0);
					    obstacles[12].move(3, 0);
				    }
			}
			if(bonusScore > 90) {
				    if(swayPhase < 50) {
					    obstacles[4].move(3, 0);
					    obstacles[9].move(3, 0);
					    obstacles[14].move(3, 0);
				    }
				    else if(swayPhase >= 50 && swayPhase < 100) {
					    obstacles[4].move(-3, 0);
					    obstacles[9].move(-3, 0);
					    obstacles[14].move(-3, 0);
				    }
			}
			if(bonusScore > 120) {
				    if(swayPhase < 50) {
					    obstacles[3].move(3, 0);
					    obstacles[8].move(3, 0);
					    obstacles[13].move(3, 0);
				    }
				    else if(swayPhase >= 50 && swayPhase < 100) {
					    obstacles[3].move(-3, 0);
					    obstacles[8].move(-3, 0);
					    obstacles[13].move(-3, 0);
				    }
			}
			if(bonusScore > 150) {
				    if(swayPhase < 50) {
					    obstacles[1].move(-4, 0);
					    obstacles[6].move(-4, 0);
					    obstacles[11].move(-4, 0);
				    }
				    else if(swayPhase >= 50 && swayPhase < 100) {
					    obstacles[1].move(4, 0);
					    obstacles[6].move(4, 0);
					    obstacles[11].move(4, 0);
				    }
			}
		}
		splashDone = true;

		if(!sideLock) {
		    // Game over once the player is pushed up into the top bar
		    if((player.getY() < topBar.getHeight()) && !gameOver) {
			      // score keeps the best total; resetting initialized lets the game-over block
			      // switch music once.
			      if(score < (baseScore+bonusScore)) {
				    score = baseScore+bonusScore;
				  }
				  gameOver = true;
				  initialized = 0;
		    }

		    if(!gameOver) {
			    // The first piece in index order that the trimmed player box touches, with its top
			    // no lower than the screen bottom, carries the snail: its bottom is set 5 pixels
			    // into the piece so it rides upward. Hidden third pieces never match, since
			    // collidesWith ignores invisible sprites.
			    if((player.collidesWith(obstacles[0], false) && obstacles[0].getY() <= getHeight())) {
				player.setPosition(player.getX(),obstacles[0].getY() - player.getHeight() + 5);
			    }
			    else if(player.collidesWith(obstacles[1], false) && obstacles[1].getY() <= getHeight()) {
				player.setPosition(player.getX(),obstacles[1].getY() - player.getHeight() + 5);
			    }
			    else if(player.collidesWith(obstacles[2], false) && obstacles[2].getY() <= getHeight()) {
				player.setPosition(player.getX(),obstacles[2].getY() - player.getHeight() + 5);
			    }
			    else if(player.collidesWith(obstacles[3], false) && obstacles[3].getY() <= getHeight()) {
				player.setPosition(player.getX(),obstacles[3].getY() - player.getHeight() + 5);
			    }
			    else if(player.collidesWith(obstacles[4], false) && obstacles[4].getY() <= getHeight()) {
				player.setPosition(player.getX(),obstacles[4].getY() - player.getHeight() + 5);
			    }
			    else if(player.collidesWith(obstacles[5], false) && obstacles[5].getY() <= getHeight()) {
				player.setPosition(player.getX(),obstacles[5].getY() - player.getHeight() + 5);
			    }
			    else if(player.collidesWith(obstacles[6], false) && obstacles[6].getY() <= getHeight()) {
				player.setPosition(player.getX(),obstacles[6].getY() - player.getHeight() + 5);
			    }
			    else if(player.collidesWith(obstacles[7], false) && obstacles[7].getY() <= getHeight()) {
				player.setPosition(player.getX(),obstacles[7].getY() - player.getHeight() + 5);
			    }
			    else if(player.collidesWith(obstacles[8], false) && obstacles[8].getY() <= getHeight()) {
				player.setPosition(player.getX(),obstacles[8].getY() - player.getHeight() + 5);
			    }
			    else if(player.collidesWith(obstacles[9], false) && obstacles[9].getY() <= getHeight()) {
				player.setPosition(player.getX(),obstacles[9].getY() - player.getHeight() + 5);
			    }
			    else if(player.collidesWith(obstacles[10], false) && obstacles[10].getY() <= getHeight()) {
				player.setPosition(player.getX(),obstacles[10].getY() - player.getHeight() + 5);
			    }
			    else if(player.collidesWith(obstacles[11], false) && obstacles[11].getY() <= getHeight()) {
				player.setPosition(player.getX(),obstacles[11].getY() - player.getHeight() + 5);
			    }
			    else if(player.collidesWith(obstacles[12], false) && obstacles[12].getY() <= getHeight()) {
				player.setPosition(player.getX(),obstacles[12].getY() - player.getHeight() + 5);
			    }
			    else if(player.collidesWith(obstacles[13], false) && obstacles[13].getY() <= getHeight()) {
				player.setPosition(player.getX(),obstacles[13].getY() - player.getHeight() + 5);
			    }
			    else if(player.collidesWith(obstacles[14], false) && obstacles[14].getY() <= getHeight()) {
				player.setPosition(player.getX(),obstacles[14].getY() - player.getHeight() + 5);
			    }
			    else {
				// With no support the snail falls 5 pixels a frame until its bottom reaches the
				// screen bottom.
				if((player.getY() + player.getHeight()) < getHeight()) {
				    player.move(0,5);
				}
			    }
		    }
		    
		    // Keeps the pickup hitbox on the snail; during a boost this step is skipped.
		    playerHitbox.setPosition(player.getX(),player.getY());
		}
		 
		drawCoins(graphics);
		jet.paint(graphics);
          player.paint(graphics);
	  speedUp.paint(graphics);
		if(!gameOver) {
		    // Direction flags stay set after a key press, since releases are ignored, so the snail
		    // keeps crawling 8 pixels a frame until it reaches an edge or the other key is
		    // pressed.
		    if(movingRight) {
			    if((player.getX() < (getWidth() -  player.getWidth()))) {
				    
				    if(!sideLock) {
					jet.setVisible(false);
					player.setTransform(Sprite.TRANS_NONE);
					playerHitbox.setTransform(Sprite.TRANS_NONE);
					// Sprite transforms turn about the reference pixel, which is the frame's
					// corner by default, so switching between mirrored and plain shifts the drawn
					// frame by about one width; the one-width step on a turn offsets that jump.
					if(turned && !sideLock) {
					    player.setPosition(player.getX()-player.getWidth(), player.getY());
					    playerHitbox.setPosition(player.getX(),player.getY());
					    turned = false;
					}
					
					if(!sideLock) {
					    player.setPosition(player.getX()+8, player.getY());
					    playerHitbox.setPosition(player.getX(),player.getY());
					}
				    }
				    else {
					// During a boost the snail does not move sideways; it is rotated, and the jet
					// flame is shown and animated just behind it.
					jet.setVisible(true);
					jet.setPosition(player.getX()-15, player.getY()+player.getHeight()-jet.getHeight());
					player.setTransform(Sprite.TRANS_ROT90);
					jet.nextFrame();
				    }
				    
			    }
		      }
		      else if(movingLeft) {
			    if(player.getX() > 0) {
				    
				    if(!sideLock) {
					jet.setVisible(false);
					player.setTransform(Sprite.TRANS_MIRROR);
					playerHitbox.setTransform(Sprite.TRANS_MIRROR);
					
					if(turned && !sideLock) {
					    player.setPosition(player.getX()+player.getWidth(), player.getY());
					    playerHitbox.setPosition(player.getX(),player.getY());
					    turned = false;
					}
					if(!sideLock) {
					    player.setPosition(player.getX()-8, player.getY());
					    playerHitbox.setPosition(player.getX(),player.getY());
					}
				    }
				    else {
					jet.setVisible(true);
					jet.setPosition(player.getX()-5, player.getY()+player.getHeight()-jet.getHeight());
					player.setTransform(Sprite.TRANS_MIRROR_ROT270);
					jet.nextFrame();
				    }
			    }
		      }
		      
		      playerHitbox.nextFrame();
		      player.nextFrame();
			animTick++;
		}
		
		
		// Shows the new-high-score message for 25 frames once this run beats the loaded score and
		// the flag is non-zero; saveProgress sets savedHigh to score, which ends the condition.
		if((savedHigh < score ) && highScoreFlag != 0 && hintTicks < 25) {
			hintTicks++;
			graphics.setColor(255,255,0);
			graphics.setFont(largeFont);
			graphics.drawString(messages[3], getWidth()/2, getHeight()/2, Graphics.TOP | Graphics.HCENTER);
		}

		
		
		// Wraps animTick from 3 back to 0 so drawCoins sees 0, 1 and 2.
		if(animTick > 0 && animTick%3==0) {
			animTick = 0;
		}
		topBar.paint(graphics);
		
		// The rain sprites leapfrog: whichever passes the bottom edge is put one screen height
		// above the other, and both fall 5 pixels a frame.
		if(rainTop.getY() > getHeight()) {
		    rainTop.setPosition(rainBottom.getX(),rainBottom.getY() - getHeight());
		}
		
		if(rainBottom.getY() > getHeight()) {
		    rainBottom.setPosition(rainTop.getX(),rainTop.getY() - getHeight());
		}
		
		rainTop.move(0,5);
		rainBottom.move(0,5);
		
		graphics.setColor(255,255,255);
		graphics.setFont(smallFont);
		// The running total is coin points plus rows passed.
		String text = ""+messages[14]+":"+(baseScore+bonusScore);
		graphics.drawString(text, getWidth()/2, -1, Graphics.TOP | Graphics.HCENTER);
		
		if(gameOver) {
			player.setVisible(false);
			if(score < (baseScore+bonusScore)) {
			    score = baseScore+bonusScore;
			}
			
			// initialized was cleared when the run ended, so the music swaps once and not on every
			// frame.
			if(initialized == 0) {
				stopMusic();
				playMenuMusic();
				initialized = 1;
			}
			// Called on every game-over frame, so the store is rewritten each frame while the
			// pop-up shows.
			saveProgress();
			graphics.drawImage(gameImage, getWidth()/2, getHeight()/2, Graphics.VCENTER | Graphics.HCENTER);
			graphics.drawImage(popUpImage, getWidth()/2, 2*topBar.getHeight(), Graphics.TOP | Graphics.HCENTER);
			graphics.setColor(255,0,0);
			graphics.setFont(largeFont);
			graphics.setColor(255, 255, 255);
			graphics.setFont(largeFont);
			text = ""+messages[14]+" :"+(baseScore+bonusScore);
			graphics.drawString(text, getWidth()/2, (getHeight()/2) - 15+topBar.getHeight(), Graphics.TOP | Graphics.HCENTER);
			text = ""+messages[3]+" :"+score;
			graphics.drawString(text, getWidth()/2, (getHeight()/2) + 15+topBar.getHeight(), Graphics.TOP | Graphics.HCENTER);
			graphics.setFont(smallFont);
		}
		
		
	    } catch(Exception exception) {
	    }
	// Drawn outside the try, so the buttons still appear if the frame above threw; retry sits
	// bottom left, placed using the back button's height.
	if(gameOver) {
		graphics.drawImage(backButtonImage, (getWidth()-backButtonImage.getWidth()), (getHeight()-backButtonImage.getHeight()), 0);
		graphics.drawImage(retryImage, 2, (getHeight()-backButtonImage.getHeight()), 0);
	}
	else {
		graphics.drawImage(pauseButtonImage, (getWidth()-pauseButtonImage.getWidth()), 0, 0);
	}
	
	rainTop.paint(graphics);
	rainBottom.paint(graphics);
	// score is kept as the best of itself and the running total.
	if(score < (baseScore+bonusScore)) {
	    score = baseScore+bonusScore;
	}
}
    /**
     * Resets flags, counters and both score parts for a new run and lays out the existing platform
     * sprites as createObstacles does, without creating any, so createObstacles must have run
     * first. Clearing splashDone holds off recycling for the first frame.
     */
    public final void prepareLevel() {
       
	splashDone = false;
	
	gameOver = false;
	sideLock = false;
	hintTicks = 0;
	stepCount = 0;
	swayPhase = 0;
	scrollOffset2 = 0;
	boostTimer = 0;
	movingRight = false;

	movingLeft = false;
	turned = false;
	baseScore = 0;
	bonusScore = 0;
	animTick  = 0 ;
	for (int i = 0; i < obstacles.length; i++) {
			    try {

				   int tempSeed = Math.abs(randomGen.nextInt() % 5);

				   if(i<10) {
					    if(i<5) {
						obstacles[i].setPosition(-5*randomOffset(), getHeight()+(rowGap*i)+rowGap);
					    }
					   else {
						if(tempSeed > 3) {
							obstacles[i].setPosition(obstacles[i-5].getX()+obstacles[i-5].getWidth()+((3*obstacles[i-5].getWidth())/4), getHeight()+(rowGap*(i-5))+rowGap);
						}
						else {
							obstacles[i].setPosition(obstacles[i-5].getX()+obstacles[i-5].getWidth()+((2*obstacles[i-5].getWidth())/4)-(obstacles[i-5].getWidth()/4), getHeight()+(rowGap*(i-5))+rowGap);
						}
					    }
					}
					else {
					    obstacles[i].setPosition(obstacles[i-10].getX()+obstacles[i-10].getWidth()+(obstacles[i-10].getWidth()/4), getHeight()+(rowGap*(i-10))+rowGap);
					    if(obstacles[i-5].getX() == obstacles[i-10].getX()+obstacles[i-10].getWidth()+((3*obstacles[i-10].getWidth())/4)) {
						obstacles[i].setVisible(true);
					    }
					    else {
						obstacles[i].setVisible(false);
					    }
					}
			    } catch (Exception e) {
				e.printStackTrace();
			    }
		}
    }
    
    /**
     * Starts the 100 ms repeating task only when no timer exists, after a delay of frameCounter
     * milliseconds, so repeated calls don't stack tasks.
     */
    public final void startTimer() {
	if (timer == null) {
	    timer = new Timer();
	    timerTask = new NoOpTimerTask(this);
	    timer.schedule(timerTask, frameCounter, 100);
	}
    }

    public final void stopTimer() {
	if (timer != null) {
	    // A cancelled java.util.Timer cannot be scheduled again, so the field is cleared and
	    // startTimer builds a new one.
	    timer.cancel();
	    timer = null;
	}
    }

    /**
     * Maps the right or 6 key and the left or 4 key to latched direction flags; nothing changes
     * while suspended, boosting or after game over. turned is set only on a real change of
     * direction, which tells drawGame to apply the one-width turn correction.
     */
    public final void handleKey(int key) {
	int gameAction = getGameAction(key);
	if (!suspended && !sideLock) {
		if ((gameAction == Canvas.RIGHT || key == Canvas.KEY_NUM6) && ! gameOver) {
		    if(!movingRight) {
			movingRight = true;
			turned = true;
			movingLeft = false;
		    }
		}
		
		if ((gameAction == Canvas.LEFT || key == Canvas.KEY_NUM4) && ! gameOver) {
		    if(!movingLeft) {
			movingLeft = true;
			turned = true;
			movingRight = false;
		    }
		}
	}
    }

	public final void handleKeyRepeated(int key) {
	}

	public final void handleKeyReleased(int key) {
     }

	/**
	 * Replaces the HighScore store with two records, score then the flag 1, the order the
	 * constructor reads back. savedHigh is updated so the new-high-score message stops.
	 */
	public final void saveProgress() {
		try {
			engine.open("HighScore");
			objectList = engine.readAll();
			engine.close();
			if(objectList.size() > 0) {
			    RecordStoreHelper.deleteStore("HighScore");
			}
			savedHigh = score;
			highScoreFlag = 1;
			engine.open("HighScore");
			engine.addRecord(String.valueOf(score));
			engine.addRecord(String.valueOf(highScoreFlag));
			engine.close();
		} catch (Exception e2) {
			System.out.println("write score error");
		}
	}
	
     /**
      * Calls the midlet's destroyApp and then notifyDestroyed, which still runs if destroyApp
      * throws.
      */
     public final void onGameEnd() {
	try {
	    midlet.destroyApp(false);
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
	midlet.notifyDestroyed();
    }
}
