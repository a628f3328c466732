/*
 * Collects touch and accelerometer input as the platform reports it and hands it to a view when
 * processEvents is called. Touches are kept per pointer in touchEvents, converted into game
 * coordinates with y growing upward. The list is locked both in the touch callback and during
 * delivery, so a view never sees it half-updated. Accelerometer samples pass through a
 * two-threshold test that raises a one-shot shake flag, which processEvents delivers and then
 * clears.
 */
package com.calreza.HappyPooRace.android;

import android.hardware.SensorEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class InputSystem{
	
	private static final int SHAKE_THRESHOLD = 800;
	
	CGPoint location;
	
	IView processingView=null;

	/**
	 * True while a shake is in progress; a new shake is only reported after this drops back to
	 * false.
	 */
	boolean histeresisExcited;
	Vec3 lastAcceleration;
	double lowPassResults;	
	long lastUpdate=0;	
	/**
	 * Set by accelerometer and cleared by processEvents, so each shake reaches the view once.
	 */
	boolean shake;
	List <CachedTouchEvent> touchEvents = null;
	
	InputSystem() {
		touchEvents = new ArrayList<CachedTouchEvent>();
		lastUpdate = 0;
		shake = false;
		location = new CGPoint();
	}


	public boolean touchEvent(MotionEvent event) {
		int action = event.getAction();
			
		synchronized(touchEvents) {
			switch(action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_MOVE: {
				// A move event carries every pointer, so each tracked pointer is looked up by id,
				// its position refreshed and its travelled distance added up; the action is only
				// set again when the pointer actually moved.
				for(CachedTouchEvent cte:touchEvents) {
					int index = event.findPointerIndex(cte.pointerID);
					CGPoint lastLocation = CGPoint.make(cte.location.x, cte.location.y);
					
					// Scales raw pixels by screenFactor and subtracts from screenMaxY so y grows
					// upward, matching the projection that OpenGLRenderer sets up.
					cte.location.set(event.getX(index) * GameController.getInstance().gameData.screenFactor, GameController.getInstance().gameData.screenMaxY - event.getY(index) * GameController.getInstance().gameData.screenFactor);
					
					float diffX = cte.location.x - lastLocation.x;
					float diffY = cte.location.y - lastLocation.y;
					float distance = (float)Math.sqrt((diffX*diffX + diffY*diffY));
					cte.distance += distance;
					if (distance > 0) {
						cte.setAction(action & MotionEvent.ACTION_MASK);
					}
				}
				break;
			}
		
			case MotionEvent.ACTION_DOWN: 
			case MotionEvent.ACTION_POINTER_DOWN: {
				// Extracts which pointer went down from the packed action; for ACTION_DOWN this is
				// index 0.
				int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				int pointerId = event.getPointerId(pointerIndex);
				
				CachedTouchEvent cte = new CachedTouchEvent();
				
				cte.location.set(event.getX(pointerIndex) * GameController.getInstance().gameData.screenFactor, GameController.getInstance().gameData.screenMaxY - event.getY(pointerIndex) * GameController.getInstance().gameData.screenFactor);
				cte.pointerID = pointerId;
				cte.setAction(action & MotionEvent.ACTION_MASK);
				
				touchEvents.add(cte);
	                        
				break;
			}

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				// The last finger lifting, or a cancel, ends every touch, so all cached pointers
				// are dropped.
				touchEvents.clear();
				break;
			}
				
			case MotionEvent.ACTION_POINTER_UP: {
				int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				int pointerId = event.getPointerId(pointerIndex);
				
				CachedTouchEvent cachedEvent = null;
				// Only the lifted pointer's entry is removed; other fingers keep their cached
				// position and distance.
				for(CachedTouchEvent cte:touchEvents) {
					if (cte.pointerID == pointerId) {
						cachedEvent = cte;
						break;
					}
				}

				if (cachedEvent != null) {
					touchEvents.remove(cachedEvent);
				}
				
				break;
			}

			}
		}
		
		// Always reports the event as consumed.
		return true;
	}
	

	public void processEvents(IView view) {
		
		synchronized(touchEvents) {		
			// The view first gets the full list of current touches, then a separate call for each
			// touch flagged dirty.
			view.touchPositions(touchEvents);
		
			for(CachedTouchEvent event:touchEvents) {
				if(event.dirty) {
					view.touchEvent(event);
				}
			}
		}
		
		if (shake) {
			view.shake();
			shake = false;
		}
	}

	public void onSensorChanged(SensorEvent event) {
		Vec3 newValues = new Vec3();
		// Readings are scaled by 0.1 before the shake test, so the 0.7 threshold means a change of
		// more than 7 raw units on an axis.
		newValues.x = 0.1f * event.values[0];
		newValues.y = 0.1f * event.values[1];
		newValues.z = 0.1f * event.values[2];
		
		accelerometer(newValues);
	}
	
	void accelerometer(Vec3 acceleration) {
		// hysteresis: a shake starts above 0.7 and ends below 0.2
		if (lastAcceleration != null) {
			if (!histeresisExcited
					&& AccelerationIsShaking(lastAcceleration, acceleration,
							0.7)) {
				histeresisExcited = true;
				shake = true;
			} else if (histeresisExcited
					&& !AccelerationIsShaking(lastAcceleration, acceleration,
							0.2)) {
				histeresisExcited = false;
			}
		}
		lastAcceleration = new Vec3(acceleration);
	}

	/**
	 * Counts as shaking when at least two of the three axes changed by more than threshold since
	 * the last sample; deltas of 0.8, 0.9 and 0.1 pass at 0.7, while 0.8, 0.1 and 0.1 fail even
	 * though x alone exceeds it.
	 */
	static boolean AccelerationIsShaking(Vec3 last_accel,
			Vec3 this_accel, double threshold) {
		double deltaX = Math.abs(last_accel.x - this_accel.x);
		double deltaY = Math.abs(last_accel.y - this_accel.y);
		double deltaZ = Math.abs(last_accel.z - this_accel.z);

		return (deltaX > threshold && deltaY > threshold)
				|| (deltaX > threshold && deltaZ > threshold)
				|| (deltaY > threshold && deltaZ > threshold);
	}
}
