/*
 * A two-player race screen in which each player rubs their own square on the screen. Move distance
 * adds to that player's score, the score decays every frame, and the first score past 20000 wins
 * the round. touchEvent and touchPositions turn touches into score and face changes. update runs
 * the countdown, face timers, decay, win detection and record keeping, and render draws everything
 * from that shared state. Native methods from the "ndksetup" library handle particles (emit,
 * sparkle) and per-frame native update and render, and updateDimensions lays both halves out from
 * the screen width.
 */
package com.calreza.HappyPooRace.android;

import android.view.MotionEvent;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class TestView implements IView {
	
	
	float timer=0;
	
	FullScreenQuad bg;
	SpriteInfo chocolateRainbow=new SpriteInfo();
	
	/**
	 * Per-player progress, clamped to 20000 on a win. score/5000 picks the sprite column and
	 * score*0.00005 the progress-bar fraction, so 10000 gives column 2 and a half-full bar.
	 */
	int score=0;
	int score2=0;
	/**
	 * winner is 0 until the first round ends, then 1 or 2. wins counts that player's consecutive
	 * wins and sets how many win markers render draws.
	 */
	int winner=0;
	int wins=0;
	
	boolean introTimer=false;
	/**
	 * introTime counts down from 2 seconds. introTimeCurrent is the fraction left in the current
	 * digit's step, and introTimeValue stops each digit's sound from replaying every frame.
	 */
	float introTime=0;
	float introTimeCurrent=0;
	int introTimeValue=0;
	String introTimeString="0";
	
	
	/**
	 * goTime is set to 1 when the countdown ends and then falls. finishedTimer climbs to 1 after a
	 * win, then graceTime counts up, and a touch restarts only once graceTime exceeds 2.
	 */
	float goTime=0;
	boolean finished=false;
	float finishedTimer=0;
	float graceTime=0;
	
	/**
	 * The whole seconds last written into timeString, so the string is rebuilt once per second,
	 * not once per frame.
	 */
	int stringTime=0;
	float soundTimer=0;
	float switchTimer=0;
	float blinkTime=0;
	float blinkTimer=0;
	/**
	 * Column in the face strip (face*400). 0 is idle, 2 is set while rubbing, 3 during a blink,
	 * and 4 and 1 alternate after a win.
	 */
	int face=0;
	int face2=0;
	float faceToggleTimer2=0;
	float blinkTime2=0;
	float blinkTimer2=0;
	float switchTimer2=0;
	float faceToggleTimer=0;
	
	String timeString="0:00";
	String finalTimeString="0:00.000";
	String recordTimeString="0:00.000";
	float elapsedTime=0;
	boolean started=false;
	boolean brokeRecord=false;
	
	CGPoint lastLocation=new CGPoint();
	CGPoint timePosition=CGPoint.make(160, 285);
	CGPoint introTimePosition=CGPoint.make(160, 190);
	CGPoint finalTimePosition=CGPoint.make(160, 320);
	CGPoint recordTimePosition=CGPoint.make(160, 280);
	CGRect pooRect=CGRect.make(40, 160, 240, 240);
	CGRect progressRect=CGRect.make(160, 50, 280, 30);
	CGPoint pooPosition=CGPoint.make(160, 170);
	CGPoint facePosition=CGPoint.make(160, 130);
	CGPoint polishPosition=CGPoint.make(160, 250);
	CGPoint polishPosition2=CGPoint.make(160, 250);
	CGPoint finishBubblePosition=CGPoint.make(160, 260);
	
	CGPoint pooPosition2=CGPoint.make(160, 170);
	CGPoint facePosition2=CGPoint.make(160, 130);	
	CGRect pooRect2=CGRect.make(40, 160, 240, 240);
	CGRect progressRect2=CGRect.make(160, 50, 280, 30);
	
	
	/**
	 * Set by updateDimensions to min(screenMaxX*0.45, 224)/240 and used to scale sprites, fonts
	 * and offsets.
	 */
	float bestScale=0.4f;
		
	SpriteInfo progressBar=new SpriteInfo();
	SpriteInfo polishText=new SpriteInfo();
	SpriteInfo polishText2=new SpriteInfo();
	SpriteInfo finishedText=new SpriteInfo();
	
	SpriteInfo progressBack=new SpriteInfo();
	SpriteInfo progressBorder=new SpriteInfo();
	
	SpriteInfo newRecord=new SpriteInfo();
	

	/**
	 * startup (native) runs before the quad and sprite regions are built, and setupView (native)
	 * runs after them. Each dimensions.set gives the x, y, width and height later passed to
	 * drawPartAtPoint.
	 */
	public TestView() {
		startup();
		CGRect bgr=CGRect.make(24, 2, 1024, 600);
		bg=new FullScreenQuad(
				GameController.getInstance().gameData.mainTexture,
				bgr);
		chocolateRainbow.dimensions.set(5,3,10,316);
		progressBar.dimensions.set(1226,2,560,60);
		progressBorder.dimensions.set(1226,62,560,60);
		progressBack.dimensions.set(1226,122,560,60);
		polishText.dimensions.set(1226,660,560,310);
		polishText2.dimensions.set(626,660,560,310);
		finishedText.dimensions.set(1226,200,560,440);
		newRecord.dimensions.set(0,1847,530,80);
		setupView();
		// Left false so that the first touch starts the countdown.
		started=false;
	}
	
	@Override
	public void resetView() {
	}

	@Override
	public void update(float interval) {
		// The native frame update runs before any of this view's timers advance.
		frameUpdate(interval);
		timer+=interval;
		if(timer>1) {
			timer=0;
		}
		if(introTimer) {
			introTime-=interval;
			// Dividing by 0.66 maps introTime 2..0 to t of about 3.03..0, so "3", "2" and "1" each
			// last 0.66 s. For example, introTime 1.0 gives t≈1.52, which shows "2" with
			// introTimeCurrent 0.52.
			float t=introTime/0.66f;
			if(t>2) {
				if(introTimeValue!=3) {
					introTimeString="3";
					introTimeValue=3;
					GameController.getInstance().gameData.playSound(7);
				}
				introTimeCurrent=t-(int)t;
			} else if(t>1) {
				if(introTimeValue!=2) {
					introTimeString="2";
					introTimeValue=2;
					GameController.getInstance().gameData.playSound(5);
				}
				introTimeCurrent=t-(int)t;
			} else if(t<=0) {
				// The countdown ends and goTime=1 starts the fade drawn in render.
				introTimer=false;
				goTime=1;
				GameController.getInstance().gameData.playSound(9);
			} else {
				if(introTimeValue!=1) {
					introTimeString="1";
					introTimeValue=1;
					GameController.getInstance().gameData.playSound(7);
				}
				introTimeCurrent=t-(int)t;
			}
			
		}
		if(goTime>0) {
			goTime-=interval;
		}
		
		soundTimer+=interval;
		switchTimer+=interval;
		switchTimer2+=interval;
		//player 1 blink
		blinkTimer-=interval;
		// Every 0.5 to 6.5 random seconds the face goes to 3 for 0.1 s. It switches only from 0
		// and restores only from 3, so rubbing and win faces are never overridden.
		if(blinkTimer<=0) {
			blinkTime=0.1f;
			blinkTimer=0.5f+(float)Math.random()*6;
		}
		if(blinkTime>0) {
			if(face==0) {
				face=3;
			}
			blinkTime-=interval;
		} else if(face==3) {
			face=0;
		}
		
		faceToggleTimer-=interval;
		// After a win the face alternates between 4 and 1 every 0.2 s until a touch resets it.
		if(face==4 && faceToggleTimer<0) {
			face=1;
			faceToggleTimer=0.2f;
		} else if(face==1 && faceToggleTimer<0) {
			face=4;
			faceToggleTimer=0.2f;
		}
		//player 2 blink
		blinkTimer2-=interval;
		if(blinkTimer2<=0) {
			blinkTime2=0.1f;
			blinkTimer2=0.5f+(float)Math.random()*6;
		}
		if(blinkTime2>0) {
			if(face2==0) {
				face2=3;
			}
			blinkTime2-=interval;
		} else if(face2==3) {
			face2=0;
		}

		faceToggleTimer2-=interval;
		if(face2==4 && faceToggleTimer2<0) {
			face2=1;
			faceToggleTimer2=0.2f;
		} else if(face2==1 && faceToggleTimer2<0) {
			face2=4;
			faceToggleTimer2=0.2f;
		}
		
		if(!finished) {
			// Time and decay run only after the first touch and once the countdown is over.
			if(started && !introTimer) {
				elapsedTime+=interval;
				if(stringTime!=(int)elapsedTime){
					stringTime=(int)elapsedTime;
					// For example, 75 elapsed seconds gives "1:15".
					timeString=String.format("%d:%02d",stringTime/60,stringTime%60);
				}
				// Player 1 is checked first, so if both pass 20000 in the same frame, player 1
				// wins. A repeat winner increments wins, and a new winner resets it to 1.
				if(score>20000 || score2>20000) {
					if(score>20000) {
						if(winner==1) {
							wins++;
						} else {
							wins=1;
							winner=1;
						}
						score=20000;
						face=4;
						face2=0;
					} else if(score2>20000) {
						if(winner==2) {
							wins++;
						} else {
							wins=1;
							winner=2;
						}
						score2=20000;
						face2=4;
						face=0;
					}
					GameController.getInstance().gameData.playSound(3);
					finished=true;
					// Milliseconds. For elapsedTime 83.4567, tim is 83456 and the string is
					// "1:23.456". The record is stored in milliseconds, and a lower value is
					// better.
					int tim=(int)(elapsedTime*1000f);
					finalTimeString=String.format("%d:%02d.%03d",stringTime/60, stringTime%60, tim%1000);
					if(tim<GameController.getInstance().gameData.record) {
						GameController.getInstance().gameData.record=tim;
						brokeRecord=true;
					} else
						brokeRecord=false;

					((HappyPooRace)GameController.getInstance().gameData.context).turdPolished();
					// For record 83456 this builds "=1:23.456".
					recordTimeString=String.format("=%d:%02d.%03d", GameController.getInstance().gameData.record/60000, (GameController.getInstance().gameData.record/1000)%60,GameController.getInstance().gameData.record%1000);
				} else {
					// Decay is 10% of the score per second, capped at 900 per second above 9000.
					// Because of the (int) cast, at interval 0.016 a score under 625 loses nothing
					// that frame.
					float drag=score*0.1f*interval;
					if(score>9000)
						drag=interval*900;
					int tempScore=score/5000;
					score-=(int)drag;
					if(score<0)
						score=0;
					// Dropping below a multiple of 5000 plays one of sounds 5 to 7, at most once
					// every 0.5 s per player.
					if(tempScore!=score/5000) {
						if(switchTimer>0.5f) {
	                    	GameController.getInstance().gameData.playSound(5+(int)(Math.random()*3));
	                    	switchTimer=0;
	                    }
					}
					drag=score2*0.1f*interval;
					if(score2>9000)
						drag=interval*900;
					tempScore=score2/5000;
					score2-=(int)drag;
					if(score2<0)
						score2=0;
					if(tempScore!=score2/5000) {
						if(switchTimer2>0.5f) {
	                    	GameController.getInstance().gameData.playSound(5+(int)(Math.random()*3));
							switchTimer2=0;
	                    }
					}
				}
			}
		} else {
			finishedTimer+=interval;
			// finishedTimer stops at 1, and sound 4 plays on the first frame after that because
			// graceTime is still 0.
			if(finishedTimer>1) {
				finishedTimer=1;
				if(graceTime==0)
					GameController.getInstance().gameData.playSound(4);
				graceTime+=interval;
				
			}
			// About 5% of frames add a sparkle at a random point within the middle 60% of the
			// winner's square. Any winner other than 1 uses player 2's square.
			if(Math.random()<0.05f) {
				if(winner==1)
					this.sparkle((float)(pooRect.origin.x+pooRect.size.width*0.2f+Math.random()*0.6f*pooRect.size.width),
							(float)(pooRect.origin.y+0.2f*pooRect.size.height+Math.random()*pooRect.size.height*0.6f));
				else
					this.sparkle((float)(pooRect2.origin.x+pooRect2.size.width*0.2f+Math.random()*0.6f*pooRect2.size.width),
							(float)(pooRect2.origin.y+0.2f*pooRect2.size.height+Math.random()*pooRect2.size.height*0.6f));
			}
			// The finish bubble moves over the winner's half, with the final and record times
			// placed below its centre, scaled by bestScale.
			if(winner==1)
				finishBubblePosition.x=GameController.getInstance().gameData.screenMaxX*0.25f;
			else if(winner==2)
				finishBubblePosition.x=GameController.getInstance().gameData.screenMaxX*0.75f;
			finalTimePosition.x=finishBubblePosition.x;
			recordTimePosition.x=finishBubblePosition.x;
			finalTimePosition.y=finishBubblePosition.y-15*bestScale;
			recordTimePosition.y=finishBubblePosition.y-45*bestScale;
		}
	}

	@Override
	public void render(GL10 gl) {
		
		// Draw order is background, finish arc, win markers, players and bars, then countdown,
		// timer or prompts, the native render and, last, the finish bubble.
		bg.render(gl);

		if(finished) {
			// finishedTimer squared eases the arc in as finishedTimer goes from 0 to 1.
			float tmr=finishedTimer*finishedTimer;
			GameController.getInstance().gameData.buffer.drawDonutSegment(CGPoint.make(GameController.getInstance().gameData.screenMaxX*0.5f,0.f),
					chocolateRainbow,
					50,
					(int)GameController.getInstance().gameData.screenMaxY,
					3.14, 0.0,tmr);
			GameController.getInstance().gameData.buffer.flushDrawBuffer(gl);
		}
		if(winner!=0) {
			// Markers stack 20 units apart starting from y 310, at the left edge for player 1 and
			// the right edge for player 2.
			CGPoint winLoc=CGPoint.make(10, 310);
			if(winner==2)
				winLoc.x=GameController.getInstance().gameData.screenMaxX-10;
			for(int i=0;i<wins;i++) {
				GameController.getInstance().gameData.buffer.drawPartAtPoint(winLoc, 1850, 300, 52, 52, 0.4f);
				winLoc.y-=20;
			}
		}
		int tempScore=score/5000;
		
		// Each score band of 5000 shifts the sprite column by 400, so a score of 12000 reads from
		// x 800.
		GameController.getInstance().gameData.buffer.drawPartAtPoint(pooPosition, tempScore*400, 1100, 400, 400, bestScale*0.6f);	
		GameController.getInstance().gameData.buffer.drawPartAtPoint(facePosition, face*400, 1600, 400, 160, bestScale*0.6f);	
		GameController.getInstance().gameData.buffer.drawPartAtPoint(CGPoint.make(pooPosition.x+60*bestScale, pooPosition.y+62*bestScale), 1, 941, 130, 120, bestScale*0.6f);
		
		tempScore=score2/5000;
		
		GameController.getInstance().gameData.buffer.drawPartAtPoint(pooPosition2, tempScore*400, 1100, 400, 400, bestScale*0.6f);	
		GameController.getInstance().gameData.buffer.drawPartAtPoint(facePosition2, face2*400, 1600, 400, 160, bestScale*0.6f);	
		GameController.getInstance().gameData.buffer.drawPartAtPoint(CGPoint.make(pooPosition2.x+60*bestScale, pooPosition2.y+62*bestScale), 131, 941, 130, 120, bestScale*0.6f);
		
		// The back, the score-cropped bar and then the border are drawn, so the border sits on
		// top.
		GameController.getInstance().gameData.buffer.drawCroppedPartAtPoint(progressRect.origin, progressRect.size, progressBack, CGPoint.make(1, 1), 0.5f);	
		GameController.getInstance().gameData.buffer.drawCroppedPartAtPoint(progressRect.origin, progressRect.size, progressBar, CGPoint.make(score*0.00005f, 1), 0.5f);	
		GameController.getInstance().gameData.buffer.drawCroppedPartAtPoint(progressRect.origin, progressRect.size, progressBorder, CGPoint.make(1, 1), 0.5f);	
		
		GameController.getInstance().gameData.buffer.drawCroppedPartAtPoint(progressRect2.origin, progressRect2.size, progressBack, CGPoint.make(1, 1), 0.5f);	
		GameController.getInstance().gameData.buffer.drawCroppedPartAtPoint(progressRect2.origin, progressRect2.size, progressBar, CGPoint.make(score2*0.00005f, 1), 0.5f);	
		GameController.getInstance().gameData.buffer.drawCroppedPartAtPoint(progressRect2.origin, progressRect2.size, progressBorder, CGPoint.make(1, 1), 0.5f);	
		
		// Flushed so that batched sprites are drawn before the gl colour and font calls below.
		GameController.getInstance().gameData.buffer.flushDrawBuffer(gl);
		if(introTimer || goTime>0) {
			if(introTimer) {
				// As t falls, introTimeCurrent goes from about 1 to 0 within each digit, so the
				// digit starts bright at scale 0.4 and dims to 0.4 while growing to 0.8. At 0.5
				// the colour is 0.7 and the scale 0.6.
				gl.glColor4f(0.4f+0.6f*introTimeCurrent, 0.4f+0.6f*introTimeCurrent, 0.4f+0.6f*introTimeCurrent, 0.4f+0.6f*introTimeCurrent);	
				GameController.getInstance().gameData.font.alignment=SimpleNumericBitmapFont.kSNBFAlignCenter;
				GameController.getInstance().gameData.font.fontScale=0.4f+0.4f*(1.f-introTimeCurrent);
				GameController.getInstance().gameData.font.drawString(gl, this.introTimeString, this.introTimePosition);
				gl.glColor4f(1, 1, 1, 1);
				GameController.getInstance().gameData.buffer.drawPartAtPoint(timePosition, 0, 620, 330, 160, 0.4f);
			} else {
				// Byte colours of 255*goTime fade the sprite while its scale grows from 0.3 to
				// 0.6. The timer text fades in over goTime's last 0.25 as 1-goTime*4.
				GameController.getInstance().gameData.buffer.color0=(byte)(255*goTime);
				GameController.getInstance().gameData.buffer.color1=(byte)(255*goTime);
				GameController.getInstance().gameData.buffer.color2=(byte)(255*goTime);
				GameController.getInstance().gameData.buffer.color3=(byte)(255*goTime);
				GameController.getInstance().gameData.buffer.drawPartAtPoint(introTimePosition, 0, 800, 330, 110, 0.3f*(1-goTime)+0.3f);
				
				GameController.getInstance().gameData.buffer.drawPartAtPoint(timePosition, 0, 620, 330, 160, 0.4f);
				if(goTime<0.25f) {
					gl.glColor4f(1-goTime*4, 1-goTime*4, 1-goTime*4, 1-goTime*4);	
					GameController.getInstance().gameData.font.alignment=SimpleNumericBitmapFont.kSNBFAlignCenter;
					GameController.getInstance().gameData.font.fontScale=0.66f;
					GameController.getInstance().gameData.font.drawString(gl, this.timeString,this.timePosition);
					gl.glColor4f(1, 1, 1, 1);
				}
				// -1 as a byte has the same bits as 255, which restores full colour.
				GameController.getInstance().gameData.buffer.color0=-1;
				GameController.getInstance().gameData.buffer.color1=-1;
				GameController.getInstance().gameData.buffer.color2=-1;
				GameController.getInstance().gameData.buffer.color3=-1;
				
			}	
			GameController.getInstance().gameData.buffer.flushDrawBuffer(gl);
		} else {
			if(started) {
				if(!finished) {
					GameController.getInstance().gameData.font.alignment=SimpleNumericBitmapFont.kSNBFAlignCenter;
					GameController.getInstance().gameData.font.fontScale=0.66f;
					GameController.getInstance().gameData.font.drawString(gl, this.timeString,this.timePosition);
				}
			} else {
				// Before the first touch, only the two prompt sprites are drawn.
				GameController.getInstance().gameData.buffer.drawPartAtPoint(polishPosition, polishText.dimensions.origin.x, polishText.dimensions.origin.y, polishText.dimensions.size.width, polishText.dimensions.size.height, bestScale*0.45f);
				GameController.getInstance().gameData.buffer.drawPartAtPoint(polishPosition2, polishText2.dimensions.origin.x, polishText2.dimensions.origin.y, polishText2.dimensions.size.width, polishText2.dimensions.size.height, bestScale*0.45f);
				GameController.getInstance().gameData.buffer.flushDrawBuffer(gl);
			}
		}

		
		this.frameRender();
		// In the first 0.25 s of graceTime, tmp=(graceTime*4)² goes from 0 to 1. This scales the
		// bubble about the screen centre and shifts it by a quarter screen width times (1-tmp),
		// its sign depending on the winner, with a y offset of -150*(1-tmp). At tmp=1 the
		// transform is the identity, and graceTime 0.125 gives tmp 0.25.
		if(finished && finishedTimer>=1) {
			if(graceTime<0.25f) {
				float tmp=graceTime*4;
				tmp=tmp*tmp;
				gl.glColor4f(tmp, tmp, tmp, tmp);
				
				gl.glPushMatrix();
				gl.glTranslatef(GameController.getInstance().gameData.screenMaxX*0.5f,
						GameController.getInstance().gameData.screenMaxY*0.5f, 0.f);
				gl.glScalef(tmp, tmp,1);
				gl.glTranslatef(-GameController.getInstance().gameData.screenMaxX*0.5f,
						-GameController.getInstance().gameData.screenMaxY*0.5f, 0.f);
				if(winner==1)
					gl.glTranslatef(GameController.getInstance().gameData.screenMaxX*0.25f*(1-tmp),
							-150*(1-tmp), 0);
				else
					gl.glTranslatef(-GameController.getInstance().gameData.screenMaxX*0.25f*(1-tmp),
							-150*(1-tmp), 0);
				GameController.getInstance().gameData.buffer.color0=(byte)(255*tmp);
				GameController.getInstance().gameData.buffer.color1=(byte)(255*tmp);
				GameController.getInstance().gameData.buffer.color2=(byte)(255*tmp);
				GameController.getInstance().gameData.buffer.color3=(byte)(255*tmp);
			}
			GameController.getInstance().gameData.buffer.drawPartAtPoint(finishBubblePosition, finishedText.dimensions.origin.x, finishedText.dimensions.origin.y, finishedText.dimensions.size.width, finishedText.dimensions.size.height, bestScale*0.45f);
			GameController.getInstance().gameData.buffer.flushDrawBuffer(gl);
			GameController.getInstance().gameData.font.alignment=SimpleNumericBitmapFont.kSNBFAlignCenter;
			GameController.getInstance().gameData.font.fontScale=0.66f*0.6f*bestScale;
			GameController.getInstance().gameData.font.drawString(gl, this.finalTimeString,this.finalTimePosition);
			// The stored record is shown as text unless this round set it, in which case the
			// record sprite is drawn.
			if(!brokeRecord) {
				GameController.getInstance().gameData.font.alignment=SimpleNumericBitmapFont.kSNBFAlignCenter;
				GameController.getInstance().gameData.font.fontScale=0.44f*0.6f*bestScale;
				GameController.getInstance().gameData.font.drawString(gl, this.recordTimeString,this.recordTimePosition);
			}
			else {
				GameController.getInstance().gameData.buffer.drawPartAtPoint(recordTimePosition, newRecord.dimensions.origin.x, newRecord.dimensions.origin.y, newRecord.dimensions.size.width, newRecord.dimensions.size.height, bestScale*0.4f);
				GameController.getInstance().gameData.buffer.flushDrawBuffer(gl);
			}
			// Uses the same graceTime test as the push above, and render never changes graceTime,
			// so each push is paired with a pop.
			if(graceTime<0.25f) {
				gl.glPopMatrix();
				gl.glColor4f(1,1, 1, 1);
				GameController.getInstance().gameData.buffer.color0=(byte)(255);
				GameController.getInstance().gameData.buffer.color1=(byte)(255);
				GameController.getInstance().gameData.buffer.color2=(byte)(255);
				GameController.getInstance().gameData.buffer.color3=(byte)(255);
			}
		}
	}

	@Override
	public void updateDimensions() {
		bg.updateScreenRect();
		// For screenMaxX 320, value is 144 and bestScale is 0.6. Wider screens stop at
		// 224/240≈0.933.
		float value=GameController.getInstance().gameData.screenMaxX*0.45f;
		if(value>224)
			value=224;
		bestScale=value/240;		
		facePosition.y=pooPosition.y-bestScale*50;
		// Both faces use pooPosition.y, so the two players share the same vertical layout.
		facePosition2.y=pooPosition.y-bestScale*50;
		progressRect.origin.y=pooPosition.y+5-value*0.5f;
		progressRect2.origin.y=pooPosition.y+5-value*0.5f;
		bg.texture=GameController.getInstance().gameData.mainTexture;
		// Touch squares have side value and are centred at x 0.25 and 0.75 of the screen width and
		// at y 170, matching the sprite positions.
		pooRect.origin.x=GameController.getInstance().gameData.screenMaxX*0.25f-value*0.5f;
		pooRect2.origin.x=GameController.getInstance().gameData.screenMaxX*0.75f-value*0.5f;
		pooRect.origin.y=170-value*0.5f;
		pooRect2.origin.y=170-value*0.5f;
		pooRect.size.height=value;
		pooRect.size.width=value;
		pooRect2.size.height=value;
		pooRect2.size.width=value;
		
		progressRect.origin.x=GameController.getInstance().gameData.screenMaxX*0.25f;
		this.progressRect2.origin.x=GameController.getInstance().gameData.screenMaxX*0.75f;
		timePosition.x=GameController.getInstance().gameData.screenMaxX*0.5f;
		introTimePosition.x=timePosition.x;
		pooPosition.x=GameController.getInstance().gameData.screenMaxX*0.25f;
		facePosition.x=GameController.getInstance().gameData.screenMaxX*0.25f;		
		pooPosition2.x=GameController.getInstance().gameData.screenMaxX*0.75f;
		facePosition2.x=GameController.getInstance().gameData.screenMaxX*0.75f;
		polishPosition.x=GameController.getInstance().gameData.screenMaxX*0.25f;
		polishPosition2.x=GameController.getInstance().gameData.screenMaxX*0.75f;
	}

	@Override
	public void shake() {
	}

	@Override
	public boolean goBack() {
		return false;
	}
	@Override
	public boolean getMenu() {
		return false;
	}
	@Override
	public void noLongerActive() {
	}

	
	void touchEndedAt(CGPoint location) {
	}
	
	void touchedAt(CGPoint location) {
		// The first touch starts the 2-second countdown.
		if(!started) {
			started=true;
			introTimer=true;
			introTime=2;
		}
		if(finished) {
			// After a win, touches are ignored until graceTime passes 2, at least 3 s after the
			// finish. A restart clears scores, time and faces but keeps winner, wins and started.
			if(graceTime>2) {
				finished=false;
				finishedTimer=0;
				score=0;
				score2=0;
				elapsedTime=0;
				graceTime=0;
				face=0;
				face2=0;
				introTimer=true;
				introTime=2;
				lastLocation.set(location);
			}
		} else {
			lastLocation.set(location);
		}
	}
	
	void touchMovedTo(CGPoint location) {
		// Particles appear only inside a player's square while racing, and only when the point
		// differs from lastLocation, which both players share.
		if(pooRect.containsPoint(location)) {
			if(!finished && !introTimer) {
				if(location.x!=lastLocation.x ||location.y!=lastLocation.y) {
					lastLocation.set(location);
			        this.emit(1, location.x, location.y);
				}
			}
		} else if(pooRect2.containsPoint(location)) {
			if(!finished && !introTimer) {
				if(location.x!=lastLocation.x ||location.y!=lastLocation.y) {
					lastLocation.set(location);
			        this.emit(1, location.x, location.y);
				}
			}
		}
	}

	
	void touchAborted() {
		
	}
	
	@Override
	public boolean touchEvent(CachedTouchEvent e) {
		switch(e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchedAt(e.location);
			break;
		case MotionEvent.ACTION_UP:
			touchEndedAt(e.location);
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with distance 0 is skipped. Above 0.5 it emits particles, and any positive
			// distance scores for the square containing it, player 1 first.
			if(e.distance>0) {
				if(e.distance>0.5f)
					touchMovedTo(e.location);
				if(!finished) {
					if(pooRect.containsPoint(e.location) && !introTimer) {			        
						// The rub sound needs a move over 50 and a random gap of 0.2 to 0.41 s
						// since the last one.
						if(e.distance>50 && soundTimer>0.2f+0.07f*(float)(Math.random()*3)) {
							GameController.getInstance().gameData.playSound((int)(Math.random()*2)+1);
							soundTimer=0;
						}	
						if(GameController.getInstance().gameData.screenFactor<0.3f)
							e.distance*=1.1f;
						int tempScore=score/5000;
						// The compound add truncates, so score 100 plus distance 37.8 gives 137.
						score+=e.distance;
						if(tempScore!=score/5000) {
							// Reaching a new band plays one of sounds 8 to 10, but only below band
							// 4, and it shares switchTimer's limit with the decay sound.
							if(score/5000<4 && switchTimer>0.4f) {
			                    GameController.getInstance().gameData.playSound(8+(int)(Math.random()*3));
								switchTimer=0;
			                }
						}
						face=2;
					} else if(pooRect2.containsPoint(e.location) && !introTimer) {
						if(e.distance>50 && soundTimer>0.2f+0.07f*(float)(Math.random()*3)) {
							GameController.getInstance().gameData.playSound((int)(Math.random()*2)+1);
							soundTimer=0;
						}	
						if(GameController.getInstance().gameData.screenFactor<0.3f)
							e.distance*=1.1f;
						int tempScore=score2/5000;
						score2+=e.distance;
						if(tempScore!=score2/5000) {
							if(score2/5000<4 && switchTimer2>0.4f) {
			                    GameController.getInstance().gameData.playSound(8+(int)(Math.random()*3));
			                    switchTimer2=0;
			                }
						}
						face2=2;
					}
				}
				// The distance is consumed so the same movement is not counted twice.
				e.distance=0.f;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			touchAborted();
			break;
		}	
		e.dirty=false;
		return true;
	}
	
	@Override
	public void touchPositions(List<CachedTouchEvent> list) {
		// Within one list, only the first touch inside each square keeps its distance. Later ones
		// are zeroed and cleared, so one finger scores per player.
		boolean t=false;
		boolean t2=false;
		for(CachedTouchEvent e: list) {
			if(pooRect2.containsPoint(e.location)) {
				if(!t2)
					t2=true;
				else {
					e.dirty=false;
					e.distance=0;
				}
			}
			if(pooRect.containsPoint(e.location)) {
				if(!t)
					t=true;
				else {
					e.dirty=false;
					e.distance=0;
				}
			}
		}
		// With no touch left in a square, the rubbing face 2 goes back to 0.
		if(!t && face==2) {
			face=0;
		}
		if(!t2 && face2==2) {
			face2=0;
		}
	}

	public void saveState() {
	}
	
    /**
     * Implemented in the native library that the static block below loads when the class
     * initialises, before any constructor calls startup.
     */
    private native void setupView();
    private native void startup();
    private native void frameUpdate(float time);
    private native void frameRender();
    private native void sparkle(float x, float y);

    private native void emit(int id, float x, float y);
    static {
        System.loadLibrary("ndksetup");
    }


}
