/*
 * Draws a switch whose bar sits in one of two opposite corners of a frame and can be dragged or
 * flung diagonally between them. A touch listener moves the bar directly through moveBar and
 * records its velocity. On release, a background thread posts onTimer to the handler every 50 ms;
 * onTimer accelerates the bar toward the nearer corner and calls moveBar again. moveBar clamps the
 * bar, lays out the bar and the over view by hand, and on reaching a corner calls updateState and
 * stopTimer. updateState changes the checked state and, after a short delay, posts the listener
 * call through the same handler.
 */
package VelneLor.android.view;

import VelneLor.android.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.FrameLayout;

/**
 * Slide Switch
 * 
 * State:
 *  CHECKED
 *  UN-CHECKED
 *  TOUCH
 *  NON-TOUCH
 *  
 * Event:
 *  TOUCH.DOWN
 *  TOUCH.MOVE
 *  TOUCH.UP
 */
public class CornerSwitch 
extends FrameLayout
implements Checkable {
	final static int m_width_bar = 100;
	final static int m_height_bar = 70;
	/**
	 * Added to each axis velocity on every timer tick. Velocity is in pixels per millisecond, so
	 * with m_interval the step grows by 0.05 * 50 = 2.5 pixels per tick.
	 */
	final static float m_accele = 0.05f;
	/**
	 * Milliseconds the timer thread sleeps between ticks, and the factor onTimer uses to turn
	 * velocity into a per-tick step.
	 */
	final static long m_interval = 50;
	
	/**
	 * Set by the gravity attribute. Left-bottom mode puts unchecked at bottom-left and checked at
	 * top-right; right-bottom mode puts unchecked at bottom-right and checked at top-left.
	 */
	final static int GRAVITY_LEFT_BOTTOM = 0;
	final static int GRAVITY_RIGHT_BOTTOM = 1;

	/**
	 * Set by the size attribute; selects which layout resource the constructor inflates.
	 */
	final static int SIZE_MOBILE = 0;
	final static int SIZE_TABLET = 1;

	///////////////////////////////////////////////////////////////////////////////
	public static interface OnCheckedChangeListener {
		void onCheckedChanged(CornerSwitch cs, boolean isChecked);
	}
	
	///////////////////////////////////////////////////////////////////////////////
	Handler m_handler;
	View m_view_under;
	View m_view_over;
	View m_view_bar;
	/**
	 * The running timer thread, or null when none runs, since stopTimer clears it.
	 */
	Thread m_thread;
	OnCheckedChangeListener m_listener;
	
	String m_text;
	boolean m_checked;
	
	/**
	 * Bar velocity in pixels per millisecond: set from the drag in the touch listener, grown by
	 * onTimer, and zeroed per axis by moveBar when that axis hits an edge.
	 */
	float m_x_add;
	float m_y_add;
	
	int m_gravity;
	int m_size;
	
	///////////////////////////////////////////////////////////////////////////////
	public CornerSwitch(Context context, AttributeSet attrs){
		super(context, attrs);
		m_handler = new Handler();
		m_x_add = 0.0f;
		m_y_add = 0.0f;
		m_gravity = GRAVITY_LEFT_BOTTOM;
		m_size = SIZE_MOBILE;
		
		TypedArray arr;
		// Any integer other than the constants makes the switches below throw AssertionError.
		arr = context.obtainStyledAttributes(attrs, R.styleable.CornerSwitch);
		m_gravity = arr.getInt(R.styleable.CornerSwitch_gravity,GRAVITY_LEFT_BOTTOM);
		m_size = arr.getInt(R.styleable.CornerSwitch_size,SIZE_MOBILE);
		arr.recycle();

		arr = context.obtainStyledAttributes(attrs, R.styleable.Switch);
		m_checked = arr.getBoolean(R.styleable.Switch_checked, false);
		m_text = arr.getString(R.styleable.Switch_text);
		arr.recycle();

		// layout
		LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		switch(m_size){
			case SIZE_MOBILE:
				factory.inflate(R.layout.corner_switch_mobile_layout, this);
				break;
			case SIZE_TABLET:
				factory.inflate(R.layout.corner_switch_tablet_layout, this);
				break;
			default:
				throw new AssertionError();
		}
		
		View v;
		FrameLayout.LayoutParams lp;

		v = findViewById(R.id.ViewUnder);
		// The under view fills the frame with the current state's background; the over view starts
		// at zero size and is only stretched by moveBar while the bar travels.
		lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		v.setLayoutParams(lp);
		m_view_under = v;
		
		v = findViewById(R.id.ViewOver);
		lp = new FrameLayout.LayoutParams(0,0);
		v.setLayoutParams(lp);
		m_view_over = v;
		
		///////////////////////////////////////////////////////////////////////////////
		if(m_checked){
			m_view_under.setBackgroundResource(R.drawable.slideswitch_bg_on);
			m_view_over.setBackgroundResource(R.drawable.slideswitch_bg_off);
		}
		else{
			m_view_under.setBackgroundResource(R.drawable.slideswitch_bg_off);
			m_view_over.setBackgroundResource(R.drawable.slideswitch_bg_on);
		}
		
		///////////////////////////////////////////////////////////////////////////////
		int gravity;
		switch(m_gravity){
			case GRAVITY_LEFT_BOTTOM:
				if(m_checked){
					gravity = Gravity.RIGHT | Gravity.TOP;
				}
				else{
					gravity = Gravity.LEFT | Gravity.BOTTOM;
				}
				break;
			case GRAVITY_RIGHT_BOTTOM:
				if(m_checked){
					gravity = Gravity.LEFT | Gravity.TOP;
				}
				else{
					gravity = Gravity.RIGHT | Gravity.BOTTOM;
				}
				break;
			default:
				throw new AssertionError();
		}
		
		///////////////////////////////////////////////////////////////////////////////
		Button b;
		b = (Button)findViewById(R.id.ButtonBar);
		
		// Gravity keeps the bar in the current state's corner during normal layout passes; moveBar
		// overrides this position by calling layout directly.
		lp = (FrameLayout.LayoutParams)b.getLayoutParams();
		lp.gravity = gravity;
		
		b.setLayoutParams(lp);
		b.setText(m_text);
		b.setOnTouchListener(m_listenerOnTouch);
		
		m_view_bar = b;
	}

	///////////////////////////////////////////////////////////////////////////////
	void moveBar(int x,int y){
		// cx_bar holds the bar's height and is used on the y axis; cy_bar holds its width and is
		// used on the x axis.
		int cx_bar = m_view_bar.getHeight();
		int cy_bar = m_view_bar.getWidth();
		
		int h = getHeight();
		int w = getWidth();
		
		// Largest top-left position that keeps the bar inside the frame; e.g. a 300 px wide frame
		// and a 100 px wide bar give x_max 200.
		int y_max = h - cx_bar;
		int x_max = w - cy_bar;
		
		// Clamping also zeroes that axis's velocity, so at a wall the bar's speed on that axis
		// restarts from zero.
		if(x <= 0){
			x = 0;
			m_x_add = 0;
		}
		else if(x_max <= x){
			x = x_max;
			m_x_add = 0;
		}
		if(y <= 0){
			y = 0;
			m_y_add = 0;
		}
		else if(y_max <= y){
			y = y_max;
			m_y_add = 0;
		}
		
		// Only an exact corner counts as arrival. This also fires during a drag, so dragging to
		// the far corner changes state before release.
		switch(m_gravity){
			case GRAVITY_LEFT_BOTTOM:
				///////////////////////////////////////////////////////////////////////////////
				if(y == 0 && x == x_max){
					updateState(true);
					stopTimer();
				}
	
				///////////////////////////////////////////////////////////////////////////////
				if(y == y_max && x == 0){
					updateState(false);
					stopTimer();
				}
				break;
				
			case GRAVITY_RIGHT_BOTTOM:
				///////////////////////////////////////////////////////////////////////////////
				if(y == 0 && x == 0){
					updateState(true);
					stopTimer();
				}
	
				///////////////////////////////////////////////////////////////////////////////
				if(y == y_max && x == x_max){
					updateState(false);
					stopTimer();
				}
				break;
			
			default:
				throw new AssertionError();
		}
		
		///////////////////////////////////////////////////////////////////////////////
		int y_bottom = y + cx_bar;
		int x_right = x + cy_bar;
		m_view_bar.layout(x,y,x_right,y_bottom);

		// The over view spans from the bar to the current state's corner and paints the trail in
		// the other state's background. E.g. in left-bottom mode, unchecked, with the bar at x 50,
		// y 40 in a 300 by 200 frame and a 100 wide bar, it covers 0..150 by 40..200.
		switch(m_gravity){
			case GRAVITY_LEFT_BOTTOM:
				if(m_checked){
					m_view_over.layout(x,0,w,y_bottom);
				}
				else{
					m_view_over.layout(0,y,x_right,h);
				}
				break;
				
			case GRAVITY_RIGHT_BOTTOM:
				if(m_checked){
					m_view_over.layout(0,0,x_right,y_bottom);
				}
				else{
					m_view_over.layout(x,y,w,h);
				}
				break;

			default:
				throw new AssertionError();
		}
	}

	///////////////////////////////////////////////////////////////////////////////
	void updateState(boolean checked){
		// An early return means arriving at the corner the bar already rests in neither resets the
		// layout nor notifies the listener.
		if(m_checked == checked){
			// no state changes
			return;
		}

		///////////////////////////////////////////////////////////////////////////////
		// setChecked swaps the backgrounds and also moves the bar's gravity to this corner, so a
		// later layout pass keeps the bar where it arrived.
		setChecked(checked);
		
		// m_runnableDelay calls the listener about 50 ms later on the handler's thread. This is
		// the only path that reaches the listener, so setChecked and toggle on their own notify
		// nobody.
		Thread thread = new Thread(m_runnableDelay);
		thread.start();
		return;
	}
	
	///////////////////////////////////////////////////////////////////////////////
	@Override
	public void setChecked(boolean checked) {
		// Snaps the widget to the given state: bar gravity to that state's corner, over view
		// collapsed, under view filling the frame with that state's background. It stops no timer.
		m_checked = checked;

		///////////////////////////////////////////////////////////////////////////////
		switch(m_gravity){
			case GRAVITY_LEFT_BOTTOM:
				if(checked){
					FrameLayout.LayoutParams lp;
					lp = (FrameLayout.LayoutParams)m_view_bar.getLayoutParams();
					lp.gravity = Gravity.RIGHT | Gravity.TOP;
					m_view_bar.setLayoutParams(lp);
				}
				else{
					FrameLayout.LayoutParams lp;
					lp = (FrameLayout.LayoutParams)m_view_bar.getLayoutParams();
					lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
					m_view_bar.setLayoutParams(lp);
				}
				break;
				
			case GRAVITY_RIGHT_BOTTOM:
				if(checked){
					FrameLayout.LayoutParams lp;
					lp = (FrameLayout.LayoutParams)m_view_bar.getLayoutParams();
					lp.gravity = Gravity.LEFT | Gravity.TOP;
					m_view_bar.setLayoutParams(lp);
				}
				else{
					FrameLayout.LayoutParams lp;
					lp = (FrameLayout.LayoutParams)m_view_bar.getLayoutParams();
					lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
					m_view_bar.setLayoutParams(lp);
				}
				break;
				
			default:
				throw new AssertionError();
		}
		
		///////////////////////////////////////////////////////////////////////////////
		FrameLayout.LayoutParams lp;

		// Collapsing the over view removes the trail drawn by moveBar once layout runs again.
		lp = (FrameLayout.LayoutParams)m_view_over.getLayoutParams();
		lp.height = 0;
		lp.width = 0;
		m_view_over.setLayoutParams(lp);

		lp = (FrameLayout.LayoutParams)m_view_under.getLayoutParams();
		lp.height = FrameLayout.LayoutParams.FILL_PARENT;
		lp.width = FrameLayout.LayoutParams.FILL_PARENT;
		m_view_under.setLayoutParams(lp);

		///////////////////////////////////////////////////////////////////////////////
		if(checked){
			m_view_over.setBackgroundResource(R.drawable.slideswitch_bg_off);
			m_view_under.setBackgroundResource(R.drawable.slideswitch_bg_on);
		}
		else{
			m_view_over.setBackgroundResource(R.drawable.slideswitch_bg_on);
			m_view_under.setBackgroundResource(R.drawable.slideswitch_bg_off);
		}
	}

	///////////////////////////////////////////////////////////////////////////////
	@Override
	public boolean isChecked() {
		return m_checked;
	}

	@Override
	public void toggle() {
		setChecked(!m_checked);
	}
	
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		m_listener = listener;
	}

	///////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////
	void stopTimer(){
		// Interrupting wakes the thread from its sleep, and the timer runnable returns on
		// InterruptedException.
		if(m_thread != null){
			m_thread.interrupt();
			m_thread = null;
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////
	void startTimer(){
		// Stopping first keeps at most one timer thread referenced by m_thread.
		stopTimer();
		
		Thread thread = new Thread(m_runnableTimer);
		m_thread = thread;
		
		thread.start();
	}
	
	///////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////
	void onTimer(){
		switch(m_gravity){
			case GRAVITY_LEFT_BOTTOM:
				// x is the distance from the left edge and y the distance from the top. x < y
				// means the bar is nearer the left, so it speeds down-left toward unchecked;
				// otherwise it speeds up-right toward checked.
				int x = m_view_bar.getLeft();
				int y = m_view_bar.getTop();
				// On a tie the direction follows the state: checked heads down-left, unchecked
				// heads up-right.
				if(x == y){
					if(m_checked){
						m_y_add += m_accele;
						m_x_add -= m_accele;
					}
					else{
						m_y_add -= m_accele;
						m_x_add += m_accele;
					}
				}
				else if(x < y){
					m_y_add += m_accele;
					m_x_add -= m_accele;
				}
				else{
					m_y_add -= m_accele;
					m_x_add += m_accele;
				}
				
				// Velocity times the 50 ms tick gives the step, truncated toward zero. From rest
				// the first tick moves 0.05 * 50 = 2.5, so 2 pixels, and the next moves 5.
				int x_add = (int)(m_x_add * m_interval);
				int y_add = (int)(m_y_add * m_interval);
				
				int x_new = x + x_add;
				int y_new = y + y_add;
				
				moveBar(x_new,y_new);
				
				break;
				
			case GRAVITY_RIGHT_BOTTOM:
				x = m_view_bar.getLeft();
				int x1 = m_view_bar.getRight();
				y = m_view_bar.getTop();
				
				int w = getWidth();
				
				// x2 is the gap between the bar's right edge and the frame's right edge, mirroring
				// x in left-bottom mode. x2 < y speeds the bar down-right toward unchecked;
				// otherwise it speeds up-left toward checked.
				int x2 = w - x1;
				
				if(x2 == y){
					if(m_checked){
						m_y_add += m_accele;
						m_x_add += m_accele;
					}
					else{
						m_y_add -= m_accele;
						m_x_add -= m_accele;
					}
				}
				else if(x2 < y){
					m_y_add += m_accele;
					m_x_add += m_accele;
				}
				else{
					m_y_add -= m_accele;
					m_x_add -= m_accele;
				}
				
				x_add = (int)(m_x_add * m_interval);
				y_add = (int)(m_y_add * m_interval);
				
				x_new = x + x_add;
				y_new = y + y_add;
				
				moveBar(x_new,y_new);
				
				break;
			
			default:
				throw new AssertionError();
		}
		
		return;
	}

	///////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////
	OnTouchListener m_listenerOnTouch = new OnTouchListener() {
		int m_left;
		int m_top;
		
		float m_x_prev;
		float m_y_prev;
		
		float m_x_org;
		float m_y_org;
		
		long m_t_prev;
	
		@Override
		public boolean onTouch(View v, MotionEvent e) {
			boolean bResult = false;
			// Raw screen coordinates are used because the bar itself moves, so coordinates
			// relative to it would shift with every move.
			float x = e.getRawX();
			float y = e.getRawY();
			
			long t = System.currentTimeMillis();

			///////////////////////////////////////////////////////////////////////////////
			switch(e.getAction()){
				case MotionEvent.ACTION_DOWN:
					stopTimer();
					
					m_x_org = x;
					m_y_org = y;
					
					// Bar position at touch-down; each move places the bar here plus the finger's
					// displacement since touch-down.
					m_left = v.getLeft();
					m_top = v.getTop();
					
					// Only ACTION_DOWN returns true, claiming the gesture for this listener.
					bResult = true;

					m_view_bar.setBackgroundResource(R.drawable.slideswitch_bar_touch);
					break;
					
				case MotionEvent.ACTION_MOVE:
					stopTimer();
	
					switch(m_gravity){
						case GRAVITY_LEFT_BOTTOM:
						case GRAVITY_RIGHT_BOTTOM:
							// calc velocity of throw
							float vec_x  = x - m_x_prev;
							float vec_y  = y - m_y_prev;
	
							// Milliseconds since the previous event, at least one, so two events
							// that share a timestamp do not make the velocity infinite or NaN.
							float dl  = Math.max(t - m_t_prev, 1);
	
							// Velocity in pixels per millisecond; e.g. 30 px in 15 ms gives 2,
							// which the timer turns into a first step of about 100 pixels after
							// release.
							m_x_add = vec_x / dl;
							m_y_add = vec_y / dl;
									
							// move bar
							float x_move = x - m_x_org;
							float y_move = y - m_y_org;
							
							int x_new = m_left + (int) x_move;
							int y_new = m_top + (int) y_move;
							
							moveBar(x_new,y_new);					
							break;
							
						default:
							break;
					}
					
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Release hands the last drag velocity to the timer, which keeps the bar
					// moving until it reaches a corner.
					startTimer();

					m_view_bar.setBackgroundResource(R.drawable.slideswitch_bar);
					break;
					
				case MotionEvent.ACTION_OUTSIDE:
					break;
			}
			
			// Updated on every event, including ACTION_DOWN, so the first move's velocity is
			// measured from the touch-down point.
			m_t_prev = t;

			m_x_prev = x;
			m_y_prev = y;
			
			return bResult;
		}
	};

	///////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////
	Runnable m_runnableOnTimer = new Runnable() {
		@Override
		public void run() {
			// Runs on the handler's thread, so the view layout changes in onTimer happen there and
			// not on the timer thread.
			onTimer();
			return;
		}
	};
	
	Runnable m_runnableOnStateChange = new Runnable() {
		@Override
		public void run() {
			if(m_listener != null){
				m_listener.onCheckedChanged(CornerSwitch.this,m_checked);
			}
			
			return;
		}
	};
	
	Runnable m_runnableDelay = new Runnable() {
		@Override
		public void run() {
			try {
				// This delay thread is not stored in m_thread, so stopTimer does not cancel it.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
			m_handler.post(m_runnableOnStateChange);
			return;
		}
	};
	
	Runnable m_runnableTimer = new Runnable() {
		@Override
		public void run() {
			// Loops until interrupted, posting one tick per sleep.
			while(true){
				try {
					Thread.sleep(m_interval);
				} catch (InterruptedException e) {
					return;
				}
				
				m_handler.post(m_runnableOnTimer);
			}
		}
	};
}
